/*
 * Checks a sign-up code without requesting one on open, since isGenOTPOnStartUp is false, and
 * passes the verified response to AuthChooserActivity.setResult.
 */
package com.calriren.dailygroc.activities.auth.otp;

import com.calriren.dailygroc.activities.auth.AuthChooserActivity;
import com.calriren.dailygroc.utils.APIResponse;

import org.json.JSONException;

public class SignUpOTPVerificationActivity extends BaseOTPVerificationActivity {
    @Override
    protected void onOTPVerified(APIResponse apiResponse) throws JSONException {
        // The same handling as password-free login; finish() is not called here.
        AuthChooserActivity.setResult(this, apiResponse);
    }

    @Override
    protected String getPurpose() {
        return PURPOSE_SIGN_UP;
    }

    @Override
    protected boolean isGenOTPOnStartUp() {
        return false;
    }

}
