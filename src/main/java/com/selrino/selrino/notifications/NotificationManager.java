package com.selrino.selrino.notifications;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import com.selrino.selrino.Application;
import com.selrino.selrino.MainActivity;
import com.selrino.selrino.intefaces.CompletionHandler;
import com.selrino.selrino.intefaces.WebConnectInterface;
import com.selrino.selrino.utils.ApiUtils;
import com.selrino.selrino.utils.JsonParser;
import com.selrino.selrino.utils.MyLocationManager;
import com.selrino.selrino.utils.WebConnect;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Process-wide singleton, created on first getInstance. Holds the last fetched push list and the
 * server's unread count.
 */
public class NotificationManager {

    private final String TAG = "[NotificationManager]";
    private static NotificationManager instance = null;
    private ArrayList<PushNotification> list = new ArrayList<>();
    private Integer unreadCounter = 0;
    private boolean hasPushNotifications = false;

    public static NotificationManager getInstance() {
        if(instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }
    private NotificationManager() {
        // Stops a second construction once the instance exists.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public boolean hasUnreadNotification() { return unreadCount() > 0; }
    /**
     * Last "hasNotifications" value from the server. It does not depend on whether the list is
     * loaded.
     */
    public boolean hasNotifications() { return hasPushNotifications; }
    public Integer unreadCount() { return  unreadCounter; }
    public Integer count() { return  list.size(); }
    /**
     * Returns the live list, not a copy. getPushNotifications swaps in a new list, so a previously
     * held reference goes stale.
     */
    public ArrayList<PushNotification> getAll() { return list; }

    public void updateBadge() {
        // Skipped when the main activity is gone or has been collected.
        if (MainActivity.mActivityRef != null && MainActivity.mActivityRef.get() != null) {
            ((MainActivity) MainActivity.mActivityRef.get()).updateBadge();
        }
    }

    public boolean hasNotificationToUnread() {
        for (PushNotification pushNotif : getAll()) {
            if (pushNotif instanceof ChildPushNotification && !pushNotif.isRead()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a location, the handler completes at once and both values keep their previous state.
     */
    public void updateUnreadCounter(Context context, final CompletionHandler completionHandler) {
        String serial = Application.getInstance().getAccount().getUserToken();
        final Address loc = MyLocationManager.getUserLocation();

        if (loc == null) {
            Log.e(TAG, "cannot updateUnreadCounter: no location");
            if (completionHandler != null) {
                completionHandler.complete();
            }
            return;
        }

        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String strResult) {

                try {
                    JSONObject jsonObj = new JSONObject(strResult);

                    // A missing key keeps the previous value.
                    if (jsonObj.has("count")) {
                        unreadCounter = jsonObj.getInt("count");
                    }

                    if (jsonObj.has("hasNotifications")) {
                        hasPushNotifications = jsonObj.getBoolean("hasNotifications");
                    }

                } catch (final Exception e) {
                    Log.e("JsonParser", "Cannot parse JSON updateUnreadCounter");
                    Log.e("JsonParser", "exception", e);
                }

                // Runs even when parsing fails, so the badge then shows the previous count.
                getInstance().updateBadge();

                if (completionHandler != null) {
                    completionHandler.complete();
                }
            }
        }).execute("pushCounter", ApiUtils.cryptKey(), serial, "fr_FR", "" + loc.getLatitude(), "" + loc.getLongitude());
    }

    /**
     * Replaces the whole list with the parsed response. The handler runs after the swap. With no
     * location, the old list stays.
     */
    public void getPushNotifications(Context context, final CompletionHandler completionHandler) {
        String serial = Application.getInstance().getAccount().getUserToken();
        final Address loc = MyLocationManager.getUserLocation();

        if (loc == null) {
            Log.e(TAG, "cannot updateUnreadCounter: no location");
            if (completionHandler != null) {
                completionHandler.complete();
            }
            return;
        }

        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String strResult) {
                list = JsonParser.getPushNotifications(strResult);

                if (completionHandler != null) {
                    completionHandler.complete();
                }
            }
        }).execute("push", ApiUtils.cryptKey(), serial, "fr_FR", "" + loc.getLatitude(), "" + loc.getLongitude());
    }

    public void markAsRead(Context context, Integer pushId, Integer pushInterId, String type, CompletionHandler handler) {
        updateRead(context, pushId, pushInterId, type, handler);
    }

    /**
     * index is a position in getAll(). Only children are flagged and sent. A null index or any
     * other type only completes the handler.
     */
    public void markAsRead(Context context, Integer index, CompletionHandler handler) {

        if (index != null) {
            PushNotification push = getAll().get(index);
            if (push != null && push instanceof ChildPushNotification) {
                ChildPushNotification childPush = (ChildPushNotification) push;
                // The read flag is set locally before the request, so it stays set even if the
                // request fails.
                childPush.setRead(true);
                updateRead(context, childPush.pushId, childPush.pushInterId, childPush.type, handler);
            } else  {
                if (handler != null) {
                    handler.complete();
                }
                Log.e(TAG, "cannot markAsRead. PushNotification is not ChildPushNotification");
            }
        } else {
            if (handler != null) {
                handler.complete();
            }
            Log.e(TAG, "cannot markAsRead null index");
        }
    }

    /**
     * Flags every child locally, then sends one request for all of them. Parents are not flagged.
     */
    public void markAllAsRead(Context context, CompletionHandler handler) {
        for (PushNotification push : getAll()) {
            if (push instanceof ChildPushNotification) {
                push.setRead(true);
            }
        }
        updateReadAll(context, handler);
    }

    private void updateRead(Context context, Integer pushId, Integer pushInterId, String type, final CompletionHandler completionHandler) {
        String serial = Application.getInstance().getAccount().getUserToken();

        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String strResult) {
                Log.i(TAG, "result : " + strResult);
                // unreadCounter is not changed here. The badge keeps the last fetched count until
                // updateUnreadCounter runs again.
                if (completionHandler != null) {
                    completionHandler.complete();
                }
                getInstance().updateBadge();
            }
        }).execute("pushRead", ApiUtils.cryptKey(), serial, "fr_FR" , "" + pushId, "" + pushInterId, type);
    }

    private void updateReadAll(Context context, final CompletionHandler completionHandler) {
        String serial = Application.getInstance().getAccount().getUserToken();

        new WebConnect(new WebConnectInterface() {
            @Override
            public void afterWebConnect(String type, String strResult) {
                Log.i(TAG, "result : " + strResult);
                if (completionHandler != null) {
                    completionHandler.complete();
                }
                getInstance().updateBadge();
            }
        }).execute("pushReadAll", ApiUtils.cryptKey(), serial, "fr_FR");
    }

}
