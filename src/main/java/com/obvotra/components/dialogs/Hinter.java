/*
 * Shows one-time hint dialogs. Each hint's shown/hidden state is stored under its index key in a
 * private "hinter" SharedPreferences file. hinter_dialog builds and shows a hint only while that
 * key is false or missing. "Don't show again" sets the key to true, and OK only closes the hint,
 * so it comes back next time. The buttons dismiss the static dialog field, which hinter_dialog
 * sets to the dialog it builds.
 */
package com.obvotra.components.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotra.components.R;
import com.obvotra.components.utils.Utils;

public class Hinter {
    /**
     * Holds the dialog from the latest hinter_dialog call, and both button Runnables dismiss it.
     */
    static AppCustomDialog dialog = null;

    public static AppCustomDialog hinter(final Activity activity, final SharedPreferences.Editor editor, final String index, String title, String msg, String msg2) {

        LinearLayout content = new LinearLayout(activity);
        content.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setGravity(Gravity.CENTER);
        content.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(activity);
        textView.setText(msg);
        textView.setTextSize(16);
        textView.setPadding(Utils.dpToPixels(activity, 4), Utils.dpToPixels(activity, 5), Utils.dpToPixels(activity, 4), Utils.dpToPixels(activity, 5));
        content.addView(textView);

        TextView textView2 = new TextView(activity);
        textView2.setText(msg2);
        textView2.setTextSize(16);
        textView2.setPadding(Utils.dpToPixels(activity, 4), Utils.dpToPixels(activity, 5), Utils.dpToPixels(activity, 4), Utils.dpToPixels(activity, 5));
        content.addView(textView2);

        Runnable action = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };


        Runnable action2 = new Runnable() {
            @Override
            public void run() {
                // A null editor skips saving the flag, but the dialog still closes.
                if (editor != null) {
                    editor.putBoolean(index, true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        };

        // A null third action hides the third button.
        Runnable action3 = null;

        String r_text = activity.getString(R.string.ok);
        String r2_text = activity.getString(R.string.dont_show_again);
        String r3_text = "";

        return new AppCustomDialog(activity, title, content, action, r_text, action2, r2_text, action3, r3_text, LinearLayout.VERTICAL, 0, 0);
    }

    public static void hinter_dialog(Activity mActivity, String index, String title, String msg, String msg2) {
        // Hints use their own private "hinter" file, separate from the default preferences, and
        // the index string is the key.
        final SharedPreferences mSharedPref = mActivity.getApplicationContext().getSharedPreferences("hinter", Context.MODE_PRIVATE);

        // A missing key reads as false, so a new index is always shown once.
        if (!mSharedPref.getBoolean(index, false)) {
            final SharedPreferences.Editor editor_hinter = mSharedPref.edit();
            dialog = hinter(mActivity, editor_hinter, index, title, msg, msg2);
            dialog.show();
            editor_hinter.commit();
        }
    }
}
