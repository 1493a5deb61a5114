// Stand-in for Firebase Realtime Database (not served by any registry): a location in the in-memory database that can
// be written; writes apply at once and are seen by every later read.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, null, -1, false, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (segment.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + pathString);
            }
            childPath.add(segment);
        }
        return new DatabaseReference(childPath);
    }

    /** A child with a new key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(MemoryStore.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores a map, a list, a primitive, a String or a model object (its public fields and getters); null removes. */
    public Task<Void> setValue(Object value) {
        MemoryStore.write(path, ValueMapper.toStored(value));
        return Tasks.forResult(null);
    }

    /** Reads, changes and writes the value in one step under the store's lock; the outcome comes on the main thread. */
    public void runTransaction(Transaction.Handler handler) {
        Transaction.Result result;
        DataSnapshot snapshot;
        synchronized (MemoryStore.LOCK) {
            // doTransaction runs exactly once here, on the caller's thread; Firebase may call it
            // more than once.
            result = handler.doTransaction(new MutableData(MemoryStore.deepCopy(MemoryStore.get(path))));
            if (result.success) MemoryStore.write(path, result.data);
            snapshot = new DataSnapshot(this, MemoryStore.deepCopy(MemoryStore.get(path)));
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> handler.onComplete(null, result.success, snapshot));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public String toString() {
        return "memory://" + String.join("/", path);
    }
}
