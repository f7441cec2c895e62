// Stands in for the Firebase Realtime Database client (com.google.firebase:firebase-database):
// an in-process tree database. A snapshot holds a node of the tree as it was when it was taken.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }

    public <T> T getValue(Class<T> valueType) { return FirebaseDatabase.fromNode(value, valueType); }

    public boolean hasChild(String path) { return FirebaseDatabase.get(value, FirebaseDatabase.join(java.util.Collections.<String>emptyList(), path)) != null; }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(value).entrySet()) list.add(new DataSnapshot(e.getKey(), e.getValue()));
        return list;
    }
}
