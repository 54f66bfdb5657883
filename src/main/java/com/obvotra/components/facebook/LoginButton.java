package com.obvotra.components.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.obvotra.components.R;

/**
 * The sign-in button of layout fbmain. A tap signs in with the photo permissions, or signs out when
 * the session is valid; the session is saved or cleared and SessionEvents are fired.
 */
public class LoginButton extends Button {

	// Own albums and photos (Fb's "my albums"), and friends' photos (Fb's "friends").
	private static final String[] PERMISSIONS = new String[] {"user_photos", "friends_photos"};
	private Activity mActivity;
	private Facebook mFb;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, Facebook fb) {
		mActivity = activity;
		mFb = fb;
		setLabel();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFb.isSessionValid()) {
					SessionEvents.onLogoutBegin();
					mFb.logout(mActivity);
					FbSessionStore.clear(mActivity);
					SessionEvents.onLogoutFinish();
				} else {
					mFb.authorize(mActivity, PERMISSIONS, new LoginDialogListener());
				}
				setLabel();
			}
		});
	}

	private void setLabel() {
		setText(mFb.isSessionValid() ? R.string.fb_logout : R.string.fb_login);
	}

	private class LoginDialogListener implements Facebook.DialogListener {

		@Override
		public void onComplete(Bundle values) {
			FbSessionStore.save(mFb, mActivity);
			SessionEvents.onLoginSuccess();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}
	}
}
