// Stand-in for Firebase Realtime Database (not served by any registry): an immutable copy of a location's data,
// children in query order, mapped back to values and model objects on request.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    final Object data;

    DataSnapshot(DatabaseReference ref, Object data) {
        this.ref = ref;
        this.data = data;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return data != null;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        Object value = data;
        for (String segment : childRef.path.subList(ref.path.size(), childRef.path.size())) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(segment) : null;
        }
        return new DataSnapshot(childRef, value);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public long getChildrenCount() {
        return data instanceof Map ? ((Map<?, ?>) data).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    /** String, Long, Double, Boolean, Map<String, Object> (children in order), or null. */
    public Object getValue() {
        return ValueMapper.toPlain(data);
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.convert(data, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
