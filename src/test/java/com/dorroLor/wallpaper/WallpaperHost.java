package com.dorroLor.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.audiofx.Visualizer;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVisualizer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, as the wallpaper picker and Android do it: starts the service with no player
 * installed, and gives an engine a bitmap-backed surface.
 */
public class WallpaperHost {

	static final String[][] PLAYERS = {
			{"com.android.music", "MediaPlaybackService"},
			{"com.htc.music", "MediaPlaybackService"},
			{"com.real.RealPlayer", "MediaPlaybackService"},
			{"com.songbirdnest.mediaplayer", "MediaService"},
			{"com.nullsoft.winamp", "MediaPlaybackService"},
			{"com.doubleTwist.androidPlayer", "MediaPlaybackService"},
			{"com.piratemedia.musicmod", "MediaPlaybackService"},
			{"org.abrantix.rockon.rockonnggl", "RockOnNextGenService"},
			{"dorroLor.beatbox.media.flash", "RemoteMediaService"}};

	/** Where the cone's centre lands on a 480x800 surface, and a point of bare wall. */
	static final int CONE_X = 250, CONE_Y = 430, WALL_X = 20, WALL_Y = 40;

	/** Answers binds to the players' services as Android does for apps that are not installed. */
	public static void uninstallPlayersBut(String installedPackage) {
		Application application = RuntimeEnvironment.getApplication();
		for (String[] player : PLAYERS) {
			if (!player[0].equals(installedPackage)) {
				shadowOf(application).declareComponentUnbindable(
						new ComponentName(player[0], player[0] + "." + player[1]));
			}
		}
	}

	/** Creates the service as Android does, with none of the players installed. */
	public static <T extends BoomServiceX> ServiceController<T> createService(Class<T> type) {
		uninstallPlayersBut(null);
		return Robolectric.buildService(type).create();
	}

	public static BoomServiceX createService() {
		return createService(BoomServiceX.class).get();
	}

	/** A surface whose frames are drawn into a bitmap; each posted frame is kept. */
	public static class BitmapSurface extends BaseSurfaceHolder {
		public final Bitmap screen;
		public final List<Bitmap> posted = new ArrayList<Bitmap>();

		BitmapSurface(int width, int height) {
			screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			setSurfaceFrameSize(width, height);
		}

		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted.add(screen.copy(Bitmap.Config.ARGB_8888, false));
		}

		@Override
		public void onUpdateSurface() {
		}

		@Override
		public void onRelayoutContainer() {
		}

		@Override
		public boolean onAllowLockCanvas() {
			return true;
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}
	}

	/**
	 * Gives the engine a surface of the given size and runs it up to a drawn idle frame, the way
	 * the picker attaches an engine.
	 */
	public static BitmapSurface attach(WallpaperService.Engine engine, int width, int height) throws Exception {
		BitmapSurface surface = new BitmapSurface(width, height);
		Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
		holder.setAccessible(true);
		holder.set(engine, surface);
		engine.onCreate(surface);
		engine.onSurfaceCreated(surface);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
		return surface;
	}

	public static Visualizer visualizer(WallpaperService.Engine engine) throws Exception {
		Field field = engine.getClass().getDeclaredField("mVisualizer");
		field.setAccessible(true);
		return (Visualizer) field.get(engine);
	}

	/**
	 * Feeds the visible engine's Visualizer one FFT capture whose bin 2 has the given real and
	 * imaginary parts (0 to 127).
	 */
	public static void capture(WallpaperService.Engine engine, final int loudness) throws Exception {
		ShadowVisualizer shadow = shadowOf(visualizer(engine));
		shadow.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				fft[4] = (byte) loudness;
				fft[5] = (byte) loudness;
				return Visualizer.SUCCESS;
			}
		});
		shadow.triggerDataCapture();
	}
}
