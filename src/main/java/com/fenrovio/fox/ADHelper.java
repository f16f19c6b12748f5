/*
 * Places a banner ad in the activity's root frame and shows or hides it on request. Init builds
 * the banner on the UI thread, adds it to the frame and hides it. SetShow then toggles its
 * visibility, and IsShow reports the last state applied. One static instance holds the activity,
 * frame and ad view. SetShow does nothing until Init's posted task has created the view.
 */
package com.fenrovio.fox;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class ADHelper
{
	static ADHelper m_inst = new ADHelper();
	private static FoxActivity_Core m_context = null;
	private FrameLayout m_rootFrame = null;
	private AdView m_adView = null;
	private boolean m_isShow = false;
	
	public static ADHelper Inst()
	{
		return m_inst;
	}
	
	public void Init()
	{
    	m_context = FoxActivity_Core.GetInstance();
    	m_rootFrame = m_context.GetRootFrameLayout();
    	m_context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String adPubKey;
				if (foxJniLib.IsTegra3Version())
				{
					adPubKey = "YOUR_ADMOB_PUBLISHER_ID_TEGRA3";
				}
				else
				{
					adPubKey = "YOUR_ADMOB_PUBLISHER_ID";
				}
				
				// create a ad
				m_adView = new AdView(m_context, AdSize.BANNER, adPubKey);
				// config layout
				FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams( 
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				// The top margin is half the gap between frame and screen height. For example, a
				// frame of 800 and a screen of 720 give a margin of 40.
				layoutParam.setMargins(0, (m_rootFrame.getHeight() - FoxActivity_Core.ScreenHeight) / 2, 0, 0);
				m_adView.setLayoutParams(layoutParam);
				// init ad.
				m_adView.loadAd(new AdRequest());
				// add view
				m_rootFrame.addView(m_adView);
				// hidden until SetShow(true)
				m_isShow = false;
				m_adView.setVisibility(View.GONE);
				// Focus stays on the root frame and is taken from the ad view and its first child.
				m_rootFrame.setFocusable(true);
				m_rootFrame.setFocusableInTouchMode(true);
				m_rootFrame.setSelected(true);
				
				m_adView.setFocusable(false);
				m_adView.setFocusableInTouchMode(false);
				m_adView.setSelected(false);
				
				View v = m_adView.getChildAt(0);
				v.setFocusable(false);
				v.setFocusableInTouchMode(false);
				v.setSelected(false);
			}
    	});
	}
	
    public void SetShow(final boolean bShow)
    {
		if (null != m_adView)
		{
			m_context.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The flag changes only when this task runs, so IsShow may briefly report the
					// old value.
					m_isShow = bShow;
					m_adView.setVisibility(bShow ? View.VISIBLE : View.GONE);
				}
			});
		}
    }
    
    public boolean IsShow()
    {
		return m_isShow;
    }
}
