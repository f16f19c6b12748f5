/*
 * One eagerly created instance, reached through getInstance, stores the Context passed to
 * setContext.
 */
package com.fenrovio.fox;

import android.content.Context;

public class TwitterHelper
{
	private static TwitterHelper instance = new TwitterHelper();
	private Context context = null;

	public void setContext(Context context)
	{
		this.context = context;
	}

	public static TwitterHelper getInstance()
	{
		return instance;
	}
}
