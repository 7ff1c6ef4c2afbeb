/*
 * Receives the alarm broadcast set up by NotificationScheduler and posts a notification built from
 * its "id", "title" and "subtitle" extras through NotificationHelper.
 */
package com.selrino.selrino.notification_local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A boot-completed broadcast returns here without posting; any other action, or a null
        // action, falls through to the notification.
        if (intent.getAction() != null && context != null) {

            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                return;
            }
        }

        String id = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");
        String subtitle = intent.getStringExtra("subtitle");

        NotificationHelper notificationHelper = new NotificationHelper(context);
        notificationHelper.createNotification(id, title, subtitle);
    }
}
