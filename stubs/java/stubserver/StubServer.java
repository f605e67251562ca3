// Stand-in for the DailyGroc backend server: every route over the JDK's own HTTP server,
// on 127.0.0.1, with the {"error", "message", "data"} envelope. The SMS gateway is a log line.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** HTTP, request parsing, api-key checks and routing; the rules live in {@link Store}. */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Store store;

    private StubServer(int port) throws IOException {
        store = new Store(new Catalogue());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server with fresh state on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("listening on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last OTP code sent to a mobile, or null. */
    public synchronized String lastOtp(String mobile) {
        return store.lastOtp.get(mobile);
    }

    /** A copy of the cart (pov_id → count) of the user with this api key; empty for an unknown key. */
    public synchronized Map<String, Integer> cart(String apiKey) {
        Store.User u = store.userByKey(apiKey);
        return u == null ? Collections.<String, Integer>emptyMap() : new LinkedHashMap<>(u.cart);
    }

    public synchronized int orderCount(String apiKey) {
        Store.User u = store.userByKey(apiKey);
        return u == null ? 0 : u.orders.size();
    }

    /** The texts of all feedback kept, oldest first. */
    public synchronized List<String> feedback() {
        List<String> texts = new ArrayList<>();
        for (JsonObject f : store.feedback) {
            texts.add(f.get("feedback").getAsString());
        }
        return texts;
    }

    private void handle(HttpExchange ex) throws IOException {
        String route = ex.getRequestURI().getPath();
        try {
            if (route.equals("/about_us") || route.equals("/help")) {
                boolean about = route.equals("/about_us");
                send(ex, "text/html", "<html><head><meta charset=\"utf-8\"><title>DailyGroc</title></head><body><h1>"
                        + (about ? "About us" : "Help") + "</h1><p>" + (about
                        ? "DailyGroc delivers fresh groceries to your door, the same day or the next."
                        : "Add products to your cart, pick an address and a delivery slot, and place your order. "
                        + "Call us or write to us from the Contact us screen for anything else.") + "</p></body></html>");
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(readBody(ex.getRequestBody()), p);
            String key = ex.getRequestHeaders().getFirst("Authorization");
            key = key == null || key.trim().isEmpty() ? p.get("api_key") : key.trim().replaceFirst("^Bearer ", "");
            JsonObject reply;
            String[] message = {"OK"};
            try {
                JsonObject data;
                synchronized (this) {
                    data = route(route, p, key, message);
                }
                reply = envelope(false, message[0], data);
            } catch (Store.Fail f) {
                reply = envelope(true, f.getMessage(), new JsonObject());
            }
            System.out.println(route + " -> " + (reply.get("error").getAsBoolean() ? "error: " : "") + reply.get("message").getAsString());
            send(ex, "application/json", GSON.toJson(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, "application/json", GSON.toJson(envelope(true, "Server error: " + e, new JsonObject())));
        }
    }

    private static JsonObject envelope(boolean error, String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int integer(Map<String, String> p, String name, int absent) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) {
            return absent;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Store.Fail("Invalid " + name + ": " + v);
        }
    }

    private static JsonObject data(String name, JsonElement value) {
        JsonObject d = new JsonObject();
        d.add(name, value);
        return d;
    }

    /** Runs one route; sets message[0] to the success message and returns the reply's data. */
    private JsonObject route(String route, Map<String, String> p, String key, String[] message) {
        Catalogue cat = store.cat;
        JsonObject d = new JsonObject();
        switch (route) {
            case "/get_latest_version_details":
                d.addProperty("version_code", cat.root.get("version_code").getAsInt());
                return d;
            case "/update_fcm":
                store.byKey(key);
                message[0] = "FCM id updated";
                return d;
            case "/guest_sign_up":
                d.addProperty("api_key", store.guestKey(p.get("device_id")));
                message[0] = "Welcome, guest";
                return d;
            case "/is_user_exist":
                d.addProperty("is_user_exists", store.exists(p.get("mobile")));
                return d;
            case "/login1":
                message[0] = "Logged in successfully";
                return store.userJson(store.login(p.get("mobile"), p.get("password")));
            case "/sign_up1":
                store.signUp(p.get("mobile"), p.get("name"), p.get("email"), p.get("password"));
                message[0] = "OTP sent to " + p.get("mobile");
                return d;
            case "/request_otp":
            case "/resend_otp":
                message[0] = store.requestOtp(p.get("mobile"), p.get("purpose"));
                return d;
            case "/verify_otp":
                message[0] = "OTP verified";
                return store.userJson(store.verifyOtp(p.get("mobile"), p.get("otp_code")));
            case "/reset_password":
                store.changePassword(store.member(key), p.get("password"));
                message[0] = "Your password has been changed";
                return d;
            case "/get_home_page_data_beta":
                return store.home(store.byKey(key));
            case "/get_sub_categories":
                return data("sub_categories", cat.subCategories(category(p)));
            case "/get_products":
                return store.page(cat.productsIn(category(p)), integer(p, "page", 1), store.byKey(key));
            case "/get_products_by_brand":
                if (!cat.hasBrand(p.get("brand_id"))) {
                    throw new Store.Fail("Brand not found.");
                }
                return store.page(cat.byBrand(p.get("brand_id")), integer(p, "page", 1), store.byKey(key));
            case "/get_products_search":
                if (p.get("search_keyword") == null || p.get("search_keyword").trim().isEmpty()) {
                    throw new Store.Fail("Please enter your search query");
                }
                return store.page(cat.search(p.get("search_keyword")), integer(p, "page", 1), store.byKey(key));
            case "/get_product":
                return store.productDetails(p.get("product_id"), store.byKey(key));
            case "/update_favorites":
                message[0] = integer(p, "quantity", -1) > 0 ? "Added to favourites" : "Removed from favourites";
                return store.setFavorite(store.byKey(key), p.get("pov_id"), integer(p, "quantity", -1));
            case "/update_cart":
                message[0] = "Cart updated";
                return store.setCart(store.byKey(key), p.get("pov_id"), integer(p, "quantity", -1));
            case "/add_to_cart":
                message[0] = "Added to cart";
                return store.addToCart(store.byKey(key), p.get("pov_id"), integer(p, "quantity", 1));
            case "/delete_cart_item":
                message[0] = "Removed from cart";
                return store.setCart(store.byKey(key), p.get("pov_id"), 0);
            case "/move_to_cart":
                store.moveToCart(store.byKey(key), p.get("order_id"));
                message[0] = "Products copied to your cart";
                return d;
            case "/get_cart":
                return store.sack(store.byKey(key), store.byKey(key).cart, false);
            case "/get_favorites":
                return store.sack(store.byKey(key), store.byKey(key).favorites, false);
            case "/get_reorder_products":
                return store.reorderSack(store.member(key), p.get("order_id"));
            case "/clear_cart":
                store.byKey(key).cart.clear();
                message[0] = "Your cart is now empty";
                return d;
            case "/clear_favorites":
                store.byKey(key).favorites.clear();
                message[0] = "Your favourites list is now empty";
                return d;
            case "/get_checkout":
                return store.checkout(store.member(key));
            case "/place_order":
                message[0] = "Your order has been placed";
                return store.placeOrder(store.member(key), p);
            case "/get_recent_orders":
                return store.recentOrders(store.member(key));
            case "/get_order":
                return store.orderDetails(store.member(key), p.get("order_id"));
            case "/get_rewards":
                return store.rewards(store.member(key));
            case "/add_address":
                d.addProperty("address_id", store.saveAddress(store.member(key), null, p));
                message[0] = "Address added";
                return d;
            case "/edit_address":
                Store.User editor = store.member(key);
                if (p.get("id") == null) {
                    throw new Store.Fail("Address not found.");
                }
                store.saveAddress(editor, p.get("id"), p);
                message[0] = "Address updated";
                return d;
            case "/delete_address":
                message[0] = "Address deleted";
                return store.deleteAddress(store.member(key), p.get("address_id"));
            case "/get_addresses":
                d.add("supported_areas", cat.supportedAreas());
                d.add("addresses", store.addresses(store.member(key)));
                return d;
            case "/get_account_info":
                return data("user", store.userJson(store.member(key)));
            case "/change_name":
                store.changeName(store.member(key), p.get("new_name"));
                message[0] = "Name updated";
                return d;
            case "/change_email":
                store.changeEmail(store.member(key), p.get("new_email"));
                message[0] = "Email updated";
                return d;
            case "/change_mobile":
                store.changeMobile(store.member(key), p.get("new_mobile"));
                message[0] = "OTP sent to " + p.get("new_mobile");
                return d;
            case "/get_delivery_locations":
                return data("delivery_locations", cat.root.getAsJsonArray("delivery_locations").deepCopy());
            case "/get_brands":
                List<JsonElement> brands = new ArrayList<>();
                for (JsonElement b : cat.root.getAsJsonArray("brands")) {
                    brands.add(b.deepCopy());
                }
                brands.sort((a, b) -> name(a).compareTo(name(b)));
                JsonArray sorted = new JsonArray();
                brands.forEach(sorted::add);
                return data("brands", sorted);
            case "/add_feedback":
                store.addFeedback(store.member(key), p);
                message[0] = "Thank you for your feedback!";
                return d;
            default:
                throw new Store.Fail("Unknown route " + route);
        }
    }

    private static String name(JsonElement brand) {
        return brand.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT);
    }

    private String category(Map<String, String> p) {
        if (!store.cat.hasCategory(p.get("category_id"))) {
            throw new Store.Fail("Category not found.");
        }
        return p.get("category_id");
    }
}
