/*
 * Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt here): there is no
 * Facebook to reach, so no session is ever opened and getActiveSession is always null.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

	private static Session activeSession = null;

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * No login activity is ever started, so no result is handled.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
