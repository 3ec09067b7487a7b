// Stand-in for StartApp's banner view. The ad network is not rebuilt: each time it is attached to
// a window the banner loads, and reports on the main looper, onReceiveAd, or onFailedToReceiveAd
// when the device has no connection; it stays blank.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Banner extends View {
    private final BannerListener listener;

    public Banner(Activity activity, BannerListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = getContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network != null && network.isConnected()) listener.onReceiveAd(this);
            else listener.onFailedToReceiveAd(this);
        });
    }
}
