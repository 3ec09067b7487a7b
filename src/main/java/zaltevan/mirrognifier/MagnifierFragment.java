/*
 * Shows a live camera preview with a zoom bar, flash, camera-switch and capture buttons, plus a
 * collapsible row of share, rate, settings and privacy buttons. The override a(...) inflates the
 * layout, and setupViews then wires every listener, sets how the two rows start out from the
 * stored run count and acquires a screen wake lock that t() releases. The surface callbacks and
 * r() call startCamera, which opens the camera held in App.camera, sets its orientation, zoom and
 * flash support, and starts the preview. The previewing flag blocks repeated starts until s() or
 * switchCamera clears it. A capture rotates the picture by the pictureRotation that
 * updateDisplayOrientation computed, shows it as a thumbnail and writes it as a PNG under external
 * storage.
 */
package zaltevan.mirrognifier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.a.a.k;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Acts as the surface callback, click listener and seek-bar listener at once, so one onClick
 * switch serves every control by view id.
 */
public class MagnifierFragment extends k implements
        SurfaceHolder.Callback, OnClickListener, OnSeekBarChangeListener{

    /**
     * True while the captured-picture view fills its parent; a tap on that view toggles it, and
     * shrinkPreview resets it.
     */
    boolean previewEnlarged;
    /**
     * Set from the capture tap until the picture callback runs or takePicture throws; onClick
     * ignores every tap meanwhile.
     */
    boolean capturing;

    private View rootView;
    SurfaceView previewSurface;
    SurfaceHolder holder;
    ImageView previewView;
    
    /**
     * Whether the camera row (switch, flash, capture) is expanded; toolsVisible does the same for
     * the share, rate, settings and privacy row.
     */
    boolean controlsVisible;
	boolean toolsVisible;
	/**
	 * Recomputed by each successful startCamera; it is false before then, so the flash button
	 * stays hidden until a camera has reported its flash modes.
	 */
	boolean flashSupported;

    protected WakeLock wakeLock;
	
	// 100 means no camera has been chosen yet
	private int cameraId = 100;
	/**
	 * Rotation in degrees that updateDisplayOrientation gives the captured picture so it comes out
	 * upright; front cameras get the value before mirroring.
	 */
	private int pictureRotation = 0; 
	/**
	 * 1 while the camera from the spFrontCamID preference is in use and 0 after switching to the
	 * spBackCamID one; switchCamera flips it and picks the icon to match.
	 */
	private int cameraIndex = 1;
	/**
	 * Cleared by s() and switchCamera so that the next startCamera call opens the camera again.
	 */
	boolean previewing = false;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		App.adManager.applyInterfaceLanguage();
		rootView = inflater.inflate(R.layout.mirrognifier_fragment, container, false);
		// setupViews looks up every control inside rootView, so rootView must be assigned first.
		setupViews();
		return rootView;
	}

	void setupViews(){
		previewSurface = (SurfaceView)rootView.findViewById(R.id.sfv);
		holder = previewSurface.getHolder();
        holder.addCallback(this);
        // Push buffers are needed for a camera preview surface on older Android versions; newer
        // ones set this type on their own.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
		((SeekBar)rootView.findViewById(R.id.sbZome)).setProgress(App.adManager.prefs.getInt(a(R.string.spZoomLevel), 1));
		((SeekBar)rootView.findViewById(R.id.sbZome)).setOnSeekBarChangeListener(this);

		((ImageView)rootView.findViewById(R.id.ivSwitchCamera)).setOnClickListener(this);
		((ImageView)rootView.findViewById(R.id.ivSwitchFlash)).setOnClickListener(this);
		((ImageView)rootView.findViewById(R.id.ivCapture)).setOnClickListener(this);
		((ImageView)rootView.findViewById(R.id.ivExpandFunctions)).setOnClickListener(this);
		
		((ImageView)rootView.findViewById(R.id.ivShare)).setOnClickListener(this);
		((ImageView)rootView.findViewById(R.id.ivRate)).setOnClickListener(this);
		((ImageView)rootView.findViewById(R.id.ivSettings)).setOnClickListener(this);
		((ImageView)rootView.findViewById(R.id.ivPrivacyPolicy)).setOnClickListener(this);
		((ImageView)rootView.findViewById(R.id.ivExpandTools)).setOnClickListener(this);
		
		// The count defaults to 1, so counts 1 to 4 open with both rows expanded and from 5 on
		// both rows start collapsed.
		int runCount = App.adManager.prefs.getInt(a(R.string.spUseCount), 1);
		if(runCount < 5){
			controlsVisible = true;
			toolsVisible = true;
		}else{
			controlsVisible = false;
			toolsVisible = false;
		}

		// flashSupported is still false here, so the flash button stays hidden until startCamera
		// has run.
		updateCameraControls();
		updateAllControls();
		
		previewView = ((ImageView)rootView.findViewById(R.id.ivPreview));
		previewView.setOnClickListener(this);
		
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, though perhaps dimmed, while the preview runs.
		PowerManager pm = (PowerManager)j().getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
	}

    /**
     * Opens camera camID and starts the preview. -1 means the current cameraId; 100 means none
     * chosen, so the stored front id is used, else id 0. Returns true only when the preview
     * started. It returns false when already previewing, when there is no camera feature, while
     * the surface is being created, or on any exception, which shows the no-camera message.
     */
    boolean startCamera(int camID){
        boolean started = false;
		if(previewing) return started;
		
    	if(!j().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
    		((TextView)rootView.findViewById(R.id.tvProcessing)).setVisibility(View.VISIBLE);
    		((TextView)rootView.findViewById(R.id.tvProcessing)).setText(a(R.string.noCamera));
		}else if(holder.isCreating()){
	    	return started;
		}else{
	    	// Example: r() passes cameraId, which is still 100 on the first start, so the branch
	    	// below reads the stored front id.
	    	if(camID == -1) camID = cameraId;
            try {
                if(camID == 100){
                    camID = App.adManager.prefs.getInt(a(R.string.spFrontCamID), 100);
                    if(camID != 100){
                        ((ImageView)rootView.findViewById(R.id.ivSwitchCamera)).setImageResource(R.drawable.magnifier);
                        cameraIndex = 1;
                    }
                    // The switch button is hidden when there are fewer than two cameras or no
                    // front id was stored.
                    if(Camera.getNumberOfCameras() < 2 || camID == 100) ((ImageView)rootView.findViewById(R.id.ivSwitchCamera)).setVisibility(View.GONE);
                }

                // With no stored front id, 100 falls through to camera 0.
                if(camID != 100) cameraId = camID;
                else cameraId = 0;

                // The camera held before is released first, since opening a camera that is still
                // held throws.
                App.releaseCamera();
                App.camera = Camera.open(cameraId);
                App.cameraOpen = true;
                
                // This runs after cameraId is updated because it reads CameraInfo for that id, and
                // before startPreview so the first frames are already rotated.
                updateDisplayOrientation();
                
                App.camera.setPreviewDisplay(holder);
                
                Camera.Parameters parameters = App.camera.getParameters();
                // The bar's range becomes the camera's own maximum, and the stored level is
                // applied again to the new camera.
                if(parameters.isZoomSupported()){
                    ((SeekBar)rootView.findViewById(R.id.sbZome)).setMax(parameters.getMaxZoom());
                    parameters.setZoom(App.adManager.prefs.getInt(a(R.string.spZoomLevel), 1));
                }else{
                    ((SeekBar)rootView.findViewById(R.id.sbZome)).setVisibility(View.GONE);
                }

                List<String> flashModes = parameters.getSupportedFlashModes();
                // Flash counts as supported unless the list is null, empty or only "off"; for
                // example ["off"] gives false, ["off", "torch"] gives true.
                if (flashModes == null || flashModes.isEmpty() || flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    flashSupported = false;
                } else{
                    flashSupported = true;
                }

                // A refused parameter set is only logged; the preview still starts with the
                // camera's defaults.
                try {
                    App.camera.setParameters(parameters);
                }catch (Exception ee){
                    App.adManager.logEvent("ex", "magnifier", "unable to set prameters="+ee.toString());
                }
                
                App.camera.startPreview();
                previewing = true;
                
                // Run again so the flash button follows the flashSupported value just computed.
                updateCameraControls();
                // A message left by an earlier failed start goes.
                ((TextView)rootView.findViewById(R.id.tvProcessing)).setVisibility(View.GONE);
                
                started = true;
            }catch(Exception ex){
                // The camera could not be opened or started, as when it is busy.
                ((TextView)rootView.findViewById(R.id.tvProcessing)).setVisibility(View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.tvProcessing)).setText(a(R.string.noCamera));
            }

		}
    	
		return started;
	}
	
	/**
	 * Returns false without changes when there are fewer than two cameras; otherwise returns what
	 * startCamera returns for the other stored id, back defaulting to 0 and front to 1.
	 */
	boolean switchCamera(){
        if(Camera.getNumberOfCameras() < 2) return false;

		// Without clearing this, startCamera would return at once because the current preview is
		// still running.
		previewing = false;

        int newCamID;
        if(cameraIndex == 1){
            newCamID = App.adManager.prefs.getInt(a(R.string.spBackCamID), 0);
            cameraIndex = 0;
            ((ImageView)rootView.findViewById(R.id.ivSwitchCamera)).setImageResource(R.drawable.mirror);
        }else{
            newCamID = App.adManager.prefs.getInt(a(R.string.spFrontCamID), 1);
            ((ImageView)rootView.findViewById(R.id.ivSwitchCamera)).setImageResource(R.drawable.magnifier);
            cameraIndex = 1;
        }
        return startCamera(newCamID);
	}

	/**
	 * Sets only the camera row; each button shown is checked against the camera count or
	 * flashSupported.
	 */
	void updateCameraControls(){
		if(controlsVisible){
			if(Camera.getNumberOfCameras() > 1) ((ImageView)rootView.findViewById(R.id.ivSwitchCamera)).setVisibility(View.VISIBLE);
			else ((ImageView)rootView.findViewById(R.id.ivSwitchCamera)).setVisibility(View.GONE);
			
			if (flashSupported)((ImageView)rootView.findViewById(R.id.ivSwitchFlash)).setVisibility(View.VISIBLE);
			else ((ImageView)rootView.findViewById(R.id.ivSwitchFlash)).setVisibility(View.GONE);
			
			((ImageView)rootView.findViewById(R.id.ivCapture)).setVisibility(View.VISIBLE);
			
			((ImageView)rootView.findViewById(R.id.ivExpandFunctions)).setImageResource(R.drawable.up);
		}else{
			((ImageView)rootView.findViewById(R.id.ivSwitchCamera)).setVisibility(View.GONE);
			((ImageView)rootView.findViewById(R.id.ivSwitchFlash)).setVisibility(View.GONE);
			((ImageView)rootView.findViewById(R.id.ivCapture)).setVisibility(View.GONE);
			((ImageView)rootView.findViewById(R.id.ivExpandFunctions)).setImageResource(R.drawable.down);
		}
	}

	/**
	 * Sets both rows; when the camera row is expanded it only turns the switch and flash buttons
	 * on and leaves them as they are when their check fails.
	 */
	void updateAllControls(){
		if(controlsVisible){
			if(Camera.getNumberOfCameras() > 1) ((ImageView)rootView.findViewById(R.id.ivSwitchCamera)).setVisibility(View.VISIBLE);
			if (flashSupported)((ImageView)rootView.findViewById(R.id.ivSwitchFlash)).setVisibility(View.VISIBLE);
			((ImageView)rootView.findViewById(R.id.ivCapture)).setVisibility(View.VISIBLE);
			((ImageView)rootView.findViewById(R.id.ivExpandFunctions)).setImageResource(R.drawable.up);
		}else{
			((ImageView)rootView.findViewById(R.id.ivSwitchCamera)).setVisibility(View.GONE);
			((ImageView)rootView.findViewById(R.id.ivSwitchFlash)).setVisibility(View.GONE);
			((ImageView)rootView.findViewById(R.id.ivCapture)).setVisibility(View.GONE);
			((ImageView)rootView.findViewById(R.id.ivExpandFunctions)).setImageResource(R.drawable.down);
		}
		if(toolsVisible){
			((ImageView)rootView.findViewById(R.id.ivShare)).setVisibility(View.VISIBLE);
			((ImageView)rootView.findViewById(R.id.ivRate)).setVisibility(View.VISIBLE);
			((ImageView)rootView.findViewById(R.id.ivSettings)).setVisibility(View.VISIBLE);
			((ImageView)rootView.findViewById(R.id.ivPrivacyPolicy)).setVisibility(View.VISIBLE);
			((ImageView)rootView.findViewById(R.id.ivExpandTools)).setImageResource(R.drawable.up);
		}else{
			((ImageView)rootView.findViewById(R.id.ivShare)).setVisibility(View.GONE);
			((ImageView)rootView.findViewById(R.id.ivRate)).setVisibility(View.GONE);
			((ImageView)rootView.findViewById(R.id.ivSettings)).setVisibility(View.GONE);
			((ImageView)rootView.findViewById(R.id.ivPrivacyPolicy)).setVisibility(View.GONE);
			((ImageView)rootView.findViewById(R.id.ivExpandTools)).setImageResource(R.drawable.down);
		}
	}
	
	/**
	 * Turns the display rotation into degrees and combines it with the sensor orientation of
	 * cameraId.
	 */
	private void updateDisplayOrientation(){
    	CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = j().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation){
	        case Surface.ROTATION_0: degrees = 0; break;
	        case Surface.ROTATION_90: degrees = 90; break;
	        case Surface.ROTATION_180: degrees = 180; break;
	        case Surface.ROTATION_270: degrees = 270; break;
        }

        int result = 0;
        // A front preview is mirrored, so the display gets the reverse of the sum; for example
        // sensor 270 and display 90 give (270+90)%360 = 0, and then 0 again.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            result = (info.orientation + degrees) % 360;
            pictureRotation = result;
            result = (360 - result) % 360;
        }else{
            // Example: back sensor 90 with display at 270 gives (90-270+360)%360 = 180 for both
            // preview and picture.
            result = (info.orientation - degrees + 360) % 360;
            pictureRotation = result;
        }
        
        // With no open camera only pictureRotation changes.
        if(App.cameraOpen && App.camera != null) App.camera.setDisplayOrientation(result);
    }
	
	@Override
	public void s(){
		super.s();
		// Releasing the camera and clearing previewing go together, so the next startCamera opens
		// it again.
		App.releaseCamera();
		previewing = false;
	}

	@Override
	public void r(){
		super.r();
		// cameraId stays 100 until a camera opens, so startCamera resolves it the same way as on
		// the first start.
		startCamera(cameraId);
	}
	
	@Override
	public void onClick(View v){
		if(capturing) return;

		// Every tap other than capture first calls adsController.show.
		if(v.getId() != R.id.ivCapture) MainScreenActivity.adsController.show(MainScreenActivity.adsController.typeFunctional, true);
		switch (v.getId()){
			case R.id.ivSwitchCamera: switchCamera(); App.adManager.logEvent("user", "Magnifier", "Camera Switched");break;
			// The icon follows App.flashOn as read before App.toggleFlash runs.
			case R.id.ivSwitchFlash: if(App.flashOn) ((ImageView)rootView.findViewById(R.id.ivSwitchFlash)).setImageResource(R.drawable.flash_off);
									 else ((ImageView)rootView.findViewById(R.id.ivSwitchFlash)).setImageResource(R.drawable.flash_on);
									 App.toggleFlash(App.camera);
									 App.adManager.logEvent("user", "Magnifier", "Light Switched");
									 break;
			case R.id.ivCapture: capturePhoto(); break;
			case R.id.ivExpandFunctions:
										 if(controlsVisible) controlsVisible = false;
										 else controlsVisible = true;
									     updateCameraControls();
									     break;
			case R.id.ivShare: App.adManager.shareApp(); App.adManager.logEvent("marketing", "Marketing", "Share preesed"); break;
			case R.id.ivRate: App.adManager.showRateDialog(j(), false); App.adManager.logEvent("marketing", "Marketing", "Rate preesed"); break;
			case R.id.ivSettings: ((MainScreenActivity)j()).showFragment(new SettingsFragment(), true, true); break;
			case R.id.ivPrivacyPolicy:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy-site.example"));
                a(browserIntent);
                break;
			case R.id.ivExpandTools:
										 if(toolsVisible) toolsVisible = false;
										 else toolsVisible = true;
									     updateAllControls();
									     break;
			case R.id.ivPreview:
				if(previewEnlarged) shrinkPreview();
				else{
					// The view is hidden, given full-size parameters and zero margins, then shown;
					// requestLayout makes the new size take effect.
					previewView.setVisibility(View.GONE);
					previewView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
					previewView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					previewView.setVisibility(View.VISIBLE);
					((MarginLayoutParams)previewView.getLayoutParams()).setMargins(0, 0, 0, 0);
					previewView.requestLayout();
					previewEnlarged = true;
				}
				break;
		}
	}

	/**
	 * Puts the picture view back to a 100 by 100 pixel thumbnail with a bottom margin of 100 and
	 * drops its bitmap; the shutter callback calls it, so the old picture goes as the new one is
	 * taken.
	 */
	void shrinkPreview(){
		previewView.setVisibility(View.GONE);
		previewView.getLayoutParams().height = 100;
		previewView.getLayoutParams().width = 100;
		((MarginLayoutParams)previewView.getLayoutParams()).setMargins(2, 2, 2, 100);
		previewView.requestLayout();
		previewView.setImageBitmap(null);
		previewEnlarged = false;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder){
		// When startCamera returns false, as when a preview is already running, the open camera is
		// attached to this holder; any exception, such as with no camera in App.camera, is
		// ignored.
		if(!startCamera(cameraId)){
			try{
                App.camera.setPreviewDisplay(this.holder);
            }catch(Exception ex){
            }
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
		// Does nothing when a preview is already running, since startCamera returns early.
		startCamera(cameraId);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Each level is stored so that startCamera can apply it again after a reopen or a switch.
		App.adManager.editor.putInt(a(R.string.spZoomLevel), progress).commit();
		App.adManager.logEvent("user", "Magnifier", "Zoom Changed");
		try{
			// With no open camera the bar is hidden; errors from the camera are ignored.
			if(App.cameraOpen && App.camera != null){
				Camera.Parameters parameters = App.camera.getParameters();
				if(parameters.isZoomSupported()){
					parameters.setZoom(progress);
					App.camera.setParameters(parameters);
				}
			}else{
				((SeekBar)rootView.findViewById(R.id.sbZome)).setVisibility(View.GONE);
			}
		}catch(Exception ex){
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void t(){
		// Releases the lock acquired in setupViews before super.t() runs.
		wakeLock.release();
		super.t();
	}
	
	void capturePhoto(){
		capturing = true;
		((TextView)rootView.findViewById(R.id.tvProcessing)).setVisibility(View.VISIBLE);

        ShutterCallback shutterCallback = new ShutterCallback(){
			@Override
			public void onShutter(){
				shrinkPreview();
			}
		};

        PictureCallback picCallback = new PictureCallback(){
			@Override
			public void onPictureTaken(byte[] data, Camera camera){
				// picCallback is passed as the JPEG callback, so data holds the compressed
				// picture.
				Bitmap originalPic = BitmapFactory.decodeByteArray(data, 0, data.length);

				Matrix matrix = new Matrix();
                matrix.preRotate(pictureRotation);
                // A rotated copy is made with filtering; the original is recycled only after
                // saving.
                Bitmap rotatedPic = Bitmap.createBitmap(originalPic, 0, 0, originalPic.getWidth(), originalPic.getHeight(), matrix, true);
                
				((TextView)rootView.findViewById(R.id.tvProcessing)).setVisibility(View.GONE);
				// Taps are accepted again before the file is written.
				capturing = false;

                previewView.setImageBitmap(rotatedPic);
				previewView.setVisibility(View.VISIBLE);
				
				try{
					// Pictures go into a folder named after the app at the external storage root;
					// mkdirs does nothing when it already exists.
					String filePath = Environment.getExternalStorageDirectory().toString();
					filePath += "/"+j().getString(R.string.app_name);
					File fileDir = new File(filePath);
					fileDir.mkdirs();
					// The name is app name, date and a random 0 to 999. Two captures on the same
					// day share a name with chance 1 in 1000; a name already taken gets a -1, -2,
					// ... suffix, so no earlier picture is replaced.
					int n = new Random().nextInt(1000);
					Calendar cal = Calendar.getInstance();
					Date date = cal.getTime();
					// The pattern gives a two-digit day, a short month name and a four-digit year,
					// in the resources' locale.
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",k().getConfiguration().locale);
					String dateString = sdf.format(date);
					String fileName = j().getString(R.string.app_name)+"-"+dateString+"-"+n+".png";
					File file = new File(fileDir, fileName);
					// Example: a name ending in -42.png that already exists becomes -42-1.png,
					// then -42-2.png, until a free name is found.
					for (int copy = 1; file.exists(); copy++) file = new File(fileDir, fileName.replace(".png", "-" + copy + ".png"));
					FileOutputStream out = new FileOutputStream(file);
					// PNG is lossless, so the quality value 90 has no effect.
					rotatedPic.compress(Bitmap.CompressFormat.PNG, 90, out);
					// rotatedPic is not recycled because the picture view still shows it.
					originalPic.recycle();
					out.close();
				}catch(Exception ex){
				}
				// takePicture stops the preview; it restarts here, after the file is written or
				// failed to be.
				try{
					App.camera.startPreview();
				}catch(Exception ex){
				}
			}
        };

        PictureCallback postPicCallback = new PictureCallback(){
            private String testTag = "test";

            @Override
            public void onPictureTaken(byte[] data, Camera camera){
            }
        };

        // No raw callback is passed. Without an open camera, or when the picture is refused,
        // taps are accepted again.
        try{
            App.camera.takePicture(shutterCallback, null, picCallback);
        }catch(Exception ex){
            capturing = false;
        }
    }
}
