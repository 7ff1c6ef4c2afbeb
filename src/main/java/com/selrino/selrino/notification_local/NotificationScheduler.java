/*
 * Schedules and cancels a single daily reminder alarm that fires AlarmReceiver. setReminder first
 * calls cancelReminder, then re-enables the receiver and registers an inexact repeating RTC_WAKEUP
 * alarm. Both methods build their PendingIntent with the same request code and target, so they
 * refer to the same alarm.
 */
package com.selrino.selrino.notification_local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Date;

public class NotificationScheduler {
    public static final String TAG = NotificationScheduler.class.getSimpleName();

    /**
     * Shared by setReminder and cancelReminder; with a single code, scheduling a new reminder
     * replaces the previous one.
     */
    public static final int DAILY_REMINDER_REQUEST_CODE = 100;

    public static void setReminder(Context context, String id, String title, String subtitle, Date date) {

        Calendar current = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();

        cal.setTime(date);
        cal.add(Calendar.SECOND, 5);

        cancelReminder(context);

        // A start time already in the past moves one day later, so a date one hour ago plus 5
        // seconds becomes that time tomorrow.
        if (cal.before(current))
            cal.add(Calendar.DATE, 1);

        // Enable a receiver

        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Must come after cancelReminder, which disables this same receiver; otherwise the alarm
        // would target a disabled component.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);

        // Extras are not part of PendingIntent matching, so FLAG_UPDATE_CURRENT stores the new id,
        // title and subtitle on the existing intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact repeating lets the system shift each daily firing, so it may not go off exactly
        // at the computed time.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void cancelReminder(Context context) {
        // Disable a receiver
        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(context, AlarmReceiver.class);
        // Matches the PendingIntent from setReminder because it uses the same target class and
        // request code; the absent extras do not affect the match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        // Cancelling the PendingIntent itself as well as the alarm means a later getBroadcast
        // creates a fresh one.
        pendingIntent.cancel();
    }
}
