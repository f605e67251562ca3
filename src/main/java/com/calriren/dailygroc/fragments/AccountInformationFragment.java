/*
 * Shows the signed-in user's name, email and mobile and lets each be changed through an input
 * dialog. The base refreshable fragment loads the page with the request from getRequestBuilder and
 * hands the reply to handleAPIResponse. That method fills the three text views and caches reward
 * points in preferences. A click on an edit icon picks the route, parameter and validation
 * settings, shows the dialog, and on valid input posts the change. Name and email are updated on
 * screen straight from the server reply, while a mobile change first goes through an OTP activity
 * whose result arrives in onActivityResult.
 */
package com.calriren.dailygroc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.auth.ResetPasswordActivity;
import com.calriren.dailygroc.activities.auth.otp.BaseOTPVerificationActivity;
import com.calriren.dailygroc.activities.auth.otp.ChangeMobileOTPVerificationActivity;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.fragments.base.BaseRefreshableFragment;
import com.calriren.dailygroc.models.User;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.CustomOkHttpCallback;
import com.calriren.dailygroc.utils.InputDialogUtils;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.utils.SingletonToast;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInformationFragment extends BaseRefreshableFragment implements View.OnClickListener {

    private View rootLayout;
    /**
     * currentTv holds the text view of the field whose edit was last started, so the asynchronous
     * callbacks and onActivityResult know which view to update.
     */
    private TextView tvName, tvEmail, tvMobile, currentTv;
    /**
     * Set only when the server accepts a mobile change; it is shown once OTP verification returns
     * RESULT_OK.
     */
    private String newMobileNumber;
    private InputDialogUtils inputDialogUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.fragment_account_information, container, false);

        tvName = rootLayout.findViewById(R.id.tvName);
        tvEmail = rootLayout.findViewById(R.id.tvEmail);
        tvMobile = rootLayout.findViewById(R.id.tvMobile);

        rootLayout.findViewById(R.id.cbEditName).setOnClickListener(this);
        rootLayout.findViewById(R.id.cbEditEmail).setOnClickListener(this);
        rootLayout.findViewById(R.id.cbEditMobile).setOnClickListener(this);

        rootLayout.findViewById(R.id.bChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
            }
        });

        inputDialogUtils = new InputDialogUtils(getActivity());

        // Passes the content container id to the base class before the first load.
        onBeforeFirstContentLoad(R.id.llAccountInformation);

        return rootLayout;
    }

    @Override
    public String getTitle() {
        return getString(R.string.Account_Information);
    }

    @Override
    protected View getFragmentRootLayout() {
        return rootLayout;
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        // Authenticated with the current user's API key, so App.getCurrentUser() must be non-null
        // when the page loads.
        return new APIRequestBuilder("/get_account_info", App.getCurrentUser().getApiKey());
    }

    @Override
    protected void handleAPIResponse(boolean isClearList, APIResponse apiResponse) throws JSONException {
        JSONObject data = apiResponse.getJSONObjectData();
        User user = User.parse(data.getJSONObject("user"));
        tvName.setText(user.getName());
        tvEmail.setText(user.getEmail());
        tvMobile.setText(user.getMobile());

        // commit() writes the preference synchronously, so reward_points is stored before this
        // method returns.
        App.prefUtils.getEditor().putInt("reward_points", user.getRewardPoints()).commit();
    }

    @Override
    public void onClick(View v) {
        // Each case below fills every one of these settings. Any other view id throws, so only the
        // three edit icons may use this listener.
        int maxLength;
        int inputType;
        int errorMessage, hintMessage, dialogTitle, changingMessage;
        String route, paramKey;
        // Stays null for the name field, which gets no regular expression check.
        String regexPattern = null;

        switch (v.getId()) {
            case R.id.cbEditName:
                currentTv = tvName;
                route = "/change_name";
                paramKey = "new_name";
                changingMessage = R.string.Changing_name;
                maxLength = 100;
                errorMessage = R.string.Invalid_name;
                dialogTitle = R.string.Change_name;
                hintMessage = R.string.Your_new_name;
                inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                break;

            case R.id.cbEditEmail:
                regexPattern = Patterns.EMAIL_ADDRESS.pattern();
                currentTv = tvEmail;
                route = "/change_email";
                paramKey = "new_email";
                changingMessage = R.string.Changing_email;
                // Email passes -1 as its length limit to the dialog, where name passes 100 and
                // mobile 10.
                maxLength = -1;
                errorMessage = R.string.Invalid_email;
                dialogTitle = R.string.Change_email;
                hintMessage = R.string.Your_new_email;
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;

            case R.id.cbEditMobile:
                regexPattern = BaseAppCompatActivity.INDIAN_MOBILE_REGEX.pattern();
                currentTv = tvMobile;
                route = "/change_mobile";
                paramKey = "new_mobile";
                changingMessage = R.string.Changing_mobile;
                maxLength = 10;
                errorMessage = R.string.Invalid_mobile;
                dialogTitle = R.string.Change_mobile;
                hintMessage = R.string.Your_new_mobile;
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;

            default:
                throw new IllegalArgumentException("Unhandled edit icon clicked");
        }

        // The values chosen above are captured by the callbacks, so each dialog posts to the route
        // and key of the icon that opened it.
        inputDialogUtils.showInputDialog(dialogTitle, hintMessage, errorMessage, new InputDialogUtils.BasicInputCallback() {
            @Override
            public void onValidInput(final String newValue) {
                APIRequestBuilder requestBuilder = new APIRequestBuilder(route, App.getCurrentUser().getApiKey())
                        .addParam(paramKey, newValue);

                OkHttpUtils.getInstance().getClient().newCall(requestBuilder.build())
                        .enqueue(new CustomOkHttpCallback((BaseAppCompatActivity) getActivity(), requestBuilder, changingMessage) {
                            @Override
                            public void onResponse(APIResponse apiResponse) throws JSONException {
                                // For mobile, the server reply starts OTP verification and the
                                // view is not changed yet. newValue is kept in a field because the
                                // outcome comes back later through onActivityResult.
                                if (v.getId() == R.id.cbEditMobile) {
                                    newMobileNumber = newValue;
                                    Intent i = new Intent(getActivity(), ChangeMobileOTPVerificationActivity.class);
                                    i.putExtra("mobile", newMobileNumber);
                                    // The request code is matched in onActivityResult below.
                                    startActivityForResult(i, BaseOTPVerificationActivity.RQ_CODE);
                                } else {
                                    // Name and email are shown straight away, with the server's
                                    // message as a toast.
                                    SingletonToast.makeText(getActivity(), apiResponse.getMessage()).show();
                                    currentTv.setText(newValue);
                                }
                            }
                        });
            }
        }, maxLength, regexPattern, inputType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is ignored. On success the stored new number goes into currentTv,
        // which is expected to still be the mobile view set by the last edit.
        switch (requestCode) {
            case BaseOTPVerificationActivity.RQ_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    currentTv.setText(newMobileNumber);
                } else {
                    SingletonToast.makeText(getActivity(), R.string.Failed_to_change_mobile_number).show();
                }
                break;
        }
    }

    @Override
    protected int getFragmentHolder() {
        return R.id.flMain;
    }
}
