package com.dorroLor.wallpaper.live.wall.speaker.free;

import android.content.Context;
import android.content.SharedPreferences;

public class SimpleCrypto {

	/**
	 * "Professional" when the pro add-on is installed, else "Free": the same gate that Settings
	 * applies.
	 */
	public static String getAppVersion(Context context, SharedPreferences prefs) {
		if (AlarmReceiver.isAddOnInstalled(context, AlarmReceiver.ProPackage)) {
			return "Professional";
		}
		return "Free";
	}
}
