/*
 * Shows the brand catalogue in a list with an alphabetical fast scroller and reports the chosen
 * brand to the host activity. The base list fragment fetches /get_brands without an API key and
 * parses each entry's id and name. It then calls onAdapterSet once the adapter is in place, where
 * the scroller's letter index is built from the loaded names. Refreshing is turned off and an
 * empty list is not supported.
 */
package com.calriren.dailygroc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.BrandsAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.fragments.base.BaseRecyclerViewFragment;
import com.calriren.dailygroc.models.Brand;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.JSONArrayParser;
import com.viethoa.RecyclerViewFastScroller;
import com.viethoa.models.AlphabetItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandsFragment extends BaseRecyclerViewFragment<Brand> implements BaseRecyclerViewAdapter.Callback<Brand> {

    private RecyclerView rvBrands;
    private RecyclerViewFastScroller rvBrandsScroller;
    private View root;
    private Callback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_brands,container,false);
        rvBrands = root.findViewById(R.id.rvBrands);
        rvBrandsScroller = root.findViewById(R.id.rvBrandsScroller);
        // Links the scroller to this list so that choosing a letter moves the list to that
        // letter's position.
        rvBrandsScroller.setRecyclerView(rvBrands);
        rvBrands.setLayoutManager(new LinearLayoutManager(getActivity()));
        onBeforeFirstContentLoad(R.id.rvBrands);
        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.Brandwise_Products);
    }

    @Override
    protected void onAdapterSet() {
        // Builds one index entry per distinct first character, pointing at the first brand that
        // starts with it. For the names Amul, Aashirvaad, Britannia the entries are (0, A) and (2,
        // B). If the list is not sorted, a letter seen again later gets no new entry.
        ArrayList<AlphabetItem> mAlphabetItems = new ArrayList<>();
        List<String> strAlphabets = new ArrayList<>();
        for (int i = 0; i < getFullDataList().size(); i++) {
            String name = getFullDataList().get(i).getName();
            // Null or blank names are skipped. The first character is taken from the untrimmed
            // name and compared case-sensitively, so a and A are separate letters.
            if (name == null || name.trim().isEmpty())
                continue;
            String word = name.substring(0, 1);
            if (!strAlphabets.contains(word)) {
                strAlphabets.add(word);
                mAlphabetItems.add(new AlphabetItem(i, word, false));
            }
        }
        rvBrandsScroller.setUpAlphabet(mAlphabetItems);
    }

    @Override
    protected boolean isSupportEmptyList() {
        return false;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return rvBrands;
    }

    @Override
    protected BaseRecyclerViewAdapter<? extends RecyclerView.ViewHolder, Brand> getNewAdapter(List<Brand> data) {
        return new BrandsAdapter(data,this);
    }

    @Override
    protected List<Brand> parseData(boolean isClearList, APIResponse apiResponse) throws JSONException {
        JSONArrayParser<Brand> brandParser = new JSONArrayParser<Brand>(apiResponse.getJSONObjectData().getJSONArray("brands")) {
            @Override
            public Brand get(JSONObject obj) throws JSONException {
                return new Brand(obj.getString("id"), obj.getString("name"));
            }
        };
        return brandParser.parse();
    }

    @Override
    protected View getFragmentRootLayout() {
        return root;
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        return new APIRequestBuilder("/get_brands",null);
    }

    @Override
    public void onItemClick(Brand item, int position) {
        // Relies on callback having been set in onAttach.
        callback.onBrandSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callback; otherwise this cast throws ClassCastException
        // on attach.
        callback = (Callback) getActivity();
    }

    @Override
    protected int getFragmentHolder() {
        return R.id.flMain;
    }

    public interface Callback {
        void onBrandSelected(Brand brand);
    }

}
