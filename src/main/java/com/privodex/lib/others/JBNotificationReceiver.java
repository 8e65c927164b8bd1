/*
 * Turns a broadcast carrying a "message" extra into a notification on the JBNotification channel,
 * with the title and icon from JBNotification's shared fields; broadcasts without a message are
 * ignored. The messageId extra, a number in text form, is both the notification id and the
 * PendingIntent request code, so a later alarm with the same id replaces the earlier notification
 * and its tap intent.
 */
package com.privodex.lib.others;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Receives the alarms JBNotification schedules and posts each one's message as a notification,
 * with the icon and title given to JBNotification.register. Tapping it opens the app.
 */
public class JBNotificationReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "JBNotification";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        if (message == null) {
            return;
        }

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Channels are required from Android O on; creating the same channel id again on each
        // receipt keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, JBNotification.sharedTitleName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        int messageId = Integer.parseInt(intent.getStringExtra("messageId"));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(JBNotification.sharedIconId)
                .setContentTitle(JBNotification.sharedTitleName)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);

        if (launchIntent != null) {
            // The alarm's extras are copied onto the launch intent so the opened activity can see
            // which message was tapped.
            launchIntent.putExtras(intent.getExtras());
            builder.setContentIntent(PendingIntent.getActivity(context, messageId, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        manager.notify(messageId, builder.build());
    }
}
