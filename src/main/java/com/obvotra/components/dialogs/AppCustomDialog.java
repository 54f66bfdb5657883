/*
 * Builds a dialog from the dialog layout with an optional title, an optional icon, a view supplied
 * by the caller and up to three buttons. Each button is shown only when its Runnable is non-null,
 * and a click only runs that Runnable. The dialog closes only if the Runnable itself dismisses it.
 * The content view and the button row are placed in one vertical LinearLayout, which replaces
 * whatever the ScrollView held.
 */
package com.obvotra.components.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvotra.components.R;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.utils.Utils;

public class AppCustomDialog extends Dialog {

	public AppCustomDialog(final Activity activity, String title, View content, final Runnable action, String r_text, final Runnable action2, String r2_text,
			final Runnable action3, String r3_text, int buttonOrientation, int icon, int ok_icon)
	{
		super(activity);

		setOwnerActivity(activity);
		// requestFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException once content has been added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.dialog);

		BitmapHelper bitmapHelper = BitmapHelper.getInstance();

        // A null or empty title hides the whole title frame, not just the text.
        if (title == null || title.equals(""))
            findViewById(R.id.titledialog_frame).setVisibility(View.GONE);
        else
            ((TextView) findViewById(R.id.title_dialog)).setText(title);

        ScrollView scroll = (ScrollView) findViewById(R.id.scroll_content);
		// A ScrollView may hold only one direct child, so its layout children are cleared to make
		// room for ll_content, added at the end.
		scroll.removeAllViews();
		
		// An icon of 0 means no icon, and the ImageView keeps the visibility set in the layout.
		if (icon != 0) {
			ImageView icon_image = (ImageView) findViewById(R.id.icon);
			icon_image.setVisibility(View.VISIBLE);
			icon_image.setImageBitmap(bitmapHelper.decodeResource(activity.getResources(), icon));
		}

		LinearLayout ll_content = new LinearLayout(activity);
		LinearLayout.LayoutParams ll_content_p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll_content_p.gravity = Gravity.CENTER;
		ll_content.setLayoutParams(ll_content_p);
		ll_content.setOrientation(LinearLayout.VERTICAL);
		ll_content.setGravity(Gravity.CENTER);
		// The caller's view is added unchanged; if it already has a parent, addView throws an
		// IllegalStateException.
		ll_content.addView(content);
		
		LinearLayout ll_buttons = new LinearLayout(activity);
		LinearLayout.LayoutParams ll_buttons_p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_buttons_p.gravity = Gravity.BOTTOM;
		ll_buttons.setGravity(Gravity.CENTER);
		// The value goes straight to setOrientation, so callers pass LinearLayout.HORIZONTAL or
		// LinearLayout.VERTICAL.
		ll_buttons.setOrientation(buttonOrientation);
		ll_buttons.setLayoutParams(ll_buttons_p);
		
		
		// In a vertical row each button spans the full width and is 40dp tall.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.dpToPixels(activity, 40));
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.dpToPixels(activity, 40));

		// In a horizontal row each button gets a fixed width of 140dp so the buttons sit side by
		// side.
		if (buttonOrientation == LinearLayout.HORIZONTAL) {
			params = new LinearLayout.LayoutParams(
					Utils.dpToPixels(activity, 140),
					Utils.dpToPixels(activity, 40));
			params2 = new LinearLayout.LayoutParams(
					Utils.dpToPixels(activity, 140),
					Utils.dpToPixels(activity, 40));
		}
		// Puts a 3dp margin on every side of each button.
		params.setMargins(Utils.dpToPixels(activity, 3),
				Utils.dpToPixels(activity, 3),
				Utils.dpToPixels(activity, 3),
				Utils.dpToPixels(activity, 3));

		params2.setMargins(Utils.dpToPixels(activity, 3), 0,
				Utils.dpToPixels(activity, 3), 0);
		
		// All three buttons are always built with the same style; an unused one is set to GONE
		// below so it takes no space.
		Button button = new Button(activity);
		button.setPadding(Utils.dpToPixels(activity, 10), 0, Utils.dpToPixels(activity, 10), 0);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(activity.getResources().getColor(R.color.white));
		button.setBackgroundResource(R.drawable.button_draw);
		button.setLayoutParams(params);
		
		Button button2 = new Button(activity);
		button2.setPadding(Utils.dpToPixels(activity, 10), 0, Utils.dpToPixels(activity, 10), 0);
		button2.setGravity(Gravity.CENTER);
		button2.setTextColor(activity.getResources().getColor(R.color.white));
		button2.setBackgroundResource(R.drawable.button_draw);
		button2.setLayoutParams(params);
		
		Button button3 = new Button(activity);
		button3.setPadding(Utils.dpToPixels(activity, 10), 0, Utils.dpToPixels(activity, 10), 0);
		button3.setGravity(Gravity.CENTER);
		button3.setTextColor(activity.getResources().getColor(R.color.white));
		button3.setBackgroundResource(R.drawable.button_draw);
		button3.setLayoutParams(params);

		
		if (action != null) {
			button.setVisibility(View.VISIBLE);
			button.setText(r_text);
			// An ok_icon is drawn left of the text, and the side padding grows from 10dp to 30dp
			// to make room for it.
			if (ok_icon != 0) {
				button.setCompoundDrawablesWithIntrinsicBounds(ok_icon, 0, 0, 0);
                button.setPadding(Utils.dpToPixels(activity, 30), 0, Utils.dpToPixels(activity, 30), 0);
			}
			// The listener only runs action, so the dialog stays open unless action dismisses it.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.run();
				}
			});
		}
		else
			button.setVisibility(View.GONE);

		if (action2 != null) {
			button2.setVisibility(View.VISIBLE);
			button2.setText(r2_text);
			button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action2.run();
				}
			});
		}
		else
			button2.setVisibility(View.GONE);

		if (action3 != null) {
			button3.setVisibility(View.VISIBLE);
			button3.setText(r3_text);
			button3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action3.run();
				}
			});
		}
		else
			button3.setVisibility(View.GONE);

		// The order is fixed: button, button2, button3, running left to right or top to bottom.
		ll_buttons.addView(button);
		ll_buttons.addView(button2);
		ll_buttons.addView(button3);
		ll_content.addView(ll_buttons);
		scroll.addView(ll_content);
	}

}
