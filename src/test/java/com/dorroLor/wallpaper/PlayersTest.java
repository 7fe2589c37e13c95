/*
 * Checks that BoomServiceX, once created, binds the stock music player's playback service, and
 * that its static controls (pause, play, next, seek) and queries (position, path, repeat mode)
 * reach that binder in order. With no player installed, nothing reports as playing.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.music.IMediaPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	/** The stock music player, playing, which logs what it is asked to do. */
	static class PlayingPlayer extends IMediaPlaybackService.Stub {
		/**
		 * Each control is logged as its name plus a space, and seek adds its argument, so one
		 * string comparison checks both order and values.
		 */
		final StringBuilder calls = new StringBuilder();

		public boolean isPlaying() {
			return true;
		}

		public void pause() {
			calls.append("pause ");
		}

		public void play() {
			calls.append("play ");
		}

		public void next() {
			calls.append("next ");
		}

		public long position() {
			// Fixed answers that the static queries must pass through unchanged: 61000, a path,
			// and repeat mode 2.
			return 61000;
		}

		public long seek(long pos) {
			calls.append("seek ").append(pos).append(' ');
			return pos;
		}

		public String getPath() {
			return "/sdcard/Music/song.mp3";
		}

		public int getRepeatMode() {
			return 2;
		}
	}

	@Test
	public void boundPlayerIsFoundPlayingAndReached() {
		// Every other known player is made unbindable, so only com.android.music can answer.
		WallpaperHost.uninstallPlayersBut("com.android.music");
		PlayingPlayer player = new PlayingPlayer();
		Intent music = new Intent().setClassName("com.android.music", "com.android.music.MediaPlaybackService");
		// Robolectric hands this binder to any bind whose intent matches music.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(music, music.getComponent(), player);
		Robolectric.buildService(BoomServiceX.class).create();
		// The connection is delivered on the main looper, so it is idled before the statics are
		// used.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(BoomServiceX.isMusicPlaying());
		BoomServiceX.pause();
		BoomServiceX.play();
		BoomServiceX.next();
		BoomServiceX.seek(30000);
		assertEquals("pause play next seek 30000 ", player.calls.toString());
		assertEquals(61000, BoomServiceX.position());
		assertEquals("/sdcard/Music/song.mp3", BoomServiceX.getPath());
		assertEquals(2, BoomServiceX.getRepeatMode());
	}

	@Test
	public void withNoPlayerInstalledNothingIsPlaying() {
		// Cleared because the previous test may have left its binder in this static.
		BoomServiceX.mAndroidService = null;
		WallpaperHost.createService();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BoomServiceX.isMusicPlaying());
	}
}
