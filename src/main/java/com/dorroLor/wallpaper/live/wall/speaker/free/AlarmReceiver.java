package com.dorroLor.wallpaper.live.wall.speaker.free;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Knows the pro add-on, the package that Buy Full Version opens in the store, and whether it is
 * installed.
 */
public class AlarmReceiver {

	public static final String ProPackage = "com.dorroLor.wallpaper.live.wall.speaker";

	/**
	 * True when the package manager knows the package.
	 */
	public static boolean isAddOnInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
