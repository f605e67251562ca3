/*
 * Walks the catalogue screens that MainActivity hosts as fragments against the seeded test server:
 * sub-categories, a category's paged product list with its cart and favourite buttons, search,
 * brands with a letter scroller, and delivery locations. The helper shown waits until the active
 * fragment has the expected class and its texts contain a known item, so assertions run only on
 * loaded data. texts joins a view tree's strings with " | ", and the exact-match assertions depend
 * on that format. Cart and favourite changes are checked both on the server through server.cart
 * and in MainActivity's count and total views.
 */
package com.calriren.dailygroc.jobs;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.fragments.BrandsFragment;
import com.calriren.dailygroc.fragments.DeliveryLocationsFragment;
import com.calriren.dailygroc.fragments.ProductsFragment;
import com.calriren.dailygroc.fragments.SubCategoriesFragment;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.widgets.CustomEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sub-categories, products of a category, search, brands and delivery locations. */
public class BrowseTest extends AppTestBase {

    /** Waits for the screen of this class to be on top and to show the text; returns its view. */
    private static View shown(MainActivity main, Class<?> screen, String text) {
        // Both checks are needed. The class alone would pass before data arrives, and the text
        // alone could match the fragment that was on top before.
        await(screen.getSimpleName() + " showing " + text, () -> screen.isInstance(main.getActiveFragment(false))
                && texts(main.getActiveFragment(false).getView()).contains(text));
        return main.getActiveFragment(false).getView();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Assumes position 0 is bound, which holds only while the list is scrolled near its top.
     */
    private static View first(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The home tile "Snacks & Biscuits" (second row of the grid) → its products. */
    private static RecyclerView snacks(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.rvMainMenu);
        // Scrolling to position 5 brings the second-row tile into view, so clickText can find its
        // bound view.
        grid.scrollToPosition(5);
        settle();
        clickText(grid, "Snacks & Biscuits");
        // Returns the product list once the category's first product is shown.
        return shown(main, ProductsFragment.class, "Lay's Classic Salted Chips").findViewById(R.id.rvProducts);
    }

    @Test
    public void subCategoriesShowTheirCategoriesWhichOpenProducts() throws Exception {
        MainActivity main = signedInHome();
        clickText(main.findViewById(R.id.rvMainMenu), "Fruits & Vegetables");
        View subs = shown(main, SubCategoriesFragment.class, "Root Vegetables");
        // The first row's first sub-category is preselected: its title is shown and its background
        // is filled with green_100.
        assertEquals("Fresh Vegetables | Fresh Fruits | ", texts(subs.findViewById(R.id.rvSubCat1)));
        assertEquals("Fresh Vegetables", text(main, R.id.tvSubCategory1Title));
        assertEquals("the chosen sub-category is highlighted", main.getColor(R.color.green_100),
                ((GradientDrawable) first(subs.findViewById(R.id.rvSubCat1)).getBackground()).getColor().getDefaultColor());
        assertEquals("Leafy Vegetables | Root Vegetables | ", texts(subs.findViewById(R.id.rvSubCat2)));
        clickText(subs.findViewById(R.id.rvSubCat2), "Root Vegetables");
        View products = shown(main, ProductsFragment.class, "Potato");
        // That sub-category holds exactly three products on the server.
        assertEquals(3, ((RecyclerView) products.findViewById(R.id.rvProducts)).getAdapter().getItemCount());

        // Back returns to the sub-categories fragment. settle lets the transaction run before the
        // other row is clicked.
        main.onBackPressed();
        settle();
        clickText(subs.findViewById(R.id.rvSubCat1), "Fresh Fruits");
        shown(main, ProductsFragment.class, "Banana Robusta");
    }

    @Test
    public void categoryProductsLoadASecondPageAndTheirButtonsFollowTheServer() throws Exception {
        MainActivity main = signedInHome();
        String key = App.getCurrentUser().getApiKey();
        RecyclerView list = snacks(main);
        // The first page of this category holds 5 products.
        assertEquals(5, list.getAdapter().getItemCount());

        ((Spinner) first(list).findViewById(R.id.spQuantities)).setSelection(1);
        settle();
        assertTrue(texts(first(list)), texts(first(list)).startsWith("Lay's Classic Salted Chips | ")
                && texts(first(list)).contains(" | 40.0 | AVAILABLE | 90 g | "));
        first(list).findViewById(R.id.ibAddToCart).performClick();
        // Adding puts one of variant v29 in the server cart, and the home bar shows 1 item and a
        // total of 40. Plus then makes 2 at 80 (2 × 40) with the button showing 2, and minus goes
        // back to 1 at 40.
        await("one 90 g pack in the cart", () -> server.cart(key).equals(Collections.singletonMap("v29", 1))
                && "1 item".equals(text(main, R.id.ctvNoOfItems)) && "40".equals(text(main, R.id.ctvTotalCartPrice)));
        clickText(first(list), "+");
        await("two packs", () -> server.cart(key).get("v29") == 2 && "80".equals(text(main, R.id.ctvTotalCartPrice)));
        assertEquals("2", ((TextView) first(list).findViewById(R.id.ibAddToCart)).getText().toString());
        clickText(first(list), "−");
        await("one pack again", () -> server.cart(key).get("v29") == 1 && "40".equals(text(main, R.id.ctvTotalCartPrice)));

        first(list).findViewById(R.id.ibFavorites).performClick();
        await("a favourite", () -> "1".equals(text(main, R.id.tvFavoritesCount)));
        // settle lets the first toggle finish updating the row before the second click, which must
        // remove the favourite again.
        settle();
        first(list).findViewById(R.id.ibFavorites).performClick();
        await("no favourite", () -> "0".equals(text(main, R.id.tvFavoritesCount)));

        // Scrolling far past the end triggers the next page load, which brings the count from 5 to
        // 10.
        list.scrollBy(0, 5000);
        await("the second page", () -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        settle();
        assertTrue(texts(list), texts(list).contains("Cadbury Bournville Dark Chocolate"));
    }

    @Test
    public void pagingStopsAfterTheLastPage() throws Exception {
        MainActivity main = signedInHome();
        RecyclerView list = snacks(main);
        ProductsFragment products = (ProductsFragment) main.getActiveFragment(false);
        list.scrollBy(0, 5000);
        await("page 2", () -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 5000);
        // The three pages hold 5 + 5 + 1 = 11 products. Another scroll past the last page must
        // load nothing, so the page stays 3 and the count stays 11.
        await("page 3", () -> list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, 5000);
        settle();
        assertEquals(3, products.getPage());
        assertEquals(11, list.getAdapter().getItemCount());
        assertTrue(texts(list), texts(list).contains("Maggi 2-Minute Masala Noodles | "));
    }

    @Test
    public void searchShowsMatchingProductsAndRefusesAnEmptyQuery() throws Exception {
        MainActivity main = signedInHome();
        click(main, R.id.miSearch);
        assertTrue(main.findViewById(R.id.llSearchBar).isShown());
        CustomEditText search = main.findViewById(R.id.cetSearch);
        // An empty query is refused with a toast, and no fragment opens.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("Please enter your search query", ShadowToast.getTextOfLatestToast());
        assertNull(main.getActiveFragment(false));

        search.setText("chips");
        // The query matches two products. The search bar is hidden once the results show.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View found = shown(main, ProductsFragment.class, "Lay's Magic Masala Chips");
        assertTrue(texts(found).startsWith("Lay's Classic Salted Chips | "));
        assertEquals(2, ((RecyclerView) found.findViewById(R.id.rvProducts)).getAdapter().getItemCount());
        assertFalse(main.findViewById(R.id.llSearchBar).isShown());
    }

    @Test
    public void brandsAlphabetScrollsAndABrandShowsItsProducts() throws Exception {
        MainActivity main = signedInHome();
        drawer(main, R.id.smiBrandwiseProducts);
        View brands = shown(main, BrandsFragment.class, "Aashirvaad");
        View scroller = brands.findViewById(R.id.rvBrandsScroller);
        // The scroller lists initial letters, and before K is tapped the brand list does not yet
        // show the K brand.
        assertTrue(texts(scroller), texts(scroller).startsWith("A | B | C | D | F | H | "));
        RecyclerView list = brands.findViewById(R.id.rvBrands);
        assertFalse(texts(list).contains("Kissan"));
        clickText(scroller, "K");
        await("the K brands", () -> texts(list).contains("Kissan | "));
        clickText(list, "Kissan");
        View products = shown(main, ProductsFragment.class, "Kissan Mixed Fruit Jam");
        // The chosen brand has a single product on the server.
        assertEquals(1, ((RecyclerView) products.findViewById(R.id.rvProducts)).getAdapter().getItemCount());
    }

    @Test
    public void deliveryLocationsAreListed() throws Exception {
        MainActivity main = signedInHome();
        drawer(main, R.id.smiDeliveryLocations);
        View locations = shown(main, DeliveryLocationsFragment.class, "Andheri East, Mumbai 400069");
        // Exact match of all five seeded locations in the order the server returns them.
        assertEquals("Andheri East, Mumbai 400069 | Marol, Mumbai 400069 | Andheri West, Mumbai 400053 | "
                + "Lokhandwala, Mumbai 400053 | Powai, Mumbai 400076 | ", texts(locations.findViewById(R.id.rvDeliveryLocations)));
    }
}
