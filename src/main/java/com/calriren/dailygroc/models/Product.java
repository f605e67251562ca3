/*
 * Represents a product with its id, title, optional thumbnail and purchasable quantities, plus the
 * quantity currently selected. parse builds a brief product from JSON with only the id, title and
 * thumbnail, leaving both quantity fields null. parseSimple applies parse to each element of an
 * array, and SpecialOffer also calls parse for product offers.
 */
package com.calriren.dailygroc.models;

import com.calriren.dailygroc.utils.JSONArrayParser;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {
    public static final String KEY = "product";
    private final String id, title;
    private final List<Quantity> quantities;
    /**
     * The only mutable field, set through setSelectedQuantity. SackDetails.minus(Product, int)
     * reads it and needs it to be non-null.
     */
    private Quantity selectedQuantity;
    private final String thumbUrl;

    public Product(String id, String title, List<Quantity> quantities, Quantity selectedQuantity, String thumbUrl) {
        this.id = id;
        this.title = title;
        this.quantities = quantities;
        this.selectedQuantity = selectedQuantity;
        this.thumbUrl = thumbUrl;
    }

    public void setSelectedQuantity(Quantity selectedQuantity) {
        this.selectedQuantity = selectedQuantity;
    }

    public Quantity getSelectedQuantity() {
        return selectedQuantity;
    }

    public List<Quantity> getQuantities() {
        return quantities;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Package-private. "id" and "title" are required, and thumbUrl is null when "thumb_url" is
     * absent.
     */
    static Product parse(JSONObject product) throws JSONException {
        return new Product(
                product.getString("id"),
                product.getString("title"),
                null,
                null,
                product.has("thumb_url") ? product.getString("thumb_url") : null);
    }

    @Override
    public String toString() {
        return "Product{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", quantities=" + quantities +
                ", selectedQuantity=" + selectedQuantity +
                '}';
    }

    public static List<Product> parseSimple(JSONArray products) throws JSONException {
        List<Product> simpleProducts = new JSONArrayParser<Product>(products) {
            @Override
            public Product get(JSONObject data) throws JSONException {
                return Product.parse(data);
            }
        }.parse();
        return simpleProducts;
    }
}
