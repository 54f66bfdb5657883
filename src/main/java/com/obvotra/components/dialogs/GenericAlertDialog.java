package com.obvotra.components.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.obvotra.components.R;

/**
 * Class GenericAlertDialog: a plain alert with an OK button that only closes it
 */
public class GenericAlertDialog {

	/**
	 * An empty title shows none. context must be an Activity.
	 */
	public static void alert(String title, String message, Context context) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		if (title != null && !title.equals(""))
			bld.setTitle(title);
		bld.setMessage(message);
		bld.setNeutralButton(context.getString(R.string.ok_normal), null);
		bld.create().show();
	}
}
