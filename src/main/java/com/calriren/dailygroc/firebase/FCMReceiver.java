/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * MainActivity with the message's type and type_id as extras. The message's data map supplies
 * title, message, type, type_id and image_url. When image_url is present, the image is fetched
 * asynchronously through the ImageLoader singleton. The notification is then posted from the
 * loader's callback, with the bitmap on success and without it on failure or cancel. Posting
 * itself is handed to the app's Notification helper.
 */
package com.calriren.dailygroc.firebase;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.utils.Notification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

public class FCMReceiver extends FirebaseMessagingService {

    private static final String TAG = FCMReceiver.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Firebase sayssss: " + new Gson().toJson(remoteMessage.getData()));

        // Missing keys come back as null. title and message are final so the anonymous listener
        // below can capture them.
        Map<String, String> data = remoteMessage.getData();
        final String title = data.get("title");
        final String message = data.get("message");
        String type = data.get("type");
        String typeId = data.get("type_id");

        String imageUrl = data.get("image_url");

        Intent resultIntent = new Intent(getBaseContext(), MainActivity.class);
        resultIntent.putExtra("type", type);
        resultIntent.putExtra("type_id", typeId);

        // Request code 0 with FLAG_CANCEL_CURRENT means each message cancels the pending intent
        // left by the previous one and creates a new one carrying the current extras.
        final PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Without image_url the title and body come from the notification payload, when the message
        // has one, instead of the data map.
        if (imageUrl == null) {
            Log.d(TAG, "Showing notification without image");
            Notification notification = new Notification(this);
            RemoteMessage.Notification payload = remoteMessage.getNotification();
            notification.showNotification(payload != null ? payload.getTitle() : title, payload != null ? payload.getBody() : message, false, contentIntent, null);
        } else {
            // loadImage returns at once, so on this branch onMessageReceived finishes before any
            // notification is shown; one of the listener methods posts it later.
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    new Notification(FCMReceiver.this).showNotification(title, message, false, contentIntent, null);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Log.d(TAG, "Showing notification with image => " + title);
                    Notification notification = new Notification(FCMReceiver.this);
                    notification.showNotification(title, message, false, contentIntent, bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    new Notification(FCMReceiver.this).showNotification(title, message, false, contentIntent, null);
                }
            });
        }
    }
}
