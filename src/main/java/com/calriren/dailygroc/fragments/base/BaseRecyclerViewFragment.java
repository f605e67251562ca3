/*
 * Turns a refreshable fragment's API response into a list shown by a RecyclerView adapter.
 * Subclasses supply parseData, the adapter factory and the recycler view; handleAPIResponse copies
 * the parsed items into one kept list, shows an error for an empty result unless
 * isSupportEmptyList allows it, and otherwise creates the adapter on the first response and
 * refreshes it on later ones.
 */
package com.calriren.dailygroc.fragments.base;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.utils.APIResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class BaseRecyclerViewFragment<T> extends BaseRefreshableFragment {

    protected static final String KEY_ID = "id";

    /**
     * One shared list; each getEmptyListForParsing call clears it, so a list returned earlier is
     * emptied by the next call.
     */
    protected final List<T> emptyListForParsing = new ArrayList<>();

    public List<T> getEmptyListForParsing() {
        emptyListForParsing.clear();
        return emptyListForParsing;
    }

    private final List<T> fullDataList = new ArrayList<>();
    private BaseRecyclerViewAdapter<? extends RecyclerView.ViewHolder, T> adapter;

    @Override
    protected void handleAPIResponse(boolean isClearList, APIResponse response) throws JSONException {

        setFullDataList(parseData(isClearList, response));

        // An empty result counts as an error unless a subclass overrides isSupportEmptyList to
        // return true.
        if (fullDataList.isEmpty() && !isSupportEmptyList()) {
            Log.e("x", "No contacts found!");
            onError(getErrorOnEmptyData());
        } else {

            // The first response builds and attaches the adapter; later responses reuse it with
            // the new data.
            if (adapter == null) {
                adapter = getNewAdapter(fullDataList);
                getRecyclerView().setAdapter(adapter);
            } else {
                adapter.setData(fullDataList);
                adapter.notifyDataSetChanged();
            }

            // Hook for subclasses, called after the adapter has its data and before the main view
            // is shown.
            onAdapterSet();
            progressMan.showMainView();
        }
    }

    protected void onAdapterSet() {

    }

    protected abstract BaseRecyclerViewAdapter<? extends RecyclerView.ViewHolder, T> getNewAdapter(List<T> fullDataList);

    protected abstract List<T> parseData(boolean isClearList, APIResponse response) throws JSONException;

    protected final List<T> getFullDataList() {
        return fullDataList;
    }

    protected boolean isSupportEmptyList() {
        return false;
    }

    public void setFullDataList(List<T> fullDataList) {
        // Clears before copying, so passing the kept list itself, as returned by getFullDataList,
        // would leave it empty.
        this.fullDataList.clear();
        this.fullDataList.addAll(fullDataList);
    }

    protected String getErrorOnEmptyData() {
        return getString(R.string.No_data_found);
    }

    public BaseRecyclerViewAdapter<? extends RecyclerView.ViewHolder, T> getAdapter() {
        return adapter;
    }

    protected abstract RecyclerView getRecyclerView();

    public void setAdapter(BaseRecyclerViewAdapter<? extends RecyclerView.ViewHolder, T> adapter) {
        this.adapter = adapter;
    }
}
