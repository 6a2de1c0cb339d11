// Stand-in for Firebase Realtime Database (not served on Maven Central): listens to the value at a
// location of the in-memory tree.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
