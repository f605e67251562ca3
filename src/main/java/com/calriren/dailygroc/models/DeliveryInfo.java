/*
 * Reads the standard and express delivery texts from JSON and formats them as one HTML-tagged
 * string for display.
 */
package com.calriren.dailygroc.models;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryInfo {
    private final String expressDelivery, standardDelivery;

    public DeliveryInfo(String expressDelivery, String standardDelivery) {
        this.expressDelivery = expressDelivery;
        this.standardDelivery = standardDelivery;
    }

    @Override
    public String toString() {
        // Express comes first, each label is bold, and the two parts are split by a line-break
        // tag.
        return String.format("<b>Express Delivery : </b> %s <br> <b>Standard Delivery : </b> %s", expressDelivery, standardDelivery);
    }

    public static DeliveryInfo parse(JSONObject deliveryInfo) throws JSONException {
        String standardDelivery = deliveryInfo.getString("standard_delivery");
        String expressDelivery = deliveryInfo.getString("express_delivery");
        // The constructor takes express first, so the argument order here is swapped from the
        // order the values are read.
        return new DeliveryInfo(expressDelivery, standardDelivery);
    }
}
