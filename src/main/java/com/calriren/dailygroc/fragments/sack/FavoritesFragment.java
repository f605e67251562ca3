/*
 * Supplies the favorites-specific pieces of the shared sack screen: the routes for loading,
 * updating and clearing favorites, the favorites type constant, which counter of a Quantity to
 * read and step, the row adapter and the empty-list text. Each override only returns a constant or
 * forwards to Quantity or a new adapter.
 */
package com.calriren.dailygroc.fragments.sack;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.FavoriteProductsAdapter;
import com.calriren.dailygroc.adapters.base.BaseProductsSackAdapter;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.models.Quantity;

import java.util.List;

/**
 * The user's favorites: edits go to the server, the list can be cleared, and rows add to the cart.
 */
public class FavoritesFragment extends BaseSackFragment {

    @Override
    public String getTitle() {
        return getString(R.string.Favorite_Items);
    }

    @Override
    protected String getRoute() {
        return "/get_favorites";
    }

    @Override
    protected String getUpdateSackRoute() {
        return "/update_favorites";
    }

    @Override
    protected String getClearSackRoute() {
        return "/clear_favorites";
    }

    @Override
    protected int getType() {
        return TYPE_FAVORITES;
    }

    @Override
    protected int getTypeQuantity(Quantity q) {
        return q.getFavoriteQuantity();
    }

    @Override
    protected void addTypeQuantityByOne(Quantity q) {
        q.addFavoritesQuantityByOne();
    }

    @Override
    protected void minusTypeQuantityByOne(Quantity q) {
        q.minusFavoritesQuantityByOne();
    }

    @Override
    protected BaseProductsSackAdapter getSackProductsAdapter(List<Product> products, BaseProductsSackAdapter.ProductsSackCallback productsSackCallback) {
        return new FavoriteProductsAdapter(getActivity(), products, productsSackCallback);
    }

    @Override
    protected int getNoProductTitle() {
        return R.string.No_favorite_items;
    }
}
