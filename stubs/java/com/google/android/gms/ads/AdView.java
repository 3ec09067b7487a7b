// Stand-in for AdMob's banner view. The ad network is not rebuilt: a load reports on the main
// looper, onAdLoaded, or onAdFailedToLoad (network error) when the device has no connection; the
// view stays blank.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            NetworkInfo network = getContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network != null && network.isConnected()) listener.onAdLoaded();
            else listener.onAdFailedToLoad(2);
        });
    }

    public void destroy() {
        listener = null;
    }
}
