// Stand-in for AdMob's AdSize: the banner's height in dp, which AdView measures to.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Fixed at 50 dp, while AdMob's smart banner height changes with the screen's height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
