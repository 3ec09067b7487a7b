/*
 * Launches the main screen at a phone size and checks its first-use state: the magnifier fragment
 * in its container, a 50 dp banner ad view under it, the magnifier's controls laid out with a
 * height, no full-screen ad logged and the use count raised from 0 to 1.
 */
package zaltevan.mirrognifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import renbezo.ads.BannerAdView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startShowsTheMagnifierAndTheBannerAndCountsTheUse() {
        // Each test starts with empty preferences, so the count begins at 0.
        assertEquals(0, AppRun.prefs().getInt(AppRun.key(R.string.spUseCount), 0));

        MainScreenActivity activity = AppRun.start(AppRun.NOWHERE).get();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.lLMaster) instanceof MagnifierFragment);
        LinearLayout banners = activity.findViewById(R.id.lLBannerAds);
        assertTrue(banners.getChildAt(0) instanceof BannerAdView);
        // laid out at a phone size: a 50 dp banner under the magnifier, which has the rest
        View content = activity.findViewById(android.R.id.content);
        View master = activity.findViewById(R.id.lLMaster);
        // At xhdpi the density is 2, so the banner is 50 × 2 = 100 px high and the magnifier gets
        // the content height minus 100.
        int bannerHeight = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        assertEquals(bannerHeight, banners.getChildAt(0).getHeight());
        assertEquals(content.getHeight() - bannerHeight, master.getHeight());
        assertTrue(master.findViewById(R.id.sbZome).getHeight() > 0);
        assertTrue(master.findViewById(R.id.lLControls).getHeight() > 0);
        // AdsConfig's defaults ask for no full-screen ad
        assertTrue(ShadowLog.getLogsForTag("FacebookAds").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AdMob").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("StartApp").isEmpty());
        assertEquals(1, AppRun.prefs().getInt(AppRun.key(R.string.spUseCount), 0));
    }
}
