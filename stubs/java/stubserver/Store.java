// Stand-in for the DailyGroc backend's data and rules: users and api keys, OTPs, carts, favourites,
// addresses, orders, reward points and feedback, all in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import static stubserver.Catalogue.num;
import static stubserver.Catalogue.str;

/** Every public-facing method either returns the reply's data or throws {@link Fail} with the message the app shows. */
class Store {
    static final Pattern MOBILE = Pattern.compile("^[789]\\d{9}$");
    static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}$");
    static final List<String> PURPOSES = Arrays.asList("SIGNUP", "LOGIN_WITHOUT_PASSWORD", "CHANGE_MOBILE", "RESET_PASSWORD");
    static final List<String> PAYMENTS = Arrays.asList("COD", "PAYTM", "BHIM", "SWIPING");

    /** A refused request; the message reaches the user. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static class User {
        String name, mobile, email, password;
        final String apiKey = UUID.randomUUID().toString().replace("-", "");
        int points;
        final Map<String, Integer> cart = new LinkedHashMap<>(), favorites = new LinkedHashMap<>();
        final Map<String, JsonObject> addresses = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();

        boolean isGuest() {
            return mobile == null;
        }
    }

    static class Order {
        String id, orderNo, date, deliveryOption, status, paymentMethod, address, deliveryDate;
        double deliveryCharge, net;
        final List<JsonObject> lines = new ArrayList<>();
    }

    /** The latest OTP sent to a mobile, and what verifying it does. */
    private static class Otp {
        String code;
        final String purpose;
        final User user;

        Otp(String purpose, User user) {
            this.purpose = purpose;
            this.user = user;
        }
    }

    final Catalogue cat;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byMobile = new HashMap<>(), byKey = new HashMap<>(), guests = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    final Map<String, String> lastOtp = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    private int orderSeq, addressSeq;

    Store(Catalogue cat) {
        this.cat = cat;
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
    }

    private static int count(Map<String, Integer> lines, String povId) {
        Integer n = lines.get(povId);
        return n == null ? 0 : n;
    }

    // ---- users, keys, OTPs -------------------------------------------------------------------

    User byKey(String key) {
        User u = key == null ? null : byKey.get(key);
        if (u == null) {
            throw new Fail("Your session has expired. Please log in again.");
        }
        return u;
    }

    User member(String key) {
        User u = byKey(key);
        if (u.isGuest()) {
            throw new Fail("Please log in to continue.");
        }
        return u;
    }

    User userByKey(String key) {
        return byKey.get(key);
    }

    String guestKey(String deviceId) {
        if (deviceId == null || deviceId.trim().isEmpty()) {
            throw new Fail("Device id is missing.");
        }
        User g = guests.get(deviceId);
        if (g == null) {
            g = new User();
            guests.put(deviceId, g);
            byKey.put(g.apiKey, g);
        }
        return g.apiKey;
    }

    boolean exists(String mobile) {
        return byMobile.containsKey(mobile);
    }

    private User known(String mobile) {
        User u = mobile == null ? null : byMobile.get(mobile);
        if (u == null) {
            throw new Fail("No account is registered with this mobile number.");
        }
        return u;
    }

    private static String validMobile(String mobile) {
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            throw new Fail("Please enter a valid mobile number.");
        }
        return mobile;
    }

    User login(String mobile, String password) {
        User u = known(mobile);
        if (!u.password.equals(password)) {
            throw new Fail("Wrong password. Please try again.");
        }
        return u;
    }

    /** Keeps the account pending and sends the SIGNUP OTP; /verify_otp creates it. */
    void signUp(String mobile, String name, String email, String password) {
        if (exists(validMobile(mobile))) {
            throw new Fail("This mobile number is already registered. Please log in.");
        }
        User u = new User();
        u.mobile = mobile;
        u.name = required(name, "Please enter your name.");
        u.email = email == null || email.isEmpty() ? null : validEmail(email);
        u.password = required(password, "Please enter a password.");
        u.points = cat.root.get("signup_reward_points").getAsInt();
        sendOtp(mobile, new Otp("SIGNUP", u));
    }

    private static String required(String value, String message) {
        if (value == null || value.trim().isEmpty()) {
            throw new Fail(message);
        }
        return value.trim();
    }

    private static String validEmail(String email) {
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new Fail("Please enter a valid email address.");
        }
        return email;
    }

    private void sendOtp(String mobile, Otp otp) {
        otp.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(mobile, otp);
        lastOtp.put(mobile, otp.code);
        // The code only goes to standard output in this stub, unlike the real backend, which
        // delivers it to the mobile number by SMS.
        System.out.println("SMS to " + mobile + ": " + otp.code);
    }

    /**
     * /request_otp and /resend_otp. LOGIN_WITHOUT_PASSWORD and RESET_PASSWORD need an account; SIGNUP
     * and CHANGE_MOBILE can only be re-sent for the pending sign-up or number change.
     */
    String requestOtp(String mobile, String purpose) {
        validMobile(mobile);
        if (!PURPOSES.contains(purpose)) {
            throw new Fail("Unknown OTP purpose.");
        }
        Otp pending = otps.get(mobile);
        if ("SIGNUP".equals(purpose) || "CHANGE_MOBILE".equals(purpose)) {
            if (pending == null || !pending.purpose.equals(purpose)) {
                throw new Fail("Nothing is waiting for an OTP on this number. Please start again.");
            }
            sendOtp(mobile, new Otp(purpose, pending.user));
        } else {
            sendOtp(mobile, new Otp(purpose, known(mobile)));
        }
        return "OTP sent to " + mobile;
    }

    /** Checks the code against the latest OTP of the mobile and applies its purpose; returns the user. */
    User verifyOtp(String mobile, String code) {
        Otp otp = mobile == null ? null : otps.get(mobile);
        if (otp == null) {
            throw new Fail("No OTP was sent to this number. Please request one.");
        }
        if (!otp.code.equals(code == null ? "" : code.trim())) {
            throw new Fail("The OTP you entered is incorrect.");
        }
        if ("SIGNUP".equals(otp.purpose) || "CHANGE_MOBILE".equals(otp.purpose)) {
            if (exists(mobile)) {
                throw new Fail("This mobile number is already registered.");
            }
            byMobile.remove(otp.user.mobile);
            otp.user.mobile = mobile;
            byMobile.put(mobile, otp.user);
            byKey.put(otp.user.apiKey, otp.user);
        }
        otps.remove(mobile);
        return otp.user;
    }

    void changeMobile(User u, String newMobile) {
        if (exists(validMobile(newMobile))) {
            throw new Fail("This mobile number is already registered.");
        }
        sendOtp(newMobile, new Otp("CHANGE_MOBILE", u));
    }

    void changePassword(User u, String password) {
        u.password = required(password, "Please enter a password.");
    }

    void changeName(User u, String name) {
        name = required(name, "Please enter your name.");
        if (name.length() > 100) {
            throw new Fail("The name is too long.");
        }
        u.name = name;
    }

    void changeEmail(User u, String email) {
        u.email = validEmail(email);
    }

    /** User shape; reward_points is the balance left after reward items in the cart. */
    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("name", u.name);
        o.addProperty("mobile", u.mobile);
        o.addProperty("reward_points", remainingPoints(u));
        if (u.email != null) {
            o.addProperty("email", u.email);
        }
        o.addProperty("api_key", u.apiKey);
        return o;
    }

    // ---- catalogue seen by a user ------------------------------------------------------------

    private JsonObject quantity(JsonObject pack, User u, int purchased) {
        JsonObject q = new JsonObject();
        String pov = str(pack, "pov_id");
        q.addProperty("pov_id", pov);
        q.addProperty("quantity", str(pack, "quantity"));
        q.addProperty("availability", str(pack, "availability"));
        q.addProperty("anona_price", num(pack, "anona_price"));
        q.addProperty("real_price", num(pack, "real_price"));
        q.addProperty("favorites_count", count(u.favorites, pov));
        q.addProperty("cart_count", count(u.cart, pov));
        q.addProperty("purchased_count", purchased);
        q.addProperty("rewards_needed", (int) num(pack, "rewards_needed"));
        return q;
    }

    private static boolean available(JsonObject pack) {
        String a = str(pack, "availability");
        return a.equals("AVAILABLE") || a.equals("LIMITED");
    }

    /** ListProduct: all packs; the selected one is the first in the cart, else the first available. */
    private JsonObject listProduct(JsonObject p, User u) {
        JsonObject o = Catalogue.simpleProduct(p);
        JsonArray qs = new JsonArray();
        JsonObject selected = null, firstAvailable = null;
        for (JsonElement e : p.getAsJsonArray("packs")) {
            JsonObject q = quantity(e.getAsJsonObject(), u, 0);
            qs.add(q);
            if (selected == null && q.get("cart_count").getAsInt() > 0) {
                selected = q;
            }
            if (firstAvailable == null && available(e.getAsJsonObject())) {
                firstAvailable = q;
            }
        }
        o.add("quantities", qs);
        o.add("selected_quantity", selected != null ? selected : firstAvailable != null ? firstAvailable : qs.get(0));
        return o;
    }

    /** Page<ListProduct> with the catalogue's fixed page size; pages count from 1. */
    JsonObject page(List<JsonObject> products, int page, User u) {
        JsonArray results = new JsonArray();
        int from = (Math.max(page, 1) - 1) * cat.pageSize;
        for (int i = from; i < products.size() && i < from + cat.pageSize; i++) {
            results.add(listProduct(products.get(i), u));
        }
        return page(results, products.size());
    }

    /** The page shape: these results out of totalResults. */
    private static JsonObject page(JsonArray results, int totalResults) {
        JsonObject d = new JsonObject();
        d.addProperty("total_results", totalResults);
        d.add("results", results);
        return d;
    }

    JsonObject productDetails(String id, User u) {
        JsonObject p = id == null ? null : cat.products.get(id);
        if (p == null) {
            throw new Fail("This product is no longer available.");
        }
        JsonObject d = new JsonObject();
        d.addProperty("category_name", cat.categoryName(p));
        d.addProperty("image_url", "");
        d.addProperty("quantity_title", "Pack size");
        d.addProperty("title", str(p, "title"));
        d.addProperty("brand", cat.brandName(p));
        d.addProperty("description", p.has("description") ? str(p, "description") : "<p>" + str(p, "title") + "</p>");
        d.add("quantities", listProduct(p, u).get("quantities"));
        d.add("similar_products", cat.similar(p));
        JsonObject data = new JsonObject();
        data.add("product", d);
        return data;
    }

    JsonObject home(User u) {
        JsonObject d = new JsonObject(), infos = new JsonObject(), info = new JsonObject();
        d.add("ads", cat.ads());
        d.add("categories", cat.homeCategories());
        d.add("special_offers", cat.specialOffers());
        infos.addProperty("favorites_count", u.favorites.size());
        infos.addProperty("cart_count", u.cart.size());
        infos.addProperty("cart_price", (int) totals(u.cart)[1]);
        infos.addProperty("rewards_available", remainingPoints(u));
        info.addProperty("standard_delivery", str(cat.delivery, "standard_delivery"));
        info.addProperty("express_delivery", str(cat.delivery, "express_delivery"));
        infos.add("delivery_info", info);
        d.add("infos", infos);
        d.add("detailed_categories", cat.detailedCategories());
        return d;
    }

    JsonObject rewards(User u) {
        JsonArray all = new JsonArray();
        for (JsonObject p : cat.rewards()) {
            all.add(listProduct(p, u));
        }
        JsonObject d = page(all, all.size());
        d.addProperty("rem_reward_points", remainingPoints(u));
        return d;
    }

    // ---- cart, favourites, reward points -----------------------------------------------------

    private JsonObject pack(String povId) {
        JsonObject pack = povId == null ? null : cat.pack(povId);
        if (pack == null) {
            throw new Fail("This product is no longer available.");
        }
        return pack;
    }

    private String packName(String povId) {
        return str(cat.productOfPack(povId), "title") + " (" + str(cat.pack(povId), "quantity") + ")";
    }

    /** [total real price, total anona price] of pov → count lines. */
    double[] totals(Map<String, Integer> lines) {
        double real = 0, anona = 0;
        for (Map.Entry<String, Integer> line : lines.entrySet()) {
            real += num(cat.pack(line.getKey()), "real_price") * line.getValue();
            anona += num(cat.pack(line.getKey()), "anona_price") * line.getValue();
        }
        return new double[]{real, anona};
    }

    private int rewardCost(Map<String, Integer> lines) {
        int points = 0;
        for (Map.Entry<String, Integer> line : lines.entrySet()) {
            points += (int) num(cat.pack(line.getKey()), "rewards_needed") * line.getValue();
        }
        return points;
    }

    /** The balance not yet spent on reward items in the cart. */
    int remainingPoints(User u) {
        return u.points - rewardCost(u.cart);
    }

    /** Normal delivery is charged below the free_above amount of goods, express always. */
    double deliveryCharge(double goods, boolean normal) {
        if (!normal) {
            return num(cat.delivery, "express_charge");
        }
        return goods >= num(cat.delivery, "free_above") ? 0 : num(cat.delivery, "charge");
    }

    /** Checks that quantity more of a pack may be taken: in stock, within a LIMITED stock, enough points. */
    private void checkTake(User u, String povId, int total, int extra, int pointsAvailable) {
        JsonObject pack = pack(povId);
        if (extra <= 0) {
            return;
        }
        if (!available(pack)) {
            throw new Fail(packName(povId) + " is out of stock.");
        }
        if (str(pack, "availability").equals("LIMITED") && total > (int) num(pack, "stock")) {
            throw new Fail("Only " + (int) num(pack, "stock") + " of " + packName(povId) + " left in stock.");
        }
        if (num(pack, "rewards_needed") * extra > pointsAvailable) {
            throw new Fail("You do not have enough reward points for " + packName(povId) + ".");
        }
    }

    private static int validQuantity(int quantity) {
        if (quantity < 0 || quantity > 100) {
            throw new Fail("The quantity must be between 0 and 100.");
        }
        return quantity;
    }

    JsonObject setCart(User u, String povId, int quantity) {
        validQuantity(quantity);
        checkTake(u, povId, quantity, quantity - count(u.cart, povId), remainingPoints(u));
        if (quantity == 0) {
            u.cart.remove(povId);
        } else {
            u.cart.put(povId, quantity);
        }
        return cartInfo(u);
    }

    JsonObject addToCart(User u, String povId, int quantity) {
        return setCart(u, povId, count(u.cart, povId) + Math.max(quantity, 1));
    }

    JsonObject cartInfo(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("cart_price", (int) totals(u.cart)[1]);
        d.addProperty("cart_count", u.cart.size());
        return d;
    }

    JsonObject setFavorite(User u, String povId, int quantity) {
        pack(povId);
        if (validQuantity(quantity) == 0) {
            u.favorites.remove(povId);
        } else {
            u.favorites.put(povId, quantity);
        }
        JsonObject d = new JsonObject();
        d.addProperty("fav_count", u.favorites.size());
        return d;
    }

    /** Sack data for pov → count lines; reorder lines count as purchased_count. */
    JsonObject sack(User u, Map<String, Integer> lines, boolean reorder) {
        JsonObject d = new JsonObject(), details = new JsonObject();
        JsonArray products = new JsonArray();
        for (Map.Entry<String, Integer> line : lines.entrySet()) {
            JsonObject p = Catalogue.simpleProduct(cat.productOfPack(line.getKey()));
            p.add("quantity", quantity(cat.pack(line.getKey()), u, reorder ? line.getValue() : 0));
            products.add(p);
        }
        double[] t = totals(lines);
        d.addProperty("express", cat.delivery.get("express").getAsBoolean());
        d.add("products", products);
        details.addProperty("total_real_price", t[0]);
        details.addProperty("total_anona_price", t[1]);
        details.addProperty("no_of_items", lines.size());
        details.addProperty("delivery_charge", deliveryCharge(t[1], true));
        details.addProperty("express_delivery_time", str(cat.delivery, "express_time"));
        details.addProperty("express_delivery_charge", deliveryCharge(t[1], false));
        details.addProperty("min_purchase_amnt", (int) num(cat.delivery, "min_purchase_amnt"));
        d.add("details", details);
        return d;
    }

    private Order order(User u, String id) {
        for (Order o : u.orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        throw new Fail("Order not found.");
    }

    private static Map<String, Integer> lines(Order o) {
        Map<String, Integer> lines = new LinkedHashMap<>();
        for (JsonObject line : o.lines) {
            lines.put(str(line, "pov_id"), line.get("quantity_count").getAsInt());
        }
        return lines;
    }

    JsonObject reorderSack(User u, String orderId) {
        return sack(u, lines(order(u, orderId)), true);
    }

    /** Adds every still-available line of an order to the cart; the others are skipped. */
    void moveToCart(User u, String orderId) {
        int copied = 0;
        for (Map.Entry<String, Integer> line : lines(order(u, orderId)).entrySet()) {
            try {
                setCart(u, line.getKey(), Math.min(100, count(u.cart, line.getKey()) + line.getValue()));
                copied++;
            } catch (Fail skipped) {
                // out of stock or too few points: left out of the cart
            }
        }
        if (copied == 0) {
            throw new Fail("None of the products of this order can be added to the cart now.");
        }
    }

    // ---- addresses, checkout, orders ---------------------------------------------------------

    private JsonObject addressJson(User u, JsonObject a) {
        JsonObject o = new JsonObject(), area = new JsonObject(), known = cat.area(str(a, "area_id"));
        for (String key : new String[]{"id", "name", "street_address", "landmark", "landline_no", "alternate_no"}) {
            o.addProperty(key, str(a, key));
        }
        o.addProperty("pin", str(known, "pin"));
        o.addProperty("mobile_no", u.mobile);
        o.addProperty("email", u.email == null ? "" : u.email);
        area.addProperty("id", str(known, "id"));
        area.addProperty("name", str(known, "name"));
        o.add("area", area);
        return o;
    }

    JsonArray addresses(User u) {
        JsonArray a = new JsonArray();
        for (JsonObject address : u.addresses.values()) {
            a.add(addressJson(u, address));
        }
        return a;
    }

    /** /add_address (id null) and /edit_address; an edit without a known area keeps the old one. */
    String saveAddress(User u, String id, Map<String, String> p) {
        JsonObject a = id == null ? new JsonObject() : u.addresses.get(id);
        if (a == null) {
            throw new Fail("Address not found.");
        }
        if (cat.area(p.get("area_id")) != null) {
            a.addProperty("area_id", p.get("area_id"));
        } else if (id == null) {
            throw new Fail("Please select an area we deliver to.");
        }
        a.addProperty("name", required(p.get("name"), "Please enter a name for the address."));
        a.addProperty("street_address", required(p.get("street_address"), "Please enter the street address."));
        for (String key : new String[]{"landmark", "landline_no", "alternate_no"}) {
            a.addProperty(key, p.get(key) == null ? "" : p.get(key));
        }
        if (id == null) {
            id = String.valueOf(++addressSeq);
            a.addProperty("id", id);
            u.addresses.put(id, a);
        }
        return id;
    }

    JsonObject deleteAddress(User u, String id) {
        if (id == null || u.addresses.remove(id) == null) {
            throw new Fail("Address not found.");
        }
        JsonObject d = new JsonObject();
        d.addProperty("is_address", u.addresses.isEmpty() ? 0 : 1);
        d.add("addresses", addresses(u));
        return d;
    }

    JsonObject checkout(User u) {
        JsonObject d = new JsonObject();
        d.add("supported_areas", cat.supportedAreas());
        d.add("date_slots", cat.dateSlots());
        d.add("addresses", addresses(u));
        d.addProperty("carry_bag_charge", (int) num(cat.delivery, "carry_bag_charge"));
        return d;
    }

    /** Orders what was sent; spends reward points, earns new ones, empties the cart for CART. */
    JsonObject placeOrder(User u, Map<String, String> p) {
        String type = p.get("type");
        if (!Arrays.asList("CART", "FAVORITES", "REORDER", "PRODUCT").contains(type)) {
            throw new Fail("Unknown order type.");
        }
        JsonObject address = p.get("address_id") == null ? null : u.addresses.get(p.get("address_id"));
        if (address == null) {
            throw new Fail("Please add an address");
        }
        String date = required(p.get("date"), "Please select a delivery date.");
        if (!PAYMENTS.contains(p.get("payment_type"))) {
            throw new Fail("Please choose a payment option.");
        }
        boolean normal = !"false".equals(p.get("is_normal_delivery"));
        if (!normal && !cat.delivery.get("express").getAsBoolean()) {
            throw new Fail("Express delivery is not available.");
        }
        Map<String, Integer> lines = new LinkedHashMap<>();
        try {
            for (JsonElement e : JsonParser.parseString(p.get("products") == null ? "" : p.get("products")).getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject().getAsJsonObject("quantity");
                String pov = q.get("id").getAsString();
                int n = type.equals("PRODUCT") ? Math.max(1, q.get("quantity").getAsInt()) : q.get("quantity").getAsInt();
                if (n > 0) {
                    lines.put(pov, count(lines, pov) + n);
                }
            }
        } catch (RuntimeException e) {
            throw new Fail("The list of products could not be read.");
        }
        if (lines.isEmpty()) {
            throw new Fail("There are no products to order.");
        }
        int cost = rewardCost(lines), points = type.equals("CART") ? u.points : remainingPoints(u);
        for (Map.Entry<String, Integer> line : lines.entrySet()) {
            checkTake(u, line.getKey(), line.getValue(), line.getValue(), Integer.MAX_VALUE);
        }
        if (cost > points) {
            throw new Fail("You do not have enough reward points for this order.");
        }
        double goods = totals(lines)[1], charge = deliveryCharge(goods, normal);
        if (goods + charge < num(cat.delivery, "min_purchase_amnt")) {
            throw new Fail("The minimum order amount is Rs. " + money(num(cat.delivery, "min_purchase_amnt")) + ".");
        }
        Order o = new Order();
        o.id = String.valueOf(++orderSeq);
        o.orderNo = "DG" + (100000 + orderSeq);
        o.date = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date());
        o.deliveryOption = normal ? "Normal Delivery" : "Express Delivery";
        o.deliveryCharge = charge;
        o.net = goods + charge + ("true".equals(p.get("need_carry_bags")) ? num(cat.delivery, "carry_bag_charge") : 0);
        o.status = "Order Placed";
        o.paymentMethod = p.get("payment_type");
        o.deliveryDate = normal ? date + (p.get("time") == null || p.get("time").isEmpty() ? "" : ", " + p.get("time"))
                : date + ", within " + str(cat.delivery, "express_time");
        JsonObject area = cat.area(str(address, "area_id"));
        o.address = str(address, "name") + ", " + str(address, "street_address")
                + (str(address, "landmark").isEmpty() ? "" : ", " + str(address, "landmark"))
                + ", " + str(area, "name") + " - " + str(area, "pin");
        for (Map.Entry<String, Integer> line : lines.entrySet()) {
            JsonObject pack = cat.pack(line.getKey()), l = new JsonObject();
            l.addProperty("pov_id", line.getKey());
            l.addProperty("title", str(cat.productOfPack(line.getKey()), "title"));
            l.addProperty("real_price", (int) num(pack, "real_price"));
            l.addProperty("anona_price", (int) num(pack, "anona_price"));
            l.addProperty("quantity_name", str(pack, "quantity"));
            l.addProperty("quantity_count", line.getValue());
            l.addProperty("rewards_needed", (int) num(pack, "rewards_needed"));
            o.lines.add(l);
        }
        u.points += (int) (goods / cat.root.get("rupees_per_reward_point").getAsInt()) - cost;
        if (type.equals("CART")) {
            u.cart.clear();
        }
        u.orders.add(0, o);
        JsonObject d = new JsonObject();
        d.add("order", orderJson(o));
        return d;
    }

    private static JsonObject orderJson(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("order_no", o.orderNo);
        j.addProperty("date", o.date);
        j.addProperty("delivery_option", o.deliveryOption);
        j.addProperty("delivery_charge", money(o.deliveryCharge));
        j.addProperty("net_payment_amount", money(o.net));
        j.addProperty("status", o.status);
        return j;
    }

    /** Every order, newest first, as one complete page. */
    JsonObject recentOrders(User u) {
        JsonArray results = new JsonArray();
        for (Order o : u.orders) {
            results.add(orderJson(o));
        }
        return page(results, results.size());
    }

    JsonObject orderDetails(User u, String id) {
        Order o = order(u, id);
        JsonObject j = new JsonObject(), d = new JsonObject();
        j.addProperty("address", o.address);
        j.addProperty("order_no", o.orderNo);
        j.addProperty("order_date_time", o.date);
        j.addProperty("delivery_date_time", o.deliveryDate);
        j.addProperty("delivered_date_time", "Not delivered yet");
        j.addProperty("status", o.status);
        j.addProperty("payment_method", o.paymentMethod);
        j.addProperty("delivery_charge", (int) o.deliveryCharge);
        j.addProperty("net_payment_amount", (int) o.net);
        JsonArray products = new JsonArray();
        for (JsonObject line : o.lines) {
            JsonObject p = new JsonObject(), q = line.deepCopy();
            p.addProperty("title", str(line, "title"));
            q.remove("pov_id");
            q.remove("title");
            p.add("quantity", q);
            products.add(p);
        }
        j.add("products", products);
        d.add("order", j);
        return d;
    }

    void addFeedback(User u, Map<String, String> p) {
        if (!Arrays.asList("Issue", "Suggestion").contains(p.get("feedback_type"))) {
            throw new Fail("Please select a feedback type.");
        }
        JsonObject f = new JsonObject();
        for (String key : new String[]{"name", "mobile", "email", "feedback_type"}) {
            f.addProperty(key, p.get(key) == null ? "" : p.get(key));
        }
        f.addProperty("feedback", required(p.get("feedback"), "Please write your feedback."));
        f.addProperty("user_mobile", u.mobile);
        feedback.add(f);
    }
}
