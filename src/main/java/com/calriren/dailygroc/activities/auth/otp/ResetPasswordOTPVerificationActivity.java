/*
 * Checks a code for a password reset, requesting one as soon as the screen opens, then returns
 * RESULT_OK to the caller and closes.
 */
package com.calriren.dailygroc.activities.auth.otp;

import android.app.Activity;

import com.calriren.dailygroc.utils.APIResponse;

import org.json.JSONException;

public class ResetPasswordOTPVerificationActivity extends BaseOTPVerificationActivity {

    @Override
    protected void onOTPVerified(APIResponse apiResponse) throws JSONException {
        // Only RESULT_OK is set, with no data; the caller learns from the result code that
        // verification succeeded.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected String getPurpose() {
        return PURPOSE_RESET_PASSWORD;
    }

    @Override
    protected boolean isGenOTPOnStartUp() {
        return true;
    }

}
