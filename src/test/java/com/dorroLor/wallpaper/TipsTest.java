/*
 * Starts the wallpaper service, which opens Tips_Help with the key hide_viz_tips. The test ticks
 * the dialog's do-not-show box, presses the positive button, and checks that the key is stored and
 * the activity finishes. Opening it again must finish at once and show no new dialog.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {

	private static Tips_Help openTip() {
		WallpaperHost.createService();
		// The tip activity is started when the service is created; its intent is taken from the
		// application's list of started activities.
		Intent tip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Tips_Help.class.getName(), tip.getComponent().getClassName());
		assertEquals("hide_viz_tips", tip.getStringExtra("Key"));
		return Robolectric.buildActivity(Tips_Help.class, tip).setup().get();
	}

	@Test
	public void tickedTipIsStoredAndNotShownAgain() {
		Tips_Help first = openTip();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view holds the tip text first and the checkbox second.
		ViewGroup content = (ViewGroup) shadowOf(dialog).getView();
		assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("Please note that you can"));
		CheckBox doNotShow = (CheckBox) content.getChildAt(1);
		assertEquals("Do not show this in the future", doNotShow.getText().toString());

		doNotShow.setChecked(true);
		// The positive press must store the ticked box under the Key extra and finish the
		// activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BoomServiceX.sharedMediaPrefs.getBoolean("hide_viz_tips", false));
		assertTrue(first.isFinishing());

		// The count of shown dialogs, taken before the second open, proves that none is added once
		// the key is set.
		int shown = ShadowDialog.getShownDialogs().size();
		Tips_Help second = openTip();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertTrue(second.isFinishing());
	}
}
