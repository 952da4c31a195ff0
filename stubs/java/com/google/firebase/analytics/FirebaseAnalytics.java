// Stand-in for Firebase Analytics (not served here): it only records the names of logged events.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    // Test hook: names of all events logged so far, oldest first.
    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<>());

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // The Bundle params are dropped; only the event name is kept.
        loggedEvents.add(name);
    }

    // Screen reports are not recorded.
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }
}
