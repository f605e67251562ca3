/*
 * Supplies the reorder-specific pieces of the shared sack screen for one past order. The Order
 * travels in the fragment arguments, and getRequestBuilder adds its id to the base builder. The
 * quantity hooks read and step the reorder counter, and the adapter and empty text are
 * reorder-specific.
 */
package com.calriren.dailygroc.fragments.sack;

import android.os.Bundle;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.ReorderProductsAdapter;
import com.calriren.dailygroc.adapters.base.BaseProductsSackAdapter;
import com.calriren.dailygroc.models.Order;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.models.Quantity;
import com.calriren.dailygroc.utils.APIRequestBuilder;

import java.util.List;

/**
 * The products of a past order. Edits stay local; the order can be copied to the cart or checked
 * out. The update and clear routes are never used for this type.
 */
public class ReOrderFragment extends BaseSackFragment {

    /**
     * Use this factory rather than the bare constructor: getRequestBuilder reads the Order back
     * from the arguments, and without it there is no order to read. Arguments are kept when the
     * fragment is re-created, so the order comes back with it.
     */
    public static ReOrderFragment newInstance(Order order) {
        final ReOrderFragment fragment = new ReOrderFragment();
        final Bundle args = new Bundle();
        args.putSerializable(Order.KEY, order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.Reorder);
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        // Adds order_id, the id of the Order given to newInstance, to the base builder; the cast
        // assumes the value stored under Order.KEY is that Order.
        return super.getRequestBuilder().addParam("order_id", ((Order) getSerializableOrThrow(Order.KEY)).getId());
    }

    @Override
    protected String getRoute() {
        return "/get_reorder_products";
    }

    @Override
    protected String getUpdateSackRoute() {
        return null;
    }

    @Override
    protected String getClearSackRoute() {
        return null;
    }

    @Override
    protected int getType() {
        return TYPE_REORDER;
    }

    @Override
    protected int getTypeQuantity(Quantity q) {
        // The three Quantity overrides all use the reorder counter, kept apart from the cart and
        // favorites counters.
        return q.getReorderQuantity();
    }

    @Override
    protected void addTypeQuantityByOne(Quantity q) {
        q.addReorderQuantityByOne();
    }

    @Override
    protected void minusTypeQuantityByOne(Quantity q) {
        q.minusReorderQuantityByOne();
    }

    @Override
    protected BaseProductsSackAdapter getSackProductsAdapter(List<Product> products, BaseProductsSackAdapter.ProductsSackCallback productsSackCallback) {
        return new ReorderProductsAdapter(getActivity(), products, productsSackCallback);
    }

    @Override
    protected int getNoProductTitle() {
        return R.string.No_products_to_reorder;
    }
}
