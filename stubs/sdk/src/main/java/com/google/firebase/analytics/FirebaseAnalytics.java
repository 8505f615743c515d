// Stand-in for the Firebase Analytics SDK: accepts events and user properties, sends nothing and
// keeps the events for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    private final List<String> events = new ArrayList<>();

    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        for (String key : params == null ? new TreeSet<String>() : new TreeSet<>(params.keySet())) {
            event.append(' ').append(key).append('=').append(params.get(key));
        }
        events.add(event.toString());
    }

    /** Test hook: the events logged so far, each "name key=value …" with the keys sorted. */
    public List<String> getLoggedEvents() {
        return events;
    }

    public void setUserId(String id) {
    }

    public void setUserProperty(String name, String value) {
    }
}
