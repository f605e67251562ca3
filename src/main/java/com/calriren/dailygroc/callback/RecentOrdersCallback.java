/*
 * Adds a reorder action, carrying the order and its row position, to the adapter's item callback.
 */
package com.calriren.dailygroc.callback;

import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.models.Order;

public interface RecentOrdersCallback extends BaseRecyclerViewAdapter.Callback<Order>{
    void onReOrderClicked(Order order,int position);
}
