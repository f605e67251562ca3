/*
 * Shows brand names in a recycler list that has a fast scroller, and forwards row taps to the
 * callback the base adapter holds, as the tapped Brand plus its position. The fast scroller asks
 * getTextToShowInBubble for the label of its bubble.
 */
package com.calriren.dailygroc.adapters;

import android.view.View;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;
import com.calriren.dailygroc.models.Brand;
import com.viethoa.RecyclerViewFastScroller;

import java.util.List;

public class BrandsAdapter extends BaseRecyclerViewAdapter<BrandsAdapter.ViewHolder, Brand> implements RecyclerViewFastScroller.BubbleTextGetter {
    /**
     * constructor to create the adapter
     *
     * @param brands           the brands to display
     * @param callback is the call back used to send callbacks
     */
    public BrandsAdapter(List<Brand> brands, Callback<Brand> callback) {
        super(brands, callback);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position, Brand brand) {
        viewHolder.tvBrandName.setText(brand.getName());
    }

    @Override
    protected ViewHolder getNewRow(View view) {
        return new ViewHolder(view);
    }

    /**
     * Returns the first character of the brand name, so a brand named "Nutmeg" at that position
     * yields "N"; a position outside the data, a null name or an empty name yields null.
     */
    @Override
    public String getTextToShowInBubble(int position) {
        if (position >= 0 && position < getData().size()) {
            String name = getData().get(position).getName();
            if (name != null && name.length() >= 1) {
                return getData().get(position).getName().substring(0, 1);
            }
        }
        return null;
    }

    @Override
    protected int getRowId() {
        return R.layout.brands_row;
    }

    /**
     * view holder class for the brand list view
     */
    class ViewHolder extends BaseRecyclerViewHolder {
        final TextView tvBrandName;

        public ViewHolder(View view) {
            super(view, new BaseViewHolderCallback() {
                @Override
                public void onItemClick(int position) {
                    // The position handed in by the holder callback indexes straight into the
                    // adapter data, so row order and list order must stay the same.
                    Brand brand = getData().get(position);
                    getCallback().onItemClick(brand, position);
                }
            });
            tvBrandName = (TextView) view.findViewById(R.id.tvBrandName);
        }
    }
}
