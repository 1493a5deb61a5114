// Stand-in for Firebase Realtime Database (not served by any registry): the in-memory tree, key order, push keys and
// listener bookkeeping. Nodes are TreeMaps in key order; leaves are String, Long, Double or Boolean.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

final class MemoryStore {
    static final Object LOCK = new Object();

    /** Keys that read as 32-bit integers come first, in numeric order; all other keys follow as plain strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null || ib != null) return ia != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static final int[] pushTail = new int[12];
    private static long lastPushTime = -1;

    private static Object root = seed();
    private static final List<Registration> registrations = new ArrayList<>();
    private static final Object UNSEEN = new Object();

    private MemoryStore() {
    }

    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        boolean active = true;
        Object lastDelivered = UNSEEN;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    /** The stored value at a path (live; copy it before it leaves the lock). */
    static Object get(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /** Writes an already normalised value (null removes) and tells the listeners that see the path. */
    static void write(List<String> path, Object value) {
        synchronized (LOCK) {
            root = put(root, path, 0, value);
            for (Registration r : registrations) {
                if (overlaps(r.query.path, path)) schedule(r);
            }
        }
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : newNode();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    private static boolean overlaps(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    static Object deepCopy(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> copy = newNode();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) copy.put((String) e.getKey(), deepCopy(e.getValue()));
        return copy;
    }

    static void listen(Query query, ValueEventListener listener, boolean once) {
        synchronized (LOCK) {
            Registration r = new Registration(query, listener, once);
            if (!once) registrations.add(r);
            schedule(r);
        }
    }

    static void unlisten(Query query, ValueEventListener listener) {
        synchronized (LOCK) {
            registrations.removeIf(r -> {
                boolean match = r.listener == listener && r.query.sameAs(query);
                if (match) r.active = false;
                return match;
            });
        }
    }

    /** Delivers the data as it is at delivery time, on the main thread; a value listener hears only real changes. */
    private static void schedule(Registration r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DataSnapshot snapshot;
            synchronized (LOCK) {
                if (!r.active) return;
                snapshot = r.query.snapshot();
                if (r.once) r.active = false;
                else if (Objects.equals(r.lastDelivered, snapshot.data)) return;
                r.lastDelivered = snapshot.data;
            }
            r.listener.onDataChange(snapshot);
        });
    }

    /** 20 characters: 8 of creation time, then 12 that count up within one millisecond, so keys sort by creation. */
    static String pushKey() {
        synchronized (LOCK) {
            long now = Math.max(System.currentTimeMillis(), lastPushTime);
            if (now == lastPushTime) {
                int i = pushTail.length - 1;
                while (i >= 0 && pushTail[i] == 63) pushTail[i--] = 0;
                if (i >= 0) pushTail[i]++;
                else now++;
            }
            if (now != lastPushTime) {
                for (int i = 0; i < pushTail.length; i++) pushTail[i] = RANDOM.nextInt(64);
                pushTail[0] &= 31; // leave room to count up
            }
            lastPushTime = now;
            char[] key = new char[20];
            for (int i = 7; i >= 0; i--, now >>>= 6) key[i] = PUSH_CHARS.charAt((int) (now & 63));
            for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(pushTail[i]);
            return new String(key);
        }
    }

    /** What the app's Firebase project always holds: the service alert switch, off (v2/alerts/android/showAlert). */
    private static Object seed() {
        return put(null, List.of("v2", "alerts", "android", "showAlert"), 0, Boolean.FALSE);
    }

    static void reset() {
        synchronized (LOCK) {
            root = seed();
            for (Registration r : registrations) r.active = false;
            registrations.clear();
        }
    }
}
