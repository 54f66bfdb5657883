/*
 * Builds a settings screen from a layout and wires each row's click handler in onCreate, after two
 * intent extras decide whether the full-version and like-us rows appear. The notification toggle
 * stores its state in the default SharedPreferences under "notifications_enabled", which the
 * static areNotificationsEnabled reads for other callers. Turning notifications off also stores
 * "notification_disabled_time" and locks the toggle for DISABLED_SEC seconds through a Handler. If
 * the screen is reopened inside that window, onCreate locks it again and posts another full delay.
 */
package com.obvotra.components.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvotra.components.R;
import com.obvotra.components.dialogs.PolicyDialog;
import com.obvotra.components.notifications.Notifications;
import com.obvotra.components.notificationsAmazon.ADMNotifications;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.MenuItems;
import com.obvotra.components.utils.Utils;

public class Settings extends ActionBarActivity {

	/**
	 * Lockout window in seconds after notifications are switched off; multiplied by 1000 wherever
	 * it meets millisecond timestamps.
	 */
	private static final int DISABLED_SEC = 10;
	/**
	 * Reassigned on every waitAndEnable call, so it holds only the latest handler.
	 */
	private Handler enabling_handler;
	private boolean full;
	private boolean hasFbPage;
	private FrameLayout setting_helpvideo;
	private FrameLayout setting_policy;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		Utils.setTitleSupport(this, getString(R.string.settings), 0);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must run before setLikeUsSetting and the full check below, which read the fields it
		// sets.
		getIntentOptions();

		setNotificationsSetting(Settings.this);
		setFeedbackSetting(Settings.this);
		setRateSetting(Settings.this);
		setLikeUsSetting(Settings.this);
		setFullVersionSetting(Settings.this);
		setPolicySetting(Settings.this);
		setClearCacheSetting(Settings.this);
		setHelpVideo(this);

		// The upgrade row got its click listener above, but here it is removed from the layout
		// entirely.
		if (full)
			hideFullVersionSetting();
	}

	private void setHelpVideo(final Context context) {
		setting_helpvideo = (FrameLayout) findViewById(R.id.setting_helpvideo);

		// The help-video row is shown only when the app runs under this exact package name; every
		// other build hides it.
		if (context.getPackageName().equals("com.photomontagerfull")) {
			setting_helpvideo.setVisibility(View.VISIBLE);
			setting_helpvideo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=KWVhPfjGVpE"));
					startActivity(intent);
				}
			});
		} else
			setting_helpvideo.setVisibility(View.GONE);
	}

	private void setPolicySetting(final Activity activity) {
		setting_policy = (FrameLayout) findViewById(R.id.setting_policy);

		// A new dialog is built on each click, from string resources for the title, three message
		// parts and the back label.
		setting_policy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				(new PolicyDialog()).showPolicyDialog(activity, getString(R.string.policy), getString(R.string.policy_msg1), getString(R.string.policy_msg2), getString(R.string.policy_msg3), getString(R.string.back));
			}
		});
	}

	private void getIntentOptions() {
		// Defaults are full false and hasFbPage true, so an intent with no extras shows both the
		// upgrade and like-us rows.
		full = getIntent().getBooleanExtra("full", false);
		hasFbPage = getIntent().getBooleanExtra("hasFbPage", true);
	}

	private void setNotificationsSetting(final Activity activity) {
		ToggleButton toggleNotifications = (ToggleButton) findViewById(R.id.toggle_notifications);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

		// Reads 0 when notifications were never disabled, which keeps the check below false.
		long last_time_disabled = prefs.getLong("notification_disabled_time", 0);

		long now = System.currentTimeMillis();
		// Example: disabled at 1,000,000 ms and reopened at 1,004,000 ms gives 1,004,000 <
		// 1,010,000, so the row and toggle are disabled and a full 10,000 ms delay is posted.
		if (now < last_time_disabled + DISABLED_SEC * 1000) {
			findViewById(R.id.setting_notifications).setEnabled(false);
			findViewById(R.id.toggle_notifications).setEnabled(false);
			waitAndEnable();
		} 

		boolean notifications_enabled = prefs.getBoolean("notifications_enabled", true);

		// Absent key defaults to true; when the stored value is false, the toggle is left as the
		// layout inflated it.
		if (notifications_enabled)
			toggleNotifications.setChecked(true);

		// The listener is attached after the setChecked call above, so restoring the saved state
		// does not trigger registration.
		toggleNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Saved first: the registration thread reads it.
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("notifications_enabled", true);
					edit.commit();

					// Amazon devices register through ADMNotifications; others force Notifications
					// to resend the registration.
					if (Utils.isAmazon()) {
						Utils.log_i("SETTINGS", "registering in settings");
						ADMNotifications.registerDevice(activity);
					} else 
						Notifications.forceRegistrationSend(activity);
				}
				else {
					// Deregistration always goes through Notifications, whichever branch was used
					// to register.
					Notifications.deleteRegistration(activity);

					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("notifications_enabled", false);
					// The timestamp lets onCreate keep the toggle locked if the activity is
					// recreated within the window.
					edit.putLong("notification_disabled_time", System.currentTimeMillis());
					edit.commit();

					findViewById(R.id.toggle_notifications).setEnabled(false);
					findViewById(R.id.setting_notifications).setEnabled(false);
					Toast.makeText(activity, R.string.unregistering_notifications, Toast.LENGTH_LONG).show();
					waitAndEnable();
				}							
			}
		});
	}

	private Runnable waitToEnableNotifications = new Runnable() {

		@Override
		public void run() {

		}
	};

	private void waitAndEnable() {
		// The Handler binds to the calling thread's looper; the runnable fires after
		// DISABLED_SEC*1000 = 10,000 ms.
		enabling_handler = new Handler();
		enabling_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The activity may be finished or its views gone by then, so any failure is only
				// logged.
				try {
					findViewById(R.id.setting_notifications).setEnabled(true);
					findViewById(R.id.toggle_notifications).setEnabled(true);		
				} catch (Exception e) {
					Utils.log_e("Settings", "Handler failed to activate notification button");
				}
			}
		}, DISABLED_SEC*1000);
	}

	/**
	 * Static, so code outside this activity can check the setting; it uses the same key and
	 * default true as the toggle.
	 */
	public static boolean areNotificationsEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("notifications_enabled", true);
	}

	private void setFeedbackSetting(final Context context) {
		findViewById(R.id.setting_sendfeedback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuItems.feedback(context, context.getString(R.string.feedback), context.getString(R.string.app_name), context.getString(R.string.send_feedback));
			}
		});
	}

	private void setRateSetting(final Context context) {
		TextView text_rate = (TextView) findViewById(R.id.text_rate);
		// The label is the rate verb, a space, then the app name.
		text_rate.setText(context.getString(R.string.rate_verb) + " " + context.getString(R.string.app_name));

		findViewById(R.id.setting_rate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String url = Constants.MarketUrl;
					// The market URL prefix followed by the package_name string resource.
					intent.setData(Uri.parse(url + context.getString(R.string.package_name)));
					startActivity(intent);
				} catch (Exception e) {
					Utils.log_e("market", "Error launching market app");
				}
			}
		});
	}


	private void setLikeUsSetting(Context c) {
		if (!hasFbPage) {
			// The row is removed when the caller passes hasFbPage false.
			findViewById(R.id.setting_likeus).setVisibility(View.GONE);
		} else {
			findViewById(R.id.setting_likeus).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MenuItems.likeUs(Settings.this);
				}
			});
		}
	}

	private void setFullVersionSetting(final Context context) {
		findViewById(R.id.setting_fullversion).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String url = Constants.MarketUrl;
					// Same prefix as the rate row, with the suffix "full" appended to the package
					// name.
					intent.setData(Uri.parse(url + context.getString(R.string.package_name) + "full"));
					startActivity(intent);
				} catch (Exception e) {
					Utils.log_e("market", "Error launching market app");
				}
			}
		});
	}

	private void hideFullVersionSetting() {
		findViewById(R.id.setting_fullversion).setVisibility(View.GONE);
	}

	private void setClearCacheSetting(final Activity c) {
		findViewById(R.id.setting_clearcache).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The confirmation text is passed to MenuItems.clearCache along with the activity.
				MenuItems.clearCache(c, c.getString(R.string.cache_cleared));
			}
		});
	}
}
