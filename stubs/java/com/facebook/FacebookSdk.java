// Stand-in for the Facebook SDK's entry point. Facebook's services are not rebuilt: the SDK only
// remembers that it was initialised.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
