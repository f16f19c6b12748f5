/*
 * Holds one shared Launcher. setContext must come before Init, which builds the Launcher once and
 * leaves it null on failure, so a later Init can retry.
 */
package com.fenrovio.fox;

import android.content.Context;
import android.util.Log;

import com.immersion.uhl.Launcher;

public class VibHelper
{
	private static VibHelper instance = new VibHelper();
	protected Launcher mLauncher;
	private Context context = null;

	public void setContext(Context context)
	{
		this.context = context;
	}
	
	public static VibHelper getInstance()
	{
		return instance;
	}

	public void Init() {
		if(mLauncher == null)
		{
			try{
				mLauncher = new Launcher(context);
			} catch(Exception e){
				Log.e("Vib", "Fail to start vib model!" + e.getMessage());
				mLauncher = null;
			}
		}
	}
	
	/**
	 * Does nothing until Init succeeds. A negative index stops playback, and zero or more plays
	 * that effect.
	 */
	public void Vibrate(int index)
	{
		if(mLauncher != null)
		{
			if(index >= 0)
				mLauncher.play(index);
			else
				mLauncher.stop();
		}
	}
}
