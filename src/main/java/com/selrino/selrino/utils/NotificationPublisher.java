/*
 * Broadcast receiver that takes a prebuilt Notification and its id from the intent extras and
 * posts them through NotificationManager. The sender must use the NOTIFICATION and NOTIFICATION_ID
 * keys.
 */
package com.selrino.selrino.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Posts the local notification scheduled by LocalNotificationHelper when the alarm fires
 */
public class NotificationPublisher extends BroadcastReceiver {

    private static final String TAG = "NotificationPublisher";

    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id gives 0, so notifications sent without an id replace each other.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);

        if (notification == null) {
            Log.e(TAG, "no notification to post");
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown updates that notification instead of adding
        // another.
        notificationManager.notify(id, notification);
    }
}
