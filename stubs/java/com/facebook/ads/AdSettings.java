// Stand-in for Facebook Audience Network's AdSettings.
package com.facebook.ads;

public class AdSettings {

    /**
     * Does nothing here; Audience Network's records the hash so that device gets test ads.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
