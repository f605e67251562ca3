/*
 * Runs the startup screen: it shows an animated logo, asks for permissions, and after a short
 * delay sends the user either to the main screen or to sign-in. Permission results come in through
 * onRequestPermissionsResult, which calls onAllPermissionGranted or onPermissionDenial. moveToMain
 * starts a background request for the latest version and, in the same pass, starts the next
 * activity and finishes. When the version reply arrives, the code is stored and updateFcm sends
 * the messaging token for the current user. After a login, AuthChooserActivity starts this
 * activity again, and the whole flow repeats.
 */
package com.calriren.dailygroc.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.auth.AuthChooserActivity;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.GifImageView;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.utils.PermissionUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class SplashActivity extends BaseAppCompatActivity implements PermissionUtils.Callback {

    /**
     * Milliseconds between the permission grant and moving on, so the splash stays visible for one
     * and a half seconds.
     */
    private static final long SPLASH_DELAY = 1500;
    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Any failure while loading the GIF is swallowed, so the screen still goes on to the
        // permission step, just without the animation.
        try {
            GifImageView gifImageView = (GifImageView) findViewById(R.id.GifImageView);
            gifImageView.setGifImageResource(R.drawable.splash_logo_gif);
        } catch (Exception e) {
        }


        // This activity is passed in as the callback, so the outcome reaches
        // onAllPermissionGranted or onPermissionDenial.
        new PermissionUtils(this, this, this).begin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled; results for any other code are ignored.
            case 1: {
                Log.d(TAG, "Grant result length: " + grantResults.length);
                boolean allGranted = true;
                // A single result that is not granted counts as a denial. An empty grantResults
                // array leaves allGranted true and is treated as all granted.
                for (int res : grantResults)
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                if (allGranted)
                    onAllPermissionGranted();
                else
                    onPermissionDenial();
                return;
            }
        }
    }

    @Override
    public void onAllPermissionGranted() {
        // The Handler is created on the main thread here, so moveToMain runs on the UI thread
        // after SPLASH_DELAY.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                moveToMain();
            }
        }, SPLASH_DELAY);
    }

    private void moveToMain() {
        final App.PrefUtils prefUtils = App.PrefUtils.getInstance(this);

        // The version request runs in the background and does not hold up the navigation below.
        // The activity may already be finished when its reply arrives.
        APIRequestBuilder apiRequestBuilder = new APIRequestBuilder("/get_latest_version_details", null)
                .addParam("type", "android");
        OkHttpUtils.getInstance().getClient().newCall(apiRequestBuilder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the OkHttp callback thread before the work is posted to the
                // UI thread, because reading the response is network I/O.
                final String stringResp = OkHttpUtils.logAndGetStringBody(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            APIResponse apiResponse = new APIResponse(stringResp);
                            int latest_version_code = apiResponse.getJSONObjectData().getInt("version_code");
                            // updateFcm is called only after this parse and save succeed, so a bad
                            // version reply also skips the token update.
                            prefUtils.getEditor().putInt("latest_version_code", latest_version_code).commit();

                            System.out.println("Latest version code saved: " + latest_version_code);

                            updateFcm();

                        } catch (APIResponse.ResponseException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });


        // Logged-in users go straight to MainActivity and everyone else goes to
        // AuthChooserActivity. This activity finishes in both branches.
        boolean isLoggedIn = App.isLoggedIn();

        if (isLoggedIn) {

            Intent intent = new Intent(this, MainActivity.class);
            // type and type_id from the launching intent are forwarded only when type is
            // non-empty. type_id is copied as it is.
            if (getIntent().getExtras() != null && getIntent().hasExtra("type")) {
                try {
                    if (getIntent().getStringExtra("type").length() > 0) {
                        intent.putExtra("type", getIntent().getStringExtra("type"));
                        intent.putExtra("type_id", getIntent().getStringExtra("type_id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            startActivity(intent);

            finish();

        } else {
            startActivityForResult(new Intent(this, AuthChooserActivity.class), AuthChooserActivity.RQ_CODE);
            finish();
        }
    }

    private void updateFcm() {
        // getToken can return null when no token exists yet, and that value is still passed as
        // fcm_id.
        String fcm_id = FirebaseInstanceId.getInstance().getToken();
        // Without a current user there is no api key, so the update is skipped and only logged.
        if (App.getCurrentUser() != null) {
            Request request = new APIRequestBuilder("/update_fcm", App.getCurrentUser().getApiKey())
                    .addParam("fcm_id", fcm_id)
                    .addParam("is_android", true)
                    .build();
            OkHttpUtils.getInstance().getClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String responseString = OkHttpUtils.logAndGetStringBody(response);
                        // The APIResponse is built only so its checks run. Problems show up as the
                        // exceptions caught below, and the object itself is not used.
                        new APIResponse(responseString);
                    } catch (APIResponse.ResponseException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Log.e(TAG, "No user logged in!");
        }
    }

    private void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            // Tries the store app's market scheme first and falls back to the web page when no
            // activity can handle market links.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A result from the sign-in chooser runs the routing again, and this time it sees the
            // stored user.
            case AuthChooserActivity.RQ_CODE:
                moveToMain();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPermissionDenial() {
        // If any permission is missing, a notice is shown and the app closes instead of going on.
        Toast.makeText(this, R.string.Insufficient_permission, Toast.LENGTH_LONG).show();
        finish();
    }
}
