/*
 * Turns every incoming FCM message into a system notification. onMessageReceived takes the title
 * and body from the notification payload or from the data map and passes them to showNotification.
 * That method posts them on one channel with a tap action that opens SplashActivity. New
 * registration tokens are only logged.
 */
package com.lorririx.aiart;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorririx.aiart.activities.SplashActivity;

/**
 * Shows each push message as a notification that opens the app.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "aiart_messages";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        String title;
        String body;
        // A notification payload wins; data-only messages carry "title" and "body" keys
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        } else {
            // A missing key gives null for that field.
            title = remoteMessage.getData().get("title");
            body = remoteMessage.getData().get("body");
        }
        showNotification(title, body);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d("11TAG", "New FCM token: " + token);
    }

    private void showNotification(String title, String body) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one with an existing id does not add a second,
        // so this can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and the same intent give every notification the same PendingIntent;
        // FLAG_IMMUTABLE, required from API 31, keeps its intent from being changed.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The fixed id 0 makes each message replace the previous notification instead of adding
        // another.
        manager.notify(0, builder.build());
    }
}
