/*
 * Drives the product page as a signed-in user, using AppTestBase helpers to wait on conditions,
 * settle the UI, click by text and read the test server's cart by API key. potato() walks from
 * home through the "Offer Zone" tile to Potato's page. page() waits until the active fragment is a
 * ProductFragment showing the wanted title, then returns its view. spotlight() looks for the
 * tutorial overlay among the window's top-level views. The first test goes through details, pack
 * choice, cart, favourites, the image dialog, similar products and buy-now, in that order; the
 * second checks stock and quantity refusals.
 */
package com.calriren.dailygroc.jobs;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.fragments.CheckoutFragment;
import com.calriren.dailygroc.fragments.ProductFragment;
import com.calriren.dailygroc.fragments.ProductsFragment;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.utils.App;
import com.takusemba.spotlight.Spotlight;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The product page. */
public class ProductPageTest extends AppTestBase {

    /**
     * The cast needs a TextView or a subclass, such as the EditText quantity box; an id not found
     * in the view gives a NullPointerException.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The page of the product titled so, once it has loaded; returns its view. */
    private static View page(MainActivity main, String title) {
        // The title check is needed because a ProductFragment can still be active for the previous
        // product, as when Onion is opened from Potato's page.
        await(title + "'s page", () -> main.getActiveFragment(false) instanceof ProductFragment
                && title.equals(text(main.getActiveFragment(false).getView(), R.id.tvProductTitle)));
        return main.getActiveFragment(false).getView();
    }

    /** Home → the "Offer Zone" tile → the Potato row → Potato's page. */
    private static View potato(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.rvMainMenu);
        // Scrolling first has the grid lay out the Offer Zone tile, since a RecyclerView has child
        // views only for items it has laid out, and clickText searches those views.
        grid.scrollToPosition(8);
        settle();
        clickText(grid, "Offer Zone");
        // startsWith("Potato | ") requires Potato to be the first listed text, so the list has
        // loaded before its row is clicked.
        await("the offers", () -> main.getActiveFragment(false) instanceof ProductsFragment
                && texts(main.getActiveFragment(false).getView()).startsWith("Potato | "));
        clickText(main.getActiveFragment(false).getView(), "Potato");
        return page(main, "Potato");
    }

    /** The tutorial overlay over the window, or null. */
    private static View spotlight(MainActivity main) {
        // Only direct children of the decor view are checked, and the first SpotlightView found is
        // returned.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof Spotlight.SpotlightView) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void productPageShowsDetailsAddsToCartAndBuysNow() throws Exception {
        MainActivity main = signedInHome();
        // The API key selects this user's cart in server.cart.
        String key = App.getCurrentUser().getApiKey();
        // window is the decor view, used to read the cart total and favourites count shown outside
        // the product fragment.
        View page = potato(main), window = main.getWindow().getDecorView();
        assertEquals("Root Vegetables", text(page, R.id.tvCategoryTitle));
        assertEquals("Fresho", text(page, R.id.tvBrand));
        assertEquals("Pack size", text(page, R.id.tvQuantityTitle));
        assertEquals("30.0", text(page, R.id.tvAnonaPrice));
        assertEquals("AVAILABLE", text(page, R.id.tvAvailability));

        // The overlay is expected on the first product page opened, and one click dismisses it.
        View overlay = spotlight(main);
        assertEquals("Quantity panel\nTap here to type the quantity you want", overlay.getContentDescription());
        overlay.performClick();
        settle();
        assertNull(spotlight(main));

        ((Spinner) page.findViewById(R.id.spQuantities)).setSelection(1);
        settle();
        assertEquals("56.0", text(page, R.id.tvAnonaPrice));
        page.findViewById(R.id.bAddOneToCart).performClick();
        await("a 2 kg pack in the cart", () -> server.cart(key).equals(Collections.singletonMap("v6", 1))
                && "1".equals(text(page, R.id.tvQuantity)) && "56".equals(text(window, R.id.ctvTotalCartPrice)));
        EditText quantity = page.findViewById(R.id.tvQuantity);
        // IME_ACTION_DONE submits the typed quantity as the new count rather than adding to it: 5
        // packs at 56 give the total 280.
        quantity.setText("5");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await("five packs", () -> server.cart(key).get("v6") == 5 && "280".equals(text(window, R.id.ctvTotalCartPrice)));

        page.findViewById(R.id.ibFavorites).performClick();
        await("a favourite", () -> "1".equals(text(window, R.id.tvFavoritesCount)));

        page.findViewById(R.id.ivProductImage).performClick();
        settle();
        // Tapping the image opens a dialog with goProDialogImage and a "No thanks" text;
        // dismissing it leaves the page free for the next clicks.
        Dialog image = latestDialog();
        assertTrue(image.isShowing());
        assertNotNull(image.findViewById(R.id.goProDialogImage));
        assertTrue(dialogText(), dialogText().contains("No thanks"));
        image.dismiss();

        assertEquals("Onion | Carrot | ", texts(page.findViewById(R.id.rvSimilarProducts)));
        clickText(page.findViewById(R.id.rvSimilarProducts), "Onion");
        View onion = page(main, "Onion");
        settle();
        // The tutorial was dismissed on Potato's page, so Onion's page opens without it.
        assertNull("the tutorial shows once", spotlight(main));

        // Buy now leads to checkout with a products argument holding only Onion.
        onion.findViewById(R.id.bBuyNow).performClick();
        settle();
        assertTrue(main.getActiveFragment(false) instanceof CheckoutFragment);
        @SuppressWarnings("unchecked")
        List<Product> bought = (List<Product>) main.getActiveFragment(false).getArguments().getSerializable("products");
        assertEquals(1, bought.size());
        assertEquals("Onion", bought.get(0).getTitle());
    }

    @Test
    public void outOfStockAndScarcePacksAndOver100AreRefused() throws Exception {
        MainActivity main = signedInHome();
        String key = App.getCurrentUser().getApiKey();
        View page = potato(main);
        Spinner packs = page.findViewById(R.id.spQuantities);
        // The fourth entry is out of stock, so the add button is hidden and the quantity box is
        // disabled.
        packs.setSelection(3);
        settle();
        assertEquals("OUT OF STOCK", text(page, R.id.tvAvailability));
        assertFalse(page.findViewById(R.id.bAddOneToCart).isShown());
        assertFalse(page.findViewById(R.id.tvQuantity).isEnabled());

        // The third entry is the 5 kg pack, with 2 left; asking for 3 brings the server's refusal
        // dialog, and the cart stays empty.
        packs.setSelection(2);
        settle();
        EditText quantity = page.findViewById(R.id.tvQuantity);
        quantity.setText("3");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await("the server's refusal", () -> latestDialog().isShowing() && dialogText().contains("Only 2 of Potato (5 kg) left in stock."));
        assertTrue(server.cart(key).isEmpty());

        // 101, one over the limit of 100, is refused with a toast and leaves the cart unchanged.
        quantity.setText("101");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals("That sounds too much!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.cart(key).isEmpty());

        // An empty quantity is submitted the same way and changes nothing.
        quantity.setText("");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertTrue("an empty quantity is ignored", server.cart(key).isEmpty());
    }
}
