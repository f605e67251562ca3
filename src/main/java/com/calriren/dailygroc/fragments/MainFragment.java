/*
 * Builds the home screen from "/get_home_page_data_beta" through the refresh flow of
 * BaseRefreshableFragment, which uses getRequestBuilder to make the request and handleAPIResponse
 * to consume it. The response is parsed into ads, categories and special offers that feed a
 * three-column grid adapter. Counters, optional delivery info and detailed categories go straight
 * to the host activity through Callback. Ad clicks from the adapter return through both ad
 * interfaces and either open a link or ask the host to show a category, so the host activity must
 * implement Callback.
 */
package com.calriren.dailygroc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.adapters.MainAdapter;
import com.calriren.dailygroc.callback.ExternalAdCallback;
import com.calriren.dailygroc.callback.InternalAdCallback;
import com.calriren.dailygroc.fragments.base.BaseRefreshableFragment;
import com.calriren.dailygroc.models.Ad;
import com.calriren.dailygroc.models.Category;
import com.calriren.dailygroc.models.DeliveryInfo;
import com.calriren.dailygroc.models.SpecialOffer;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.App;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseRefreshableFragment implements InternalAdCallback, ExternalAdCallback
{
	private Callback callback;
	/**
	 * Kept so getFragmentRootLayout can hand it to the base class.
	 */
	private View rootView;
	private RecyclerView rvMainMenu;
	/**
	 * Null until the first response; shared by handleAPIResponse, the span lookup and the adapter.
	 */
	private List<Category> categories;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		callback = (Callback) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_categories, container, false);
		rvMainMenu = (RecyclerView) rootView.findViewById(R.id.rvMainMenu);
		// Three columns: each category takes a single cell, and every other row spans the full
		// width.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				// Position 0 spans the row, positions 1 through categories.size() take one cell
				// each, and everything after spans the row; with 5 categories, positions 1 to 5
				// form a row of three and a row of two, and position 6 onward is full width.
				if (position == 0) return 3;
				else if (position >= 1 && position <= categories.size()) return 1;
				return 3;
			}
		});
		rvMainMenu.setLayoutManager(layoutManager);
		// Passes the list's id to the base class before any content is loaded.
		onBeforeFirstContentLoad(R.id.rvMainMenu);
		return rootView;
	}

	@Override
	protected View getFragmentRootLayout()
	{
		return rootView;
	}

	@Override
	protected APIRequestBuilder getRequestBuilder()
	{
		// The API key is read from the current user each time a request is built, so a refresh
		// uses whoever is signed in at that moment.
		return new APIRequestBuilder("/get_home_page_data_beta", App.getCurrentUser().getApiKey());
	}

	@Override
	protected void handleAPIResponse(boolean isRefresh, APIResponse response) throws JSONException
	{
		// Every key read here with getJSONObject, getJSONArray or getInt is required; a missing
		// one throws JSONException and stops the rest of the method, including the host callbacks.
		final JSONObject jsonObjectData = response.getJSONObjectData();
		JSONObject adsObject = jsonObjectData.getJSONObject("ads");
		JSONArray internalAdsArray = adsObject.getJSONArray("internal");
		JSONArray externalAdsArray = adsObject.getJSONArray("external");
		JSONArray categoriesArray = jsonObjectData.getJSONArray("categories");
		final List<Ad> internalAds = Ad.parse(internalAdsArray);
		final List<Ad> externalAds = Ad.parse(externalAdsArray);
		// Assigned before the adapter is posted so the span lookup reads the new list.
		categories = Category.parse(categoriesArray);
		final List<SpecialOffer> specialOffers = SpecialOffer.parse(jsonObjectData.getJSONArray("special_offers"));

		// The adapter is built inside a posted Runnable, so it is attached from the view's message
		// queue and reads rvMainMenu's height at that point.
		rvMainMenu.post(new Runnable()
		{
			@Override
			public void run()
			{
				rvMainMenu.setAdapter(
				        new MainAdapter(getActivity(), categories, callback, internalAds, MainFragment.this, externalAds, MainFragment.this, rvMainMenu.getHeight(), specialOffers));
			}
		});
		JSONObject infosObject = jsonObjectData.getJSONObject("infos");
		Log.e("oms-data-main", infosObject.toString());
		int favoritesCount = infosObject.getInt("favorites_count");
		int cartCount = infosObject.getInt("cart_count");
		int cartPrice = infosObject.getInt("cart_price");
		int rewardsAvailable = infosObject.getInt("rewards_available");
		// delivery_info is optional; when it is absent, onDeliveryInfo is not called.
		if (infosObject.has("delivery_info"))
			callback.onDeliveryInfo(DeliveryInfo.parse(infosObject.getJSONObject("delivery_info")));
		callback.onRefreshInfos(favoritesCount, cartCount, cartPrice, rewardsAvailable);

		List<Category> detailedCategories = Category.parseDetailedCategories(jsonObjectData.getJSONArray("detailed_categories"));
		callback.onDetailedCategories(detailedCategories);
	}

	@Override
	public void onExternalAdClicked(Ad ad)
	{
		onAdClicked(ad);
	}

	@Override
	public void onInternalAdClicked(Ad ad)
	{
		onAdClicked(ad);
	}

	private void onAdClicked(Ad ad)
	{
		// An ad without a category is treated as a link and opened through the activity's openUrl.
		if (ad.getCategory() == null)
			((BaseAppCompatActivity) getActivity()).openUrl(ad.getLink());
		else
			callback.onCategoryClicked(ad.getCategory());
	}

	@Override
	public String getTitle()
	{
		return getString(R.string.app_name);
	}

	@Override
	protected int getFragmentHolder()
	{
		return R.id.flMain;
	}

	/**
	 * Implemented by the host activity; the same instance is passed to MainAdapter, and
	 * onSpecialOfferClicked is never called from this class.
	 */
	public interface Callback
	{
		void onCategoryClicked(Category category);

		void onRefreshInfos(int favoritesCount, int cartCount, int cartPrice, int rewardsAvailable);

		void onDeliveryInfo(DeliveryInfo deliveryInfo);

		void onSpecialOfferClicked(SpecialOffer specialOffer);

		void onDetailedCategories(List<Category> detailedCategories);
	}
}
