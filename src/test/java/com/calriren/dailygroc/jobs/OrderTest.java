/*
 * Drives order flows against the test server. A recent order placed through the API is opened, its
 * amounts toggled, and re-ordered back into the cart. A checkout through the screens adds,
 * switches, deletes and edits addresses, picks a slot, a payment option and carry bags, and places
 * the order. Confirming without an address is refused. fillCart seeds the cart through
 * /update_cart before any screen is touched; checkout walks from the cart button to the checkout
 * screen and waits for its carry-bag line; saveAddress fills the newest address dialog. The seeded
 * goods total 2 × 20 + 50 = 90.
 */
package com.calriren.dailygroc.jobs;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.fragments.CheckoutFragment;
import com.calriren.dailygroc.fragments.MainFragment;
import com.calriren.dailygroc.fragments.order.OrderConfirmationFragment;
import com.calriren.dailygroc.fragments.order.OrderDetailsFragment;
import com.calriren.dailygroc.fragments.order.RecentOrdersFragment;
import com.calriren.dailygroc.fragments.sack.CartFragment;
import com.calriren.dailygroc.fragments.sack.ReOrderFragment;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.App;

import org.json.JSONObject;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recent orders, details and re-order; checkout → order confirmation. */
public class OrderTest extends AppTestBase {

    private static final String LAYS = "Lay's Classic Salted Chips";

    /** Setup only: two Lay's (v28, 20 each) and one Aloo Bhujia (v31, 50) in the cart. */
    private static Map<String, Integer> fillCart(String key) throws Exception {
        // LinkedHashMap sends v28 before v31 in a fixed order; the returned map is later compared
        // with the server cart, where only the pairs count.
        Map<String, Integer> lines = new LinkedHashMap<>();
        lines.put("v28", 2);
        lines.put("v31", 1);
        for (Map.Entry<String, Integer> line : lines.entrySet()) {
            call(new APIRequestBuilder("/update_cart", key).addParam("pov_id", line.getKey()).addParam("quantity", line.getValue()));
        }
        return lines;
    }

    /** Cart button → the cart → Checkout. */
    private static View checkout(MainActivity main) {
        click(main, R.id.ibCart);
        listRow(shown(main, CartFragment.class).getView(), R.id.rvProducts, LAYS);
        click(main, R.id.bCheckOut);
        View checkout = shown(main, CheckoutFragment.class).getView();
        // The carry-bag line fills in after the screen opens, so await polls until it equals the
        // string resource formatted with 5.
        await("the carry-bag charge", () -> text(checkout, R.id.tvCarryBagCharge).equals(main.getString(R.string.rs_d_00_carry_bag, 5)));
        return checkout;
    }

    private static void answer(String button) {
        clickText(latestDialog().getWindow().getDecorView(), button);
    }

    /** Fills the open address dialog (an area picked when adding) and saves it. */
    private static void saveAddress(String name, String street, boolean pickArea) {
        Dialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.cetName)).setText(name);
        ((TextView) dialog.findViewById(R.id.cetAddress)).setText(street);
        ((TextView) dialog.findViewById(R.id.cetLandmark)).setText("Near the park");
        // An area is only picked when adding; editing keeps the stored one.
        if (pickArea) {
            dialog.findViewById(R.id.tv_area).performClick();
            ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(2);
            settle();
        }
        // android.R.id.button1 is the dialog's positive button, which saves the address.
        dialog.findViewById(android.R.id.button1).performClick();
        settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The value of the labelled line of the order confirmation list. */
    private static String value(View confirmation, String label) {
        // Finds the confirmation row by its label text and reads its value field.
        return text(listRow(confirmation, R.id.rvOrderDetails, label), R.id.tvValue);
    }

    @Test
    public void recentOrderDetailsAndReorderIntoTheCart() throws Exception {
        MainActivity main = signedInHome();
        String key = App.getCurrentUser().getApiKey();
        Map<String, Integer> lines = fillCart(key);
        String addressId = call(new APIRequestBuilder("/add_address", key).addParam("name", "Home")
                .addParam("street_address", "12 MG Road").addParam("landmark", "").addParam("area_id", "a5")).getString("address_id");
        // The order repeats the seeded lines, 2 of v28 and 1 of v31, with standard delivery, cash
        // payment and no carry bags, so the recent-orders screen has something to show.
        JSONObject order = call(new APIRequestBuilder("/place_order", key).addParam("type", "CART").addParam("address_id", addressId)
                .addParam("date", "Mon, 01 Jan 2024").addParam("time", "07:00 AM - 10:00 AM").addParam("is_normal_delivery", true)
                .addParam("payment_type", "COD").addParam("need_carry_bags", false).addParam("products",
                        "[{\"product_id\":\"p18\",\"quantity\":{\"id\":\"v28\",\"quantity\":2}},"
                                + "{\"product_id\":\"p20\",\"quantity\":{\"id\":\"v31\",\"quantity\":1}}]")).getJSONObject("order");
        String orderNo = order.getString("order_no");

        drawer(main, R.id.smiRecentOrders);
        View orders = shown(main, RecentOrdersFragment.class).getView();
        View row = listRow(orders, R.id.rvRecentOrders, orderNo);
        // The row must show the order's net payment amount exactly as the server returned it.
        assertTrue(texts(row), texts(row).contains(order.getString("net_payment_amount")));
        row.performClick();

        View details = shown(main, OrderDetailsFragment.class).getView();
        listRow(details, R.id.rvProducts, LAYS + " (52 g)");
        assertTrue(texts(details), texts(details).contains(orderNo) && texts(details).contains("12 MG Road"));
        // The amount list stays hidden until its button is pressed, and pressing it hides the
        // products list.
        assertFalse(details.findViewById(R.id.rvAmountDetails).isShown());
        click(main, R.id.bAmountDetails);
        assertTrue(details.findViewById(R.id.rvAmountDetails).isShown());
        assertFalse(details.findViewById(R.id.rvProducts).isShown());
        listRow(details, R.id.rvAmountDetails, "Rs: " + order.getString("net_payment_amount"));

        main.onBackPressed();
        settle();
        listRow(orders, R.id.rvRecentOrders, orderNo).findViewById(R.id.bReOrder).performClick();
        View reorder = shown(main, ReOrderFragment.class).getView();
        // Re-order shows the order's quantities but leaves the server cart empty until
        // COPY_TO_CART is confirmed; after that the cart screen opens holding exactly the ordered
        // lines.
        assertEquals("2", text(listRow(reorder, R.id.rvProducts, LAYS), R.id.tvQuantity));
        assertTrue(server.cart(key).isEmpty());
        assertEquals(main.getString(R.string.COPY_TO_CART), text(reorder, R.id.bClearSack));
        click(main, R.id.bClearSack);
        answer("Yes");
        View cart = shown(main, CartFragment.class).getView();
        listRow(cart, R.id.rvProducts, LAYS);
        assertEquals(lines, server.cart(key));
    }

    @Test
    public void checkoutWithAddressesSlotPaymentAndBagsPlacesTheOrder() throws Exception {
        MainActivity main = signedInHome();
        String key = App.getCurrentUser().getApiKey();
        fillCart(key);
        View checkout = checkout(main);
        // The address block is hidden while the user has no address.
        assertFalse(checkout.findViewById(R.id.rlAddress).isShown());

        click(main, R.id.bAddAddress);
        // Each newly saved address becomes the selected one, so the name shows the latest.
        saveAddress("Home", "12 MG Road", true);
        assertEquals("Home", text(checkout, R.id.tvName));
        click(main, R.id.bAddAddress);
        saveAddress("Office", "5 Link Road", true);
        assertEquals("Office", text(checkout, R.id.tvName));
        Spinner addresses = checkout.findViewById(R.id.spAddresses);
        addresses.setSelection(0);
        settle();
        assertEquals("Home", text(checkout, R.id.tvName));
        // Office, at index 1, is selected before deleting, so the spinner is left with Home alone,
        // whose item text is its street.
        addresses.setSelection(1);
        settle();
        click(main, R.id.imagedelete);
        settle();
        assertEquals(1, addresses.getCount());
        assertEquals("12 MG Road", addresses.getSelectedItem().toString());

        // Editing without picking an area renames the selected address, both on screen and on the
        // server.
        click(main, R.id.ctvEditAddress);
        saveAddress("Home sweet home", "12 MG Road", false);
        assertEquals("Home sweet home", text(checkout, R.id.tvName));
        assertTrue(call(new APIRequestBuilder("/get_addresses", key)).getJSONArray("addresses").toString().contains("Home sweet home"));

        Spinner dates = checkout.findViewById(R.id.spDeliveryDates), times = checkout.findViewById(R.id.spDeliveryTimes);
        assertTrue(dates.isShown());
        dates.setSelection(1);
        settle();
        times.setSelection(2);
        settle();
        // The slot is built as date, comma, space, then time, the same form the server reports in
        // delivery_date_time.
        String slot = dates.getSelectedItem() + ", " + times.getSelectedItem();
        click(main, R.id.rbPayTm);
        click(main, R.id.cbCarryBags);
        // Carry bags are ticked before confirming, and the confirmation is answered Yes.
        click(main, R.id.bConfirmOrder);
        answer("Yes");

        View confirmation = shown(main, OrderConfirmationFragment.class).getView();
        JSONObject placed = call(new APIRequestBuilder("/get_recent_orders", key)).getJSONArray("results").getJSONObject(0);
        assertEquals(placed.getString("order_no"), value(confirmation, main.getString(R.string.Order_No)));
        // The delivery charge is 30, so the net payment is 90 + 30 + 5 for bags = 125.
        assertEquals("30", value(confirmation, main.getString(R.string.Delivery_Charge)));
        assertEquals("125", value(confirmation, main.getString(R.string.Net_Payment_Amount)));
        JSONObject order = call(new APIRequestBuilder("/get_order", key).addParam("order_id", placed.getString("id"))).getJSONObject("order");
        assertEquals(slot, order.getString("delivery_date_time"));
        assertEquals("PAYTM", order.getString("payment_method"));
        // Placing the order empties the server cart; continuing shopping returns home with a 0
        // badge.
        assertTrue(server.cart(key).isEmpty());

        click(main, R.id.bContinueShopping);
        shown(main, MainFragment.class);
        assertEquals("0 items", text(main.getWindow().getDecorView(), R.id.ctvNoOfItems));
    }

    @Test
    public void placingAnOrderWithoutAnAddressIsRefused() throws Exception {
        MainActivity main = signedInHome();
        String key = App.getCurrentUser().getApiKey();
        fillCart(key);
        checkout(main);
        // Without an address the confirm shows a prompt and sends nothing: no order is placed and
        // both cart lines stay.
        click(main, R.id.bConfirmOrder);
        assertTrue(dialogText(), dialogText().contains("Please add an address"));
        settle();
        assertEquals(0, server.orderCount(key));
        assertEquals(2, server.cart(key).size());

        View checkout = shown(main, CheckoutFragment.class).getView();
        click(main, R.id.bAddAddress);
        saveAddress("Home", "12 MG Road", true);
        // Deleting the only address returns the screen to the no-address state, so a second
        // confirm is refused as well.
        click(main, R.id.imagedelete);
        settle();
        click(main, R.id.bConfirmOrder);
        assertTrue("the deleted address is not used: " + dialogText(), dialogText().contains("Please add an address"));
        click(main, R.id.bAddAddress);
        saveAddress("Office", "5 Link Road", true);
        // Adding after a delete shows the address spinner again, with the new entry selected.
        assertTrue("a new address can be chosen", checkout.findViewById(R.id.spAddresses).isShown());
        assertEquals("Office", text(checkout, R.id.tvName));
    }
}
