/*
 * Runs a native game inside an Android activity. onCreate looks for a game data file; if it finds
 * none, the activity stays in download mode and hands its lifecycle to an OBBDLActivity helper. If
 * it finds one, it drops the helper and sets up the helpers, accelerometer, game controller and a
 * 16:9 GLSurfaceView. The static m_foxState gates almost every callback, and the renderer's first
 * onSurfaceCreated is what first moves it to normal after native init. Lifecycle, focus and
 * configuration callbacks pause and resume rendering, audio, sensors, video and foxJniLib
 * together, while touch, key, sensor and controller input is forwarded to foxJniLib.
 */
package com.fenrovio.fox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;
import com.flurry.android.FlurryAgent;
import com.calvotor.sdk.agent.SGAgent;

import java.io.File;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FoxActivity_Core extends Activity implements SensorEventListener  {
	protected static String TAG = "FOXCore";
	public static String PackageName;
	/**
	 * Set in onCreate and used by the runnables, dialogs and renderer; the renderer clears it when
	 * it finishes the activity on pre-Honeycomb devices.
	 */
	private static FoxActivity_Core m_Activity = null;
	
	/**
	 * Overwritten in onCreate from the package version code; when true it turns on StrictMode,
	 * points ResLoc at external storage and allows GetDbgDatPath to use an external data file.
	 */
	public static boolean DEBUG_GAMEDATAMODE = false;
	/**
	 * The states are ordered, and callbacks test m_foxState >= foxState_Normal, so Movie and
	 * bluetoothservice count as running states too.
	 */
	public static final int foxState_NotStarted = 0x0;
	public static final int foxState_Download = 0x1;
	public static final int foxState_Normal = 0x2;
	public static final int foxState_Movie = 0x3;
	public static final int foxState_bluetoothservice = 0x4;
	/**
	 * Static and written from both the UI thread and the GL renderer thread; it stays at
	 * NotStarted until the first surface is created, or becomes Download when onCreate finds no
	 * data.
	 */
	public static int m_foxState = foxState_NotStarted;

    /**
     * Non-null only in download mode; every lifecycle and key callback checks it to choose between
     * handing off to the helper and driving the game.
     */
    private OBBDLActivity obbDlHelper;

	public GLSurfaceView glSurfaceView;
	/**
	 * While this overlay is non-null, onKeyDown and onKeyUp consume only the pad confirm and
	 * cancel keys instead of forwarding keys to foxJniLib, and a cancel key-up removes it.
	 */
	public FrameLayout m_mgView;
	private FrameLayout m_rootFrame;
	private LinearLayout m_rootLayout;
	public MovieHelper.myVideoView myVideoView;
	@SuppressWarnings("deprecation")
	Controller mController = null;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	/**
	 * ScreenWidth and ScreenHeight are the 16:9 layout size, DisplayWidth and DisplayHeight the
	 * raw display size, and DrawWidth and DrawHeight the GL buffer size capped at 1280x720.
	 */
	public static int ScreenWidth, ScreenHeight;
	public static int DrawHeight, DrawWidth;
	public static int DisplayWidth, DisplayHeight;
	public Display display = null;
	private int m_selfOrientation;
	/**
	 * Stamped on resume and on pause; onWindowFocusChanged pauses the game on focus loss only
	 * within 1000 ms of this time.
	 */
	private long m_ResumeTime = 0;
	
	/**
	 * Logs an error and returns null, so any caller must handle a null class.
	 */
	public Class<?> GetOBBDLClass()
	{
        Log.e(TAG, "fail get obbdl class");
	    return null;
	}
	
	public static FoxActivity_Core GetInstance()
	{
	    return m_Activity;
	}
	
	public FrameLayout GetRootFrameLayout()
	{
	    return m_rootFrame;
	}
	
    /**
     * Analytics sessions start only in game mode, because onCreate has already cleared obbDlHelper
     * when data was found; onStop ends them under the same condition.
     */
    @Override
    public void onStart() {
        System.out.println("**** onStart");
        super.onStart();

        if(obbDlHelper == null)
        {
            String apiKey;

            if (foxJniLib.IsTegra3Version()) {
                apiKey = foxJniLib.IsLiteVersion() ? "FLURRY_API_KEY_TEGRA3_LITE": "FLURRY_API_KEY_TEGRA3";
            } else {
                apiKey = "FLURRY_API_KEY";
            }
            
            FlurryAgent.onStartSession(this, apiKey);
            SGAgent.startSession(this);
        }
    }

    @SuppressWarnings({ "resource", "unused" })
    private String[] GetDbgDatPath()
    {
        String assetDatName      = "res.ogg";
        String datName           = foxJniLib.IsTegra3Version() ? "DATH" : "DATL";
        datName += foxJniLib.IsLiteVersion() ? "Lite" : "";
        datName += ".obb";
        String dgbPathRoot  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Sonic4EP2OBB/";
        /////////////////////////////////////////////
        // Root Path Search Stage
        /////////////////////////////////////////////
        String tRootPath = null;
        // A missing asset throws IOException and is ignored, which leaves tRootPath null.
        try {
            AssetFileDescriptor fd = getAssets().openFd(assetDatName);
            // Only use the bundled asset when it holds real data (over 1 MB)
            if(fd.getLength() > 1048576)
            {
                tRootPath = assetDatName;
            }
            fd.close();
        } catch (IOException e) {
        }

        // The external file is checked only in debug mode, and only when the asset was missing or
        // too small.
        if(tRootPath == null && DEBUG_GAMEDATAMODE)
        {
            File file = new File(dgbPathRoot + datName);
            if(file.exists() && !file.isDirectory())
                tRootPath = file.getAbsolutePath();
        }

        /////////////////////////////////////////////
        // Result
        /////////////////////////////////////////////
        String[] ret = null;
        if(tRootPath != null)
            ret = new String[] {tRootPath};
        return ret;
    }

    /**
     * Sets up the activity in one of two modes. If no data path is found, only the download helper
     * is live and m_foxState becomes Download. Otherwise the helper is dropped and the engine,
     * input and GL view are built. In both modes it ends by routing volume keys to the music
     * stream and recording the orientation.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("**** onCreate");
        super.onCreate(savedInstanceState);
        // Assigned before anything else because later setup and the renderer thread reach the
        // activity through this static.
        m_Activity = this;

        int vercode = 0;
        try{
            PackageName = getPackageName();
            vercode = getPackageManager().getPackageInfo(PackageName, 0).versionCode;
            // Version codes up to 318 turn debug mode on; if the package lookup throws, the flag
            // keeps its earlier value.
            DEBUG_GAMEDATAMODE = vercode <= 318;
            Log.w("MODEL_DEVICE_CHK:", "Model:"+ Build.MODEL +" DEVICE:"+ Build.DEVICE);
        }catch(Exception e){
            Log.w(TAG, e.getMessage());
        }

        boolean DEBUG_GAMEDATAMODE_Dir = false;
        if(DEBUG_GAMEDATAMODE) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            // penaltyDeath makes any VM policy violation end the process, so this applies only in
            // debug mode.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
            foxJniLib.ResLoc = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Sonic4EP2OBB/";
        } else
            foxJniLib.ResLoc = getFilesDir().getAbsolutePath() + "/";

        obbDlHelper = new OBBDLActivity(this);
		String[] xApkFilePaths = null;
        // Three sources are tried in order: the helper with false, then GetDbgDatPath, then the
        // helper with true; the first non-null result wins.
        if(!DEBUG_GAMEDATAMODE_Dir) {
            xApkFilePaths = obbDlHelper.onActCreate(false);
            if(xApkFilePaths == null)
                xApkFilePaths = GetDbgDatPath();
            if(xApkFilePaths == null)
                xApkFilePaths = obbDlHelper.onActCreate(true);
        }
		// DEBUG_GAMEDATAMODE_Dir is always false here, so a null path always means download mode.
		if(xApkFilePaths == null && !DEBUG_GAMEDATAMODE_Dir)
		    m_foxState = foxState_Download;
		else
		{
	        // Clearing the helper is what switches onResume, onPause, onStop,
	        // onConfigurationChanged and key handling into game mode.
	        obbDlHelper = null;

            APKFileHelper.getInstance().setContext(this);
	        AudioHelper.getInstance().setContext(this);
	        VibHelper.getInstance().setContext(this);
	        VibHelper.getInstance().Init();
	        
	        // Bluetooth service
	        bluetoothservice.getInstance().SetContext(this);
	        bluetoothservice.getInstance().Init();

	        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	        // Registered once here and re-registered on each resume or focus gain, because pause,
	        // focus loss, stop and portrait configuration changes unregister it.
	        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
			mController = Controller.getInstance(this);
			mController.init();
			mController.setListener(new ExampleControllerListener(), null);

	        //Set root path
	        if(xApkFilePaths != null) {
	            // Only the first path is used, and 0xFF is passed to the native side with it.
	            foxJniLib.SetRootPath(this, 0xFF, xApkFilePaths[0]);
	        }

	        
	        // Facebook Engine
	        FacebookHelper.getInstance().setContext(this);
	        FacebookHelper.getInstance().Init();

	        // Twitter
	        TwitterHelper.getInstance().setContext(this);
	        
	        // Resize for appropriate screen
            WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
            display = wm.getDefaultDisplay();

            DisplayWidth  = ScreenWidth  = display.getWidth();
            DisplayHeight = ScreenHeight = display.getHeight();

            // Fit the screen to a 16:9 area
            float needratio = 0.5625f;
            // Fits the largest 16:9 area into the display. Example: 1920x1200 gives 1920*0.5625 =
            // 1080 < 1200, so height becomes 1080; 2400x1080 gives 1350 > 1080, so width becomes
            // 1080/0.5625 = 1920. Exact 16:9 displays are left unchanged.
            if((int)(ScreenWidth * needratio) != ScreenHeight)
            {
                if((int)(ScreenWidth * needratio) > ScreenHeight)
                    ScreenWidth = (int)(ScreenHeight / needratio);
                else
                    ScreenHeight = (int)(ScreenWidth * needratio);
            }

            // Caps each axis separately, so a 1920x1080 area draws into 1280x720 and an 800x450
            // area draws at full size.
            DrawWidth  = ScreenWidth > 1280 ? 1280 : ScreenWidth;
            DrawHeight = ScreenHeight > 720 ? 720 : ScreenHeight;
            System.out.println("fox(" + vercode + (foxJniLib.IsJpBuild() ? "JP" : "") + ") start disp: " + ScreenWidth + ", "+ ScreenHeight);
            
            // Fox Renderer
            glSurfaceView = new GLSurfaceView(this);
            
	        // The surface buffer is DrawWidth x DrawHeight and the layout size is ScreenWidth x
	        // ScreenHeight, so the system scales the rendered frame up to fill the 16:9 area.
	        glSurfaceView.getHolder().setFixedSize(DrawWidth, DrawHeight);
	        glSurfaceView.setEGLContextClientVersion(2);
	        glSurfaceView.setEGLConfigChooser(true);
	        glSurfaceView.setRenderer(new foxRenderer());
	        glSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(ScreenWidth, ScreenHeight));
            // Keeping the EGL context lets the renderer tell a first surface creation from a later
            // one; the pre-Honeycomb branch in onSurfaceCreated handles devices without this call.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                glSurfaceView.setPreserveEGLContextOnPause(true);

            m_rootFrame = new FrameLayout(this);
            
            m_rootLayout = new LinearLayout(this);
            // Centering in the root layout places the 16:9 view in the middle, leaving bars on
            // displays with another ratio.
            m_rootLayout.setGravity(Gravity.CENTER);
            m_rootLayout.addView(glSurfaceView);
            m_rootFrame.addView(m_rootLayout);
            
            setContentView(m_rootFrame);

		}
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Captured after setup so onResume and focus gain can restore it; setOrientation does not
        // update this value.
        m_selfOrientation = getRequestedOrientation();
    }

    public void SetAdsShow( final boolean bShow )
    {
        ADHelper.Inst().SetShow(bShow);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(hasFocus)
        {
            if(m_foxState >= foxState_Normal)
            {
                setRequestedOrientation(m_selfOrientation);
                mSensorManager.registerListener(this, this.mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
                if(m_foxState == foxState_Movie && myVideoView != null)
                    myVideoView.start();
                if (glSurfaceView != null)
                    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                
                AudioHelper.getInstance().SysLockResumed();
                // Runs after the GL view is set to render continuously and audio is resumed, the
                // same order used in onResume.
                foxJniLib.SafeResume();
            }
        }
        else if( m_foxState >= foxState_Normal && ( SystemClock.elapsedRealtime() - m_ResumeTime) < 1000 ) {
            if(m_foxState == foxState_Movie && myVideoView != null)
                myVideoView.pause();
            if (glSurfaceView != null)
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            foxJniLib.SafePause();
            AudioHelper.getInstance().SysLockPaused();
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        System.out.println("**** onResume");
        super.onResume();
        setRequestedOrientation(m_selfOrientation);

        if(obbDlHelper != null)
        {
            obbDlHelper.onActResume();
            return;
        } else {
            if(mController != null)
               mController.onResume();

            m_ResumeTime = SystemClock.elapsedRealtime();
            // Without focus, the remaining work waits for onWindowFocusChanged(true), which checks
            // m_foxState in the same way.
            if (!hasWindowFocus()) return;
            // Runs before the m_foxState check, so the accelerometer and continuous rendering
            // restart even before the first surface has moved the state to normal.
            mSensorManager.registerListener(this, this.mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
            if (glSurfaceView != null)
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            if (m_foxState >= foxState_Normal) {
                if (m_foxState == foxState_Movie && myVideoView != null)
                    myVideoView.start();
                AudioHelper.getInstance().SysLockResumed();
                foxJniLib.SafeResume();
            }
        }

    }

    @Override
    protected void onPause() {
        System.out.println("**** onPause");
        // Bluetooth is stopped when bluetoothservice reports STATE_CONNECTED. The same check is
        // repeated in onStop.
        if (bluetoothservice.getInstance().getState() == bluetoothservice.STATE_CONNECTED){
           bluetoothservice.getInstance().stop();
       }
        super.onPause();

        if(obbDlHelper == null) {
            if (mController != null)
                mController.onPause();

            if (glSurfaceView != null)
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
           if (m_foxState >= foxState_Normal) {
                if (m_foxState == foxState_Movie && myVideoView != null)
                    myVideoView.pause();

                foxJniLib.SafePause();
               AudioHelper.getInstance().SysLockPaused();
           }
           // This stamp is set even when m_foxState is below normal, because the focus-loss check
           // in onWindowFocusChanged compares against it.
           m_ResumeTime = SystemClock.elapsedRealtime();
           mSensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onStop() {
        System.out.println("**** onStop");
        if (bluetoothservice.getInstance().getState() == bluetoothservice.STATE_CONNECTED){
            bluetoothservice.getInstance().stop();
        }
        super.onStop();
        if(obbDlHelper != null)
            obbDlHelper.onActStop();
        else
        {
            FlurryAgent.onEndSession(this);
            mSensorManager.unregisterListener(this);
            SGAgent.endSession(this);
        }
    }

    @Override
    public void onDestroy() {
        System.out.println("**** onDestroy");
		if(mController != null)
			mController.exit();
        
        super.onDestroy();
        if (m_foxState >= foxState_Normal) {
            bluetoothservice.getInstance().Destroy();
            glSurfaceView.onPause();
            foxJniLib.SafeExit();
        }
        System.exit(0);
    }

    @Override
    public void onLowMemory() {
        Log.w(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(m_foxState >= foxState_Normal) {
            return foxJniLib.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Both conditions are needed: a game-mode activity whose surface is not yet created also
        // has m_foxState below normal, but it falls through to the native branches.
        if(m_foxState < foxState_Normal && obbDlHelper != null)
            ret = super.onKeyDown(keyCode, event);
        else if (m_mgView != null)
            ret = foxJniLib.isPadCancelButton(keyCode) || foxJniLib.isPadConfirmButton(keyCode) ;
        else
        {
            ret = foxJniLib.onKeyEvnet(keyCode, event.getAction() );
            if(m_foxState == foxState_Normal && keyCode == KeyEvent.KEYCODE_BACK)
                ret = true;
            if(!ret)
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;

        if(m_foxState < foxState_Normal && obbDlHelper != null)
            ret = super.onKeyUp(keyCode, event);
        else if (m_mgView != null) {
            if (foxJniLib.isPadCancelButton(keyCode)) {
                m_mgView.removeAllViews();
                // Detaching the overlay and nulling m_mgView returns later key events to the
                // native branch.
                m_rootFrame.removeView(m_mgView);
                foxJniLib.PlaySE("Cancel");
                m_mgView = null;
            }
            if (foxJniLib.isPadCancelButton(keyCode) || foxJniLib.isPadConfirmButton(keyCode) )
                ret = true;
        }
        else
        {
        	ret = foxJniLib.onKeyEvnet( keyCode, event.getAction() );
        	if(m_foxState == foxState_Normal && foxJniLib.isPadCancelButton(keyCode))
			{
        		// A zero from IsExitBlock means exiting is allowed right now; any other value only
        		// consumes the key.
        		if(foxJniLib.IsExitBlock() == 0)
        		{
	        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.text_quit_game))
					       .setCancelable(false)
					       .setPositiveButton(getString(R.string.text_button_yes), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                m_Activity.finish();
					           }
					       })
					       .setNegativeButton(getString(R.string.text_button_no), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       })
			       .setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							boolean ret = false;
							if(event.getAction() == KeyEvent.ACTION_UP)
							{
								if(foxJniLib.isPadConfirmButton(keyCode))
								{
									ret = true;
									Button btn = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
									if( btn.isFocused() )
										dialog.cancel();
									else
										m_Activity.finish();
								}
								else if(foxJniLib.isPadCancelButton(keyCode))
								{
									ret = true;
									dialog.cancel();
								}
							}
							else
							{
								if(foxJniLib.isPadConfirmButton(keyCode) || foxJniLib.isPadCancelButton(keyCode))
									ret = true;
							}
							return ret;
						}
			       });
					AlertDialog alert = builder.create();
					alert.show();
        		}
				ret = true;
			}
			if(!ret)
				ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int rotation = display.getRotation();
        foxJniLib.SetSensorData(rotation, event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.w(TAG, "onConfigurationChanged: " + newConfig.toString());
        if (obbDlHelper != null) {
            // Download mode has no game thread, sensors or root frame to pause or hide.
        } else if (newConfig.orientation!=Configuration.ORIENTATION_LANDSCAPE) {
            if(m_foxState == foxState_Movie && myVideoView != null)
                myVideoView.pause();
            if (glSurfaceView != null)
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            foxJniLib.SafePause();

            AudioHelper.getInstance().SysLockPaused();
            mSensorManager.unregisterListener(this);
            m_rootFrame.setVisibility(View.INVISIBLE);
        }
        else {
            m_rootFrame.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("deprecation")
	public void requestMovie(final String MovieName) {
        m_foxState = foxState_Movie;

        m_Activity.runOnUiThread(new Runnable() {
            public void run() {
                // A view left over from an earlier movie is still in the layout, only hidden, so
                // it is removed before the new one is added.
                if(myVideoView != null && m_rootLayout.indexOfChild(myVideoView) >= 0)
                    m_rootLayout.removeView(myVideoView);

                myVideoView = MovieHelper.CreatemyVideoView(m_Activity);

                myVideoView.setVideoSource(MovieName);
                m_foxState = foxState_Movie;
                
                m_rootLayout.addView(myVideoView);
                // The GL view is hidden but keeps running, because onDrawFrame still draws in the
                // Movie state.
                glSurfaceView.setVisibility(View.GONE);            
                
                myVideoView.setLayoutParams(new LinearLayout.LayoutParams( ScreenWidth, ScreenHeight));

                myVideoView.start();
                myVideoView.setMovieEndListener(new MovieHelper.OnMovieEndListener() {
                    @Override
                    public void onMovieEnd(int retCode) {
                        m_Activity.runOnUiThread(new Runnable() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void run() {
                                // Runs on the UI thread after playback ends; the finished video
                                // view is hidden, not removed, until the next requestMovie.
                                m_foxState = foxState_Normal;
                                myVideoView.setVisibility(View.GONE);
                                glSurfaceView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        });
    }
    
    
    /**
     * Runs on the GL thread. The first surface creation initializes the native side and starts the
     * game; every frame is drawn by the native code once the state is normal or higher.
     */
    class foxRenderer implements GLSurfaceView.Renderer {
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A state below normal means this is the first surface, so native init runs exactly
            // once before the state changes; later calls take the else branch.
            if (m_foxState < foxState_Normal) {
                foxJniLib.SafeInit(m_Activity);
                foxJniLib.DrawEGLCreated();
                m_foxState = foxState_Normal;
            } else {
                Log.w(TAG, "onSurfaceCreated");
                // Without a preserved context on these versions, the native GL resources would be
                // lost, so the activity is finished instead.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                   // Pre 3.0 version did not have context preservation
                   // A workaround...
                   m_Activity.finish();
                   m_Activity = null;
                }
            }
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        public void onDrawFrame(GL10 gl) {
            if (m_foxState >= foxState_Normal)
                foxJniLib.DrawFrame();
        }
    }

    class ExampleControllerListener implements ControllerListener
	{
		@Override
		public void onKeyEvent(com.bda.controller.KeyEvent event)
		{
			int keyCode = event.getKeyCode();
			// Remap controller buttons to the game's key codes
			switch (keyCode)
			{
			// Three raw controller key codes are remapped to the platform's X, Y and A button
			// codes before forwarding; all other codes pass through unchanged.
			case 98 : keyCode = KeyEvent.KEYCODE_BUTTON_X; break;
			case 99 : keyCode = KeyEvent.KEYCODE_BUTTON_Y; break;
			case 109 : keyCode = KeyEvent.KEYCODE_BUTTON_A; break;
			}
			foxJniLib.onKeyEvnet(keyCode, event.getAction());

			if(!m_rootFrame.getKeepScreenOn())
			{
				m_rootFrame.setKeepScreenOn(true);
				Log.i(TAG, "onKeyEvent setKeepScreenOn");
			}
		}
		
		@Override
		public void onMotionEvent(com.bda.controller.MotionEvent event)
		{
		}
		
		@Override
		public void onStateEvent(StateEvent event)
		{
			// Only state 1 is handled: action 1 keeps the screen on and any other action clears
			// it, posted to the UI thread.
			switch (event.getState())
			{
			case 1: 
				{
					final boolean bKeepOn = (event.getAction() == 1);
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Log.i(TAG, "onStateEvent setKeepScreenOn : " + bKeepOn);
							m_rootFrame.setKeepScreenOn(bKeepOn);
						}
					});
				}
				break;
			}
		}
	}

	/**
	 * Does not update m_selfOrientation, so onResume and focus gain restore the orientation
	 * recorded in onCreate.
	 */
	public void setOrientation(int n)
	{
		setRequestedOrientation(n);
	}

	public void openContinueMsg()
	{
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
				builder.setMessage(getString(R.string.text_load_saved_game))
				       .setCancelable(false)
				       .setPositiveButton(getString(R.string.text_button_yes), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   foxJniLib.SetContinueFlag(1);
				               dialog.cancel();
				           }
				       })
				       .setNegativeButton(getString(R.string.text_button_no), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   foxJniLib.SetContinueFlag(2);
				                dialog.cancel();
				           }
				       })
		       .setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean ret = false;
						if(event.getAction() == KeyEvent.ACTION_UP)
						{
							if(foxJniLib.isPadConfirmButton(keyCode))
							{
								ret = true;
								Button btn = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
								// Pad confirm acts on whichever button has focus, so focus on No
								// gives 2 and anything else gives 1.
								if( btn.isFocused() ) {
									foxJniLib.SetContinueFlag(2);
									dialog.cancel();
								}
								else {
			        			   foxJniLib.SetContinueFlag(1);
			        			   dialog.cancel();
								}
							}
							else if(foxJniLib.isPadCancelButton(keyCode))
							{
								foxJniLib.SetContinueFlag(2);
								ret = true;
								dialog.cancel();
							}
						}
						else
						{
							if(foxJniLib.isPadConfirmButton(keyCode) || foxJniLib.isPadCancelButton(keyCode))
								ret = true;
						}
						return ret;
					}
		       });
				AlertDialog alert = builder.create();
				alert.show();
				
			}
		});
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (!bluetoothservice.getInstance().onActivityResult(requestCode, resultCode, data)){
	        FacebookHelper.getInstance().onActResult(requestCode, resultCode, data);
	        SGAgent.getFacebookInstance().authorizeCallback(requestCode, resultCode, data);
	        Log.e(TAG, "Unknown ActivityResult" + requestCode);
	    }
	}
}
