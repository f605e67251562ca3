/*
 * Supplies the cart-specific pieces of the shared sack screen: the server routes for loading,
 * updating and clearing, the cart type constant, which counter of a Quantity to read and step, the
 * row adapter and the empty-list text. Each override only returns a constant or forwards to
 * Quantity or a new adapter.
 */
package com.calriren.dailygroc.fragments.sack;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.CartProductsAdapter;
import com.calriren.dailygroc.adapters.base.BaseProductsSackAdapter;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.models.Quantity;

import java.util.List;

/**
 * The user's cart: edits go to the server, and the list can be cleared or checked out.
 */
public class CartFragment extends BaseSackFragment {

    /**
     * getString needs the fragment to be attached, so the title can only be read while it is
     * attached.
     */
    @Override
    public String getTitle() {
        return getString(R.string.Cart);
    }

    @Override
    protected String getRoute() {
        return "/get_cart";
    }

    @Override
    protected String getUpdateSackRoute() {
        return "/update_cart";
    }

    @Override
    protected String getClearSackRoute() {
        return "/clear_cart";
    }

    @Override
    protected int getType() {
        return TYPE_CART;
    }

    @Override
    protected int getTypeQuantity(Quantity q) {
        return q.getCartQuantity();
    }

    @Override
    protected void addTypeQuantityByOne(Quantity q) {
        q.addCartQuantityByOne();
    }

    @Override
    protected void minusTypeQuantityByOne(Quantity q) {
        q.minusCartQuantityByOne();
    }

    @Override
    protected BaseProductsSackAdapter getSackProductsAdapter(List<Product> products, BaseProductsSackAdapter.ProductsSackCallback productsSackCallback) {
        return new CartProductsAdapter(getActivity(), products, productsSackCallback);
    }

    @Override
    protected int getNoProductTitle() {
        return R.string.No_products_in_cart;
    }
}
