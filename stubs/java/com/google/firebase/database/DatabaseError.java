// Stand-in for a Firebase Realtime Database error; the in-process database never cancels a read.
package com.google.firebase.database;

public final class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
