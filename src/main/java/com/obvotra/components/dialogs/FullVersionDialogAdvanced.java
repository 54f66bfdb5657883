/*
 * Shows an "unlock full version" dialog with up to two lines of text. The OK button opens
 * marketLink with ACTION_VIEW, and Cancel dismisses the dialog. The static dialog field holds the
 * dialog from the most recent call, and Cancel closes that one.
 */
package com.obvotra.components.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotra.components.R;
import com.obvotra.components.utils.Utils;

public class FullVersionDialogAdvanced {
    /**
     * Shared across calls, so the Cancel Runnable dismisses whichever dialog was shown last.
     */
    static AppCustomDialog dialog = null;
	public static void showLockedDialog(final Activity activity, final String marketLink, String getFullVersion, String getFullVersion2) {
		LinearLayout content = new LinearLayout(activity);
        content.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setGravity(Gravity.CENTER);
        content.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(activity);
        textView.setTextSize(16);
        textView.setPadding(Utils.dpToPixels(activity, 4), Utils.dpToPixels(activity, 5), Utils.dpToPixels(activity, 4), Utils.dpToPixels(activity, 5));
        TextView textView2 = new TextView(activity);
        textView2.setTextSize(16);
        textView2.setPadding(Utils.dpToPixels(activity, 4), Utils.dpToPixels(activity, 5), Utils.dpToPixels(activity, 4), Utils.dpToPixels(activity, 5));
        // A null text hides its TextView, which takes no space.
        if (getFullVersion != null)
            textView.setText(getFullVersion);
        else
            textView.setVisibility(View.GONE);
        if (getFullVersion2 != null)
            textView2.setText(getFullVersion2);
        else
            textView2.setVisibility(View.GONE);
        content.addView(textView);
        content.addView(textView2);
		
		Runnable action = new Runnable() {
			@Override
			public void run() {
				// Errors such as no app able to handle the link are logged here. OK does not
				// dismiss the dialog.
				try {
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
					marketLaunch.setData(Uri.parse(marketLink));
					activity.startActivity(marketLaunch);
				} catch (Exception e) {
                    Utils.log_e("market", "Error launching market app full");
				}
			}
		};
		Runnable action2 = new Runnable() {
			@Override
			public void run() {
                dialog.dismiss();
			}
		};
		// A null third action makes AppCustomDialog hide the third button, so the empty r3_text is
		// never shown.
		Runnable action3 = null;
		
		String r_text = activity.getString(R.string.ok);
		String r2_text = activity.getString(R.string.cancel);
		String r3_text = "";

        // The store icon is chosen by Utils.isAmazon.
        int icon = Utils.isAmazon() ? R.drawable.amazonandroid : R.drawable.playandroid;


        // R.drawable.unlock is passed as ok_icon, so it is drawn beside the OK text in a
        // horizontal button row.
        dialog = new AppCustomDialog(activity, activity.getString(R.string.get_full_version_short), content, action, r_text, action2, r2_text, action3, r3_text, LinearLayout.HORIZONTAL, icon, R.drawable.unlock);
        // Cancelable means the back key or a tap outside also closes the dialog.
        dialog.setCancelable(true);
        dialog.show();
	}

}
