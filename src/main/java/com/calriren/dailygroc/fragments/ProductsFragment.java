/*
 * Shows a paginated list of products for one of three modes (a category, a brand or a search
 * keyword). A newInstance factory stores the mode and its value in the arguments, and onCreateView
 * reads them back into fields. getRequestBuilder and getTitle switch on that same mode, so they
 * depend on onCreateView having run first. getRequestBuilder supplies the request for the current
 * page, and parseData turns each response into products, which gather in productList. Favorite and
 * cart taps from the adapter send an API call; once the server replies, the code updates the
 * product's selected Quantity, redraws that row and forwards the event to the host activity
 * captured in onAttach.
 */
package com.calriren.dailygroc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.adapters.ProductsAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.fragments.base.BasePaginationFragment;
import com.calriren.dailygroc.models.Brand;
import com.calriren.dailygroc.models.Category;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows products associated with given category, brand or search string
 */
public class ProductsFragment extends BasePaginationFragment<Product>
        implements ProductsAdapter.Callback, BaseRecyclerViewAdapter.Callback<Category> {
    private static final String TAG = ProductsFragment.class.getSimpleName();

    private View rootView;
    private RecyclerView rvProducts;

    private String searchKeyword;
    private Category category;
    private Brand brand;
    /**
     * Holds products from every page loaded so far. parseData always returns this same instance,
     * and it is cleared only when a response arrives with refresh set to true.
     */
    private List<Product> productList = new ArrayList<>();
    /**
     * Data object of the most recent response, set in parseData and returned by getJSONObjectData.
     */
    private JSONObject joData;

    /**
     * One of the MODE_ constants, read from the arguments in onCreateView. Any other value takes
     * the search branch in each switch.
     */
    private String mode;
    private static final String KEY_MODE = "mode";

    private static final String MODE_SEARCH = "search";
    private static final String KEY_KEYWORD = "keyword";

    private static final String MODE_BROWSE_CATEGORY = "browse_category";
    private static final String MODE_BRAND = "brand";


    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife binding made in onCreateView, so this needs onCreateView to
        // have run.
        unbinder.unbind();
    }

    /**
     * Creates category browsing view of the app.
     */
    public static ProductsFragment newInstance(Category category) {
        Bundle args = new Bundle();
        // The key "category" must match the one read back with getSerializableOrThrow in
        // onCreateView.
        args.putSerializable("category", category);
        // The mode is stored with putSerializable but read with getString; this works because the
        // stored value is a String.
        args.putSerializable(KEY_MODE, MODE_BROWSE_CATEGORY);
        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates keyword search view of the app. Used when user search products.
     */
    public static ProductsFragment newInstance(String searchKeyword) {
        Bundle args = new Bundle();
        // Read back with getStringOrThrow(KEY_KEYWORD) when the mode is search.
        args.putSerializable(KEY_KEYWORD, searchKeyword);
        args.putSerializable(KEY_MODE, MODE_SEARCH);
        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates brand browsing view of the app.
     */
    public static ProductsFragment newInstance(Brand brand) {
        Bundle args = new Bundle();
        args.putSerializable("brand", brand);
        args.putSerializable(KEY_MODE, MODE_BRAND);
        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity, which receives every product, favorite and cart event once this fragment
     * has handled it.
     */
    private ProductsAdapter.Callback actCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ProductsAdapter.Callback, or this cast throws
        // ClassCastException on attach.
        actCallback = (ProductsAdapter.Callback) getActivity();
    }
    private ProductsAdapter productsAdapter;
    LinearLayoutManager mLayoutManager;
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("onProductClicked", "...............productss .............");


        rootView = inflater.inflate(R.layout.fragment_products, container, false);
        unbinder = ButterKnife.bind(this,rootView);
        // A fragment built without a newInstance factory has no mode, and a switch on a null
        // String throws NullPointerException.
        mode = getArguments().getString(KEY_MODE, null);
        switch (mode) {
            case MODE_BROWSE_CATEGORY:
                category = (Category) getSerializableOrThrow("category");
                break;

            case MODE_BRAND:
                brand = (Brand) getSerializableOrThrow("brand");
                break;

            case MODE_SEARCH:
            // Any unrecognised mode is treated as a search and needs the keyword argument.
            default:
                searchKeyword = getStringOrThrow(KEY_KEYWORD);
        }

        rvProducts = (RecyclerView) rootView.findViewById(R.id.rvProducts);
        rvProducts.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLayoutManager = new LinearLayoutManager(getContext());
        rvProducts.setHasFixedSize(true);

        onBeforeFirstContentLoad(R.id.rvProducts);

        return rootView;
    }




    @Override
    protected RecyclerView getRecyclerView() {
        return rvProducts;
    }

    @Override
    protected BaseRecyclerViewAdapter<? extends RecyclerView.ViewHolder, Product> getNewAdapter(List<Product> products) {
        // The adapter is kept in a field so the network callbacks below can redraw a single row.
        // The last argument is false here, while RewardsFragment passes true.
        productsAdapter = new ProductsAdapter(getActivity(), products, this, false);
        return productsAdapter;
    }

    @Override
    protected String getErrorOnEmptyData() {
        return getString(R.string.No_product_found);
    }

    @Override
    protected List<Product> parseData(boolean refresh, APIResponse apiResponse) throws JSONException {
        super.setIsLoading(true);
        joData = apiResponse.getJSONObjectData();

        if (refresh) {
            // Clearing before appending means a refresh replaces the old entries rather than
            // adding the first page again.
            productList.clear();
        }

        // When "results" is missing or JSON null, no products are added and the list comes back
        // unchanged; after a refresh it is empty.
        if (!joData.isNull("results")) {
            JSONArray jaProducts = joData.getJSONArray("results");

            JSONObject joProduct;
            for (int i = 0; i < jaProducts.length(); i++) {
                joProduct = jaProducts.getJSONObject(i);
                String id = joProduct.getString("id");
                String title = joProduct.getString("title");
                String thumbUrl = joProduct.getString("thumb_url");

                List<Quantity> quantities = Quantity.parse(joProduct.getJSONArray("quantities"));
                // selected_quantity is parsed as a separate object from the entries in quantities.
                Quantity selectedQuantity = Quantity.parse(joProduct.getJSONObject("selected_quantity"));

                // Swaps the parsed selection for the entry in quantities with the same pov id, so
                // later cart and favorite changes apply to the object held in the list. For
                // example, with quantities A and B and selected B, selectedQuantity becomes the B
                // from the list. If no pov id matches, the separate copy is kept.
                for (Quantity quantity : quantities) {
                    if (quantity.getPovId().equals(selectedQuantity.getPovId())) {
                        selectedQuantity = quantity;
                        break;
                    }
                }

                productList.add(new Product(id, title, quantities, selectedQuantity, thumbUrl));
            }
        }
        return productList;
    }

    @Override
    protected View getFragmentRootLayout() {
        return rootView;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return null;
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        String apiMethodName;
        String requiredParamName;
        String requiredParamValue;

        // Maps the mode to its endpoint and its one required parameter (category id, brand id or
        // keyword).
        switch (mode) {
            case MODE_BROWSE_CATEGORY:
                apiMethodName = "/get_products";
                requiredParamName = "category_id";
                requiredParamValue = category.getId();
                break;

            case MODE_BRAND:
                apiMethodName = "/get_products_by_brand";
                requiredParamName = "brand_id";
                requiredParamValue = brand.getId();
                break;

            case MODE_SEARCH:
            default:
                apiMethodName = "/get_products_search";
                requiredParamName = "search_keyword";
                requiredParamValue = searchKeyword;
        }

        // category is set only in category mode, so brand and search requests pass null for
        // "type". The page number comes from the base class's getPage().
        return new APIRequestBuilder(apiMethodName, App.getCurrentUser().getApiKey())
                .addParam(requiredParamName, requiredParamValue)
                .addOptionalParam("type", category != null ? category.getType() : null)
                .addParam("page", getPage());
    }

    @Override
    protected JSONObject getJSONObjectData() {
        return joData;
    }

    /**
     * Index of the last clicked product
     */
    public static int index = -1;
    public static int top = -1;
    @Override
    public void onProductClicked(int position, Product product) {
        // Records the tapped position before handing the tap to the activity.
        index = position;
        Log.i("onProductClicked", "...............position............." + position);
        actCallback.onProductClicked(position, product);
    }

    /**
     * Methods to handle favorite icon click, renders the icon state and make a server side API call
     * to update database
     *
     * @param product The product that user has clicked on
     * @param callback Passed on to the activity callback once the favorite is updated on server side
     */
    @Override
    public void onFavoriteIconClicked(final int position, final Product product, final int favCount, final ProductsAdapter.SuccessCallback callback) {
        // The favorite toggle is worked out from local state before the request: a product that is
        // currently a favorite sends "0" to remove it, otherwise "1" to add it.
        final Quantity selectedQuantity = product.getSelectedQuantity();
        final APIRequestBuilder apiRequestBuilder = new APIRequestBuilder("/update_favorites", App.getCurrentUser().getApiKey())
                .addParam("pov_id", product.getSelectedQuantity().getPovId())
                .addParam("quantity", selectedQuantity.isFavorite() ? "0" : "1");

        OkHttpUtils.getInstance().getClient().newCall(apiRequestBuilder.build())
                .enqueue(new CustomOkHttpCallback(getBaseAppCompatActivity(), apiRequestBuilder, R.string.Please_wait) {
                    @Override
                    public void onResponse(APIResponse apiResponse) throws JSONException {
                        // update UI for current quantity
                        if (product.getSelectedQuantity().isFavorite()) {
                            product.getSelectedQuantity().setFavoriteQuantity(0);
                            SingletonToast.makeText(ProductsFragment.this.getActivity(), R.string.Removed_from_favorites)
                                    .show();
                        } else {
                            product.getSelectedQuantity().setFavoriteQuantity(1);
                            SingletonToast.makeText(ProductsFragment.this.getActivity(), R.string.Added_to_favorites)
                                    .show();
                        }

                        // get total favorite count from server
                        JSONObject joData = apiResponse.getJSONObjectData();
                        // The server's total favorite count replaces the favCount parameter for
                        // the call to the activity.
                        int favCount = joData.getInt("fav_count");

                        // update UI

                        productsAdapter.notifyItemChanged(position);

                        // Passes the server count and the adapter's callback on to the host
                        // activity.
                        actCallback.onFavoriteIconClicked(position, product, favCount,callback);
                    }
                });
    }

    /**
     * Method to add one quantity to cart
     *
     * @param product The Product that user wants to add one quantity to cart
     * @param callback To get notified when the cart is updated
     */
    @Override
    public void onAddOneToCart(final int position, final Product product, final ProductsAdapter.SuccessCallback callback) {
        updateCart(position, product, true, callback);
    }

    /**
     * Method to remove one quantity from cart
     *
     * @param product The Product that user wants to remove one quantity from cart
     * @param callback Passed on to the activity callback once the cart is updated
     */
    @Override
    public void onRemoveOneFromCart(final int position, final Product product, final ProductsAdapter.SuccessCallback callback) {
        updateCart(position, product, false, callback);
    }

    /**
     * Shared by add and remove. The "quantity" parameter is the new absolute cart quantity: with 2
     * in the cart, add sends 3 and remove sends 1. The local count changes only after the server
     * replies.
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
                            // The local count moves by one to match what the server accepted.
                            selectedQuantity.addCartQuantityByOne();
                            actCallback.onAddOneToCart(position, product, callback);
                            SingletonToast.makeText(ProductsFragment.this.getActivity(), R.string.Added_to_cart)
                                    .show();
                            // Only the add branch calls the adapter's callback directly; the
                            // remove branch hands it to the activity.
                            callback.onSuccess();



                        } else {
                            selectedQuantity.minusCartQuantityByOne();
                            actCallback.onRemoveOneFromCart(position,product,callback);
                            SingletonToast.makeText(ProductsFragment.this.getActivity(), R.string.Removed_from_cart)
                                    .show();
                        }

                        // refresh cart price & count change
                        JSONObject joResult = apiResponse.getJSONObjectData();
                        // The server's cart totals are pushed to the host, which must be a
                        // MainActivity for this cast to succeed.
                        int cartPrice = joResult.getInt("cart_price");
                        int cartCount = joResult.getInt("cart_count");
                        ((MainActivity) ProductsFragment.this.getActivity()).refreshCartDetails(true, cartPrice, cartCount);

                        // update UI
                        productsAdapter.notifyItemChanged(position);

                    }
                });
    }

    /**
     * Implements BasePaginationFragment
     */
    @Override
    public boolean isRefreshable() {
        // Reports to the pagination base that this list cannot be refreshed.
        return false;
    }

    /**
     * Implements interface BaseRecyclerViewAdapter.Callback to track category item click
     */
    @Override
    public void onItemClick(Category item, int position) {
        Log.i("onProductClicked", "...............onItemClick............." + position);

        // Forwards a category tap to the host activity, which must be a MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.onCategoryClicked(item);
    }

    @Override
    protected int getFragmentHolder() {
        return R.id.flMain;
    }

    /**
     * Returns the title for the current mode
     */
    @Override
    public String getTitle() {
        // Relies on the field that onCreateView filled for the current mode; search titles are
        // formatted with the keyword through the Search_s string.
        switch (mode) {
            case MODE_BROWSE_CATEGORY:
                return category.getTitle();

            case MODE_BRAND:
                return brand.getName();

            case MODE_SEARCH:
            default:
                return getString(R.string.Search_s, searchKeyword);
        }
    }
}
