// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database, not served here).
// The data at one path of the in-memory database at the time of the event (see FirebaseDatabase).
// getValue() gives Map<String, Object> / List<Object> (keys "0".."n-1") / String / Long / Double / Boolean;
// getValue(Class) gives the value if it is of that class, else its Gson conversion (e.g. Integer, a POJO).
// Children come in key order: integer keys first (by value), then the others as strings (push ids by time).
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return plain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        Object plain = plain(value);
        if (plain == null) {
            return null;
        }
        if (valueType.isInstance(plain)) {
            return valueType.cast(plain);
        }
        // Converts through Gson, unlike the Firebase SDK, which maps to classes with its own
        // mapper that needs a public no-argument constructor, so conversions can differ.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(plain), valueType);
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.parsePath(path);
        String childKey = segments.isEmpty() ? key : segments.get(segments.size() - 1);
        return new DataSnapshot(childKey, FirebaseDatabase.valueAt(value, segments));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            List<String> keys = new ArrayList<>();
            for (Object childKey : map.keySet()) {
                keys.add((String) childKey);
            }
            Collections.sort(keys, KEY_ORDER);
            for (String childKey : keys) {
                children.add(new DataSnapshot(childKey, map.get(childKey)));
            }
        }
        return children;
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        // Becomes a list only when the keys are exactly "0" to size-1, so {"0","2"} stays a map.
        // The Firebase SDK also gives a list with null gaps for sparse integer keys when most
        // indices are filled.
        boolean isList = true;
        for (int i = 0; i < map.size() && isList; i++) {
            isList = map.containsKey(String.valueOf(i));
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) {
                list.add(plain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), plain(entry.getValue()));
        }
        return result;
    }

    private static Integer asInt(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
