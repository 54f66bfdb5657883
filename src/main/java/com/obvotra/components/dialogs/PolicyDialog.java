/*
 * Shows a policy text with clickable links in an AppCustomDialog that has a single back button.
 * Each method builds an HTML string from the three given messages plus fixed links, puts it into a
 * TextView inside a centred vertical LinearLayout, and hands that layout to the dialog. The two
 * methods differ only in the joining punctuation and in the fixed links they append. The dialog is
 * kept in a static field so the back runnable can reach it.
 */
package com.obvotra.components.dialogs;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotra.components.utils.Utils;

/**
 * Dialog that shows the privacy policy
 */
public class PolicyDialog {

	/**
	 * Shared by both methods and overwritten on each call; the back runnable reads it when tapped,
	 * not when it is created.
	 */
	static AppCustomDialog dialog = null;
	
	/**
	 * Shows the policy dialog
	 */
	public void showPolicyDialog(final Activity activity, String policyTitle,
			String policy_msg1, String policy_msg2, String policy_msg3, 
			String button_back) {

		// Layout of the text: policy_msg1, a link whose text is policy_msg2, then policy_msg3
		// followed by fixed credit links.
		String policy_msg = policy_msg1
				+ ", <a href=" + "http://privacy-site.example/privacy.html" + ">"
				+ policy_msg2 + "</a>. " + policy_msg3
				+ " <a href=http://www.imagemagick.org/script/index.php>Imagemagick</a>"
				+ ", <a href=http://www.gimp.org/>GIMP</a>"
				+ ", <a href=http://gmic.sourceforge.net/>G'MIC</a>.";

		LinearLayout ll = new LinearLayout(activity);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ll.setGravity(Gravity.CENTER);

		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(activity);
		// Html.fromHtml turns the anchors into link spans; without the movement method set below
		// they would show but not respond to taps.
		tv.setText(Html.fromHtml(policy_msg));

		tv.setTextSize(16);
		// Padding of 4dp left and right and 5dp top and bottom, converted to pixels for this
		// activity's screen density.
		tv.setPadding(Utils.dpToPixels(activity, 4),
				Utils.dpToPixels(activity, 5), Utils.dpToPixels(activity, 4),
				Utils.dpToPixels(activity, 5));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		ll.addView(tv);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		};

		// Passes the layout, the back runnable and its label, with null runnables and empty labels
		// in the two remaining action slots.
		dialog = new AppCustomDialog(activity, policyTitle, ll, r,
				button_back, null, "", null, "", LinearLayout.VERTICAL, 0, 0);

		dialog.show();
	}

	public void showPixanimPolicyDialog(final Activity activity, String policyTitle,
			String policy_msg1, String policy_msg2, String policy_msg3, String button_back) {

		// Unlike showPolicyDialog, policy_msg1 is joined with a space rather than a comma, and a
		// different set of credit links is appended.
		String policy_msg = policy_msg1
				+ " <a href=" + "http://privacy-site.example/privacy.html" + ">"
				+ policy_msg2 + "</a>. " + policy_msg3
				+ " <a href=http://www.motionloops.com/>MotionLoops</a>"
				+ ", <a href=http://www.downloops.com/>Downloops</a>"
				+ ", <a href=http://www.freeloops.tv/>Freeloops</a>.";

		LinearLayout ll = new LinearLayout(activity);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ll.setGravity(Gravity.CENTER);

		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(activity);
		tv.setText(Html.fromHtml(policy_msg));

		tv.setTextSize(16);
		tv.setPadding(Utils.dpToPixels(activity, 4), Utils.dpToPixels(activity, 5), Utils.dpToPixels(activity, 4),
				Utils.dpToPixels(activity, 5));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		ll.addView(tv);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		};

		dialog = new AppCustomDialog(activity, policyTitle, ll, r,
				button_back, null, "", null, "", LinearLayout.VERTICAL, 0, 0);

		dialog.show();
	}
}
