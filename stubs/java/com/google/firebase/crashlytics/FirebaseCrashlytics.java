// Stand-in for Firebase Crashlytics (not served here): it prints and keeps the recorded exceptions.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseCrashlytics {
    // Test hook: all exceptions recorded so far, oldest first.
    public static final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<>());

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        throwable.printStackTrace();
        recordedExceptions.add(throwable);
    }
}
