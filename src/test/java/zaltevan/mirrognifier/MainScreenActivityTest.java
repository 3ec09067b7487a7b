package zaltevan.mirrognifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renbezo.ads.BannerAdView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

    @Test
    public void startShowsTheMagnifierAndTheBannerAndCountsTheUse() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferences prefs = app.getSharedPreferences("Mirrognifier", 0);
        // the settings fetch goes to this machine, where nothing listens on port 1
        prefs.edit().putString(app.getString(R.string.spPhpURL), "https://localhost:1/").commit();
        assertEquals(0, prefs.getInt(app.getString(R.string.spUseCount), 0));

        MainScreenActivity activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.lLMaster) instanceof MagnifierFragment);
        LinearLayout banners = activity.findViewById(R.id.lLBannerAds);
        assertTrue(banners.getChildAt(0) instanceof BannerAdView);
        assertEquals(1, prefs.getInt(app.getString(R.string.spUseCount), 0));
    }
}
