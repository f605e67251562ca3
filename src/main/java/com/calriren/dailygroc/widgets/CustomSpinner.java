package com.calriren.dailygroc.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A spinner whose entry 0 is a prompt ("Select ..."), not a real choice.
 */
public class CustomSpinner extends AppCompatSpinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Valid when a real entry (position above 0) is selected. Otherwise the prompt text is shown
     * as the error on the spinner's text and in a toast.
     */
    boolean isValid() {
        if (getSelectedItemPosition() > 0) {
            return true;
        }
        final String message = getCount() > 0 && getItemAtPosition(0) != null ? getItemAtPosition(0).toString() : "Please select an option";
        final View selectedView = getSelectedView();
        if (selectedView instanceof TextView) {
            ((TextView) selectedView).setError(message);
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static class SpinnerValidator {

        private final CustomSpinner[] spinners;

        public SpinnerValidator(CustomSpinner... spinners) {
            this.spinners = spinners;
        }

        /**
         * Checks every spinner (no short-circuit).
         */
        public boolean isAllValid() {
            boolean isAllValid = true;
            for (CustomSpinner spinner : spinners) {
                isAllValid &= spinner.isValid();
            }
            return isAllValid;
        }
    }
}
