/*
 * Shows a tips dialog from a transparent activity and remembers, for each tip, whether the user
 * opted out. onCreate stores this instance in the static TipsScreen and restyles its window. It
 * then passes the Intent's Tips text and Key to showTips, together with BoomServiceX's shared
 * preferences. showTips either finishes TipsScreen at once, when the flag for that key is already
 * true, or shows a dialog whose OK and cancel paths both finish it. onDestroy clears TipsScreen,
 * so later callbacks find null and skip finishing.
 */
package com.dorroLor.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Tips_Help extends Activity {

    /**
     * Static handle to the live instance, so the callbacks in the static showTips can close it;
     * null when no instance is alive.
     */
    public static Activity TipsScreen;
    static Context globalContext = null;
    Cursor globalCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalContext = this;
        TipsScreen = this;

        Intent TipsIntent = getIntent();

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);

            window = getWindow();
            // A ColorDrawable made without arguments has color 0, which is fully transparent, so
            // only the dialog is visible.
            window.setBackgroundDrawable(new ColorDrawable());
            // The window wraps its content and is translucent. FLAG_NOT_TOUCH_MODAL lets touches
            // outside it reach the windows behind. The type given in this constructor is replaced
            // by TYPE_SYSTEM_ALERT two lines below.
            WindowManager.LayoutParams attrs = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            KeyboardView mInputView = new KeyboardView(globalContext, null);
            attrs.token = mInputView.getWindowToken();
            attrs.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            window.setAttributes(attrs);


            // Tips is the dialog text, and Key names the boolean preference that stores the
            // opt-out for that tip.
            if (TipsIntent != null) {
                showTips(TipsIntent.getStringExtra("Tips"), TipsIntent.getStringExtra("Key"), globalContext, BoomServiceX.sharedMediaPrefs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static TextView txtEmpty;
    public static LinearLayout linAboutBoom;


    public static WebView webAbout;


    public static Window window;


    /**
     * Reads the opt-out flag for tipsKey, defaulting to false so that a tip never dismissed with
     * the box checked is shown. Any exception is printed and leaves TipsScreen open.
     */
    public static void showTips(String Tips, final String tipsKey, final Context tempContext, final SharedPreferences DSPPrefs) {
        try {
            boolean hideTips = DSPPrefs.getBoolean(tipsKey, false);

            if (!hideTips) {
                AlertDialog.Builder genericDialog = new AlertDialog.Builder(tempContext);
                genericDialog.setTitle("Tips");

                LinearLayout linLayout = new LinearLayout(tempContext);
                TextView txtTips = new TextView(tempContext);
                final CheckBox chktxtDisableTip = new CheckBox(tempContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // The font is 12 unless the relevant screen side reaches 800 pixels: the height in
                // landscape, the width in portrait. For example, a portrait display 800 pixels
                // wide gets 14, while one 720 wide keeps 12.
                int fontSize = 12;
                // BoomServiceX.metrics is shared and created on first use, then refilled from the
                // current display on every call.
                if (BoomServiceX.metrics == null) {
                    BoomServiceX.metrics = new DisplayMetrics();
                }
                Display display = ((WindowManager) tempContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                display.getMetrics(BoomServiceX.metrics);
                if (tempContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (BoomServiceX.metrics.heightPixels >= 800) {
                        fontSize = 14;
                    }
                } else {
                    if (BoomServiceX.metrics.widthPixels >= 800) {
                        fontSize = 14;
                    }
                }

                params.setMargins(10, 0, 10, 0);
                txtTips.setTextSize(fontSize);
                txtTips.setLayoutParams(params);
                txtTips.setTextColor(Color.WHITE);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(10, 0, 10, 0);
                chktxtDisableTip.setTextSize(fontSize);
                chktxtDisableTip.setTextColor(Color.WHITE);
                chktxtDisableTip.setLayoutParams(params2);


                linLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                linLayout.setOrientation(LinearLayout.VERTICAL);


                txtTips.setText(Tips);
                chktxtDisableTip.setText("Do not show this in the future");

                linLayout.addView(txtTips);
                linLayout.addView(chktxtDisableTip);

                genericDialog.setView(linLayout);


                // Only OK records the opt-out. Dismissing the dialog any other way saves nothing
                // and finishes TipsScreen too.
                genericDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (chktxtDisableTip.isChecked()) {
                            // commit writes the flag synchronously, so the next showTips for this
                            // key already finds true and skips the dialog.
                            DSPPrefs.edit().putBoolean(tipsKey, true).commit();
                        }

                        try {
                            if (TipsScreen != null) {
                                // The host activity is closed as well, since it exists only to
                                // carry this dialog.
                                TipsScreen.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                });

                // Covers the back key and any other cancel of the dialog.
                genericDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (TipsScreen != null) {
                            TipsScreen.finish();
                        }
                    }
                });

                genericDialog.show();
            } else {
                // For an opted-out tip no dialog is shown, and the empty host activity is closed
                // right away.
                try {
                    if (TipsScreen != null) {
                        TipsScreen.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that showTips callbacks arriving after destruction see null and do not try to
        // finish this instance.
        TipsScreen = null;
    }
}
