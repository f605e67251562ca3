/*
 * Shows delivery location names in a RecyclerView. The base class uses getRequestBuilder to fetch
 * /get_delivery_locations, parseData to turn the reply into strings and getNewAdapter to display
 * them. This fragment is also the adapter's click callback, but clicks trigger no action.
 */
package com.calriren.dailygroc.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.DeliveryLocationsAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.fragments.base.BaseRecyclerViewFragment;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DeliveryLocationsFragment extends BaseRecyclerViewFragment<String> implements BaseRecyclerViewAdapter.Callback<String> {

    private RecyclerView rvDeliveryLocations;
    private View rootLayout;

    public DeliveryLocationsFragment() {
        // Empty
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.fragment_delivery_locations, container, false);
        rvDeliveryLocations = (RecyclerView) rootLayout.findViewById(R.id.rvDeliveryLocations);
        rvDeliveryLocations.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Registers the list itself with the base class as the content view for the first load.
        onBeforeFirstContentLoad(R.id.rvDeliveryLocations);
        return rootLayout;
    }

    @Override
    public String getTitle() {
        return getString(R.string.Post_Offices);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return rvDeliveryLocations;
    }

    @Override
    protected BaseRecyclerViewAdapter<? extends RecyclerView.ViewHolder, String> getNewAdapter(List<String> data) {
        return new DeliveryLocationsAdapter(data, this);
    }

    @Override
    protected List<String> parseData(boolean isRefresh, APIResponse apiResponse) throws JSONException {
        // Each element of delivery_locations is read as a string, in server order. An empty array
        // gives an empty list, and a missing key throws JSONException.
        List<String> locations = new ArrayList<>();
        JSONArray jsonArray = apiResponse.getJSONObjectData().getJSONArray("delivery_locations");
        for (int i = 0; i < jsonArray.length(); i++) {
            locations.add(jsonArray.getString(i));
        }

        return locations;
    }

    @Override
    protected View getFragmentRootLayout() {
        return rootLayout;
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        // The API key argument is null for this request.
        return new APIRequestBuilder("/get_delivery_locations", null);
    }

    @Override
    protected int getFragmentHolder() {
        return R.id.flMain;
    }

    @Override
    public void onItemClick(String item, int position) {


    }
}
