/*
 * Shows a summary of a just-placed order and passes the two follow-up button actions to the
 * hosting activity. newInstance puts the Order into the arguments under "order". onCreateView
 * reads it back and lists order number, date, delivery option, delivery charge and net payment
 * amount as key/value rows. onAttach fixes the activity as the Callback that both buttons call.
 */
package com.calriren.dailygroc.fragments.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.KeyValueHorizontalAdapter;
import com.calriren.dailygroc.fragments.base.BaseFragment;
import com.calriren.dailygroc.models.KeyValue;
import com.calriren.dailygroc.models.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmationFragment extends BaseFragment {
    private Callback callback;

    /**
     * Implemented by the host activity; each method runs when its matching button on this screen
     * is tapped.
     */
    public interface Callback{
        void onSendFeedbackClicked();
        void onContinueShoppingClicked();
    }

    public OrderConfirmationFragment(){
    }

    /**
     * Create instances through this rather than the empty constructor, since onCreateView reads
     * the "order" argument set here.
     */
    public static OrderConfirmationFragment newInstance(Order order){
        OrderConfirmationFragment f = new OrderConfirmationFragment();

        Bundle b = new Bundle();
        b.putSerializable("order", order);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement Callback, otherwise this cast throws ClassCastException when
        // the fragment attaches.
        callback = (Callback)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_confirmation, container, false);
        Order order = (Order)getSerializableOrThrow("order");
        RecyclerView rvOrderDetails = (RecyclerView)v.findViewById(R.id.rvOrderDetails);
        rvOrderDetails.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The order in which rows are added here is the order they appear on screen, one row per
        // KeyValue.
        List<KeyValue> ltKeyValues = new ArrayList<>();
        ltKeyValues.add(new KeyValue(R.string.Order_No, order.getOrderNo()));
        ltKeyValues.add(new KeyValue(R.string.Date, order.getDate()));
        ltKeyValues.add(new KeyValue(R.string.Delivery_Option, order.getDeliveryOption()));
        ltKeyValues.add(new KeyValue(R.string.Delivery_Charge, order.getDeliveryCharge()));
        ltKeyValues.add(new KeyValue(R.string.Net_Payment_Amount, order.getNetPaymentAmount()));


        v.findViewById(R.id.bContinueShopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onContinueShoppingClicked();
            }
        });

        v.findViewById(R.id.bSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSendFeedbackClicked();
            }
        });

        rvOrderDetails.setAdapter(new KeyValueHorizontalAdapter(ltKeyValues));

        return v;
    }

    @Override
    public String getTitle() {
        return getString(R.string.Order_confirmation);
    }
}
