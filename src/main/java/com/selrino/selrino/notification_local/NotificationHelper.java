/*
 * Builds and posts one local notification whose tap opens DeepLinkActivity. createNotification
 * uses the caller's id as the builder's channel id. On Android O and later, it also creates a
 * channel with that same id before posting.
 */
package com.selrino.selrino.notification_local;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.selrino.selrino.R;
import com.selrino.selrino.deeplink.DeepLinkActivity;

public class NotificationHelper {

    private Context mContext;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    public NotificationHelper(Context context) {
        mContext = context;
    }

    public void createNotification(String id, String title, String subtitle) {
        Intent intent = new Intent(mContext, DeepLinkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and updates a single
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // On versions below O the channel id given here is ignored by the system.
        mBuilder = new NotificationCompat.Builder(mContext, id);

        mBuilder.setSmallIcon(R.mipmap.launcher_icon);

        // setAutoCancel(false) keeps the notification in the shade after it is tapped.
        mBuilder.setContentTitle(title)
                .setContentText(subtitle)
                .setAutoCancel(false)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Configure Notification Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel whose id already exists does not change its lights or vibration
            // settings, so these values only take effect for a new id.
            NotificationChannel notificationChannel = new NotificationChannel(id, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mBuilder.setChannelId(id);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // Because every notification is posted under id 0, each new one replaces the one shown
        // before it.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
