// Stand-in for Firebase Realtime Database (not served by any registry): an in-memory database for the members this app calls.
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Test hook (the app never calls it): forgets all data and listeners, back to what the project always holds. */
    public static void resetForTest() {
        MemoryStore.reset();
    }
}
