// Stand-in for a Firebase Realtime Database reference: a path into the in-process tree.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DatabaseReference {

    // Push keys use these characters, which are in ASCII order, so keys sort by creation.
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long pushCount;

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    @NonNull
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(append(path, pathString));
    }

    /** A child under a new key: 8 characters of time in milliseconds, then 12 of a process-wide counter. */
    @NonNull
    public DatabaseReference push() {
        String key;
        synchronized (DatabaseReference.class) {
            pushCount++;
            // Real push keys end in 12 random characters, not a counter.
            key = encode(System.currentTimeMillis(), 8) + encode(pushCount, 12);
        }
        return child(key);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        // Beans are read outside the lock; only the finished tree is stored under it.
        FirebaseDatabase.write(path, ValueMapper.toTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Reports the current data at once, on the calling thread. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(path, FirebaseDatabase.read(path)));
    }

    /** base followed by the non-empty segments of pathString, split at '/'. */
    static List<String> append(List<String> base, String pathString) {
        List<String> result = new ArrayList<>(base);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                result.add(segment);
            }
        }
        return Collections.unmodifiableList(result);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        return new String(chars);
    }
}
