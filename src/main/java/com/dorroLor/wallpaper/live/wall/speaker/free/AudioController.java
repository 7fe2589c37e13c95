package com.dorroLor.wallpaper.live.wall.speaker.free;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.dorroLor.wallpaper.BoomServiceX;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import org.json.JSONArray;

/**
 * The Facebook fan flow and user messages.
 */
public class AudioController {

	public static final String FAN_PAGE_ID = "YOUR_FAN_PAGE_ID";

	/**
	 * The thread that waits to check the like; Settings wakes it when the user comes back.
	 */
	public static Thread likeChecker;

	public static class Now_Playing_List {
	}

	/**
	 * Posts a toast on the handler's thread; true shows it long.
	 */
	public static void sendToastUserMessage(Handler handler, final String message, final boolean isLong) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(BoomServiceX.globalContext, message,
						isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static Intent getOpenFacebookIntent(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + FAN_PAGE_ID));
	}

	/**
	 * Asks Facebook whether the signed-in user likes the fan page. Blocks, so it is called off the
	 * main thread; any error counts as no.
	 */
	public static boolean checkIfLikes(Context context) {
		Response response = new Request(Session.getActiveSession(), "me/likes/" + FAN_PAGE_ID, null,
				HttpMethod.GET).executeAndWait();
		if (response.getError() != null) {
			return false;
		}
		JSONArray likes = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
		return likes != null && likes.length() > 0;
	}

	/**
	 * Posts the parameters to the user's wall and tells the user how it went. Blocks like
	 * checkIfLikes.
	 */
	public static void publishToFacebookWall(Context context, Handler handler, Bundle postParams) {
		Response response = new Request(Session.getActiveSession(), "me/feed", postParams,
				HttpMethod.POST).executeAndWait();
		if (response.getError() == null) {
			sendToastUserMessage(handler, "Shared on your Facebook wall.", false);
		} else {
			sendToastUserMessage(handler, "Could not share on Facebook: " + response.getError().getErrorMessage(), false);
		}
	}
}
