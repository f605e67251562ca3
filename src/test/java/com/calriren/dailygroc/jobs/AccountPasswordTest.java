/*
 * Drives the signed-in home screen through its end-side drawer to check two account flows against
 * the test server. The first changes the password from the account screen, then proves with direct
 * log-in calls that the new password works and the old one is refused. The second signs out, goes
 * on as a guest, and signs back in through the drawer's sign-in row. Both tests read the current
 * user's mobile before acting, so it can be reused after the screens change. drawerItem is the
 * shared step that finds a drawer row by its visible title rather than by id.
 */
package com.calriren.dailygroc.jobs;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.AccountSettingsActivity;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.activities.auth.AuthChooserActivity;
import com.calriren.dailygroc.activities.auth.LogInActivity;
import com.calriren.dailygroc.activities.auth.ResetPasswordActivity;
import com.calriren.dailygroc.models.User;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Change password from the account info; sign out and back in from the drawer. */
public class AccountPasswordTest extends AppTestBase {

    /** Opens the drawer and clicks the row with this title. */
    private static void drawerItem(MainActivity main, int title) {
        ((DrawerLayout) main.findViewById(R.id.dlMain)).openDrawer(Gravity.END);
        // settle lets the drawer open and its menu list lay out before any row is looked up.
        settle();
        RecyclerView menu = main.findViewById(R.id.rvSliderMenu);
        // Each position is scrolled into view before it is read, because a RecyclerView binds
        // holders only for rows on screen, and findViewHolderForAdapterPosition returns null for
        // the rest. A row matches when its joined texts begin with the title.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder row = menu.findViewHolderForAdapterPosition(i);
            if (texts(row.itemView).startsWith(main.getString(title))) {
                row.itemView.performClick();
                return;
            }
        }
        // Reached only when no row's text begins with the title, so a missing item fails the test
        // instead of silently clicking nothing.
        fail("no drawer item " + main.getString(title));
    }

    /**
     * Builds the same log-in request the app sends, so credentials can be checked on the server
     * without the screens. The null key means the request carries no Authorization header.
     */
    private static APIRequestBuilder logIn(String mobile, String password) {
        return new APIRequestBuilder("/login1", null).addParam("mobile", mobile).addParam("password", password)
                .addParam("is_android", true);
    }

    @Test
    public void changedPasswordLogsInAfterwards() throws Exception {
        MainActivity main = signedInHome();
        String mobile = App.getCurrentUser().getMobile();
        drawerItem(main, R.string.Account_Settings);
        AccountSettingsActivity settings = follow(main, AccountSettingsActivity.class);
        // The account info arrives asynchronously. Waiting until the shown mobile matches the
        // user's ensures the screen holds the server's data before the change-password button is
        // used.
        await("the account info", () -> mobile.equals(((TextView) settings.findViewById(R.id.tvMobile)).getText().toString()));

        click(settings, R.id.bChangePassword);
        ResetPasswordActivity reset = follow(settings, ResetPasswordActivity.class);
        type(reset, R.id.aetPassword, "newpass34");
        click(reset, R.id.bResetPassword);
        // The reset screen finishing is the sign that the server accepted the new password, and
        // only then is the toast checked.
        await("the screen to close", reset::isFinishing);
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());

        // The new password must log in and return the seeded user's name.
        assertEquals("Test User", User.parse(call(logIn(mobile, "newpass34"))).getName());
        // The old password must now fail: call surfaces the server's refusal as a
        // ResponseException carrying the server's message.
        try {
            call(logIn(mobile, "secret12"));
            fail("the old password still logs in");
        } catch (APIResponse.ResponseException e) {
            assertEquals("Wrong password. Please try again.", e.getMessage());
        }
    }

    @Test
    public void signOutThenSignInFromTheDrawer() throws Exception {
        MainActivity main = signedInHome();
        String mobile = App.getCurrentUser().getMobile();
        // Signing out from the drawer must take effect at once: the user is logged out, the toast
        // shows, and the home screen is finishing, all before the chooser is followed.
        drawerItem(main, R.string.SignOut);
        assertFalse(App.isLoggedIn());
        assertEquals(main.getString(R.string.Logged_out), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        AuthChooserActivity chooser = follow(main, AuthChooserActivity.class);

        // Shopping on as a guest, the drawer offers "Sign In".
        click(chooser, R.id.tvSkipLogIn);
        MainActivity guestHome = follow(chooser, MainActivity.class);
        settle();
        // As a guest the same drawer shows a Sign In row, and it leads back to the auth chooser
        // rather than straight to a log-in screen.
        drawerItem(guestHome, R.string.SignIn);
        chooser = follow(guestHome, AuthChooserActivity.class);

        type(chooser, R.id.aetMobile, mobile);
        click(chooser, R.id.bContinue);
        LogInActivity logIn = follow(chooser, LogInActivity.class);
        type(logIn, R.id.aetPassword, "secret12");
        click(logIn, R.id.bLogIn);
        // The password log-in started from the guest drawer must end on a home screen that greets
        // the signed-in user by name.
        MainActivity home = loggedInHome(chooser, logIn);
        assertEquals("Hi, Test User !", ((TextView) home.findViewById(R.id.tvUserName)).getText().toString());
        assertTrue(App.isLoggedIn());
    }
}
