package com.calriren.dailygroc.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * One shared Toast: a new one cancels the previous, so rapid toasts do not queue. Uses the
 * application context; a null context falls back to the last one seen, or the current application.
 */
public class SingletonToast {

    private static Toast toast;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static Toast makeText(Context context, @StringRes int messageId) {
        return makeText(context, getContext(context).getString(messageId));
    }

    public static Toast makeText(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(context), message, Toast.LENGTH_SHORT);
        return toast;
    }

    private static Context getContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        } else if (appContext == null) {
            try {
                appContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("No context for the toast", e);
            }
        }
        return appContext;
    }
}
