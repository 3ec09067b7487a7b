package zaltevan.mirrognifier;

import android.app.Application;
import android.hardware.Camera;

import java.util.List;

import renbezo.ads.AdsManager;

public class App extends Application
{
    static AdsManager adManager;
    //Notice : It is important to turn off camera when app is not running as other apps might not
    //work...
    static Camera camera;
    static boolean cameraOpen=false, flashOn=false;
    @Override
    public void onCreate()
    {
        super.onCreate();
        adManager=new AdsManager(this,new AdsConfig(this),false, false, false);
        adManager.applyInterfaceLanguage();
    }

    static void releaseCamera() {
        // Release runs only when the camera was marked open; any exception is swallowed so the
        // flags below are still reset.
        try {if (cameraOpen)if (camera != null) camera.release();} catch (Exception e) {}
        // Flags are cleared even if release failed, so the next toggle starts from off.
        cameraOpen=false;
        flashOn=false;
    }

    static boolean toggleFlash(Camera camera)
    {
        // flashOn stores what was actually applied, not what was asked for, so a failed turn-on
        // leaves it false.
        flashOn=setFlashMode(camera,!flashOn);
        return flashOn;
    }

    static boolean setFlashMode(Camera camera, boolean turnOn )
    {
        boolean output=turnOn;
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        // A camera whose only mode is off counts as having no flash, and the result is false
        // whatever turnOn was.
        if ((modes == null) || (modes.isEmpty()) || (modes.size() == 1 && modes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
            output=false;
        } else {
            if(turnOn){
                //flash is off, we need to turn it on
                if(modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if(modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else return false;//flash not supported on this device
            }   else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                //flash is on, we need to turn it off
            }
            try {
                camera.setParameters(params);
            }
            catch (Exception e) {
                // A rejected parameter set is reported through analytics and the caller sees
                // false.
                output=false;
                adManager.logEvent("ex","App","turnFlashOn unable to set prameters="+e.toString());
            }
        }
        return output;
    }
}
