package com.dorroLor.wallpaper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.dorroLor.wallpaper.live.wall.speaker.free.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class About extends PreferenceActivity {

	/**
	 * Created in createPreferenceHierarchy, which both stores it here and returns it.
	 */
	PreferenceScreen root;
	/**
	 * Set to this activity in onCreate and passed to showLicenses as the context the dialogs are
	 * built on. Because it is static, it holds the most recently created instance.
	 */
	static Context globalContext = null;
	Cursor globalCursor;

	PreferenceCategory OpenSourcePref;
	SeekBarPreference SkinsPrefs;
	SeekBarPreference MediaScannerPrefs;
	SeekBarPreference EffectsPrefs;
	SeekBarPreference PitchPrefs;
	SeekBarPreference CrossFadeTimerPrefs;
	SeekBarPreference ArtScannerPrefs;
	SeekBarPreference ExitPrefs;
	SeekBarPreference AboutPrefs;
	SeekBarPreference EQPrefs;
	SeekBarPreference GraphicEQPrefs;
	/**
	 * These three fields are assigned in createPreferenceHierarchy and stay null until then;
	 * onCreate attaches their click listeners only after that call.
	 */
	SeekBarPreference FFMPEGPrefs;
	SeekBarPreference TaglibPrefs;
	SeekBarPreference LibflacTremorPrefs;

	public static SharedPreferences globalPrefs;
	public static ProgressDialog ScannerDialog;
	public static Object genericObj = new Object();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		globalContext = this;
		try
		{
			setTitle("About Viz Engine");

			LayoutInflater inflater = (LayoutInflater) globalContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout and the header view are looked up by resource name at run time. A missing
			// layout name gives id 0, and the exception getLayout then throws is caught below,
			// leaving the screen without content.
			int id = globalContext.getResources().getIdentifier("media_preferences_view", "layout", globalContext.getPackageName());

			View mView = inflater.inflate(globalContext.getResources().getLayout(id), null);
			setContentView(mView);

			rootView = (LinearLayout) findViewById(globalContext.getResources()
					.getIdentifier("linPreferencesHeader", "id", globalContext.getPackageName()));

			// PreferenceActivity expects its list under android.R.id.list; the screen's root
			// adapter is bound to it by hand just below.
			preferenceView = (ListView) findViewById(android.R.id.list);


			PreferenceScreen screen = createPreferenceHierarchy();

			// Bind the screen to the list view
			screen.bind(preferenceView);
			preferenceView.setAdapter(screen.getRootAdapter());


			setPreferenceScreen(screen);

			// Listeners are attached here because the fields are filled only by
			// createPreferenceHierarchy; attaching them earlier would throw, and the catch would
			// swallow the error.
			FFMPEGPrefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference arg) {

					// Each listener dismisses its entry's own dialog before opening the text
					// dialog. Returning false reports the click as not handled.
					FFMPEGPrefs.getDialog().dismiss();

					String completeLicense = readTxt(R.raw.lgpl21);

					showLicenses(completeLicense, "GNU LESSER GENERAL PUBLIC LICENSE", "http://files.example/Sources/FFMPEG_Source.rar", globalContext);

					return false;
				}
			});

			TaglibPrefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference arg) {

					TaglibPrefs.getDialog().dismiss();

					String completeLicense = readTxt(R.raw.mpl11);

					showLicenses(completeLicense, "MOZILLA PUBLIC LICENSE", "http://files.example/Sources/TagLig_Source.rar", globalContext);

					return false;
				}
			});

			LibflacTremorPrefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference arg) {

					LibflacTremorPrefs.getDialog().dismiss();

					String completeLicense = readTxt(R.raw.xiph);

					// An empty source link makes showLicenses omit the download button, so this
					// dialog offers only Close.
					showLicenses(completeLicense, "Xiph License", "", globalContext);

					return false;
				}
			});


		} catch (Exception e) {
			// Any failure during setup is only printed, and the activity stays open in whatever
			// state it reached.
			e.printStackTrace();
		}
	}

	AdView adView = null;

	private LinearLayout rootView;
	private ListView preferenceView;
	private TextView textView;
	private LinearLayout titleView;


	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		root = getPreferenceManager().createPreferenceScreen(this);

		OpenSourcePref = new PreferenceCategory(this);
		OpenSourcePref.setTitle("Open Source Licenses");
		root.addPreference(OpenSourcePref);

		//FFMPEG
		FFMPEGPrefs = new SeekBarPreference(About.this, null);
		FFMPEGPrefs.setTitle("FFMpeg");
		FFMPEGPrefs.setSummary("FFMpeg is an open source software. Click here to download the source files.");
		OpenSourcePref.addPreference(FFMPEGPrefs);

		//Taglib
		TaglibPrefs = new SeekBarPreference(About.this, null);
		TaglibPrefs.setTitle("TaglibPrefs");
		TaglibPrefs.setSummary("Taglib is an open source software. Click here to download the source files.");
		OpenSourcePref.addPreference(TaglibPrefs);

		//Libflac/Tremor
		LibflacTremorPrefs = new SeekBarPreference(About.this, null);
		LibflacTremorPrefs.setTitle("Libflac/Tremor");
		LibflacTremorPrefs.setSummary("Libflac/Tremor is an open source software. Click here to download the source files.");
		OpenSourcePref.addPreference(LibflacTremorPrefs);

		PreferenceCategory aboutCat = new PreferenceCategory(this);
		aboutCat.setTitle("About This Wallpaper");
		root.addPreference(aboutCat);


		//Version Change Log
		final SeekBarPreference VersionLogPrefs = new SeekBarPreference(About.this, null);
		VersionLogPrefs.setTitle("Changes Log");
		VersionLogPrefs.setSummary("History of changes in each of the corresponding versions.");
		VersionLogPrefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg) {

				VersionLogPrefs.getDialog().dismiss();

				String completeLicense = readTxt(R.raw.changelog);

				showLicenses(completeLicense, "Version Change Log", "", globalContext);

				return false;
			}
		});
		aboutCat.addPreference(VersionLogPrefs);

		//Version Number
		final SeekBarPreference VersionNumPrefs = new SeekBarPreference(About.this, null);
		VersionNumPrefs.setTitle("Version");

		try {
			// Package info is fetched once for each part of the summary. For versionName 1.2 and
			// versionCode 5 the summary reads v1.2 build 5. If the lookup fails, the summary stays
			// unset.
			VersionNumPrefs.setSummary("v" + globalContext.getPackageManager().getPackageInfo(globalContext.getPackageName(), 0).versionName + " build " + globalContext.getPackageManager().getPackageInfo(globalContext.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		VersionNumPrefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg) {

				VersionNumPrefs.getDialog().dismiss();

				return false;
			}
		});
		aboutCat.addPreference(VersionNumPrefs);


		//Copyright
		final SeekBarPreference CopyrightPrefs = new SeekBarPreference(About.this, null);
		CopyrightPrefs.setTitle("Copyright");
		CopyrightPrefs.setSummary("Copyright 2014 " + "\u00A9" + " Sample Soft Co.");
		CopyrightPrefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg) {

				CopyrightPrefs.getDialog().dismiss();

				return false;
			}
		});
		aboutCat.addPreference(CopyrightPrefs);

		return root;
	}


	/**
	 * Static, so a text dialog can be shown from any context that can host a dialog; the callers
	 * here pass the activity. The text sits in a TextView inside a ScrollView, so long texts
	 * scroll within the dialog.
	 */
	public static void showLicenses(String Info, String title, final String sourceLink, final Context tempContext) {
		AlertDialog.Builder genericDialog = new AlertDialog.Builder(tempContext);
		genericDialog.setTitle(title);

		LinearLayout linLayout = new LinearLayout(tempContext);
		TextView txtInfo = new TextView(tempContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Margins are in pixels, while setTextSize(12) is in scaled pixels.
		params.setMargins(10, 0, 10, 0);
		txtInfo.setTextSize(12);
		txtInfo.setLayoutParams(params);
		txtInfo.setTextColor(Color.WHITE);


		linLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		linLayout.setOrientation(LinearLayout.VERTICAL);


		txtInfo.setText(Info);

		linLayout.addView(txtInfo);

		ScrollView scrollView = new ScrollView(tempContext);
		scrollView.addView(linLayout);

		genericDialog.setView(scrollView);


		// A non-empty link adds a button that opens it with ACTION_VIEW. sourceLink must not be
		// null, since length() is called on it.
		if (sourceLink.length() > 0) {
			genericDialog.setPositiveButton("Download Modified Sources", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sourceLink));
					tempContext.startActivity(browserIntent);


					dialog.dismiss();
				}
			});
		}


		// Close is always added, so every dialog can be dismissed even when it has no link.
		genericDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		genericDialog.show();
	}

	/**
	 * Copies a raw resource one byte at a time into memory until read returns -1. It then decodes
	 * the bytes with the platform default charset. On an IOException, the bytes read so far are
	 * returned.
	 */
	private String readTxt(int RawResource) {
		InputStream inputStream = getResources().openRawResource(RawResource);

		ByteArrayOutputStream byteArrayOutputStream =
				new ByteArrayOutputStream();

		int i;
		try {
			i = inputStream.read();
			while (i != -1) {
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}


		return byteArrayOutputStream.toString();
	}
}
