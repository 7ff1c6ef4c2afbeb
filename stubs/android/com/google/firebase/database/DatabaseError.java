// Stand-in for com.google.firebase.database.DatabaseError (firebase-database, not served here).
// The in-process database has no server and no access rules, so it never cancels a listener;
// the type is there for ValueEventListener.onCancelled (datasources/ChatRoomManager logs toException()).
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public RuntimeException toException() {
        return new RuntimeException("Firebase Database error: " + message);
    }
}
