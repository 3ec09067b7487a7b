// Stand-in for StartApp's full-screen ad. The ad network is not rebuilt: a load reports on the
// main looper, onReceiveAd, or onFailedToReceiveAd when the device has no connection; a shown ad
// writes "shown" to the log (tag StartApp) and reports that it was displayed and then hidden, as if
// the user closed it.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private boolean ready;

    public StartAppAd(Context context) {
        this.context = context;
    }

    /**
     * Does nothing, while StartApp's call turns off its splash ad.
     */
    public static void disableSplash() {
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(AdEventListener listener) {
        main.post(() -> {
            NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            ready = network != null && network.isConnected();
            if (listener == null) return;
            if (ready) listener.onReceiveAd(this);
            else listener.onFailedToReceiveAd(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd(AdDisplayListener listener) {
        ready = false;
        Log.i("StartApp", "shown");
        main.post(() -> {
            listener.adDisplayed(this);
            listener.adHidden(this);
        });
        return true;
    }
}
