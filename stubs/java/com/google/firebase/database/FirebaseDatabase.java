// Stand-in for the Firebase Realtime Database: one in-process tree shared by the whole process, guarded by one lock.
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private static final Object LOCK = new Object();

    // null, a leaf (String/Number/Boolean) or a node (sorted map of non-empty children)
    private static Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A deep copy of the value at path, or null. */
    static Object read(List<String> path) {
        synchronized (LOCK) {
            return ValueMapper.copy(ValueMapper.at(root, path));
        }
    }

    /** Stores a tree made by ValueMapper.toTree at path; null removes it. */
    static void write(List<String> path, Object tree) {
        synchronized (LOCK) {
            root = writeIn(root, path, 0, tree);
        }
    }

    // Returns the new value of node; nodes left empty are removed, as the database keeps no empty nodes.
    @SuppressWarnings("unchecked")
    private static Object writeIn(Object node, List<String> path, int index, Object tree) {
        if (index == path.size()) {
            return tree;
        }
        // Writing under a leaf replaces the leaf with a node.
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : ValueMapper.newNode();
        String key = path.get(index);
        Object child = writeIn(map.get(key), path, index + 1, tree);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }
}
