// Stand-in for Facebook Audience Network's banner view. The ad network is not rebuilt: a load
// reports on the main looper, onAdLoaded, or onError when the device has no connection; the view
// stays blank.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            NetworkInfo network = getContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network != null && network.isConnected()) listener.onAdLoaded(this);
            else listener.onError(this, new AdError());
        });
    }

    public void destroy() {
        listener = null;
    }
}
