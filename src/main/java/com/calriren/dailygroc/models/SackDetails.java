/*
 * Holds basket totals from JSON and lets callers adjust the two price totals as units are added or
 * removed. parse reads the server's totals, item count and both delivery charges. add and the
 * minus overloads then shift totalRealPrice and totalAnonaPrice locally, and getNetPayableAmount
 * adds the chosen delivery charge to the anona total.
 */
package com.calriren.dailygroc.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SackDetails {
    private double totalRealPrice, totalAnonaPrice;
    /**
     * Fixed at parse time, because add and minus change only the price totals and not this count.
     */
    private final int numberOfItems;
    private final double deliveryCharge;
    private final String expressDeliveryTime;
    private final double expressDeliveryCharge;

    public SackDetails(double totalRealPrice, double totalAnonaPrice, int numberOfItems, double deliveryCharge, String expressDeliveryTime, double expressDeliveryCharge) {
        this.totalRealPrice = totalRealPrice;
        this.totalAnonaPrice = totalAnonaPrice;
        this.numberOfItems = numberOfItems;
        this.deliveryCharge = deliveryCharge;
        this.expressDeliveryTime = expressDeliveryTime;
        this.expressDeliveryCharge = expressDeliveryCharge;
    }

    public double getExpressDeliveryCharge() {
        return expressDeliveryCharge;
    }

    public String getExpressDeliveryTime() {
        return expressDeliveryTime;
    }

    public double getTotalRealPrice() {
        return totalRealPrice;
    }

    public double getTotalAnonaPrice() {
        return totalAnonaPrice;
    }

    public double getNumberOfItems() {
        return numberOfItems;
    }

    /**
     * With an anona total of 200.0, deliveryCharge of 30.0 and expressDeliveryCharge of 50.0, true
     * gives 230.0 and false gives 250.0.
     */
    public double getNetPayableAmount(boolean standard) {
        return getTotalAnonaPrice() + (standard ? deliveryCharge : expressDeliveryCharge);
    }

    public double getDeliveryCharge() {
        return deliveryCharge;
    }

    @Override
    public String toString() {
        return "SackDetails{" +
                "totalRealPrice=" + totalRealPrice +
                ", totalAnonaPrice=" + totalAnonaPrice +
                ", numberOfItems=" + numberOfItems +
                '}';
    }

    public static SackDetails parse(JSONObject sackDetails) throws JSONException {
        return new SackDetails(sackDetails.getDouble("total_real_price"),
                sackDetails.getDouble("total_anona_price"),
                sackDetails.getInt("no_of_items"),
                sackDetails.getDouble("delivery_charge"),
                sackDetails.getString("express_delivery_time"),
                sackDetails.getDouble("express_delivery_charge"));
    }

    /**
     * Adds one unit's prices, so adding several units takes repeated calls.
     */
    public void add(Quantity quantity) {
        this.totalRealPrice += quantity.getRealPrice();
        this.totalAnonaPrice += quantity.getAnonaPrice();
    }

    public void minus(Quantity quantity) {
        this.totalRealPrice -= quantity.getRealPrice();
        this.totalAnonaPrice -= quantity.getAnonaPrice();
    }

    /**
     * Removes quantity units of the product's selected quantity, which must be non-null. With a
     * real price of 50.0 and a quantity of 3, totalRealPrice drops by 150.0.
     */
    public void minus(Product product, int quantity) {
        Quantity selectedQuantity = product.getSelectedQuantity();
        this.totalRealPrice -= selectedQuantity.getRealPrice() * quantity;
        this.totalAnonaPrice -= selectedQuantity.getAnonaPrice() * quantity;
    }
}
