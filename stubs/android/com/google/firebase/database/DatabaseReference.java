// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database, not served here).
// A path in the in-memory database of FirebaseDatabase: writes change it at once and notify the
// listeners (on the main Looper); the returned Tasks are already complete. Callers:
// datasources/ChatRoomManager (child, addValueEventListener, removeEventListener) and the chat screens.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime = 0;
    private static final int[] lastRandomChars = new int[12];

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.parsePath(pathString));
        return new DatabaseReference(childPath);
    }

    /**
     * A child with a new unique key; keys made later sort after earlier ones.
     */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> updates = new HashMap<>();
        updates.put(path, value);
        FirebaseDatabase.write(updates);
        return Tasks.forResult(null);
    }

    /**
     * Sets each value at its path (relative to this reference, may contain "/"); null removes.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> updates = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            updates.put(child(entry.getKey()).path, entry.getValue());
        }
        FirebaseDatabase.write(updates);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.addListener(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.addListener(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.removeListener(path, listener);
    }

    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;

        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        if (sameTime) {
            int i = 11;
            while (i >= 0 && lastRandomChars[i] == 63) {
                lastRandomChars[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastRandomChars[i]++;
            }
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = random.nextInt(64);
            }
        }
        StringBuilder id = new StringBuilder(20).append(timeChars);
        for (int i = 0; i < 12; i++) {
            id.append(PUSH_CHARS.charAt(lastRandomChars[i]));
        }
        return id.toString();
    }
}
