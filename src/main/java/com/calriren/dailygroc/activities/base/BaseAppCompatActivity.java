/*
 * Base activity for the app's screens. It wraps the context for Calligraphy fonts and gathers
 * shared helpers: required intent extras, action bar setup, password and mobile-number fields,
 * intents for maps, dialer, mail and URLs, and error and loading dialogs. onCreate creates the
 * DialogUtils that every dialog and error method uses, so those methods work only after
 * super.onCreate has run.
 */
package com.calriren.dailygroc.activities.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.utils.DialogUtils;
import com.calriren.dailygroc.widgets.CustomEditText;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings({"WeakerAccess", "unused"})
/**
 * Base activity of the project which handles network error and loading dialog.
 * A responsibility of this class is to provide reusable functionalities in this class.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    public static final String FATAL_ERROR_NO_SERIALIZABLE_FOUND_WITH_KEY_S = "No serializable found with key %s";
    private static final String FATAL_ERROR_S_IS_MISSING = "%s is missing";
    private static final String TAG = BaseAppCompatActivity.class.getSimpleName();
    // Ten digits, the first being 7, 8 or 9: "9876543210" matches, while "6876543210" and the
    // 11-digit "98765432100" do not.
    public static final Pattern INDIAN_MOBILE_REGEX = Pattern.compile("^[789]\\d{9}$");
    private DialogUtils dialogUtils;
    private AlertDialog loadingDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, in attachBaseContext, puts Calligraphy's font handling in place before
        // any layout is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected final String getError(Exception e) {
        // Parse failures get a localized server-error text instead of the raw JSON message; other
        // exceptions pass on their own message, which can be null.
        return (e instanceof JSONException) ? getString(R.string.Server_error) : e.getMessage();
    }

    protected void setSpinnerTextStyle(AdapterView<?> adapterView) {
        ((TextView) adapterView.getChildAt(0)).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    // The field starts masked, and the current layout must hold a ToggleButton with id
    // itbPasswordVisibility; checking it removes the transformation so the password shows as plain
    // text, and unchecking masks it again.
    protected void setupPasswordPanel(final CustomEditText aetPassword) {

        aetPassword.setTransformationMethod(new PasswordTransformationMethod());
        final ToggleButton itbPasswordVisibility = (ToggleButton) findViewById(R.id.itbPasswordVisibility);
        itbPasswordVisibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                aetPassword.setTransformationMethod(isChecked ? null : new PasswordTransformationMethod());
            }
        });
    }

    public void handleRequestFailure() {
        // Network callbacks may arrive off the main thread, so the dialog work is posted to the UI
        // thread: the loading dialog is closed first, then the generic network error is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                manageNetworkError();
            }
        });
    }

    public void setMobileValidation(CustomEditText editTextMobile) {
        editTextMobile.setRegEx(INDIAN_MOBILE_REGEX);
        editTextMobile.setErrorMessage(R.string.Invalid_mobile_number);
    }

    // A missing or null extra throws with the key in the message, e.g. key "userId" gives "userId
    // is missing".
    protected final String getStringOrThrow(final String key) {
        String value = getIntent().getStringExtra(key);
        //Check the argument
        if (value != null) {
            return value;
        } else {
            throw new IllegalArgumentException(String.format(FATAL_ERROR_S_IS_MISSING, key));
        }
    }

    protected int getIntOrThrow(final String key) {
        // -1 is the default for a missing key, so an extra that really holds -1 also throws.
        int val = getIntent().getIntExtra(key, -1);
        if (val != -1) {
            return val;
        } else {
            throw new IllegalArgumentException(String.format(FATAL_ERROR_NO_SERIALIZABLE_FOUND_WITH_KEY_S, key));
        }
    }

    protected Serializable getSerializableOrThrow(final String key) {
        final Serializable val = getIntent().getSerializableExtra(key);
        if (val != null) {
            return val;
        } else {
            throw new IllegalArgumentException(String.format(FATAL_ERROR_NO_SERIALIZABLE_FOUND_WITH_KEY_S, key));
        }
    }

    protected Parcelable getParcelableOrThrow(final String key) {
        final Parcelable val = getIntent().getParcelableExtra(key);
        if (val != null) {
            return val;
        } else {
            throw new IllegalArgumentException(String.format("No parcelable found with the key %s", key));
        }
    }

    public void configSupportActionBar() {
        configSupportActionBar(null, null, true);
    }

    protected void configSupportActionBar(String title) {
        configSupportActionBar(title, null, true);
    }

    // A null title or subtitle leaves the current text unchanged; home false does not turn off an
    // Up arrow already shown.
    protected void configSupportActionBar(String title, String subtitle, boolean home) {
        final ActionBar actionBar = getSupportActionBar();
        if (home) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (title != null) {
            actionBar.setTitle(title);
        }

        if (subtitle != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar finishes this activity, returning to whatever lies below it on the
        // back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void openGMaps(double lat, double lng) {
        openGMaps(String.valueOf(lat), String.valueOf(lng));
    }

    public final void openGMaps(String lat, String lng) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://maps.google.com/maps?daddr=%s,%s", lat, lng)));
        startActivity(intent);
    }

    public final void dial(String number) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogUtils = new DialogUtils(this);
    }

    public DialogUtils getDialogUtils() {
        return dialogUtils;
    }

    protected final void manageNetworkError(final String message) {
        dialogUtils.showErrorDialog(message);
    }


    public void showLoadingDialog(int messageId) {
        // The stored reference is overwritten, so a dialog from an earlier call that was never
        // hidden can no longer be dismissed by hideLoadingDialog.
        loadingDialog = getDialogUtils().getLoadingDialog(messageId);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing when no loading dialog was ever shown; the reference is kept after
        // dismissal.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void manageNetworkError(Exception e) {
        manageNetworkError(getError(e));
    }

    protected final void manageNetworkError() {
        dialogUtils.showErrorDialog(R.string.Network_error);
    }

    // Queries the resolver and reads the MediaStore DATA column of the first row; when the query
    // returns no cursor, the URI's own path is used.
    private String getPath(Uri uri) {

        String path;
        final Cursor cursor = getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            path = uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(idx);
            cursor.close();
        }
        return path;
    }


    public void setContentViewWithButterKnife(int layoutResID) {
        setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    public static Spanned fromHtml(String htmlString) {
        // From Android N the overload that takes a mode is used, with legacy mode; older versions
        // only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlString);
        }
    }

    public void sendMail(String emailAddress) {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.Choose_an_email_client)));
    }

    public ActionBar getNotNullSupportActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            throw new IllegalArgumentException("ActionBar is null");
        }
        return actionBar;
    }

    public void openUrl(String url) {

        Toast.makeText(this, url, Toast.LENGTH_SHORT).show();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            getDialogUtils().showErrorDialog(R.string.Invalid_URL);
        }
    }
}
