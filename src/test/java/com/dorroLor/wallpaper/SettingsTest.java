/*
 * Opens Settings under different unlock states and reads the row titles, which rows are enabled,
 * whether an ad heads the header, and what each click starts or stores. The pro add-on is
 * simulated by installing its package in Robolectric's package manager, and fan status by the
 * userIsFan flag. Positions count category rows too, and the fan layout has no Like row, so Visual
 * Speed and Modify Sensitivity sit at 4 and 5 there but at 5 and 6 in the free layout.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.dorroLor.wallpaper.live.wall.speaker.free.AlarmReceiver;
import com.dorroLor.wallpaper.live.wall.speaker.free.AudioController;
import com.dorroLor.wallpaper.live.wall.speaker.free.R;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private BoomServiceX service;

	@Before
	public void startTheWallpaper() {
		// Kept so that a test can look at the running service's wall bitmap.
		service = WallpaperHost.createService();
	}

	private static Settings open() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	private static String rows(Settings settings) {
		ListAdapter adapter = settings.getListView().getAdapter();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference row = (Preference) adapter.getItem(i);
			// Categories count as enabled; any other disabled row gets a leading dash, so the one
			// string also records which rows are locked.
			titles.append(row instanceof PreferenceCategory || row.isEnabled() ? "" : "-").append(row.getTitle()).append('|');
		}
		return titles.toString();
	}

	private static void click(Settings settings, int position) {
		shadowOf(settings.getListView()).performItemClick(position);
		// Click effects are posted, so the looper is idled before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean showsAds(Settings settings) {
		// When shown, the ad is the header layout's first child.
		return ((ViewGroup) settings.findViewById(R.id.linPreferencesHeader)).getChildAt(0) instanceof AdView;
	}

	private static void becomeFan() {
		BoomServiceX.mObsPreferences.putBoolean("userIsFan", true);
		// Commit writes the flag before the next Settings is opened and reads it.
		BoomServiceX.mObsPreferences.commit();
	}

	@Test
	public void freeVersionShowsAdsAndLocksTheTweaks() {
		Settings settings = open();
		assertTrue(showsAds(settings));
		// In the free layout both tweak rows carry a dash, while Change Wall Colour stays enabled.
		assertEquals("Upgrade|Buy Full Version|Tell a friend|Like Facebook Fan Page|Full Version Tweaks|"
				+ "-Visual Speed|-Modify Sensitivity|Change Wall Colour|General Information|"
				+ "Get More Wallpapers|About This Wallpaper|", rows(settings));

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Position 5 is the locked Visual Speed row; the latest dialog staying the same object
		// shows that the click opened none.
		click(settings, 5);
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void addOnOrFanUnlocksTheTweaks() {
		PackageInfo pro = new PackageInfo();
		pro.packageName = AlarmReceiver.ProPackage;
		// With the pro package known to the package manager, the ad goes, Upgrade and Buy give way
		// to Share, and the tweaks unlock.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pro);
		Settings settings = open();
		assertFalse(showsAds(settings));
		assertEquals("Share Live Wall Speaker|Tell a friend|Like Facebook Fan Page|Full Version Tweaks|"
				+ "Visual Speed|Modify Sensitivity|Change Wall Colour|General Information|"
				+ "Get More Wallpapers|About This Wallpaper|", rows(settings));

		// The add-on is removed again, so only the fan flag can explain the unlock: ads return,
		// the tweaks are enabled and the Like row is gone.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(AlarmReceiver.ProPackage);
		becomeFan();
		settings = open();
		assertTrue(showsAds(settings));
		assertEquals("Upgrade|Buy Full Version|Tell a friend|Full Version Tweaks|"
				+ "Visual Speed|Modify Sensitivity|Change Wall Colour|General Information|"
				+ "Get More Wallpapers|About This Wallpaper|", rows(settings));
	}

	/**
	 * Moves the dialog's bar to value and expects the preference to change at once; pressing the
	 * negative button must then store reset.
	 */
	private static void slide(Settings settings, int position, String key, int value, int reset) {
		click(settings, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The seek bar is the second child of the dialog's view.
		SeekBar bar = (SeekBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
		bar.setProgress(value);
		assertEquals(value, BoomServiceX.sharedMediaPrefs.getInt(key, -1));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(reset, BoomServiceX.sharedMediaPrefs.getInt(key, -1));
	}

	@Test
	public void speedAndSensitivityDialogsStoreTheirValuesAndReset() {
		becomeFan();
		Settings settings = open();
		// Cancelling restores 15 for speed and 0 for sensitivity, not the values slid to.
		slide(settings, 4, "viz_speed_value", 7, 15);
		slide(settings, 5, "viz_sensi_value", 3, 0);
	}

	@Test
	public void wallColourChoiceReachesTheRunningService() throws Exception {
		Settings settings = open();
		click(settings, 7);
		// Picking item 2 stores 2, and the running service must then load the metal background.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

		// Pixel (0,0) of the decoded metal drawable is the reference the service's wall bitmap
		// must reach.
		int metal = BitmapFactory.decodeResource(settings.getResources(), R.drawable.wall_bg_metal).getPixel(0, 0);
		// The service picks up the choice on its own timing, so this polls for up to five seconds
		// (50 tries of 100 ms).
		for (int i = 0; i < 50 && (service.wall_bg == null || service.wall_bg.getPixel(0, 0) != metal); i++) {
			Thread.sleep(100);
		}
		assertEquals(2, BoomServiceX.sharedMediaPrefs.getInt("viz_wall_colour", -1));
		assertEquals(metal, service.wall_bg.getPixel(0, 0));
	}

	@Test
	public void rowsStartTheirIntents() {
		Settings settings = open();
		// Buy Full Version must open the store page of the pro package.
		click(settings, 1);
		assertEquals("market://details?id=com.dorroLor.wallpaper.live.wall.speaker",
				shadowOf(settings).getNextStartedActivity().getDataString());

		click(settings, 2);
		Intent email = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(settings.getString(R.string.ShareSubject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(settings.getString(R.string.ShareBody), email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// Get More Wallpapers searches the store; About This Wallpaper opens the About activity.
		click(settings, 9);
		assertEquals("market://search?q=com.dorroLor.wallpaper",
				shadowOf(settings).getNextStartedActivity().getDataString());

		click(settings, 10);
		assertEquals(About.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void facebookRowOpensTheFanPageAndAnUnconfirmedLikeUnlocksNothing() throws Exception {
		// Cleared so the wait below sees only a thread started by this click.
		AudioController.likeChecker = null;
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		click(settings, 3);
		// Waits up to two seconds for the checker thread to reach TIMED_WAITING, the state of a
		// thread in a timed sleep or wait.
		for (int i = 0; i < 100 && (AudioController.likeChecker == null
				|| AudioController.likeChecker.getState() != Thread.State.TIMED_WAITING); i++) {
			Thread.sleep(20);
		}
		assertEquals(AudioController.getOpenFacebookIntent(settings).getData(),
				shadowOf(settings).getNextStartedActivity().getData());
		// The flag is stored as soon as the fan page is opened, before any like is checked.
		assertTrue(BoomServiceX.sharedMediaPrefs.getBoolean("hasLikedUsOnFacebook", false));

		// Pausing and resuming plays the user coming back; the looper's clock moves four seconds
		// so that delayed work runs, then the checker gets five seconds to end.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		AudioController.likeChecker.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		// With a default of true, this passes only if userIsFan was stored as false.
		assertFalse(BoomServiceX.mObsPreferences.getBoolean("userIsFan", true));
		// The unconfirmed like ends in a toast that starts with the share-failure text.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not share on Facebook"));
	}
}
