// Stand-in for Firebase Realtime Database (not served by any registry): the value a transaction reads and may change.
package com.google.firebase.database;

public class MutableData {
    Object data;

    MutableData(Object data) {
        this.data = data;
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.convert(data, valueType);
    }

    public void setValue(Object value) {
        data = ValueMapper.toStored(value);
    }
}
