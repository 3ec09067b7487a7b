// Stand-in for Facebook Audience Network's AdSize: the banner's height in dp, which AdView measures to.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
