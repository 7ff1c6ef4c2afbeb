/*
 * Schedules and cancels local reminder notifications for a Mirette through AlarmManager, with the
 * Once library recording which notification ids are pending. createReminderNotification builds the
 * notification and passes it to scheduleNotification. scheduleNotification wraps it in a broadcast
 * PendingIntent for NotificationPublisher keyed by the id's hashCode, marks the id done in Once
 * and adds it to the account's push notification list. The removal methods rebuild a PendingIntent
 * with the same target and request code so AlarmManager can cancel the matching alarm, then clear
 * the Once flag that isSet reads.
 */
package com.selrino.selrino.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;

import com.selrino.selrino.Application;
import com.selrino.selrino.R;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.deeplink.DeepLinkActivity;

import java.util.Date;

import jonathanfinerty.once.Once;

public class LocalNotificationHelper {

    /**
     * Cancels the alarm and clears the Once flag for every id stored in the account's push
     * notification list, the list that scheduleNotification appends to.
     */
    public static void resetAll(Context context) {
        for(String notificationId : Application.getInstance().getAccount().getPushNotifications()) {
            LocalNotificationHelper.removeNotification(context, notificationId);
        }
    }

    public static void removeNotification(Context context, Mirette mirette) {
        for (LocalNotificationType notificationType: LocalNotificationType.values()) {
            String notificationId = mirette.getNotificationId(notificationType);
            removeNotification(context, notificationId);
        }
    }

    /**
     * The rebuilt intent carries no extras, yet it still matches the scheduled one because
     * PendingIntent matching compares the target component, data and request code, not extras.
     * Both here and in scheduleNotification the request code is notificationId.hashCode().
     */
    private static void removeNotification(Context context, String notificationId) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId.hashCode(), notificationIntent, 0);
        try {
            alarmManager.cancel(pendingIntent);
            Once.clearDone(notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any notification type of the mirette has its id marked done in Once,
     * which scheduleNotification does when it sets the alarm.
     */
    public static boolean isSet(Mirette mirette) {
        for (LocalNotificationType notificationType: LocalNotificationType.values()) {
            String notificationId = mirette.getNotificationId(notificationType);
            if(Once.beenDone(notificationId)) {
                return true;
            }

        }
        return false;
    }

    public static void createReminderNotification(Context context, Mirette mirette) {
        try {
            // A null mirette or a missing start date schedules nothing, and any exception while
            // building is printed and swallowed, so callers get no failure signal.
            if(mirette != null && mirette.getStartDateObject() != null) {
                String notificationId = mirette.getNotificationId(LocalNotificationType.REMINDER);
                // rappel une heure avant
                long offset = DateUtils.HOUR_IN_MILLIS;
                // Example: a start date of 18:00 gives a trigger time of 17:00, and the same time
                // is shown as the notification's timestamp through setWhen.
                Date time = new Date(mirette.getStartDateObject().getTime() - offset);

                Intent resultIntent = new Intent(context, DeepLinkActivity.class);
                Uri uri = mirette.getDeeplinkToOrganizer();
                resultIntent.setData(uri);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);



                Notification.Builder builder;
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Android 8.0 and later need a channel to build the notification; calling
                // createNotificationChannel again with the same id on later reminders does not add
                // a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel nChannel = new NotificationChannel("Selrino_Reminder", "Selrino Reminder", NotificationManager.IMPORTANCE_DEFAULT);
                    nm.createNotificationChannel(nChannel);
                    builder = new Notification.Builder(context, nChannel.getId());
                } else {
                    builder = new Notification.Builder(context);
                }


                builder.setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(time.getTime())
                        .setSmallIcon(R.mipmap.launcher_icon)
                        .setContentTitle(Localize.translate("app_organizer_push_event_reminder"))
                        .setContentText(mirette.getTitle())
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setContentIntent(resultPendingIntent);

                Notification notification = builder.build();

                scheduleNotification(context, notification, time, notificationId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void scheduleNotification(Context context, Notification notification, Date date, String notificationId) {


        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId.hashCode());
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and
        // setting an alarm with an equal PendingIntent replaces the earlier alarm, so rescheduling
        // the same id leaves one alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP fires at wall-clock time and wakes the device; a trigger time already in the
        // past fires at once.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Alarm Manager calls NotificationPublisher class, attaching the created notification
        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime()  , pendingIntent);

        // These two records feed the other methods: the Once flag answers isSet and the account
        // list drives resetAll.
        Once.markDone(notificationId);
        Application.getInstance().getAccount().addPushNotifications(notificationId);


    }

    public enum LocalNotificationType {
        REMINDER("reminder");

        String type = "";

        LocalNotificationType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
