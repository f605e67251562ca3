/*
 * Checks the account settings screen, opened from the signed-in home's drawer, against the test
 * server. One test edits name, email and mobile through input dialogs whose field has no id. An
 * invalid email keeps the dialog open with an error, and a new mobile goes through an OTP screen
 * whose result is handed back to settings. The other test adds, edits and deletes an address,
 * including the refusal when no area is picked. Both tests end by reading the stored account or
 * addresses back from the server, so the assertions cover what was saved and not only what is
 * shown.
 */
package com.calriren.dailygroc.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.AccountSettingsActivity;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.activities.auth.otp.ChangeMobileOTPVerificationActivity;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Account settings from the drawer — account information and manage addresses. */
public class AccountTest extends AppTestBase {

    /**
     * Every test here begins signed in and reaches the settings screen through the drawer item.
     */
    private static AccountSettingsActivity openSettings() throws Exception {
        MainActivity main = signedInHome();
        drawer(main, R.id.smiAccountSettings);
        return follow(main, AccountSettingsActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text field of the input dialog (it has no id). */
    private static EditText field(View view) {
        // Depth-first search for the first EditText in the tree. It returns null when the tree
        // holds none, and answer would then throw on setText.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the loop at once
        // without casting.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the value into the latest input dialog and taps OK. */
    private static AlertDialog answer(String value) {
        // Assumes the latest dialog is an AlertDialog holding a text field. It returns the dialog
        // so the caller can check whether OK closed it or the input was refused.
        AlertDialog dialog = (AlertDialog) latestDialog();
        field(dialog.getWindow().getDecorView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static JSONObject account() throws Exception {
        return call(new APIRequestBuilder("/get_account_info", App.getCurrentUser().getApiKey())).getJSONObject("user");
    }

    @Test
    public void accountInformationChangesNameEmailAndMobile() throws Exception {
        AccountSettingsActivity settings = openSettings();
        View root = settings.getWindow().getDecorView();
        // The name appears only once the account info has loaded, so the edits wait for it.
        await("the account information", () -> text(root, R.id.tvName).equals("Test User"));

        click(settings, R.id.cbEditName);
        answer("Asha Rao");
        await("the new name", () -> text(root, R.id.tvName).equals("Asha Rao"));

        click(settings, R.id.cbEditEmail);
        // An address without an at sign is refused. The dialog stays showing, and its field
        // carries the Invalid_email error text.
        AlertDialog refused = answer("asha.example.com");
        assertTrue("an invalid email keeps the dialog open", refused.isShowing());
        assertEquals(settings.getString(R.string.Invalid_email), field(refused.getWindow().getDecorView()).getError().toString());
        // The refused dialog is still the latest one, so answer retypes into it and taps OK again.
        answer("asha@example.com");
        await("the new email", () -> text(root, R.id.tvEmail).equals("asha@example.com"));

        // Changing the mobile goes through OTP. The dialog starts the OTP screen, which must show
        // the new number, and the code is read from the server's record of the last OTP sent to
        // that number.
        String mobile = newMobile();
        click(settings, R.id.cbEditMobile);
        answer(mobile);
        ChangeMobileOTPVerificationActivity otp = follow(settings, ChangeMobileOTPVerificationActivity.class);
        assertTrue(screen(otp).contains(mobile));
        type(otp, R.id.aetOTPCode, server.lastOtp(mobile));
        click(otp, R.id.submit);
        await("the code verified", otp::isFinishing);
        // The finished OTP screen's result is passed back to settings through returnResult, after
        // which settings must show the new mobile.
        returnResult(settings, otp, otp.getIntent(), 4);
        assertEquals(mobile, text(root, R.id.tvMobile));

        // The server's copy of the account must reflect all three edits.
        JSONObject user = account();
        assertEquals("Asha Rao", user.getString("name"));
        assertEquals("asha@example.com", user.getString("email"));
        assertEquals(mobile, user.getString("mobile"));
    }

    @Test
    public void manageAddressesAddsEditsAndDeletes() throws Exception {
        AccountSettingsActivity settings = openSettings();
        click(settings, R.id.bManageAddress);
        settle();
        click(settings, R.id.ctvAddAddress);
        Dialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.cetName)).setText("Home");
        ((TextView) dialog.findViewById(R.id.cetAddress)).setText("12 MG Road");
        ((TextView) dialog.findViewById(R.id.cetLandmark)).setText("Near the park");
        settle();
        View save = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // Saving before an area is chosen is refused with a toast and the dialog stays open. The
        // area must come from the suggestion spinner.
        save.performClick();
        assertEquals("no area picked: refused", settings.getString(R.string.Please_select_area_from_suggestion), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_area).performClick();
        Spinner areas = dialog.findViewById(R.id.spinner);
        // The area id of the selected entry is kept, so it can be compared with the stored address
        // after the edit.
        areas.setSelection(1);
        settle();
        String areaId = ((com.calriren.dailygroc.models.Area) areas.getSelectedItem()).getId();
        // The same save button now succeeds, because an area is set.
        save.performClick();
        RecyclerView list = settings.findViewById(R.id.rvAddresses);
        await("the new address listed", () -> screen(settings).contains("12 MG Road"));
        assertTrue(screen(settings).contains("Home"));

        // The list holds the single new address, so position 0 is it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ctvEditAddress).performClick();
        Dialog edit = latestDialog();
        // The edit dialog opens prefilled with the stored street, and only the name is changed.
        assertEquals("12 MG Road", text(edit.getWindow().getDecorView(), R.id.cetAddress));
        ((TextView) edit.findViewById(R.id.cetName)).setText("Office");
        ((AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the edited address", () -> screen(settings).contains("Office"));
        JSONArray stored = call(new APIRequestBuilder("/get_addresses", App.getCurrentUser().getApiKey())).getJSONArray("addresses");
        assertEquals(1, stored.length());
        assertEquals("Office", stored.getJSONObject(0).getString("name"));
        // An edit that touches only the name must keep the area chosen when the address was added.
        assertEquals("the area is kept on edit", areaId, stored.getJSONObject(0).getJSONObject("area").getString("id"));

        // Switching to account information and back reloads the address list, so the list view is
        // looked up again before deleting.
        click(settings, R.id.bAccountInformation);
        click(settings, R.id.bManageAddress);
        await("the list loaded again", () -> screen(settings).contains("Office") && screen(settings).contains("12 MG Road"));
        RecyclerView reloaded = settings.findViewById(R.id.rvAddresses);
        // Delete asks for confirmation, and the positive button of that dialog confirms it.
        reloaded.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ctvDeleteAddress).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list empties on screen first; the server is then checked to hold no addresses.
        await("the address removed", () -> reloaded.getAdapter().getItemCount() == 0);
        assertEquals(0, call(new APIRequestBuilder("/get_addresses", App.getCurrentUser().getApiKey())).getJSONArray("addresses").length());
    }
}
