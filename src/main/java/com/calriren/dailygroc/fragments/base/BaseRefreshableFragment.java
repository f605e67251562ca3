/*
 * Loads a fragment's content from the API and manages the loading, error and pull-to-refresh views
 * around it. A subclass calls onBeforeFirstContentLoad from onCreateView; that runs ref, which
 * sets up the swipe-refresh layout, the progress manager and the action bar, and then
 * loadContent(true). loadContent sends the request from getRequestBuilder through OkHttp, moves to
 * the UI thread to build an APIResponse and pass it to handleAPIResponse, and shows an error
 * dialog on failure. ref must run before loadContent, since loadContent uses the progress manager
 * that ref creates.
 */
package com.calriren.dailygroc.fragments.base;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.utils.ProgressManager;
import com.theah64.bugmailer.core.BugMailer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public abstract class BaseRefreshableFragment extends BaseFragment {


    private static final String TAG = BaseRefreshableFragment.class.getSimpleName();
    protected ProgressManager progressMan;
    private SwipeRefreshLayout srl;
    /**
     * Only the most recent request is kept, so onDestroy cancels just that one.
     */
    private Call theCall;
    /**
     * Runs the delayed local load when there is no request to send.
     */
    private final Handler handler = new Handler();

    protected abstract int getFragmentHolder();

    protected abstract View getFragmentRootLayout();

    public ProgressManager getProgressMan() {
        return progressMan;
    }

    protected void onBeforeFirstContentLoad(int mainViewId, String actionBarTitle, String actionBarSubTitle, boolean setHomeEnabled) {
        ref(mainViewId, actionBarTitle, actionBarSubTitle, setHomeEnabled);
        loadContent(true);
    }

    public void ref(int mainViewId, String actionBarTitle, String actionBarSubTitle, boolean setHomeEnabled) {

        if (setHomeEnabled) {
            ((BaseAppCompatActivity) getActivity()).configSupportActionBar();
        }

        // The view with mainViewId must exist in the root layout, or an IllegalArgumentException
        // is thrown.
        ViewParent viewGroup = (ViewGroup) getFragmentRootLayout().findViewById(mainViewId);

        if (viewGroup == null) {
            throw new IllegalArgumentException("Couldn't find mainViewId from the given fragment");
        }

        // Walks up from the main view to the nearest SwipeRefreshLayout, so when refreshable one
        // must enclose the main view; when not refreshable the loop is skipped and srl stays null.
        while (isRefreshable() && !(viewGroup instanceof SwipeRefreshLayout)) {
            viewGroup = viewGroup.getParent();
        }

        if (isRefreshable()) {
            srl = (SwipeRefreshLayout) viewGroup;
            srl.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);

            srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadContent(true);
                }
            });
        }

        // A retry from the progress view reloads with a cleared list.
        progressMan = new ProgressManager(getActivity(), R.id.flMain, new ProgressManager.Callback() {
            @Override
            public void onRetryButtonClicked() {
                loadContent(true);
            }
        });

        final ActionBar supportActionBar = ((BaseAppCompatActivity) getActivity()).getSupportActionBar();


        // A null title or subtitle leaves the current action bar text unchanged.
        if (actionBarTitle != null) {
            supportActionBar.setTitle(actionBarTitle);
        }
        if (actionBarSubTitle != null) {
            supportActionBar.setSubtitle(actionBarSubTitle);
        }

    }

    /**
     * Called when first loads, doesn't include pagination etc.
     */

    protected void onBeforeFirstContentLoad(int mainViewId, String actionBarTitle) {
        // The string becomes the subtitle, the title is left unchanged and home is enabled.
        onBeforeFirstContentLoad(mainViewId, null, actionBarTitle, true);
    }

    protected void onBeforeFirstContentLoad(int mainViewId) {
        onBeforeFirstContentLoad(mainViewId, null, null, false);
    }

    public void loadContent(final boolean isClearList) {

        if (srl != null) {
            // Stops the swipe spinner, since the progress manager shows its own loading view.
            srl.setRefreshing(false);
        }

        progressMan.showLoading(getLoadingMessage());
        final APIRequestBuilder apiRequestBuilder = getRequestBuilder();

        // When getRequestBuilder returns null nothing is fetched; handleAPIResponse gets a null
        // response after a 1500 ms delay instead.
        if (apiRequestBuilder != null) {

            theCall = OkHttpUtils.getInstance().getClient().newCall(apiRequestBuilder.build());

            theCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // Cancelled calls, such as the one cancelled in onDestroy, show no error.
                    if (!call.isCanceled()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onError(getString(R.string.Network_error_occurred));
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {

                    // The body is read here on OkHttp's background thread, before switching to the
                    // UI thread where views are touched.
                    final String stringResp = OkHttpUtils.logAndGetStringBody(response);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                final APIResponse apiResponse = new APIResponse(stringResp);

                                handleAPIResponse(isClearList, apiResponse);
                                progressMan.showMainView();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse errors show the generic server error and are reported
                                // along with the request builder.
                                onServerError(e.getMessage());

                                Log.d("Alex", "Reporting to bug mailer");
                                BugMailer.report(e, apiRequestBuilder);

                            } catch (APIResponse.ResponseException e) {
                                e.printStackTrace();
                                // Errors raised by the response itself show their own message.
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
                        onServerError(e.getMessage());
                    }


                }
            }, 1500);
        }
    }

    protected abstract APIRequestBuilder getRequestBuilder();

    /**
     * Runs on the UI thread; response is null when getRequestBuilder returned null.
     */
    protected abstract void handleAPIResponse(boolean isClearList, APIResponse response) throws JSONException;

    protected void onError(String errorMsg) {
        // Confirming the dialog leaves this screen through a back press and switches the progress
        // manager back to the main view.
        getDialogUtils().showErrorDialog(errorMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().onBackPressed();
                progressMan.showMainView();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a late response, or the delayed null response, from reaching this
        // fragment after destroy.
        if (theCall != null && !theCall.isCanceled()) {
            theCall.cancel();
        }
        handler.removeCallbacksAndMessages(null);

        // progressMan is created in ref, so this expects ref to have run.
        progressMan.showMainView();
        super.onDestroy();
    }

    public boolean isRefreshable() {
        // Subclasses return false to skip the swipe-refresh lookup in ref.
        return true;
    }

    protected void onServerError(String errorMsg) {
        // The given message is not shown; the user always sees the generic server_error string.
        onError(getString(R.string.server_error));
    }

    protected String getLoadingMessage() {
        return getString(R.string.Loading);
    }
}
