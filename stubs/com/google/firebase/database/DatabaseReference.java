// Stand-in for Firebase Realtime Database (not served on Maven Central): a location (path) in the
// in-memory tree kept by FirebaseDatabase. Writes apply at once and complete their Task at once;
// listeners are told on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /** The child location; the path may hold several segments separated by slashes. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Any characters are accepted in a segment, where Firebase throws DatabaseException for
        // '.', '#', '$', '[' or ']'.
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** Nothing to sync: the tree is local. */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * Replaces the data at this location: null removes it; Strings, Booleans, numbers, Maps, Lists,
     * enums and model objects (their public getters and public fields) are stored as a tree.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, ObjectMapping.toTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        database.write(path, null);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false, this);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true, this);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    @Override
    public String toString() {
        // Gives only the path, where Firebase's toString gives the full database URL.
        return "/" + String.join("/", path);
    }
}
