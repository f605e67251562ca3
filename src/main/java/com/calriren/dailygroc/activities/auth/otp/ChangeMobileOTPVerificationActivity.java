/*
 * Checks a code for the CHANGE_MOBILE purpose without requesting one on open, then returns
 * RESULT_OK to the caller and closes.
 */
package com.calriren.dailygroc.activities.auth.otp;

import android.app.Activity;

import com.calriren.dailygroc.utils.APIResponse;

import org.json.JSONException;

public class ChangeMobileOTPVerificationActivity extends BaseOTPVerificationActivity {

    private static final String PURPOSE_CHANGE_MOBILE = "CHANGE_MOBILE";

    @Override
    protected void onOTPVerified(APIResponse apiResponse) throws JSONException {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected String getPurpose() {
        return PURPOSE_CHANGE_MOBILE;
    }

    @Override
    protected boolean isGenOTPOnStartUp() {
        return false;
    }

}
