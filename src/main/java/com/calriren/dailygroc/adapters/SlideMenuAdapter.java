/*
 * Renders slide menu entries as icon-and-title rows. A row click passes the SlideMenuItem at the
 * reported position, together with that position, to the callback held by the base adapter.
 */
package com.calriren.dailygroc.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;
import com.calriren.dailygroc.models.SlideMenuItem;

import java.util.List;

public class SlideMenuAdapter extends
		BaseRecyclerViewAdapter<SlideMenuAdapter.ViewHolder, SlideMenuItem> {

	public SlideMenuAdapter(List<SlideMenuItem> data, Callback<SlideMenuItem> callback) {
		super(data, callback);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position, SlideMenuItem item) {
      // The icon is applied as the view's background rather than its image, so it stretches to the
      // view's bounds. View.setBackground requires API level 16 or higher.
      holder.itvMenuItemIcon.setBackground(item.getIcon());
		holder.tvMenuItemTitle.setText(item.getTitle());
	}

	@Override
	protected ViewHolder getNewRow(View row) {
		return new ViewHolder(row);
	}

	@Override
	protected int getRowId() {
		return R.layout.slidemenu_row;
	}

	class ViewHolder extends BaseRecyclerViewHolder {
		final ImageView itvMenuItemIcon;
		final TextView tvMenuItemTitle;

		ViewHolder(View row) {
			super(row, new BaseViewHolderCallback() {

				@Override
				public void onItemClick(int position) {
					// The item is looked up in the adapter's data by the position the base holder
					// reports.
					getCallback().onItemClick(getData().get(position), position);
				}
			});
			itvMenuItemIcon = (ImageView) row
					.findViewById(R.id.itvMenuItemIcon);
			tvMenuItemTitle = (TextView) row
					.findViewById(R.id.tvMenuItemTitle);
		}

	}
}
