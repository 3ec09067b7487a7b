// Stand-in for Facebook Audience Network's banner view. The ad network is not rebuilt: a load
// reports on the main looper, onAdLoaded, or onError when the device has no connection; the view
// stays blank, as wide as it is offered and as high as its ad size.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        // The placement id is ignored; no ad request is ever made.
        super(context);
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(adSize.height * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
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

    /**
     * Only drops the listener; the view stays where it was added.
     */
    public void destroy() {
        listener = null;
    }
}
