/*
 * One lazily created shared registry maps each name to its functions. Add and remove edit it under
 * the instance lock. post takes a snapshot of the list under that lock, then runs the copy later
 * on the main thread.
 */
package com.selrino.selrino.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the functions registered for a notification name when it is posted
 */
public class NotificationCenter {

    private static NotificationCenter defaultCenter;

    /**
     * A name's list stays in the map once created, even after its last function is removed.
     */
    private final HashMap<String, ArrayList<Runnable>> functions = new HashMap<>();

    public static synchronized NotificationCenter defaultCenter() {
        if (defaultCenter == null) {
            defaultCenter = new NotificationCenter();
        }
        return defaultCenter;
    }

    public synchronized void addFunctionForNotification(String notificationName, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        ArrayList<Runnable> list = functions.get(notificationName);
        if (list == null) {
            list = new ArrayList<>();
            functions.put(notificationName, list);
        }
        // Adding the same Runnable twice keeps one entry; contains and remove compare with equals.
        if (!list.contains(runnable)) {
            list.add(runnable);
        }
    }

    public synchronized void removeFunctionForNotification(String notificationName, Runnable runnable) {
        ArrayList<Runnable> list = functions.get(notificationName);
        if (list != null) {
            list.remove(runnable);
        }
    }

    public void postNotification(String notificationName) {
        final ArrayList<Runnable> list;
        synchronized (this) {
            ArrayList<Runnable> registered = functions.get(notificationName);
            // The copy lets functions add or remove registrations while they run. A function
            // removed after posting still runs for that post, and an unknown name posts an empty
            // run.
            list = registered != null ? new ArrayList<>(registered) : new ArrayList<Runnable>();
        }
        // functions touch views: run them on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Runnable runnable : list) {
                    runnable.run();
                }
            }
        });
    }
}
