/*
 * Exercises the sign-in flows from a fresh launch. Splash routes a device with nobody logged in to
 * the auth chooser, whose mobile check opens log-in or sign-up depending on whether the server
 * knows the number. Tests create accounts through signUp and then log out, so the server keeps the
 * account while the device starts logged out. OTPs are read from the test server's record, and
 * finished OTP screens hand their result back to the screen that started them through returnResult
 * before the home screen is expected. The last test builds an APIRequestBuilder request directly
 * and checks its wire form.
 */
package com.calriren.dailygroc.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.activities.SplashActivity;
import com.calriren.dailygroc.activities.auth.AuthChooserActivity;
import com.calriren.dailygroc.activities.auth.LogInActivity;
import com.calriren.dailygroc.activities.auth.SignUpActivity;
import com.calriren.dailygroc.activities.auth.otp.LogInWithOutPasswordOTPActivity;
import com.calriren.dailygroc.activities.auth.otp.ResetPasswordOTPVerificationActivity;
import com.calriren.dailygroc.activities.auth.otp.SignUpOTPVerificationActivity;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The auth chooser, guest, password and OTP log-in, sign-up and the reset-password OTP screen. */
public class AuthTest extends AppTestBase {

    /** A new user started from the launcher: Splash routes to the auth chooser. */
    private static AuthChooserActivity chooser() {
        // The phone-state permission is granted before Splash is launched with a main intent. The
        // chooser is whatever Splash starts next.
        grantPhoneState();
        return follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)), AuthChooserActivity.class);
    }

    /** An account the server knows, with nobody logged in on the device. */
    private static String registered(String name, String password) throws Exception {
        // Signs up and then logs out, so the returned mobile is known to the server but no user is
        // on the device.
        String mobile = signUp(name, password).getMobile();
        App.logout();
        return mobile;
    }

    /**
     * Types the mobile, presses continue and expects the next screen to be of the given class. The
     * same chooser can be reused for several numbers.
     */
    private static <T extends Activity> T continueWith(AuthChooserActivity chooser, String mobile, Class<T> next) {
        type(chooser, R.id.aetMobile, mobile);
        click(chooser, R.id.bContinue);
        return follow(chooser, next);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the field has no error set, so callers can compare with either an error
     * text or no error.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Server refusals on these screens appear in a dialog, so this waits until the latest dialog
     * is showing and its text contains the message.
     */
    private static void awaitDialog(String message) {
        await("a dialog saying " + message, () -> latestDialog() != null && latestDialog().isShowing()
                && dialogText().contains(message));
    }

    private static void enterOtp(Activity otpScreen, String code) {
        type(otpScreen, R.id.aetOTPCode, code);
        click(otpScreen, R.id.submit);
    }

    @Test
    public void mobileCheckOpensLogInOrSignUp() throws Exception {
        String known = registered("Asha", "secret12");
        AuthChooserActivity chooser = chooser();

        // A five-digit number fails the local check. The field shows the error, no dialog appears
        // and no screen starts, so nothing reaches the server.
        type(chooser, R.id.aetMobile, "12345");
        click(chooser, R.id.bContinue);
        settle();
        assertEquals(chooser.getString(R.string.Invalid_mobile_number), error(chooser, R.id.aetMobile));
        assertNull("nothing is sent", latestDialog());
        assertNull(shadowOf(chooser).getNextStartedActivity());

        // A registered number opens log-in and a fresh one opens sign-up, each with the mobile
        // carried over into its field.
        assertEquals(known, text(continueWith(chooser, known, LogInActivity.class), R.id.aetMobile));
        String fresh = newMobile();
        assertEquals(fresh, text(continueWith(chooser, fresh, SignUpActivity.class), R.id.aetMobile));
    }

    @Test
    public void skipSignsInAsAGuest() {
        AuthChooserActivity chooser = chooser();
        click(chooser, R.id.tvSkipLogIn);
        MainActivity main = follow(chooser, MainActivity.class);
        settle();
        // The guest still gets a non-empty API key from the server, and the home screen hides the
        // name label.
        assertTrue(App.getCurrentUser().isGuest());
        assertTrue(App.getCurrentUser().getApiKey().length() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.tvUserName).getVisibility());
    }

    @Test
    public void passwordLogInShowsTheServersRefusalThenLogsIn() throws Exception {
        String mobile = registered("Asha", "secret12");
        AuthChooserActivity chooser = chooser();
        LogInActivity logIn = continueWith(chooser, mobile, LogInActivity.class);

        type(logIn, R.id.aetPassword, "wrong-one");
        click(logIn, R.id.bLogIn);
        // A wrong password shows the server's message in a dialog, and the log-in screen stays
        // open for another try.
        awaitDialog("Wrong password. Please try again.");
        assertFalse(logIn.isFinishing());

        type(logIn, R.id.aetPassword, "secret12");
        click(logIn, R.id.bLogIn);
        MainActivity main = loggedInHome(chooser, logIn);
        assertEquals("Hi, Asha !", text(main, R.id.tvUserName));
        assertEquals(mobile, App.getCurrentUser().getMobile());
    }

    @Test
    public void logInByOtpRefusesAWrongCodeThenLogsIn() throws Exception {
        String mobile = registered("Bala", "secret12");
        // The sign-up OTP is kept so the test can prove that logging in without a password asks
        // the server for a new code.
        String signUpOtp = server.lastOtp(mobile);
        AuthChooserActivity chooser = chooser();
        LogInActivity logIn = continueWith(chooser, mobile, LogInActivity.class);
        click(logIn, R.id.bLogInWithOutPassword);
        LogInWithOutPasswordOTPActivity otp = follow(logIn, LogInWithOutPasswordOTPActivity.class);
        await("the OTP", () -> ("OTP sent to " + mobile).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(signUpOtp, server.lastOtp(mobile));

        // A wrong code brings the server's refusal in a dialog, and the same OTP screen then
        // accepts the right code.
        enterOtp(otp, "0000000");
        awaitDialog("The OTP you entered is incorrect.");

        enterOtp(otp, server.lastOtp(mobile));
        await("the OTP screen to finish", otp::isFinishing);
        // The OTP screen's result is handed to the log-in screen by hand, and log-in then
        // completes to the home screen.
        returnResult(logIn, otp, otp.getIntent(), 4);
        MainActivity main = loggedInHome(chooser, logIn);
        assertEquals("Hi, Bala !", text(main, R.id.tvUserName));
    }

    @Test
    public void signUpRefusesBlankFieldsThenVerifiesTheOtp() throws Exception {
        String mobile = newMobile();
        AuthChooserActivity chooser = chooser();
        SignUpActivity signUp = continueWith(chooser, mobile, SignUpActivity.class);

        // With nothing typed, name and password both get the required-field error.
        click(signUp, R.id.bSignUp);
        settle();
        assertEquals("This field is required", error(signUp, R.id.aetName));
        assertEquals("This field is required", error(signUp, R.id.aetPassword));
        assertNull(shadowOf(signUp).getNextStartedActivity());
        // No OTP is on record for the number, which shows no sign-up request was sent.
        assertNull(server.lastOtp(mobile));

        type(signUp, R.id.aetName, "Chitra");
        type(signUp, R.id.aetPassword, "secret12");
        type(signUp, R.id.cetEmail, "chitra@example.com");
        click(signUp, R.id.bSignUp);
        // The optional email is filled so the test can check it is saved with the new user.
        SignUpOTPVerificationActivity otp = follow(signUp, SignUpOTPVerificationActivity.class);
        assertEquals(mobile, text(otp, R.id.aetMobile));
        enterOtp(otp, server.lastOtp(mobile));
        await("the OTP screen to finish", otp::isFinishing);
        returnResult(signUp, otp, otp.getIntent(), 4);

        MainActivity main = loggedInHome(chooser, signUp);
        assertEquals("Hi, Chitra !", text(main, R.id.tvUserName));
        assertEquals("chitra@example.com", App.getCurrentUser().getEmail());
        // A new account comes back from the server with 50 reward points.
        assertEquals(50, App.getCurrentUser().getRewardPoints());
    }

    @Test
    public void resetPasswordOtpScreenRequestsAndVerifiesACode() throws Exception {
        String mobile = registered("Devi", "secret12");
        String signUpOtp = server.lastOtp(mobile);
        // Launched directly with the mobile extra instead of through the log-in screens. It asks
        // for a fresh code on start, so the last OTP differs from the sign-up one.
        ResetPasswordOTPVerificationActivity otp = launch(ResetPasswordOTPVerificationActivity.class,
                new Intent(app(), ResetPasswordOTPVerificationActivity.class).putExtra("mobile", mobile));
        await("the OTP", () -> ("OTP sent to " + mobile).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(signUpOtp, server.lastOtp(mobile));

        enterOtp(otp, server.lastOtp(mobile));
        await("the screen to close", otp::isFinishing);
        // On a correct code the screen finishes with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
    }

    /** The wire rules every request rests on: null params, optional params, ints, booleans, the key header. */
    @Test
    public void requestsAreFormPostsWithTheKeyInTheHeader() throws Exception {
        // A null String param is sent with an empty value, a null optional param is left out, and
        // ints and booleans are sent as their text. That gives the exact body asserted below.
        Request request = new APIRequestBuilder("/x", "key1").addParam("a", (String) null)
                .addOptionalParam("b", null).addParam("n", 3).addParam("t", true).build();
        Buffer body = new Buffer();
        request.body().writeTo(body);
        assertEquals("POST", request.method());
        assertEquals(APIRequestBuilder.getBaseUrl() + "/x", request.url().toString());
        assertEquals("a=&n=3&t=true", body.readUtf8());
        assertEquals("application/x-www-form-urlencoded", request.body().contentType().toString());
        assertEquals("key1", request.header("Authorization"));
        // Without a key, the request has no Authorization header at all.
        assertNull(new APIRequestBuilder("/x", null).build().header("Authorization"));
    }
}
