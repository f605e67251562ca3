/*
 * Adds scroll-driven paging to a recycler-view fragment. ref attaches a scroll listener that, once
 * the user scrolls down to the last item, advances the page and calls loadContent(false), while
 * loadContent(true) resets the page to 1. The page count is worked out once from the response
 * given by getJSONObjectData, and the isLoading flag blocks further page loads until the subclass
 * calls setIsLoading(true).
 */
package com.calriren.dailygroc.fragments.base;

import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePaginationFragment<T> extends BaseRecyclerViewFragment<T> {

    private final static String TAG = BasePaginationFragment.class.getSimpleName();
    /**
     * Scratch values overwritten by each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Starts true so the first scroll to the bottom can request the next page; cleared on each
     * trigger.
     */
    private boolean isLoading = true;
    /**
     * page stays 0 until loadContent(true) runs; totalPages is -1 until first computed.
     */
    private int page, totalPages = -1;
    private int totalItems = -1, itemsPerPage = -1;

    @Override
    public void loadContent(boolean isClearList) {
        if(isClearList){
            page = 1;
        }
        super.loadContent(isClearList);
    }

    abstract protected Parcelable onSaveInstanceState();

    @Override
    public void ref(int mainViewId, String actionBarTitle, String actionBarSubTitle, boolean setHomeEnabled) {

        // The recycler view's layout manager must be a LinearLayoutManager, or this cast fails.
        final RecyclerView rvVisitors = getRecyclerView();
        final LinearLayoutManager llm = (LinearLayoutManager) rvVisitors.getLayoutManager();
        rvVisitors.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = llm.getChildCount();
                    totalItemCount = llm.getItemCount();
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    if (isLoading) {
                        // Triggers when the last item is on screen: with 10 visible rows, first
                        // visible position 40 and 50 items, 40 + 10 = 50 reaches the total.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before loading so later scroll events cannot request the
                            // same page again.
                            isLoading = false;
                            Log.v(TAG, "Scrolled to the bottom!!!");

                            // Computed only once; later scrolls reuse the cached count.
                            if (totalPages == -1) {
                                try {
                                    totalPages = getTotalPages();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    throw new IllegalArgumentException(e.getMessage());
                                }
                            }

                            // At page 2 of 3 this loads page 3 without clearing the list; at page
                            // 3 nothing is loaded.
                            if (page < totalPages) {

                                Log.d(TAG, "Has more pages");
                                page++;

                                System.out.println("Page is " + page);
                                loadContent(false);

                            } else {
                                Log.d(TAG, "No more page");
                            }
                        }
                    }
                }
            }
        });

        // The listener is added before the base ref, which locates the refresh layout and creates
        // the progress manager.
        super.ref(mainViewId, actionBarTitle, actionBarSubTitle, setHomeEnabled);
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public int getPage() {
        return page;
    }

    public void setPaginationDetails(JSONObject joResp) throws JSONException {
        this.totalItems = joResp.getInt("total_results");
        // Items per page is the length of the "results" array in the given response, so it
        // reflects that one page's size.
        this.itemsPerPage = joResp.getJSONArray("results").length();
    }

    public int getTotalPages() throws JSONException {
        // Details are read from the current response only while both values are still unset.
        if (this.totalItems == -1 && this.itemsPerPage == -1) {
            setPaginationDetails(getJSONObjectData());
        }
        // Float division rounds a partial last page up: 45 results at 20 per page gives 2.25, so 3
        // pages.
        final int totalPages = (int) Math.ceil(((float) this.totalItems / this.itemsPerPage));
        Log.d(TAG, "Total pages : " + totalPages);
        Log.d(TAG, "Total items : " + this.totalItems);
        Log.d(TAG, "items per page : " + this.itemsPerPage);

        return totalPages;
    }

    abstract protected JSONObject getJSONObjectData();
}
