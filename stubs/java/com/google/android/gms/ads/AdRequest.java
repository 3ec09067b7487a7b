// Stand-in for AdMob's AdRequest: a request carries nothing that the stand-in ads use.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Drops the device id, which AdMob's builder records so that device gets test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
