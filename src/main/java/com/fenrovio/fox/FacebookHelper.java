package com.fenrovio.fox;

import android.content.Context;
import android.content.Intent;

import com.facebook.android.Facebook;

public class FacebookHelper
{
	private static FacebookHelper instance = new FacebookHelper();
	private Context context = null;
	private Facebook mFacebook = null;

	public void setContext(Context context)
	{
		this.context = context;
	}

	public static FacebookHelper getInstance()
	{
		return instance;
	}

	public void Init()
	{
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	}

	/**
	 * In download mode Init never ran, so mFacebook is null and the result is dropped.
	 */
	public void onActResult(int requestCode, int resultCode, Intent data)
	{
		if(mFacebook != null)
			mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
}
