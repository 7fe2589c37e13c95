package com.dorroLor.wallpaper;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Row used by the Settings and About screens. As a DialogPreference, a click shows its dialog
 * before the row's click listener runs; the listeners dismiss it and show their own.
 */
public class SeekBarPreference extends DialogPreference {

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
