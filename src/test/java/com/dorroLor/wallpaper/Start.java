package com.dorroLor.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.service.wallpaper.WallpaperService;

import com.dorroLor.wallpaper.WallpaperHost.BitmapSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): Robolectric is the app's host, and this class does the host's part. It opens
 * the Launcher as the home screen does, then starts the wallpaper as the picker does on a 480x800
 * phone with music playing, and feeds it one FFT capture per value of -Dloudness (0 to 127).
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static final File FRAMES = new File("target/start");

	@Test
	public void start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();

		ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
		if (launcher.get().isFinishing()) {
			launcher.destroy();
		}
		System.out.println("Launcher started: " + shadowOf(launcher.get()).getNextStartedActivity());
		System.out.println("Launcher toast: " + ShadowToast.getTextOfLatestToast());

		BoomServiceX service = WallpaperHost.createService();
		Intent tip = shadowOf(application).getNextStartedActivity();
		System.out.println("Wallpaper service started: " + tip + " with the tip \"" + tip.getStringExtra("Tips") + "\"");

		WallpaperService.Engine engine = service.onCreateEngine();
		BitmapSurface surface = WallpaperHost.attach(engine, 480, 800);
		FRAMES.mkdirs();
		save(surface, "0-idle.png");
		shadowOf((AudioManager) application.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		engine.onVisibilityChanged(true);
		BoomServiceX.mDrawingThread.join();
		String[] loudness = System.getProperty("loudness", "0,20,40").split(",");
		for (int i = 0; i < loudness.length; i++) {
			WallpaperHost.capture(engine, Integer.parseInt(loudness[i].trim()));
			save(surface, (i + 1) + "-loudness-" + loudness[i].trim() + ".png");
		}
		engine.onVisibilityChanged(false);
	}

	private static void save(BitmapSurface surface, String name) throws Exception {
		File frame = new File(FRAMES, name);
		FileOutputStream out = new FileOutputStream(frame);
		surface.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Frame written: " + frame.getAbsolutePath());
	}
}
