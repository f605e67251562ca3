/*
 * Registers a new user from mobile, name, password and an optional email, then sends them to OTP
 * verification for that mobile. The mobile comes from the chooser as an extra. The OTP screen's
 * result is passed back to AuthChooserActivity unchanged. This screen finishes once OTP
 * verification returns, whether or not it succeeded.
 */
package com.calriren.dailygroc.activities.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.auth.otp.BaseOTPVerificationActivity;
import com.calriren.dailygroc.activities.auth.otp.SignUpOTPVerificationActivity;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.CustomOkHttpCallback;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.widgets.CustomEditText;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;

public class SignUpActivity extends BaseAppCompatActivity {
    /**
     * Differs from LogInActivity.RQ_CODE (1), although AuthChooserActivity treats both results the
     * same way.
     */
    public static final int RQ_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        configSupportActionBar();

        final String mobile = getStringOrThrow("mobile");

        final CustomEditText aetMobile = (CustomEditText) findViewById(R.id.aetMobile);
        setMobileValidation(aetMobile);
        aetMobile.setText(mobile);

        final CustomEditText aetName = (CustomEditText) findViewById(R.id.aetName);
        final CustomEditText aetPassword = (CustomEditText) findViewById(R.id.aetPassword);
        setupPasswordPanel(aetPassword);

        final CustomEditText cetEmail = (CustomEditText) findViewById(R.id.cetEmail);
        // The email field uses the platform email pattern but is left out of the validator below,
        // which is what keeps it optional.
        cetEmail.setRegEx(Patterns.EMAIL_ADDRESS);
        cetEmail.setErrorMessage(R.string.Invalid_email);

        // Only these three fields have to be valid before a request is built.
        final CustomEditText.EditTextValidator editTextValidator = new CustomEditText.EditTextValidator(aetMobile, aetName, aetPassword);

        findViewById(R.id.bSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editTextValidator.isAllValid()) {
                    return;
                }

                // When getString gives null, the email is sent as null. Any other text must match
                // the email pattern, or the tap stops here without a request.
                final String email;
                {
                    final String _email = cetEmail.getString();
                    if (_email == null) {
                        email = null;
                    } else {
                        if (!cetEmail.isMatch()) {
                            return;
                        }
                        email = _email;
                    }
                }
                final String name = aetName.getString();
                final String mobile = aetMobile.getString();
                final String password = aetPassword.getString();

                signUp(mobile, name, email, password);
            }
        });
    }

    private void signUp(final String mobile, String name, String email, String password) {
        // guest_api_key is always sent as an empty string. email and fcm_id go through
        // addOptionalParam, so their null values are handled by that method.
        final APIRequestBuilder apiRequestBuilder = new APIRequestBuilder("/sign_up1", null)
                .addParam("mobile", mobile)
                .addParam("is_android", true)
                .addParam("name", name)
                .addOptionalParam("fcm_id", FirebaseInstanceId.getInstance().getToken())
                .addOptionalParam("email", email)
                .addParam("password", password)
                .addParam("guest_api_key", "");
        OkHttpUtils.getInstance().getClient().newCall(apiRequestBuilder.build()).enqueue(new CustomOkHttpCallback(this, apiRequestBuilder, R.string.Please_wait) {
            @Override
            public void onResponse(APIResponse apiResponse) throws JSONException {
                // The sign-up reply is not read; a success only moves on to OTP verification for
                // the same mobile.
                Intent intent = new Intent(SignUpActivity.this, SignUpOTPVerificationActivity.class);
                intent.putExtra("mobile", mobile);
                SignUpActivity.this.startActivityForResult(intent, BaseOTPVerificationActivity.RQ_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case BaseOTPVerificationActivity.RQ_CODE:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                }
                // finish runs for any OTP result. Backing out of OTP therefore also closes sign-up
                // and hands the chooser a cancelled result, which leaves the chooser on screen.
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
