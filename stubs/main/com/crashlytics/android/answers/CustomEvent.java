// Stand-in for the Crashlytics Answers event (not served by the registry): holds nothing.
package com.crashlytics.android.answers;

public class CustomEvent {
    public CustomEvent(String eventName) {
    }
}
