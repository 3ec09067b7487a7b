/*
 * Sets up the Robolectric device and launches the main screen the way a user does, so tests in
 * every package share one setup path. The order matters: addCameras fills ShadowCamera with camera
 * info and parameters before anything opens a camera, because the launch detects the cameras then.
 * start then grants the permissions, writes the settings URL into the preferences the app reads,
 * builds MainScreenActivity and drains the main looper. prefs and key read the same preference
 * file and resource-named keys the app writes, so tests can check what a launch stored.
 */
package zaltevan.mirrognifier;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import renbezo.ads.AdsManager;

/** Starts the app as a user does, for the tests of every package. */
public final class AppRun {
    /** A settings URL on this machine where nothing listens. */
    public static final String NOWHERE = "https://localhost:1/";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's ads manager, which App.onCreate builds. */
    public static AdsManager ads() {
        return App.adManager;
    }

    public static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file name has to match the one the app writes, or every read
        // here would see empty preferences and only get its default.
        return app().getSharedPreferences("Mirrognifier", 0);
    }

    public static String key(int id) {
        // Preference keys are string resources, so tests look values up under exactly the text the
        // app uses.
        return app().getString(id);
    }

    /**
     * Gives the device the camera feature and four cameras, as Robolectric's camera shadow (the
     * device stand-in) holds them: 0 back without flash (8 MP), 1 front (0.3 MP), 2 back with a
     * torch (5 MP), 3 front (1.9 MP); the fronts have no flash.
     */
    public static void addCameras() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "off", "3264x2448,1280x960");
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "off", "640x480");
        addCamera(2, Camera.CameraInfo.CAMERA_FACING_BACK, "off,torch", "2592x1944,640x480");
        addCamera(3, Camera.CameraInfo.CAMERA_FACING_FRONT, "off", "1600x1200");
    }

    static void addCamera(int id, int facing, String flashModes, String pictureSizes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Front cameras get a sensor orientation of 270 degrees and back cameras 90, the usual
        // mounting on a portrait phone.
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
        // The parameters set on this opened camera are the ones the app reads later for the same
        // id, such as the zoom bar's maximum of 30 and the flash modes that detection compares.
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        // Flash modes and picture sizes are raw comma-separated lists, sizes written as
        // widthxheight.
        parameters.set("flash-mode-values", flashModes);
        parameters.set("picture-size-values", pictureSizes);
        camera.setParameters(parameters);
        // Released, as a camera must be before its id can be opened again by the app.
        camera.release();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launches MainScreenActivity with the permissions granted and its settings fetched from settingsUrl. */
    public static ActivityController<MainScreenActivity> start(String settingsUrl) {
        grantPermissions();
        // commit writes at once, so the URL is in place before setup runs the activity's create,
        // start and resume.
        prefs().edit().putString(key(R.string.spPhpURL), settingsUrl).commit();
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        // Runs what the launch posted to the main looper, such as ad callbacks, so the caller sees
        // a settled screen.
        idle();
        return controller;
    }

    public static void idle() {
        // Runs the tasks already due on the paused main looper; tasks posted with a later delay
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
