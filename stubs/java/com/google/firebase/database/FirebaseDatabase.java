// Stands in for the Firebase Realtime Database client (com.google.firebase:firebase-database):
// an in-process tree database. This file holds the tree: one per process, nested sorted maps
// that are never changed once published (a write builds new maps along its path), so a snapshot
// keeps the data as it was at the write. Listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private Object root;
    private final List<Map.Entry<List<String>, ChildEventListener>> childListeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference() { return getReference(""); }

    public DatabaseReference getReference(String path) { return new DatabaseReference(this, join(Collections.<String>emptyList(), path)); }

    static List<String> join(List<String> path, String child) {
        List<String> p = new ArrayList<>(path);
        p.addAll(Arrays.asList(child.split("/")));
        p.removeAll(Collections.singleton(""));
        return p;
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    static Object get(Object node, List<String> path) {
        for (String s : path) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    synchronized Object read(List<String> path) { return get(root, path); }

    synchronized void write(List<String> path, Object value) {
        Object old = root;
        root = put(root, path, 0, toNode(value));
        for (Map.Entry<List<String>, ChildEventListener> e : childListeners) {
            Object before = get(old, e.getKey()), after = get(root, e.getKey());
            if (before != after) notifyChildren(e.getValue(), children(before), children(after));
        }
    }

    synchronized void listen(List<String> path, ChildEventListener l) {
        childListeners.add(new AbstractMap.SimpleEntry<>(path, l));
        notifyChildren(l, children(null), children(get(root, path)));
    }

    synchronized void unlisten(ChildEventListener l) {
        childListeners.removeIf(e -> e.getValue() == l);
    }

    private static void notifyChildren(final ChildEventListener l, Map<String, Object> before, Map<String, Object> after) {
        String prev = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            final DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            final String p = prev;
            if (!before.containsKey(e.getKey())) post(() -> l.onChildAdded(s, p));
            else if (!before.get(e.getKey()).equals(e.getValue())) post(() -> l.onChildChanged(s, p));
            prev = e.getKey();
        }
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (after.containsKey(e.getKey())) continue;
            final DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            post(() -> l.onChildRemoved(s));
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        // Keys sort as plain strings here, so "10" comes before "9", whereas Firebase puts keys
        // that parse as 32-bit integers first, in numeric order.
        TreeMap<String, Object> m = new TreeMap<>(children(node));
        Object child = put(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i));
        else m.put(path.get(i), child);
        return m.isEmpty() ? null : m;
    }

    // Strings, numbers and booleans are leaves; any other object becomes a node of its fields.
    private static Object toNode(Object value) {
        // Maps and Lists are read field by field here like other objects, whereas Firebase stores
        // a Map's entries and a List's elements as children; Firebase also reads only public
        // fields and getters, while here every non-static field counts, private ones included.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) return value;
        TreeMap<String, Object> m = new TreeMap<>();
        try {
            for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    Object v = toNode(f.get(value));
                    if (v != null) m.put(f.getName(), v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return m.isEmpty() ? null : m;
    }

    // Builds cls through its no-argument constructor and fills its fields by name.
    @SuppressWarnings("unchecked")
    static <T> T fromNode(Object node, Class<T> cls) {
        if (node == null) return null;
        if (!(node instanceof Map)) return cls.cast(node);
        try {
            java.lang.reflect.Constructor<T> k = cls.getDeclaredConstructor();
            k.setAccessible(true);
            T obj = k.newInstance();
            Map<String, Object> m = (Map<String, Object>) node;
            for (Class<?> c = cls; c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || !m.containsKey(f.getName())) continue;
                    f.setAccessible(true);
                    f.set(obj, fromNode(m.get(f.getName()), f.getType()));
                }
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastTime, counter;

    // Time-based key plus a counter, in characters that sort in ASCII order: keys sort by creation.
    static synchronized String pushKey() {
        lastTime = Math.max(lastTime, System.currentTimeMillis());
        // The last twelve characters count up from a shared counter, whereas Firebase uses random
        // characters, raised by one for keys made in the same millisecond.
        return encode(lastTime, 8) + encode(counter++, 12);
    }

    private static String encode(long n, int length) {
        char[] out = new char[length];
        for (int i = length - 1; i >= 0; i--, n /= 64) out[i] = KEY_CHARS.charAt((int) (n % 64));
        return new String(out);
    }
}
