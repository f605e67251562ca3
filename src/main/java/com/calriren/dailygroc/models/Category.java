/*
 * Represents a product category parsed from JSON in two shapes. parse(JSONObject) builds a flat
 * category from a brief object, with optional title, image URL and type and no sub-categories, and
 * parse(JSONArray) applies it to each element. parseDetailedCategories builds a two-level tree
 * instead: top-level entries that hold their sub-categories, each of which is a flat leaf. The
 * class is Serializable and all its fields are final.
 */
package com.calriren.dailygroc.models;

import com.calriren.dailygroc.utils.JSONArrayParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable {
    public static final String KEY = "category";
    private final String id, title, imageUrl;
    private final boolean hasSub;
    private final String type;
    /**
     * Null when the category came from parse(JSONObject) or when a detailed entry had no
     * sub-categories.
     */
    private final List<Category> subCategories;

    public Category(String id, String title, String imageUrl, boolean hasSub, String type, List<Category> subCategories) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.hasSub = hasSub;
        this.type = type;
        this.subCategories = subCategories;
    }

    public String getType() {
        return type;
    }

    public static List<Category> parse(JSONArray jsonArray) throws JSONException {
        List<Category> categories = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // parse(JSONObject) is declared to return Object, hence the cast.
            categories.add((Category) parse(jsonArray.getJSONObject(i)));
        }
        return categories;
    }

    public boolean hasSub() {
        return hasSub;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "Category{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", hasSub=" + hasSub +
                ", type='" + type + '\'' +
                ", subCategories=" + subCategories +
                '}';
    }

    /**
     * Only "id" and "has_sub" are required here. A missing title, image_url or type leaves that
     * field null rather than throwing.
     */
    public static Object parse(JSONObject category) throws JSONException {
        String id = category.getString("id");
        String title = category.has("title") ? category.getString("title") : null;
        String imageUrl = category.has("image_url") ? category.getString("image_url") : null;
        String type = category.has("type") ? category.getString("type") : null;
        boolean hasSub = category.getBoolean("has_sub");
        return new Category(id, title, imageUrl, hasSub, type, null);
    }

    public List<Category> getSubCategories() {
        return subCategories;
    }

    /**
     * Top-level entries need "id" and "title" and always get hasSub true, with a null image URL
     * and type. A missing or JSON-null "sub_categories" leaves subCategories null. Otherwise each
     * sub-category needs "id", "title" and "has_sub" and is kept one level deep, with its own
     * subCategories null.
     */
    public static List<Category> parseDetailedCategories(JSONArray receivedCategories) throws JSONException {
        return new JSONArrayParser<Category>(receivedCategories) {
            @Override
            public Category get(JSONObject data) throws JSONException {

                String id = data.getString("id");
                String title = data.getString("title");
                List<Category> subCategories = null;

                if (!data.isNull("sub_categories")) {
                    subCategories = new JSONArrayParser<Category>(data.getJSONArray("sub_categories")) {
                        @Override
                        public Category get(JSONObject subCategory) throws JSONException {
                            String id = subCategory.getString("id");
                            String title = subCategory.getString("title");
                            boolean hasSub = subCategory.getBoolean("has_sub");
                            return new Category(id, title, null, hasSub, null, null);
                        }
                    }.parse();
                }

                return new Category(id, title, null, true, null, subCategories);

            }
        }.parse();
    }
}
