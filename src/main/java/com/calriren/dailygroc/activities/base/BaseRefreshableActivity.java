/*
 * Loads a screen's content over HTTP into a container that shows loading, error with retry, or the
 * main view, and reloads it on swipe-to-refresh. Subclasses supply the request through
 * getRequestBuilder and consume the parsed result in handleAPIResponse. ref must run after the
 * layout is set and before loadContent, since it creates the SwipeRefreshLayout and
 * ProgressManager that loadContent uses; onBeforeFirstContentLoad does both in that order.
 * onDestroy cancels the pending call and delayed work so no result reaches a destroyed activity.
 */
package com.calriren.dailygroc.activities.base;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.ViewParent;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.utils.ProgressManager;
import com.theah64.bugmailer.core.BugMailer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

public abstract class BaseRefreshableActivity extends BaseAppCompatActivity {

    protected ProgressManager progressMan;

    private static final String TAG = BaseRefreshableActivity.class.getSimpleName();
    private SwipeRefreshLayout srl;

    /**
     * Only the latest request is tracked; each loadContent replaces it, so onDestroy cancels just
     * that one.
     */
    private Call theCall;
    /**
     * Runs the delayed response for screens that have no request to send.
     */
    private final Handler handler = new Handler();

    protected void onBeforeFirstContentLoad(final int containerViewId, String title, String subTitle, boolean home) {

        ref(containerViewId, title, subTitle, home);

        loadContent(true);
    }

    public void ref(final int containerViewId, String title, String subTitle, boolean home) {

        if (home) {
            configSupportActionBar();
        }


        //Start : Swipe to refresh code
        ViewParent vp = findViewById(containerViewId).getParent();
        // The container must have a SwipeRefreshLayout among its ancestors; the loop climbs
        // parents until it reaches one.
        while (!(vp instanceof SwipeRefreshLayout)) {
            vp = vp.getParent();
        }

        srl = (SwipeRefreshLayout) vp;
        srl.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContent(true);
            }
        });
        //End : SwipeRefresh code

        //Start : ProgressManager code
        progressMan = new ProgressManager(this, containerViewId, new ProgressManager.Callback() {
            @Override
            public void onRetryButtonClicked() {
                loadContent(true);
            }
        });
        //End : ProgressManager code


        final ActionBar actionBar = getSupportActionBar();

        if (title != null) {
            actionBar.setTitle(title);
        }

        if (subTitle != null) {
            actionBar.setSubtitle(subTitle);
        }
    }

    protected void onBeforeFirstContentLoad(final int containerViewId, String title) {
        onBeforeFirstContentLoad(containerViewId, null, title, true);
    }

    protected void onBeforeFirstContentLoad(final int containerViewId) {
        onBeforeFirstContentLoad(containerViewId, null, null, false);
    }

    public void loadContent(final boolean isClearList) {

        // The swipe spinner is stopped because the ProgressManager shows its own loading state
        // while the request runs.
        srl.setRefreshing(false);

        progressMan.showLoading(getLoadingMessage());

        final APIRequestBuilder apiRequestBuilder = getRequestBuilder();
        // A null builder means there is nothing to fetch: after 1500 ms, handleAPIResponse gets a
        // null response instead.
        if (apiRequestBuilder != null) {

            theCall = OkHttpUtils.getInstance().getClient().newCall(apiRequestBuilder.build());

            theCall.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    e.printStackTrace();

                    // Cancellation from onDestroy also ends in onFailure; skipping it keeps an
                    // error from being shown on a closed screen.
                    if (!call.isCanceled()) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onError(getString(R.string.Network_error_occurred));
                            }
                        });

                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body is read here on the OkHttp thread; parsing and view updates then
                    // move to the UI thread.
                    final String stringResp = OkHttpUtils.logAndGetStringBody(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                final APIResponse apiResponse = new APIResponse(stringResp);
                                handleAPIResponse(isClearList, apiResponse);
                                // The main view is shown only when handling succeeds; either
                                // exception leaves the error state showing.
                                progressMan.showMainView();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onServerError();
                                BugMailer.report(e, apiRequestBuilder);
                            } catch (APIResponse.ResponseException e) {
                                e.printStackTrace();
                                onError(e.getMessage());
                            }

                        }
                    });
                }
            });

        } else {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        handleAPIResponse(isClearList, null);
                        progressMan.showMainView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onServerError();
                    }

                }
            }, 1500);
        }
    }

    protected void onError(String errorMsg) {
        progressMan.showError(errorMsg);
    }

    @Override
    protected void onDestroy() {
        // Nothing reaches this activity after destroy: neither a late response nor the delayed
        // null response.
        if (theCall != null && !theCall.isCanceled()) {
            theCall.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void onServerError() {
        onError(getString(R.string.server_error));
    }

    protected String getLoadingMessage() {
        return getString(R.string.Loading);
    }

    protected abstract APIRequestBuilder getRequestBuilder();

    protected abstract void handleAPIResponse(boolean isClearList, APIResponse apiResponse) throws JSONException;
}
