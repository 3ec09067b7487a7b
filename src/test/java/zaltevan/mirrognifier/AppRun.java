package zaltevan.mirrognifier;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a user does, for the tests of every package. */
public final class AppRun {
    /** A settings URL on this machine where nothing listens. */
    public static final String NOWHERE = "https://localhost:1/";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("Mirrognifier", 0);
    }

    public static String key(int id) {
        return app().getString(id);
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launches MainScreenActivity with the permissions granted and its settings fetched from settingsUrl. */
    public static ActivityController<MainScreenActivity> start(String settingsUrl) {
        grantPermissions();
        prefs().edit().putString(key(R.string.spPhpURL), settingsUrl).commit();
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
