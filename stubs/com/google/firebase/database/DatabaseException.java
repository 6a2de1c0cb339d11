// Stand-in for Firebase Realtime Database (not served on Maven Central): the unchecked exception
// thrown when a value cannot be written to or read from the tree.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
