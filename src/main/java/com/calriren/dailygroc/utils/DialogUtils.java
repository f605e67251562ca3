package com.calriren.dailygroc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;

/**
 * Error, message, confirm and loading dialogs shared by activities and fragments.
 */
public class DialogUtils {

    private final Context context;

    public DialogUtils(Context context) {
        this.context = context;
    }

    public void showErrorDialog(@StringRes int messageId) {
        showErrorDialog(context.getString(messageId));
    }

    public void showErrorDialog(String message) {
        showErrorDialog(message, null);
    }

    /**
     * With a listener the dialog is not cancelable, so the action always runs through the button.
     */
    public void showErrorDialog(String message, DialogInterface.OnClickListener listener) {
        show(new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage(message)
                .setCancelable(listener == null)
                .setPositiveButton(android.R.string.ok, listener));
    }

    public void showSimpleMessage(@StringRes int title, String message) {
        showSimpleMessage(title, message, null);
    }

    /**
     * The message is rendered as HTML (DeliveryInfo.toString produces markup).
     */
    public void showSimpleMessage(@StringRes int title, String message, DialogInterface.OnDismissListener onDismissListener) {
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message == null ? null : BaseAppCompatActivity.fromHtml(message))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(onDismissListener));
    }

    public void showConfirmDialog(@StringRes int message, ClosedQuestionCallback callback) {
        showConfirmDialog(0, message, callback);
    }

    /**
     * A title of 0 means no title. Cancelling the dialog counts as "no".
     */
    public void showConfirmDialog(@StringRes int title, @StringRes int message, final ClosedQuestionCallback callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Yes", (dialog, which) -> callback.onYes())
                .setNegativeButton("No", (dialog, which) -> callback.onNo())
                .setOnCancelListener(dialog -> callback.onNo());
        if (title != 0) {
            builder.setTitle(title);
        }
        show(builder);
    }

    /**
     * Returned unshown: the caller shows and dismisses it. Back does not close it.
     */
    public AlertDialog getLoadingDialog(@StringRes int messageId) {
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        final LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        final TextView tvMessage = new TextView(context);
        tvMessage.setText(messageId);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvMessage.setPadding(padding, 0, 0, 0);
        layout.addView(tvMessage);
        return new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
    }

    private void show(AlertDialog.Builder builder) {
        // A late network callback must not show a dialog over an activity that is going away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        builder.show();
    }

    public interface ClosedQuestionCallback {
        void onYes();

        void onNo();
    }
}
