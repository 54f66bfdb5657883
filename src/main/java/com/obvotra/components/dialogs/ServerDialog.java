/*
 * Builds, without showing, a dialog that lists the servers from Constants as radio buttons and
 * returns it to the caller. Building it checks the first entry and already sets
 * Constants.ServerPage to that server, so the global choice is reset even if the user later
 * cancels. The OK action finds the index of the checked button, stores the matching server in
 * Constants.ServerPage and then runs the caller's callback. Cancel only dismisses.
 */
package com.obvotra.components.dialogs;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obvotra.components.R;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Utils;

public class ServerDialog {

	static AppCustomDialog dialog = null;

	public static AppCustomDialog server_dialog(final Activity activity,
			final Runnable onServerChosen) {

		String title = activity.getString(R.string.choose_server);

		RadioButton buttons[] = new RadioButton[Constants.serversList_count];

		final RadioGroup rg = new RadioGroup(activity);

		// Buttons are added in list order, so child index i matches serversList[i]; checking child
		// 0 afterwards needs serversList_count to be at least 1.
		for (int i = 0; i < Constants.serversList_count; i++) {

			buttons[i] = new RadioButton(activity);
			buttons[i].setText(Constants.serversList[i]);
			buttons[i].setTextColor(activity.getResources().getColor(R.color.white));
			rg.addView(buttons[i]);
		}

		((RadioButton) rg.getChildAt(0)).setChecked(true);
		Constants.ServerPage = Constants.serversList[0];
		
		Runnable action = new Runnable() {
			
			@Override
			public void run() {
				
				// Returns -1 when nothing is checked. The buttons get no explicit ids, so the
				// match relies on the ids RadioGroup assigns as they are added.
				int id = rg.getCheckedRadioButtonId();

				if (id != -1) {
					int count = rg.getChildCount();
					
					for (int i=0; i<count; i++) {
						RadioButton rb = (RadioButton) rg.getChildAt(i);
						Utils.log_d("ServerDialog", i + " checked " + rb.isChecked() + " getid "  + rb.getId() + " id " + id);
						if (rb.isChecked() && rb.getId() == id) {
							Utils.log_d("ServerDialog", Constants.serversList[i]);
							Constants.ServerPage = Constants.serversList[i];
						}
					}
					// The callback runs after ServerPage is set, so it sees the new server.
					onServerChosen.run();
				} else
					Toast.makeText(activity, R.string.server,
							Toast.LENGTH_LONG).show();

				// Dismissed in both cases, including after the nothing-selected toast.
				dialog.dismiss();
			}
		};
		
		String r_text = activity.getString(R.string.ok);
		
		Runnable action2 = new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		};
		String r2_text = activity.getString(R.string.cancel);
		// Third action slot left empty: no runnable and no label.
		Runnable action3 = null;
		String r3_text = "";
		
		dialog = new AppCustomDialog(activity, title, rg, action, r_text, action2, r2_text,
                action3, r3_text, LinearLayout.VERTICAL, 0, 0);
		
		return dialog;
	}
}
