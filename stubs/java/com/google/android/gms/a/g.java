// Stand-in for Google Analytics (GoogleAnalytics), in the obfuscated form that the app was built
// against. Analytics is not rebuilt: its trackers write each hit to the log instead of sending it.
package com.google.android.gms.a;

import android.content.Context;

public class g {
    private static g instance;

    /** getInstance */
    public static g a(Context context) {
        if (instance == null) instance = new g();
        return instance;
    }

    /** newTracker */
    public k a(String trackingId) {
        return new k(trackingId);
    }
}
