// Stand-in for Firebase Realtime Database (not served by any registry): a transaction's handler and its outcome.
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final Object data;

        Result(boolean success, Object data) {
            this.success = success;
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.data);
    }
}
