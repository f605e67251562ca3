/*
 * Lets the current user choose a new password. The button checks the field against its pattern,
 * then sends the password with the current user's api key. On success it shows the server's
 * message and closes the screen.
 */
package com.calriren.dailygroc.activities.auth;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.CustomOkHttpCallback;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.utils.SingletonToast;
import com.calriren.dailygroc.widgets.CustomEditText;

import org.json.JSONException;

public class ResetPasswordActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final CustomEditText aetPassword = (CustomEditText) findViewById(R.id.aetPassword);
        setupPasswordPanel(aetPassword);

        findViewById(R.id.bResetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invalid password stops here, and no request is sent.
                if (!aetPassword.isMatch()) {
                    return;
                }

                final String password = aetPassword.getString();
                resetPassword(password);
            }
        });
    }

    private void resetPassword(final String password) {
        // Requires a stored user. A null App.getCurrentUser() throws here.
        final APIRequestBuilder apiRequestBuilder = new APIRequestBuilder("/reset_password", App.getCurrentUser().getApiKey())
                .addParam("password", password);
        OkHttpUtils.getInstance().getClient().newCall(apiRequestBuilder.build()).enqueue(new CustomOkHttpCallback(this, apiRequestBuilder, R.string.Please_wait) {
            @Override
            public void onResponse(APIResponse apiResponse) throws JSONException {
                // Shows the message from the server's reply, then closes this screen, which
                // returns to the screen that opened it.
                SingletonToast.makeText(ResetPasswordActivity.this, apiResponse.getMessage()).show();
                ResetPasswordActivity.this.finish();
            }
        });
    }
}
