/*
 * Specializes the sack products adapter for reorder lists. Each product's count is its selected
 * quantity's reorder quantity, and its type is BaseSackFragment.TYPE_REORDER.
 */
package com.calriren.dailygroc.adapters;

import android.app.Activity;

import com.calriren.dailygroc.adapters.base.BaseProductsSackAdapter;
import com.calriren.dailygroc.fragments.sack.BaseSackFragment;
import com.calriren.dailygroc.models.Product;

import java.util.List;

public class ReorderProductsAdapter extends BaseProductsSackAdapter {

  public ReorderProductsAdapter(Activity activity, List<Product> data,
                                ProductsSackCallback callback) {
    super(activity, data, callback);
  }

  @Override
  protected int getTypeQuantity(Product product) {
    return product.getSelectedQuantity().getReorderQuantity();
  }

  @Override
  protected int getType() {
    return BaseSackFragment.TYPE_REORDER;
  }
}
