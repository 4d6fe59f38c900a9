/* Stand-in for the Firebase Realtime Database SDK (not served here): a read error, which the
 * in-memory tree never raises. */
package com.google.firebase.database;

public class DatabaseError {

    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
