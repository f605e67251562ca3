/*
 * Shared screen for a list of products with quantities and a price summary; subclasses supply the
 * server routes, the type code and which per-option count is tracked. Loading goes through the
 * base refreshable fragment: getRequestBuilder builds the request, and handleAPIResponse parses
 * the products and SackDetails, fills the adapter and prices the panel. Adapter callbacks change
 * or remove items by calling the server first and then patching productList, sackDetails and the
 * adapter locally; the reorder type does this locally only. Each change ends in refreshPrice,
 * which reads the selected delivery option. Cart and favorites changes also push counts to
 * MainActivity, and checkout hands the list to the host's Callback.
 */
package com.calriren.dailygroc.fragments.sack;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.adapters.ProductsAdapter;
import com.calriren.dailygroc.adapters.base.BaseProductsSackAdapter;
import com.calriren.dailygroc.fragments.base.BaseRefreshableFragment;
import com.calriren.dailygroc.models.Order;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.models.Quantity;
import com.calriren.dailygroc.models.SackDetails;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.CustomOkHttpCallback;
import com.calriren.dailygroc.utils.DialogUtils;
import com.calriren.dailygroc.utils.JSONArrayParser;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.utils.SingletonToast;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's callbacks so each row's buttons reach the request and update logic
 * here. Views are found in onCreateView, while sackDetails and the adapter exist only after a load
 * that returns products.
 */
public abstract class BaseSackFragment extends BaseRefreshableFragment implements BaseProductsSackAdapter.ProductsSackCallback {

    public static final String KEY_TYPE = "type";

    /**
     * Codes returned by getType. They decide which server calls run, which panels show and which
     * counters MainActivity receives.
     */
    public static final int TYPE_CART = 1;
    public static final int TYPE_FAVORITES = 2;
    public static final int TYPE_REORDER = 3;
    public static final int TYPE_PRODUCT = 4;

    private View root;
    /**
     * Set from the "express" flag of each load, and used only to show or hide the express option.
     */
    private boolean express;
    /**
     * The host activity, cast in onAttach. It receives checkout.
     */
    private Callback callback;
    private Unbinder unbinder;

    private RecyclerView rvProducts;
    private List<Product> productList;
    private BaseProductsSackAdapter adapter;

    private TextView tvTotalAmount;
    private TextView tvYouSaved;
    private TextView tvDeliveryCharge;
    private TextView tvNetPayableAmount;
    /**
     * Package-visible so the view binding can fill it instead of findViewById. It is null after
     * unbind.
     */
    TextView tvDeliveryDetails;
    private RadioGroup rgDeliveryTypes;
    RadioButton rbExpressDelivery;

    /**
     * Null until a load returns products. refreshPrice throws while it is null, so any path that
     * reaches refreshPrice needs an earlier non-empty load.
     */
    private SackDetails sackDetails;

    private View bCheckout;
    View llMainSack, llNoProduct;
    TextView tvNoProductTitle;

    /**
     * Zero means checkout is never blocked. A load whose details lack the key keeps the previous
     * value.
     */
    int min_purchase_amnt=0;



    @Override
    public void onAddToCartClicked(Product product, int position, ProductsAdapter.SuccessCallback callback) {
        final Quantity selectedQuantity = product.getSelectedQuantity();
        Toast.makeText(getActivity(), "Adding to cart", Toast.LENGTH_SHORT).show();


        // Sends the selected option's favorite count as the quantity to add to the cart,
        // identified by pov_id.
        final APIRequestBuilder builder = new APIRequestBuilder("/add_to_cart", App.getCurrentUser().getApiKey())
                .addParam("quantity", selectedQuantity.getFavoriteQuantity())
                .addParam("pov_id", selectedQuantity.getPovId());

        OkHttpUtils.getInstance().getClient().newCall(builder.build()).enqueue(new CustomOkHttpCallback(getBaseAppCompatActivity(), builder, R.string.Please_wait) {
            @Override
            public void onResponse(APIResponse response) throws JSONException {

                final JSONObject jsonObject=response.getJSONObjectData();

                // These are server totals after the add. The selected option's delivery charge is
                // added and truncated by intValue, so a cart_price of 420 with a 30.5 charge gives
                // 450.
                int cart_count=jsonObject.getInt("cart_count");
                int cart_price=jsonObject.getInt("cart_price");
                // Reads the radio group and sackDetails, so this fails if the sack was never
                // loaded with products.
                final Double deliveryCharge = rgDeliveryTypes.getCheckedRadioButtonId() == R.id.rbNormalDelivery ? sackDetails.getDeliveryCharge() : sackDetails.getExpressDeliveryCharge();

                // The row's own callback runs before the cart badge is updated.
                callback.onSuccess();
                ((MainActivity)getActivity()).refreshCartDetails(true, cart_price+deliveryCharge.intValue(), cart_count);
            }
        });


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here makes a host that does not implement Callback fail at attach time with
        // ClassCastException.
        this.callback = (Callback) getActivity();
    }



    /**
     * Bound to the continue-shopping view by the binding class; it forwards to MainActivity.
     */
    public void onContinueShoppingClicked() {
        ((MainActivity)getActivity()).onContinueShoppingClicked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.root = inflater.inflate(R.layout.fragment_sack, container, false);
        // Binding fills the package-visible fields and the continue-shopping click. onDestroyView
        // releases it.
        this.unbinder = ButterKnife.bind(BaseSackFragment.this, root);

        this.rvProducts = root.findViewById(R.id.rvProducts);
        this.rvProducts.setLayoutManager(new LinearLayoutManager(getActivity()));

        this.tvTotalAmount = root.findViewById(R.id.tvTotalAmount);
        this.tvYouSaved = root.findViewById(R.id.tvYouSaved);
        this.tvDeliveryCharge = root.findViewById(R.id.tvDeliveryCharge);
        this.tvNetPayableAmount = root.findViewById(R.id.tvNetPayableAmount);
        this.rgDeliveryTypes = root.findViewById(R.id.rgDeliveryTypes);
        final TextView bClearSack = root.findViewById(R.id.bClearSack);

        // Cart and favorites clear the whole sack on the server. The reorder type relabels the
        // same button to copy the shown order into the cart.
        if (getType() != TYPE_REORDER) {
            bClearSack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialogUtils().showConfirmDialog(R.string.Confirm, R.string.Do_you_really_want_to_clear, new DialogUtils.ClosedQuestionCallback() {
                        @Override
                        public void onYes() {


                            // The route comes from the subclass, and only the API key is sent.
                            final APIRequestBuilder builder = new APIRequestBuilder(getClearSackRoute(), App.getCurrentUser().getApiKey());
                            OkHttpUtils.getInstance().getClient().newCall(builder.build()).enqueue(new CustomOkHttpCallback(getBaseAppCompatActivity(), builder, R.string.Clearing) {
                                @Override
                                public void onResponse(APIResponse response) throws JSONException {
                                    getDialogUtils().showSimpleMessage(R.string.Success, response.getMessage(), new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // After the success message is dismissed, the screen
                                            // is popped and MainActivity's counter for the
                                            // matching type is zeroed.
                                            getActivity().onBackPressed();
                                            progressMan.showMainView();

                                            if (getType() == BaseSackFragment.TYPE_CART) {
                                                ((MainActivity)getActivity()).refreshCartDetails(true, 0, 0);
                                            } else if (getType() == BaseSackFragment.TYPE_FAVORITES) {
                                                ((MainActivity)getActivity()).updateFavoritesCount(0, true);
                                            }

                                        }
                                    });
                                }
                            });






                        }

                        @Override
                        public void onNo() {
                            // Do nothing
                        }
                    });
                }
            });
        } else {
            bClearSack.setText(R.string.COPY_TO_CART);
            bClearSack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialogUtils().showConfirmDialog(R.string.Confirm, R.string.Do_you_really_want_to_copy_product, new DialogUtils.ClosedQuestionCallback() {
                        @Override
                        public void onYes() {


                            // The order being shown comes from the fragment arguments under
                            // "order", and its id tells the server which order to copy.
                            final APIRequestBuilder builder = new APIRequestBuilder("/move_to_cart", App.getCurrentUser().getApiKey())
                                    .addParam("order_id", ((Order) getSerializableOrThrow("order")).getId());
                            // On success the cart screen is shown; no local state changes.
                            OkHttpUtils.getInstance().getClient().newCall(builder.build()).enqueue(new CustomOkHttpCallback(getBaseAppCompatActivity(), builder) {
                                @Override
                                public void onResponse(APIResponse response) {
                                    ((MainActivity)getActivity()).showFragment(new CartFragment(), true);
                                }
                            });




                        }

                        @Override
                        public void onNo() {
                            // Do nothing
                        }
                    });
                }
            });
        }

        // Checkout compares the net payable amount for the selected option with min_purchase_amnt.
        // With a minimum of 200, a net of 180 shows the error and a net of 200 proceeds.
        this.bCheckout = root.findViewById(R.id.bCheckOut);
        this.bCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (sackDetails.getNetPayableAmount(rgDeliveryTypes.getCheckedRadioButtonId() == R.id.rbNormalDelivery)>=min_purchase_amnt)
                    {
                        // The host receives the type, whether normal delivery is chosen, and the
                        // live productList.
                        callback.onCheckoutClicked(getType(), rgDeliveryTypes.getCheckedRadioButtonId() == R.id.rbNormalDelivery, BaseSackFragment.this.productList);
                    }
                    else{

                        getDialogUtils().showErrorDialog("Minimum order amount is Rs."+min_purchase_amnt);
                    }
                }
                catch (Exception e){
                    // Any exception, for example sackDetails still null before a load, is only
                    // printed, and the click does nothing.
                    e.printStackTrace();
                }
            }
        });

        // Favorites are not paid for here, so checkout, the delivery choice and the amount panel
        // are hidden.
        if (getType() == BaseSackFragment.TYPE_FAVORITES) {
            this.bCheckout.setVisibility(View.GONE);
            this.rgDeliveryTypes.setVisibility(View.GONE);
            this.root.findViewById(R.id.llAmountPanel).setVisibility(View.GONE);
        }

        // Hands the sack container id to the base class before content is first loaded.
        onBeforeFirstContentLoad(R.id.llSack);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings. A second unbind throws.
        this.unbinder.unbind();
    }

    @Override
    public void onAddOneToSackClicked(Product product, int position, ProductsAdapter.SuccessCallback callback) {
        // The plus and minus buttons share one path, differing only by isAdd.
        addOrMinusToOrFromSack(true, product, position, callback);
    }

    private void addOrMinusToOrFromSack(final boolean isAdd, final Product product, final int position, final ProductsAdapter.SuccessCallback callback) {
        final Quantity selectedQuantity = product.getSelectedQuantity();

        // Non-reorder types send the absolute new count, not a delta: a count of 3 sends 4 on add
        // and 2 on minus. Local state changes only after the server succeeds; reorder changes only
        // the local copy.
        if (getType() != TYPE_REORDER) {
            final APIRequestBuilder builder = new APIRequestBuilder(getUpdateSackRoute(), App.getCurrentUser().getApiKey())
                    .addParam("quantity", isAdd ? getTypeQuantity(selectedQuantity) + 1 : getTypeQuantity(selectedQuantity) - 1)
                    .addParam("pov_id", selectedQuantity.getPovId());

            OkHttpUtils.getInstance().getClient().newCall(builder.build()).enqueue(new CustomOkHttpCallback(getBaseAppCompatActivity(), builder, R.string.Please_wait) {
                @Override
                public void onResponse(APIResponse response) throws JSONException {
                    // The local update runs first so refreshPrice pushes local totals;
                    // updateActivityCounts then overwrites the cart badge with the server totals.
                    onAddOrMinusUpdated(isAdd, selectedQuantity, position);
                    updateActivityCounts(response);

                    // Only the add path carries a callback; minus passes null.
                    if (isAdd) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }
            });
        } else {
            onAddOrMinusUpdated(isAdd, selectedQuantity, position);
        }
    }

    /**
     * The row's count and sackDetails move together so row and totals agree. The row is redrawn
     * before prices are recomputed.
     */
    private void onAddOrMinusUpdated(boolean isAdd, Quantity selectedQuantity, int position) {
        if (isAdd) {
            addTypeQuantityByOne(selectedQuantity);
            sackDetails.add(selectedQuantity);
        } else {
            minusTypeQuantityByOne(selectedQuantity);
            sackDetails.minus(selectedQuantity);
        }

        adapter.notifyItemChanged(position);
        refreshPrice();
    }

    private void refreshPrice() {
        if (this.sackDetails == null) {
            throw new IllegalArgumentException("Sack details not loaded from API");
        }

        final View[] views = new View[] {tvTotalAmount, tvYouSaved, tvDeliveryCharge, tvNetPayableAmount};

        // animate price change
        for (final View view : views) {
            YoYo.with(Techniques.ZoomIn)
                    .duration(300)
                    .playOn(view);
        }

        // Every figure below depends on whether normal or express delivery is checked.
        final boolean isNormalSelected = rgDeliveryTypes.getCheckedRadioButtonId() == R.id.rbNormalDelivery;

        this.tvTotalAmount.setText(App.getDecimalFormat().format(sackDetails.getTotalRealPrice()));
        // Saved amount is real total minus the other total: 600 and 540 give 60.
        this.tvYouSaved.setText(App.getDecimalFormat().format(sackDetails.getTotalRealPrice() - sackDetails.getTotalAnonaPrice()));



        // At a net payable amount of 500 or more the charge label reads 0.00; the net figure
        // itself comes unchanged from SackDetails. A net of 480 with a normal charge of 30 shows
        // "30.0", since String.valueOf is used instead of the decimal format.
        if(sackDetails.getNetPayableAmount(isNormalSelected)>=500.0)
        {
            this.tvDeliveryCharge.setText("0.00");
        }
        else
        {
            this.tvDeliveryCharge.setText(String.valueOf(isNormalSelected ? sackDetails.getDeliveryCharge() : sackDetails.getExpressDeliveryCharge()));
        }
        this.tvNetPayableAmount.setText(App.getDecimalFormat().format(sackDetails.getNetPayableAmount(isNormalSelected)));

        // The cart badge gets the local item count and net payable, both truncated to int, so
        // 449.9 becomes 449.
        if (getType() == TYPE_CART) {
            int cart_count= (int) sackDetails.getNumberOfItems();
            final int cart_price = (int) sackDetails.getNetPayableAmount(rgDeliveryTypes.getCheckedRadioButtonId() == R.id.rbNormalDelivery);
            ((MainActivity)getActivity()).refreshCartDetails(true, cart_price, cart_count);
        }

    }

    @Override
    public void onRemoveOneFromSackClicked(Product product, int position) {
        // A count of 1 is the floor, where minus does nothing. Removing the row goes through
        // onRemoveItemFromSackClicked.
        if (getTypeQuantity(product.getSelectedQuantity()) != 1) {
            addOrMinusToOrFromSack(false, product, position, null);
        }
    }

    @Override
    public void onSetQuantity(Product product, final int position, final int quantity) {
        final Quantity selectedQuantity = product.getSelectedQuantity();

        // Setting an exact quantity reloads the whole sack from the server instead of patching
        // local totals. Reorder lists reject it with a toast.
        if (getType() != TYPE_REORDER) {
            final APIRequestBuilder builder = new APIRequestBuilder(getUpdateSackRoute(), App.getCurrentUser().getApiKey())
                    .addParam("quantity", quantity)
                    .addParam("pov_id", selectedQuantity.getPovId());

            OkHttpUtils.getInstance().getClient().newCall(builder.build()).enqueue(new CustomOkHttpCallback(getBaseAppCompatActivity(), builder, R.string.Please_wait) {
                @Override
                public void onResponse(APIResponse response) throws JSONException {
                    loadContent(true);
                }
            });
        } else {
            SingletonToast.makeText(getContext(), R.string.Cant_set_quantity_for_reorder).show();
        }
    }

    /**
     * Syncs MainActivity's badges from server fields. Cart adds the selected delivery charge to
     * cart_price, favorites uses fav_count, and other types change nothing. A missing key throws
     * JSONException.
     */
    private void updateActivityCounts(APIResponse response) throws JSONException {
        if (getType() == BaseSackFragment.TYPE_CART) {

            JSONObject jsonObject=response.getJSONObjectData();

            int cart_count=jsonObject.getInt("cart_count");
            int cart_price=jsonObject.getInt("cart_price");

            final Double deliveryCharge = rgDeliveryTypes.getCheckedRadioButtonId() == R.id.rbNormalDelivery ? sackDetails.getDeliveryCharge() : sackDetails.getExpressDeliveryCharge();

            ((MainActivity)getActivity()).refreshCartDetails(true, cart_price+deliveryCharge.intValue(), cart_count);

        } else if (getType() == BaseSackFragment.TYPE_FAVORITES) {

            JSONObject jsonObject=response.getJSONObjectData();
            int favCount=jsonObject.getInt("fav_count");
            ((MainActivity)getActivity()).updateFavoritesCount(favCount, true);
        }
    }

    private void onRemovedProduct(int position, Product product) {
        // The list entry is removed before notifying so positions stay in step with the adapter.
        // sackDetails then loses the row's full tracked count.
        productList.remove(position);
        adapter.notifyItemRemoved(position);
        sackDetails.minus(product, getTypeQuantity(product.getSelectedQuantity()));

        // For cart, the badge is set by refreshPrice below and then again by the caller's
        // updateActivityCounts.
        if (getType() == TYPE_CART) {
            // do nothing since this is already done and refresh price will do the rest
        } else if (getType() == TYPE_FAVORITES) {
            ((MainActivity)BaseSackFragment.this.getActivity()).updateFavoritesCount(productList.size(), true);
        }

        // Emptying the list shows a message and leaves the screen on dismiss. refreshPrice below
        // still runs on the emptied details.
        if (productList.isEmpty()) {
            getDialogUtils().showSimpleMessage(R.string.Empty, getString(R.string.No_product_exist), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().onBackPressed();
                }
            });
        }

        refreshPrice();
    }

    @Override
    protected View getFragmentRootLayout() {
        return root;
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        // The load request uses the subclass's list route with only the API key.
        return new APIRequestBuilder(getRoute(), App.getCurrentUser().getApiKey());
    }

    @Override
    protected void handleAPIResponse(boolean isRefresh, APIResponse response) throws JSONException {
        JSONObject jsonObject=response.getJSONObjectData();

        Log.e("oms-data",jsonObject.toString());

        // The express option is visible only when the server sends true.
        express=jsonObject.getBoolean("express");
        this.rbExpressDelivery.setVisibility(express ? View.VISIBLE : View.GONE);
        JSONArray prodArray=jsonObject.getJSONArray("products");
        // Each product JSON holds one "quantity" object, so it becomes both the single option and
        // the selected one.
        this.productList = new JSONArrayParser<Product>(prodArray) {
            @Override
            public Product get(JSONObject object) throws JSONException {
                final List<Quantity> quantityList=new ArrayList<>(1);
                final Quantity q=Quantity.parse(object.getJSONObject("quantity"));

                quantityList.add(q);
                String thumb_url=object.getString("thumb_url");
                return new Product(object.getString("id"),object.getString("title"),quantityList,q,thumb_url);
            }
        }.parse();

        // An empty list shows the empty panel and returns before the adapter, details, minimum and
        // delivery listener are set. sackDetails stays as before, which is null on a first load.
        if (this.productList.isEmpty()) {
            this.llMainSack.setVisibility(View.GONE);
            this.llNoProduct.setVisibility(View.VISIBLE);
            this.tvNoProductTitle.setText(getNoProductTitle());
            this.bCheckout.setVisibility(View.GONE);
            if(getType()==BaseSackFragment.TYPE_CART){
                ((MainActivity)getActivity()).refreshCartDetails(true, 0, 0);
            }

            return;
        } else {
            this.llMainSack.setVisibility(View.VISIBLE);
            this.llNoProduct.setVisibility(View.GONE);
        }

        // Each non-empty load builds a new adapter over the fresh list.
        this.adapter = getSackProductsAdapter(this.productList, this);
        this.rvProducts.setAdapter(this.adapter);

        final JSONObject jsonObjectDetails=jsonObject.getJSONObject("details");
        // The minimum is optional in the details; when it is missing, the error is printed and the
        // earlier value kept.
        try {
            min_purchase_amnt=jsonObjectDetails.getInt("min_purchase_amnt");
        }catch (JSONException e){
            e.printStackTrace();
        }
        this.sackDetails = SackDetails.parse(jsonObjectDetails);

        // Details must be parsed just above, or this call throws.
        refreshPrice();

        // Switching the delivery option updates the help text, with express time and charge filled
        // into the format string, then reprices.
        rgDeliveryTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbExpressDelivery) {
                    tvDeliveryDetails.setText(getString(R.string.Express_Delivery_help_format, sackDetails.getExpressDeliveryTime(), String.valueOf(sackDetails.getExpressDeliveryCharge())));
                } else {
                    tvDeliveryDetails.setText(R.string.Delivered_slot_wise);
                }

                refreshPrice();
            }
        });
        // Default delivery message text
        tvDeliveryDetails.setText(R.string.Delivered_slot_wise);

        if(getType()==BaseSackFragment.TYPE_CART){
            int cart_count= (int) sackDetails.getNumberOfItems();
            final int cart_price = (int) sackDetails.getNetPayableAmount(rgDeliveryTypes.getCheckedRadioButtonId() == R.id.rbNormalDelivery);
            ((MainActivity)getActivity()).refreshCartDetails(true, cart_price, cart_count);
        }
    }

    @Override
    public void onItemClick(Product product, int position) {

    }

    protected abstract String getRoute();
    protected abstract String getUpdateSackRoute();

    protected abstract String getClearSackRoute();
    /**
     * Must return one of the TYPE_ constants; the branches here test for TYPE_CART, TYPE_FAVORITES
     * and TYPE_REORDER.
     */
    protected abstract int getType();
    /**
     * The per-option count this sack tracks. It builds the +1/-1 request value, guards the minus
     * floor of 1 and sets how much sackDetails loses on removal.
     */
    protected abstract int getTypeQuantity(Quantity q);
    /**
     * Called only after a successful add, or locally for reorder, paired with sackDetails.add.
     */
    protected abstract void addTypeQuantityByOne(Quantity q);
    protected abstract void minusTypeQuantityByOne(Quantity q);
    /**
     * Adapter over a fresh product list, with this fragment as its callback target.
     */
    protected abstract BaseProductsSackAdapter getSackProductsAdapter(List<Product> products, BaseProductsSackAdapter.ProductsSackCallback productsSackCallback);
    protected abstract int getNoProductTitle();

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public void onRemoveItemFromSackClicked(final Product product, final int position) {
        // Reorder removes locally only. Cart deletes by pov_id; other types send /update_favorites
        // with quantity "0" when the option is a favorite and "1" otherwise.
        if (getType() != TYPE_REORDER) {
            if (getType() == TYPE_CART) {
                final APIRequestBuilder builder = new APIRequestBuilder("/delete_cart_item", App.getCurrentUser().getApiKey())
                        .addParam("pov_id", product.getSelectedQuantity().getPovId());

                OkHttpUtils.getInstance().getClient().newCall(builder.build()).enqueue(new CustomOkHttpCallback(getBaseAppCompatActivity(), builder, R.string.Please_wait) {
                    @Override
                    public void onResponse(APIResponse response) throws JSONException {
                        JSONObject jsonObject=response.getJSONObjectData();

                        // These reads throw JSONException when the fields are missing, which stops
                        // the handler before anything is removed locally.
                        jsonObject.getInt("cart_price");
                        jsonObject.getInt("cart_count");

                        // Local removal runs first, then server counts overwrite the badge that
                        // refreshPrice just set.
                        onRemovedProduct(position, product);
                        updateActivityCounts(response);
                    }
                });
            } else {
                Log.e("Delete", "WISHLIST");
                final Quantity selectedQuantity = product.getSelectedQuantity();
                final APIRequestBuilder builder = new APIRequestBuilder("/update_favorites", App.getCurrentUser().getApiKey())
                        .addParam("pov_id", product.getSelectedQuantity().getPovId())
                        .addParam("quantity", selectedQuantity.isFavorite() ? "0" : "1");

                OkHttpUtils.getInstance().getClient().newCall(builder.build()).enqueue(new CustomOkHttpCallback(getBaseAppCompatActivity(), builder, R.string.Please_wait) {
                    @Override
                    public void onResponse(APIResponse response) throws JSONException {
                        JSONObject jsonObject=response.getJSONObjectData();

                        jsonObject.getInt("fav_count");
                        onRemovedProduct(position, product);
                        updateActivityCounts(response);
                    }
                });
            }
        } else {
            onRemovedProduct(position, product);
        }
    }

    @Override
    protected int getFragmentHolder() {
        // Container view id reported to the base class.
        return R.id.flMain;
    }

    /**
     * Implemented by the host activity and cast in onAttach. Only onCheckoutClicked is called
     * here.
     */
    public interface Callback {
        void onShowCategoriesFragment();
        void onCheckoutClicked(int type, boolean normalDelivery, List<Product> productList);
    }
}
