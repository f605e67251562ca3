package com.calriren.dailygroc.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the app needs. Only READ_PHONE_STATE is needed (the guest login
 * reads the telephony id). The answer to a request goes to the activity's
 * onRequestPermissionsResult under request code 1, which then calls the callback itself.
 * App's "is_all_permission_set" key is not touched: it means "welcome shown".
 */
public class PermissionUtils {

    private static final int RQ_CODE_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    private final Context context;
    private final Callback callback;
    private final Activity activity;

    public PermissionUtils(Context context, Callback callback, Activity activity) {
        this.context = context;
        this.callback = callback;
        this.activity = activity;
    }

    public void begin() {
        final List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Always granted below API 23.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onAllPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), RQ_CODE_PERMISSIONS);
        }
    }

    public interface Callback {
        void onAllPermissionGranted();

        void onPermissionDenial();
    }
}
