/*
 * Renders one product per row, with a spinner of quantity options, prices or reward points,
 * availability, and cart and favorite controls. onBindViewHolder fills the spinner, selects the
 * product's current quantity, and then calls loadOtherViews, which draws the rest of the row from
 * that selected quantity. Picking another spinner entry stores it as the product's selected
 * quantity and redraws the row. Clicks on the row and on the favorite, add and remove controls go
 * to the Callback with the layout position and product, and the Callback calls back a
 * SuccessCallback to start the zoom or drop-to-cart animations. isRewardProducts switches rows
 * between priced mode and reward-points mode.
 */
package com.calriren.dailygroc.adapters;

import android.animation.Animator;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.models.Quantity;
import com.calriren.dailygroc.utils.DropToCartAnimationUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.joanzapata.iconify.widget.IconButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductsAdapter extends BaseRecyclerViewAdapter<ProductsAdapter.ViewHolder, Product> {

	/**
	 * Tag values placed on the favorite button to record whether the selected quantity is
	 * currently a favorite.
	 */
	private final static Object TAG_WISH_LISTED = 1;
	private final static Object TAG_NOT_WISH_LISTED = 0;

	private static final String TAG = ProductsAdapter.class.getSimpleName();
	/**
	 * Public switch: when false, a successful add-to-cart skips the drop-to-cart animation.
	 */
	public boolean isAnim = true;

	private final Activity activity;
	private final Callback callback;
	/**
	 * Set once at construction. When true, prices, the bottom layout and the favorite button are
	 * hidden, and the points needed are shown instead.
	 */
	private final boolean isRewardProducts;

	public ProductsAdapter(Activity activity, List<Product> data,
			Callback callback, boolean isRewardProducts) {
		super(data, null);
		this.activity = activity;
		this.callback = callback;
		this.isRewardProducts = isRewardProducts;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position,
			final Product product) {

		Log.i("Responce ", "product fragemet bind viee holder" + position);

		// A fresh ArrayAdapter is built on every bind because holders are recycled across
		// products. The spinner lists this product's Quantity objects, which ArrayAdapter displays
		// through toString.
		ArrayAdapter<Quantity> adapter = new ArrayAdapter<Quantity>(activity,
				R.layout.spinner_item_2, product.getQuantities());
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		holder.spQuantities.setAdapter(adapter);

		int count = 0;
		int selectedPosition = 0;
		// Finds the index of the selected quantity using equals. For [500g, 1kg, 2kg] with 1kg
		// selected, the index is 1. If nothing matches or the list is empty, index 0 is used.
		for (Quantity quantity : product.getQuantities()) {
			if (quantity.equals(product.getSelectedQuantity())) {
				selectedPosition = count;
				break;
			}
			count++;
		}
		// Passing false selects the entry without an animation.
		holder.spQuantities.setSelection(selectedPosition, false);

    // The listener is replaced on every bind so that it captures the current product and holder.
    // Choosing entry i stores quantities[i] as the selected quantity and redraws the prices, cart
    // and favorite state from it.
    holder.spQuantities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        product.setSelectedQuantity(product.getQuantities().get(i));
        loadOtherViews(product, holder);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

		// Initial draw from the quantity that is already selected.
		loadOtherViews(product, holder);
	}

	/**
	 * Redraws every view except the spinner from product.getSelectedQuantity(). It runs on bind
	 * and again after each spinner change. Most visibilities are set on both sides of each
	 * condition because a recycled holder may still show a previous product's state.
	 */
	private void loadOtherViews(final Product product, ViewHolder holder) {
		holder.ivProductImage.setTag(product.getThumbUrl());
		ImageLoader.getInstance().displayImage(product.getThumbUrl(),
				holder.ivProductImage);
		// The same thumbnail is also loaded into the second image view.
		ImageLoader.getInstance().displayImage(product.getThumbUrl(),
				holder.ivProductImage2);
		holder.tvProductTitle.setText(product.getTitle());

		if (!isRewardProducts) {
			holder.llBottomLayout.setVisibility(View.VISIBLE);
			holder.llPrices.setVisibility(View.VISIBLE);
			holder.tvRealPrice.setText(product.getSelectedQuantity()
					.getRealPriceString());
			holder.tvAnonaPrice.setText(product.getSelectedQuantity()
					.getAnonaPriceString());
      // The real price is hidden when it equals the anona price. For example, 40 and 40 show only
      // one price, while 50 and 45 show both.
      if (product.getSelectedQuantity().getRealPrice() == product.getSelectedQuantity().getAnonaPrice()) {
        holder.tvRealPrice.setVisibility(View.GONE);
      } else {
        holder.tvRealPrice.setVisibility(View.VISIBLE);
      }
			holder.tvAvailability.setText(product.getSelectedQuantity()
					.getAvailability());
			holder.tvRewardsNeeded.setVisibility(View.GONE);
		} else {
			holder.llBottomLayout.setVisibility(View.GONE);
			holder.llPrices.setVisibility(View.GONE);
			holder.tvRewardsNeeded.setVisibility(View.VISIBLE);
			// A reward requirement of 200 is shown as "200 points".
			holder.tvRewardsNeeded.setText(product.getSelectedQuantity()
					.getRewardsNeeded() + " points");
		}
		// Once the quantity is in the cart, the button shows the cart count, such as "3".
		// Otherwise it shows the "{fa-shopping-cart}" icon markup, which IconButton renders as an
		// icon.
		if (product.getSelectedQuantity().isAddedToCart())
			holder.ibAddToCart.setText(String.valueOf(product
					.getSelectedQuantity().getCartQuantity()));
		else
			holder.ibAddToCart.setText("{fa-shopping-cart}",
					TextView.BufferType.NORMAL);
		// The heart is filled or outlined according to the favorite flag, and the button's tag
		// records the same state. Reward rows hide the button.
		if (!isRewardProducts) {
			if (product.getSelectedQuantity().isFavorite()) {
				holder.ibFavorites.setTag(TAG_WISH_LISTED);
				holder.ibFavorites.setText("{fa-heart}",
						TextView.BufferType.NORMAL);
			} else {
				holder.ibFavorites.setTag(TAG_NOT_WISH_LISTED);
				holder.ibFavorites.setText("{fa-heart-o}",
						TextView.BufferType.NORMAL);
			}
		} else {
			holder.ibFavorites.setVisibility(View.GONE);
		}

		// Availability is written in both modes. Out-of-stock quantities get red text, and the
		// no-stock view replaces the cart controls.
		holder.tvAvailability.setText(product.getSelectedQuantity()
				.getAvailability());
		if (product.getSelectedQuantity().isAvailable()) {
			holder.tvAvailability.setTextColor(ContextCompat.getColor(this.activity, R.color.colorAccent));
			holder.llCartControls.setVisibility(View.VISIBLE);
			holder.itvNoStock.setVisibility(View.GONE);
		} else {
			holder.tvAvailability.setTextColor(ContextCompat.getColor(this.activity, R.color.LogoRed));
			holder.llCartControls.setVisibility(View.GONE);
			holder.itvNoStock.setVisibility(View.VISIBLE);
		}

		// The plus and minus controls appear only after the selected quantity has been added to
		// the cart.
		if (product.getSelectedQuantity().isAddedToCart()) {
			holder.llCartControlsAddMinus.setVisibility(View.VISIBLE);
		} else
			holder.llCartControlsAddMinus.setVisibility(View.GONE);
	}

	/**
	 * Run by the Callback implementation when a cart or favorite operation succeeds; it starts
	 * this row's animation.
	 */
	public interface SuccessCallback {
		public void onSuccess();
	}

	/**
	 * Positions are the holder's layout positions. For favorite clicks this adapter always passes
	 * -1 as addToFav.
	 */
	public interface Callback {
		public void onAddOneToCart(int position, Product product,
				SuccessCallback successCallback);

		public void onRemoveOneFromCart(int position, Product product,
				SuccessCallback successCallback);

		public void onFavoriteIconClicked(int position, Product product,
				int addToFav, SuccessCallback successCallback);

		public void onProductClicked(int position, Product product);
	}

	@Override
	protected ViewHolder getNewRow(View row) {
		return new ViewHolder(row);
	}

	@Override
	protected int getRowId() {
		return R.layout.products_row;
	}

	/**
	 * Holds the row views. One click listener serves all four buttons and dispatches on the
	 * clicked view's id.
	 */
	class ViewHolder extends BaseRecyclerViewHolder implements View.OnClickListener {

		final RelativeLayout rlImageContainer;
		final ImageView ivProductImage;
		final ImageView ivProductImage2;
		final TextView tvProductTitle;
		final TextView tvRewardsNeeded;
		final TextView tvRealPrice;
		final TextView tvAnonaPrice;
		final TextView tvAvailability;
		final TextView bAddOneToCart;
		final TextView bRemoveOneFromCart;
		final View itvNoStock;

		final Spinner spQuantities;
		final IconButton ibFavorites;
		final IconButton ibAddToCart;
		final View llCartControls;
		final View llCartControlsAddMinus;
		final View llBottomLayout;
		final View llPrices;

		ViewHolder(View row) {
			// A click on the whole row looks up the product by the reported position and forwards
			// it to onProductClicked.
			super(row, new BaseRecyclerViewHolder.BaseViewHolderCallback() {

				@Override
				public void onItemClick(int position) {
					Log.i("Responce ", "onProducts adapter   ViewHolder  " + position);
					callback.onProductClicked(position, getData()
							.get(position));
				}
			});

			rlImageContainer = (RelativeLayout) row.findViewById(R.id.rlImageContainer);
			ivProductImage = (ImageView) row.findViewById(R.id.ivProductImage);
			ivProductImage2 = (ImageView) row
					.findViewById(R.id.ivProductImage2);
			tvProductTitle = (TextView) row.findViewById(R.id.tvProductTitle);
			tvRewardsNeeded = (TextView) row
					.findViewById(R.id.tvRewardsNeeded);
			tvRealPrice = (TextView) row.findViewById(R.id.tvRealPrice);
			tvAnonaPrice = (TextView) row.findViewById(R.id.tvAnonaPrice);
			tvAvailability = (TextView) row.findViewById(R.id.tvAvailability);
			bAddOneToCart = (TextView) row.findViewById(R.id.bAddOneToCart);
			bRemoveOneFromCart = (TextView) row
					.findViewById(R.id.bRemoveOneFromCart);
			itvNoStock = row.findViewById(R.id.itvNoStock);

			spQuantities = (Spinner) row.findViewById(R.id.spQuantities);
			ibFavorites = (IconButton) row.findViewById(R.id.ibFavorites);
			ibAddToCart = (IconButton) row.findViewById(R.id.ibAddToCart);
			llCartControls = row.findViewById(R.id.llCartControls);
			llCartControlsAddMinus = row
					.findViewById(R.id.llCartControlsAddMinus);
			llBottomLayout = row.findViewById(R.id.llBottomLayout);
			llPrices = row.findViewById(R.id.llPrices);

			ibFavorites.setOnClickListener(this);
			ibAddToCart.setOnClickListener(this);
			bAddOneToCart.setOnClickListener(this);
			bRemoveOneFromCart.setOnClickListener(this);
		}

		@Override
		public void onClick(final View v) {
			// The product is looked up by layout position at click time, so a recycled holder acts
			// on the product it currently shows.
			final Product product = getData().get(getLayoutPosition());
			switch (v.getId()) {
				case R.id.ibFavorites:
					callback.onFavoriteIconClicked(getLayoutPosition(), product,
							-1, new SuccessCallback() {

								@Override
								public void onSuccess() {
									// After success the button zooms out over 300 ms. If the
									// selected quantity is not a favorite at that moment, the
									// product image drops toward R.id.rlFavorites over 1000 ms,
									// and then the button zooms back in.
									YoYo.with(Techniques.ZoomOut).duration(300)
											.onEnd(new YoYo.AnimatorCallback() {
												@Override
												public void call(Animator animator) {
													if (!product.getSelectedQuantity()
															.isFavorite())
														DropToCartAnimationUtils
																.drop(activity,
																		ivProductImage,
																		1000,
																		R.id.rlFavorites);
													YoYo.with(Techniques.ZoomIn)
															.duration(300).playOn(v);

												}
											}).playOn(v);
								}
							});
					break;
				// Both the cart icon and the plus button add one unit. On success, and if isAnim
				// is true, the image drops toward R.id.ibCart.
				case R.id.ibAddToCart:
				case R.id.bAddOneToCart:
					callback.onAddOneToCart(getLayoutPosition(), product,
							new SuccessCallback() {

								@Override
								public void onSuccess() {
									if (isAnim)
										DropToCartAnimationUtils.drop(activity,
												ivProductImage, 1000, R.id.ibCart);
								}
							});
					break;
				case R.id.bRemoveOneFromCart:
					// Passes a null SuccessCallback, so onRemoveOneFromCart implementations must
					// accept null there.
					callback.onRemoveOneFromCart(getLayoutPosition(), product,
							null);
					break;
			}
		}
	}
}
