/*
 * Lists orders one per row, showing order number, net payment amount, date and status. A click on
 * the row and a click on the row's reorder button both go to RecentOrdersCallback with the Order
 * and its position, looked up in the adapter's data when the click happens. The base adapter
 * receives null because this class keeps its own callback.
 */
package com.calriren.dailygroc.adapters;

import android.view.View;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;
import com.calriren.dailygroc.callback.RecentOrdersCallback;
import com.calriren.dailygroc.models.Order;

import java.util.List;

public class RecentOrdersAdapter extends BaseRecyclerViewAdapter<RecentOrdersAdapter.ViewHolder, Order> {

	private RecentOrdersCallback callback;

	public RecentOrdersAdapter(List<Order> data, RecentOrdersCallback callback) {
		super(data, null);
		this.callback = callback;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position,
			final Order order) {
		holder.tvOrderNo.setText(order.getOrderNo());
		holder.tvOrderTotal.setText(order.getNetPaymentAmount());

		holder.tvOrderDate.setText(order.getDate());
		holder.tvOrderStatus.setText(order.getStatus());
	}

	@Override
	protected ViewHolder getNewRow(View row) {
		return new ViewHolder(row);
	}

	@Override
	protected int getRowId() {
		return R.layout.recent_orders_row;
	}

	class ViewHolder extends BaseRecyclerViewHolder {

		private final TextView tvOrderNo;
		private final TextView tvOrderTotal;
		private final TextView tvOrderDate;
		private final TextView tvOrderStatus;

		public ViewHolder(View itemView) {
			super(itemView,new BaseRecyclerViewHolder.BaseViewHolderCallback() {

				@Override
				public void onItemClick(int position) {
					// The base holder supplies the clicked position, which is used to fetch the
					// matching Order.
					callback.onItemClick(getData().get(position), position);
				}
			});

			tvOrderNo = (TextView) itemView.findViewById(R.id.tvOrderNo);
			tvOrderTotal = (TextView) itemView.findViewById(R.id.tvOrderTotal);
			tvOrderDate = (TextView) itemView.findViewById(R.id.tvOrderDate);
			tvOrderStatus = (TextView) itemView.findViewById(R.id.tvOrderStatus);

			// The reorder button is wired once per holder. It reads getLayoutPosition at click
			// time so that a recycled row reorders the order it currently shows.
			itemView.findViewById(R.id.bReOrder).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = getLayoutPosition();
					callback.onReOrderClicked(getData().get(position), position);
				}
			});
		}
	}
}
