// Stands in for the Firebase Realtime Database client (com.google.firebase:firebase-database):
// an in-process tree database. A reference is a path into the tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public String getKey() { return path.isEmpty() ? null : path.get(path.size() - 1); }

    public DatabaseReference push() { return new DatabaseReference(db, FirebaseDatabase.join(path, FirebaseDatabase.pushKey())); }

    /**
     * The write happens at once and the returned task is already complete, whereas Firebase
     * completes the task only when the server has confirmed the write.
     */
    public Task<Void> setValue(Object value) {
        db.write(path, value);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    public Task<Void> removeValue() { return setValue(null); }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot s = new DataSnapshot(getKey(), db.read(path));
        FirebaseDatabase.post(() -> listener.onDataChange(s));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) { db.unlisten(listener); }
}
