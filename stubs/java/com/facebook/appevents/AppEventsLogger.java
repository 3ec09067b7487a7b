// Stand-in for the Facebook SDK's AppEventsLogger: it writes each event to the log (tag
// AppEventsLogger) instead of sending it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    /**
     * Ignores the context, which the Facebook SDK's logger reads the app's id from.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i("AppEventsLogger", eventName + " " + valueToSum + " " + parameters);
    }
}
