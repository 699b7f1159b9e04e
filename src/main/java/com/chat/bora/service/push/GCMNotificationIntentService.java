/*
 * Shows a system notification for each incoming Firebase message that carries a notification
 * payload, using its title and body. Tapping the notification opens MainActivity, and the
 * notification dismisses itself. On Jelly Bean and later, the platform builder is used, with
 * big-text style so the full body shows when expanded. Older versions use the support
 * NotificationCompat builder without that style. Every notification is posted with id 0, so a new
 * message replaces the one still showing.
 */
package com.chat.bora.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.chat.bora.MainActivity;
import com.chat.bora.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class GCMNotificationIntentService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message.getData().size() > 0) {

        }
        // Data-only messages carry no notification payload and show nothing.
        if (message.getNotification() != null) {
            String title = message.getNotification().getTitle();
            String description = message.getNotification().getBody();

            Intent targetIntent = new Intent(this, MainActivity.class);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, targetIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            NotificationManager nManager = (NotificationManager) getSystemService(Context
                    .NOTIFICATION_SERVICE);


            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent
            // and refreshes its extras.
            PendingIntent intent =
                    PendingIntent.getActivity(this, 0, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            // Notification.BigTextStyle needs API 16, which is why older devices take the other
            // branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder builder = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.icon)
                        .setTicker(title)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(title)
                        .setContentText(description)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentIntent(intent)
                        .setAutoCancel(true);
                // The collapsed view shows setContentText. Once expanded, bigText displays the
                // whole description.
                builder.setStyle(new Notification.BigTextStyle(builder).bigText(description));
                // The fixed id 0 makes a second message overwrite the first. For example, two
                // quick messages leave only the latest visible.
                nManager.notify(0, builder.build());
            } else {
                NotificationCompat.Builder b = new NotificationCompat.Builder(this);
                b.setSmallIcon(R.drawable.icon);
                b.setTicker(title);
                b.setWhen(System.currentTimeMillis());
                b.setContentTitle(title);
                b.setContentText(description);
                b.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                b.setContentIntent(intent);
                b.setAutoCancel(true);
                // Same id 0 as the other branch, so replacement behaves the same on every API
                // level.
                nManager.notify(0, b.build());
            }
        }
    }

}
