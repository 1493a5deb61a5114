// Stand-in for Firebase Realtime Database (not served by any registry): the unchecked error for bad values and failed conversions.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
