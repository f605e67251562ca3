/*
 * Lists products in products_sack_row rows with title, unit name, prices, quantity and stock
 * state. Subclasses say which list type they are and how many of a product that type holds, and
 * that count drives both the quantity field and the scaled price. Each row action (add one, remove
 * one, remove the item, type a quantity, move to cart) becomes a ProductsSackCallback call with
 * the product and its current row position.
 */
package com.calriren.dailygroc.adapters.base;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.ProductsAdapter;
import com.calriren.dailygroc.adapters.ReorderProductsAdapter;
import com.calriren.dailygroc.fragments.sack.BaseSackFragment;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.DropToCartAnimationUtils;
import com.calriren.dailygroc.utils.SingletonToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class BaseProductsSackAdapter extends BaseRecyclerViewAdapter<BaseProductsSackAdapter.ViewHolder, Product>
{
    /**
     * Kept with its full ProductsSackCallback type, while the base class holds the same object
     * only as a plain item-click Callback.
     */
    private final ProductsSackCallback callback;
    /**
     * Used only as the host for the drop-to-cart animation.
     */
    private final Activity activity;

    public BaseProductsSackAdapter(final Activity activity, List<Product> data, ProductsSackCallback callback)
    {
        super(data, callback);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected ViewHolder getNewRow(View v)
    {
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, Product item)
    {
        ImageLoader.getInstance().displayImage(item.getThumbUrl(), holder.ivProductImage);
        ImageLoader.getInstance().displayImage(item.getThumbUrl(), holder.ivProductImage2);
        holder.tvProductTitle.setText(item.getTitle());
        holder.tvQuantityName.setText(String.format("(%s)", item.getSelectedQuantity().getQuantityName()));
        holder.tvRealPrice.setText(App.getDecimalFormat().format(item.getSelectedQuantity().getRealPrice()));
        // The second price is the per-unit anona price times the type's count: 12.5 at a quantity
        // of 3 gives 37.5 before App's decimal format is applied, while the real price stays per
        // unit.
        holder.tvAnonaPrice.setText(App.getDecimalFormat().format(item.getSelectedQuantity().getAnonaPrice() * getTypeQuantity(item)));
        holder.tvQuantity.setText(String.valueOf(getTypeQuantity(item)));
        // The out-of-stock label shows only when the selected quantity option is unavailable.
        holder.tvOutOfStock.setVisibility(item.getSelectedQuantity().isAvailable() ? View.GONE : View.VISIBLE);
        // Only TYPE_FAVORITES shows the add-to-cart button.
        holder.ibAddToCart.setVisibility(getType() == BaseSackFragment.TYPE_FAVORITES ? View.VISIBLE : View.GONE);
    }

    /**
     * Units of the product held by this list, used both as the quantity text and as the price
     * multiplier.
     */
    protected abstract int getTypeQuantity(Product product);

    /**
     * Compared with BaseSackFragment.TYPE_FAVORITES to decide whether the add-to-cart button
     * shows.
     */
    protected abstract int getType();

    @Override
    protected int getRowId()
    {
        return R.layout.products_sack_row;
    }

    class ViewHolder extends BaseRecyclerViewHolder implements View.OnClickListener
    {
        final TextView tvProductTitle;
        final TextView tvRealPrice;
        final TextView tvAnonaPrice;
        final TextView tvQuantity;
        final ImageView ivProductImage;
        final TextView tvQuantityName;
        final View ibAddToCart;
        final ImageView ivProductImage2;
        final TextView tvOutOfStock;

        ViewHolder(View v)
        {
            // A tap on the row goes to the callback's onItemClick with the product at the tapped
            // position.
            super(v, new BaseViewHolderCallback()
            {
                @Override
                public void onItemClick(int position)
                {
                    callback.onItemClick(getData().get(position), position);
                }
            });

            ibAddToCart = v.findViewById(R.id.ibAddToCart);
            ivProductImage = (ImageView) v.findViewById(R.id.ivProductImage);
            ivProductImage2 = (ImageView) v.findViewById(R.id.ivProductImage2);
            tvProductTitle = (TextView) v.findViewById(R.id.tvProductTitle);
            tvRealPrice = (TextView) v.findViewById(R.id.tvRealPrice);
            tvOutOfStock = (TextView) v.findViewById(R.id.tvOutOfStock);
            tvAnonaPrice = (TextView) v.findViewById(R.id.tvAnonaPrice);
            tvQuantity = (TextView) v.findViewById(R.id.tvQuantity);
            tvQuantityName = (TextView) v.findViewById(R.id.tvQuantityName);
            // All four buttons share this holder's onClick, which dispatches on the view id.
            v.findViewById(R.id.bAddOneToCart).setOnClickListener(this);
            v.findViewById(R.id.bRemoveOneFromCart).setOnClickListener(this);
            v.findViewById(R.id.ibRemoveItemFromCart).setOnClickListener(this);
            ibAddToCart.setOnClickListener(this);

            tvQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action is handled, and other actions return false so the
                    // default handling runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        long quantity;
                        try {
                            quantity = Long.parseLong(v.getText().toString());
                        } catch (NumberFormatException e) {
                            // empty or non-numeric input is ignored
                            return true;
                        }
                        // Values up to 100 are passed on. A number too long for a long fails to
                        // parse and is ignored, and a larger value that fits is refused here with
                        // a toast, so the int cast cannot overflow.
                        if (quantity <= 100) {
                            callback.onSetQuantity(getData().get(getLayoutPosition()), getLayoutPosition(), (int) quantity);
                            v.clearFocus();
                        } else {
                            SingletonToast.makeText(v.getContext(), R.string.That_sounds_too_much).show();
                        }
                        return true;
                    }
                    return false;
                }
            });

            // ReorderProductsAdapter rows cannot edit the quantity field, so the Done handler
            // above never runs for them.
            if(BaseProductsSackAdapter.this instanceof ReorderProductsAdapter) {
                tvQuantity.setEnabled(false);
            }
        }

        @Override
        public void onClick(View v)
        {
            // Read at click time so it matches the row as currently laid out, even after earlier
            // rows have moved.
            int position = getLayoutPosition();
            switch (v.getId())
            {
                case R.id.bRemoveOneFromCart:
                    callback.onRemoveOneFromSackClicked(getData().get(position), position);
                    break;
                case R.id.bAddOneToCart:
                    // The success callback does nothing here; only moving to the cart runs an
                    // animation.
                    callback.onAddOneToSackClicked(getData().get(position), position, new ProductsAdapter.SuccessCallback()
                    {
                        @Override
                        public void onSuccess()
                        {
                        }
                    });
                    break;
                case R.id.ibAddToCart:
                    callback.onAddToCartClicked(getData().get(position), position, new ProductsAdapter.SuccessCallback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            // On success the product image is animated toward the view with id
                            // ibCart, with 1000 as the duration argument.
                            DropToCartAnimationUtils.drop(activity, ivProductImage, 1000, R.id.ibCart);
                        }
                    });
                    break;
                case R.id.ibRemoveItemFromCart:
                    callback.onRemoveItemFromSackClicked(getData().get(position), position);
                    break;
            }
        }
    }

    /**
     * The add calls take a SuccessCallback whose onSuccess the adapter uses for follow-up work,
     * such as the cart animation.
     */
    public interface ProductsSackCallback extends BaseRecyclerViewAdapter.Callback<Product>
    {
        void onAddToCartClicked(Product item, int position, ProductsAdapter.SuccessCallback callback);

        void onAddOneToSackClicked(Product item, int position, ProductsAdapter.SuccessCallback callback);

        void onRemoveOneFromSackClicked(Product item, int position);

        void onRemoveItemFromSackClicked(Product item, int position);

        /**
         * Receives the typed quantity, already limited to at most 100.
         */
        void onSetQuantity(Product item, int position, int quantity);
    }
}
