/*
 * Lists products that can be bought with reward points, loaded from one endpoint with no
 * parameters. Each response also carries the user's remaining points; parseData saves them to
 * preferences and to the current user, then updates the header text and the host activity. Adding
 * to the cart is checked locally against the user's points, and the points are deducted only after
 * the server confirms. Removing an item refunds its points. Favorites are not supported here: that
 * callback always throws.
 */
package com.calriren.dailygroc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.adapters.ProductsAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.fragments.base.BasePaginationFragment;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.models.Quantity;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.CustomOkHttpCallback;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.utils.SingletonToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows products available in exchange of reward points
 */
public class RewardsFragment extends BasePaginationFragment<Product> implements ProductsAdapter.Callback {
    private static final String TAG = RewardsFragment.class.getSimpleName();

    private View rootLayout;

    private TextView tvTotalRewardsEarned;

    private RecyclerView rvRewardProducts;

    /**
     * Gathers products across responses and is cleared only when a response arrives with refresh
     * set to true.
     */
    private List<Product> productList = new ArrayList<>();
    private JSONObject joData;

    private ProductsAdapter productsAdapter;
    private ProductsAdapter.Callback actCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ProductsAdapter.Callback, or this cast throws on
        // attach.
        actCallback = (ProductsAdapter.Callback) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.fragment_rewards, container, false);

        tvTotalRewardsEarned = (TextView) rootLayout.findViewById(R.id.tvTotalRewardsEarned);

        rvRewardProducts = (RecyclerView) rootLayout.findViewById(R.id.rvRewardProducts);
        rvRewardProducts.setLayoutManager(new LinearLayoutManager(getActivity()));

        onBeforeFirstContentLoad(R.id.llRewards);

        return rootLayout;
    }

    @Override
    public String getTitle() {
        return getString(R.string.My_Rewards);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return rvRewardProducts;
    }

    @Override
    protected BaseRecyclerViewAdapter<? extends RecyclerView.ViewHolder, Product> getNewAdapter(List<Product> products) {
        // Passes true as the last flag, where ProductsFragment passes false. The adapter is kept
        // for redrawing rows after cart calls.
        productsAdapter = new ProductsAdapter(getActivity(), products, this, true);
        return productsAdapter;
    }

    @Override
    protected List<Product> parseData(boolean refresh, APIResponse apiResponse) throws JSONException {
        super.setIsLoading(true);
        joData = apiResponse.getJSONObjectData();

        // "rem_reward_points" is required: getInt throws JSONException if it is missing, and then
        // no products are parsed.
        int rewardPoints = joData.getInt("rem_reward_points");

        // save into pref
        App.prefUtils.getEditor().putInt("reward_points", rewardPoints).commit();
        App.getCurrentUser().setRewardPoints(rewardPoints);

        // update UI
        updateRewardPoints();

        if (refresh) {
            productList.clear();
        }

        // Unlike ProductsFragment, "results" is required here; getJSONArray throws if it is
        // missing or null.
        JSONArray jaProducts = joData.getJSONArray("results");

        JSONObject joProduct;
        for (int i = 0; i < jaProducts.length(); i++) {
            joProduct = jaProducts.getJSONObject(i);
            String id = joProduct.getString("id");
            String thumbUrl = joProduct.getString("thumb_url");
            String title = joProduct.getString("title");

            List<Quantity> quantities = Quantity.parse(joProduct.getJSONArray("quantities"));
            Quantity selectedQuantity = Quantity.parse(joProduct.getJSONObject("selected_quantity"));

            // Swaps the parsed selection for the entry in quantities with the same pov id, so cart
            // changes apply to the object held in the list.
            for (Quantity quantity : quantities) {
                if (quantity.getPovId().equals(selectedQuantity.getPovId())) {
                    selectedQuantity = quantity;
                    break;
                }
            }

            productList.add(new Product(id, title, quantities, selectedQuantity, thumbUrl));
        }

        return productList;
    }

    /**
     * Shows the current user's points and asks the host to sync them. The host must be a
     * MainActivity.
     */
    private void updateRewardPoints() {
        int rewardPoints = App.getCurrentUser().getRewardPoints();
        // 120 points, for example, shows as "120 points".
        tvTotalRewardsEarned.setText(String.format(Locale.getDefault(), "%d points", rewardPoints));
        ((MainActivity) getActivity()).syncRewardPoints();
    }

    @Override
    protected View getFragmentRootLayout() {
        return rootLayout;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return null;
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        // Sends no page parameter, so every request asks for the same endpoint with no arguments.
        return new APIRequestBuilder("/get_rewards", App.getCurrentUser().getApiKey());
    }

    @Override
    protected JSONObject getJSONObjectData() {
        return joData;
    }

    @Override
    public void onProductClicked(int position, Product product) {
        actCallback.onProductClicked(position, product);
    }

    /**
     * Can't add reward item to favorites. Throws IllegalArgumentException
     */
    @Override
    public void onFavoriteIconClicked(int position, Product product, int favoriteCount, ProductsAdapter.SuccessCallback callback) {
        // Any call throws, so the favorite path must never reach this fragment.
        throw new IllegalArgumentException("Can't add reward item to rewards");
    }

    /**
     * Add one quantity to cart deducting the reward points
     */
    @Override
    public void onAddOneToCart(final int position, final Product product, final ProductsAdapter.SuccessCallback callback) {
        System.out.println("Clicked product:"+product);
        // The check uses the locally stored points. With 50 needed, a user with exactly 50 points
        // can add; a user with 40 cannot.
        boolean isEnough = product.getSelectedQuantity().getRewardsNeeded() <= App.getCurrentUser().getRewardPoints();
        if (isEnough) {
            // Wraps the adapter's callback with one that deducts the points; updateCart runs it
            // only after the server accepts the add.
            updateCart(position, product, true, new ProductsAdapter.SuccessCallback() {
                @Override
                public void onSuccess() {
                    // Deducts from the user's current points, so 120 points minus a 50-point item
                    // leaves 70. The result is saved to preferences and to the user.
                    int remaining = App.getCurrentUser().getRewardPoints() - product.getSelectedQuantity().getRewardsNeeded();
                    App.savePref("reward_points", remaining);
                    App.getCurrentUser().setRewardPoints(remaining);
                    updateRewardPoints();
                }
            });
        } else {
            productsAdapter.isAnim=false;

            SingletonToast.makeText(getActivity(), R.string.Insufficient_reward_points)
                    .show();
        }
    }

    /**
     * Works like ProductsFragment's cart update: it sends the new absolute quantity (current plus
     * or minus one) and changes the local count only after the server replies. The remove branch
     * here also refunds the item's points.
     */
    private void updateCart(final int position, final Product product, final boolean isAddOperation, final ProductsAdapter.SuccessCallback callback) {
        final Quantity selectedQuantity = product.getSelectedQuantity();
        final APIRequestBuilder apiRequestBuilder = new APIRequestBuilder("/update_cart", App.getCurrentUser().getApiKey())
                .addParam("pov_id", product.getSelectedQuantity().getPovId())
                .addParam("quantity", isAddOperation ? selectedQuantity.getCartQuantity() + 1
                        : selectedQuantity.getCartQuantity() - 1);

        OkHttpUtils.getInstance().getClient().newCall(apiRequestBuilder.build())
                .enqueue(new CustomOkHttpCallback(getBaseAppCompatActivity(), apiRequestBuilder, R.string.Please_wait) {
                    @Override
                    public void onResponse(APIResponse apiResponse) throws JSONException {

                        // update cart quantity
                        if (isAddOperation) {
                            selectedQuantity.addCartQuantityByOne();
                            actCallback.onAddOneToCart(position,product,callback);
                            SingletonToast.makeText(RewardsFragment.this.getActivity(), R.string.Added_to_cart)
                                    .show();
                            callback.onSuccess();
                        } else {
                            selectedQuantity.minusCartQuantityByOne();
                            actCallback.onRemoveOneFromCart(position,product,callback);

                            SingletonToast.makeText(RewardsFragment.this.getActivity(), R.string.Removed_from_cart)
                                    .show();

                            // add back the cost
                            int updated = App.getCurrentUser().getRewardPoints() + product.getSelectedQuantity().getRewardsNeeded();
                            App.savePref("reward_points", updated);
                            App.getCurrentUser().setRewardPoints(updated);
                            updateRewardPoints();
                        }

                        // refresh cart price & count change
                        JSONObject joResult = apiResponse.getJSONObjectData();
                        // The server's cart totals are pushed to the host, which must be a
                        // MainActivity.
                        int cartPrice = joResult.getInt("cart_price");
                        int cartCount = joResult.getInt("cart_count");
                        ((MainActivity) RewardsFragment.this.getActivity()).refreshCartDetails(true, cartPrice, cartCount);

                        // update UI
                        productsAdapter.notifyItemChanged(position);

                    }
                });
    }

    /**
     * Remove one quantity of the selected product from cart and add back the reward points
     */
    @Override
    public void onRemoveOneFromCart(final int position, final Product product,final ProductsAdapter.SuccessCallback callback) {
        // Wraps the adapter's callback. When the wrapper's onSuccess runs, it redraws the row,
        // forwards the event to the activity and adds the item's points back.
        updateCart(position, product, false, new ProductsAdapter.SuccessCallback() {
            @Override
            public void onSuccess() {
                productsAdapter.notifyItemChanged(position);
                actCallback.onRemoveOneFromCart(position,product,callback);

                int updated = App.getCurrentUser().getRewardPoints() + product.getSelectedQuantity().getRewardsNeeded();
                App.savePref("reward_points", updated);
                App.getCurrentUser().setRewardPoints(updated);
                updateRewardPoints();
            }
        });
    }

    @Override
    protected int getFragmentHolder() {
        return R.id.flMain;
    }
}
