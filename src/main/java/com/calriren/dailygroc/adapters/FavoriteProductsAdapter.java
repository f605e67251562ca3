package com.calriren.dailygroc.adapters;

import android.app.Activity;

import com.calriren.dailygroc.adapters.base.BaseProductsSackAdapter;
import com.calriren.dailygroc.fragments.sack.BaseSackFragment;
import com.calriren.dailygroc.models.Product;

import java.util.List;

/**
 * Extended from the BaseProductsSackAdapter, this class serves as the adapter for the favorite item view
 */
public class FavoriteProductsAdapter extends BaseProductsSackAdapter {
    /**
     * Constructor that initializes the adapter
     *
     * @param activity used as the parent for the parent class
     * @param products raw list of items
     * @param callback callback for click behaviors
     */
    public FavoriteProductsAdapter(Activity activity, List<Product> products, ProductsSackCallback callback) {
        super(activity, products, callback);
    }

    /**
     * Favorite rows show the favorite count of the product's selected quantity option.
     */
    @Override
    protected int getTypeQuantity(Product product) {
        return product.getSelectedQuantity().getFavoriteQuantity();
    }

    /**
     * Tells this adapter apart from CartProductsAdapter, which returns TYPE_CART.
     */
    @Override
    protected int getType() {
        return BaseSackFragment.TYPE_FAVORITES;
    }
}
