/*
 * Adapts OkHttp's Callback to the app's activity. The body is read on OkHttp's thread, and the
 * rest moves to the UI thread, where the body is parsed into an APIResponse and passed to the
 * subclass. The constructor with a loading message shows the dialog. The two-argument one shows
 * none.
 */
package com.calriren.dailygroc.utils;

import android.support.annotation.StringRes;

import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.theah64.bugmailer.core.BugMailer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

/**
 * One-shot request callback. Shows the loading dialog while the call runs, reports failures and
 * API errors through the activity, and hands only a successful response to
 * onResponse(APIResponse), on the UI thread. Nothing happens once the activity is gone or finishing.
 */
public abstract class CustomOkHttpCallback implements Callback {

    private final BaseAppCompatActivity activity;
    private final APIRequestBuilder builder;

    public CustomOkHttpCallback(BaseAppCompatActivity activity, APIRequestBuilder builder, @StringRes int loadingMessage) {
        this(activity, builder);
        if (isActivityAlive()) {
            activity.showLoadingDialog(loadingMessage);
        }
    }

    public CustomOkHttpCallback(BaseAppCompatActivity activity, APIRequestBuilder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        if (isActivityAlive()) {
            activity.handleRequestFailure();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read before the liveness check, so it is consumed and closed even when the
        // activity is already gone.
        final String stringBody = OkHttpUtils.logAndGetStringBody(response);
        if (!isActivityAlive()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity can start finishing between posting this
                // Runnable and running it.
                if (!isActivityAlive()) {
                    return;
                }
                // The loader is hidden before the subclass runs and on both error paths, so no
                // path leaves it on screen once a response arrived.
                activity.hideLoadingDialog();
                try {
                    onResponse(new APIResponse(stringBody));
                } catch (APIResponse.ResponseException e) {
                    e.printStackTrace();
                    activity.manageNetworkError(e);
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.manageNetworkError(e);
                    // Only parse errors are mailed, with the builder, whose toString gives the
                    // route and params; a ResponseException is only passed to the activity.
                    BugMailer.report(e, builder);
                }
            }
        });
    }

    /**
     * Runs on the UI thread with a parsed response; a JSONException thrown here is handled like a
     * malformed body.
     */
    public abstract void onResponse(APIResponse response) throws JSONException;
}
