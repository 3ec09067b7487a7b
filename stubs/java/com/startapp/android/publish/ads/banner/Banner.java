// Stand-in for StartApp's banner view. The ad network is not rebuilt: the banner reports
// onReceiveAd on the main looper each time it is attached to a window, and stays blank.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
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
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceiveAd(this));
    }
}
