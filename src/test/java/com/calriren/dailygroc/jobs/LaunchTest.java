/*
 * Launches SplashActivity with a main intent and follows it through the phone-state permission
 * request. A granted result leads a new install to the auth chooser. A denied result closes the
 * splash with a toast. A user stored by an earlier sign-up goes straight to home once the app is
 * recreated from its preferences. The permission result is delivered by calling
 * onRequestPermissionsResult directly, because Robolectric only records the prompt.
 */
package com.calriren.dailygroc.jobs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.activities.SplashActivity;
import com.calriren.dailygroc.activities.auth.AuthChooserActivity;
import com.calriren.dailygroc.utils.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen asks for the permission, checks the version and routes by the stored user. */
public class LaunchTest extends AppTestBase {

    /**
     * The single permission the splash is expected to request.
     */
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    @Test
    public void newUserIsAskedForThePermissionThenReachesTheAuthChooser() {
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(PHONE, asked.requestedPermissions);
        // Robolectric records the permission prompt as a started activity, so it is taken off the
        // queue first.
        shadowOf(splash).getNextStartedActivity();  // the system's permission prompt

        // The grant is recorded as well as reported, as the system would do.
        grantPhoneState();
        splash.onRequestPermissionsResult(asked.requestCode, PHONE, new int[]{PackageManager.PERMISSION_GRANTED});
        AuthChooserActivity chooser = follow(splash, AuthChooserActivity.class);
        assertTrue(chooser.findViewById(R.id.bContinue).isShown());
        // The version check completes after the chooser opens; await polls the stored preference
        // until it equals 1.
        await("the latest version code", () -> App.prefUtils.getPreference().getInt(App.PrefUtils.KEY_LATEST_VERSION_CODE, 0) == 1);
    }

    @Test
    public void refusedPermissionClosesTheSplash() {
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        shadowOf(splash).getNextStartedActivity();  // the system's permission prompt
        // A denied result finishes the splash, shows the insufficient-permission toast and starts
        // no further activity.
        splash.onRequestPermissionsResult(1, PHONE, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.Insufficient_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void storedUserReachesHomeAfterARestart() throws Exception {
        signUp("Test User", "secret12");
        resetAppStatics();          // the process dies; a new one starts App again from the stored preferences
        app().onCreate();
        // Granted in advance, so the splash can route on without waiting for a permission result.
        grantPhoneState();
        MainActivity main = follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)), MainActivity.class);
        settle();
        assertEquals("Hi, Test User !", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
    }
}
