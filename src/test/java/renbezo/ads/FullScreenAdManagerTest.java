/*
 * Drives the full-screen ad manager of a started app through show(type, cached) and counts log
 * lines under each network's tag to see which network displayed an ad. Each test resets the ads
 * library's statics, then stores frequencies and other preferences before start so the launch
 * already sees them; sprCounts keeps one dash-joined counter per type. show answers at once with a
 * number, while the ad appears only after idle, and sInProgress must be false again once a show
 * has ended.
 */
package renbezo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltevan.mirrognifier.AppRun.idle;
import static zaltevan.mirrognifier.AppRun.key;
import static zaltevan.mirrognifier.AppRun.prefs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import zaltevan.mirrognifier.AppRun;
import zaltevan.mirrognifier.MainScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdManagerTest {
    private MainScreenActivity activity;
    private FullScreenAdManager ads;

    @Before
    public void setUp() {
        BannerAdViewTest.resetAdsState();
    }

    /** Starts the app with these frequencies; ads is the activity's own full-screen ad manager. */
    private void start(String frequencies) {
        prefs().edit().putString(key(R.Strings.sprAllFrequs), frequencies).commit();
        activity = AppRun.start(AppRun.NOWHERE).get();
        ads = AppRun.ads().fullScreenAdManager;
    }

    private static int shown(String network) {
        // Displays are counted as log lines under the network's tag.
        return ShadowLog.getLogsForTag(network).size();
    }

    private static String count(int type) {
        return prefs().getString(key(R.Strings.sprCounts), "").split("-")[type];
    }

    @Test
    public void aShowTriesTheFirstNetworkOfItsTypeCountsItAndEndsWhenTheAdCloses() {
        // Functional frequency 1 lets every functional show go ahead: its counter at index 3
        // becomes 1 and Facebook, first for this type, shows after idle.
        start("0-0-0-1-0-0-1");
        assertEquals(4, ads.show(ads.typeFunctional, false));
        assertEquals("1", count(3));
        idle();
        assertEquals(1, shown("FacebookAds"));
        assertFalse(FullScreenAdManager.sInProgress);
    }

    @Test
    public void showAnswersWhyNoAdWasShown() {
        // With frequency 2 for functional and 0 for navigation, a navigation show is refused, the
        // first functional show is only counted, and the second, with count 2, goes ahead. A
        // second navigation call made while that ad is still pending answers differently from the
        // first.
        start("0-0-0-2-0-0-1");
        assertEquals(6, ads.show(ads.typeNavigation, false));
        assertEquals(1, ads.show(ads.typeFunctional, false));
        assertEquals(4, ads.show(ads.typeFunctional, false));
        assertEquals(10, ads.show(ads.typeNavigation, false));
        idle();

        // Each later call isolates one refusal, and each gets its own answer: a start-free limit
        // of 5, then no network, then a frequency string without numbers.
        prefs().edit().putInt(key(R.Strings.spStartFreeLimit), 5).commit();
        assertEquals(7, ads.show(ads.typeFunctional, false));
        prefs().edit().putInt(key(R.Strings.spStartFreeLimit), 0).commit();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(2, ads.show(ads.typeFunctional, false));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        prefs().edit().putString(key(R.Strings.sprAllFrequs), "none").commit();
        assertEquals(9, ads.show(ads.typeFunctional, false));
        assertFalse(FullScreenAdManager.sInProgress);
    }

    @Test
    public void theBalanceFactorRotatesTheNetworksAndEachTypeHasItsPriorities() {
        // Balance factor 2 for the functional type moves where each request starts in the priority
        // list, and the start ad follows its own order, s-f-m.
        prefs().edit().putString(key(R.Strings.spRAllBalanceFactors), "1-1-1-2-1-1")
                .putString(key(R.Strings.spRStartPriority), "s-f-m").commit();
        start("0-1-0-1-0-0-1");
        // the start ad of the launch: StartApp first
        assertEquals(1, shown("StartApp"));

        ads.show(ads.typeFunctional, false);
        idle();
        // With factor 2, successive functional shows move from AdMob to Facebook.
        assertEquals(1, shown("AdMob"));
        ads.show(ads.typeFunctional, false);
        idle();
        assertEquals(1, shown("FacebookAds"));
    }

    @Test
    public void aNetworkSwitchedOffOrFailingIsPassedOver() {
        prefs().edit().putBoolean(key(R.Strings.spShowFacebookAds), false).commit();
        start("0-0-0-1-0-0-1");
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ads.show(ads.typeFunctional, false);
        // the device loses its connection before the networks answer
        shadowOf(connectivity).setActiveNetworkInfo(null);
        idle();
        // With Facebook off and the connection gone, neither remaining network displays, and the
        // show still ends.
        assertEquals(0, shown("AdMob") + shown("StartApp"));
        assertFalse(FullScreenAdManager.sInProgress);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        ads.show(ads.typeFunctional, false);
        idle();
        // Back online, AdMob shows, since Facebook is still switched off.
        assertEquals(1, shown("AdMob"));
    }

    @Test
    public void aReloadThatFailsAfterTheAdClosedShowsNoOtherAd() {
        // fm asks for Facebook and AdMob ads to be loaded in advance.
        prefs().edit().putString(key(R.Strings.spRToBePrepered), "fm").commit();
        start("0-0-0-1-0-0-1");
        ads.show(ads.typeFunctional, false);
        // the connection drops while the prepared Facebook ad is open, so its reload fails
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        idle();
        // The prepared Facebook ad shows once, and its failed reload afterwards must not bring up
        // AdMob instead.
        assertEquals(1, shown("FacebookAds"));
        assertEquals(0, shown("AdMob"));
    }

    @Test
    public void cachedOnlyShowsWhatIsLoadedAndAutoReloadKeepsAnAdReady() {
        start("0-0-0-1-0-0-1");
        // With cached true, only an ad already loaded may show; none is loaded yet, so nothing
        // shows and the show ends.
        ads.show(ads.typeFunctional, true);
        idle();
        assertEquals(0, shown("FacebookAds"));
        assertFalse(FullScreenAdManager.sInProgress);

        // A normal show displays one ad and reloads the next, which the following cached show then
        // displays: two Facebook displays in all.
        ads.show(ads.typeFunctional, false);
        idle();
        ads.show(ads.typeFunctional, true);
        idle();
        assertEquals(2, shown("FacebookAds"));
    }

    @Test
    public void theExitAdShowsWhatIsPreparedAndAlwaysFinishesTheActivity() {
        // Exit frequency 1 with Facebook prepared: the exit ad shows, a navigation request made
        // meanwhile is refused, and the activity finishes regardless.
        prefs().edit().putString(key(R.Strings.spRToBePrepered), "f").commit();
        start("0-0-0-0-1-0-1");
        assertEquals(4, ads.show(ads.typeEnd, false));
        // a request while the exit is pending is refused and the exit goes on
        assertEquals(3, ads.show(ads.typeNavigation, false));
        assertTrue(activity.isFinishing());
        assertEquals(1, shown("FacebookAds"));
    }

    @Test
    public void theStartAppSplashTakesThePlaceOfTheStartAd() {
        prefs().edit().putBoolean(key(R.Strings.spShowStartAppSplash), true).commit();
        start("0-1-0-0-0-0-1");
        // With the splash on, the start counter at index 1 stays 0 and no Facebook start ad shows,
        // even though the start frequency is 1.
        assertEquals("0", count(1));
        assertEquals(0, shown("FacebookAds"));
    }

    @Test
    public void startAppConsentFollowsTheStoredCountries() {
        // The stored country, us, is not in the dash-joined consent list eg-sa, so the last
        // StartApp consent log reports false.
        prefs().edit().putString(key(R.Strings.spStartAppConsentedCountries), "eg-sa")
                .putString(key(R.Strings.spCountry), "us").commit();
        start("0-0-0-0-0-0-1");
        List<ShadowLog.LogItem> startApp = ShadowLog.getLogsForTag("StartAppSDK");
        assertEquals("consent pas=false", startApp.get(startApp.size() - 1).msg);
    }

    @Test
    public void theMainAdOpensAdActivityWhichClosesWhenTheAdEnds() throws Exception {
        // The main ad opens AdActivity from a background step, so the test polls up to 50 × 100 ms
        // for the started intent, then up to 100 × 100 ms, idling each time, for the ad to end and
        // finish AdActivity.
        start("1-0-0-0-0-1-1");
        assertEquals(11, ads.show(ads.typeMain, false));
        Intent opened = null;
        for (int i = 0; i < 50 && opened == null; i++) {
            Thread.sleep(100);
            opened = shadowOf(AppRun.app()).getNextStartedActivity();
        }
        assertEquals(AdActivity.class.getName(), opened.getComponent().getClassName());
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, opened).setup().get();
        for (int i = 0; i < 100 && !adActivity.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(1, shown("FacebookAds"));
        assertTrue(adActivity.isFinishing());
        assertFalse(AdActivity.active);
    }

    @Test
    public void theMainAdEndsWhenAdActivityNeverOpens() {
        start("1-0-0-0-0-1-1");
        // With the inline executor, the wait for AdActivity runs inside show; the test never
        // builds AdActivity, so the wait runs out, and after idle the show has ended.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // waits the four seconds for AdActivity here
        assertEquals(11, ads.show(ads.typeMain, false));
        idle();
        assertFalse(FullScreenAdManager.sInProgress);
    }
}
