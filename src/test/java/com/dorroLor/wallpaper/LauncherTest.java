/*
 * Opens the Launcher and checks that it finishes at once, starts the live wallpaper chooser, and
 * shows a toast that names the wallpaper in quotes.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void finishesAndOpensTheLiveWallpaperChooser() {
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		assertTrue(controller.get().isFinishing());

		// Destroy runs before the started intent is read, so an intent started on destroy is seen
		// as well.
		controller.destroy();

		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("'Wall Speaker Vizualization'"));
	}
}
