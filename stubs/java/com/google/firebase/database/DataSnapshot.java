// Stand-in for a Firebase Realtime Database snapshot: an immutable deep copy of the data at one path.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DataSnapshot {

    private final List<String> path;
    // Never modified after construction; getValue hands out copies.
    private final Object value;

    DataSnapshot(List<String> path, Object value) {
        this.path = path;
        this.value = value;
    }

    /** An empty snapshot when nothing is stored there. */
    public DataSnapshot child(String pathString) {
        List<String> childPath = DatabaseReference.append(path, pathString);
        return new DataSnapshot(childPath, ValueMapper.at(value, childPath.subList(path.size(), childPath.size())));
    }

    /** Children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(child((String) entry.getKey()));
            }
        }
        return children;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public boolean exists() {
        return value != null;
    }

    /** The plain tree: a Map of children, a String/Number/Boolean, or null. */
    public Object getValue() {
        return ValueMapper.copy(value);
    }

    /** The data as an instance of type, or null when nothing is stored. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        // Bad conversions throw IllegalArgumentException or ClassCastException here; the real SDK
        // throws DatabaseException.
        return (T) ValueMapper.convert(value, type);
    }
}
