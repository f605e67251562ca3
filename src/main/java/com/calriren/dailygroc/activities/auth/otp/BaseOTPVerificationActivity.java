/*
 * Shows a code-entry screen for the mobile number passed in as the "mobile" extra, asks the server
 * to send or resend a one-time code, counts down before offering a resend, and submits the typed
 * code for checking. Subclasses supply the purpose string, whether a code is requested as soon as
 * the screen opens, and what happens once the code is accepted. Request and resend share one call
 * field and the same reply handling: on success the server's message is toasted and the countdown
 * restarts, on a network failure the resend button reappears. OkHttp callbacks run off the main
 * thread, so every view change is posted through runOnUiThread, and onDestroy cancels both calls
 * and the timer.
 */
package com.calriren.dailygroc.activities.auth.otp;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.CustomOkHttpCallback;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.utils.ProgressManager;
import com.calriren.dailygroc.utils.SingletonToast;
import com.calriren.dailygroc.widgets.CustomEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public abstract class BaseOTPVerificationActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final String logTag = BaseOTPVerificationActivity.class.getSimpleName();

    /**
     * Countdown length in milliseconds, 20000 = 20 seconds, before the resend button is shown
     * again.
     */
    public static final long EXPIRY_TIME_IN_MILLIS = 20000;
    /**
     * Purpose values go to the server as the "purpose" parameter of the request and resend calls;
     * each subclass returns one from getPurpose.
     */
    protected static final String PURPOSE_SIGN_UP = "SIGNUP";
    protected static final String PURPOSE_RESET_PASSWORD = "RESET_PASSWORD";
    protected static final String PURPOSE_LOGIN_WITHOUT_PASSWORD = "LOGIN_WITHOUT_PASSWORD";

    private TextView tvOTPTimer;
    private Button bResendOTP;

    private String mobile;

    private ProgressManager progressMan;
    /**
     * Holds whichever request or resend call was started last, so onDestroy cancels only that one
     * and the callbacks' cancel check looks at it.
     */
    private Call otpRequestCall;
    private CustomEditText aetOTPCode;
    private Call otpVerificationCall;
    /**
     * Replaced each time startOTPTimer runs; onDestroy cancels the current one.
     */
    private CountDownTimer otpTimer;

    public static final int RQ_CODE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        configSupportActionBar();

        // The mobile number must come in the launching intent; it is shown in aetMobile and sent
        // with every call below.
        mobile = this.getStringOrThrow("mobile");
        Log.d("X", "Mobile is " + mobile);
        CustomEditText aetMobile = (CustomEditText) findViewById(R.id.aetMobile);
        aetMobile.setText(mobile);

        tvOTPTimer = (TextView) findViewById(R.id.tvOTPTimer);
        tvOTPTimer.setCompoundDrawablePadding(10);
        IconDrawable drawable = new IconDrawable(this, FontAwesomeIcons.fa_clock_o).sizeDp(14);
        tvOTPTimer.setCompoundDrawables(drawable, null, null, null);

        aetOTPCode = (CustomEditText) findViewById(R.id.aetOTPCode);
        // The message aetOTPCode is given for an invalid code; verifyOTP relies on its isMatch
        // check.
        aetOTPCode.setErrorMessage(R.string.Invalid_OTP);
        progressMan = new ProgressManager(this, R.id.llActivityOtpVerify, null);

        bResendOTP = (Button) findViewById(R.id.bResendOTP);
        bResendOTP.setOnClickListener(this);

        View bVerify = findViewById(R.id.submit);
        bVerify.setOnClickListener(this);

        // Subclasses returning true ask the server for a code at once; the others only start the
        // countdown, with no request sent.
        if (isGenOTPOnStartUp()) {
            requestOTP();
        } else {
            startOTPTimer();
        }
    }

    private void requestOTP() {
        // The loading view stays up until one of the callbacks calls showMainView on the UI
        // thread.
        progressMan.showLoading(R.string.Requesting_OTP);
        APIRequestBuilder requestBuilder = new APIRequestBuilder("/request_otp", null);
        requestBuilder.addParam("mobile", mobile)
                .addParam("purpose", getPurpose());

        Request otpRequest = requestBuilder.build();

        otpRequestCall = OkHttpUtils.getInstance().getClient().newCall(otpRequest);
        otpRequestCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // OkHttp reports a cancelled call through onFailure, so this check keeps a call
                // cancelled in onDestroy from touching the views of a destroyed screen.
                if (!otpRequestCall.isCanceled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressMan.showMainView();
                            bResendOTP.setVisibility(View.VISIBLE);
                            getDialogUtils().showErrorDialog(R.string.Network_error_occurred);
                        }
                    });
                }
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, and only the resulting string is
                // passed to the UI thread.
                final String stringResp = OkHttpUtils.logAndGetStringBody(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressMan.showMainView();
                        try {
                            // The constructor can fail in two ways: a JSONException gives a
                            // generic server-error dialog, while a ResponseException shows its own
                            // message and brings the resend button back.
                            APIResponse apiResponse = new APIResponse(stringResp);
                            SingletonToast.makeText(BaseOTPVerificationActivity.this, apiResponse.getMessage())
                                    .show();
                            // The countdown starts only after the server has accepted the request.
                            startOTPTimer();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getDialogUtils().showErrorDialog(R.string.server_error);
                        } catch (APIResponse.ResponseException e) {
                            e.printStackTrace();
                            getDialogUtils().showErrorDialog(e.getMessage());
                            bResendOTP.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sent as "purpose" with /request_otp and /resend_otp; /verify_otp does not send it.
     */
    protected abstract String getPurpose();

    private void startOTPTimer() {
        tvOTPTimer.setVisibility(View.VISIBLE);
        // Hiding resend while the countdown runs blocks another request until onFinish or a failed
        // call shows the button again.
        bResendOTP.setVisibility(View.GONE);
        // Ticks every 1000 ms. For example, with 19000 ms left, min = 0 and sec = 19 % 60 = 19, so
        // the label reads "0:19"; a value of 65000 would read "1:05".
        otpTimer = new CountDownTimer(EXPIRY_TIME_IN_MILLIS, 1000) {
            public void onTick(long millisUntilFinished) {
                long min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
                tvOTPTimer.setText(String.format(Locale.getDefault(), "%s:%02d", min, sec));
            }

            public void onFinish() {
                tvOTPTimer.setVisibility(View.GONE);
                bResendOTP.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Only the resend and submit buttons are handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.bResendOTP: {
                resendOTP();
            }
            break;

            case R.id.submit: {
                verifyOTP();
            }
            break;
        }
    }

    /**
     * Same flow as requestOTP but against /resend_otp; it overwrites otpRequestCall, so onDestroy
     * and the cancel check see this newer call.
     */
    private void resendOTP() {
        progressMan.showLoading(R.string.Requesting_OTP);
        APIRequestBuilder requestBuilder = new APIRequestBuilder("/resend_otp", null);
        requestBuilder.addParam("mobile", mobile)
                .addParam("purpose", getPurpose());

        Request otpRequest = requestBuilder.build();
        otpRequestCall = OkHttpUtils.getInstance().getClient().newCall(otpRequest);
        otpRequestCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (!otpRequestCall.isCanceled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressMan.showMainView();
                            bResendOTP.setVisibility(View.VISIBLE);
                            getDialogUtils().showErrorDialog(R.string.Network_error_occurred);
                        }
                    });
                }
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String stringResp = OkHttpUtils.logAndGetStringBody(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressMan.showMainView();
                        try {
                            APIResponse apiResponse = new APIResponse(stringResp);
                            SingletonToast.makeText(BaseOTPVerificationActivity.this, apiResponse.getMessage())
                                    .show();
                            startOTPTimer();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getDialogUtils().showErrorDialog(R.string.server_error);
                        } catch (APIResponse.ResponseException e) {
                            e.printStackTrace();
                            getDialogUtils().showErrorDialog(e.getMessage());
                            bResendOTP.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(logTag, "SMS Listener registered");
    }

    @Override
    protected void onStop() {
        Log.d(logTag, "Unregistering SMS listener");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A closed screen takes no more replies or ticks.
        if (otpRequestCall != null) {
            otpRequestCall.cancel();
        }
        if (otpVerificationCall != null) {
            otpVerificationCall.cancel();
        }
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        super.onDestroy();
    }

    private void verifyOTP() {
        // If the typed code fails isMatch, nothing is sent and no call is made.
        if (aetOTPCode.isMatch()) {
            String otp = aetOTPCode.getString();

            APIRequestBuilder requestBuilder = new APIRequestBuilder("/verify_otp", null);
            // The request carries the code, is_android = true, the Firebase token through
            // addOptionalParam, and the mobile number.
            requestBuilder.addParam("otp_code", otp)
                    .addParam("is_android", true)
                    .addOptionalParam("fcm_id", FirebaseInstanceId.getInstance().getToken())
                    .addParam("mobile", mobile);

            // Kept in a field so onDestroy can cancel an open verification.
            otpVerificationCall = OkHttpUtils.getInstance().getClient().newCall(requestBuilder.build());
            // CustomOkHttpCallback is given this activity, the builder and the Verifying_OTP text;
            // only the override for a successful APIResponse is defined here.
            otpVerificationCall.enqueue(new CustomOkHttpCallback(this, requestBuilder, R.string.Verifying_OTP) {
                @Override
                public void onResponse(final APIResponse apiResponse) throws JSONException {
                    SingletonToast.makeText(BaseOTPVerificationActivity.this, apiResponse.getMessage())
                            .show();
                    // Any JSONException thrown by the subclass goes back out through this
                    // onResponse, which declares it.
                    onOTPVerified(apiResponse);
                }
            });
        }
    }

    /**
     * true means onCreate calls requestOTP; false means it only calls startOTPTimer.
     */
    protected abstract boolean isGenOTPOnStartUp();

    /**
     * Called on a successful verification, after the server's message has been toasted.
     */
    protected abstract void onOTPVerified(APIResponse apiResponse) throws JSONException;

}
