/*
 * Dialog activity asking whether to connect to the device named by
 * bluetoothservice.REMOTE_DEVICENAME. Layout and button IDs are looked up by name at runtime. Each
 * answer finishes with RESULT_OK and an extra, keyed by the QUESTION_RESULT string, of "yes" or
 * "no". The static field exposes the live instance until it is destroyed.
 */
package com.fenrovio.fox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class questconnactivity extends Activity {
	public static questconnactivity Questconnactivity = null;
	/**
	 * Holds the extra key, not the answer; callers read the answer with this same string.
	 */
	public static String QUESTION_RESULT = "NONE";
	
	private int res_layout_questcon;
	private int res_id_button_yes;
	private int res_id_button_no;
		
    protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    
	    Questconnactivity = this;
	    
	    res_layout_questcon = getResources().getIdentifier("questcon", "layout", FoxActivity_Core.PackageName);
		res_id_button_yes = getResources().getIdentifier("button_yes", "id", FoxActivity_Core.PackageName);
		res_id_button_no = getResources().getIdentifier("button_no", "id", FoxActivity_Core.PackageName);
	            
	    // Android requires requestWindowFeature before content is set, so this must precede
	    // setContentView.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(res_layout_questcon);
		
        String str = getResources().getText(R.string.query_connect).toString();
        String title = bluetoothservice.REMOTE_DEVICENAME + " " + str;
        setTitle(title);
	
		Button Buttonyes = (Button)findViewById(res_id_button_yes);
		Buttonyes.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.putExtra(QUESTION_RESULT, "yes");
				setResult(RESULT_OK, intent);
				finish();            
			}      
		});
		
		Button Buttonno = (Button)findViewById(res_id_button_no);
		Buttonno.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.putExtra(QUESTION_RESULT, "no");
				setResult(RESULT_OK, intent);
				finish();            
			}      
		});
	}
	
	/**
     * Handle key events in the activity.
     * 
     */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		View v;	
		boolean b;

		switch( keyCode )
		{
			// Button A answers by focus: "yes" when the yes button has focus, "no" for any other
			// focused view. With nothing focused it does nothing, yet still consumes the key.
			case KeyEvent.KEYCODE_BUTTON_A: 	// BUTTON A
				v = this.getCurrentFocus();
				if (v != null)
				{
					if( res_id_button_yes == v.getId() )
					{
						Intent intent = new Intent();
						intent.putExtra(QUESTION_RESULT, "yes");
						setResult(RESULT_OK, intent);
						finish();
					}
					else
					{
						Intent intent = new Intent();
						intent.putExtra(QUESTION_RESULT, "no");
						setResult(RESULT_OK, intent);
						finish();
					}
				}			
				b = true;
				break;
			default:
				b = super.onKeyUp(keyCode, event);
				break;
		}

		return b;
	}
	
	protected void onDestroy(){
		super.onDestroy();
		// Clears only its own reference, so a newer instance created before this one is destroyed
		// stays registered.
		if(Questconnactivity == this)
			Questconnactivity = null;
	}
}
