// Stand-in for Crashlytics Answers (com.crashlytics.sdk.android:answers): logs custom events to logcat.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        // Writes only the event name to logcat, whereas Answers itself sends custom events to its
        // analytics service.
        Log.i(TAG, "Custom event: " + event.eventName);
    }
}
