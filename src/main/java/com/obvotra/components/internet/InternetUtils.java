package com.obvotra.components.internet;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotra.components.R;
import com.obvotra.components.dialogs.AppCustomDialog;
import com.obvotra.components.utils.Utils;

/**
 * Checks the internet connection and shows a dialog requesting internet if
 * there is none
 */
public class InternetUtils {

	/**
	 * Only one dialog is tracked; each call replaces it, and retry and dismissDialog act on the
	 * latest one.
	 */
	static AppCustomDialog dialog = null;

	/**
	 * Shows the no-internet dialog
	 * @param a Activity it belongs to
	 */
	public static void showNoInternetDialog(final Activity a) {
		// A failing dismiss is logged and ignored so the new dialog is still built.
		try {
			// if the dialog is open, close it
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			Utils.log_e("internetUtils", "error in dialog dismiss");
		}

		// initialize the dialog
		String title = a.getString(R.string.no_internet_title);
		LinearLayout lil = new LinearLayout(a);
		lil.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(a);
		message.setText(a.getString(R.string.no_internet));
		message.setWidth(240);
		message.setPadding(4, 0, 4, 10);
		lil.addView(message);

		Runnable retry = new Runnable() {
			@Override
			public void run() {
				// Retry dismisses only when a connection is found; otherwise the dialog is left as
				// it is.
				if (isInternetOn(a))
					dialog.dismiss();
			}
		};
		String retry_button = a.getString(R.string.retry);

		Runnable positive_action = null;
		String positive = "";
		Runnable negative_action = null;
		String negative = "";
		dialog = new AppCustomDialog(a, title, lil, retry, retry_button,
				positive_action, positive, negative_action, negative,
				LinearLayout.VERTICAL, 0, 0);

		// show the dialog
		try {
			// A failure to show is logged and not rethrown, so callers never see it.
			dialog.show();
		} catch (Exception e) {
			Utils.log_d("InternetCheck",
					"Your internet is not connected and there is no activity to show dialog");
		}

	}

	/**
	 * Checks if the device has an internet connection
	 * @param context 
	 * @return true if there is an internet connection
	 */
	public static boolean isInternetOn(Context context) {
		// Starts true, so a null context reports a connection.
		boolean is_connected = true;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// test for connection
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// test if null for connection
			if ((netInfo == null) || (!netInfo.isConnected())) {
				is_connected = false;
			}

		}
		return is_connected;
	}

	/**
	 * Returns a runnable to show the internet dialog
	 * @param a activity where the dialog should be added
	 * @return runnable which shows the dialog when run
	 */
	public static Runnable noInternetDialogThread(final Activity a) {
		// Nothing is shown here; the dialog appears only when the returned Runnable is run.
		return new Runnable() {

			@Override
			public void run() {
				showNoInternetDialog(a);
			}

		};
	}

	/**
	 * Dismiss the dialog
	 */
	public static void dismissDialog() {
		// if the dialog is open, close it
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

}
