/*
 * Represents a promotional banner that points either to a product or to a category. parse reads
 * each element's "type" to pick the nested "product" or "category" object, and the constructor
 * parses that object into typeData. getProduct and getCategory cast it back and return null for
 * the other kind.
 */
package com.calriren.dailygroc.models;

import com.calriren.dailygroc.utils.JSONArrayParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOffer {
    private final static String TYPE_PRODUCT = "PRODUCT";
    private final String type, imageUrl;
    private final Object typeData;

    public SpecialOffer(String type, String imageUrl, JSONObject item) {
        this.type = type;
        this.imageUrl = imageUrl;
        // A JSONException from the nested parse is printed and rethrown as an unchecked
        // IllegalArgumentException with the same message. Callers of parse therefore see that
        // exception rather than a JSONException.
        try {
            if (isAboutProduct()) {
                this.typeData = Product.parse(item);
            } else {
                this.typeData = Category.parse(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public Product getProduct() {
        if (isAboutProduct()) {
            return (Product) typeData;
        } else {
            return null;
        }
    }

    public Category getCategory() {
        if (!isAboutProduct()) {
            return (Category) typeData;
        } else {
            return null;
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public static List<SpecialOffer> parse(JSONArray items) throws JSONException {
        return new JSONArrayParser<SpecialOffer>(items) {
            @Override
            public SpecialOffer get(JSONObject data) throws JSONException {
                String type = data.getString("type");
                return new SpecialOffer(type,
                        data.getString("image_url"),
                        data.getJSONObject(type.equals(TYPE_PRODUCT) ? Product.KEY : Category.KEY));
            }
        }.parse();
    }

    /**
     * Only the exact, case-sensitive "PRODUCT" counts; every other type is treated as a category.
     */
    public boolean isAboutProduct() {
        return type.equals(TYPE_PRODUCT);
    }
}
