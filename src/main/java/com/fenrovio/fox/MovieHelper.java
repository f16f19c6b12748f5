package com.fenrovio.fox;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * myVideoView is an inner class, so every instance needs an outer MovieHelper; the shared static
 * instance supplies it.
 */
public class MovieHelper{

	public interface OnMovieEndListener{
		/**
		 * Receives the mCurrentState at the moment release(true) runs: STATE_PLAYBACK_COMPLETED
		 * (5) on normal end, STATE_ERROR (-1) on failure.
		 */
		void onMovieEnd(int state);
	}
	/**
	 * Video view that plays a movie from the lpk package or the resource
	 * folder and reports the end of playback through an OnMovieEndListener.
	 */
	public class myVideoView extends SurfaceView {
		private String TAG = "myVideoView";
		// settable by the client
		private String m_videoName;
		private OnMovieEndListener mOnMovieEndListener;

		// all possible states for all bilateral players
		private final static int STATE_ERROR = -1;
		private final static int STATE_IDLE = 0;
		private final static int STATE_PREPARING = 1;
		private final static int STATE_PREPARED = 2;
		private final static int STATE_PLAYING = 3;
		private final static int STATE_PAUSED = 4;
		private final static int STATE_PLAYBACK_COMPLETED = 5;
		// mCurrentState is a MediaPlayer state
		private int mCurrentState = STATE_IDLE;
		/**
		 * Holds what the caller asked for, so the prepared and surface callbacks know whether to
		 * start once both are ready.
		 */
		private int mTargetState = STATE_IDLE;

		// All the stuff we need for playing and showing a video
		private SurfaceHolder mSurfaceHolder = null;
		private MediaPlayer mMediaPlayer = null;
		private int mVideoWidth;
		private int mVideoHeight;
		private int mSurfaceWidth;
		private int mSurfaceHeight;
		private int mSeekWhenPrepared; // recording the seek position while preparing

		private static final boolean D = false; // enable debug trace

		/**
		 * A stream without video reports 0x0, which leaves the holder size unchanged.
		 */
		MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
				new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				if (mVideoWidth != 0 && mVideoHeight != 0) {
					getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				}
			}
		};

		MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mCurrentState = STATE_PREPARED;

				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();

				int seekToPosition = mSeekWhenPrepared;  // mSeekWhenPrepared may be changed after seekTo() call
				if (seekToPosition != 0) {
					mMediaPlayer.seekTo(seekToPosition);
					mSeekWhenPrepared = 0;
				}

				if (mVideoWidth != 0 && mVideoHeight != 0) {
					getHolder().setFixedSize(mVideoWidth, mVideoHeight);

					//We won't get a "surface change" notification if we are already playing
					//and some other part of the UI is hiding the video. So, make sure we start
					//playing if that's what the user asked for.
					//For responsiveness, we won't wait for the surface to be re-created, this means
					//that if a phone ring interrupts the user, they may see a flash of the video
					if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
						if (mTargetState == STATE_PLAYING) {
							start();
						}
					}
				} else {
					// We don't know the video size yet, but should start anyway.
					if (mTargetState == STATE_PLAYING) {
						start();
					}
				}
			}
		};

		/**
		 * Completion releases the player, so the listener hears STATE_PLAYBACK_COMPLETED before
		 * the state drops to idle.
		 */
		private MediaPlayer.OnCompletionListener mCompletionListener =
				new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mCurrentState = STATE_PLAYBACK_COMPLETED;
				mTargetState = STATE_PLAYBACK_COMPLETED;
				release(true);
			}
		};

		/**
		 * Returning true marks the error handled, so MediaPlayer does not also call the completion
		 * listener.
		 */
		private MediaPlayer.OnErrorListener mErrorListener =
				new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
				Log.d(TAG, "Error: " + framework_err + "," + impl_err);

				mCurrentState = STATE_ERROR;
				mTargetState = STATE_ERROR;

				release(true);
				return true;
			}
		};

		SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
			public void surfaceChanged(SurfaceHolder holder, int format,
					int w, int h) {
				// Starts only if playback was requested and the surface already matches the video
				// size. Otherwise onPrepared handles the opposite order.
				boolean isValidState =  (mTargetState == STATE_PLAYING);
				boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);

				mSurfaceWidth = w;
				mSurfaceHeight = h;

				if (mMediaPlayer != null && isValidState && hasValidSize) {
					if (mSeekWhenPrepared != 0) {
						mMediaPlayer.seekTo(mSeekWhenPrepared);
					}
					start();
				}
			}

			// openVideo needs the holder, so a source set before the surface exists is opened
			// here.
			public void surfaceCreated(SurfaceHolder holder) {
				mSurfaceHolder = holder;
				openVideo();
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				mSurfaceHolder = null;
				// A paused player is dropped without notifying the end listener, so pausing is not
				// reported as the movie ending.
				if (mCurrentState == STATE_PAUSED) {
					/*
					 * The media player has already been paused. We've
					 * seen a crash when the MUTE and VOL buttons are being held
					 * down while entering Pause mode. The exception goes
					 * away if we don't try to call reset() below.
					 */
					if (mMediaPlayer != null) {
						mMediaPlayer.reset();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
				} else {
					release(true);
				}
			}
		};

		public myVideoView(Context context) {
			super(context);
			initVideoView();
		}

		/**
		 * Push buffers let MediaPlayer draw on older Android versions. Focus is needed so the key
		 * handlers below receive events.
		 */
		private void initVideoView() {
			mVideoWidth = 0;
			mVideoHeight = 0;
			getHolder().addCallback(mSHCallback);
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();
			mCurrentState = STATE_IDLE;
			mTargetState  = STATE_IDLE;
		}

		public void setVideoSource(String fname){
			m_videoName = fname;
			
			// Any dot counts as an extension: "intro" becomes "intro.mp4", while "v1.2" is left as
			// is. A null name throws here.
			if (m_videoName.indexOf('.') < 0) {
				m_videoName = m_videoName + ".mp4";
			}
			mSeekWhenPrepared = 0;
			openVideo();
			setKeepScreenOn(true);
		}

		private void openVideo() {
			// Returns quietly until both the name and the surface exist; surfaceCreated calls
			// again.
			if (m_videoName == null || mSurfaceHolder == null) {
				return;
			}
			try {
				if (mMediaPlayer != null) {
					mMediaPlayer.reset();
					mMediaPlayer.release();
				}
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnPreparedListener(mPreparedListener);
				mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
				mMediaPlayer.setOnCompletionListener(mCompletionListener);
				mMediaPlayer.setOnErrorListener(mErrorListener);
				// A RootFName starting with '/' is a file path; anything else is an asset name.
				// The movie is one entry inside that package.
				if (foxJniLib.RootFName != null) 
				{
					AssetFileDescriptor afd = null;
					long baseoffset = 0;
					RandomAccessFile RootRaf = null;
					FileDescriptor fd;
					if(foxJniLib.RootFName.charAt(0) == '/')
					{
						RootRaf = new RandomAccessFile(foxJniLib.RootFName,"r");
						fd = RootRaf.getFD();
					}
					else
					{
						afd = getContext().getAssets().openFd(foxJniLib.RootFName);
						fd = afd.getFileDescriptor();
						baseoffset = afd.getStartOffset();						
					}
					try {
						foxJniLib.LPK_FileInfo lfi = foxJniLib.GetLPKFileInfo("MOVIE/" + m_videoName);
						// The entry offset is relative to the package start. For example, an asset
						// starting at 4096 with entry offset 1000 is read from 5096. With length 0 no
						// source is set, so prepareAsync throws and the handlers below report an
						// error.
						if (fd != null && lfi.length > 0) {
							mMediaPlayer.setDataSource(fd, 
									lfi.offset + baseoffset,
									lfi.length);
						}
					} finally {
						if(RootRaf != null)
							RootRaf.close();
						if(afd != null)
							afd.close();
					}
				} else	//directly open from file system
					mMediaPlayer.setDataSource(foxJniLib.ResLoc + "MOVIE/" + m_videoName);
				mMediaPlayer.setDisplay(mSurfaceHolder);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setScreenOnWhilePlaying(true);
				// Preparation is asynchronous. onPrepared sets STATE_PREPARED and starts only if
				// mTargetState is STATE_PLAYING.
				mMediaPlayer.prepareAsync();

				// we don't set the target state here either, but preserve the
				// target state that was there before.
				mCurrentState = STATE_PREPARING;

			} catch (IOException ex) {
				Log.w(TAG, "Unable to open content: " + m_videoName, ex);
				mCurrentState = STATE_ERROR;
				mTargetState = STATE_ERROR;
				// onError already releases and notifies the listener, so the release below finds
				// no player and does nothing.
				mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				release(true);
			} catch (Exception ex) {
				Log.w(TAG, "Unable to open content: " + m_videoName, ex);
				mCurrentState = STATE_ERROR;
				mTargetState = STATE_ERROR;
				mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				release(true);
			}
		}
		
		public void setMovieEndListener(OnMovieEndListener l){
			mOnMovieEndListener = l;
		}

		/**
		 * The end listener fires only when a player existed and cleartargetstate is true. It must
		 * be set before playback can end, or this throws.
		 */
		private void release(boolean cleartargetstate) {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
				if(cleartargetstate){
					mOnMovieEndListener.onMovieEnd(mCurrentState);
					mTargetState = STATE_IDLE;
				}
				mCurrentState = STATE_IDLE;
			}
		}

		/**
		 * When no prepared player exists, including after pause(), the video is reopened.
		 * onPrepared then seeks to mSeekWhenPrepared and starts.
		 */
		public void start() {
			if (isInPlaybackState()) {
				mMediaPlayer.start();
				mCurrentState = STATE_PLAYING;
			}
			else
				openVideo();
			mTargetState = STATE_PLAYING;
		}

		/**
		 * Pausing discards the player and keeps only the position. Resuming rebuilds it through
		 * start().
		 */
		public void pause() {
			if (isInPlaybackState()) {
				if (mMediaPlayer.isPlaying()) {
					mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
					mMediaPlayer.reset();
					mMediaPlayer.release();
					mMediaPlayer = null;
					mCurrentState = STATE_PAUSED;
				}
			}
			mTargetState = STATE_PAUSED;
		}

		public boolean isPlaying() {
			return isInPlaybackState() && mMediaPlayer.isPlaying();
		}

		private boolean isInPlaybackState() {
			return (mMediaPlayer != null &&
					mCurrentState != STATE_ERROR &&
					mCurrentState != STATE_IDLE &&
					mCurrentState != STATE_PREPARING);
		}

		/**
		 * Always returning true keeps the gesture coming to this view; any unhandled ACTION_UP
		 * ends the movie.
		 */
		public boolean onTouchEvent(MotionEvent ev) {
			boolean ret = super.onTouchEvent(ev);
			if (ret == false) {
				// We did not handle the event. If it's a "up", then
				// release the movie
				int action = ev.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_UP:
					release(true);
					break;
				}
			}
			return true;
		}

		/**
		 * The listed keys are consumed on key down; their key up ends the movie.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret = super.onKeyDown(keyCode, event);
			if (ret == false) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_A:
				case KeyEvent.KEYCODE_B:
				case KeyEvent.KEYCODE_BUTTON_A:
				case KeyEvent.KEYCODE_BUTTON_B:
				case KeyEvent.KEYCODE_BUTTON_START:
				case KeyEvent.KEYCODE_BUTTON_SELECT:
				case KeyEvent.KEYCODE_1:
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_ESCAPE:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_BACK:
					ret = true;
					break;
				}
			}
			return ret;
		}

		public boolean onKeyUp(int keyCode, KeyEvent event) {
			boolean ret = super.onKeyUp(keyCode, event);
			if (ret == false) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_A:
				case KeyEvent.KEYCODE_B:
				case KeyEvent.KEYCODE_BUTTON_A:
				case KeyEvent.KEYCODE_BUTTON_B:
				case KeyEvent.KEYCODE_BUTTON_START:
				case KeyEvent.KEYCODE_BUTTON_SELECT:
				case KeyEvent.KEYCODE_1:
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_ESCAPE:
				case KeyEvent.KEYCODE_ENTER:
					release(true);
					ret = true;
					break;
				}
			}
			return ret;
		}
	}

	public static myVideoView CreatemyVideoView(Context context){
		return instance.new myVideoView(context);
	}
	
	public static MovieHelper instance = new MovieHelper();
}
