// Stands in for the Firebase Realtime Database client (com.google.firebase:firebase-database):
// an in-process tree database. Listener for one read of a node.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
