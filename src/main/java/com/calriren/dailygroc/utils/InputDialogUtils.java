package com.calriren.dailygroc.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A dialog with one text field that hands back only a valid value.
 */
public class InputDialogUtils {

    private final Context context;

    public InputDialogUtils(Context context) {
        this.context = context;
    }

    /**
     * Valid = not blank, at most maxLength characters when maxLength > 0 (-1 = no limit), and
     * matching regEx when it is non-null. Invalid input shows errorMessage and keeps the dialog
     * open; valid input goes to the callback, then the dialog closes.
     */
    public void showInputDialog(@StringRes int title, @StringRes int hint, @StringRes final int errorMessage, final BasicInputCallback callback, final int maxLength, final String regEx, int inputType) {
        final AppCompatEditText etInput = new AppCompatEditText(context);
        etInput.setHint(hint);
        // A type without a class (the bare TYPE_TEXT_FLAG_CAP_WORDS given for the name) is no text
        // type at all: give it the text class.
        if ((inputType & InputType.TYPE_MASK_CLASS) == 0) {
            inputType |= InputType.TYPE_CLASS_TEXT;
        }
        etInput.setInputType(inputType);
        if (maxLength > 0) {
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        final FrameLayout flInput = new FrameLayout(context);
        flInput.setPadding(padding, padding / 2, padding, 0);
        flInput.addView(etInput);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(flInput)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // The OK listener is set after show() (getButton is null before), so invalid input does
        // not close the dialog.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            final String value = etInput.getText() == null ? "" : etInput.getText().toString().trim();
            if (value.isEmpty() || (maxLength > 0 && value.length() > maxLength) || (regEx != null && !value.matches(regEx))) {
                etInput.setError(context.getString(errorMessage));
            } else {
                callback.onValidInput(value);
                dialog.dismiss();
            }
        });
    }

    public interface BasicInputCallback {
        void onValidInput(String value);
    }
}
