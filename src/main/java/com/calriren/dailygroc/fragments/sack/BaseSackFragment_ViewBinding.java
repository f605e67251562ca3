/*
 * Binds five package-visible fields of a BaseSackFragment to views in its inflated root by id. It
 * also wires the continue-shopping view to onContinueShoppingClicked through a debouncing
 * listener. unbind clears those fields and the listener, and calling it twice throws
 * IllegalStateException.
 */
package com.calriren.dailygroc.fragments.sack;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calriren.dailygroc.R;

public class BaseSackFragment_ViewBinding implements Unbinder {
    private BaseSackFragment target;

    private View bContinueShopping;

    /**
     * Each findRequired call throws if the layout lacks that id, so the sack layout must contain
     * all six views.
     */
    public BaseSackFragment_ViewBinding(final BaseSackFragment target, View source) {
        this.target = target;

        target.tvDeliveryDetails = Utils.findRequiredViewAsType(source, R.id.tvDeliveryDetails, "field 'tvDeliveryDetails'", TextView.class);
        target.llMainSack = Utils.findRequiredView(source, R.id.llMainSack, "field 'llMainSack'");
        target.llNoProduct = Utils.findRequiredView(source, R.id.llNoProduct, "field 'llNoProduct'");
        target.tvNoProductTitle = Utils.findRequiredViewAsType(source, R.id.tvNoProductTitle, "field 'tvNoProductTitle'", TextView.class);
        target.rbExpressDelivery = Utils.findRequiredViewAsType(source, R.id.rbExpressDelivery, "field 'rbExpressDelivery'", RadioButton.class);

        this.bContinueShopping = Utils.findRequiredView(source, R.id.bContinueShopping, "method 'onContinueShoppingClicked'");
        // The debouncing listener drops a click that follows another too closely.
        this.bContinueShopping.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onContinueShoppingClicked();
            }
        });
    }

    @Override
    public void unbind() {
        final BaseSackFragment target = this.target;
        // Guards against a second unbind; target is cleared right after, so the check holds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDeliveryDetails = null;
        target.llMainSack = null;
        target.llNoProduct = null;
        target.tvNoProductTitle = null;
        target.rbExpressDelivery = null;

        this.bContinueShopping.setOnClickListener(null);
        this.bContinueShopping = null;
    }
}
