/*
 * Takes a mobile number, asks the server whether a user with that number exists, and opens
 * LogInActivity or SignUpActivity for it. A skip link signs up a guest keyed to the device
 * instead. Both child screens report back through onActivityResult with the user fields as extras;
 * these are stored with App.setUser and the app then restarts from SplashActivity. The static
 * setResult is how those child screens turn a server reply into that result intent and close
 * themselves.
 */
package com.calriren.dailygroc.activities.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.activities.SplashActivity;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.models.User;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.CustomOkHttpCallback;
import com.calriren.dailygroc.utils.DarKnight;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.widgets.CustomEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthChooserActivity extends BaseAppCompatActivity {

    /**
     * The request code SplashActivity uses to start this screen and matches in its own
     * onActivityResult.
     */
    public static final int RQ_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithButterKnife(R.layout.activity_auth_chooser);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final CustomEditText aetMobile = (CustomEditText) findViewById(R.id.aetMobile);
        setMobileValidation(aetMobile);

        findViewById(R.id.bContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the field matches the pattern set by setMobileValidation.
                if (!aetMobile.isMatch()) {
                    return;
                }
                final String mobile = aetMobile.getString();
                checkIfUserExists(mobile);
            }
        });


        findViewById(R.id.tvSkipLogIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipLogin();
            }
        });

    }

    /**
     * Avoids repeating the brand. With manufacturer "abc" and model "abc z5", the model starts
     * with the manufacturer, so the result is "ABC Z5". With model "z5", only the manufacturer is
     * uppercased, giving "ABC z5".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }

    public void onSkipLogin() {
        final TelephonyManager mTelephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);

        // The device id cannot be read without READ_PHONE_STATE, so without it the tap silently
        // does nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The guest id joins the device name and the telephony device id and passes the result
        // through DarKnight.getEncrypted before it is sent.
        String device_id = DarKnight.getEncrypted(getDeviceName() + mTelephonyManager.getDeviceId());
        final APIRequestBuilder apiRequestBuilder = new APIRequestBuilder("/guest_sign_up", null)
                .addParam("device_id", device_id);
        OkHttpUtils.getInstance().getClient().newCall(apiRequestBuilder.build()).enqueue(new CustomOkHttpCallback(this, apiRequestBuilder, R.string.Please_wait) {
            @Override
            public void onResponse(APIResponse apiResponse) throws JSONException {
                JSONObject jsonObject = apiResponse.getJSONObjectData();
                String api_key = jsonObject.getString("api_key");
                // A guest user holds only the api key: name, mobile and email are null and reward
                // points are 0.
                App.setUser(new User(null, null, null, api_key, 0));
                Intent intent = new Intent(AuthChooserActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the
                // task. This screen itself is not finished here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AuthChooserActivity.this.startActivity(intent);
            }
        });
    }

    private void checkIfUserExists(final String mobile) {
        final APIRequestBuilder apiRequestBuilder = new APIRequestBuilder("/is_user_exist", null)
                .addParam("mobile", mobile);
        OkHttpUtils.getInstance().getClient().newCall(apiRequestBuilder.build()).enqueue(new CustomOkHttpCallback(this, apiRequestBuilder, R.string.Please_wait) {
            @Override
            public void onResponse(APIResponse apiResponse) throws JSONException {
                // The server's is_user_exists flag chooses between login and sign-up. The mobile
                // is passed along so the next screen can fill it in.
                boolean is_user_exists = apiResponse.getJSONObjectData().getBoolean("is_user_exists");
                if (is_user_exists) {
                    Intent intent = new Intent(AuthChooserActivity.this, LogInActivity.class);
                    intent.putExtra("mobile", mobile);
                    AuthChooserActivity.this.startActivityForResult(intent, LogInActivity.RQ_CODE);
                } else {
                    Intent intent = new Intent(AuthChooserActivity.this, SignUpActivity.class);
                    intent.putExtra("mobile", mobile);
                    AuthChooserActivity.this.startActivityForResult(intent, SignUpActivity.RQ_CODE);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Login and sign-up use request codes 1 and 2 but are handled the same way. A result
            // other than RESULT_OK leaves this screen open for another try.
            case LogInActivity.RQ_CODE:
            case SignUpActivity.RQ_CODE:
                if (resultCode == RESULT_OK) {
                    final String name = data.getStringExtra("name");
                    final String mobile = data.getStringExtra("mobile");
                    final String email = data.getStringExtra("email");
                    final String apiKey = data.getStringExtra("api_key");
                    // A missing reward_points extra becomes -1, which can be told apart from a
                    // real zero.
                    final int reward_points = data.getIntExtra("reward_points", -1);
                    App.setUser(new User(name, mobile, email, apiKey, reward_points));
                    setResult(RESULT_OK);
                    // Restarting at SplashActivity runs its routing again; it now finds the stored
                    // user and goes to MainActivity.
                    startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Reads the user from the reply data, copies its fields into the same extras onActivityResult
     * reads, and closes the caller with RESULT_OK. If reading the data throws, the caller is not
     * finished.
     */
    public static void setResult(Activity activity, APIResponse apiResponse) throws JSONException {
        final User user = User.parse(apiResponse.getJSONObjectData());
        Intent intent = new Intent();
        intent.putExtra("name", user.getName());
        intent.putExtra("api_key", user.getApiKey());
        intent.putExtra("mobile", user.getMobile());
        intent.putExtra("email", user.getEmail());
        intent.putExtra("reward_points", user.getRewardPoints());
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }
}
