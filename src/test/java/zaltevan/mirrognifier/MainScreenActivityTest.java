package zaltevan.mirrognifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import renbezo.ads.BannerAdView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

    @Test
    public void startShowsTheMagnifierAndTheBannerAndCountsTheUse() {
        assertEquals(0, AppRun.prefs().getInt(AppRun.key(R.string.spUseCount), 0));

        MainScreenActivity activity = AppRun.start(AppRun.NOWHERE).get();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.lLMaster) instanceof MagnifierFragment);
        LinearLayout banners = activity.findViewById(R.id.lLBannerAds);
        assertTrue(banners.getChildAt(0) instanceof BannerAdView);
        // AdsConfig's defaults ask for no full-screen ad
        assertTrue(ShadowLog.getLogsForTag("FacebookAds").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AdMob").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("StartApp").isEmpty());
        assertEquals(1, AppRun.prefs().getInt(AppRun.key(R.string.spUseCount), 0));
    }
}
