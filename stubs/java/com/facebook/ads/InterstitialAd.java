// Stand-in for Facebook Audience Network's full-screen ad. The ad network is not rebuilt: a load
// reports on the main looper, onAdLoaded, or onError when the device has no connection; a shown ad
// writes "shown" to the log (tag FacebookAds) and reports that it was displayed and then
// dismissed, as if the user closed it.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            loaded = network != null && network.isConnected();
            if (listener == null) return;
            if (loaded) listener.onAdLoaded(this);
            else listener.onError(this, new AdError());
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Reports success and logs even when no ad was loaded; Audience Network's show returns false
     * when none is.
     */
    public boolean show() {
        loaded = false;
        Log.i("FacebookAds", "shown");
        main.post(() -> {
            if (listener == null) return;
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
