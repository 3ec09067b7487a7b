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

@RunWith(RobolectricTestRunner.class)
public class MagnifierFragmentTest {
    private ActivityController<MainScreenActivity> controller;
    private MainScreenActivity activity;

    private void start() {
        AppRun.addCameras();
        controller = AppRun.start(AppRun.NOWHERE);
        activity = controller.get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    private int icon(int id) {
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
        assertEquals(3, prefs().getInt(key(R.string.spFrontCamID), 100));
        assertFalse(prefs().getBoolean(key(R.string.spFrontCamHasFlash), true));
        assertEquals(3, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(App.camera).isPreviewing());
        assertSame(((SurfaceView) activity.findViewById(R.id.sfv)).getHolder(), shadowOf(App.camera).getPreviewDisplay());
        assertEquals(R.drawable.magnifier, icon(R.id.ivSwitchCamera));
        assertEquals(View.GONE, visibility(R.id.ivSwitchFlash));
    }

    @Test
    public void withoutPermissionsTheLaunchAsksForThemAndSkipsDetectionAndTheStartAd() {
        AppRun.addCameras();
        prefs().edit().putString(key(R.string.spPhpURL), AppRun.NOWHERE).commit();
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();

        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(100, prefs().getInt(key(R.string.spFrontCamID), 100));
        assertEquals("0", prefs().getString(key(R.string.sprCounts), "0-0-0-0-0-0").split("-")[1]);
    }

    @Test
    public void theZoomBarSetsTheCameraZoomAndIsSaved() {
        start();
        SeekBar zoom = activity.findViewById(R.id.sbZome);
        assertEquals(30, zoom.getMax());

        zoom.setProgress(7);

        assertEquals(7, App.camera.getParameters().getZoom());
        assertEquals(7, prefs().getInt(key(R.string.spZoomLevel), 0));
    }

    @Test
    public void switchFlipsBetweenTheStoredCamerasAndTheFlashTogglesTheTorch() {
        start();

        tap(R.id.ivSwitchCamera);
        assertEquals(2, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.drawable.mirror, icon(R.id.ivSwitchCamera));
        assertEquals(View.VISIBLE, visibility(R.id.ivSwitchFlash));

        tap(R.id.ivSwitchFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, App.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, icon(R.id.ivSwitchFlash));
        tap(R.id.ivSwitchFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, App.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, icon(R.id.ivSwitchFlash));

        tap(R.id.ivSwitchCamera);
        assertEquals(3, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.drawable.magnifier, icon(R.id.ivSwitchCamera));
    }

    @Test
    public void setFlashModeReportsNoFlashWhereTheCameraHasNoTorchNorOn() {
        AppRun.addCameras();
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        assertFalse(App.setFlashMode(camera, true));
        parameters.set("flash-mode-values", "off,auto");
        assertFalse(App.setFlashMode(camera, true));
        parameters.remove("flash-mode-values");
        assertFalse(App.setFlashMode(camera, true));
        parameters.set("flash-mode-values", "off,on");
        assertTrue(App.setFlashMode(camera, true));
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
    }

    @Test
    public void captureShowsAndSavesThePictureAndTheThumbnailEnlargesAndShrinks() {
        start();

        tap(R.id.ivCapture);
        ImageView thumbnail = activity.findViewById(R.id.ivPreview);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotNull(thumbnail.getDrawable());
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "Mirrognifier")
                .listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);

        tap(R.id.ivPreview);
        assertEquals(LayoutParams.MATCH_PARENT, thumbnail.getLayoutParams().width);
        tap(R.id.ivPreview);
        assertEquals(100, thumbnail.getLayoutParams().width);
        tap(R.id.ivPreview);
        activity.onBackPressed();
        AppRun.idle();
        assertEquals(100, thumbnail.getLayoutParams().width);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theExpandButtonsHideAndShowTheControlAndToolRows() {
        start();
        assertEquals(View.VISIBLE, visibility(R.id.ivCapture));
        assertEquals(View.VISIBLE, visibility(R.id.ivShare));

        tap(R.id.ivExpandFunctions);
        assertEquals(View.GONE, visibility(R.id.ivCapture));
        assertEquals(View.GONE, visibility(R.id.ivSwitchCamera));
        assertEquals(R.drawable.down, icon(R.id.ivExpandFunctions));
        assertEquals(View.VISIBLE, visibility(R.id.ivShare));
        tap(R.id.ivExpandFunctions);
        assertEquals(View.VISIBLE, visibility(R.id.ivCapture));

        tap(R.id.ivExpandTools);
        assertEquals(View.GONE, visibility(R.id.ivShare));
        assertEquals(View.GONE, visibility(R.id.ivPrivacyPolicy));
        assertEquals(R.drawable.down, icon(R.id.ivExpandTools));
        tap(R.id.ivExpandTools);
        assertEquals(View.VISIBLE, visibility(R.id.ivSettings));
    }

    @Test
    public void fromTheFifthUseTheRowsStartCollapsed() {
        prefs().edit().putInt(key(R.string.spUseCount), 4).commit();
        start();
        assertEquals(View.GONE, visibility(R.id.ivCapture));
        assertEquals(View.GONE, visibility(R.id.ivShare));
    }

    @Test
    public void thePrivacyPolicyButtonOpensItsLink() {
        start();
        tap(R.id.ivPrivacyPolicy);
        Intent opened = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://policy-site.example", opened.getDataString());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeOpensItAgain() {
        start();
        Camera first = App.camera;

        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        assertFalse(App.cameraOpen);

        controller.resume();
        AppRun.idle();
        assertNotSame(first, App.camera);
        assertTrue(shadowOf(App.camera).isPreviewing());
    }
}
