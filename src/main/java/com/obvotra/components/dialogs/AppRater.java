/*
 * Counts app launches in the default SharedPreferences and shows a rating dialog. increase_counter
 * adds one to "launch_count", and app_launched only reads that count, so the two are called
 * separately. The prompt appears at exactly 100 launches, or after at least 20 launches and 10
 * days since the first launch unless "dontshowagain" is set. The dialog's buttons open the market
 * page, dismiss the dialog ("remind later") or set "dontshowagain" ("no thanks").
 */
package com.obvotra.components.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotra.components.R;
import com.obvotra.components.utils.Utils;

public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 10;
    private final static int LAUNCHES_UNTIL_PROMPT = 20;
    /**
     * Holds the last dialog built by showRateDialog, and all three button Runnables dismiss it.
     */
    AppCustomDialog dialog = null;


    /**
     * Placeholders that app_launched overwrites; a direct call to showRateDialog uses whatever
     * values are set at that moment.
     */
    private String app_title = "TEST_TITLE";
    private String app_name = "TEST_NAME";


	/**
	 * A missing key counts from 0, so the first call stores 1. commit writes the new count before
	 * the method returns.
	 */
	public static void increase_counter(Context mContext) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        final SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("launch_count", 0) + 1;

        Utils.log_i("apprate", "launch count "+launch_count);

        editor.putLong("launch_count", launch_count);
        editor.commit();
	}

    public void app_launched(final Activity activity, String app_title, String app_name) {
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    	this.app_title = app_title;
        this.app_name = app_name;

        final SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0);

        // Fires at exactly 100 launches, before the dontshowagain check, so this prompt ignores
        // that flag; the check below then shows no second prompt.
        if (launch_count == 100)
            showRateDialog(activity, editor).show();

        if (prefs.getBoolean("dontshowagain", false))
            return ;

        // A value of 0 means no first launch has been recorded yet. The current time is then saved
        // through the editor and written by the commit at the end.
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // The delay is 10*24*60*60*1000 = 864,000,000 ms, which still fits in an int. For example,
        // 25 launches with a first launch 11 days ago shows the prompt, but 9 days ago does not.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT && launch_count != 100)
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
                showRateDialog(activity, editor).show();

        editor.commit();
    }

    /**
     * Stores the dialog in the field that the button Runnables dismiss, so the most recently
     * built dialog is the one closed.
     */
    public AppCustomDialog showRateDialog(final Activity activity, final SharedPreferences.Editor editor) {    	
        
    	String title = activity.getString(R.string.rate_verb)+" "+app_title+"!";
        
    	LinearLayout content = new LinearLayout(activity);
    	content.setOrientation(LinearLayout.VERTICAL);
    	content.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
    	content.setGravity(Gravity.CENTER);
    	TextView textView = new TextView(activity);
    	textView.setText(activity.getString(R.string.rate1)+" "+app_title+" "+activity.getString(R.string.rate2));
    	textView.setPadding(4, 0, 4, 10);
    	content.addView(textView);
    	
    	Runnable action = new Runnable() {
			@Override
			public void run() {
				// Builds the market URI from app_name, used as the package id.
				// FLAG_ACTIVITY_NEW_TASK starts the store in its own task.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_name));
		        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);
				dialog.dismiss();
			}
		};
		String r_text = activity.getString(R.string.rate_verb)+" "+app_title;
    	Runnable action2 = new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		};
		String r2_text = activity.getString(R.string.remind_later);
		Runnable action3 = new Runnable() {
			@Override
			public void run() {
				// "No thanks" writes "dontshowagain" through the same editor that app_launched
				// passed in.
				if (editor != null) {
		        	editor.putBoolean("dontshowagain", true);
		        	editor.commit();
		            dialog.dismiss();
		        }
			}
		};
		String r3_text = activity.getString(R.string.no_thanks);

		dialog = new AppCustomDialog(activity, title, content, action, r_text, action2, r2_text, action3, r3_text, LinearLayout.VERTICAL, 0, 0);

        return dialog;
    }

}
