/*
 * Bridges Android input and lifecycle to the native engine loaded from libfox. Callers set paths
 * first, then call SafeInit once: it fills the touch slots, sends the resource path and language,
 * starts the game thread and blocks until native init reports done. Touch and key callbacks only
 * update Java-side slots and a pad bitmask; the game thread copies them to the engine on each pass
 * before GameProcess. Lifecycle calls post requests that the loop handles at the top of its next
 * pass, and the Safe variants block until it has done so.
 */
package com.fenrovio.fox;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * Java side of the native "fox" engine. It owns the game and file threads, the touch and pad state
 * fed to the engine each frame, and the pause, resume and exit handshake. All shared flags are
 * guarded by the sFoxJniLib monitor; the touch slots by the class monitor, which onTouchEvent holds.
 */
public class foxJniLib {
    static { 
    	System.loadLibrary("fox");  
    }

	final public static native int GetBuildTarget();
	final public static native int GetMarketTarget();
	public static final int MarketTarget_Googleplay = 0;
	public static final int MarketTarget_SamsungApp = 1;
	public static final int MarketTarget_AmazonApp = 2;
	
	/***************************************************************************
	 * フジ用モデル判定
	 **************************************************************************/
	public static boolean IsFujisModel(){
		// Matches only two exact MODEL and DEVICE pairs; both values must match, so a device
		// reporting only one of them returns false.
		String modelName = Build.MODEL;
		String deviceName = Build.DEVICE;
		
		if(modelName != null && deviceName != null){
			if( (modelName.equals("F-10D") && deviceName.equals("F-10D")) ||
				(modelName.equals("ISW13F") && deviceName.equals("FJI13"))){
				return true;
			}
		}
		return false;
	}
		
	
	/**
	 * Lazy cache with -1 meaning "not yet computed". PackageName is read on the first call only,
	 * so if it is still null then, false sticks for the process.
	 */
	static private int _sIsJpBuild = -1; 
	public static boolean IsJpBuild(){
		if(_sIsJpBuild < 0){
			String _pn = FoxActivity_Core.PackageName;
			_sIsJpBuild = (_pn != null && _pn.startsWith("jp.")) ? 1 : 0;
		}
		return _sIsJpBuild==1;
	}
	
    /***************************************************************************
     * SetGamePath()時に使用するためのパスを保持する
     **************************************************************************/
    public static String ResLoc = null;
	public static String RootFName = null;
    public static void SetRootPath(final Context context, int resId , String targetPath){

		// Type 255 only records RootFName here; the game thread passes it to the engine when it
		// starts. So this call must come before SafeInit to take effect.
		if(resId == 255){
			try {
				File f1 = new File(targetPath);
				if(f1.exists()){
					RootFName = f1.getAbsolutePath();
				} else {
					// When no such file exists, the path is tried as an asset. It is kept only if
					// the asset is longer than 1024*1024 = 1048576 bytes. A missing asset or an IO
					// failure lands in the empty catches and leaves RootFName unchanged.
					AssetFileDescriptor _afd = context.getAssets().openFd(targetPath);
					if(_afd.getLength() > 1024*1024){
						RootFName = targetPath;
					}
					_afd.close();
				}
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}
			if(RootFName != null){
				Log.i("FOXJNI", "RootFD:" + RootFName);
			}
		} else {
			SetGamePath(resId, targetPath);
		}

    }
	
	//タッチパネル
	private static float s_opt_TP_ScaleX;
	private static float s_opt_TP_ScaleY;
	public static boolean m_isPadMode = false;

	private static int _dbgTest = 0;
	/**
	 * One touch slot. PointerId -1 marks a free slot. This is an inner class, so instances need an
	 * outer object, which is why SafeInit creates them through sFoxJniLib.
	 */
	private final class _TPPointInfo{
		int posX;
		int posY;
		int sta = 0;
		int PointerId = -1;
		public int GetData(){
			// Packs state, X and Y into one int for SetTPData. For example, sta=1, posX=100,
			// posY=50 gives (1<<30)|(100<<15)|50 = 1073741824+3276800+50 = 1077018674. X and Y
			// stay in separate fields only while each is below 32768.
			return sta<<30 | posX<<15 | posY;
		}
	};
	private static final int _TPArray_Cnt = 4;
	private static _TPPointInfo[] tpArray = new _TPPointInfo[_TPArray_Cnt];
	/**
	 * Returns the slot index tracking this pointer, or -1 when no slot does.
	 */
	private static int _findTPPointId(int PointerId){
		for(int i=0; i<_TPArray_Cnt; i++){
			if(tpArray[i].PointerId == PointerId){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Class-level synchronized, so this holds the same monitor the game thread takes when it reads
	 * the four slots. The engine therefore never sees a half-updated set of slots.
	 */
	public static synchronized boolean onTouchEvent(MotionEvent event){
		int numEvents = event.getPointerCount();
		int action = event.getAction();
		int actionCode = event.getActionMasked();
		int actionindex = event.getActionIndex();
		int actionPointerId = event.getPointerId(actionindex);
		
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN){
			if(numEvents==4){
				_dbgTest = 1;
			}
			// A new pointer takes the first free slot. If all four are busy, it gets no slot, and
			// the position loop below skips it.
			for(int i=0; i<_TPArray_Cnt; i++){
				if(tpArray[i].PointerId < 0){
					tpArray[i].PointerId = actionPointerId;
					tpArray[i].sta = 1;
					tpArray[i].posX = 0;
					tpArray[i].posY = 0;
					break;
				}
			}
		} else if (actionCode == MotionEvent.ACTION_POINTER_UP) {
			int tpidx = _findTPPointId(actionPointerId);
			if(tpidx >= 0){
				tpArray[tpidx].sta = 0;
				tpArray[tpidx].PointerId = -1;
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			// The first finger always goes to slot 0.
			tpArray[0].sta = 1;
			tpArray[0].PointerId = actionPointerId;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Last finger up, or a gesture the system cancels, clears every slot, including any
			// left stale by missed pointer-up events.
			for(int tpIndex = 0; tpIndex < _TPArray_Cnt; tpIndex++)
			{		
				tpArray[tpIndex].sta = 0;
				tpArray[tpIndex].PointerId = -1;
				tpArray[tpIndex].posX = 0 ;
				tpArray[tpIndex].posY = 0;
			}
		}
		
		// Removes half the letterbox margin. For example, DisplayWidth 1920 and ScreenWidth 1440
		// give BaseX 240, so a touch at x=300 becomes 60.
		float BaseX = (FoxActivity_Core.DisplayWidth - FoxActivity_Core.ScreenWidth)/2;    
		float BaseY = (FoxActivity_Core.DisplayHeight - FoxActivity_Core.ScreenHeight)/2;
		for(int i=0; i<numEvents; i++){
			int pidx = event.getPointerId(i);
			int tpAidx = _findTPPointId(pidx);
			if(tpAidx >= 0){
				float feveX = event.getX(i) - BaseX;   
				float feveY = event.getY(i) - BaseY;
				// Clamps into [0, ScreenWidth] and [0, ScreenHeight], then scales to draw space.
				// With DrawWidth 960 and ScreenWidth 1440, the 60 from above becomes 40.
				feveX = Math.max(Math.min(feveX, FoxActivity_Core.ScreenWidth), 0);
				feveY = Math.max(Math.min(feveY, FoxActivity_Core.ScreenHeight), 0);
	
				tpArray[tpAidx].posX = (short)(s_opt_TP_ScaleX * feveX);
				tpArray[tpAidx].posY = (short)(s_opt_TP_ScaleY * feveY);
			}
		}
	
		// Any touch switches the engine back to touch mode; mapped key events switch it to pad
		// mode.
		m_isPadMode = false;
		return true;
	}


    
  //***   Key Value   ***//
    private static final int KEY_L_UP_SHIFT		= 0;
    private static final int KEY_L_DOWN_SHIFT	= 1;
    private static final int KEY_L_LEFT_SHIFT	= 2;
    private static final int KEY_L_RIGHT_SHIFT	= 3;
    private static final int KEY_R_UP_SHIFT 	= 4;
    private static final int KEY_R_DOWN_SHIFT 	= 5;
    private static final int KEY_R_LEFT_SHIFT 	= 6;
    private static final int KEY_R_RIGHT_SHIFT 	= 7;
    private static final int KEYCODE_BUTTON_L1_SHIFT = 8;
    private static final int KEYCODE_BUTTON_L2_SHIFT = 9;
    private static final int KEYCODE_BUTTON_L3_SHIFT = 10;
    private static final int KEYCODE_BUTTON_R1_SHIFT = 11;
    private static final int KEYCODE_BUTTON_R2_SHIFT = 12;
    private static final int KEYCODE_BUTTON_R3_SHIFT = 13;
    private static final int KEY_SELECT_SHIFT	= 14;
    private static final int KEY_START_SHIFT	= 15;
    /**
     * Bitmask of held pad buttons, one bit per shift above. The game thread sends it every pass.
     */
    private static int gmPadValue = 0;

    // pairs of (Android key code, pad bit shift)
    static final private int[] s_remapKey = {
    	KeyEvent.KEYCODE_DPAD_UP, KEY_L_UP_SHIFT,
    	KeyEvent.KEYCODE_DPAD_DOWN, KEY_L_DOWN_SHIFT,
    	KeyEvent.KEYCODE_DPAD_LEFT, KEY_L_LEFT_SHIFT,
    	KeyEvent.KEYCODE_DPAD_RIGHT, KEY_L_RIGHT_SHIFT,
    	KeyEvent.KEYCODE_ENTER, KEY_START_SHIFT,
    	KeyEvent.KEYCODE_BACK, KEY_SELECT_SHIFT,	
    	KeyEvent.KEYCODE_ESCAPE, KEY_SELECT_SHIFT,
    	KeyEvent.KEYCODE_W, KEY_L_UP_SHIFT,
    	KeyEvent.KEYCODE_A, KEY_L_LEFT_SHIFT,
    	KeyEvent.KEYCODE_D, KEY_L_RIGHT_SHIFT,
    	KeyEvent.KEYCODE_S, KEY_L_DOWN_SHIFT,
    	KeyEvent.KEYCODE_I, KEY_R_UP_SHIFT,
    	KeyEvent.KEYCODE_J, KEY_R_LEFT_SHIFT,
    	KeyEvent.KEYCODE_L, KEY_R_RIGHT_SHIFT,
    	KeyEvent.KEYCODE_K, KEY_R_DOWN_SHIFT,
    	KeyEvent.KEYCODE_4, KEY_R_UP_SHIFT,
    	KeyEvent.KEYCODE_3, KEY_R_LEFT_SHIFT,
    	KeyEvent.KEYCODE_2, KEY_R_RIGHT_SHIFT,
    	KeyEvent.KEYCODE_1, KEY_R_DOWN_SHIFT,
    	KeyEvent.KEYCODE_5, KEYCODE_BUTTON_L1_SHIFT,
    	KeyEvent.KEYCODE_6, KEYCODE_BUTTON_L2_SHIFT,
    	KeyEvent.KEYCODE_9, KEYCODE_BUTTON_L3_SHIFT,
    	KeyEvent.KEYCODE_7, KEYCODE_BUTTON_R1_SHIFT,
    	KeyEvent.KEYCODE_8, KEYCODE_BUTTON_R2_SHIFT,
    	KeyEvent.KEYCODE_0, KEYCODE_BUTTON_R3_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_A, KEY_R_DOWN_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_B, KEY_R_RIGHT_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_X, KEY_R_LEFT_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_Y, KEY_R_UP_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_START, KEY_START_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_SELECT, KEY_SELECT_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_L1, KEYCODE_BUTTON_L1_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_L2, KEYCODE_BUTTON_L2_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_THUMBL, KEYCODE_BUTTON_L3_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_R1, KEYCODE_BUTTON_R1_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_R2, KEYCODE_BUTTON_R2_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_THUMBR, KEYCODE_BUTTON_R3_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_4, KEY_R_DOWN_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_3, KEY_R_RIGHT_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_1, KEY_R_LEFT_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_2, KEY_R_UP_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_7, KEYCODE_BUTTON_L1_SHIFT,
    	KeyEvent.KEYCODE_BUTTON_8, KEYCODE_BUTTON_R1_SHIFT,
    };
    
    /**
     * Send PAD data, return false if the key is not handled
     *
     * @param keyCode Android KeyEvent Code
     * @param eventAction Android KeyEvent Action
     * @return Block Flag
     */
	public static boolean onKeyEvnet(final int keyCode, final int eventAction){
    	// Scans the pair table linearly; the first matching key code wins.
    	int keyval_shift = -1;
    	boolean isBlock = true;    	

    	//remap
    	int RemapSize = s_remapKey.length / 2;
    	for(int loopid = 0; loopid < RemapSize; loopid++){
    		if(s_remapKey[loopid*2] == keyCode){
    			keyval_shift = s_remapKey[loopid*2 + 1];
    			// Mapped keys with code 7 or more set pad mode. BACK is mapped but has code 4, so
    			// it sets SELECT without switching modes.
    			if(keyCode >= 7) {
    				m_isPadMode = true;
    			}
    			break;
    		}
    	}

    	if(keyval_shift >= 0){
    		if(eventAction == KeyEvent.ACTION_DOWN){
    			// Key down sets the bit; any other action clears it. For example, W down sets bit
    			// 0 (value 1), and W up clears it.
    			gmPadValue |= (1<<keyval_shift);
    		} else {
    			gmPadValue &= ~(1<<keyval_shift);
    		}
    	} else {
    		// Unmapped key codes up to 90 return false so the caller can handle them. Unmapped
    		// codes above 90 are still reported as blocked.
    		if(keyCode <= 90){
    			isBlock = false;
    		}
    	}
    	return isBlock;
    }

	public static boolean isPadButtonA(int keyCode) {
		return (keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_1);
	}

	public static boolean isPadButtonB(int keyCode) {
		return (keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_2);
	}

	public static boolean isPadConfirmButton(int keyCode) {
		return (keyCode == KeyEvent.KEYCODE_ENTER || 
				keyCode == KeyEvent.KEYCODE_BUTTON_START || 
				isPadButtonA(keyCode));
	}

	public static boolean isPadCancelButton(int keyCode) {
		return (keyCode == KeyEvent.KEYCODE_BACK || 
				keyCode == KeyEvent.KEYCODE_BUTTON_SELECT || 
				keyCode == KeyEvent.KEYCODE_BACK || 
				keyCode == KeyEvent.KEYCODE_ESCAPE || 
				isPadButtonB(keyCode));
	}

    
	static private String m_nativePlaySeName = null;
	/**
	 * Only one name is pending at a time. A second call before the game thread's next pass
	 * replaces the first, and that pass plays the name and clears it.
	 */
	public static void PlaySE(String name) {
		synchronized(sFoxJniLib){
			m_nativePlaySeName = name;
			sFoxJniLib.notify();
		}
	}
   
	/**
	 * In the shown code, init, GameProcess, pauseEvent, resumeEvent, Release, nativePlaySe,
	 * SetTPData and SetPadData are called only from the game thread. FileProcess is called only
	 * from the file thread.
	 */
	final public static native void init(int _w, int _h);
    final public static native void SetContinueFlag(int continueflag);
    final public static native void SetLanguageId(int langId);
    final public static native void SetTPData(int tp0, int tp1, int tp2, int tp3);
    final public static native void SetPadData(int padData);
    final public static native void SetSensorData(int sensorType, float x,float y,float z); 
    final public static native void FileProcess();  //ファイル読み込みスレッド
    final public static native int GameProcess();
    final public static native void DrawEGLCreated();          //GL RC生成直後（テクなどを再作成)
    final public static native void DrawFrame();
    final public static native void pauseEvent();		//バックグラウンドへ移行する直前
    final public static native void resumeEvent();		//フォアグラウンドへ移行する直後
    final public static native void Release();			//破棄
    final private static native void SetGamePath(int typeId, String path);
    final public static native long coreGetLPKFileInfo(final String lpkName);
    final public static native void nativePlaySe(String name);
    final public static native int GetTweetClearRings();  //トロフィー用リング本数
    final public static native int IsExitBlock();  //シナリオ用(1=ブロックする)
    final public static native boolean  IsTegra3Version();
    final public static native boolean  IsLiteVersion();
    
     
    /**
     * Callers write mRequestPaused and mShouldExit; only the game thread writes mPaused and
     * mExited, as acknowledgements. All are guarded by the sFoxJniLib monitor.
     */
    private boolean m_GameInited = false;	//ゲームエンジン初期化完了フラグ 
	private boolean mShouldExit = false;
	private boolean mExited = false;
	private boolean mRequestPaused = false;
	private boolean mPaused = false;

	private Activity foxact;
	
	/**
	 * Built during class initialization, but run reads sFoxJniLib only after start, by which time
	 * the static field below is set.
	 */
	private static Thread m_GameThread = new Thread(new Runnable(){
		public void run() {
			foxJniLib.SetGamePath(255, RootFName);
			init(FoxActivity_Core.DrawWidth, FoxActivity_Core.DrawHeight);
			// Wakes SafeInit before AudioHelper is initialised, so SafeInit can return while audio
			// setup is still running here.
			foxJniLib.SetGameInited();
			AudioHelper.getInstance().Initialise();

			//ファイルスレッド起動
			Thread fileThread = new Thread(new Runnable(){
				public void run() {
					FileProcess();
				}
			}, "foxFile");
			fileThread.start();

			//GMループ
			try {
		        while(true){
			        synchronized(sFoxJniLib) {
			            // Applies a pending pause or resume on the game thread, then wakes
			            // SafePause or SafeResume, which wait for mPaused to match.
			            if (sFoxJniLib.mPaused != sFoxJniLib.mRequestPaused) {
			                sFoxJniLib.mPaused = sFoxJniLib.mRequestPaused;
			                if(sFoxJniLib.mPaused){
			                	pauseEvent();
			                } else {
			                	resumeEvent();
			                }
			                sFoxJniLib.notifyAll();
			            }
			            
			            if (sFoxJniLib.mExited != sFoxJniLib.mShouldExit) {
			            	// The waiters cannot resume until this thread leaves the monitor. By
			            	// then mExited is already set, so notifying before the assignment is
			            	// harmless.
			            	Release();
			            	sFoxJniLib.notifyAll();
			            	sFoxJniLib.mExited = sFoxJniLib.mShouldExit;
			            } 
						if (sFoxJniLib.mExited) {
							break;
						}
						
						if(m_nativePlaySeName != null){
							nativePlaySe(m_nativePlaySeName);
							m_nativePlaySeName = null;
						}

						if(sFoxJniLib.mPaused){
							// wait releases the monitor while paused. After a wake, continue
							// re-checks every flag before any frame work runs.
							sFoxJniLib.wait();
							continue;
						}
			        }

			    	// Pad設定
					foxJniLib.SetPadData(foxJniLib.m_isPadMode ? -2 : -3);

					// タッチパネル設定
					synchronized(foxJniLib.class) {
						SetTPData(tpArray[0].GetData(),
								  tpArray[1].GetData(),
								  tpArray[2].GetData(),
								  tpArray[3].GetData());
					}

					foxJniLib.SetPadData(foxJniLib.gmPadValue);    
					AudioHelper.getInstance().SndInnerUpdate();				
					GameProcess();
					if(_dbgTest > 0){
						_dbgTest = 0;
					}
				}
			}catch(InterruptedException ex){
				Log.e("FOXJNILIB", "game thread error" + ex.getMessage());
			}
		}
	}, "foxGame");
	
	public final static foxJniLib sFoxJniLib = new foxJniLib();
	
	/***************************************************************************
	 * 構造体などの初期化
     * この呼び出しでゲームスレッドを起動し、初期化完了まで待つ
	 **************************************************************************/
	public static  void SafeInit(Activity act) {
		// Slots must exist before any touch event or game pass reads them, so they are filled
		// before the thread starts.
		tpArray[0] = sFoxJniLib.new _TPPointInfo();
		tpArray[1] = sFoxJniLib.new _TPPointInfo();
		tpArray[2] = sFoxJniLib.new _TPPointInfo();
		tpArray[3] = sFoxJniLib.new _TPPointInfo();
		
		// Touch scale from screen to draw size; for example, 960/1440 ≈ 0.667.
		s_opt_TP_ScaleX = (float)FoxActivity_Core.DrawWidth / FoxActivity_Core.ScreenWidth;
		s_opt_TP_ScaleY = (float)FoxActivity_Core.DrawHeight / FoxActivity_Core.ScreenHeight;
		
		SetGamePath(0, ResLoc);
		
		SetLanguage();
		
		// A Thread can be started only once, so a second SafeInit throws
		// IllegalThreadStateException.
		m_GameThread.start();
		sFoxJniLib.foxact = act;
		synchronized (sFoxJniLib) {	
			while(!sFoxJniLib.m_GameInited){
				try{
					sFoxJniLib.wait();
				}catch(InterruptedException ex){
					Thread.currentThread().interrupt();
				}
			}
		}
		
	}

	/***************************************************************************
     * ゲームループを停止する
	 **************************************************************************/
	public static  void SafePause() {
	    synchronized(sFoxJniLib) {
	        sFoxJniLib.mRequestPaused = true;
	        sFoxJniLib.notifyAll();
	        // Returns once the loop has acknowledged the pause, or once it has exited and can no
	        // longer acknowledge.
	        while ((!sFoxJniLib.mExited) && (!sFoxJniLib.mPaused)) {
                    try {
                        sFoxJniLib.wait();
                    } catch (InterruptedException ex){
                        Thread.currentThread().interrupt();
                    }
	        }
	    }
	}


	/***************************************************************************
     * ゲームループを停止する
	 **************************************************************************/
	public static  void RequestPause() {
	    // Same request as SafePause, but returns at once without waiting for the game thread.
	    synchronized(sFoxJniLib) {
	        sFoxJniLib.mRequestPaused = true;
	        sFoxJniLib.notifyAll();
	    }
	}

	/***************************************************************************
	 * ゲームループを再開する
	 **************************************************************************/
	public static  void SafeResume() {
		synchronized(sFoxJniLib) {
	        sFoxJniLib.mRequestPaused = false;
	        sFoxJniLib.notifyAll();
	        while ((!sFoxJniLib.mExited) &&  (sFoxJniLib.mPaused)) {
            	try {
                    sFoxJniLib.wait();
            	} catch (InterruptedException ex){
                    Thread.currentThread().interrupt();
            	}
	        }
	    }
	}

	/***************************************************************************
	 * ゲームループを終了し、オブジェクトを解放する
	 **************************************************************************/
	public static  void SafeExit() {
		synchronized(sFoxJniLib) {
			sFoxJniLib.mShouldExit = true;
			sFoxJniLib.notifyAll();
			// Blocks until the game thread has called Release and set mExited.
			while (!sFoxJniLib.mExited) {
                    try {
                    sFoxJniLib.wait();
                } catch (InterruptedException ex){
                        Thread.currentThread().interrupt();
                }
			}
		}
	}
	
	private static void SetGameInited() {
		synchronized(sFoxJniLib) {
			sFoxJniLib.m_GameInited = true;
			sFoxJniLib.notify();
		}
	}
	
	private static void SetLanguage() {
		 int langid = 1;//default = english
		 String str = Locale.getDefault().toString();
		 // Substring tests on strings such as "ja_JP"; the first match wins and unknown locales
		 // keep 1. For example, "zh_CN" gives 7 and "zh_TW" gives 8.
		 if (str.contains("ja")) {
			 langid = 0;
		 } else if (str.contains("en")) {
			 langid = 1;
		 } else if (str.contains("fr")) {
			 langid = 2;
		 } else if (str.contains("it")) {
			 langid = 3;
		 } else if (str.contains("de")) {
			 langid = 4;
		 } else if (str.contains("es")) {
			 langid = 5;
		 } else if (str.contains("ko")) {
			 langid = 6;
		 } else if (str.contains("zh")) {
			 if (str.contains("zh_CN")) {
				 langid = 7;
			 } else {
				 langid = 8;
			 }
		 }
		 SetLanguageId(langid);
	}
	
	public class LPK_FileInfo {
		public int offset;
		public int length;
	}
	public static LPK_FileInfo GetLPKFileInfo(final String lpkName) {
		LPK_FileInfo ret = sFoxJniLib.new LPK_FileInfo();
		final long r = coreGetLPKFileInfo(lpkName);
		// High 32 bits are the offset and low 32 bits the length. For example, 0x0000000500000100
		// gives offset 5 and length 256.
		ret.offset = (int)(r >> 32);
		ret.length = (int)(r);
		return ret;
	}
	
}
