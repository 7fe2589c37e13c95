package com.dorroLor.wallpaper.live.wall.speaker.free;

/**
 * Registered by the wallpaper for the broadcast named after the pro add-on's package; like the
 * checker alarm, each one checks the app's version again.
 */
public class AddOnBroadcaster extends GlobalReceiver {

	public static final String AddOn_Package = AlarmReceiver.ProPackage;
}
