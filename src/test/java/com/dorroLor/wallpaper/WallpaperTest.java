/*
 * Robolectric tests that run the live wallpaper's engine through WallpaperHost on an offscreen
 * BitmapSurface and read the frames it posts. attach builds a service and engine and stops at the
 * first idle frame; show also makes the engine visible and joins BoomServiceX's drawing thread
 * before any capture. Frames are judged by pixel colours: level maps the cone pixel to a sprite
 * index, and the wall pixel is compared with a wall drawable's top-left pixel. BoomServiceX
 * statics are shared between tests, so setUp clears them and hide stops the engine afterwards.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.dorroLor.wallpaper.WallpaperHost.BitmapSurface;
import com.dorroLor.wallpaper.live.wall.speaker.free.AddOnBroadcaster;
import com.dorroLor.wallpaper.live.wall.speaker.free.AlarmReceiver;
import com.dorroLor.wallpaper.live.wall.speaker.free.GlobalReceiver;
import com.dorroLor.wallpaper.live.wall.speaker.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * Sprite drawables indexed by the level that level() returns, from the resting speaker at 0 up
	 * to 4.
	 */
	private static final int[] SPRITES = {R.drawable.speaker_vizz0, R.drawable.speaker_vizz1,
			R.drawable.speaker_vizz2, R.drawable.speaker_vizz3, R.drawable.speaker_vizz4};
	/**
	 * Wall drawables indexed by the viz_wall_colour preference value, as
	 * wallColourChoosesTheWallThatLoads checks for each index.
	 */
	private static final int[] WALLS = {R.drawable.wall_bg, R.drawable.wall_bg_red, R.drawable.wall_bg_metal,
			R.drawable.wall_bg_pink, R.drawable.wall_bg_bright, R.drawable.wall_bg_other};

	private Context context;
	private AudioManager audioManager;
	private WallpaperService.Engine engine;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// These statics outlive a single test, so a receiver or checker intent left by an earlier
		// test is dropped before each one.
		BoomServiceX.mReceiver = null;
		BoomServiceX.checkerPendingIntent = null;
	}

	@After
	public void hide() {
		// Only tests that stored an engine in this field are hidden;
		// wallColourChoosesTheWallThatLoads keeps its engines in locals and skips this.
		if (engine != null) {
			engine.onVisibilityChanged(false);
		}
	}

	private static int colourOf(int drawable, int x, int y) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(x, y);
	}

	/** The sprite level whose cone a frame shows, or -1. */
	private static int level(Bitmap frame) {
		// Returns the first sprite whose pixel at (240, 400) equals the frame's cone pixel, so
		// levels are only told apart where the sprites differ at that point.
		for (int i = 0; i < SPRITES.length; i++) {
			if (frame.getPixel(WallpaperHost.CONE_X, WallpaperHost.CONE_Y) == colourOf(SPRITES[i], 240, 400)) {
				return i;
			}
		}
		return -1;
	}

	/** Starts the wallpaper on a 480x800 surface, up to its idle frame. */
	private BitmapSurface attach() throws Exception {
		engine = WallpaperHost.createService().onCreateEngine();
		return WallpaperHost.attach(engine, 480, 800);
	}

	private BitmapSurface show() throws Exception {
		BitmapSurface surface = attach();
		engine.onVisibilityChanged(true);
		// Joining waits until the drawing thread has finished, so its frames are posted before the
		// test reads them.
		BoomServiceX.mDrawingThread.join();
		return surface;
	}

	@Test
	public void idleFrameShowsTheWallAndTheRestingSpeaker() throws Exception {
		BitmapSurface surface = attach();

		// Before the engine is made visible, attaching posts exactly one frame.
		assertEquals(1, surface.posted.size());
		assertEquals(colourOf(WALLS[0], 0, 0), surface.screen.getPixel(WallpaperHost.WALL_X, WallpaperHost.WALL_Y));
		assertEquals(0, level(surface.screen));
	}

	@Test
	public void capturesDrawTheSpriteThatLoudnessAndSensitivityGive() throws Exception {
		shadowOf(audioManager).setIsMusicActive(true);
		BitmapSurface surface = show();
		int[] loudness = {0, 3, 20, 40, 127};
		// Per viz_sensi_value 0 to 4, the sprites posted for each capture; the loudest capture
		// posts nothing below sensitivity 3, and sensitivity 2 and 4 post two frames.
		String[] expected = {"0|0|2|3|", "0|1|2|3|", "0|0|2|0 3|", "0|1|2|3|4", "0|0|2|3|3 4"};
		for (int sensitivity = 0; sensitivity <= 4; sensitivity++) {
			BoomServiceX.sharedMediaPrefs.edit().putInt("viz_sensi_value", sensitivity).commit();
			StringBuilder drawn = new StringBuilder();
			for (int value : loudness) {
				surface.posted.clear();
				WallpaperHost.capture(engine, value);
				for (Bitmap frame : surface.posted) {
					// A space goes only between two levels of the same capture; the first level at
					// the start or after a '|' has none.
					drawn.append(drawn.length() == 0 || drawn.charAt(drawn.length() - 1) == '|' ? "" : " ").append(level(frame));
				}
				// Every capture ends with '|', even one that posted nothing: for sensitivity 0,
				// levels 0, 0, 2, 3 and nothing for 127 give "0|0|2|3||", which is expected[0]
				// plus the appended '|'.
				drawn.append('|');
			}
			assertEquals("sensitivity " + sensitivity, expected[sensitivity] + "|", drawn.toString());
		}

		// With toggle_visual off, a capture at loudness 40 must post one frame showing the resting
		// sprite.
		BoomServiceX.sharedMediaPrefs.edit().putBoolean("toggle_visual", false).commit();
		surface.posted.clear();
		WallpaperHost.capture(engine, 40);
		assertEquals(1, surface.posted.size());
		assertEquals(0, level(surface.posted.get(0)));
	}

	@Test
	public void captureFollowsMusicAndStopsWhenHidden() throws Exception {
		show();
		Visualizer visualizer = WallpaperHost.visualizer(engine);
		// Music is not active yet, so the visualizer must stay disabled; once the shadow reports
		// music it must become enabled.
		waitForEnabled(visualizer, false);
		shadowOf(audioManager).setIsMusicActive(true);
		waitForEnabled(visualizer, true);

		engine.onVisibilityChanged(false);
		assertFalse(visualizer.getEnabled());

		engine.onVisibilityChanged(true);
		BoomServiceX.mDrawingThread.join();
		// Becoming visible again builds a new visualizer, and the old one throws
		// IllegalStateException on getEnabled, as a released Visualizer does.
		assertNotSame(visualizer, WallpaperHost.visualizer(engine));
		assertThrows(IllegalStateException.class, visualizer::getEnabled);
	}

	private static void waitForEnabled(Visualizer visualizer, boolean enabled) throws InterruptedException {
		// Polls every 100 ms for up to 60 tries, about six seconds, because the enabled state does
		// not change at once.
		for (int i = 0; i < 60 && visualizer.getEnabled() != enabled; i++) {
			Thread.sleep(100);
		}
		assertEquals(enabled, visualizer.getEnabled());
	}

	@Test
	public void wallColourChoosesTheWallThatLoads() throws Exception {
		for (int colour = 0; colour < WALLS.length; colour++) {
			BoomServiceX service = WallpaperHost.createService();
			// The colour is set after the service is created but before its engine attaches, so
			// attaching must pick it up.
			BoomServiceX.sharedMediaPrefs.edit().putInt("viz_wall_colour", colour).commit();
			BitmapSurface surface = WallpaperHost.attach(service.onCreateEngine(), 480, 800);
			assertEquals("colour " + colour, colourOf(WALLS[colour], 0, 0),
					surface.screen.getPixel(WallpaperHost.WALL_X, WallpaperHost.WALL_Y));
		}
	}

	@Test
	public void landscapeTurnsTheSpritesAndTheWallOnce() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		BoomServiceX service = WallpaperHost.createService();
		engine = service.onCreateEngine();
		BitmapSurface surface = WallpaperHost.attach(engine, 800, 480);
		// A second surface change on top of the one attach makes must not turn the bitmaps again:
		// both stay 800 wide, the landscape width.
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 800, 480);

		// Viz_Speaker0 is private and read by reflection, so renaming it breaks this test.
		Field sprite = BoomServiceX.class.getDeclaredField("Viz_Speaker0");
		sprite.setAccessible(true);
		assertEquals(800, ((Bitmap) sprite.get(service)).getWidth());
		assertEquals(800, service.wall_bg.getWidth());
	}

	@Test
	public void startForegroundCompatPutsTheServiceInTheForeground() {
		BoomServiceX service = WallpaperHost.createService();
		Notification notification = new Notification();
		service.startForegroundCompat(7, notification);
		assertSame(notification, shadowOf(service).getLastForegroundNotification());
		assertFalse(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void checkerAlarmAndAddOnBroadcastRecheckTheFullVersion() throws Exception {
		show();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// 15 * 60 * 1000 is 900000 ms, a fifteen-minute repeat.
		assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
		Intent checker = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(GlobalReceiver.class.getName(), checker.getComponent().getClassName());

		PackageInfo pro = new PackageInfo();
		pro.packageName = AlarmReceiver.ProPackage;
		shadowOf(context.getPackageManager()).installPackage(pro);
		alarm.operation.send();
		// Idling the main looper delivers the broadcast sent by the alarm's PendingIntent before
		// the preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The default passed is the opposite of the expected value, so a missing preference fails
		// the check; the same holds at the false check below.
		assertTrue(BoomServiceX.mObsPreferences.getBoolean("allow_full_version", false));

		shadowOf(context.getPackageManager()).deletePackage(AlarmReceiver.ProPackage);
		context.sendBroadcast(new Intent(AddOnBroadcaster.AddOn_Package));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BoomServiceX.mObsPreferences.getBoolean("allow_full_version", true));
	}
}
