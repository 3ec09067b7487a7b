/*
 * Starts MainScreenActivity and drives the BannerAdView placed first in lLBannerAds, checking the
 * stop-ads label, the banner frequency, network rotation by balance factor, retry exhaustion, and
 * settings fetched from a server. setUp resets the ads library's static flags before every test.
 * Preferences are stored before start so the banner built at launch sees them; counters and
 * frequencies are dash-joined strings, read back by splitting on dashes.
 */
package renbezo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltevan.mirrognifier.AppRun.idle;
import static zaltevan.mirrognifier.AppRun.key;
import static zaltevan.mirrognifier.AppRun.prefs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.android.publish.ads.banner.Banner;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Path;

import settings.SettingsServer;

import zaltevan.mirrognifier.AppRun;
import zaltevan.mirrognifier.MainScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    private MainScreenActivity activity;
    private BannerAdView banner;

    @Before
    public void setUp() {
        resetAdsState();
    }

    /** The ads library keeps its state in statics, which outlive a test. */
    static void resetAdsState() {
        AdsManager.sStartAppReady = false;
        AdsManager.sAdMobInitialized = false;
        AdsManager.sFacebookInitialized = false;
        FullScreenAdManager.sInProgress = false;
        AdActivity.active = false;
    }

    private void start() {
        activity = AppRun.start(AppRun.NOWHERE).get();
        banner = (BannerAdView) ((LinearLayout) activity.findViewById(zaltevan.mirrognifier.R.id.lLBannerAds)).getChildAt(0);
    }

    private LinearLayout ads() {
        return banner.findViewById(R.Ids.lLAds);
    }

    private int bannerRequests() {
        // sprCounts holds one counter per ad type joined by dashes, and field 5 is read as the
        // banner request count; the six-zero default covers a missing preference.
        return Integer.parseInt(prefs().getString(key(R.Strings.sprCounts), "0-0-0-0-0-0").split("-")[5]);
    }

    @Test
    public void theStopAdsLabelIsColouredByTheUseCountAndOpensTheStopAdsPage() {
        prefs().edit().putBoolean(key(R.Strings.spShowStopAds), true).commit();
        start();
        TextView stopAds = banner.findViewById(R.Ids.tvStopAds);
        assertEquals(View.VISIBLE, stopAds.getVisibility());
        // the first use: white on black
        assertEquals(Color.BLACK, ((ColorDrawable) stopAds.getBackground()).getColor());
        assertEquals(Color.WHITE, stopAds.getCurrentTextColor());

        // Tapping the label opens the stop-ads page in a WebMessageDialogFragment.
        stopAds.performClick();
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("WebMessageDialogFragment"));
    }

    @Test
    public void aBannerLoadsOnlyOnMultiplesOfTheFrequencyAndRefreshFillsOnlyAnEmptyContainer() {
        // Banner frequency 2: the start makes request 1, which is not a multiple, so nothing
        // loads. The refresh makes request 2 and a Facebook banner is added.
        prefs().edit().putString(key(R.Strings.sprAllFrequs), "0-0-0-0-0-0-2").commit();
        start();
        assertEquals(1, bannerRequests());
        assertEquals(0, ads().getChildCount());

        banner.refreshAds();
        idle();
        assertEquals(2, bannerRequests());
        assertTrue(ads().getChildAt(0) instanceof com.facebook.ads.AdView);

        // A further refresh finds the container filled and makes no request, so the count stays at
        // 2.
        banner.refreshAds();
        assertEquals(2, bannerRequests());
    }

    @Test
    public void theBalanceFactorRotatesTheNetworksAndANetworkSwitchedOffIsPassed() {
        prefs().edit().putString(key(R.Strings.spRAllBalanceFactors), "1-1-1-1-1-2")
                .putBoolean(key(R.Strings.spShowAdmobAds), false).commit();
        start();
        // request 1, factor 2: the list f-m-s starts at m, which is off, so s follows
        LinearLayout wrapper = (LinearLayout) ads().getChildAt(0);
        // The StartApp Banner arrives wrapped in its own LinearLayout inside the container.
        assertTrue(wrapper.getChildAt(0) instanceof Banner);
    }

    @Test
    public void whenEveryNetworkFailsTheContainerIsEmptiedAfterMaxRetryPlusOneTries() {
        prefs().edit().putString(key(R.Strings.sprAllFrequs), "0-0-0-0-0-0-2").commit();
        start();
        banner.refreshAds();
        // the device loses its connection before the networks answer
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        idle();
        assertEquals(0, ads().getChildCount());
    }

    @Test
    public void aZeroBannerFrequencyHidesTheBannerOnRefresh() {
        start();
        // The frequency changes only after start, so it is the refresh that sees 0 and hides the
        // container instead of making a request.
        prefs().edit().putString(key(R.Strings.sprAllFrequs), "0-0-0-0-0-0-0").commit();
        banner.refreshAds();
        assertEquals(View.GONE, ads().getVisibility());
    }

    @Test
    public void theServersSettingsReachTheBanner() throws Exception {
        HttpsServer server = SettingsServer.start(0, Path.of("stubs", "server"));
        try {
            // The fetch must finish inside start, before the finally block stops the server, so
            // the inline executor is set here.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            activity = AppRun.start("https://localhost:" + server.getAddress().getPort() + "/").get();
        } finally {
            server.stop(0);
        }
        banner = (BannerAdView) ((LinearLayout) activity.findViewById(zaltevan.mirrognifier.R.id.lLBannerAds)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.findViewById(R.Ids.tvStopAds).getVisibility());
        // The banner priority stored after the fetch is the one the stub server sent.
        assertEquals("m-f-s", prefs().getString(key(R.Strings.spRBanPriority), null));
    }
}
