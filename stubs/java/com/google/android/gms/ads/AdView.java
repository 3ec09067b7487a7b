// Stand-in for AdMob's banner view. The ad network is not rebuilt: a load reports on the main
// looper, onAdLoaded, or onAdFailedToLoad (network error) when the device has no connection; the
// view stays blank, as wide as it is offered and as high as its ad size (0 until setAdSize).
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdListener listener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignores the id, and loadAd never asks for an id or a size, while AdMob's view throws if
     * either is unset at load.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : Math.round(adSize.height * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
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
