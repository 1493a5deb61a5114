// Stand-in for Firebase Realtime Database (not served by any registry): a location read with an order (by a child or
// by key), start and end bounds and a limit, answering on the main thread from the in-memory database.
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
    private final boolean orderByKey;
    private final boolean endInclusive;
    private final Object startValue;

    Query(List<String> path, String orderByChild, int limitToLast, boolean hasEnd, Object endValue, String endKey) {
        this(path, orderByChild, limitToLast, hasEnd, endValue, endKey, false, false, null);
    }

    private Query(List<String> path, String orderByChild, int limitToLast, boolean hasEnd, Object endValue, String endKey,
                  boolean orderByKey, boolean endInclusive, Object startValue) {
        this.orderByKey = orderByKey;
        this.endInclusive = endInclusive;
        this.startValue = startValue;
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

    /**
     * Any earlier order is silently replaced here, whereas Firebase throws when a query gets a
     * second orderBy call.
     */
    public Query orderByChild(String childPath) {
        return new Query(path, childPath, limitToLast, hasEnd, endValue, endKey, false, endInclusive, startValue);
    }

    public Query orderByKey() {
        return new Query(path, null, limitToLast, hasEnd, endValue, endKey, true, endInclusive, startValue);
    }

    /**
     * A limit set earlier is replaced here, whereas Firebase throws when a limit is already set.
     */
    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(path, orderByChild, limit, hasEnd, endValue, endKey, orderByKey, endInclusive, startValue);
    }

    /** Children ordered strictly before (value, key). */
    public Query endBefore(double value, String key) {
        return new Query(path, orderByChild, limitToLast, true, ValueMapper.toStored(value), key, orderByKey, false, startValue);
    }

    /** Children ordered at or after the value. */
    public Query startAt(String value) {
        // A start bound set earlier is replaced here, whereas Firebase throws when startAt is
        // called twice.
        return new Query(path, orderByChild, limitToLast, hasEnd, endValue, endKey, orderByKey, endInclusive, value);
    }

    /** Children ordered at or before the value. */
    public Query endAt(String value) {
        // An end bound set earlier is replaced here, whereas Firebase throws when an end is
        // already set.
        return new Query(path, orderByChild, limitToLast, true, value, null, orderByKey, true, startValue);
    }

    /** Children ordered at or before the value. */
    public Query endAt(double value) {
        return new Query(path, orderByChild, limitToLast, true, ValueMapper.toStored(value), null, orderByKey, true, startValue);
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
                && hasEnd == o.hasEnd && Objects.equals(endValue, o.endValue) && Objects.equals(endKey, o.endKey)
                && orderByKey == o.orderByKey && endInclusive == o.endInclusive && Objects.equals(startValue, o.startValue);
    }

    /** Called under MemoryStore.LOCK: a private copy of the data with this query's order, bound and limit applied. */
    DataSnapshot snapshot() {
        Object data = MemoryStore.deepCopy(MemoryStore.get(path));
        boolean constrained = orderByChild != null || orderByKey || limitToLast > 0 || hasEnd || startValue != null;
        if (!constrained || !(data instanceof Map)) return new DataSnapshot(getRef(), data);
        @SuppressWarnings("unchecked")
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) data).entrySet());
        children.sort((a, b) -> compare(orderValue(a), a.getKey(), orderValue(b), b.getKey()));
        if (startValue != null) {
            children.removeIf(e -> compareBound(orderValue(e), startValue) < 0);
        }
        if (hasEnd) {
            children.removeIf(e -> {
                int c = compareBound(orderValue(e), endValue);
                return c > 0 || (c == 0 && !endInclusive && (endKey == null || MemoryStore.KEY_ORDER.compare(e.getKey(), endKey) >= 0));
            });
        }
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) ordered.put(e.getKey(), e.getValue());
        return new DataSnapshot(getRef(), ordered.isEmpty() ? null : ordered);
    }

    private int compareBound(Object value, Object bound) {
        // With key order, a numeric bound from endAt(double) is compared as its string form here,
        // whereas Firebase requires string bounds with orderByKey and throws otherwise.
        return orderByKey ? MemoryStore.KEY_ORDER.compare((String) value, String.valueOf(bound)) : compareValues(value, bound);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderByKey) return child.getKey();
        if (orderByChild == null) return null;
        Object v = child.getValue();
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
