// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): the real one needs the
// maker's project keys and Google's servers. Events are accepted and kept in the log (logcat, tag
// "FirebaseAnalytics"); nothing is sent. As in the real SDK, an event whose name breaks Firebase's
// naming rules (1-40 letters, digits or underscores, starting with a letter) is dropped with an
// error line.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
            Log.e(TAG, "Invalid event name, event dropped: \"" + name + "\"");
            return;
        }
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, "Logging event: " + text);
    }
}
