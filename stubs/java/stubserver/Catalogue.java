// Stand-in for the DailyGroc backend's catalogue: categories, brands, products and their packs,
// ads, offers, delivery areas and slots, read from the data file stubserver/catalogue.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Read-only catalogue data. Products are JSON objects of the data file ("id", "title", "brand",
 * "categories", "packs", optional "description" and "reward"); a pack is a Quantity without the
 * user's counters, plus an optional "stock" for LIMITED packs.
 */
class Catalogue {
    final JsonObject root, delivery;
    final int pageSize;
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> packs = new LinkedHashMap<>();
    private final Map<String, String> packProduct = new LinkedHashMap<>();
    private final Map<String, String> brandNames = new LinkedHashMap<>();
    private final Map<String, JsonObject> areas = new LinkedHashMap<>();

    Catalogue() throws IOException {
        try (InputStream in = Catalogue.class.getResourceAsStream("/stubserver/catalogue.json")) {
            if (in == null) {
                throw new IOException("stubserver/catalogue.json not on the class path");
            }
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        delivery = root.getAsJsonObject("delivery");
        pageSize = root.get("page_size").getAsInt();
        indexCategories(root.getAsJsonArray("categories"));
        for (JsonElement b : root.getAsJsonArray("brands")) {
            brandNames.put(str(b.getAsJsonObject(), "id"), str(b.getAsJsonObject(), "name"));
        }
        for (JsonElement e : root.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            products.put(str(p, "id"), p);
            for (JsonElement q : p.getAsJsonArray("packs")) {
                packs.put(str(q.getAsJsonObject(), "pov_id"), q.getAsJsonObject());
                packProduct.put(str(q.getAsJsonObject(), "pov_id"), str(p, "id"));
            }
        }
        for (JsonElement e : root.getAsJsonArray("pins")) {
            for (JsonElement a : e.getAsJsonObject().getAsJsonArray("areas")) {
                JsonObject area = a.getAsJsonObject().deepCopy();
                area.addProperty("pin", str(e.getAsJsonObject(), "pin"));
                areas.put(str(area, "id"), area);
            }
        }
    }

    private void indexCategories(JsonArray nodes) {
        for (JsonElement e : nodes) {
            categories.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            indexCategories(children(e.getAsJsonObject()));
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static double num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    static JsonArray children(JsonObject node) {
        return node.has("children") ? node.getAsJsonArray("children") : new JsonArray();
    }

    JsonObject pack(String povId) {
        return packs.get(povId);
    }

    JsonObject productOfPack(String povId) {
        return products.get(packProduct.get(povId));
    }

    JsonObject area(String id) {
        return id == null ? null : areas.get(id);
    }

    String brandName(JsonObject product) {
        String name = brandNames.get(str(product, "brand"));
        return name == null ? "" : name;
    }

    boolean hasBrand(String id) {
        return brandNames.containsKey(id);
    }

    boolean isReward(JsonObject product) {
        return product.has("reward") && product.get("reward").getAsBoolean();
    }

    /** Category shape: id, title, image_url, has_sub and, when the data has one, type. */
    JsonObject category(String id) {
        JsonObject node = categories.get(id), c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("title", str(node, "title"));
        c.addProperty("image_url", "");
        c.addProperty("has_sub", children(node).size() > 0);
        if (node.has("type")) {
            c.addProperty("type", str(node, "type"));
        }
        return c;
    }

    boolean hasCategory(String id) {
        return id != null && categories.containsKey(id);
    }

    String categoryTitle(String id) {
        return categories.containsKey(id) ? str(categories.get(id), "title") : "";
    }

    /** Home tiles: every top-level category, the typed ones (Offer Zone, Latest, ...) included. */
    JsonArray homeCategories() {
        JsonArray a = new JsonArray();
        for (JsonElement e : root.getAsJsonArray("categories")) {
            a.add(category(str(e.getAsJsonObject(), "id")));
        }
        return a;
    }

    /** The drawer's two-level list: untyped top-level categories; sub_categories only where there are any. */
    JsonArray detailedCategories() {
        JsonArray a = new JsonArray();
        for (JsonElement e : root.getAsJsonArray("categories")) {
            JsonObject node = e.getAsJsonObject(), d = new JsonObject();
            if (node.has("type")) {
                continue;
            }
            d.addProperty("id", str(node, "id"));
            d.addProperty("title", str(node, "title"));
            if (children(node).size() > 0) {
                JsonArray subs = new JsonArray();
                for (JsonElement c : children(node)) {
                    JsonObject sub = category(str(c.getAsJsonObject(), "id"));
                    sub.remove("image_url");
                    subs.add(sub);
                }
                d.add("sub_categories", subs);
            }
            a.add(d);
        }
        return a;
    }

    /**
     * The children of a category as SubCategory objects, each with its own children as categories.
     * A category without children answers with itself, so the list is never empty (the app calls get(0)).
     */
    JsonArray subCategories(String id) {
        JsonObject node = categories.get(id);
        JsonArray kids = children(node), a = new JsonArray();
        if (kids.size() == 0) {
            kids = new JsonArray();
            kids.add(node);
        }
        for (JsonElement k : kids) {
            JsonObject s = new JsonObject(), kid = k.getAsJsonObject();
            s.addProperty("id", str(kid, "id"));
            s.addProperty("title", str(kid, "title"));
            s.addProperty("image_url", "");
            JsonArray cats = new JsonArray();
            if (kid != node) {
                for (JsonElement c : children(kid)) {
                    cats.add(category(str(c.getAsJsonObject(), "id")));
                }
            }
            s.add("categories", cats);
            a.add(s);
        }
        return a;
    }

    private void subtree(JsonObject node, Set<String> ids) {
        ids.add(str(node, "id"));
        for (JsonElement c : children(node)) {
            subtree(c.getAsJsonObject(), ids);
        }
    }

    /** Products of a category or of any category below it, in data-file order. */
    List<JsonObject> productsIn(String categoryId) {
        Set<String> ids = new LinkedHashSet<>();
        subtree(categories.get(categoryId), ids);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products.values()) {
            for (JsonElement c : categoriesOf(p)) {
                if (ids.contains(c.getAsString())) {
                    list.add(p);
                    break;
                }
            }
        }
        return list;
    }

    private static JsonArray categoriesOf(JsonObject p) {
        return p.has("categories") ? p.getAsJsonArray("categories") : new JsonArray();
    }

    /** The first category a product lists, or "Rewards" for reward items. */
    String categoryName(JsonObject p) {
        return isReward(p) ? "Rewards" : categoryTitle(categoriesOf(p).get(0).getAsString());
    }

    List<JsonObject> byBrand(String brandId) {
        return productsWhere(p -> !isReward(p) && str(p, "brand").equals(brandId));
    }

    private List<JsonObject> productsWhere(Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (test.test(p)) {
                list.add(p);
            }
        }
        return list;
    }

    /** Non-reward products whose title, brand or category names contain every word of the keyword. */
    List<JsonObject> search(String keyword) {
        String[] words = keyword.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (isReward(p)) {
                continue;
            }
            StringBuilder text = new StringBuilder(str(p, "title")).append(' ').append(brandName(p));
            for (JsonElement c : categoriesOf(p)) {
                text.append(' ').append(categoryTitle(c.getAsString()));
            }
            String lower = text.toString().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= lower.contains(w);
            }
            if (all) {
                list.add(p);
            }
        }
        return list;
    }

    List<JsonObject> rewards() {
        return productsWhere(this::isReward);
    }

    static JsonObject simpleProduct(JsonObject p) {
        JsonObject s = new JsonObject();
        s.addProperty("id", str(p, "id"));
        s.addProperty("title", str(p, "title"));
        s.addProperty("thumb_url", "");
        return s;
    }

    /** Up to four other products sharing the product's first category. */
    JsonArray similar(JsonObject p) {
        JsonArray a = new JsonArray();
        if (isReward(p)) {
            return a;
        }
        for (JsonObject o : productsIn(categoriesOf(p).get(0).getAsString())) {
            if (o != p && a.size() < 4) {
                a.add(simpleProduct(o));
            }
        }
        return a;
    }

    JsonObject ads() {
        JsonObject ads = new JsonObject();
        for (String kind : new String[]{"internal", "external"}) {
            JsonArray list = new JsonArray();
            for (JsonElement e : root.getAsJsonObject("ads").getAsJsonArray(kind)) {
                JsonObject src = e.getAsJsonObject(), ad = new JsonObject();
                ad.addProperty("type", str(src, "type"));
                ad.addProperty("image_url", "");
                if ("link".equals(str(src, "type"))) {
                    ad.addProperty("link", str(src, "link"));
                } else {
                    ad.add("category", category(str(src, "category")));
                }
                list.add(ad);
            }
            ads.add(kind, list);
        }
        return ads;
    }

    JsonArray specialOffers() {
        JsonArray list = new JsonArray();
        for (JsonElement e : root.getAsJsonArray("special_offers")) {
            JsonObject src = e.getAsJsonObject(), offer = new JsonObject();
            offer.addProperty("type", str(src, "type"));
            offer.addProperty("image_url", "");
            if ("PRODUCT".equals(str(src, "type"))) {
                offer.add("product", simpleProduct(products.get(str(src, "product"))));
            } else {
                offer.add("category", category(str(src, "category")));
            }
            list.add(offer);
        }
        return list;
    }

    JsonArray supportedAreas() {
        return root.getAsJsonArray("pins").deepCopy();
    }

    /** date_slot_days dates from today on, each with every time slot. */
    JsonArray dateSlots() {
        JsonArray slots = new JsonArray();
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
        for (int i = 0; i < root.get("date_slot_days").getAsInt(); i++) {
            JsonObject slot = new JsonObject();
            slot.addProperty("date", format.format(day.getTime()));
            slot.add("time_slots", root.getAsJsonArray("time_slots").deepCopy());
            slots.add(slot);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return slots;
    }
}
