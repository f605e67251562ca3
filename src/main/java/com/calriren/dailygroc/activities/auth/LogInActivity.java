/*
 * Logs an existing user in with mobile and password, or hands off to an OTP screen for login
 * without a password. The mobile number comes in as an extra and fills the mobile field. A
 * successful password login finishes through AuthChooserActivity.setResult. A successful OTP
 * result is passed up unchanged, so either path should give the chooser the same user extras.
 */
package com.calriren.dailygroc.activities.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.auth.otp.BaseOTPVerificationActivity;
import com.calriren.dailygroc.activities.auth.otp.LogInWithOutPasswordOTPActivity;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.CustomOkHttpCallback;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.widgets.CustomEditText;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;

public class LogInActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Same value as AuthChooserActivity.RQ_CODE. Each value is only matched by the activity that
     * starts its screens with it, so they do not clash.
     */
    public static final int RQ_CODE = 1;
    private CustomEditText.EditTextValidator editTextValidator;
    private CustomEditText aetMobile;
    private CustomEditText aetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final String mobile = getStringOrThrow("mobile");

        aetMobile = (CustomEditText) findViewById(R.id.aetMobile);
        aetMobile.setText(mobile);
        setMobileValidation(aetMobile);

        aetPassword = (CustomEditText) findViewById(R.id.aetPassword);
        setupPasswordPanel(aetPassword);

        // The validator covers mobile and password together, and logIn checks it before building
        // any request.
        editTextValidator = new CustomEditText.EditTextValidator(aetMobile, aetPassword);

        // OnClickListeners
        findViewById(R.id.bLogIn).setOnClickListener(this);
        findViewById(R.id.bLogInWithOutPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bLogIn:
                logIn();
                break;
            case R.id.bLogInWithOutPassword:
                Intent intent = new Intent(this, LogInWithOutPasswordOTPActivity.class);
                intent.putExtra("mobile", aetMobile.getString());
                // The request code is local to this screen and is matched in onActivityResult.
                startActivityForResult(intent, BaseOTPVerificationActivity.RQ_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case BaseOTPVerificationActivity.RQ_CODE:
                if (resultCode == RESULT_OK) {
                    // The OTP screen's result intent is forwarded as it is, so it has to carry the
                    // extras AuthChooserActivity reads.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void logIn() {
        if (!editTextValidator.isAllValid()) {
            return;
        }

        // The push token goes through addOptionalParam, unlike the other fields, because getToken
        // may return null.
        final APIRequestBuilder apiRequestBuilder = new APIRequestBuilder("/login1", null)
                .addParam("mobile", aetMobile.getString())
                .addParam("password", aetPassword.getString())
                .addParam("is_android", true)
                .addOptionalParam("fcm_id", FirebaseInstanceId.getInstance().getToken());
        OkHttpUtils.getInstance().getClient().newCall(apiRequestBuilder.build()).enqueue(new CustomOkHttpCallback(this, apiRequestBuilder, R.string.Authenticating_credentials) {
            @Override
            public void onResponse(APIResponse apiResponse) throws JSONException {
                // On success, setResult turns the user data in the reply into the result intent
                // and finishes this screen.
                AuthChooserActivity.setResult(LogInActivity.this, apiResponse);
            }
        });
    }
}
