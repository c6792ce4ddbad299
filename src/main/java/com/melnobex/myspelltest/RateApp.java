/*
 * Shows a prompt asking the user to rate the app and records in shared preferences whether they
 * agreed. OK opens the store listing for this package, saves the rated flag and returns RESULT_OK.
 * Later returns RESULT_CANCELED and saves nothing. Callers can check isAlreadyRated with any
 * Context before launching this screen.
 */
package com.melnobex.myspelltest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RateApp extends Activity{

	private TextView _txtRateAppMsg;
	private Button _btnOK;
	private Button _btnLater;
	public static final int RATE_APP_DONE = 1;
	public static final int RATE_APP_CANCELED = 2;
	public static final int RATE_APP_WAITING = 0;
	/**
	 * Key under which the rated flag is stored in PREFS_FILE; isAlreadyRated and setAppRated must
	 * use the same key.
	 */
	private static final String PREFS_RATED_APP = "com.utils.utils.rateapp";

	//The file where preferences are saved
	public static final String PREFS_FILE = "RatedApp";
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_app);

        _txtRateAppMsg = (TextView) findViewById(R.id.txtRateAppMsg);
        _btnOK = (Button) findViewById(R.id.btnOK);
        _btnLater = (Button) findViewById(R.id.btnLater);
        String txtRateAppMsg = getString(R.string.txtRateAppMsg);
        // Every "*" in the message text is replaced by the app name.
        txtRateAppMsg = txtRateAppMsg.replace("*", getString(R.string.app_name));
        _txtRateAppMsg.setText(txtRateAppMsg);

        _btnOK.setOnClickListener(new View.OnClickListener() {            
			@Override
            public void onClick(View v) {
        		// The market scheme is used with this app's own package name.
        		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    			try {
    				startActivity( intent ); 
    			} catch (ActivityNotFoundException e) {
    				e.printStackTrace();
    			}
    			// The flag is saved once OK is pressed, whether or not a store app opened the page
    			// or a rating is left; isAlreadyRated then stays true.
    			setAppRated();
    			setResult(Activity.RESULT_OK);
    			finish();
            }
        });

        _btnLater.setOnClickListener(new View.OnClickListener() {            
			@Override
            public void onClick(View v) {
		    	setResult(Activity.RESULT_CANCELED);
    			finish();
            }
        });        
    }
    
	public static boolean isAlreadyRated(Context context)
	{
		// Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
		SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, 0);
		// Returns false until setAppRated has run at least once.
		return settings.getBoolean(PREFS_RATED_APP, false);
	}	
	
	public void setAppRated()
	{
		// We need an Editor object to make preference changes.
		SharedPreferences settings = getSharedPreferences(PREFS_FILE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_RATED_APP, true);

		// Commit the edits!
		editor.commit();
	}	
		
}
