/*
 * Carries one placed order parsed from a JSON object, keeping every field as a string, including
 * the date and the amounts. It is Serializable and unchangeable after construction.
 */
package com.calriren.dailygroc.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Serializable {
    public static final String KEY = "order";
    /**
     * The charge and payment amounts stay strings, so any arithmetic on them needs parsing first.
     */
    private final String id, orderNo, date, deliveryOption, deliveryCharge, netPaymentAmount, status;

    public Order(String id, String orderNo, String date, String deliveryOption, String deliveryCharge, String netPaymentAmount, String status) {
        this.id = id;
        this.orderNo = orderNo;
        this.date = date;
        this.deliveryOption = deliveryOption;
        this.deliveryCharge = deliveryCharge;
        this.netPaymentAmount = netPaymentAmount;
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getDate() {
        return date;
    }

    public String getDeliveryOption() {
        return deliveryOption;
    }

    public String getDeliveryCharge() {
        return deliveryCharge;
    }

    public String getNetPaymentAmount() {
        return netPaymentAmount;
    }

    /**
     * All seven keys are read with getString, so a response missing any of them throws
     * JSONException instead of yielding a partial Order.
     */
    public static Order parse(JSONObject order) throws JSONException {
        String id = order.getString("id");
        String orderNo = order.getString("order_no");
        String date = order.getString("date");
        String deliveryOption = order.getString("delivery_option");
        String deliveryCharge = order.getString("delivery_charge");
        String netPaymentAmount = order.getString("net_payment_amount");
        String status = order.getString("status");
        return new Order(id, orderNo, date, deliveryOption, deliveryCharge, netPaymentAmount, status);
    }
}
