package com.obvotra.components.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The social photo source of the pick-photo dialog: runs the Facebook flow (Fb) and hands its
 * answer back, RESULT_OK with "chosenPhoto", the path of the picked photo's local copy.
 */
public class SocialPhotos extends Activity {

	private static final int FACEBOOK = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation Fb is already open.
		if (savedInstanceState == null)
			startActivityForResult(new Intent(this, Fb.class), FACEBOOK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}
}
