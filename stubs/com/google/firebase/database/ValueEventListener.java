// Stand-in for Firebase Realtime Database (not served by any registry): receives a location's data on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
