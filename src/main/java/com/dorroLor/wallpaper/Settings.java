/*
 * Builds and runs the settings screen of a beat-driven visualization wallpaper. onCreate inflates
 * a custom layout, builds the preference tree with createPreferenceHierarchy, binds that tree to
 * the layout's list, adds a banner ad when the add-on package is absent, and then attaches a click
 * listener to each entry. The tuning entries open hand-built seek-bar dialogs that write straight
 * into BoomServiceX.sharedMediaPrefs. The wall-colour entry decodes a new background on a worker
 * thread into the shared BoomServiceX object. The Facebook entry starts a checker thread that
 * waits in a shared static until onResume interrupts it, then unlocks settings by rebuilding the
 * tree; which entries appear or are enabled depends on the add-on check and the stored "userIsFan"
 * flag.
 */
package com.dorroLor.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dorroLor.wallpaper.live.wall.speaker.free.AlarmReceiver;
import com.dorroLor.wallpaper.live.wall.speaker.free.AudioController;
import com.dorroLor.wallpaper.live.wall.speaker.free.R;

/**
 * Acts as its own shared-preference listener, so createPreferenceHierarchy can register it on the
 * settings file and onDestroy can unregister it from the same file.
 */
public class Settings extends PreferenceActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	
	 /**
	  * Set to this activity at the start of onCreate. Dialogs, intents, resource lookups and both
	  * worker threads reach the activity through this static rather than through this.
	  */
	 static Context prefsContext;
	 /**
	  * Starts true and is overwritten in onCreate from the FLAG_DEBUGGABLE bit, so it reflects the
	  * installed build only after an instance has run onCreate.
	  */
	 public static boolean isDebuggable = true;
	
	 /**
	  * Every call to createPreferenceHierarchy reassigns each entry field below, so click
	  * listeners must be attached after that call. The unlock rebuild copies the listeners across
	  * for the same reason.
	  */
	 SeekBarPreference VizSpeedPrefs, VizSensitivityPrefs;
	 SeekBarPreference BuyPrefs;
	 SeekBarPreference MoreWallpaperPrefs;
	 SeekBarPreference AboutPrefs;
	 SeekBarPreference TellFriendPrefs;
	 SeekBarPreference BackgroundColorPrefs;
	 SeekBarPreference LikeUsOnFacebookPrefs;
	  /**
	   * root holds the screen built last. upgradeCat is kept so the add-on branch can rename it
	   * and remove the Buy entry from it.
	   */
	  PreferenceScreen root;
	  PreferenceCategory upgradeCat;
	  
	  
	  
	  private Dialog filterDialog;
		private Dialog pitchDialog;
		
		
		private TextView textView;
		private LinearLayout titleView;
		private SeekBar pitchControl;
		private TextView txtFreqValue;
		private TextView txtBassValue;
		private TextView txtCutFreqValue;
		/**
		 * Header container taken from the inflated layout; the banner ad is inserted at its top.
		 */
		private LinearLayout rootView;
		/**
		 * The layout's android.R.id.list. It receives the preference adapter in onCreate and again
		 * after the unlock rebuild.
		 */
		private ListView preferenceView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before anything below, since every lookup, dialog and listener goes through
		// prefsContext.
		prefsContext = this;
		
		
		try {
			
	
		// Non-zero only when the installed application carries the debuggable flag.
		isDebuggable =  ( 0 != ( prefsContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		
			setTitle("Live Media Visualization");
			
			 LayoutInflater li= (LayoutInflater) prefsContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        
		              // The layout and the header id are looked up by name through getIdentifier
		              // rather than through generated R constants. An unknown name yields id 0,
		              // getLayout then throws, and the outer catch swallows it, leaving the screen
		              // without listeners.
		              XmlResourceParser xml = prefsContext.getResources().
		              getLayout(prefsContext.getResources().getIdentifier("media_preferences_view", "layout", prefsContext.getPackageName()));
		              View view = li.inflate(xml,null);
		              setContentView(view);
		              
		              
		               rootView = (LinearLayout) findViewById(prefsContext.getResources().getIdentifier("linPreferencesHeader", "id", prefsContext.getPackageName()));
		            
		     	preferenceView = (ListView)findViewById(android.R.id.list);


			// Must come before the listeners below, because this call creates the entry objects
			// they attach to.
			PreferenceScreen screen = createPreferenceHierarchy();
		
			 // The tree is bound to the list inside the custom layout and is also set as the
			 // activity's preference screen.
			 screen.bind(preferenceView);  
			    preferenceView.setAdapter(screen.getRootAdapter()); 
			    setPreferenceScreen(screen);
			   
				try{
					
				    // The banner is shown only when the add-on package is not installed. Index 0
				    // places it above any other header content, and ad errors are caught here so
				    // the listeners below still get attached.
				    if( !(AlarmReceiver.isAddOnInstalled(prefsContext, AlarmReceiver.ProPackage)))
				    {
					
					AdView adView = new AdView(this);
					adView.setAdUnitId("YOUR_AD_UNIT_ID");
					
					adView.setAdSize(AdSize.SMART_BANNER);
					
					
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
								
				    	rootView.addView(adView,0);  
				    	 
				    }
				    
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
			
			
			// Opens a custom dialog in place of the entry's own. It holds a label and a seek bar
			// from 0 to 20 bound to "viz_speed_value", whose default is 15.
			VizSpeedPrefs.setOnPreferenceClickListener(new   Preference. OnPreferenceClickListener () {
				
				
				@Override
				public boolean onPreferenceClick(Preference preference){
					
					
					VizSpeedPrefs.getDialog().dismiss();
					

					AlertDialog.Builder genericDialog = new AlertDialog.Builder(prefsContext) ; 
					genericDialog.setTitle("Visualization Beat Speed");
					
					
					LinearLayout linLayout = new LinearLayout(prefsContext);
					final TextView txtValue = new TextView(prefsContext);
					   SeekBar vis_TimeRefresh = new SeekBar(prefsContext);
						LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						
						
						int fontSize = 12;
						
							// The display metrics object is shared through BoomServiceX. It is
							// created here if none exists yet and then refilled from the current
							// display.
							if(BoomServiceX.metrics == null)
							{
								BoomServiceX.metrics = new DisplayMetrics();
							}
						
						((Activity) prefsContext).getWindowManager().getDefaultDisplay().getMetrics(BoomServiceX.metrics);
						
						
				    	// Text size is 12 unless the tested edge is at least 800 px. Landscape
				    	// tests the height and portrait tests the width: a portrait width of 720
				    	// px keeps 12, while 1080 px gives 14.
				    	if (prefsContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
				    	{
				    		if(BoomServiceX.metrics.heightPixels< 800)
				    		{
				    			
				    		}
				    		else
				    		{
				    			fontSize = 14;
				    		}
				    	}
						else
						{
							if(BoomServiceX.metrics.widthPixels < 800)
							{

							}
							else
							{
								fontSize = 14;
							}
							
						}
				    	
					
					// The label gets side margins only; the bar below gets a fresh params object
					// with an extra 10 px bottom margin.
					lp.setMargins(10, 0, 10, 0);
					txtValue.setTextSize(fontSize);
					txtValue.setLayoutParams(lp);
					txtValue.setTextColor(Color.WHITE);
					
					
					  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					
					
					lp.setMargins(10, 0, 10, 10);
					if(BoomServiceX.CPUInfo != 0)
					vis_TimeRefresh.setMax(20);
					
					else
						vis_TimeRefresh.setMax(20);
					vis_TimeRefresh.setLayoutParams(lp);
					
					
		            vis_TimeRefresh.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

		                @Override
		                public void onProgressChanged(SeekBar seekBar,
		                        int progress, boolean fromUser) {
		                	
		                	// Every movement commits at once, so OK has nothing left to save. A
		                	// stored value the bar cannot show, such as 25, is clamped to 20 by
		                	// setProgress below and then written back through this callback.
		                	BoomServiceX.sharedMediaPrefs.edit().putInt("viz_speed_value", progress).commit();
		                	
		                	
		                	// The label reads the value back from storage instead of using
		                	// progress, so it shows what was committed.
		                	txtValue.setText("Speed Value: " + BoomServiceX.sharedMediaPrefs.getInt("viz_speed_value",
									15));
		                	

		                }

		                @Override
		                public void onStartTrackingTouch(SeekBar seekBar) {

		                }

		                @Override
		                public void onStopTrackingTouch(SeekBar seekBar) {

		                }

		            });

		           final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		            
		            linLayout.setLayoutParams(lp2);
		            
		            linLayout.setOrientation(LinearLayout.VERTICAL);
		            
		            txtValue.setText("Speed Value: " + BoomServiceX.sharedMediaPrefs.getInt("viz_speed_value",
							15));
		    		// Called after the listener is attached, so when the stored value differs from
		    		// the bar's starting 0 it also passes through onProgressChanged and is
		    		// committed again.
		    		vis_TimeRefresh.setProgress(BoomServiceX.sharedMediaPrefs.getInt("viz_speed_value",15));
		    		
		    		linLayout.addView(txtValue);
		    		
		            
		            linLayout.addView(vis_TimeRefresh);
		            
		            
	genericDialog.setView(linLayout);
	
	
	genericDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    	
	    	dialog.dismiss();
	    	
	    }
	});
	
	// Reset commits the default 15 and closes the dialog; the bar is not moved, because the dialog
	// is gone.
	genericDialog.setNegativeButton("Reset", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    
	    	BoomServiceX.sharedMediaPrefs.edit().putInt("viz_speed_value",15).commit();
	    	dialog.dismiss();
	    }
	});
	
	genericDialog.show();
					
					
					// Returning true marks the click as handled by this listener.
					return true;
					
				}
				
				
			});
			
			
			
// Follows the same pattern as the speed dialog, but the bar runs from 0 to 4 over
// "viz_sensi_value" with a default of 0.
VizSensitivityPrefs.setOnPreferenceClickListener(new   Preference. OnPreferenceClickListener () {
				
				
				@Override
				public boolean onPreferenceClick(Preference preference){
					
					
					VizSensitivityPrefs.getDialog().dismiss();
					

					AlertDialog.Builder genericDialog = new AlertDialog.Builder(prefsContext) ; 
					genericDialog.setTitle("Visualization Sensitivity");
					
					
					LinearLayout linLayout = new LinearLayout(prefsContext);
					final TextView txtValue = new TextView(prefsContext);
					   SeekBar vis_Sensitivity = new SeekBar(prefsContext);
						LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						
						
						int fontSize = 12;
						
							if(BoomServiceX.metrics == null)
							{
								BoomServiceX.metrics = new DisplayMetrics();
							}
						
						((Activity) prefsContext).getWindowManager().getDefaultDisplay().getMetrics(BoomServiceX.metrics);
						
						
				    	if (prefsContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
				    	{
				    		if(BoomServiceX.metrics.heightPixels< 800)
				    		{
				    			
				    		}
				    		else
				    		{
				    			fontSize = 14;
				    		}
				    	}
						else
						{
							if(BoomServiceX.metrics.widthPixels < 800)
							{

							}
							else
							{
								fontSize = 14;
							}
							
						}
				    	
					
					lp.setMargins(10, 0, 10, 0);
					txtValue.setTextSize(fontSize);
					txtValue.setLayoutParams(lp);
					txtValue.setTextColor(Color.WHITE);
					
					
					  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					
					
					lp.setMargins(10, 0, 10, 10);
					if(BoomServiceX.CPUInfo != 0)
					vis_Sensitivity.setMax(4);
					
					else
						vis_Sensitivity.setMax(4);
					vis_Sensitivity.setLayoutParams(lp);
					
					
		            vis_Sensitivity.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

		                @Override
		                public void onProgressChanged(SeekBar seekBar,
		                        int progress, boolean fromUser) {
		                	
		                	// As with speed, each change is committed immediately, and the label
		                	// below shows the stored value.
		                	BoomServiceX.sharedMediaPrefs.edit().putInt("viz_sensi_value", progress).commit();
		                	
		                	
		                	txtValue.setText("Sensitivity: " + BoomServiceX.sharedMediaPrefs.getInt("viz_sensi_value",
									0));
		                	

		                }

		                @Override
		                public void onStartTrackingTouch(SeekBar seekBar) {

		                }

		                @Override
		                public void onStopTrackingTouch(SeekBar seekBar) {

		                }

		            });

		           final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		            
		            linLayout.setLayoutParams(lp2);
		            
		            linLayout.setOrientation(LinearLayout.VERTICAL);
		            
		            txtValue.setText("Sensitivity: " + BoomServiceX.sharedMediaPrefs.getInt("viz_sensi_value",
							0));
		    		// Applied after the listener is set, so a nonzero stored value is re-committed
		    		// through onProgressChanged.
		    		vis_Sensitivity.setProgress(BoomServiceX.sharedMediaPrefs.getInt("viz_sensi_value",0));
		    		
		    		linLayout.addView(txtValue);
		    		
		            
		            linLayout.addView(vis_Sensitivity);
		            
		            
	genericDialog.setView(linLayout);
	
	
	genericDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    	
	    	dialog.dismiss();
	    	
	    }
	});
	
	genericDialog.setNegativeButton("Reset", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    
	    	// Reset stores 0, which is also the default read when the key is absent.
	    	BoomServiceX.sharedMediaPrefs.edit().putInt("viz_sensi_value", 0).commit();
	    	dialog.dismiss();
	    }
	});
	
	genericDialog.show();
					
					
					return true;
					
				}
				
				
			});			
				
				
				// Opens a store search through the market scheme. When prefsContext is null
				// nothing is launched, but the entry's dialog is still dismissed.
				MoreWallpaperPrefs.setOnPreferenceClickListener(new   Preference. OnPreferenceClickListener () {



					@Override
					public boolean onPreferenceClick(Preference preference){
						
					if(prefsContext != null)
					{
						 prefsContext.startActivity(new Intent(Intent.ACTION_VIEW, 
			    				Uri.parse("market://search?q=com.dorroLor.wallpaper")));
					}
						MoreWallpaperPrefs.getDialog().dismiss();
						
						// Returning false leaves the click open to the preference's default
						// handling.
						return false;
					}

				});
				
				// Starts the About activity and then closes the entry's dialog.
				AboutPrefs.setOnPreferenceClickListener(new   Preference. OnPreferenceClickListener () {



					@Override
					public boolean onPreferenceClick(Preference preference){


						startActivity(new Intent(prefsContext, About.class));
						AboutPrefs.getDialog().dismiss();

						return false;
					}

				});
				
				
				
				// Offers six names in a list. The chosen index from 0 to 5 is both stored and used
				// to pick the drawable, so the order of types must match the switch cases.
				BackgroundColorPrefs.setOnPreferenceClickListener(new   Preference. OnPreferenceClickListener () {



					@Override
					public boolean onPreferenceClick(Preference preference){


						
						try{
							
							
							BackgroundColorPrefs.getDialog().dismiss();
							
							
							AlertDialog.Builder b = new AlertDialog.Builder(prefsContext);
							b.setTitle("Example");
							// The array order defines the stored "viz_wall_colour" value:
							// "Default" is 0 and "Other" is 5.
							String[] types = {"Default","Red","Metallic", "Pink", "Bright", "Other"};
							 b.setItems(types, new DialogInterface.OnClickListener() {
							
								    @Override
									public void onClick(DialogInterface dialog, final int which) {
								    	// The list dialog is closed before the decode starts, so
								    	// the UI does not wait for the bitmap.
								    	dialog.dismiss();
								    	
										// Decoding is done off the UI thread; wall_bg on the
										// shared service object is reassigned from this worker
										// thread, one pick at a time.
										Thread wallLoader = new Thread()
										{
										   
										   public void run() {
												 // One wall is decoded at a time, as the temp buffer and wall_bg are shared.
												 synchronized (Settings.class) {
												 try{
													 // The index is committed before decoding, so the
													 // saved choice changes even if the decode below
													 // throws.
													 BoomServiceX.sharedMediaPrefs.edit().putInt("viz_wall_colour", which).commit();
													 
											 		BitmapFactory.Options options=new BitmapFactory.Options();
											 		
											       // Reuses the service's temp buffer for decoding.
											       options.inTempStorage=((BoomServiceX) BoomServiceX.globalContext).tempStorage;
											 		
											 		options.inDither=true;
											 		 // With inScaled off, the drawable is decoded at its
											 		 // stored pixel size rather than scaled to the screen
											 		 // density. ARGB_8888 keeps four bytes per pixel.
											 		 options.inScaled = false;
												      options.inPreferredConfig=Bitmap.Config.ARGB_8888;
												      
												      options.inDither = false;
												      options.inPurgeable = true;
											 		 
												// An index outside 0 to 5 matches no case and leaves
												// wall_bg unchanged, though the landscape step below
												// still runs on it.
												switch(which){
													
													case 0: {
														 
														((BoomServiceX) BoomServiceX.globalContext).wall_bg =  BitmapFactory.decodeResource(
														 		 prefsContext.getResources(),
														 		 R.drawable.wall_bg,options);  }break;
														 		 
													case 1:{
														
														((BoomServiceX) BoomServiceX.globalContext).wall_bg =  BitmapFactory.decodeResource(
														 		 prefsContext.getResources(),
														 		 R.drawable.wall_bg_red,options);
													}break;
													
													case 2:{

														((BoomServiceX) BoomServiceX.globalContext).wall_bg =  BitmapFactory.decodeResource(
													    		 prefsContext.getResources(),
													    		 R.drawable.wall_bg_metal,options);
												    
													}break;
													
													case 3:{
														
														
														 ((BoomServiceX) BoomServiceX.globalContext).wall_bg =  BitmapFactory.decodeResource(
													    		 prefsContext.getResources(),
													    		 R.drawable.wall_bg_pink,options);}break;
													
													case 4:{
														
														
														((BoomServiceX) BoomServiceX.globalContext).wall_bg =  BitmapFactory.decodeResource(
													    		 prefsContext.getResources(),
													    		 R.drawable.wall_bg_bright,options);
														
												    }break;
													
													case 5:{
														
														
														((BoomServiceX) BoomServiceX.globalContext).wall_bg =  BitmapFactory.decodeResource(
													    		 prefsContext.getResources(),
													    		 R.drawable.wall_bg_other,options);
												    }break;
													
												}
												
												
												
												// Orientation is read from
												// BoomServiceX.globalContext's resources, not from
												// this activity's resources.
												if(BoomServiceX.globalContext.getResources().getConfiguration().orientation
											 	        == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
											 	      {
											 	        // In landscape the background is rotated by 90 degrees
												    	  ((BoomServiceX) BoomServiceX.globalContext).wall_bg =((BoomServiceX) BoomServiceX.globalContext).RotateBitmap(((BoomServiceX) BoomServiceX.globalContext).wall_bg, 90);
												    	  
											 	      }
												 
												 }
												 
												 
												 catch(Exception ex)
												 {
													 ex.printStackTrace();
												 }
												 }
										   }
										};
										
										wallLoader.start();
										
							    }
							});
							
							 // Only the list dialog is shown here; the decode begins when an item
							 // is picked.
							 b.show();  
							
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						


						// Returning false leaves the click open to the preference's default
						// handling.
						return false;
					}

				});

				
				// Opens the Facebook page and records "hasLikedUsOnFacebook" as soon as the intent
				// starts. It then starts a thread that later checks the like and shares a post.
				LikeUsOnFacebookPrefs.setOnPreferenceClickListener(new   Preference. OnPreferenceClickListener () {



					@Override
					public boolean onPreferenceClick(Preference preference){


						 try {
							LikeUsOnFacebookPrefs.getDialog().dismiss();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// A null prefsContext ends the click without opening anything.
						try {
							if(prefsContext == null)
							{
								return false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
						 
						try{
						prefsContext.startActivity(AudioController.getOpenFacebookIntent(prefsContext));
						// Set as soon as the page is launched, before any check, so it records the
						// attempt rather than a confirmed like.
						BoomServiceX.sharedMediaPrefs.edit().putBoolean("hasLikedUsOnFacebook", true).commit();
						
						
						try {
							// The thread blocks until woken, runs the like check, and, whatever
							// the outcome, posts to the wall in its finally block.
							Thread likeCheckerThread = new Thread(){
								
								
								@Override
								public void run()
								{
									try{
									// Publishes this thread in a shared static so onResume can
									// interrupt it; a second click wakes the earlier thread before
									// replacing the reference.
									if (AudioController.likeChecker != null) {
										AudioController.likeChecker.interrupt();
									}
									AudioController.likeChecker = this;
									
									// Waits until interrupted from onResume
									try {
										Thread.sleep(100000000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
									// Runs once the sleep ends, whether by interrupt or timeout.
									// The result goes into mObsPreferences under "userIsFan",
									// which createPreferenceHierarchy reads to hide the Like entry
									// and keep the tweaks enabled.
									if(AudioController.checkIfLikes(prefsContext))
									{
										BoomServiceX.mObsPreferences.putBoolean("userIsFan", true);
										BoomServiceX.mObsPreferences.commit();
										// The rebuild is posted through BoomServiceX.mHandler to
										// run 3000 ms later instead of running on this worker
										// thread.
										BoomServiceX.mHandler.postDelayed( new Runnable()
										{
											public void run() {
												
												try{
													
													// The rebuilt entries keep the click listeners that onCreate gave the old ones.
													Preference[] old = {BuyPrefs, TellFriendPrefs, LikeUsOnFacebookPrefs, VizSpeedPrefs, VizSensitivityPrefs, BackgroundColorPrefs, MoreWallpaperPrefs, AboutPrefs};
													// The rebuild now reads userIsFan as true, so the
													// Like entry is left out and the speed and
													// sensitivity entries stay enabled.
													PreferenceScreen screen = createPreferenceHierarchy();
													Preference[] rebuilt = {BuyPrefs, TellFriendPrefs, LikeUsOnFacebookPrefs, VizSpeedPrefs, VizSensitivityPrefs, BackgroundColorPrefs, MoreWallpaperPrefs, AboutPrefs};
													for (int i = 0; i < old.length; i++) {
														rebuilt[i].setOnPreferenceClickListener(old[i].getOnPreferenceClickListener());
													}
													
													 // Only the list is rebound to the new tree here; the
													 // new root is not passed to setPreferenceScreen.
													 screen.bind(preferenceView);  
													    preferenceView.setAdapter(screen.getRootAdapter()); 
													
													AudioController.sendToastUserMessage(BoomServiceX.mHandler, "Extra features have now been unlocked. Enjoy!",false);
												}
												catch(Exception ex)
												{
													ex.printStackTrace();
												}
											};
											
										}, 3000);
										
										
									}
									else
									{
										// A failed check stores false, which keeps the Like entry
										// on the next build. Without the add-on, the tweaks also
										// stay disabled.
										BoomServiceX.mObsPreferences.putBoolean("userIsFan", false);
										BoomServiceX.mObsPreferences.commit();
									}
									}
									catch(Exception ex)
									{
										ex.printStackTrace();
									}

									finally
									{
										//share
										
										try{
										// Runs after every check, whether or not the user likes
										// the page and even after an exception. It passes these
										// post fields to AudioController.publishToFacebookWall.
										Bundle postParams = new Bundle();
										postParams.putString("name", "Wall Speaker - a music based live wallpaper for Android devices that simulates a wall speaker bouncing to the beat of your music.");
										postParams.putString("caption", "Add some musical life to your Home Screen.");
										
										
										postParams.putString("message", "Check out this new live wallpaper for android called Wall Speaker. its a music based live wallpaper that simulates a wall speaker bouncing to the beat of your currently played audio.");
										postParams.putString("link", "https://play.google.com/store/apps/details?id=com.dorroLor.wallpaper.live.wall.speaker.free");
										postParams.putString("picture", "https://images.example/wall_speaker.png");
										
										AudioController.publishToFacebookWall(prefsContext,BoomServiceX.mHandler,postParams);
										}
										catch(Exception ex)
										{
											ex.printStackTrace();
										}
									}
									
									
								}
								
							};
							
							// Each click starts a new thread; the new thread interrupts the
							// previous checker as its first step.
							likeCheckerThread.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						}
						catch(Exception ex)
						{
							
						}

						return false;
					}

				});
				
				// Builds a send intent typed message/rfc822 so that mail apps handle it. It has an
				// empty recipient list, and the subject and body come from string resources, with
				// the body converted from HTML.
				TellFriendPrefs.setOnPreferenceClickListener(new   Preference. OnPreferenceClickListener () {



					@Override
					public boolean onPreferenceClick(Preference preference){


						
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

						emailIntent.setType("message/rfc822");

						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,  new String[] {""});

						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.ShareSubject));

						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,   Html.fromHtml(getResources().getString(R.string.ShareBody)));

						    prefsContext.startActivity(emailIntent); 
						
						TellFriendPrefs.getDialog().dismiss();
						
						return false;
					}

				});
				
				
				
				
				// Opens the store listing for the package id given in the URI, then closes the
				// entry's dialog.
				BuyPrefs.setOnPreferenceClickListener(new   Preference. OnPreferenceClickListener () {



					@Override
					public boolean onPreferenceClick(Preference preference){
		    				
		    				 startActivity(new Intent(Intent.ACTION_VIEW, 
		    				Uri.parse("market://details?id=com.dorroLor.wallpaper.live.wall.speaker")));
		    				
		    				BuyPrefs.getDialog().dismiss();
						
						
						return false;
					}

				});
				
				
		} catch (Exception e) {
			
			e.printStackTrace();
		}
			
		
	}
	
			/**
			 * Builds a fresh tree on each call and reassigns root and every entry field, so
			 * callers must reattach listeners afterwards. The tree has three categories: upgrade,
			 * tweaks and information.
			 */
			private PreferenceScreen createPreferenceHierarchy() {
		   	    // Root
		   	    root = getPreferenceManager().createPreferenceScreen(this);
		   	    // The name must be set before preferences are read, so that the hierarchy uses the
		   	    // "visualbeatssettings" file that getSharedPreferences opens below.
		   	    getPreferenceManager().setSharedPreferencesName("visualbeatssettings");
		   	    

			    // The listener is registered here and then called once with a null key; its body
			    // is empty, so that call has no effect. Each rebuild registers again on the same
			    // file.
			    SharedPreferences prefs = getSharedPreferences("visualbeatssettings", MODE_PRIVATE);
			    prefs.registerOnSharedPreferenceChangeListener(this);
			    onSharedPreferenceChanged(prefs, null);
			    
		   	    
		   	    // Big Upgrade section
		   	    upgradeCat = new PreferenceCategory(this);
		   	    upgradeCat.setTitle("Upgrade");
		   	    root.addPreference(upgradeCat);

		   	    BuyPrefs = new SeekBarPreference(this,null);
		   	    BuyPrefs.setTitle("Buy Full Version");
		   	    BuyPrefs.setSummary("Upgrade to the full version to unlock the disabled options and to hide ads.");
		   	    upgradeCat.addPreference(BuyPrefs);
		   	    
		   	    TellFriendPrefs = new SeekBarPreference(this,null);
		   	    TellFriendPrefs.setTitle("Tell a friend");
		   	    TellFriendPrefs.setSummary("Tell a friend and spread the word about our App.");
		   	    upgradeCat.addPreference(TellFriendPrefs);
		   	    
		   	    
		   	    LikeUsOnFacebookPrefs = new SeekBarPreference(prefsContext,null);
		   	    LikeUsOnFacebookPrefs.setTitle("Like Facebook Fan Page");
		   	 LikeUsOnFacebookPrefs.setSummary("Like/Follow and share Live Wall Speaker on your Facebook wall to unlock additional settings.");
		   	
		   	 
		   	 // The Like entry is created on every build but added only while userIsFan is false.
		   	 if( BoomServiceX.mObsPreferences.getBoolean("userIsFan", false) == false)
		   		 upgradeCat.addPreference(LikeUsOnFacebookPrefs);
		   	 
		   	 
		        // Cool options section
		   	    PreferenceCategory tweaksCat = new PreferenceCategory(this);
		   	    tweaksCat.setTitle("Full Version Tweaks");
		   	    root.addPreference(tweaksCat);
		   	    
		   	    VizSpeedPrefs = new SeekBarPreference(prefsContext,null);
		   	    VizSpeedPrefs.setTitle("Visual Speed");
		   	    VizSpeedPrefs.setSummary("Adjust the speed of the visualizations. Default value is 15. (Full Version Only)");
		   	    tweaksCat.addPreference(VizSpeedPrefs);
		   	    
		   	 VizSensitivityPrefs = new SeekBarPreference(prefsContext,null);
		   	VizSensitivityPrefs.setTitle("Modify Sensitivity");
		   	VizSensitivityPrefs.setSummary("Adjust the sensitivity of the speakers. Default value is 0. (Full Version Only)");
		   	tweaksCat.addPreference(VizSensitivityPrefs);
		   	
		   	
		   	BackgroundColorPrefs = new SeekBarPreference(prefsContext,null);
		   	BackgroundColorPrefs.setTitle("Change Wall Colour");
		   	BackgroundColorPrefs.setSummary("Click here to select a new wall colour.");
		   	tweaksCat.addPreference(BackgroundColorPrefs);
		   	
		   	    
		        // Information
		   	    PreferenceCategory infoCat = new PreferenceCategory(this);
		   	    infoCat.setTitle("General Information");
		   	    root.addPreference(infoCat);

		   	    
		   	 MoreWallpaperPrefs = new SeekBarPreference(prefsContext,null);
		   	 MoreWallpaperPrefs.setTitle("Get More Wallpapers");
		   	 MoreWallpaperPrefs.setSummary("Click here to get more wallpapers like this.");
		   	 infoCat.addPreference(MoreWallpaperPrefs);
		   	    
		   	    
		    	AboutPrefs = new SeekBarPreference(prefsContext,null);
		    	AboutPrefs.setTitle("About This Wallpaper");
		    	AboutPrefs.setSummary("Legal and other information about our visualization engine 'Viz Engine'.");
		    	infoCat.addPreference(AboutPrefs);
		    	
		
		    	// Without the add-on, speed and sensitivity are disabled unless userIsFan is true;
		    	// the colour entry stays enabled either way.
		    	if( !(AlarmReceiver.isAddOnInstalled(
						prefsContext, AlarmReceiver.ProPackage)))
		    	
		    	{

		    		try{
		    		if(BoomServiceX.mObsPreferences.getBoolean("userIsFan", false) == false)
		    		{
		    			VizSpeedPrefs.setEnabled(false);
		    			VizSensitivityPrefs.setEnabled(false);
		    		}
		    		}
		    		catch(Exception ex)
		    		{
		    			ex.printStackTrace();
		    		}
		    	}
		    	else
		    	{
		    		
		    		// With the add-on installed, the Buy entry is removed and the category
		    		// renamed, and the tweaks stay enabled whatever userIsFan holds.
		    		upgradeCat.setTitle("Share Live Wall Speaker");
		    		upgradeCat.removePreference(BuyPrefs);
		    	}
		   	    
		   	    return root;
		   	}

	/**
	 * Called with a null key from createPreferenceHierarchy as well as on real changes; the empty
	 * body makes both calls no-ops.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}
	
	
	
	/**
	 * Passes results on to the active Facebook session. Any exception is swallowed, and its trace
	 * prints only when BoomServiceX.isLoggable is set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try{
		    Session.getActiveSession().onActivityResult(this, requestCode,
		            resultCode, data);

	    }
	    catch(Exception ex)
	    {
	    	if(BoomServiceX.isLoggable)
	    	ex.printStackTrace();
	    	
	    }
	    

	}
	
		
		/**
		 * On every return to this screen, including the first, a runnable posted 4000 ms later
		 * wakes the like-checker thread.
		 */
		@Override
		protected void onResume() {
		    super.onResume();
		   
		    // Wake the like-checker thread shortly after returning to this screen
		    BoomServiceX.mHandler.postDelayed( new Runnable()
			 {
			 
		      	public void run()
		      	{
				 
				 try{
					 // Throws NullPointerException when no checker has been started, as on a first
					 // launch; the catch turns that into a printed trace.
					 AudioController.likeChecker.interrupt();
					 
				 }
				 catch(Exception ex)
				 {
					 ex.printStackTrace();
				 }
		         
		      	}
			 }, 4000); 
		   
		}
		
		
		@Override
	    protected void onDestroy() {
	    	// The preference manager returns the "visualbeatssettings" file named in
	    	// createPreferenceHierarchy, so this undoes the registration made there.
	    	getPreferenceManager().getSharedPreferences()
	            .unregisterOnSharedPreferenceChangeListener(this);
	    	super.onDestroy();
	    }
	

}
