package com.calriren.dailygroc.adapters;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;

import java.util.List;

/**
 * Lists delivery locations as plain strings, so the item passed to the callback is the name
 * itself.
 */
public class DeliveryLocationsAdapter extends BaseRecyclerViewAdapter<DeliveryLocationsAdapter.ViewHolder, String> {

    /**
     * Class constructor
     *
     * @param deliveryLocations Is the list of delivery location serviceable by the store
     * @param callback          for receiving the callbacks
     */
    public DeliveryLocationsAdapter(List<String> deliveryLocations, Callback<String> callback) {
        super(deliveryLocations, callback);
    }

    @Override
    protected int getRowId() {
        return R.layout.delivery_locations_row;
    }

    @Override
    protected ViewHolder getNewRow(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position, String locationName) {
        Log.i("Responce ", "deliverry  fragemet bind viee holder");
        viewHolder.tvLocationName.setText(locationName);
    }

    /**
     * Class which defines the final visible view of each delivery location
     */
    class ViewHolder extends BaseRecyclerViewHolder {
        final TextView tvLocationName;

        /**
         * Class constructor
         *
         * @param view the raw view
         */
        public ViewHolder(View view) {
            super(view, new BaseViewHolderCallback() {
                @Override
                public void onItemClick(int position) {
                    Log.i("Responce ", "deliverry  fragemet bind viee holder-----" + position);
                    // Passes on the tapped row's location name along with its position.
                    callback.onItemClick(getData().get(position), position);
                }
            });
            tvLocationName = (TextView) view.findViewById(R.id.tvLocationName);
        }
    }
}
