// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database, not served here; its server
// cannot be had). The database lives in memory in the app process: one static tree of maps, strings, longs,
// doubles and booleans. Every write (DatabaseReference.setValue / updateChildren / removeValue) changes the tree
// at once, then every ValueEventListener whose path is above, at or below a written path and whose data changed
// gets the new snapshot, posted on the main Looper. Callers: datasources/ChatRoomManager, the chat screens.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private static final Object lock = new Object();
    private static Object root = null;
    private static final List<Registration> registrations = new ArrayList<>();
    private static Handler mainHandler;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // ---- the in-memory tree ----

    static List<String> parsePath(String path) {
        // Any segment is accepted here, while firebase-database's child and getReference throw a
        // DatabaseException for a path that contains '.', '#', '$', '[' or ']'.
        List<String> segments = new ArrayList<>();
        if (path != null) {
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
        return segments;
    }

    /**
     * Writes each value (null removes) at its path, then notifies the listeners whose data changed.
     */
    static void write(Map<List<String>, Object> updates) {
        synchronized (lock) {
            Map<Registration, Object> before = new HashMap<>();
            for (Registration registration : registrations) {
                for (List<String> path : updates.keySet()) {
                    if (isPrefix(path, registration.path) || isPrefix(registration.path, path)) {
                        before.put(registration, copy(valueAt(root, registration.path)));
                        break;
                    }
                }
            }
            for (Map.Entry<List<String>, Object> update : updates.entrySet()) {
                root = put(root, update.getKey(), 0, normalize(update.getValue()));
            }
            for (Map.Entry<Registration, Object> entry : before.entrySet()) {
                Object after = valueAt(root, entry.getKey().path);
                if (after == null ? entry.getValue() != null : !after.equals(entry.getValue())) {
                    deliver(entry.getKey(), copy(after), true);
                }
            }
        }
    }

    static void addListener(List<String> path, ValueEventListener listener, boolean once) {
        synchronized (lock) {
            Registration registration = new Registration(path, listener);
            if (!once) {
                registrations.add(registration);
            }
            deliver(registration, copy(valueAt(root, path)), !once);
        }
    }

    static void removeListener(List<String> path, ValueEventListener listener) {
        synchronized (lock) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration registration = registrations.get(i);
                if (registration.listener == listener && registration.path.equals(path)) {
                    registrations.remove(i);
                }
            }
        }
    }

    private static void deliver(final Registration registration, final Object value, final boolean registered) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (registered && !registrations.contains(registration)) {
                        return;
                    }
                }
                String key = registration.path.isEmpty() ? null : registration.path.get(registration.path.size() - 1);
                registration.listener.onDataChange(new DataSnapshot(key, value));
            }
        });
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    static Object valueAt(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * A written value as the tree holds it: maps (lists become maps keyed "0", "1"...), String, Boolean,
     * Long (whole numbers) or Double; other objects go through their Gson form. Empty maps are no data.
     */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if ((value instanceof Double || value instanceof Float) && (d != Math.rint(d) || Double.isInfinite(d))) {
                return d;
            }
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            // firebase-database turns such objects into data with its own class mapper, which
            // reads public getters and public fields, not with Gson, which reads the declared
            // fields. The keys stored, and which members are skipped, can therefore differ from
            // the real library.
            Gson gson = new Gson();
            return normalize(gson.fromJson(gson.toJson(value), Object.class));
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
