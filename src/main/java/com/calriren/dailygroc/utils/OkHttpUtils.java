package com.calriren.dailygroc.utils;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Holds the one OkHttpClient of the app.
 */
public class OkHttpUtils {

    private static final String TAG = OkHttpUtils.class.getSimpleName();
    private static OkHttpUtils instance;
    private final OkHttpClient client;

    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Reads the body once (this closes it), logs it and returns it. Call it off the UI thread.
     */
    public static String logAndGetStringBody(Response response) throws IOException {
        final ResponseBody body = response.body();
        final String stringBody = body == null ? "" : body.string();
        Log.d(TAG, response.request().url() + " -> " + stringBody);
        return stringBody;
    }
}
