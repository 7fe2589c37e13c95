/*
 * Acts only as a launch entry point. The activity finishes as soon as it is created, and its
 * destruction opens the system live wallpaper chooser with a toast naming the entry to pick.
 */
package com.dorroLor.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

public class Launcher extends Activity {
	/** Called when the activity is first created. */
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);  
    	super.onCreate(savedInstanceState);
    	try
    	{

        // Finishing here leads straight to onDestroy, which starts the chooser.
        finish();
        
    	} catch (Exception e) { e.printStackTrace(); }
    }

    
    
     @Override
     protected void onDestroy() {
            super.onDestroy();
            try
            {
	    		// The chooser is started from onDestroy rather than onCreate, so it opens once
	    		// this activity is going away. Any failure is only printed.
	    		Intent intent = new Intent();
	    		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	    		startActivity(intent);
	    		
	    		Toast toast = Toast.makeText(this, "Choose 'Wall Speaker Vizualization' from the list to start the Live Wallpaper.", Toast.LENGTH_LONG);
	    		toast.show();
            }
            catch (Exception e) {e.printStackTrace(); }
     
     }
     
     
    
}
