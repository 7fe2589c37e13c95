package com.dorroLor.wallpaper.live.wall.speaker.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorroLor.wallpaper.BoomServiceX;

/**
 * Receiver of the repeating checker alarm that the wallpaper sets: each alarm checks the
 * app's version again.
 */
public class GlobalReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			BoomServiceX.configureAppPermissions();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
