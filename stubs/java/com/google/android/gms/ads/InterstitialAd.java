// Stand-in for AdMob's full-screen ad. The ad network is not rebuilt: a load reports on the main
// looper, onAdLoaded, or onAdFailedToLoad (network error) when the device has no connection; a
// shown ad writes "shown" to the log (tag AdMob) and reports onAdClosed, as if the user closed it.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * Ignores the id, while AdMob's loadAd throws when no ad unit id is set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            loaded = network != null && network.isConnected();
            if (listener == null) return;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad(2);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Runs even when nothing is loaded, while AdMob's show displays nothing until an ad has
     * loaded.
     */
    public void show() {
        loaded = false;
        Log.i("AdMob", "shown");
        main.post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }
}
