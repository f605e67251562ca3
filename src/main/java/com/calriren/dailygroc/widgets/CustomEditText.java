package com.calriren.dailygroc.widgets;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.regex.Pattern;

/**
 * An EditText that checks itself: filled in, and matching its pattern when one is set.
 */
public class CustomEditText extends AppCompatEditText {

    private Pattern regEx;
    private int errorMessage;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRegEx(Pattern regEx) {
        this.regEx = regEx;
    }

    public void setErrorMessage(@StringRes int errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The trimmed text, or null when the field is blank.
     */
    public String getString() {
        final String value = getText() == null ? "" : getText().toString().trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * True when the field is not blank and, if a pattern is set, the whole trimmed text matches it.
     * Otherwise the field shows its error message (or "required" when none was set).
     */
    public boolean isMatch() {
        final String value = getString();
        if (value != null && (regEx == null || regEx.matcher(value).matches())) {
            setError(null);
            return true;
        }
        setError(errorMessage != 0 ? getContext().getString(errorMessage) : "This field is required");
        return false;
    }

    public static class EditTextValidator {

        private final CustomEditText[] fields;

        public EditTextValidator(CustomEditText... fields) {
            this.fields = fields;
        }

        /**
         * Checks every field (no short-circuit), so each bad field shows its error.
         */
        public boolean isAllValid() {
            boolean isAllValid = true;
            for (CustomEditText field : fields) {
                isAllValid &= field.isMatch();
            }
            return isAllValid;
        }
    }
}
