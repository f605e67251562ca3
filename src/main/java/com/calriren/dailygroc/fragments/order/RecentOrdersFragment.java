/*
 * Shows the signed-in user's recent orders from "/get_recent_orders" as a paginated list and
 * forwards taps to the host activity. It overrides BasePaginationFragment hooks: the request to
 * send, the adapter for a list of orders, and parseData. parseData turns each page's "results"
 * array into Orders appended to one accumulated list. The adapter gets this fragment as its item
 * and reorder callback, and both forward the Order through the activity's Callback set in
 * onAttach.
 */
package com.calriren.dailygroc.fragments.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.RecentOrdersAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.callback.RecentOrdersCallback;
import com.calriren.dailygroc.fragments.base.BasePaginationFragment;
import com.calriren.dailygroc.models.Order;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.JSONArrayParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentOrdersFragment extends BasePaginationFragment<Order> implements BaseRecyclerViewAdapter.Callback<Order>, RecentOrdersCallback {
    private RecyclerView rvRecentOrders;

    private View root;

    /**
     * Accumulates orders across pages and is cleared only on a refresh.
     */
    private List<Order> orderList = new ArrayList<>();
    /**
     * The data object of the latest response, kept so getJSONObjectData can hand it back.
     */
    private JSONObject joData;

    private Callback callback;

    public interface Callback{
        void onOrderClicked(Order order);
        void onReOrderClicked(Order order);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_recent_orders, container, false);

        rvRecentOrders = (RecyclerView) root.findViewById(R.id.rvRecentOrders);
        rvRecentOrders.setLayoutManager(new LinearLayoutManager(getContext()));

        onBeforeFirstContentLoad(R.id.rvRecentOrders);

        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.Recent_Orders);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return rvRecentOrders;
    }

    @Override
    protected BaseRecyclerViewAdapter<? extends RecyclerView.ViewHolder, Order> getNewAdapter(List<Order> model) {
        return new RecentOrdersAdapter(model, this);
    }

    @Override
    protected List<Order> parseData(boolean refresh, APIResponse response) throws JSONException {
        joData = response.getJSONObjectData();

        // A refresh starts over from an empty list; otherwise the new page is appended. After two
        // pages of 10 the list holds 20, and the full list, not just the new page, is returned.
        if(refresh)
            orderList.clear();
        orderList.addAll(new JSONArrayParser<Order>(joData.getJSONArray("results")) {
            @Override
            public Order get(JSONObject jo) throws JSONException {
                String order_id = jo.getString("id");
                String order_no = jo.getString("order_no");
                String order_date = jo.getString("date");
                String net_payment_amount = jo.getString("net_payment_amount");
                String status = jo.getString("status");

                // List entries carry only the fields this endpoint returns; the other two
                // constructor arguments are null.
                return new Order(order_id, order_no, order_date, null, null, net_payment_amount, status);
            }
        }.parse());

        return orderList;
    }

    @Override
    protected View getFragmentRootLayout() {
        return root;
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        return new APIRequestBuilder("/get_recent_orders", App.getCurrentUser().getApiKey());
    }

    @Override
    public void onItemClick(Order order, int position) {
        callback.onOrderClicked(order);
    }

    @Override
    protected JSONObject getJSONObjectData() {
        return joData;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RecentOrdersFragment.Callback, or this cast throws
        // ClassCastException.
        callback = (Callback)getActivity();
    }

    @Override
    public void onReOrderClicked(Order order, int position) {
        callback.onReOrderClicked(order);
    }

    @Override
    protected int getFragmentHolder() {
        return R.id.flMain;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return null;
    }
}
