/*
 * Push notification that carries a date and can find its children. A child is any
 * ChildPushNotification among all the notifications of NotificationManager with the same pushId.
 */
package com.selrino.selrino.notifications;

import java.util.Date;

public class ParentPushNotification extends PushNotification {


    Date date                = null;


    /**
     * Scans every notification on each call, so the cost grows with the number of stored
     * notifications.
     */
    public boolean hasChild() {
        for (PushNotification push : NotificationManager.getInstance().getAll()) {
            // pushId is an Integer, so equals compares the values and not the boxed objects.
            if (push instanceof ChildPushNotification && push.pushId.equals(this.pushId)) {
                return true;
            }
        }
        return false;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
