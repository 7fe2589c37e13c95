/*
 * Sends BoomServiceX start commands with an Action and a Filename extra, waits on the static
 * decode thread, then checks the static sample rate and the per-second and per-block amplitude
 * arrays. Also covered: a second Play stopping a running decode, Create starting none, and a
 * missing file or a path without an extension leaving everything empty. Results live in static
 * fields, so each test clears the thread and the rate before it runs.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecodingTest {

	/** The tone files: one second at a quarter of full scale, then one at half. */
	private static final double QUIET = 0.25 * 32767 * 2 / Math.PI, LOUD = 2 * QUIET;

	@Before
	public void noDecodeYet() {
		// Statics outlive a test, so a thread or rate left by an earlier test could otherwise pass
		// the assertions.
		BoomServiceX.mDecodeThread = null;
		BoomServiceX.rate = 0;
	}

	private static String file(String name) {
		// Audio files come from the audio folder on the test classpath; getPath gives a path the
		// service can open.
		return DecodingTest.class.getResource("/audio/" + name).getPath();
	}

	private static void start(ServiceController<? extends BoomServiceX> controller, String action, String filename)
			throws InterruptedException {
		controller.withIntent(new Intent().putExtra("Action", action).putExtra("Filename", filename)).startCommand(0, 1);
		// Read right after startCommand; if the action started no decode, it is still null from
		// the reset and no wait happens.
		Thread decode = BoomServiceX.mDecodeThread;
		if (decode != null) {
			// The wait is capped at ten seconds, so a decode that is still running makes the
			// assertions fail instead of hanging the run.
			decode.join(10000);
		}
	}

	private static void assertNear(String what, double expected, int actual) {
		// Allows a 5% error: for QUIET ≈ 5215, values from about 4954 to 5476 pass.
		assertTrue(what + ": " + actual + " is not near " + expected, Math.abs(actual - expected) < expected * 0.05);
	}

	@Test
	public void decodesFlacAndOggIntoRateAndAmplitudes() throws Exception {
		ServiceController<BoomServiceX> controller = WallpaperHost.createService(BoomServiceX.class);
		String[][] files = {{"tone.flac", "44100"}, {"tone.ogg", "22050"}};
		for (String[] tone : files) {
			start(controller, "Play", file(tone[0]));
			assertTrue(BoomServiceX.isDecodingDead);
			assertFalse(BoomServiceX.mStartingService.isHeld());
			// 44100 for FLAC and 22050 for OGG: each file's own rate must come through.
			assertEquals(Integer.parseInt(tone[1]), BoomServiceX.rate);
			assertNear(tone[0] + " first second", QUIET, BoomServiceX.arrPCMAvgs[0]);
			assertNear(tone[0] + " second second", LOUD, BoomServiceX.arrPCMAvgs[1]);
			// Index 3 lies past the two seconds of audio, so nothing was averaged there.
			assertEquals(0, BoomServiceX.arrPCMAvgs[3]);
			assertNear(tone[0] + " a middle block", QUIET, BoomServiceX.arrSampleTotals[5]);

			// After seeking to 1, the loud second becomes index 0 and index 2 stays empty.
			controller.get().SeekAudio(file(tone[0]), 1);
			BoomServiceX.mSeekThread.join(10000);
			assertNear(tone[0] + " after the seek", LOUD, BoomServiceX.arrPCMAvgs[0]);
			assertEquals(0, BoomServiceX.arrPCMAvgs[2]);
		}
	}

	/** A player whose callbacks take their time, as on a slow phone, and which logs stoppages. */
	public static class SlowService extends BoomServiceX {
		final List<Integer> stoppages = new ArrayList<Integer>();

		@Override
		public void getSamplesTotal(int totalEnergy) {
			try {
				// Slowing each callback by 20 ms keeps the first decode running when the second
				// start arrives.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			super.getSamplesTotal(totalEnergy);
		}

		@Override
		public void notifyStoppage(int hasStopped) {
			stoppages.add(hasStopped);
			super.notifyStoppage(hasStopped);
		}
	}

	@Test
	public void secondStartStopsTheRunningDecode() throws Exception {
		ServiceController<SlowService> controller = WallpaperHost.createService(SlowService.class);
		controller.withIntent(new Intent().putExtra("Action", "Play").putExtra("Filename", file("tone.flac")))
				.startCommand(0, 1);
		// Polls for up to five seconds until the first decode has counted a sample, so the second
		// Play really interrupts it.
		for (int i = 0; i < 500 && controller.get().sampleCounter == 0; i++) {
			Thread.sleep(10);
		}
		start(controller, "Play", file("tone.ogg"));
		// Expects 1 from the interrupted decode, then 0 from the one that finished; a rate of
		// 22050 shows the OGG decode ran last.
		assertEquals(Arrays.asList(1, 0), controller.get().stoppages);
		assertEquals(22050, BoomServiceX.rate);
	}

	@Test
	public void missingFileCreateActionOrFailedSeekDecodesNothing() throws Exception {
		ServiceController<BoomServiceX> controller = WallpaperHost.createService(BoomServiceX.class);
		start(controller, "Create", file("tone.flac"));
		assertNull(BoomServiceX.mDecodeThread);

		// A missing file ends the decode as dead, with the rate and the first entries left at
		// zero.
		start(controller, "Play", "/no/such/file.flac");
		assertTrue(BoomServiceX.isDecodingDead);
		assertEquals(0, BoomServiceX.rate);
		assertEquals(0, BoomServiceX.arrPCMAvgs[0]);
		assertEquals(0, BoomServiceX.arrSampleTotals[0]);

		// Even with no extension, the seek thread ends and leaves the decode dead.
		controller.get().SeekAudio("/no/extension", 1);
		BoomServiceX.mSeekThread.join(10000);
		assertTrue(BoomServiceX.isDecodingDead);
	}
}
