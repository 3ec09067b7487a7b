/*
 * Exercises AppToolkit under Robolectric: fetching settings from a local HTTPS SettingsServer into
 * shared preferences, the expiry gate on fetches, message numbers, pending and web messages, use
 * counting, the no-internet dialog and analytics filtering. setUp makes fetch tasks run inline and
 * takes the static AppToolkit.instance, so a fetch is complete before the main looper is idled.
 * fetchFrom stores the settings URL, starts a non-forced fetch and idles, so callbacks and dialogs
 * have run before any assertion. A test that serves settings keeps the server in a field so that
 * tearDown can stop it.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltevan.mirrognifier.AppRun.idle;
import static zaltevan.mirrognifier.AppRun.key;
import static zaltevan.mirrognifier.AppRun.prefs;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import settings.SettingsServer;
import zaltevan.mirrognifier.AppRun;
import zaltevan.mirrognifier.MainScreenActivity;
import zaltevan.mirrognifier.R;

@RunWith(RobolectricTestRunner.class)
public class AppToolkitTest {
    /**
     * The folder holds settings.json and localhost.p12; a folder served in a test needs both
     * files, and the expected values are read from the same file the server answers with.
     */
    private static final Path STUB_SERVER = Path.of("stubs", "server");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpsServer server;
    private AppToolkit toolkit;
    /**
     * Records each Callback notification in order, as "loaded" or "closed <tag>", so a test can
     * check which fired and how often.
     */
    private final List<String> callbacks = new ArrayList<>();
    private final Callback callback = new Callback() {
        @Override
        public void onDataLoaded(JSONArray data) {
            callbacks.add("loaded");
        }

        @Override
        public void onDialogClosed(String tag) {
            callbacks.add("closed " + tag);
        }
    };

    @Before
    public void setUp() {
        // a fetch runs to its end before the main looper is idled
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        toolkit = AppToolkit.instance;
    }

    @After
    public void tearDown() {
        // server stays null in tests that serve nothing; a server left running would keep its port
        // bound after the test.
        if (server != null) server.stop(0);
    }

    private String serve(Path dir) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress then reports for the URL; the
        // scheme is https because an http URL gets nothing stored (see anHttpUrlAnswersNo).
        server = SettingsServer.start(0, dir);
        return "https://localhost:" + server.getAddress().getPort() + "/";
    }

    private static JSONObject serverSettings() throws Exception {
        // The answer is a JSON array whose first object holds the settings; each call parses the
        // file again, so a test can change one copy and still compare it with the original.
        return new JSONArray(Files.readString(STUB_SERVER.resolve("settings.json"))).getJSONObject(0);
    }

    private void fetchFrom(String url) {
        // commit writes synchronously, so the fetch started on the next line already reads the new
        // URL.
        prefs().edit().putString(key(R.string.spPhpURL), url).commit();
        // true means the fetch was started rather than held back by the expiry check; it says
        // nothing yet about whether anything was stored.
        assertTrue(toolkit.loadAppSettings(null, callback, false));
        idle();
    }

    @Test
    public void startFetchesTheSettingsStoresThemAndShowsTheMessages() throws Exception {
        // The served URL is set before the activity starts, so the fetch the start triggers
        // finishes inside start because of the inline executor.
        MainScreenActivity activity = AppRun.start(serve(STUB_SERVER)).get();

        assertEquals(serverSettings().getString("spApplink"), prefs().getString(key(R.string.spApplink), null));
        // spShowStopAds is one of the ads library's keys, so its stored value shows that the
        // answer carried those keys; the next test removes them.
        assertTrue(prefs().getBoolean(key(R.string.spShowStopAds), false));
        // A fetch time above 0 marks a completed store; the test without ads keys expects it to
        // stay 0.
        assertTrue(prefs().getLong(key(R.string.spPhpLastUpdate), 0) > 0);
        assertNotNull(prefs().getString(key(R.string.spAppInstanceID), null));
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message.isShowing());
        assertEquals(serverSettings().getString("message"), shadowOf(message).getMessage().toString());
        // a type 1 message is shown once
        assertEquals(-1, prefs().getInt(key(R.string.spMessageType), 0));
        // The served settings also bring a web message, which opens a second dialog fragment next
        // to the alert.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("WebMessageDialogFragment"));
    }

    @Test
    public void theFetchWaitsForTheExpiryUnlessForced() {
        long now = System.currentTimeMillis();
        // The expiry is counted in minutes: with 60, a last update 59 minutes ago is still fresh,
        // so a non-forced call answers false and only a forced one proceeds. Moving it to 61
        // minutes ago lets the non-forced call run.
        prefs().edit().putString(key(R.string.spPhpURL), AppRun.NOWHERE)
                .putInt(key(R.string.spPhpExpiryDuration), 60)
                .putLong(key(R.string.spPhpLastUpdate), now - 59 * 60_000L).commit();
        assertFalse(toolkit.loadAppSettings(null, null, false));
        assertTrue(toolkit.loadAppSettings(null, null, true));
        prefs().edit().putLong(key(R.string.spPhpLastUpdate), now - 61 * 60_000L).commit();
        assertTrue(toolkit.loadAppSettings(null, null, false));
    }

    @Test
    public void settingsWithoutTheAdsKeysLeaveTheThrottleUntouched() throws Exception {
        JSONObject settings = serverSettings();
        // the ads library's keys are those that the app-settings library lacks
        for (Field ads : renbezo.ads.R.Strings.class.getFields()) {
            try {
                // getField throws for a name that the app-settings Resources.Strings lacks, and
                // only those keys are removed from the answer.
                Resources.Strings.class.getField(ads.getName());
            } catch (NoSuchFieldException e) {
                // getInt(null) reads the static resource id, and key turns it into the name the
                // JSON uses.
                settings.remove(key(ads.getInt(null)));
            }
        }
        // These checks confirm which side of the split each key fell on: spShowStopAds was removed
        // and spApplink, a shared key, was kept.
        assertFalse(settings.has("spShowStopAds"));
        assertTrue(settings.has("spApplink"));
        Path dir = folder.newFolder().toPath();
        // The served folder needs the keystore as well as settings.json, so the stub's copy goes
        // next to the rewritten answer.
        Files.copy(STUB_SERVER.resolve("localhost.p12"), dir.resolve("localhost.p12"));
        Files.writeString(dir.resolve("settings.json"), new JSONArray().put(settings).toString());

        fetchFrom(serve(dir));

        // With the ads keys missing, nothing counts as stored: the fetch time stays 0 and
        // onDataLoaded never fires.
        assertEquals(0, prefs().getLong(key(R.string.spPhpLastUpdate), 0));
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void anHttpUrlAnswersNo() throws Exception {
        byte[] answer = Files.readAllBytes(STUB_SERVER.resolve("settings.json"));
        // A plain HTTP server on loopback sends exactly the stub file, so the scheme is the only
        // difference from a working fetch.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();
        // finally stops this server even when fetchFrom's assertion fails, since tearDown only
        // stops the HTTPS one.
        try {
            fetchFrom("http://localhost:" + http.getAddress().getPort() + "/");
        } finally {
            http.stop(0);
        }
        // loadAppSettings still answered true inside fetchFrom, yet nothing is stored and no
        // callback fires for an http URL.
        assertNull(prefs().getString(key(R.string.spApplink), null));
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void aMessageIsTakenOnlyWithAHigherNumber() throws Exception {
        JSONObject settings = serverSettings();
        // The first store takes the file's messages; the second changes the text but keeps the
        // numbers, so it must leave the stored text alone.
        toolkit.storeAppSettings(settings);
        String webText = key(R.string.spWebMessageString);
        settings.put("message", "changed").put(webText, "changed");
        toolkit.storeAppSettings(settings);
        assertEquals(serverSettings().getString("message"), prefs().getString(key(R.string.spMessageString), null));
        assertEquals(serverSettings().getString(webText), prefs().getString(webText, null));

        // Numbers of 2, above those in the file, make the same changed text accepted; the alert
        // message and the web message each have their own number key.
        settings.put("messageNo", 2).put(key(R.string.spWebMessageNumber), 2);
        toolkit.storeAppSettings(settings);
        assertEquals("changed", prefs().getString(key(R.string.spMessageString), null));
        assertEquals("changed", prefs().getString(webText, null));
    }

    @Test
    public void aWebMessageRetriesAFailedLoadAndKeepsTheInternalPageThatOkOpens() {
        MainScreenActivity activity = AppRun.start(AppRun.NOWHERE).get();
        // Web message type 2 with buttons 1: the page URL loads first, and the OK URL is what the
        // OK button loads afterwards.
        prefs().edit().putInt(key(R.string.spWebMessageType), 2).putInt(key(R.string.spWebMessageButtons), 1)
                .putString(key(R.string.spWebMessageURL), "https://appvendor.example/news")
                .putString(key(R.string.spWebMessageOkURL), "https://appvendor.example/more").commit();
        assertTrue(toolkit.showPendingMessage(activity, false));
        idle();
        WebDialog dialog = (WebDialog) activity.getFragmentManager().findFragmentByTag("WebMessageDialogFragment");
        WebView page = dialog.b().findViewById(Resources.Ids.wvWebMessage);
        ShadowWebView web = shadowOf(page);
        String first = web.getLastLoadedUrl();
        // The URL actually loaded is checked for the absence of a password, since the app adds
        // parameters to the URLs it loads (the OK page below gains a query).
        assertFalse(first.contains("password"));

        // one failed load, then the reload succeeds and the page is shown
        web.getWebViewClient().onReceivedError(page, -2, "offline", first);
        web.getWebViewClient().onPageFinished(page, first);
        // getLastLoadedUrl now returns the reloaded URL, so this finish belongs to the retry, and
        // only it makes the page visible.
        web.getWebViewClient().onPageFinished(page, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());

        // OK loads the OK URL, with a query added, into the same WebView, and the dialog stays
        // open instead of closing.
        dialog.b().findViewById(Resources.Ids.bMessageOk).performClick();
        idle();
        assertTrue(web.getLastLoadedUrl().startsWith("https://appvendor.example/more?"));
        assertTrue(dialog.isVisible());
    }

    @Test
    public void withNoLiveActivityAPendingMessageOpensTransparentActivity() {
        // With type 2, a title and text, and no activity passed in, the toolkit has to start
        // TransparentActivity to host the alert.
        prefs().edit().putInt(key(R.string.spMessageType), 2).putString(key(R.string.spMessageTitle), "Note")
                .putString(key(R.string.spMessageString), "Pending text").commit();

        assertTrue(toolkit.showPendingMessage(null, true));
        Intent started = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), started.getComponent().getClassName());
        // getNextStartedActivity only records the intent, so the test builds TransparentActivity
        // from it to see the alert appear.
        TransparentActivity shown = Robolectric.buildActivity(TransparentActivity.class, started).setup().get();

        assertEquals("Pending text", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(shown.isFinishing());
        // a type 2 message stays pending
        assertEquals(2, prefs().getInt(key(R.string.spMessageType), 0));
        shown.finish();
    }

    @Test
    public void anImportantMessageFinishesTheActivityOnOk() {
        MainScreenActivity activity = AppRun.start(AppRun.NOWHERE).get();
        // In contrast to types 1 and 2 above, this type 3 message finishes the activity when its
        // positive button is pressed.
        prefs().edit().putInt(key(R.string.spMessageType), 3).putString(key(R.string.spMessageString), "Update").commit();

        assertTrue(toolkit.showPendingMessage(activity, false));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUseIsCountedAndTheFirstUseTimeKept() {
        long before = System.currentTimeMillis();
        // The first addUseCount stores the installation time once. The second only adds to the
        // count (1 + 1 = 2) and leaves that time unchanged.
        toolkit.addUseCount(1);
        long installed = prefs().getLong(key(R.string.spInstallationTime), 0);
        assertTrue(installed >= before);

        toolkit.addUseCount(1);
        assertEquals(2, prefs().getInt(key(R.string.spUseCount), 0));
        assertEquals(installed, prefs().getLong(key(R.string.spInstallationTime), 0));
    }

    @Test
    public void theNoInternetDialogRetriesAndFinishesTheActivityWhenCancelledOffline() {
        MainScreenActivity activity = AppRun.start(AppRun.NOWHERE).get();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The active network is saved so it can be restored later; setting it to null makes
        // isNetworkAvailable find no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);

        // Offline, with these flags, the call answers false and shows a NoInternetDialog under the
        // given tag.
        assertFalse(toolkit.isNetworkAvailable(false, true, activity, "check", callback));
        idle();
        NoInternetDialog dialog = (NoInternetDialog) activity.getFragmentManager().findFragmentByTag("check");
        // Retrying while still offline keeps the dialog showing.
        dialog.b().findViewById(Resources.Ids.bCheckInternet).performClick();
        idle();
        assertTrue(dialog.b().isShowing());
        network.setActiveNetworkInfo(online);
        // Once online, a retry closes the dialog, removes its fragment and reports its tag to the
        // callback exactly once.
        dialog.b().findViewById(Resources.Ids.bCheckInternet).performClick();
        idle();
        assertEquals(List.of("closed check"), callbacks);
        assertNull(activity.getFragmentManager().findFragmentByTag("check"));

        network.setActiveNetworkInfo(null);
        // A null callback is accepted; cancelling this second dialog while still offline finishes
        // the activity.
        toolkit.isNetworkAvailable(false, true, activity, "again", null);
        idle();
        ((NoInternetDialog) activity.getFragmentManager().findFragmentByTag("again")).b().cancel();
        idle();
        assertTrue(activity.isFinishing());
    }

    private static int logged(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    @Test
    public void eventsReachAnalyticsOnlyWhenSwitchedOnAndListed() {
        MainScreenActivity activity = AppRun.start(AppRun.NOWHERE).get();
        // Google takes only "user" while Facebook takes the dash-joined "user-marketing", so a
        // "marketing" event reaches Facebook alone.
        prefs().edit().putBoolean(key(R.string.spSendGoogleAnalytics), true)
                .putString(key(R.string.spGoogleAnalyticsCategories), "user")
                .putBoolean(key(R.string.spSendFacebookAnalytics), true)
                .putString(key(R.string.spFacebookAnalyticsCategories), "user-marketing").commit();
        // Baselines are taken first because starting the app may already have logged under these
        // tags.
        int google = logged("GoogleAnalytics"), facebook = logged("AppEventsLogger");

        toolkit.logEvent("user", "Settings", "tapped");
        assertEquals(google + 1, logged("GoogleAnalytics"));
        assertEquals(facebook + 1, logged("AppEventsLogger"));
        toolkit.logEvent("marketing", "Marketing", "shared");
        assertEquals(google + 1, logged("GoogleAnalytics"));
        assertEquals(facebook + 2, logged("AppEventsLogger"));
        // With Facebook switched off, the next "user" event raises Google to +2 and leaves
        // Facebook at +2.
        prefs().edit().putBoolean(key(R.string.spSendFacebookAnalytics), false).commit();
        toolkit.logEvent("user", "Settings", "tapped");
        assertEquals(google + 2, logged("GoogleAnalytics"));
        assertEquals(facebook + 2, logged("AppEventsLogger"));

        // the settings screen's check box switches all analytics off
        activity.findViewById(R.id.ivSettings).performClick();
        idle();
        CheckBox analytics = activity.findViewById(R.id.cbAnalytics);
        analytics.performClick();
        // A new baseline is taken after the click, so only the event below is measured.
        google = logged("GoogleAnalytics");
        toolkit.logEvent("user", "Settings", "tapped");
        assertFalse(prefs().getBoolean(key(R.string.spSendAnalytics), true));
        assertEquals(google, logged("GoogleAnalytics"));
    }
}
