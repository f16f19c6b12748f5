/*
 * Holds one eagerly created process-wide instance that keeps the Context given to setContext.
 */
package com.fenrovio.fox;

import android.content.Context;

public class APKFileHelper
{
	private static APKFileHelper instance = new APKFileHelper();
	private Context context = null;

	public void setContext(Context context)
	{
		this.context = context;
	}

	public static APKFileHelper getInstance()
	{
		return instance;
	}
}
