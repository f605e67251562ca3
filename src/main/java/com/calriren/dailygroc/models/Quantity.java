/*
 * Models one purchasable size of a product: its prices, its stock status, and the per-user counts
 * of cart, favorite and reorder entries. parse(JSONObject) maps a JSON entry to the constructor,
 * and parse(JSONArray) does so for each element. The three counts are mutable and change through
 * setters or one-step increments, while the prices, availability and derived savings are fixed at
 * construction. SackDetails reads the prices to keep basket totals.
 */
package com.calriren.dailygroc.models;

import com.calriren.dailygroc.utils.JSONArrayParser;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quantity implements Serializable {
    private final String povId, quantityName;
    private final String availability;
    public static final String AVAILABILITY_LIMITED = "LIMITED";
    public static final String AVAILABILITY_OUT_OF_STOCK = "OUT OF STOCK";
    public static final String AVAILABILITY_AVAILABLE = "AVAILABLE";
    private final double anonaPrice, realPrice, totalSavings;
    /**
     * The three counts are the only mutable state. A count above zero means the item is in the
     * cart or the favorites.
     */
    private int favoriteQuantity, cartQuantity, reorderQuantity;
    private final int rewardsNeeded;

    public boolean isFavorite() {
        return favoriteQuantity > 0;
    }

    public Quantity(String povId, String quantityName, String availability, double anonaPrice, double realPrice, int favoriteQuantity, int cartQuantity, int reorderQuantity, int rewardsNeeded) {
        this.povId = povId;
        this.quantityName = quantityName;
        this.availability = availability;
        this.anonaPrice = anonaPrice;
        this.realPrice = realPrice;
        this.favoriteQuantity = favoriteQuantity;
        this.cartQuantity = cartQuantity;
        this.reorderQuantity = reorderQuantity;
        this.rewardsNeeded = rewardsNeeded;
        // Computed once: a real price of 50.0 and an anona price of 42.5 give 7.5. The prices are
        // final, so this never goes stale, and a negative result means the anona price is higher.
        totalSavings = realPrice - anonaPrice;
    }

    public int getRewardsNeeded() {
        return rewardsNeeded;
    }

    public void setFavoriteQuantity(int favoriteQuantity) {
        this.favoriteQuantity = favoriteQuantity;
    }

    public double getTotalSavings() {
        return totalSavings;
    }

    public int getReorderQuantity() {
        return reorderQuantity;
    }

    public int getFavoriteQuantity() {
        return favoriteQuantity;
    }

    public int getCartQuantity() {
        return cartQuantity;
    }

    public String getPovId() {
        return povId;
    }

    public String getQuantityName() {
        return quantityName;
    }

    public boolean isAddedToCart() {
        return cartQuantity > 0;
    }

    public void setCartQuantity(int cartQuantity) {
        this.cartQuantity = cartQuantity;
    }

    /**
     * True for "LIMITED" or "AVAILABLE", compared case-sensitively. "OUT OF STOCK" or any other
     * text gives false, and a null availability throws NullPointerException.
     */
    public boolean isAvailable() {
        return getAvailability().equals(AVAILABILITY_LIMITED) || getAvailability().equals(AVAILABILITY_AVAILABLE);
    }

    public String getAvailability() {
        return availability;
    }

    public double getAnonaPrice() {
        return anonaPrice;
    }

    public double getRealPrice() {
        return realPrice;
    }

    public static List<Quantity> parse(JSONArray quantities) throws JSONException {

        List<Quantity> parsedQuantities = new JSONArrayParser<Quantity>(quantities) {
            @Override
            public Quantity get(JSONObject quantity) throws JSONException {
                return Quantity.parse(quantity);
            }
        }.parse();

        return parsedQuantities;

    }

    /**
     * The JSON "quantity" becomes the name, "favorites_count" the favorite count, "cart_count" the
     * cart count and "purchased_count" the reorder count. All nine keys are required.
     */
    public static Quantity parse(JSONObject quantity) throws JSONException {
        String povId = quantity.getString("pov_id");
        return new Quantity(povId,
                quantity.getString("quantity"),
                quantity.getString("availability"),
                quantity.getDouble("anona_price"),
                quantity.getDouble("real_price"),
                quantity.getInt("favorites_count"),
                quantity.getInt("cart_count"),
                quantity.getInt("purchased_count"),
                quantity.getInt("rewards_needed")
        );
    }

    /**
     * No bounds are applied to these counters. Decrementing a count of 0 gives -1, which
     * isAddedToCart and isAddedToFavorites treat as not added.
     */
    public void addCartQuantityByOne() {
        cartQuantity++;
    }

    public void minusCartQuantityByOne() {
        cartQuantity--;
    }

    public boolean isAddedToFavorites() {
        return favoriteQuantity > 0;
    }

    public void addFavoritesQuantityByOne() {
        favoriteQuantity++;
    }

    public void minusFavoritesQuantityByOne() {
        favoriteQuantity--;
    }

    public void addReorderQuantityByOne() {
        reorderQuantity++;
    }

    public void minusReorderQuantityByOne() {
        reorderQuantity--;
    }

    public void setReorderQuantity(int reorderQuantity) {
        this.reorderQuantity = reorderQuantity;
    }

    /**
     * String.valueOf on a double keeps the decimal point, so 50 prints as "50.0".
     */
    public String getRealPriceString() {
        return String.valueOf(realPrice);
    }

    public String getAnonaPriceString() {
        return String.valueOf(anonaPrice);
    }

    @Override
    public String toString() {
        return quantityName;
    }

    // Falls back to the first quantity when no pov id matches.
    public static Quantity get(List<Quantity> quantities, String selectedId) {
        // If several entries match, the first one wins. An empty list makes the fallback throw
        // IndexOutOfBoundsException, and a null selectedId never matches.
        for (Quantity quantity : quantities) {
            if (quantity.getPovId().equals(selectedId)) {
                return quantity;
            }
        }
        return quantities.get(0);
    }

    public String getCartQuantityString() {
        return String.valueOf(cartQuantity);
    }
}
