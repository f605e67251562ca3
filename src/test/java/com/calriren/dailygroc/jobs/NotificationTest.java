/*
 * Feeds Firebase messages straight into the app's FCMReceiver service, then checks the
 * notification it posts and where a tap on it leads. push builds the message bundle, either as a
 * notification payload or as plain data, calls onMessageReceived, and finds the posted
 * notification by its title. tap takes the saved intent of the notification's PendingIntent and
 * launches MainActivity with it. shows checks that the fragment tagged with a screen's class name
 * exists and contains a text. The test signs up and grants phone state before any message is
 * pushed.
 */
package com.calriren.dailygroc.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.firebase.FCMReceiver;
import com.calriren.dailygroc.fragments.ProductFragment;
import com.calriren.dailygroc.fragments.ProductsFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message becomes a notification whose tap opens the product or category it names. */
public class NotificationTest extends AppTestBase {

    /** Delivers an FCM message (notification payload, or title and message as data) to the app's receiver; returns the notification posted. */
    private static Notification push(String title, String type, String typeId, boolean notificationPart) {
        Bundle message = new Bundle();
        // The gcm.n keys are where RemoteMessage reads a notification's title and body; without
        // them, title and message travel only as data keys.
        if (notificationPart) {
            message.putString("gcm.n.e", "1");
            message.putString("gcm.n.title", title);
            message.putString("gcm.n.body", "Tap to see it");
        } else {
            message.putString("title", title);
            message.putString("message", "Tap to see it");
        }
        // type and type_id are data in both forms and choose what the tap opens, for example
        // "product" with p4 or "category" with c4.
        message.putString("type", type);
        message.putString("type_id", typeId);
        // Robolectric creates the service, and the message is handed to it directly, with no
        // messaging backend involved.
        Robolectric.buildService(FCMReceiver.class).create().get().onMessageReceived(new RemoteMessage(message));
        // Scans every posted notification and returns the first whose title matches; if none
        // matches, the test fails.
        for (Notification posted : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(posted.extras.getString(Notification.EXTRA_TITLE))) {
                return posted;
            }
        }
        throw new AssertionError("no notification titled " + title);
    }

    /** The user taps the notification: its PendingIntent's activity is started. */
    private static MainActivity tap(Notification notification) {
        // The saved intent must target MainActivity; launching with it is what the tap would
        // start.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return launch(MainActivity.class, intent);
    }

    private static boolean shows(MainActivity main, Class<?> screen, String text) {
        // Returns false until both the tagged fragment and its view exist, so await can keep
        // polling.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(screen.getName());
        return fragment != null && fragment.getView() != null && texts(fragment.getView()).contains(text);
    }

    @Test
    public void notificationTapOpensTheProductOrTheCategory() throws Exception {
        signUp("Test User", "secret12");
        grantPhoneState();

        Notification product = push("Fresh potatoes", "product", "p4", true);
        assertEquals("Fresh potatoes", product.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to see it", product.extras.getString(Notification.EXTRA_TEXT));
        MainActivity main = tap(product);
        await("the product page", () -> shows(main, ProductFragment.class, "Potato"));

        // Each tap launches a fresh MainActivity, here for the category, and await waits for its
        // products list.
        MainActivity second = tap(push("Snack time", "category", "c4", true));
        await("the category's products", () -> shows(second, ProductsFragment.class, "Lay's Classic Salted Chips"));

        // A data-only message still produces a notification whose text is the message value.
        Notification dataOnly = push("Offers inside", "category", "c4", false);
        assertEquals("a data-only message shows its data", "Tap to see it", dataOnly.extras.getString(Notification.EXTRA_TEXT));
    }
}
