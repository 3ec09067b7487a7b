// Stand-in for Google Analytics' Tracker, in the obfuscated form that the app was built against.
// It writes each hit to the log (tag GoogleAnalytics) instead of sending it.
package com.google.android.gms.a;

import android.util.Log;

import java.util.Map;

public class k {
    private final String trackingId;
    private boolean exceptionReporting, autoActivityTracking;

    k(String trackingId) {
        this.trackingId = trackingId;
    }

    /** whether automatic activity tracking is on */
    public boolean C() {
        return autoActivityTracking;
    }

    /** enableExceptionReporting */
    public void b(boolean enabled) {
        // Only keeps the flag, while Analytics' tracker installs an uncaught-exception handler to
        // report crashes.
        exceptionReporting = enabled;
    }

    /** enableAutoActivityTracking */
    public void a(boolean enabled) {
        autoActivityTracking = enabled;
    }

    /** send */
    public void a(Map<String, String> hit) {
        Log.i("GoogleAnalytics", trackingId + " " + hit);
    }
}
