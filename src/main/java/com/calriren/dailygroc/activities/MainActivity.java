/*
 * Hosts the shop's single main screen: a fragment container, an action bar with home, search,
 * delivery-time, favorites and drawer items, and an end-side drawer that shows either the slide
 * menu or an expandable category list. Fragments and adapters report user actions through the
 * callback interfaces this class implements, and it turns each one into a fragment transaction, an
 * auth launch or a badge update. Cart, favorites and rewards counts are kept in shared preferences
 * by onRefreshInfos and read back in onResume and onCreateOptionsMenu. Screens that need a
 * signed-in user are parked in pendingFragment and shown once the auth chooser returns RESULT_OK.
 * The back stack always keeps MainFragment as its root entry, and back handling relies on that.
 */
package com.calriren.dailygroc.activities;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.auth.AuthChooserActivity;
import com.calriren.dailygroc.activities.auth.ResetPasswordActivity;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.adapters.DetailedCategoriesAdapter;
import com.calriren.dailygroc.adapters.ProductsAdapter;
import com.calriren.dailygroc.adapters.SlideMenuAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.fragments.BrandsFragment;
import com.calriren.dailygroc.fragments.CheckoutFragment;
import com.calriren.dailygroc.fragments.DeliveryLocationsFragment;
import com.calriren.dailygroc.fragments.FeedbackFragment;
import com.calriren.dailygroc.fragments.MainFragment;
import com.calriren.dailygroc.fragments.ProductFragment;
import com.calriren.dailygroc.fragments.ProductsFragment;
import com.calriren.dailygroc.fragments.RewardsFragment;
import com.calriren.dailygroc.fragments.SubCategoriesFragment;
import com.calriren.dailygroc.fragments.base.BaseFragment;
import com.calriren.dailygroc.fragments.base.BaseRefreshableFragment;
import com.calriren.dailygroc.fragments.order.OrderConfirmationFragment;
import com.calriren.dailygroc.fragments.order.OrderDetailsFragment;
import com.calriren.dailygroc.fragments.order.RecentOrdersFragment;
import com.calriren.dailygroc.fragments.sack.BaseSackFragment;
import com.calriren.dailygroc.fragments.sack.CartFragment;
import com.calriren.dailygroc.fragments.sack.FavoritesFragment;
import com.calriren.dailygroc.fragments.sack.ReOrderFragment;
import com.calriren.dailygroc.fragments.web.AboutUsFragment;
import com.calriren.dailygroc.fragments.web.HelpFragment;
import com.calriren.dailygroc.models.Brand;
import com.calriren.dailygroc.models.Category;
import com.calriren.dailygroc.models.DeliveryInfo;
import com.calriren.dailygroc.models.Order;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.models.Quantity;
import com.calriren.dailygroc.models.SlideMenuItem;
import com.calriren.dailygroc.models.SpecialOffer;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.CommonUtils;
import com.calriren.dailygroc.utils.DialogUtils;
import com.calriren.dailygroc.utils.SingletonToast;
import com.calriren.dailygroc.widgets.CustomEditText;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.joanzapata.iconify.widget.IconTextView;

import ir.alirezabdn.wp7progress.WP7ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseAppCompatActivity implements ProductsAdapter.Callback, BaseSackFragment.Callback,
        CheckoutFragment.Callback, MainFragment.Callback, OrderConfirmationFragment.Callback, BaseRecyclerViewAdapter.Callback<SlideMenuItem>, ProductFragment.Callback, BrandsFragment.Callback, RecentOrdersFragment.Callback, FeedbackFragment.Callback {

    /**
     * Intent extra that names the target kind; onDeliveryInfo acts on "product" and "category" and
     * ignores any other value.
     */
    public static final String KEY_TYPE = "type";
    /**
     * Intent extra that holds the id of the product or category named by KEY_TYPE.
     */
    public static final String KEY_TYPE_DATA = "type_id";
    /**
     * Set once the intent extras have been acted on, so later onDeliveryInfo calls do not open the
     * same screen again.
     */
    private boolean isNotificationHandled = false;
    /**
     * Screen to show after a successful sign-in; set by showFragmentIfLoggedIn and
     * onCheckoutClicked when the user is not signed in.
     */
    private BaseFragment pendingFragment;
    private View llSearchBar;
    CustomEditText cetSearch;
    /**
     * Stays null until onDeliveryInfo is called; the delivery-time menu item shows a toast instead
     * of a dialog while it is null.
     */
    private DeliveryInfo deliveryInfo;

    @Override
    public void onAddOneToCart(int position, Product product, ProductsAdapter.SuccessCallback successCallback) {
    }

    @Override
    public void onRemoveOneFromCart(int position, Product product, ProductsAdapter.SuccessCallback successCallback) {
    }

    /**
     * Fades the search bar out, and only once the fade ends restores the action bar, hides the bar
     * and drops keyboard focus; showing MainFragment right away also clears the back stack.
     */
    public void onCloseSearch() {
        YoYo.with(Techniques.FadeOut).duration(100).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                actionBar.show();
                llSearchBar.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(cetSearch.getWindowToken(), 0);
                cetSearch.clearFocus();
            }
        }).playOn(llSearchBar);
        onShowCategoriesFragment();
    }

    /**
     * Empties the search field but leaves the search bar open.
     */
    public void onClearSearch() {
        cetSearch.setText(null);
    }

    /**
     * Badge text inside the favorites action view; null until onCreateOptionsMenu runs, and
     * updateFavoritesCount does nothing until then.
     */
    private TextView tvFavoritesCount;
    private TextView ctvTotalCartPrice;
    private TextView ctvNoOfItems;
    private DrawerLayout dlMain;
    private RecyclerView rvSlideMenu;
    private SlideMenuAdapter slideMenuAdapter;
    /**
     * Rebuilt on every setSlideMenu call, so positions looked up with indexOf must use the current
     * list.
     */
    private List<SlideMenuItem> slideMenuItems;
    /**
     * Held separately so its title can be rewritten with the rewards count without searching the
     * list by id.
     */
    private SlideMenuItem smiRewards;
    private App.PrefUtils prefUtils;
    private InputMethodManager imm;

    private ActionBar actionBar;
    private ExpandableListView elDetailedCategories;
    TextView tvUserName;
    WP7ProgressBar progressBar;
    /**
     * Slide-menu item most recently tapped; onActivityResult retitles it after a sign-in and then
     * clears it.
     */
    private SlideMenuItem lastClickedSlideMenuItem;

    /**
     * Sets up the action bar, search bar, drawer and cart button, shows MainFragment as the root
     * screen, and starts an asynchronous Play update check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithButterKnife(R.layout.activity_main);

        // The progress bar stays visible until onDetailedCategories hides it when the category
        // tree arrives.
        progressBar = (WP7ProgressBar) findViewById(R.id.progressBar);
        progressBar.showProgressBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout's toolbar is hidden; all actions go through the support action bar.
        toolbar.setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        // Every later action-bar call in this class assumes a non-null bar, so setup stops here
        // with an exception if there is none.
        if (actionBar == null) {
            throw new IllegalArgumentException("ActionBar is null");
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.logo_actionbar);
            actionBar.setDisplayUseLogoEnabled(true);
        }

        // The welcome dialog appears only on the first launch, because the flag is cleared before
        // the dialog is shown.
        if (App.isFirstLaunch()) {
            App.setFirstLaunchDone(true);
            getDialogUtils().showSimpleMessage(R.string.Message, getString(R.string.Welcome_message));
        }

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        llSearchBar = findViewById(R.id.llSearchBar);
        llSearchBar.setVisibility(View.GONE);

        // prefUtils must be set before setSlideMenu and onCreateOptionsMenu, which read counts
        // through it.
        prefUtils = App.PrefUtils.getInstance(MainActivity.this);

        dlMain = (DrawerLayout) findViewById(R.id.dlMain);
        rvSlideMenu = (RecyclerView) findViewById(R.id.rvSliderMenu);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvSlideMenu.setLayoutManager(layoutManager);
        elDetailedCategories = (ExpandableListView) findViewById(R.id.elDetailedCategories);
        elDetailedCategories.setVisibility(View.GONE);
        // Builds the drawer items before any callback can call notifyItemChanged on smiRewards.
        setSlideMenu();
        ctvTotalCartPrice = (TextView) findViewById(R.id.ctvTotalCartPrice);
        ctvNoOfItems = (TextView) findViewById(R.id.ctvNoOfItems);

        // The cart button pushes a new CartFragment each time it is tapped, on top of the back
        // stack.
        findViewById(R.id.ibCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new CartFragment(), true);
            }
        });

        // Handles only the keyboard's search action; returning true consumes it, and any other
        // action falls through to the default handling.
        cetSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A null query shows a prompt toast; any non-null query, including an empty
                    // one, opens ProductsFragment with it and closes the search bar without the
                    // fade used by onCloseSearch.
                    String query = cetSearch.getString();
                    if (query != null) {
                        showFragment(ProductsFragment.newInstance(query), true);

                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                                0);
                        view.clearFocus();

                        actionBar.show();
                        llSearchBar.setVisibility(View.GONE);
                    } else {
                        SingletonToast.makeText(MainActivity.this, R.string.Please_enter_your_search_query).show();
                    }
                    return true;
                }
                return false;
            }
        });

        // Each time the drawer opens or closes it is reset to show the slide menu, so the category
        // list from "Shop by categories" never outlives a drawer session.
        dlMain.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                rvSlideMenu.setVisibility(View.VISIBLE);
                elDetailedCategories.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                rvSlideMenu.setVisibility(View.VISIBLE);
                elDetailedCategories.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Adds MainFragment as the first back-stack entry; onBackPressed treats a count of one as
        // being at the root.
        onShowCategoriesFragment();

        // Creates instance of the manager.
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        // Asynchronously fetches the update info from Play.
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Starts an immediate update when one is available and allowed.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    // Stays 0 if the package lookup fails, and 0 is then used as the request code.
                    int versionCode = 0;
                    try {
                        versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The installed version code is used as the request code.
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                MainActivity.this,
                                versionCode);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Rebuilds the eleven drawer items in display order and attaches a new adapter; onResume calls
     * it too, so titles and icons follow the current sign-in state.
     */
    private void setSlideMenu() {
        slideMenuItems = new ArrayList<>();
        Drawable d;
        d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_product_brands);
        slideMenuItems.add(new SlideMenuItem(this, R.id.smiBrandwiseProducts, R.string.Brandwise_Products, d));
        d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_fav);
        slideMenuItems.add(new SlideMenuItem(this, R.id.smiFavorites, R.string.Favorite_Items, d));
        d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_shop_cat);
        slideMenuItems.add(new SlideMenuItem(this, R.id.smiShopByCategories, R.string.Shop_by_categories, d));
        d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_recent);
        slideMenuItems.add(new SlideMenuItem(this, R.id.smiRecentOrders, R.string.Recent_Orders, d));
        d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_delivery);
        slideMenuItems.add(new SlideMenuItem(this, R.id.smiDeliveryLocations, R.string.Delivery_Locations, d));
        d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_settings);
        slideMenuItems.add(new SlideMenuItem(this, R.id.smiAccountSettings, R.string.Account_Settings, d));
        d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_reward);
        smiRewards = new SlideMenuItem(this, R.id.smiMyRewards, R.string.My_Rewards, d);
        slideMenuItems.add(smiRewards);
        d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_contact);
        slideMenuItems.add(new SlideMenuItem(this, R.id.smiAboutUs, R.string.About_us, d));
        d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_feedback);
        slideMenuItems.add(new SlideMenuItem(this, R.id.smiFeedback, R.string.Feedback, d));
        d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.nav_help);
        slideMenuItems.add(new SlideMenuItem(this, R.id.smiHelp, R.string.Help, d));
        // The last item toggles between sign in and sign out, with title and icon both chosen by
        // App.isLoggedIn().
        int titleId = App.isLoggedIn() ? R.string.SignOut : R.string.SignIn;
        d = ContextCompat.getDrawable(getApplicationContext(), App.isLoggedIn() ? R.drawable.nav_signout : R.drawable.nav_signin);
        slideMenuItems.add(new SlideMenuItem(this, R.id.smiSign, titleId, d));
        // The activity itself is the adapter callback, so taps arrive in onItemClick.
        slideMenuAdapter = new SlideMenuAdapter(slideMenuItems, this);
        rvSlideMenu.setAdapter(slideMenuAdapter);
    }

    /**
     * Builds a Product from a JSON object with keys id, title, thumb_url, quantities and
     * selected_quantity; a missing key throws JSONException.
     */
    private Product parseProduct(JSONObject jo) throws JSONException {
        String id = jo.getString("id");
        String title = jo.getString("title");
        String thump_url = jo.getString("thumb_url");
        List<Quantity> quantities = Quantity.parse(jo.getJSONArray("quantities"));
        Quantity selectedQuantity = Quantity.parse(jo.getJSONObject("selected_quantity"));
        // Swaps the separately parsed selected quantity for the matching element of the list by
        // povId, so selection refers to an item in quantities; with no match the parsed object is
        // kept.
        for (Quantity quantity : quantities) {
            if (quantity.getPovId().equals(selectedQuantity.getPovId())) {
                selectedQuantity = quantity;
                break;
            }
        }

        return new Product(id, title, quantities, selectedQuantity, thump_url);
    }

    /**
     * Writes the favorites badge after 0 ms or 1500 ms; nothing happens if the menu has not yet
     * been created.
     */
    public void updateFavoritesCount(final int favCount, boolean immediately) {
        if (tvFavoritesCount != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvFavoritesCount.setText(String.valueOf(favCount));
                }
            }, immediately ? 0 : 1500);
        }
    }

    /**
     * Updates the cart total and item count after 0 ms or 1500 ms, each text being set as its
     * zoom-in animation starts so the new value appears with the effect; for example 3 gives "3
     * items" and 1 gives "1 item".
     */
    public void refreshCartDetails(boolean immediately, final int cartPrice, final int cartCount) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.ZoomIn).duration(500).onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        ctvTotalCartPrice.setText(String.valueOf(cartPrice));
                    }
                }).playOn(ctvTotalCartPrice);
                YoYo.with(Techniques.ZoomIn).duration(500).onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        ctvNoOfItems.setText(CommonUtils.getProper(cartCount, "%d item", "%d items"));
                    }
                }).playOn(ctvNoOfItems);
            }
        }, immediately ? 0 : 1500);
    }

    /**
     * Adds, rather than replaces, the fragment in R.id.flMain, tagged with its class name;
     * getActiveFragment finds back-stack fragments by that tag.
     */
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        if (fragment instanceof MainFragment || fragment instanceof OrderConfirmationFragment) {
            FragmentManager fm = getSupportFragmentManager();
            // popBackStack only queues a pop, so getBackStackEntryCount stays the same during the
            // loop and one pop is queued per existing entry, emptying the stack before
            // MainFragment or OrderConfirmationFragment is added.
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
            // MainFragment and OrderConfirmationFragment are root screens with no up arrow; every
            // other screen gets one.
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The back-stack entry name is also the class name, which getActiveFragment reads back.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().add(R.id.flMain, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }
        // commitAllowingStateLoss lets the transaction run even when the activity state has
        // already been saved, for example from an async callback.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Dispatches activity results by request code; codes not handled here go to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Every launch of AuthChooserActivity uses its RQ_CODE. After a login the
            // pending screen is shown, and the sign item, if it was the last one clicked, switches
            // to "Sign out".
            case AuthChooserActivity.RQ_CODE: {
                if (resultCode == RESULT_OK) {
                    SingletonToast.makeText(MainActivity.this, "Logged In").show();
                    if (pendingFragment != null) {
                        showFragment(pendingFragment, true);
                    }
                    if (lastClickedSlideMenuItem != null) {
                        lastClickedSlideMenuItem.setTitle(this, R.string.SignOut);
                        slideMenuAdapter.notifyItemChanged(slideMenuItems.indexOf(lastClickedSlideMenuItem));
                        lastClickedSlideMenuItem = null;
                    }
                }
                break;
            }
            // Request code 4 opens ResetPasswordActivity on RESULT_OK.
            case 4: {
                if (resultCode == RESULT_OK) {
                    startActivity(new Intent(MainActivity.this, ResetPasswordActivity.class));
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Inflates the menu, sets the item icons, and wires the favorites item's custom action view,
     * whose own click listener opens FavoritesFragment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        //set icons
        MenuItem favoritesMenuItem = menu.findItem(R.id.miFavorites);

        MenuItem home = menu.findItem(R.id.miHome);
        home.setIcon(R.drawable.ic_home);
        MenuItem search = menu.findItem(R.id.miSearch);
        search.setIcon(R.drawable.ic_search);
        MenuItem deliveryTime = menu.findItem(R.id.miDeliveryTime);
        deliveryTime.setIcon(R.drawable.ic_truck_white_32dp);
        MenuItem defaultMenu = menu.findItem(R.id.miMoreMenu);
        defaultMenu.setIcon(R.drawable.img_nav);
        // The favorites item uses an action view, so its taps go to this listener instead of
        // onOptionsItemSelected.
        RelativeLayout relativeLayout = (RelativeLayout) MenuItemCompat.getActionView(favoritesMenuItem);
        IconTextView itvFavoritesIcon = (IconTextView) relativeLayout.findViewById(R.id.itvFavoritesIcon);
        itvFavoritesIcon.setText(R.string.fa_heart_o_iconify, TextView.BufferType.NORMAL);
        itvFavoritesIcon.setTextColor(getResources().getColor(R.color.black));
        itvFavoritesIcon.setTextSize(22);
        // Assigning tvFavoritesCount here is what turns on badge updates in updateFavoritesCount.
        tvFavoritesCount = (TextView) relativeLayout.findViewById(R.id.tvFavoritesCount);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new FavoritesFragment(), true);
            }
        });
        // The badge starts from the last saved fav_count, or 0 if none is stored.
        tvFavoritesCount.setText("" + prefUtils.getPreference().getInt("fav_count", 0));
        return true;
    }


    /**
     * Rebuilds the drawer and fills every badge from the counts saved in shared preferences, so
     * they are current after returning from another activity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // setSlideMenu replaces smiRewards and the list, so the rewards retitle below must run
        // after it.
        setSlideMenu();

        SharedPreferences pref = prefUtils.getPreference();
        int favCount = pref.getInt("fav_count", 0);
        int cartItemCount = pref.getInt("cart_count", 0);
        int cartPrice = pref.getInt("cart_price", 0);
        int rewardsAvailable = pref.getInt("rewards_available", 0);
        updateFavoritesCount(favCount, true);
        // With rewardsAvailable 5, the rewards item shows the My_Rewards_d format filled with 5.
        smiRewards.setTitle(getString(R.string.My_Rewards_d, rewardsAvailable));
        slideMenuAdapter.notifyItemChanged(slideMenuItems.indexOf(smiRewards));

        // The greeting is shown only for a signed-in non-guest user; guests and no user both hide
        // it.
        if (App.getCurrentUser() != null && !App.getCurrentUser().isGuest()) {
            tvUserName.setVisibility(View.VISIBLE);
            tvUserName.setText("Hi, " + App.getCurrentUser().getName() + " !");
        } else {
            tvUserName.setVisibility(View.GONE);
        }
        refreshCartDetails(true, cartPrice, cartItemCount);
    }

    /**
     * A category with subcategories opens the subcategory list; any other opens its products.
     */
    @Override
    public void onCategoryClicked(Category category) {
        if (category.hasSub()) {
            showFragment(SubCategoriesFragment.newInstance(category), true);
        } else {
            startProductsPage(category);
        }
    }

    /**
     * A product offer opens the product page with category position 0; any other offer is handled
     * as a category click.
     */
    @Override
    public void onSpecialOfferClicked(SpecialOffer specialOffer) {
        if (specialOffer.isAboutProduct()) {
            onProductClicked(0, specialOffer.getProduct());
        } else {
            onCategoryClicked(specialOffer.getCategory());
        }
    }

    /**
     * Saves the four counts to shared preferences, so onResume and onCreateOptionsMenu can show
     * them later, then updates the badges and rewards title right away.
     */
    @Override
    public void onRefreshInfos(int favCount, int cartItemCount, int cartPrice, int rewardsAvailable) {
        SharedPreferences.Editor editor = prefUtils.getEditor();
        editor.putInt("fav_count", favCount);
        editor.putInt("cart_count", cartItemCount);
        editor.putInt("cart_price", cartPrice);
        editor.putInt("rewards_available", rewardsAvailable);
        // commit writes synchronously, so the values are stored before the badges are refreshed.
        editor.commit();

        updateFavoritesCount(favCount, true);
        refreshCartDetails(true, cartPrice, cartItemCount);
        smiRewards.setTitle(getString(R.string.My_Rewards_d, rewardsAvailable));
        slideMenuAdapter.notifyItemChanged(slideMenuItems.indexOf(smiRewards));
    }

    /**
     * Fills the drawer's expandable list with the category tree and hides the startup progress
     * bar.
     */
    @Override
    public void onDetailedCategories(final List<Category> categories) {
        DetailedCategoriesAdapter adapter = new DetailedCategoriesAdapter(this, categories);
        elDetailedCategories.setAdapter(adapter);
        progressBar.hideProgressBar();
        // Expanding a group that has no subcategory list counts as a category click and closes the
        // drawer; groups with subcategories just expand.
        elDetailedCategories.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (categories.get(groupPosition).getSubCategories() == null) {
                    onCategoryClicked(categories.get(groupPosition));
                    dlMain.closeDrawer(Gravity.END);
                }
            }
        });

        // A child tap opens that subcategory, closes the drawer, and returns true to consume the
        // click.
        elDetailedCategories.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                onCategoryClicked(categories.get(groupPosition).getSubCategories().get(childPosition));
                dlMain.closeDrawer(Gravity.END);
                return true;
            }
        });

    }

    /**
     * Stores delivery info for the delivery-time menu item and, the first time only, opens the
     * product or category named in the launch intent's extras.
     */
    @Override
    public void onDeliveryInfo(DeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
        // isNotificationHandled is set before navigating, so later calls skip this block even if
        // the type matches neither case.
        if (getIntent().hasExtra(KEY_TYPE) && !isNotificationHandled) {
            String type = getIntent().getStringExtra(KEY_TYPE);
            isNotificationHandled = true;
            String typeId = getIntent().getStringExtra(KEY_TYPE_DATA);
            // The type match ignores case, so "Product" and "PRODUCT" also open the product page;
            // the Product carries only the id from KEY_TYPE_DATA.
            if (type.equalsIgnoreCase("product")) {
                //navigate to product page
                onProductClicked(0, new Product(typeId, "", null, null, ""));
            } else if (type.equalsIgnoreCase("category")) {
                //navigate to products page
                onCategoryClicked(new Category(typeId, "", "", false, type, null));
            }
        }
    }

    /**
     * Pops one screen while more than the root entry is stacked; at the root it asks before
     * closing the whole task.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        System.out.println("Count : " + fm.getBackStackEntryCount());
        // A count of 1 means only the root MainFragment is on the stack, so back asks to close the
        // app instead of popping it.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
            // The pop is only queued, so the count is unchanged here and previous=true picks the
            // entry below the top, the screen about to be shown; product screens reload their
            // content.
            BaseFragment fragment = getActiveFragment(true);
            if (fragment instanceof ProductsFragment || fragment instanceof ProductFragment) {
                ((BaseRefreshableFragment) fragment).loadContent(true);
            }
            String title = getActiveFragment(true).getTitle();
            actionBar.setTitle(title);
            // A count of 2 before the pop leaves only the root afterwards, so the up arrow is
            // hidden; for example a count of 3 leaves two entries and keeps it.
            if (fm.getBackStackEntryCount() == 2) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            // finishAffinity closes this activity and the others of its task below it; choosing no
            // leaves everything as it was.
            getDialogUtils().showConfirmDialog(R.string.Do_you_really_want_to_close_the_app, new DialogUtils.ClosedQuestionCallback() {
                @Override
                public void onYes() {
                    finishAffinity();
                }

                @Override
                public void onNo() {

                }
            });
        }
    }

    /**
     * Returns the fragment of the top back-stack entry, or of the one beneath it when previous is
     * true; it returns null when at most one entry is stacked.
     */
    public BaseFragment getActiveFragment(boolean previous) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            // With 3 entries, previous=true reads index 1 and previous=false reads index 2, then
            // finds the fragment by the class-name tag used in showFragment.
            return (BaseFragment) fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - (previous ? 2 : 1)).getName());
        } else {
            return null;
        }
    }

    /**
     * Requires a category without subcategories; onCategoryClicked already routes those to
     * SubCategoriesFragment.
     */
    private void startProductsPage(Category category) {
        if (category.hasSub()) {
            throw new IllegalArgumentException("TSH: Category which has sub category can't start products page");
        } else {
            showFragment(ProductsFragment.newInstance(category), true);
            System.out.println("Starting product page for " + category);
        }
    }

    /**
     * Opens the product page for any source; categoryPosition is only logged.
     */
    @Override
    public void onProductClicked(int categoryPosition, Product product) {
        Log.i("Responce ", "onProductClicked   Mainactivity " + categoryPosition);
        ProductFragment fragment = ProductFragment.newInstance(product);
        showFragment(fragment, true);
    }

    /**
     * Buying one product goes through the same checkout path as the cart, with a one-item list and
     * normal delivery.
     */
    @Override
    public void onBuyClicked(Product product) {
        List<Product> products = new ArrayList<>();
        products.add(product);
        onCheckoutClicked(BaseSackFragment.TYPE_PRODUCT, true, products);
    }

    /**
     * Only the favorites badge is updated here; the callback argument is not used.
     */
    @Override
    public void onFavoriteIconClicked(int categoryPosition, Product product, int favCount, ProductsAdapter.SuccessCallback callback) {
        updateFavoritesCount(favCount, true);
    }

    /**
     * Shows MainFragment, which also clears the back stack through showFragment.
     */
    @Override
    public void onShowCategoriesFragment() {
        showFragment(new MainFragment(), true);
    }

    /**
     * Signed-in non-guest users go straight to checkout; others have the checkout parked, the auth
     * chooser launched, and the home screen shown underneath.
     */
    @Override
    public void onCheckoutClicked(int type, boolean normalDelivery, List<Product> products) {
        if (App.getCurrentUser() != null && !App.getCurrentUser().isGuest()) {
            showFragment(CheckoutFragment.newInstance(normalDelivery, type, products), true);
        } else {
            //remember checkout and  launch auth activity for result
            pendingFragment = CheckoutFragment.newInstance(normalDelivery, type, products);
            startActivityForResult(new Intent(this, AuthChooserActivity.class), AuthChooserActivity.RQ_CODE);
            showFragment(new MainFragment(), true);
        }
    }

    /**
     * Handles the action-bar items; the favorites item is handled by its own action view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("Option item clicked");
        switch (item.getItemId()) {

            case R.id.miHome: {
                showFragment(new MainFragment(), true);
                return true;
            }
            // Replaces the action bar with the search bar and opens the keyboard; onCloseSearch
            // and the search action reverse this.
            case R.id.miSearch: {
                actionBar.hide();
                cetSearch.setText("");
                llSearchBar.setVisibility(View.VISIBLE);
                cetSearch.requestFocus();
                YoYo.with(Techniques.SlideInLeft).duration(500).playOn(llSearchBar);
                imm.showSoftInput(cetSearch, InputMethodManager.SHOW_IMPLICIT);
                return true;
            }
            // The dialog shows deliveryInfo.toString() as its text.
            case R.id.miDeliveryTime: {
                if (deliveryInfo == null) {
                    Toast.makeText(this, R.string.Delivery_details_not_available, Toast.LENGTH_SHORT).show();
                } else {
                    getDialogUtils().showSimpleMessage(R.string.Delivery_details, deliveryInfo.toString());
                }
                return true;
            }
            // The drawer opens from the end edge, so every open, close and state check here uses
            // Gravity.END.
            case R.id.miMoreMenu: {
                if (dlMain.isDrawerOpen(Gravity.END)) {
                    dlMain.closeDrawer(Gravity.END);
                } else {
                    dlMain.openDrawer(Gravity.END);
                }
                return true;
            }


            // The up arrow acts exactly like the back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns to the home screen, which clears the back stack.
     */
    @Override
    public void onContinueShoppingClicked() {
        showFragment(new MainFragment(), true);
    }

    /**
     * Feedback requires sign-in; otherwise the form is parked until the auth chooser returns.
     */
    @Override
    public void onSendFeedbackClicked() {
        showFragmentIfLoggedIn(new FeedbackFragment(), true);
    }

    /**
     * Dispatches slide-menu taps; each case opens a screen, an activity or the auth flow.
     */
    @Override
    public void onItemClick(SlideMenuItem model, int position) {
        // Stored for every tap, so onActivityResult can retitle the tapped item after a sign-in
        // started from the drawer.
        lastClickedSlideMenuItem = model;
        switch (model.getId()) {

            case R.id.smiAboutUs: {
                showFragment(new AboutUsFragment(), true);
                break;
            }
            case R.id.smiAccountSettings: {
                launchActivityIfLoggedIn(AccountSettingsActivity.class);
                break;
            }
            case R.id.smiDeliveryLocations: {

                showFragment(new DeliveryLocationsFragment(), true);
                break;
            }
            case R.id.smiFeedback: {
                showFragmentIfLoggedIn(new FeedbackFragment(), true);
                break;
            }
            case R.id.smiFavorites: {
                showFragment(new FavoritesFragment(), true);
                break;
            }
            case R.id.smiHelp: {
                showFragment(new HelpFragment(), true);
                break;
            }
            case R.id.smiMyRewards: {
                showFragmentIfLoggedIn(new RewardsFragment(), true);
                break;
            }
            case R.id.smiRecentOrders: {
                showFragmentIfLoggedIn(new RecentOrdersFragment(), true);
                break;
            }
            // Swaps the drawer contents to the category list instead of opening a screen; the
            // drawer stays open for it.
            case R.id.smiShopByCategories: {
                rvSlideMenu.setVisibility(View.GONE);
                elDetailedCategories.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.smiBrandwiseProducts: {
                showFragment(new BrandsFragment(), true);
                break;
            }
            // When signed in, leaves any open checkout, logs out and resets the sign and rewards
            // titles; in both states it then opens the auth chooser and finishes this activity.
            case R.id.smiSign: {
                if (App.isLoggedIn()) {
                    // previous=false checks the screen now on top; only a checkout screen is
                    // replaced by the home screen before logout.
                    BaseFragment activeFragment = getActiveFragment(false);
                    if (activeFragment != null && activeFragment instanceof CheckoutFragment) {
                        System.out.println("Current fragment is checkout fragment");
                        showFragment(new MainFragment(), true);
                    }
                    App.logout();
                    SingletonToast.makeText(MainActivity.this, R.string.Logged_out).show();
                    model.setTitle(MainActivity.this, R.string.SignIn);
                    slideMenuAdapter.notifyItemChanged(position);
                    smiRewards.setTitle(this, R.string.My_Rewards);
                    slideMenuAdapter.notifyItemChanged(slideMenuAdapter.getData().indexOf(smiRewards));
                }
                // This activity finishes right after launching the auth chooser, so the sign flow
                // continues in that screen.
                startActivityForResult(new Intent(MainActivity.this, AuthChooserActivity.class), AuthChooserActivity.RQ_CODE);
                finish();
                break;
            }

        }
        // Every tap except "Shop by categories" closes the drawer.
        if (model.getId() != R.id.smiShopByCategories) {
            dlMain.closeDrawer(Gravity.END);
        }

    }

    /**
     * Guests, and no user at all, go to the auth chooser with request code 1.
     */
    private void launchActivityIfLoggedIn(Class<? extends BaseAppCompatActivity> activityClasss) {
        // Only App.isLoggedIn() is checked here, unlike the guest check in onCheckoutClicked.
        if (!App.isLoggedIn()) {
            startActivityForResult(new Intent(MainActivity.this, AuthChooserActivity.class), AuthChooserActivity.RQ_CODE);
        } else {
            startActivity(new Intent(MainActivity.this, activityClasss));
        }
    }

    /**
     * Shows the fragment when signed in; otherwise keeps it in pendingFragment, which
     * onActivityResult shows on RESULT_OK from the auth chooser.
     */
    private void showFragmentIfLoggedIn(BaseFragment fragment, boolean addToBackStack) {
        if (App.isLoggedIn()) {
            showFragment(fragment, addToBackStack);
        } else {
            //remember fragment and  launch auth activity for result
            pendingFragment = fragment;
            startActivityForResult(new Intent(this, AuthChooserActivity.class), AuthChooserActivity.RQ_CODE);
        }
    }

    /**
     * Opens the product list filtered by the selected brand.
     */
    @Override
    public void onBrandSelected(Brand brand) {
        showFragment(ProductsFragment.newInstance(brand), true);
    }

    /**
     * Each tapped order opens its own details screen on the back stack.
     */
    @Override
    public void onOrderClicked(Order order) {
        showFragment(OrderDetailsFragment.newInstance(order), true);
    }

    /**
     * Opens a reorder screen seeded with the chosen order.
     */
    @Override
    public void onReOrderClicked(Order order) {
        showFragment(ReOrderFragment.newInstance(order), true);
    }

    /**
     * After feedback is sent the home screen is shown and the back stack cleared.
     */
    @Override
    public void onFeedbackSubmitted() {
        showFragment(new MainFragment(), true);
    }

    /**
     * Retitles the rewards item with the current user's points; with no user or negative points
     * the title keeps its old value.
     */
    public void syncRewardPoints() {
        if (App.getCurrentUser() != null && App.getCurrentUser().getRewardPoints() >= 0) {
            smiRewards.setTitle(getString(R.string.My_Rewards_d, App.getCurrentUser().getRewardPoints()));
            slideMenuAdapter.notifyItemChanged(slideMenuAdapter.getData().indexOf(smiRewards));
        }
    }

    /**
     * Resets the cart badge to 0 price and 0 items right away, since the cart was just ordered.
     */
    @Override
    public void onOrderPlaced(int id, Order order, List<Product> products) {
        refreshCartDetails(true, 0, 0);
        // showFragment clears the stack for this fragment and it is not added to it, so the count
        // drops to 0 and back then asks to close the app.
        showFragment(OrderConfirmationFragment.newInstance(order), false);
    }
}
