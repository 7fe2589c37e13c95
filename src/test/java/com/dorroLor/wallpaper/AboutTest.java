/*
 * Drives the About activity under Robolectric: each licence or changelog row is clicked, its
 * dialog text is compared with the whole raw resource, the positive Download button must be
 * visible only for rows given a link, and clicking it must start a view of that link. A second
 * test reads the summary of the version row.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorroLor.wallpaper.live.wall.speaker.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void licenceRowsShowTheirTextsAndOnlyGivenLinksDownload() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// Each row holds the list position, the raw resource its dialog must show, and the
		// download link or null; position 4 is not clicked.
		Object[][] rows = {
				{1, R.raw.lgpl21, "http://files.example/Sources/FFMPEG_Source.rar"},
				{2, R.raw.mpl11, "http://files.example/Sources/TagLig_Source.rar"},
				{3, R.raw.xiph, null},
				{5, R.raw.changelog, null}};
		for (Object[] row : rows) {
			shadowOf(about.getListView()).performItemClick((Integer) row[0]);
			// The click's work is posted to the main looper, so it is idled before the latest
			// dialog is read.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The text view is the first child of the first child of the dialog's view; changing
			// that layout breaks this cast chain.
			View text = ((ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getChildAt(0);
			InputStream raw = about.getResources().openRawResource((Integer) row[1]);
			// The \A delimiter makes Scanner return the whole stream as one token, so the full
			// text must match.
			assertEquals(new Scanner(raw).useDelimiter("\\A").next(), ((TextView) text).getText().toString());

			Button download = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			assertEquals("row " + row[0], row[2] != null, download.getVisibility() == View.VISIBLE);
			if (row[2] != null) {
				download.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(row[2], shadowOf(about).getNextStartedActivity().getDataString());
			}
		}
	}

	@Test
	public void versionRowShowsTheManifestsVersion() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// Position 6 holds the version row; the expected summary ties this test to the app's
		// version name and code.
		Preference version = (Preference) about.getListView().getAdapter().getItem(6);
		assertEquals("v1.0 build 1", version.getSummary().toString());
	}
}
