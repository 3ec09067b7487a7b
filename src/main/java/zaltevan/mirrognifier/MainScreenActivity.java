package zaltevan.mirrognifier;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.a.a.k;
import android.support.a.a.l;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import renbezo.ads.BannerAdView;
import renbezo.ads.FullScreenAdManager;
import app.tools.Callback;

import org.json.JSONArray;

public class MainScreenActivity extends l implements Callback{

    final int initialIndex=0;
    private MagnifierFragment panel;
    static  FullScreenAdManager adsController;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad manager built in App.onCreate is rebound to this activity and counts a use on
        // every create, before super.onCreate runs.
        App.adManager.setActivity(this);
        App.adManager.addUseCount(1);
        App.adManager.applyInterfaceLanguage();
        super.onCreate(savedInstanceState);
        App.adManager.trackIfEnabled("usein");
        // Static, and replaced on each create, so it always refers to the latest activity.
        adsController=new FullScreenAdManager(this,App.adManager,true,true);
        setContentView(R.layout.main_screen_activity);
        BannerAdView bannerAdView = new BannerAdView(this, App.adManager);
        ((LinearLayout) findViewById(R.id.lLBannerAds)).addView(bannerAdView);
        initScreen();
        App.adManager.loadAppSettings(null,this,true);
    }

    private void initScreen() {
        PackageManager manager=getPackageManager();
        manager.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        panel = new MagnifierFragment();
        showPanel(-2);

        // Detection and the start ad run only when every permission is already granted. A launch
        // that has to request them skips both.
        if(checkAndRequestPermissions()) {
            // 100 is the default meaning detection never completed. If detection throws, nothing
            // is written and it is retried on the next create.
            if( App.adManager.prefs.getInt(getString(R.string.spFrontCamID),100)==100) try { detectCameras(); } catch (Exception e) {}
            adsController.show(adsController.typeStart, false);
        }
    }

    //---------------------Begin request fo runtime permission-------------------------
    private  boolean checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (android.support.a.b.a_2.a(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) listPermissionsNeeded.add(Manifest.permission.CAMERA);
        if (android.support.a.b.a_2.a(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) listPermissionsNeeded.add(Manifest.permission.WAKE_LOCK);
        if (android.support.a.b.a_2.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!listPermissionsNeeded.isEmpty())
        {
            android.support.a.a.a_2.a(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),6);
            // False means a request with code 6 was just issued, not that it was refused.
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_screen, menu);
        // === begin ads adding rating + other apps menu buttons
        boolean showOtherApps = App.adManager.prefs.getBoolean(getString(R.string.spShowOtherApps), new AdsConfig(this).showOtherApps);
        // Hidden by position, so the other-apps item must stay first in R.menu.main_screen.
        if (!showOtherApps) menu.getItem(0).setVisible(false);
        //---- end ads menu item buttons
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {

            case R.id.action_settings:
                showFragment(new SettingsFragment(), true, true);
                return true;
            case R.id.action_exit:
                // Exit does not call finish here; the same end ad show is used when back has
                // nothing else to handle.
                adsController.show(adsController.typeEnd, false);
                return true;
            case R.id.action_rate: App.adManager.showRateDialog(this, false);
                return true;
            case R.id.action_other_Apps: App.adManager.showOtherApps(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void showPanel(int panelId) {

        showFragment(panel, false,false);

    }

    @Override
    public void onBackPressed() {
        // An enlarged preview takes the back press and shrinks instead of leaving.
        if(panel.previewEnlarged) {
            adsController.show(adsController.typeNavigation, false);
            panel.shrinkPreview();
        } else if (f().e() > 0) {
                adsController.show(adsController.typeNavigation, false);
            try {
            super.onBackPressed();
            } catch (Exception e) {
            // If the default back handling throws, the activity is finished, but only if it is not
            // already finishing.
            if (!isFinishing()) {
                finish();
            }
        } }else {
            adsController.show(adsController.typeEnd, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override   public void onDataLoaded(JSONArray jsonADs) {
        App.adManager.showPendingMessage(this,false);
    }
    @Override     public void onDialogClosed(String string) { }

    @Override
    public void finish() {
        // The camera is released before the activity ends so other apps can open it.
        App.releaseCamera();
        super.finish();
    }

    void showFragment(k fragment,boolean addToBackStack, boolean closeCallBackExist) {
        // closeCallBackExist shows an ad before the fragment is shown.
        if (closeCallBackExist) adsController.show(adsController.typeNavigation, false);
            // Exceptions from the transaction are dropped, so a failed transaction silently shows
            // nothing.
            try {
            if (addToBackStack)
              f().a().a("Settings").a(R.id.lLMaster, fragment).a();
            else
                f().a().a(R.id.lLMaster,fragment).a();
            }catch(Exception e) {
            }
        }

    /**
     * Opens each camera briefly to read its flash modes and picture sizes. Front-facing cameras
     * compete for cam1 and all others for cam0. A camera with flash wins over one without.
     * Otherwise a larger maximum picture area wins, and the winner's own flash flag is kept.
     * Example: back camera 0 has no flash and 8 MP, then back camera 2 has flash and 5 MP. The
     * result is cam0ID 2 with flash true. With no camera of a facing, the ID stays 0 and flash
     * false.
     */
    void detectCameras() {

        Camera.CameraInfo info = new Camera.CameraInfo();
        int n = Camera.getNumberOfCameras();

        int cam1ID = 0, cam0ID = 0;
        boolean hasFlashCam1 = false, hasFlashCam0 = false;
        long maxResCam1 = 0, maxResCam0 = 0;
        for (int i = 0; i < n; i++) {
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Camera.open throws if the camera is held elsewhere; initScreen swallows it and
                // nothing is stored.
                Camera dummyCam = Camera.open(i);

                Camera.Parameters params = dummyCam.getParameters();
                List<String> modes = params.getSupportedFlashModes();
                boolean curHasFlash = true;
                if ((modes == null) || (modes.isEmpty()) || (modes.size() == 1 && modes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
                    curHasFlash = false;
                    //we want first available camera with flash for cam1
                    if (hasFlashCam1) {
                        dummyCam.release();
                        continue;
                    }
                }
                //-------------Begin detect max resolution---------------------------
                long curMaxResCam1 = 0;
                for (int j = 0; j < params.getSupportedPictureSizes().size(); j++) {
                    // Size is compared by pixel area, width times height.
                    if (params.getSupportedPictureSizes().get(j).width * params.getSupportedPictureSizes().get(j).height > curMaxResCam1)
                        curMaxResCam1 = params.getSupportedPictureSizes().get(j).width * params.getSupportedPictureSizes().get(j).height;
                } //-------------End detect max resolution---------------------------
                // Released right after reading so the next camera can be opened.
                dummyCam.release();

                //If never found one with flash and this one has it, use it anyway/ or another that has higher resolution and are both support flash if no one in our cams had it!
                if (!hasFlashCam1 && curHasFlash) {
                    cam1ID = i;
                    hasFlashCam1 = true;
                    maxResCam1 = curMaxResCam1;
                    //if both support yet current has higher resolution or non of cams had it, use it, otherwise continue specially if one doesn't support flash
                } else if (curMaxResCam1 > maxResCam1) {
                    //Both has flash, take the very high resolution as this will do our job
                    if (curHasFlash) {
                        cam1ID = i;
                        hasFlashCam1 = true;
                        maxResCam1 = curMaxResCam1;
                    } else {
                        //no flash!, but has a higher resolution
                        cam1ID = i;
                        hasFlashCam1 = false;
                        maxResCam1 = curMaxResCam1;
                    }
                }

            } else {
                Camera dummyCam = Camera.open(i);

                Camera.Parameters params = dummyCam.getParameters();
                List<String> modes = params.getSupportedFlashModes();
                boolean curHasFlash = true;
                if ((modes == null) || (modes.isEmpty()) || (modes.size() == 1 && modes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
                    curHasFlash = false;
                    //we want first available camera with flash for cam0
                    if (hasFlashCam0) {
                        dummyCam.release();
                        continue;
                    }
                }
                //-------------Begin detect max resolution---------------------------
                long curMaxResCam0 = 0;
                for (int j = 0; j < params.getSupportedPictureSizes().size(); j++) {
                    if (params.getSupportedPictureSizes().get(j).width * params.getSupportedPictureSizes().get(j).height > curMaxResCam0)
                        curMaxResCam0 = params.getSupportedPictureSizes().get(j).width * params.getSupportedPictureSizes().get(j).height;
                } //-------------End detect max resolution---------------------------
                dummyCam.release();

                //If never found one with flash and this one has it, use it anyway/ or another that has higher resolution and are both support flash if no one in our cams had it!
                if (!hasFlashCam0 && curHasFlash) {
                    cam0ID = i;
                    hasFlashCam0 = true;
                    maxResCam0 = curMaxResCam0;
                    //if both support yet current has higher resolution or non of cams had it, use it, otherwise continue specially if one doesn't support flash
                } else if (curMaxResCam0 > maxResCam0) {
                    //Both has flash, take the very high resolution as this will do our job
                    if (curHasFlash) {
                        cam0ID = i;
                        hasFlashCam0 = true;
                        maxResCam0 = curMaxResCam0;
                    } else {
                        //no flash!, but has a higher resolution
                        cam0ID = i;
                        hasFlashCam0 = false;
                        maxResCam0 = curMaxResCam0;
                    }
                }

            }

        }

        // cam1 goes under the front keys and cam0 under the back keys. Writing spFrontCamID is
        // what stops initScreen from detecting again.
        App.adManager.editor.putInt(getString(R.string.spFrontCamID),cam1ID);
        App.adManager.editor.putBoolean(getString(R.string.spFrontCamHasFlash),hasFlashCam1);
        App.adManager.editor.putInt(getString(R.string.spBackCamID), cam0ID );
        App.adManager.editor.putBoolean(getString(R.string.spBackCamHasFlash),hasFlashCam0).commit();
    }

}
