package com.dorroLor.wallpaper.live.wall.speaker.free;

import android.app.Activity;

public class AdsScreen {

	/**
	 * The ads screen while it is open; nothing opens one, so it stays null.
	 */
	public static Activity AdsScreen_2 = null;
}
