/*
 * Starts the app with cameras added and works its buttons and options menu through the real
 * activity, checking the share and store intents, the two-stage rate dialog, the back stack of the
 * settings fragment, the language switch and finishing. Every helper that taps or selects then
 * idles the main looper, so fragment transactions and dialogs have settled before each assertion.
 * shown() reads whatever fragment currently fills lLMaster.
 */
package zaltevan.mirrognifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltevan.mirrognifier.AppRun.idle;
import static zaltevan.mirrognifier.AppRun.key;
import static zaltevan.mirrognifier.AppRun.prefs;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Share, rate, settings, the options menu and exit, from a start of the app. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=zaltevan.mirrognifier";

    private MainScreenActivity activity;

    private void start() {
        AppRun.addCameras();
        activity = AppRun.start(AppRun.NOWHERE).get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void select(int menuItemId) {
        activity.onOptionsItemSelected(new RoboMenuItem(menuItemId));
        idle();
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.lLMaster);
    }

    private View rateDialogView(int id) {
        // The dialog is looked up by its tag on every call, so the helpers keep following the same
        // fragment into its second stage.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("rate")).getDialog().findViewById(id);
    }

    private void rate(int stars) {
        ((RatingBar) rateDialogView(R.id.rbApp)).setRating(stars);
        rateDialogView(R.id.bRate).performClick();
        idle();
    }

    @Test
    public void shareSendsTheAppLink() {
        start();
        tap(R.id.ivShare);
        Intent shared = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_LINK));
    }

    @Test
    public void rateAsksForTheNetworkAndStoresALowRatingAndCloses() {
        start();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Offline, the rate tap shows a toast and opens no rate dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(R.id.ivRate);
        assertEquals(activity.getString(R.string.noInternetConection), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag("rate"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        tap(R.id.ivRate);
        // A 2-star rating is stored, the done toast appears and the dialog closes.
        rate(2);
        assertEquals(2, prefs().getInt(key(R.string.spRate), 0));
        assertEquals(activity.getString(R.string.rateDone), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag("rate"));
    }

    @Test
    public void aHighRatingTurnsTheRateDialogToItsSecondStageThenOpensTheStore() {
        start();
        select(R.id.action_rate);
        // Zero stars store nothing and only show a toast, leaving the dialog open for the next
        // rating.
        rate(0);
        assertEquals(activity.getString(R.string.noRate), ShadowToast.getTextOfLatestToast());

        // Five stars are stored and hide the rating bar; a second click on bRate then opens the
        // store page with a VIEW intent.
        rate(5);
        assertEquals(5, prefs().getInt(key(R.string.spRate), 0));
        assertEquals(View.GONE, rateDialogView(R.id.rbApp).getVisibility());
        rateDialogView(R.id.bRate).performClick();
        Intent store = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_LINK, store.getDataString());
    }

    @Test
    public void settingsOpenOnTheBackStackAndBackReturnsToTheMagnifier() {
        start();
        tap(R.id.ivSettings);
        assertTrue(shown() instanceof SettingsFragment);
        // Back from settings pops the back stack to MagnifierFragment without finishing, unlike
        // back with nothing opened.
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof MagnifierFragment);
        assertFalse(activity.isFinishing());

        select(R.id.action_settings);
        assertTrue(shown() instanceof SettingsFragment);
    }

    @Test
    public void aNewLanguageIsStoredAndReloadsTheSettingsInItAndAnUnchangedOneDoesNothing() {
        start();
        select(R.id.action_settings);
        Fragment settings = shown();
        ((Spinner) settings.getView().findViewById(6666)).setSelection(0);
        idle();
        assertSame(settings, shown());

        ((Spinner) settings.getView().findViewById(6666)).setSelection(2);
        idle();
        assertEquals("ar", prefs().getString(key(R.string.spInterfaceLangauge), null));
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertNotSame(settings, shown());
        assertEquals("إرسال إحصاءات الاستخدام", ((CheckBox) shown().getView().findViewById(R.id.cbAnalytics)).getText());
    }

    @Test
    public void theOptionsMenuShowsOtherAppsOnlyWhenSwitchedOnAndOpensThem() {
        start();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Other apps is the first menu item and stays hidden until spShowOtherApps is stored as
        // true.
        assertEquals(R.id.action_other_Apps, menu.getItem(0).getItemId());
        assertFalse(menu.getItem(0).isVisible());

        prefs().edit().putBoolean(key(R.string.spShowOtherApps), true).commit();
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.getItem(0).isVisible());
        // Selecting it opens the other-apps page in a WebMessageDialogFragment.
        select(R.id.action_other_Apps);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("WebMessageDialogFragment"));
    }

    @Test
    public void exitFinishesTheActivity() {
        start();
        select(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithNothingOpenFinishesTheActivity() {
        start();
        // With nothing on the back stack, back finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }
}
