/*
 * Covers the signed-in home screen and the end-side drawer: the ad pagers and their timed paging,
 * the category grid with its offer rows, the cart, favourites and rewards badges, each drawer
 * item's target, the category tree inside the drawer, and the exit prompt on back. Drawer steps go
 * through openDrawer, which clicks the menu button and then calls frames. frames draws the window
 * and advances the main looper one frame at a time until the slide has finished. top reads
 * whichever fragment currently fills flMain, and each navigation step is checked through it.
 */
package com.calriren.dailygroc.jobs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.AccountSettingsActivity;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.activities.auth.AuthChooserActivity;
import com.calriren.dailygroc.fragments.BrandsFragment;
import com.calriren.dailygroc.fragments.DeliveryLocationsFragment;
import com.calriren.dailygroc.fragments.FeedbackFragment;
import com.calriren.dailygroc.fragments.MainFragment;
import com.calriren.dailygroc.fragments.ProductFragment;
import com.calriren.dailygroc.fragments.ProductsFragment;
import com.calriren.dailygroc.fragments.RewardsFragment;
import com.calriren.dailygroc.fragments.order.RecentOrdersFragment;
import com.calriren.dailygroc.fragments.sack.FavoritesFragment;
import com.calriren.dailygroc.fragments.web.AboutUsFragment;
import com.calriren.dailygroc.fragments.web.HelpFragment;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.App;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, the drawer and leaving. */
public class HomeTest extends AppTestBase {

    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flMain);
    }

    /** The menu button opens the drawer; frames are drawn until its slide has ended. */
    private static DrawerLayout openDrawer(MainActivity main) {
        click(main, R.id.miMoreMenu);
        DrawerLayout drawer = main.findViewById(R.id.dlMain);
        frames(main, () -> drawer.isDrawerOpen(Gravity.END));
        return drawer;
    }

    /**
     * Draws the decor view into an offscreen bitmap and idles the main looper for one 16 ms frame,
     * up to 100 times (about 1.6 s of simulated time), stopping as soon as until holds; the final
     * assert fails if it still does not hold.
     */
    private static void frames(MainActivity main, java.util.function.BooleanSupplier until) {
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        assertTrue("the drawer did not finish sliding", until.getAsBoolean());
    }

    private static void clickRow(ExpandableListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // texts joins a row's strings with " | ", so matching text plus " |" finds the row
            // whose first string is exactly text, not a longer title that starts with it.
            if (texts(list.getChildAt(i)).startsWith(text + " |")) {
                // Child index i counts only the visible rows, so the adapter position adds the
                // first visible position; for example, with position 3 at the top, child 1 is
                // position 4.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        // The failure lists every visible row text to show what was there instead.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    @Test
    public void homeShowsAdsTilesOffersBadgesAndDeliveryInfo() throws Exception {
        MainActivity main = signedInHome();
        String key = App.getCurrentUser().getApiKey();
        // Cart and favourites are changed through the API, and the home button then reloads so the
        // badges show those changes.
        call(new APIRequestBuilder("/update_cart", key).addParam("pov_id", "v5").addParam("quantity", 2));
        call(new APIRequestBuilder("/update_favorites", key).addParam("pov_id", "v9").addParam("quantity", 1));
        click(main, R.id.miHome);
        settle();

        ViewPager internal = main.findViewById(R.id.vpInternalAds);
        ViewPager external = main.findViewById(R.id.vpExternalAds);
        assertEquals(2, internal.getAdapter().getCount());
        assertEquals(2, external.getAdapter().getCount());
        assertTrue(((CirclePageIndicator) main.findViewById(R.id.cpiInternalAds)).isShown());
        // With two pages, 1 - current is the other page: the external pager moves after 2 s of
        // idle time and the internal one after a further 4 s.
        int shownExternal = external.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(1 - shownExternal, external.getCurrentItem());
        int shownInternal = internal.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(1 - shownInternal, internal.getCurrentItem());

        RecyclerView grid = main.findViewById(R.id.rvMainMenu);
        assertEquals("Fruits & Vegetables | Dairy & Bakery | Staples | ", texts(grid));
        RecyclerView.ViewHolder reused = grid.findViewHolderForAdapterPosition(1);
        grid.getAdapter().onBindViewHolder(reused, 6);  // a tile reused for "Offer Zone", as on scrolling
        assertEquals("Offer Zone | ", texts(reused.itemView));
        // Binding position 1 again puts the tile back before the grid is scrolled.
        grid.getAdapter().onBindViewHolder(reused, 1);
        assertEquals(8 + 3 + 2, grid.getAdapter().getItemCount());
        grid.scrollToPosition(8);
        settle();
        assertTrue(texts(grid), texts(grid).contains("Offer Zone | Latest | Popular Products | Special Offers"));
        grid.scrollToPosition(10);
        settle();
        // Position 10 only has a holder after scrolling to it; clicking it opens a product page,
        // which await polls until it shows the product.
        grid.findViewHolderForAdapterPosition(10).itemView.performClick();
        await("the offered product", () -> top(main) instanceof ProductFragment && screen(main).contains("Alphonso Mango"));

        // One cart line of quantity 2 reads "1 item" with total "60"; the favourites badge reads 1
        // and the slider menu carries the rewards balance.
        assertEquals("1 item", ((TextView) main.findViewById(R.id.ctvNoOfItems)).getText().toString());
        assertEquals("60", ((TextView) main.findViewById(R.id.ctvTotalCartPrice)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tvFavoritesCount)).getText().toString());
        assertTrue(texts(main.findViewById(R.id.rvSliderMenu)).contains("My Rewards (50)"));

        click(main, R.id.miDeliveryTime);
        assertTrue(dialogText(), dialogText().contains("Delivery details | Express Delivery : Within 90 minutes of ordering, for Rs. 60."));
        assertTrue(dialogText().contains("Standard Delivery : Next day, in the time slot you choose."));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCategoriesOpenTheirProducts() throws Exception {
        MainActivity main = signedInHome();
        // items and screens are paired by index, so the two arrays must keep the same order and
        // length; the drawer is reopened before each item.
        int[] items = {R.id.smiBrandwiseProducts, R.id.smiFavorites, R.id.smiRecentOrders, R.id.smiDeliveryLocations,
                R.id.smiMyRewards, R.id.smiAboutUs, R.id.smiFeedback, R.id.smiHelp};
        Class<?>[] screens = {BrandsFragment.class, FavoritesFragment.class, RecentOrdersFragment.class,
                DeliveryLocationsFragment.class, RewardsFragment.class, AboutUsFragment.class, FeedbackFragment.class, HelpFragment.class};
        for (int i = 0; i < items.length; i++) {
            openDrawer(main);
            drawer(main, items[i]);
            assertEquals(screens[i], top(main).getClass());
        }
        openDrawer(main);
        // Account settings is an activity rather than a fragment, so the check reads the next
        // started intent.
        drawer(main, R.id.smiAccountSettings);
        assertEquals(AccountSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = openDrawer(main);
        // Shop by categories swaps the slider menu for the category tree while the drawer stays
        // open; clicking a group expands it, and clicking a child closes the drawer and opens that
        // category's products.
        drawer(main, R.id.smiShopByCategories);
        ExpandableListView categories = main.findViewById(R.id.elDetailedCategories);
        assertFalse(main.findViewById(R.id.rvSliderMenu).isShown());
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertTrue(texts(categories), texts(categories).startsWith("Fruits & Vegetables | "));
        clickRow(categories, "Fruits & Vegetables");
        clickRow(categories, "Fresh Fruits");
        frames(main, () -> !drawer.isDrawerOpen(Gravity.END));
        assertTrue(top(main) instanceof ProductsFragment);
        await("the fruits", () -> screen(main).contains("Banana Robusta"));

        // After logout no user is stored, so the same item starts the auth chooser instead.
        App.logout();
        openDrawer(main);
        drawer(main, R.id.smiAccountSettings);
        assertEquals("no user stored: the auth chooser", AuthChooserActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnHomeAsksWhetherToCloseAndYesCloses() throws Exception {
        MainActivity main = signedInHome();
        // Opening a category first shows that back from a deeper screen returns home without the
        // exit prompt.
        clickText(main.findViewById(R.id.rvMainMenu), "Dairy & Bakery");
        main.onBackPressed();
        settle();
        assertTrue(top(main) instanceof MainFragment);
        assertFalse(dialogText().contains("close the app"));

        // On home, back asks first: the negative button keeps the activity and the positive one
        // finishes it.
        main.onBackPressed();
        assertTrue(dialogText(), dialogText().contains("Do you really want to close the app?"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(main.isFinishing());
    }
}
