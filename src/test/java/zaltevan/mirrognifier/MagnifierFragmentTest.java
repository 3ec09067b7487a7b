/*
 * Drives the magnifier screen through user actions and checks the camera, preferences and views it
 * leaves. Most tests call start, which adds the four cameras of AppRun.addCameras and launches
 * with permissions granted. They then act through tap, which clicks a view and idles the main
 * looper so posted work has run before the assertions. Results are read from App.camera,
 * ShadowCamera, the preferences and the resource ids of the shown drawables. Tests that need other
 * cameras, no permissions or no camera build the device themselves before launching.
 */
package zaltevan.mirrognifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltevan.mirrognifier.AppRun.key;
import static zaltevan.mirrognifier.AppRun.prefs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MagnifierFragmentTest {
    /**
     * Kept so tests can drive pause and resume on the launched activity.
     */
    private ActivityController<MainScreenActivity> controller;
    private MainScreenActivity activity;

    private void start() {
        AppRun.addCameras();
        controller = AppRun.start(AppRun.NOWHERE);
        activity = controller.get();
    }

    private void tap(int id) {
        // performClick calls the view's listener directly; the idle that follows runs whatever
        // that listener posted.
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    private int icon(int id) {
        // Returns the drawable resource the image was made from, so icons compare with R.drawable
        // ids; a drawable built in code gives 0.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void theFirstLaunchDetectsTheCamerasAndPreviewsTheFrontOne() {
        start();

        // a flash beats a larger picture (back: 2, not 0); without one the larger picture wins (front: 3)
        assertEquals(2, prefs().getInt(key(R.string.spBackCamID), 100));
        assertTrue(prefs().getBoolean(key(R.string.spBackCamHasFlash), false));
        // 100 is a default no camera id here uses, so a key detection never wrote fails the
        // assertion.
        assertEquals(3, prefs().getInt(key(R.string.spFrontCamID), 100));
        assertFalse(prefs().getBoolean(key(R.string.spFrontCamHasFlash), true));
        // The front camera 3 is the one opened, and its preview is drawn on the screen's
        // SurfaceView.
        assertEquals(3, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(App.camera).isPreviewing());
        assertSame(((SurfaceView) activity.findViewById(R.id.sfv)).getHolder(), shadowOf(App.camera).getPreviewDisplay());
        // While the front camera previews, the switch button shows the magnifier drawable and the
        // flash button is gone, since camera 3 lists only off.
        assertEquals(R.drawable.magnifier, icon(R.id.ivSwitchCamera));
        assertEquals(View.GONE, visibility(R.id.ivSwitchFlash));
    }

    @Test
    public void detectionLooksAtEveryCameraAndStoresAllItFindsEvenOffline() {
        // Set up by hand instead of with addCameras, so that six cameras come in an order where
        // each facing's best camera is the last one checked.
        shadowOf(AppRun.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // for each facing: one with a flash, one without, then a larger one with a flash
        AppRun.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, "off,torch", "640x480");
        AppRun.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "off", "1600x1200");
        AppRun.addCamera(2, Camera.CameraInfo.CAMERA_FACING_BACK, "off,torch", "640x480");
        AppRun.addCamera(3, Camera.CameraInfo.CAMERA_FACING_BACK, "off", "3264x2448");
        AppRun.addCamera(4, Camera.CameraInfo.CAMERA_FACING_FRONT, "off,torch", "1600x1200");
        AppRun.addCamera(5, Camera.CameraInfo.CAMERA_FACING_BACK, "off,torch", "2592x1944");
        // offline and with no zoom on the front camera, nothing else writes the preferences after
        // the detection
        Camera front = Camera.open(4);
        Camera.Parameters parameters = front.getParameters();
        parameters.set("zoom-supported", "false");
        front.setParameters(parameters);
        front.release();
        // A null active network makes the device offline.
        shadowOf(AppRun.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppRun.start(AppRun.NOWHERE);

        // Front: 0 has a torch at 640x480, 1 none at 1600x1200, 4 a torch at 1600x1200, so 4 beats
        // both; back: 2, 3 and 5 give 5 the same way.
        assertEquals(4, prefs().getInt(key(R.string.spFrontCamID), 100));
        assertEquals(5, prefs().getInt(key(R.string.spBackCamID), 100));
        assertTrue(prefs().getBoolean(key(R.string.spBackCamHasFlash), false));
    }

    @Test
    public void withoutPermissionsTheLaunchAsksForThemAndSkipsDetectionAndTheStartAd() {
        AppRun.addCameras();
        prefs().edit().putString(key(R.string.spPhpURL), AppRun.NOWHERE).commit();
        // Built without grantPermissions, so the activity starts without the camera permission.
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();

        // 6 is the request code the launch's permission request carries.
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The front camera id keeps the default 100, so detection did not run.
        assertEquals(100, prefs().getInt(key(R.string.spFrontCamID), 100));
        // sprCounts is a dash-separated row of counters; the test reads the second field as the
        // start ad's count and expects it still 0.
        assertEquals("0", prefs().getString(key(R.string.sprCounts), "0-0-0-0-0-0").split("-")[1]);
    }

    @Test
    public void theZoomBarSetsTheCameraZoomAndIsSaved() {
        start();
        SeekBar zoom = activity.findViewById(R.id.sbZome);
        // The bar's maximum is the max-zoom of 30 that AppRun.addCamera gave the camera.
        assertEquals(30, zoom.getMax());

        // setProgress calls the bar's change listener at once, so no idle is needed before the
        // checks.
        zoom.setProgress(7);

        assertEquals(7, App.camera.getParameters().getZoom());
        assertEquals(7, prefs().getInt(key(R.string.spZoomLevel), 0));
    }

    @Test
    public void switchFlipsBetweenTheStoredCamerasAndTheFlashTogglesTheTorch() {
        start();

        // From front camera 3 the switch opens back camera 2, which lists a torch, so the flash
        // button appears.
        tap(R.id.ivSwitchCamera);
        assertEquals(2, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.drawable.mirror, icon(R.id.ivSwitchCamera));
        assertEquals(View.VISIBLE, visibility(R.id.ivSwitchFlash));

        // Each tap flips the flash between torch and off, and the icon follows the mode.
        tap(R.id.ivSwitchFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, App.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, icon(R.id.ivSwitchFlash));
        tap(R.id.ivSwitchFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, App.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, icon(R.id.ivSwitchFlash));

        // A second switch returns to front camera 3.
        tap(R.id.ivSwitchCamera);
        assertEquals(3, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.drawable.magnifier, icon(R.id.ivSwitchCamera));
    }

    @Test
    public void setFlashModeReportsNoFlashWhereTheCameraHasNoTorchNorOn() {
        AppRun.addCameras();
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Camera 0 lists only off; then off and auto; then no list at all: each time setFlashMode
        // finds neither torch nor on and returns false.
        assertFalse(App.setFlashMode(camera, true));
        parameters.set("flash-mode-values", "off,auto");
        assertFalse(App.setFlashMode(camera, true));
        parameters.remove("flash-mode-values");
        assertFalse(App.setFlashMode(camera, true));
        parameters.set("flash-mode-values", "off,on");
        // With on listed and no torch, the flash is set to on and true is returned.
        assertTrue(App.setFlashMode(camera, true));
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
    }

    @Test
    public void captureShowsAndSavesThePictureAndTheThumbnailEnlargesAndShrinks() {
        start();

        // The capture shows a thumbnail and writes one non-empty PNG into the Mirrognifier folder
        // of external storage.
        tap(R.id.ivCapture);
        ImageView thumbnail = activity.findViewById(R.id.ivPreview);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotNull(thumbnail.getDrawable());
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "Mirrognifier")
                .listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);

        // Taps alternate the thumbnail between full width and 100 px.
        tap(R.id.ivPreview);
        assertEquals(LayoutParams.MATCH_PARENT, thumbnail.getLayoutParams().width);
        tap(R.id.ivPreview);
        assertEquals(100, thumbnail.getLayoutParams().width);
        tap(R.id.ivPreview);
        // After the third tap the thumbnail is enlarged, and back shrinks it to 100 px instead of
        // closing the screen.
        activity.onBackPressed();
        AppRun.idle();
        assertEquals(100, thumbnail.getLayoutParams().width);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCaptureNeverReplacesAnEarlierPicture() throws Exception {
        start();
        File folder = new File(Environment.getExternalStorageDirectory(), "Mirrognifier");
        folder.mkdirs();
        // The day is formatted with the screen's locale, as the app's file names are, for example
        // 05-Mar-2024.
        String day = new SimpleDateFormat("dd-MMM-yyyy", activity.getResources().getConfiguration().locale).format(new Date());
        // every name that today's random number can give is taken
        for (int n = 0; n < 1000; n++) Files.write(new File(folder, "Mirrognifier-" + day + "-" + n + ".png").toPath(), new byte[] {1});

        // With every numbered name taken, the capture still writes a new file, so 1000 + 1 = 1001
        // PNGs are counted.
        tap(R.id.ivCapture);
        assertEquals(1001, folder.listFiles((dir, name) -> name.endsWith(".png")).length);
    }

    @Test
    public void captureWithoutACameraKeepsTheScreenWorking() {
        // a device with no camera never opens one
        App.camera = null;
        // No cameras were added and App.camera was cleared first, so the screen runs with no open
        // camera.
        activity = AppRun.start(AppRun.NOWHERE).get();
        // The capture tap must not throw, and the expand tap after it must still work, which the
        // hidden capture button shows.
        tap(R.id.ivCapture);
        tap(R.id.ivExpandFunctions);
        assertEquals(View.GONE, visibility(R.id.ivCapture));
    }

    @Test
    public void theExpandButtonsHideAndShowTheControlAndToolRows() {
        start();
        assertEquals(View.VISIBLE, visibility(R.id.ivCapture));
        assertEquals(View.VISIBLE, visibility(R.id.ivShare));

        // ivExpandFunctions hides the control row with capture and switch and turns its icon down;
        // the tool row with share stays shown.
        tap(R.id.ivExpandFunctions);
        assertEquals(View.GONE, visibility(R.id.ivCapture));
        assertEquals(View.GONE, visibility(R.id.ivSwitchCamera));
        assertEquals(R.drawable.down, icon(R.id.ivExpandFunctions));
        assertEquals(View.VISIBLE, visibility(R.id.ivShare));
        tap(R.id.ivExpandFunctions);
        assertEquals(View.VISIBLE, visibility(R.id.ivCapture));

        // ivExpandTools hides the tool row the same way, leaving the control row alone.
        tap(R.id.ivExpandTools);
        assertEquals(View.GONE, visibility(R.id.ivShare));
        assertEquals(View.GONE, visibility(R.id.ivPrivacyPolicy));
        assertEquals(R.drawable.down, icon(R.id.ivExpandTools));
        tap(R.id.ivExpandTools);
        assertEquals(View.VISIBLE, visibility(R.id.ivSettings));
    }

    @Test
    public void fromTheFifthUseTheRowsStartCollapsed() {
        // A stored count of 4 makes this launch the fifth, which starts with both rows collapsed.
        prefs().edit().putInt(key(R.string.spUseCount), 4).commit();
        start();
        assertEquals(View.GONE, visibility(R.id.ivCapture));
        assertEquals(View.GONE, visibility(R.id.ivShare));
    }

    @Test
    public void thePrivacyPolicyButtonOpensItsLink() {
        start();
        tap(R.id.ivPrivacyPolicy);
        // The click starts a view intent, read back from the application shadow's queue of started
        // activities.
        Intent opened = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://policy-site.example", opened.getDataString());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeOpensItAgain() {
        start();
        Camera first = App.camera;

        // pause runs onPause at once, so the camera is already released and the open flag cleared.
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        assertFalse(App.cameraOpen);

        // resume opens a new Camera object; the idle lets its preview start.
        controller.resume();
        AppRun.idle();
        assertNotSame(first, App.camera);
        assertTrue(shadowOf(App.camera).isPreviewing());
    }
}
