/*
 * Shows one product's detail page and lets the user change its cart count and favorite state. It
 * starts from a Product passed in the fragment arguments, asks the server for full details by
 * product id, and fills the views from the JSON reply. The spinner's selection decides which
 * Quantity is current, and the cart buttons, the typed quantity and the favorites toggle all send
 * and change that selected Quantity. Cart and favorite changes go out as queued HTTP calls, and
 * the local Quantity, the quantity field and the host activity's totals change only inside their
 * success callbacks. The host activity must implement the nested Callback and is also cast to
 * MainActivity and BaseAppCompatActivity when replies arrive.
 */
package com.calriren.dailygroc.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.adapters.SimilarProductsAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.fragments.base.BaseRefreshableFragment;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.models.Quantity;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.CustomOkHttpCallback;
import com.calriren.dailygroc.utils.DropToCartAnimationUtils;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.utils.SingletonToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.takusemba.spotlight.OnSpotlightEndedListener;
import com.takusemba.spotlight.OnSpotlightStartedListener;
import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.SimpleTarget;
import com.takusemba.spotlight.Spotlight;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks through onClick and taps on similar products through onItemClick,
 * with the adapter given this fragment as its callback.
 */
public class ProductFragment extends BaseRefreshableFragment implements View.OnClickListener, BaseRecyclerViewAdapter.Callback<Product> {

    /**
     * Preference key for the one-time quantity guide; nothing in this class sets it back to false,
     * so the guide is shown at most once per stored preferences.
     */
    private static final String KEY_IS_PRODUCT_PAGE_EVER_LAUNCHED = "is_product_page_ever_launched";

    private View root;
    private Callback callback;
    /**
     * Read from the arguments in onCreateView, so getTitle and the request builder depend on
     * onCreateView having run first; its selected Quantity is replaced by the spinner listener.
     */
    private Product product;
    private Button bSimilarProducts;
    private Button bDescription;
    private TextView tvDescription;
    private TextView tvCategoryTitle;
    private TextView tvQuantityTitle;
    private Spinner spQuantities;
    private TextView tvProductTitle;
    private TextView tvBrand;
    private TextView tvAvailability;
    private TextView tvRealPrice;
    private TextView tvAnonaPrice;
    private TextView tvRewardsNeeded;
    private TextView ibFavorites;
    private EditText tvQuantity;
    private View llRewardsNeeded;
    private View bRemoveOneFromCart;
    private View bAddOneToCart;
    private RecyclerView rvSimilarProducts;
    private AppCompatImageView ivProductImage;
    private AppCompatImageView ivProductImage2;
    /**
     * Used only as the point the spotlight guide circles.
     */
    private TextView tvTest;

    /**
     * Set from the server reply in handleAPIResponse and read again when the enlarged-image dialog
     * opens, so it stays null until the first reply arrives.
     */
    String imageUrl;

    /**
     * Stores the product under the "product" key, the same key onCreateView reads back.
     */
    public static ProductFragment newInstance(Product product) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callback, or this cast throws ClassCastException during
        // attach.
        callback = (Callback) getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.i("onProductClicked","...............productfragment.............");
        // Throws if the arguments lack the key, so the fragment must be created through
        // newInstance.
        product = (Product) getSerializableOrThrow("product");
        root = inflater.inflate(R.layout.fragment_product, container, false);

        tvCategoryTitle = (TextView) root.findViewById(R.id.tvCategoryTitle);
        tvQuantityTitle = (TextView) root.findViewById(R.id.tvQuantityTitle);
        spQuantities = (Spinner) root.findViewById(R.id.spQuantities);

        tvQuantity = (EditText) root.findViewById(R.id.tvQuantity);
        tvQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action sets the count; returning false for other
                // actions leaves them to default handling, while returning true consumes Done even
                // for bad input.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    long q;
                    try {
                        q = Long.parseLong(v.getText().toString());
                    } catch (NumberFormatException e) {
                        // empty or non-numeric input is ignored
                        return true;
                    }
                    // The typed number becomes the absolute cart quantity: "12" sends 12, while
                    // "150" only shows a toast and leaves the cart and field as they were.
                    if (q <= 100) {
                        // Passing a real count rather than -1 makes updateCart send this value as
                        // is instead of stepping by one.
                        updateCart(true, (int) q);
                        v.clearFocus();
                    } else
                        SingletonToast.makeText(getActivity(), R.string.That_sounds_too_much).show();
                    return true;
                }
                return false;
            }
        });
        tvProductTitle = (TextView) root.findViewById(R.id.tvProductTitle);
        tvBrand = (TextView) root.findViewById(R.id.tvBrand);
        tvAvailability = (TextView) root.findViewById(R.id.tvAvailability);
        tvRealPrice = (TextView) root.findViewById(R.id.tvRealPrice);
        tvAnonaPrice = (TextView) root.findViewById(R.id.tvAnonaPrice);
        rvSimilarProducts = (RecyclerView) root.findViewById(R.id.rvSimilarProducts);
        tvDescription = (TextView) root.findViewById(R.id.tvDescription);

        tvRewardsNeeded = (TextView) root.findViewById(R.id.tvRewardsNeeded);

        ibFavorites = (TextView) root.findViewById(R.id.ibFavorites);
        ivProductImage = (AppCompatImageView) root.findViewById(R.id.ivProductImage);
        ivProductImage2 = (AppCompatImageView) root.findViewById(R.id.ivProductImage2);
        bRemoveOneFromCart = root.findViewById(R.id.bRemoveOneFromCart);
        bAddOneToCart = root.findViewById(R.id.bAddOneToCart);
        llRewardsNeeded = root.findViewById(R.id.llRewardsNeeded);

        bSimilarProducts = (Button) root.findViewById(R.id.bSimilarProducts);
        bDescription = (Button) root.findViewById(R.id.bDescription);

        bRemoveOneFromCart.setOnClickListener(this);
        bAddOneToCart.setOnClickListener(this);
        bSimilarProducts.setOnClickListener(this);
        bDescription.setOnClickListener(this);
        ibFavorites.setOnClickListener(this);
        root.findViewById(R.id.bBuyNow).setOnClickListener(this);


        tvTest = (TextView) root.findViewById(R.id.tvTest);

        // Tapping the product image opens a dialog showing the same image loaded from imageUrl.
        ivProductImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());

                mBuilder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                mBuilder.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                final AlertDialog mDialog = mBuilder.create();
                // The custom layout is set before show so its views exist when the dialog appears,
                // and the title feature must be requested before the dialog is shown.
                mDialog.setView(getLayoutInflater().inflate(R.layout.image_dialog_layout, null));
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // The image view is looked up in the show listener because the dialog's content
                // views are only created once it is shown.
                mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        ImageView goProDialogImage = (ImageView) mDialog.findViewById(R.id.goProDialogImage);
                        ImageLoader.getInstance().displayImage(imageUrl, goProDialogImage);

                    }
                });

                mDialog.show();
            }
        });


        onBeforeFirstContentLoad(R.id.llProduct);

        return root;
    }

    @Override
    public String getTitle() {
        return product.getTitle();
    }

    @Override
    protected View getFragmentRootLayout() {
        return root;
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        // Detail request keyed by the product id taken from the passed Product.
        return new APIRequestBuilder("/get_product", App.getCurrentUser().getApiKey())
                .addParam("product_id", product.getId());
    }

    @Override
    protected void handleAPIResponse(boolean isRefresh, APIResponse response) throws JSONException {
        // Any missing key makes the JSON getters throw JSONException, which leaves this method
        // before the remaining views are filled.
        JSONObject data = response.getJSONObjectData().getJSONObject("product");

        tvCategoryTitle.setText(data.getString("category_name"));
        imageUrl = data.getString("image_url");
        ImageLoader.getInstance().displayImage(imageUrl, ivProductImage);
        ImageLoader.getInstance().displayImage(imageUrl, ivProductImage2);
        tvQuantityTitle.setText(data.getString("quantity_title"));

        // Setting the adapter leads the spinner to report its first selection to the listener,
        // which sets the product's selected Quantity and fills the price, stock and cart fields.
        setupQuantitiesAdapter(Quantity.parse(data.getJSONArray("quantities")));

        tvProductTitle.setText(data.getString("title"));
        tvBrand.setText(data.getString("brand"));

        tvDescription.setText(fromHtml(data.getString("description")));

        List<Product> products = Product.parseSimple(data.getJSONArray("similar_products"));
        // This fragment is passed as the adapter's callback, so taps on a similar product arrive
        // in onItemClick.
        BaseRecyclerViewAdapter productsAdapter = new SimilarProductsAdapter(products, this);
        rvSimilarProducts.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvSimilarProducts.setAdapter(productsAdapter);

        // Similar products is the tab shown by default after each load.
        showSimilarProducts();

        SharedPreferences prefs = App.PrefUtils.getInstance(getActivity()).getPreference();
        boolean isAlreadyEverLaunched = prefs.getBoolean(KEY_IS_PRODUCT_PAGE_EVER_LAUNCHED, false);
        if (!isAlreadyEverLaunched) {
            // The flag is stored before the guide starts, so a later refresh or a new product page
            // does not show it again.
            prefs.edit().putBoolean(KEY_IS_PRODUCT_PAGE_EVER_LAUNCHED, true).apply();

            showQuantityGuide();
        }
    }

    private void showQuantityGuide() {
        // Single spotlight target circling tvTest with a radius of 30, with the quantity panel
        // title and tutorial text.
        SimpleTarget basket = new SimpleTarget.Builder(getActivity())
                .setPoint(tvTest)
                .setRadius(30f)
                .setTitle(getString(R.string.Quantity_panel))
                .setDescription(getString(R.string.quantity_panel_tutorial))
                .setOnSpotlightStartedListener(new OnTargetStateChangedListener<SimpleTarget>() {
                    @Override
                    public void onStarted(SimpleTarget target) {

                    }

                    @Override
                    public void onEnded(SimpleTarget target) {

                    }
                })
                .build();

        // Dims the screen around the target with a 300 ms decelerating animation.
        Spotlight.with(getActivity())
                .setDuration(300L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(basket)
                .setOnSpotlightStartedListener(new OnSpotlightStartedListener() {
                    @Override
                    public void onStarted() {

                    }
                })
                .setOnSpotlightEndedListener(new OnSpotlightEndedListener() {
                    @Override
                    public void onEnded() {

                    }
                })
                .start();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        // From API 24 on the mode flag is required; older versions only have the one-argument
        // form, marked deprecated on newer ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bBuyNow:
                callback.onBuyClicked(product);
                break;
            case R.id.bRemoveOneFromCart:
                // A decrement is sent only when at least one is in the cart, so the server is
                // never asked for a count of -1; at zero the field is just reset to "0".
                if (product.getSelectedQuantity().getCartQuantity() >= 1) {
                    updateCart(false, -1);
                } else {
                    tvQuantity.setText("0");
                }
                break;
            case R.id.bAddOneToCart:
                // -1 tells updateCart to step the current cart count up by one.
                updateCart(true, -1);
                break;
            case R.id.bSimilarProducts:
                showSimilarProducts();
                break;
            case R.id.bDescription:
                showDescription();
                break;
            case R.id.ibFavorites:
                final Quantity selQuantity = product.getSelectedQuantity();
                // Toggles the favorite: a current favorite quantity above 0 sends 0 to remove it,
                // otherwise 1 to add it.
                final int q = selQuantity.getFavoriteQuantity() > 0 ? 0 : 1;
                APIRequestBuilder requestBuilder = new APIRequestBuilder("/update_favorites", App.getCurrentUser().getApiKey())
                        .addParam("pov_id", selQuantity.getPovId())
                        .addParam("quantity", q);
                OkHttpUtils.getInstance().getClient().newCall(requestBuilder.build()).enqueue(new CustomOkHttpCallback((BaseAppCompatActivity) getActivity(), requestBuilder,
                        R.string.Please_wait) {
                    @Override
                    public void onResponse(APIResponse response) throws JSONException {
                        // Local state and the heart icon change only after the server accepts the
                        // update, using the same icon strings as onQuantitySelected.
                        selQuantity.setFavoriteQuantity(q);
                        ibFavorites.setText(q == 0 ? R.string.fa_heart_o_iconify : R.string.fa_heart_iconify);
                        int favCount = response.getJSONObjectData().getInt("fav_count");
                        ((MainActivity) getActivity()).updateFavoritesCount(favCount, true);
                    }
                });
                break;
        }
    }

    /**
     * Sends the cart count for the selected Quantity's pov id; quantity -1 means step by one from
     * the current count, anything else is the absolute count. For example with 3 in the cart, add
     * sends 4 and remove sends 2, while a typed 7 sends 7. On success the local count is set or
     * stepped the same way and the host's cart totals are refreshed from the reply's cart_price
     * and cart_count.
     */
    private void updateCart(final boolean isAdd, final int quantity) {
        final Quantity selectedQuantity = product.getSelectedQuantity();
        // The quantity sent is worked out from the count before the call, so two quick taps both
        // send the same value.
        APIRequestBuilder requestBuilder = new APIRequestBuilder("/update_cart", App.getCurrentUser().getApiKey())
                .addParam("pov_id", product.getSelectedQuantity().getPovId())
                .addParam("quantity", quantity == -1 ? (isAdd ? selectedQuantity.getCartQuantity() + 1 : selectedQuantity.getCartQuantity() - 1) : quantity);
        OkHttpUtils.getInstance().getClient().newCall(requestBuilder.build()).enqueue(new CustomOkHttpCallback(getBaseAppCompatActivity(), requestBuilder,
                R.string.Please_wait) {
            @Override
            public void onResponse(APIResponse response) throws JSONException {
                JSONObject data = response.getJSONObjectData();
                int cartTotal = data.getInt("cart_price");
                int cartQuantity = data.getInt("cart_count");
                // A typed count is stored directly; only single steps show a toast and, for adds,
                // the drop-to-cart animation from the product image toward the cart icon.
                if (quantity != -1)
                    selectedQuantity.setCartQuantity(quantity);
                else {
                    if (isAdd) {
                        selectedQuantity.addCartQuantityByOne();
                        SingletonToast.makeText(getActivity(), R.string.Added_to_cart).show();
                        DropToCartAnimationUtils.drop(getActivity(), ivProductImage, 1000, R.id.ibCart);
                    } else {
                        selectedQuantity.minusCartQuantityByOne();
                        SingletonToast.makeText(getActivity(), R.string.Removed_from_cart).show();
                    }
                }
                ((MainActivity) getActivity()).refreshCartDetails(true, cartTotal, cartQuantity); // update cart total data
                tvQuantity.setText(String.valueOf(selectedQuantity.getCartQuantity()));  // update selected quantity
                tvQuantity.setText(selectedQuantity.getCartQuantityString());  // update selected quantity
            }
        });
    }

    /**
     * Switches the tab pair to the description: the active button gets the highlighted style and
     * the other is reset.
     */
    private void showDescription() {
        bDescription.setBackgroundResource(R.drawable.button_active);
        bDescription.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        bSimilarProducts.setBackgroundResource(R.color.white);
        bSimilarProducts.setTextColor(ContextCompat.getColor(getActivity(), R.color.blackGrey));
        tvDescription.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's space, so switching tabs does not change the
        // layout's size.
        rvSimilarProducts.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of showDescription, highlighting similar products and hiding the description.
     */
    private void showSimilarProducts() {
        bSimilarProducts.setBackgroundResource(R.drawable.button_active);
        bSimilarProducts.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        bDescription.setBackgroundResource(R.color.white);
        bDescription.setTextColor(ContextCompat.getColor(getActivity(), R.color.blackGrey));
        rvSimilarProducts.setVisibility(View.VISIBLE);
        tvDescription.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the spinner with the server's quantities; each Quantity's toString supplies the row
     * text shown by ArrayAdapter.
     */
    public void setupQuantitiesAdapter(final List<Quantity> quantities) {
        ArrayAdapter<Quantity> quantitiesAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_2, quantities);
        quantitiesAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spQuantities.setAdapter(quantitiesAdapter);
        spQuantities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was built from, so the lookup
                // matches the shown row.
                Quantity selectedQuantity = quantities.get(position);
                product.setSelectedQuantity(selectedQuantity);
                onQuantitySelected(selectedQuantity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Refreshes price, rewards, stock state, cart count and favorite icon for the chosen Quantity.
     */
    private void onQuantitySelected(Quantity quantity) {
        tvAvailability.setText(quantity.getAvailability());
        tvAnonaPrice.setText(quantity.getAnonaPriceString());
        // The real price is shown only when it differs, e.g. anona price 90 with real price 100
        // shows both, while equal prices hide it and GONE removes its space.
        if (quantity.getAnonaPrice() != quantity.getRealPrice()) {
            tvRealPrice.setText(quantity.getRealPriceString());
            tvRealPrice.setVisibility(View.VISIBLE);
        } else
            tvRealPrice.setVisibility(View.GONE);

        // Rewards above zero show as "<n> points", e.g. 50 gives "50 points"; zero or less hides
        // the whole rewards row.
        if (quantity.getRewardsNeeded() > 0) {
            llRewardsNeeded.setVisibility(View.VISIBLE);
            tvRewardsNeeded.setText(String.format("%s points", quantity.getRewardsNeeded()));
        } else
            llRewardsNeeded.setVisibility(View.GONE);

        tvQuantity.setText(String.valueOf(quantity.getCartQuantity()));

        // Stock is detected by an exact, case-sensitive match on this text; any other value keeps
        // the cart controls enabled.
        if (quantity.getAvailability().equals("OUT OF STOCK")) {
            bAddOneToCart.setVisibility(View.GONE);
            bRemoveOneFromCart.setVisibility(View.GONE);
            tvQuantity.setEnabled(false);
            tvAvailability.setTextColor(ContextCompat.getColor(getActivity(), R.color.LogoRed));
        } else {
            bAddOneToCart.setVisibility(View.VISIBLE);
            bRemoveOneFromCart.setVisibility(View.VISIBLE);
            tvQuantity.setEnabled(true);
            tvAvailability.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        }
        // A favorite quantity above 0 picks the filled heart string, otherwise the outline one.
        ibFavorites.setText(quantity.getFavoriteQuantity() > 0 ? R.string.fa_heart_iconify : R.string.fa_heart_o_iconify);
    }

    @Override
    public void onItemClick(Product item, int position) {
        callback.onProductClicked(position, item);
    }

    @Override
    protected int getFragmentHolder() {
        return R.id.flMain;
    }

    /**
     * Events the host activity must handle; onAttach casts the activity to this type.
     */
    public interface Callback {
        void onProductClicked(int position, Product product);

        void onBuyClicked(Product product);
    }
}
