package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The replacement server's own rules, over HTTP, as the app's jobs rely on them. */
public class StubServerRulesTest {
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** POSTs a form (name, value, ...) with the key in the Authorization header; returns the envelope. */
    private JsonObject post(String route, String key, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + route).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (key != null) {
            c.setRequestProperty("Authorization", key);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        JsonObject reply = JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(reply.get("message").isJsonPrimitive());
        return reply;
    }

    private JsonObject ok(String route, String key, String... form) throws IOException {
        JsonObject reply = post(route, key, form);
        assertFalse(route + ": " + reply.get("message").getAsString(), reply.get("error").getAsBoolean());
        return reply.getAsJsonObject("data");
    }

    private String refused(String route, String key, String... form) throws IOException {
        JsonObject reply = post(route, key, form);
        assertTrue(route + " should be refused", reply.get("error").getAsBoolean());
        assertFalse(reply.get("message").getAsString().isEmpty());
        return reply.get("message").getAsString();
    }

    private String signUp(String mobile) throws IOException {
        ok("/sign_up1", null, "mobile", mobile, "is_android", "true", "name", "Asha", "password", "secret", "guest_api_key", "");
        return ok("/verify_otp", null, "otp_code", server.lastOtp(mobile), "is_android", "true", "mobile", mobile)
                .get("api_key").getAsString();
    }

    @Test
    public void signUpStaysPendingUntilTheOtpIsVerifiedAndWrongCredentialsAreRefused() throws IOException {
        ok("/sign_up1", null, "mobile", "9876543210", "is_android", "true", "name", "Asha", "password", "secret", "guest_api_key", "");
        assertFalse(ok("/is_user_exist", null, "mobile", "9876543210").get("is_user_exists").getAsBoolean());
        refused("/login1", null, "mobile", "9876543210", "password", "secret", "is_android", "true");
        String code = server.lastOtp("9876543210");
        assertTrue(code.matches("\\d{6}"));
        refused("/verify_otp", null, "otp_code", code.equals("000000") ? "111111" : "000000", "is_android", "true", "mobile", "9876543210");

        JsonObject user = ok("/verify_otp", null, "otp_code", code, "is_android", "true", "mobile", "9876543210");
        assertEquals("Asha", user.get("name").getAsString());
        assertEquals("9876543210", user.get("mobile").getAsString());
        assertFalse(user.get("api_key").getAsString().isEmpty());
        assertTrue(ok("/is_user_exist", null, "mobile", "9876543210").get("is_user_exists").getAsBoolean());
        refused("/verify_otp", null, "otp_code", code, "is_android", "true", "mobile", "9876543210");

        refused("/login1", null, "mobile", "9876543210", "password", "wrong", "is_android", "true");
        assertEquals(user.get("api_key"), ok("/login1", null, "mobile", "9876543210", "password", "secret",
                "is_android", "true").get("api_key"));

        ok("/request_otp", null, "mobile", "9876543210", "purpose", "LOGIN_WITHOUT_PASSWORD");
        assertEquals(user.get("api_key"), ok("/verify_otp", null, "otp_code", server.lastOtp("9876543210"),
                "is_android", "true", "mobile", "9876543210").get("api_key"));
        refused("/request_otp", null, "mobile", "7000000001", "purpose", "LOGIN_WITHOUT_PASSWORD");
    }

    @Test
    public void unknownKeysAreRefusedAndGuestKeysAreStablePerDevice() throws IOException {
        refused("/get_cart", "no-such-key");
        refused("/get_home_page_data_beta", null);
        String guest = ok("/guest_sign_up", null, "device_id", "device-1").get("api_key").getAsString();
        assertEquals(guest, ok("/guest_sign_up", null, "device_id", "device-1").get("api_key").getAsString());
        assertNotEquals(guest, ok("/guest_sign_up", null, "device_id", "device-2").get("api_key").getAsString());
        ok("/update_cart", guest, "pov_id", "v5", "quantity", "1");
        refused("/get_checkout", guest);
        refused("/get_rewards", guest);
    }

    @Test
    public void cartTotalsComeFromThePricesWithDeliveryAndExpressCharges() throws IOException {
        String key = signUp("9876543211");
        JsonObject info = ok("/update_cart", key, "pov_id", "v5", "quantity", "2");   // 2 x 30 (MRP 35)
        assertEquals(60, info.get("cart_price").getAsInt());
        info = ok("/update_cart", key, "pov_id", "v9", "quantity", "1");              // 1 x 40 (MRP 45)
        assertEquals(100, info.get("cart_price").getAsInt());
        assertEquals(2, info.get("cart_count").getAsInt());

        JsonObject sack = ok("/get_cart", key);
        assertEquals(2, sack.getAsJsonArray("products").size());
        JsonObject details = sack.getAsJsonObject("details");
        assertEquals(115, details.get("total_real_price").getAsDouble(), 0.001);
        assertEquals(100, details.get("total_anona_price").getAsDouble(), 0.001);
        assertEquals(30, details.get("delivery_charge").getAsDouble(), 0.001);
        assertEquals(60, details.get("express_delivery_charge").getAsDouble(), 0.001);

        ok("/update_cart", key, "pov_id", "v15", "quantity", "1");                    // + 600: free normal delivery
        details = ok("/get_cart", key).getAsJsonObject("details");
        assertEquals(0, details.get("delivery_charge").getAsDouble(), 0.001);
        assertEquals(60, details.get("express_delivery_charge").getAsDouble(), 0.001);
        assertEquals(100, ok("/delete_cart_item", key, "pov_id", "v15").get("cart_price").getAsInt());
    }

    @Test
    public void availabilityStatesLimitWhatCanBeAddedToTheCart() throws IOException {
        String key = signUp("9876543212");
        JsonArray packs = ok("/get_product", key, "product_id", "p4").getAsJsonObject("product").getAsJsonArray("quantities");
        assertEquals("AVAILABLE", packs.get(0).getAsJsonObject().get("availability").getAsString());
        assertEquals("LIMITED", packs.get(2).getAsJsonObject().get("availability").getAsString());
        assertEquals("OUT OF STOCK", packs.get(3).getAsJsonObject().get("availability").getAsString());

        assertTrue(refused("/update_cart", key, "pov_id", "v8", "quantity", "1").contains("out of stock"));
        ok("/update_cart", key, "pov_id", "v7", "quantity", "2");
        refused("/update_cart", key, "pov_id", "v7", "quantity", "3");
        assertEquals(1, ok("/update_cart", key, "pov_id", "v7", "quantity", "1").get("cart_count").getAsInt());
        ok("/update_cart", key, "pov_id", "v5", "quantity", "100");
        refused("/update_cart", key, "pov_id", "v5", "quantity", "101");
        ok("/update_favorites", key, "pov_id", "v8", "quantity", "1");
    }

    @Test
    public void productListsArePagedWithAFixedPageSize() throws IOException {
        String key = signUp("9876543213");
        JsonObject first = ok("/get_products", key, "category_id", "c4", "page", "1");
        JsonObject second = ok("/get_products", key, "category_id", "c4", "page", "2");
        JsonObject last = ok("/get_products", key, "category_id", "c4", "page", "3");
        assertEquals(11, first.get("total_results").getAsInt());
        assertEquals(5, first.getAsJsonArray("results").size());
        assertEquals(5, second.getAsJsonArray("results").size());
        assertEquals(1, last.getAsJsonArray("results").size());
        assertNotEquals(first.getAsJsonArray("results").get(0), second.getAsJsonArray("results").get(0));
        assertEquals(0, ok("/get_products", key, "category_id", "c4", "page", "4").getAsJsonArray("results").size());
        assertEquals(9, ok("/get_products", key, "category_id", "c1", "page", "1").get("total_results").getAsInt());
    }

    @Test
    public void rewardItemsSpendPointsAndTooFewPointsAreRefused() throws IOException {
        String key = signUp("9876543214");
        JsonObject rewards = ok("/get_rewards", key);
        assertEquals(50, rewards.get("rem_reward_points").getAsInt());
        assertEquals(rewards.get("total_results").getAsInt(), rewards.getAsJsonArray("results").size());

        ok("/update_cart", key, "pov_id", "rv1", "quantity", "1");                    // 40 points
        assertEquals(10, ok("/get_rewards", key).get("rem_reward_points").getAsInt());
        assertTrue(refused("/update_cart", key, "pov_id", "rv3", "quantity", "1").contains("reward points"));
        ok("/update_cart", key, "pov_id", "rv1", "quantity", "0");
        assertEquals(50, ok("/get_account_info", key).getAsJsonObject("user").get("reward_points").getAsInt());
    }

    @Test
    public void placingACartOrderEmptiesTheCartAndKeepsTheOrder() throws IOException {
        String key = signUp("9876543215");
        ok("/update_cart", key, "pov_id", "v5", "quantity", "2");
        ok("/update_cart", key, "pov_id", "v9", "quantity", "1");
        String address = ok("/add_address", key, "name", "Home", "street_address", "12 MG Road", "landmark", "",
                "area_id", "a1").get("address_id").getAsString();
        JsonObject slot = ok("/get_checkout", key).getAsJsonArray("date_slots").get(0).getAsJsonObject();
        String products = "[{\"product_id\":\"p4\",\"quantity\":{\"id\":\"v5\",\"quantity\":2}},"
                + "{\"product_id\":\"p5\",\"quantity\":{\"id\":\"v9\",\"quantity\":1}}]";

        JsonObject order = ok("/place_order", key, "type", "CART", "address_id", address, "date", slot.get("date").getAsString(),
                "time", slot.getAsJsonArray("time_slots").get(0).getAsString(), "is_normal_delivery", "false",
                "payment_type", "COD", "products", products, "need_carry_bags", "true").getAsJsonObject("order");
        assertEquals("60", order.get("delivery_charge").getAsString());                // express
        assertEquals("165", order.get("net_payment_amount").getAsString());            // 100 + 60 + 5 carry bags
        assertTrue(server.cart(key).isEmpty());
        assertEquals(1, server.orderCount(key));
        assertEquals(0, ok("/get_cart", key).getAsJsonArray("products").size());

        JsonObject recent = ok("/get_recent_orders", key);
        assertEquals(1, recent.get("total_results").getAsInt());
        String id = order.get("id").getAsString();
        assertEquals(165, ok("/get_order", key, "order_id", id).getAsJsonObject("order").get("net_payment_amount").getAsInt());
        assertEquals(2, ok("/get_reorder_products", key, "order_id", id).getAsJsonArray("products").get(0)
                .getAsJsonObject().getAsJsonObject("quantity").get("purchased_count").getAsInt());
        ok("/move_to_cart", key, "order_id", id);
        assertEquals(Integer.valueOf(2), server.cart(key).get("v5"));
        refused("/place_order", key, "type", "CART", "address_id", address, "date", slot.get("date").getAsString(),
                "time", "", "is_normal_delivery", "true", "payment_type", "COD", "products", "[]", "need_carry_bags", "false");
    }
}
