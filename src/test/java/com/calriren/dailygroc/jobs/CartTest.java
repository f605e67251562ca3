/*
 * Drives the cart and favourites screens end to end. Each test signs in, adds snack products from
 * the "Snacks & Biscuits" tile, then edits the list through row buttons, the quantity field, the
 * clear button and its dialogs. After each step the screen is compared with the server's own
 * record, read through server.cart or through direct /get_cart and /get_favorites calls made with
 * the signed-in user's API key. The helpers share no state; each test reads the key from
 * App.getCurrentUser() right after signing in, before any call that needs it.
 */
package com.calriren.dailygroc.jobs;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.fragments.CheckoutFragment;
import com.calriren.dailygroc.fragments.MainFragment;
import com.calriren.dailygroc.fragments.ProductsFragment;
import com.calriren.dailygroc.fragments.sack.CartFragment;
import com.calriren.dailygroc.fragments.sack.FavoritesFragment;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cart and favourites: the sack screens, reached by the cart button and the drawer. */
public class CartTest extends AppTestBase {

    /**
     * Titles used to find rows by their text; the LAYS row carries the pov_id v28, which is why
     * the server-side checks look up "v28".
     */
    private static final String LAYS = "Lay's Classic Salted Chips", BHUJIA = "Haldiram's Aloo Bhujia";

    /** Home → "Snacks & Biscuits" tile → taps the given button on each named product's row. */
    private static void fromSnacks(MainActivity main, int button, String... titles) {
        // The tile is found by its title in the home grid, and the products screen must be shown
        // before its rows can be tapped.
        listRow(main.findViewById(R.id.flMain), R.id.rvMainMenu, "Snacks & Biscuits").performClick();
        View products = shown(main, ProductsFragment.class).getView();
        for (String title : titles) {
            // Each tap settles before the next title is looked up, so later rows are found in the
            // updated list.
            tap(products, title, button);
        }
    }

    private static void tap(View sack, String title, int button) {
        // Finds the row whose text holds the title, clicks the given button inside it, then
        // settles before the caller reads the server or the list.
        listRow(sack, R.id.rvProducts, title).findViewById(button).performClick();
        settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The price panel shows the server's totals and the charge of the checked delivery type. */
    private static void assertPanelMatchesServer(View cart, String key, boolean express) throws Exception {
        // The cart details are fetched afresh on every call, so the comparison follows each edit.
        JSONObject d = call(new APIRequestBuilder("/get_cart", key)).getJSONObject("details");
        double anona = d.getDouble("total_anona_price"), real = d.getDouble("total_real_price");
        double charge = d.getDouble(express ? "express_delivery_charge" : "delivery_charge");
        assertEquals(App.getDecimalFormat().format(real), text(cart, R.id.tvTotalAmount));
        // The saved amount is real minus anona; for example real 110 and anona 90 must show 20 in
        // the app's decimal format.
        assertEquals(App.getDecimalFormat().format(real - anona), text(cart, R.id.tvYouSaved));
        // The delivery line reads "0.00" once anona plus the charge reaches 500; below that the
        // double is printed by String.valueOf, so anona 90 with charge 30 (120) expects "30.0".
        assertEquals(anona + charge >= 500 ? "0.00" : String.valueOf(charge), text(cart, R.id.tvDeliveryCharge));
        // The net line adds the charge to anona in both cases; for example 90 + 30 shows 120
        // formatted.
        assertEquals(App.getDecimalFormat().format(anona + charge), text(cart, R.id.tvNetPayableAmount));
    }

    private static Map<String, Integer> favorites(String key) throws Exception {
        // Maps each favourite's pov_id to its favorites_count. A pov_id listed twice keeps the
        // last count, and an empty list gives an empty map, which the clear step checks.
        Map<String, Integer> counts = new HashMap<>();
        JSONArray products = call(new APIRequestBuilder("/get_favorites", key)).getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject q = products.getJSONObject(i).getJSONObject("quantity");
            counts.put(q.getString("pov_id"), q.getInt("favorites_count"));
        }
        return counts;
    }

    private static void answer(String button) {
        // Clicks the button with this label inside the newest dialog's window.
        clickText(latestDialog().getWindow().getDecorView(), button);
    }

    @Test
    public void cartListEditsDeliveryTypesAndCheckout() throws Exception {
        MainActivity main = signedInHome();
        String key = App.getCurrentUser().getApiKey();
        fromSnacks(main, R.id.ibAddToCart, LAYS, BHUJIA);
        // Two products added once each make two lines.
        assertEquals("2 items", text(main.getWindow().getDecorView(), R.id.ctvNoOfItems));

        click(main, R.id.ibCart);
        View cart = shown(main, CartFragment.class).getView();
        // The row text includes the variant's pack size.
        assertTrue(texts(listRow(cart, R.id.rvProducts, LAYS)).contains("(52 g)"));
        // Looking the row up is the check that the second product is listed.
        listRow(cart, R.id.rvProducts, BHUJIA);
        assertPanelMatchesServer(cart, key, false);

        // Plus adds one unit: the server line for v28 goes from 1 to 2, and the row and the panel
        // follow.
        tap(cart, LAYS, R.id.bAddOneToCart);
        assertEquals(Integer.valueOf(2), server.cart(key).get("v28"));
        assertEquals("2", text(listRow(cart, R.id.rvProducts, LAYS), R.id.tvQuantity));
        assertPanelMatchesServer(cart, key, false);
        tap(cart, LAYS, R.id.bRemoveOneFromCart);
        assertEquals(Integer.valueOf(1), server.cart(key).get("v28"));

        TextView quantity = listRow(cart, R.id.rvProducts, LAYS).findViewById(R.id.tvQuantity);
        // A typed quantity only takes effect on the keyboard's done action, fired here directly;
        // settle lets the update reach the server.
        quantity.setText("30");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals(Integer.valueOf(30), server.cart(key).get("v28"));
        assertEquals("30", text(listRow(cart, R.id.rvProducts, LAYS), R.id.tvQuantity));
        // 30 units at 20 each make 600, past the 500 threshold, so delivery is free.
        assertEquals("0.00", text(cart, R.id.tvDeliveryCharge));

        // Removing the whole BHUJIA line leaves exactly one entry, the 30 units of v28.
        tap(cart, BHUJIA, R.id.ibRemoveItemFromCart);
        assertEquals(Collections.singletonMap("v28", 30), server.cart(key));
        assertFalse(texts(cart).contains(BHUJIA));
        assertPanelMatchesServer(cart, key, false);

        // The express option must be visible before the click; choosing it switches the panel to
        // express_delivery_charge.
        assertTrue(cart.findViewById(R.id.rbExpressDelivery).isShown());
        click(main, R.id.rbExpressDelivery);
        settle();
        assertPanelMatchesServer(cart, key, true);
        // The details text is also the failure message, so a failing run shows what was displayed.
        assertTrue(text(cart, R.id.tvDeliveryDetails), text(cart, R.id.tvDeliveryDetails).contains("90 minutes"));

        click(main, R.id.bCheckOut);
        shown(main, CheckoutFragment.class);
    }

    @Test
    public void clearingTheCartAsksFirstAndTheEmptyCartLeadsBackToShopping() throws Exception {
        MainActivity main = signedInHome();
        String key = App.getCurrentUser().getApiKey();
        fromSnacks(main, R.id.ibAddToCart, LAYS);
        click(main, R.id.ibCart);
        View cart = shown(main, CartFragment.class).getView();
        listRow(cart, R.id.rvProducts, LAYS);

        // The clear button asks first; "No" must leave the single server line in place.
        click(main, R.id.bClearSack);
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.Do_you_really_want_to_clear)));
        answer("No");
        assertEquals(1, server.cart(key).size());

        click(main, R.id.bClearSack);
        // After "Yes", settle runs before the follow-up dialog is read, because that dialog
        // reports the finished clearing; its OK closes it.
        answer("Yes");
        settle();
        assertTrue(dialogText(), dialogText().contains("Your cart is now empty"));
        answer(main.getString(android.R.string.ok));
        assertTrue(server.cart(key).isEmpty());
        assertEquals("0 items", text(main.getWindow().getDecorView(), R.id.ctvNoOfItems));

        click(main, R.id.ibCart);
        View empty = shown(main, CartFragment.class).getView();
        // await polls until the empty-state layout is visible; its title and the continue button,
        // which leads home, are checked next.
        await("the empty cart", () -> empty.findViewById(R.id.llNoProduct).isShown());
        assertEquals(main.getString(R.string.No_products_in_cart), text(empty, R.id.tvNoProductTitle));
        click(main, R.id.bContinueShopping);
        shown(main, MainFragment.class);
    }

    @Test
    public void favouritesListEditsAddToCartRemoveAndClear() throws Exception {
        MainActivity main = signedInHome();
        String key = App.getCurrentUser().getApiKey();
        // The favourites button on each row stores both products; the drawer then opens the
        // favourites list, which has no checkout button.
        fromSnacks(main, R.id.ibFavorites, LAYS, BHUJIA);
        drawer(main, R.id.smiFavorites);
        View favs = shown(main, FavoritesFragment.class).getView();
        listRow(favs, R.id.rvProducts, BHUJIA);
        assertFalse(favs.findViewById(R.id.bCheckOut).isShown());

        // In the favourites list, plus and minus change the favourite count rather than the cart:
        // v28 goes to 2, and only the add-to-cart button touches the cart, copying that count of
        // 2.
        tap(favs, LAYS, R.id.bAddOneToCart);
        assertEquals(Integer.valueOf(2), favorites(key).get("v28"));
        tap(favs, LAYS, R.id.ibAddToCart);
        assertEquals(Collections.singletonMap("v28", 2), server.cart(key));
        tap(favs, LAYS, R.id.bRemoveOneFromCart);
        assertEquals(Integer.valueOf(1), favorites(key).get("v28"));

        // Removing BHUJIA leaves only v28 at count 1, and the drawer badge reads 1.
        tap(favs, BHUJIA, R.id.ibRemoveItemFromCart);
        assertEquals(Collections.singletonMap("v28", 1), favorites(key));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.tvFavoritesCount));

        // Clearing goes through the same Yes then OK dialogs as in the cart and empties both the
        // server list and the badge.
        click(main, R.id.bClearSack);
        answer("Yes");
        settle();
        answer(main.getString(android.R.string.ok));
        assertTrue(favorites(key).isEmpty());
        assertEquals("0", text(main.getWindow().getDecorView(), R.id.tvFavoritesCount));
    }
}
