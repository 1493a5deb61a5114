// Stand-in for Firebase Realtime Database (not served by any registry): a location read with an order, an end bound
// and a limit, answering on the main thread from the in-memory database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final List<String> path;
    private final String orderByChild;
    private final int limitToLast;
    private final boolean hasEnd;
    private final Object endValue;
    private final String endKey;

    Query(List<String> path, String orderByChild, int limitToLast, boolean hasEnd, Object endValue, String endKey) {
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderByChild = orderByChild;
        this.limitToLast = limitToLast;
        this.hasEnd = hasEnd;
        this.endValue = endValue;
        this.endKey = endKey;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public Query orderByChild(String childPath) {
        return new Query(path, childPath, limitToLast, hasEnd, endValue, endKey);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(path, orderByChild, limit, hasEnd, endValue, endKey);
    }

    /** Children ordered strictly before (value, key). */
    public Query endBefore(double value, String key) {
        return new Query(path, orderByChild, limitToLast, true, ValueMapper.toStored(value), key);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        MemoryStore.listen(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        MemoryStore.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        MemoryStore.unlisten(this, listener);
    }

    boolean sameAs(Query o) {
        return path.equals(o.path) && Objects.equals(orderByChild, o.orderByChild) && limitToLast == o.limitToLast
                && hasEnd == o.hasEnd && Objects.equals(endValue, o.endValue) && Objects.equals(endKey, o.endKey);
    }

    /** Called under MemoryStore.LOCK: a private copy of the data with this query's order, bound and limit applied. */
    DataSnapshot snapshot() {
        Object data = MemoryStore.deepCopy(MemoryStore.get(path));
        boolean constrained = orderByChild != null || limitToLast > 0 || hasEnd;
        if (!constrained || !(data instanceof Map)) return new DataSnapshot(getRef(), data);
        @SuppressWarnings("unchecked")
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) data).entrySet());
        children.sort((a, b) -> compare(orderValue(a.getValue()), a.getKey(), orderValue(b.getValue()), b.getKey()));
        if (hasEnd) {
            children.removeIf(e -> {
                int c = compareValues(orderValue(e.getValue()), endValue);
                return c > 0 || (c == 0 && (endKey == null || MemoryStore.KEY_ORDER.compare(e.getKey(), endKey) >= 0));
            });
        }
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) ordered.put(e.getKey(), e.getValue());
        return new DataSnapshot(getRef(), ordered.isEmpty() ? null : ordered);
    }

    private Object orderValue(Object child) {
        if (orderByChild == null) return null;
        Object v = child;
        for (String segment : Arrays.asList(orderByChild.split("/"))) {
            if (segment.isEmpty()) continue;
            v = v instanceof Map ? ((Map<?, ?>) v).get(segment) : null;
        }
        return v;
    }

    private static int compare(Object va, String ka, Object vb, String kb) {
        int c = compareValues(va, vb);
        return c != 0 ? c : MemoryStore.KEY_ORDER.compare(ka, kb);
    }

    /** Missing first, then false, true, numbers, strings, and nodes last. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }
}
