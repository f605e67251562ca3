/*
 * Shows similar products as rows with a thumbnail and a title. The callback passed in goes to the
 * base adapter. A row click looks up the product at the reported position in the adapter's data
 * and passes it, with the position, to getCallback().onItemClick.
 */
package com.calriren.dailygroc.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;
import com.calriren.dailygroc.models.Product;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SimilarProductsAdapter extends BaseRecyclerViewAdapter<SimilarProductsAdapter.ViewHolder, Product> {

	public SimilarProductsAdapter(List<Product> data, Callback<Product> callback) {
		super(data, callback);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position, Product product) {
		// Uses the ImageLoader singleton, which must already be initialized before any row is
		// bound.
		ImageLoader.getInstance().displayImage(product.getThumbUrl(), holder.ivProductImage);
		holder.tvProductTitle.setText(product.getTitle());
	}

	@Override
	protected ViewHolder getNewRow(View row) {
		return new ViewHolder(row);
	}

	@Override
	protected int getRowId() {
		return R.layout.similar_products_row;
	}

	class ViewHolder extends BaseRecyclerViewHolder {

		private final ImageView ivProductImage;
		private final TextView tvProductTitle;

		public ViewHolder(View itemView) {
			super(itemView, new BaseViewHolderCallback() {
				@Override
				public void onItemClick(int position) {
					// The constructor's callback is dereferenced here, so clicks need it to be
					// non-null.
					getCallback().onItemClick(getData().get(position), position);
				}
			});

			ivProductImage = (ImageView) itemView.findViewById(R.id.ivProductImage);
			tvProductTitle = (TextView) itemView.findViewById(R.id.tvProductTitle);
		}
	}
	
}
