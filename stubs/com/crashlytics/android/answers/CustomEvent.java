// Stand-in for Crashlytics Answers (com.crashlytics.sdk.android:answers): a named custom event.
package com.crashlytics.android.answers;

public class CustomEvent {
    final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName;
    }
}
