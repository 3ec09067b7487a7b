// Stand-in for AdMob's MobileAds. The ad network is not rebuilt (see AdView and InterstitialAd).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing, while AdMob's call starts its SDK.
     */
    public static void initialize(Context context) {
    }
}
