/*
 * Displays a horizontal list of key and value text pairs. It passes null in place of a callback
 * both to the base adapter and to each holder, so it defines no tap handling for its rows.
 */
package com.calriren.dailygroc.adapters;

import android.view.View;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;
import com.calriren.dailygroc.models.KeyValue;

import java.util.List;

public class KeyValueHorizontalAdapter extends BaseRecyclerViewAdapter<KeyValueHorizontalAdapter.ViewHolder, KeyValue> {


    /**
     * Class constructor
     *
     * @param keyValues contains the information list
     */
    public KeyValueHorizontalAdapter(List<KeyValue> keyValues) {
        super(keyValues, null);
    }

    @Override
    protected int getRowId() {
        return R.layout.key_value_horizontal_row;
    }

    @Override
    protected ViewHolder getNewRow(View view) {
        return new ViewHolder(view);
    }

    /**
     * Writes both key and value into the row's two text views on every bind, so a recycled row
     * never keeps text from its previous pair.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position, KeyValue keyValue) {
        viewHolder.tvKey.setText(keyValue.getKey());
        viewHolder.tvValue.setText(keyValue.getValue());
    }

    /**
     * Class which defines the final visible view of each key-value row
     */
    public class ViewHolder extends BaseRecyclerViewHolder {
        /**
         * Public, so code outside the adapter can reach the row's text views.
         */
        public final TextView tvKey;
        public final TextView tvValue;

        /**
         * Class constructor
         *
         * @param view the raw view
         */
        ViewHolder(View view) {
            super(view, null);
            tvKey=(TextView)view.findViewById(R.id.tvKey);
            tvValue=(TextView) view.findViewById(R.id.tvValue);
        }
    }
}
