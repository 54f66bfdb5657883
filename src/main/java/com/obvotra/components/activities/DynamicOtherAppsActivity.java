/*
 * Shows the other-apps screen by hosting an OtherAppsFragment in a plain FrameLayout created in
 * code, with the up button acting as back.
 */
package com.obvotra.components.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvotra.components.R;
import com.obvotra.components.utils.Utils;

public class DynamicOtherAppsActivity extends ActionBarActivity {
	/**
	 * The FrameLayout's id; the fragment is added to this container id.
	 */
	private static final int CONTENT_VIEW_ID = 10101010;
	
	/** Called when the activity is first created. */
	@Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         
         Utils.setTitleSupport(this, getString(R.string.try_our_apps), 0);
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);

         FrameLayout fr = new FrameLayout(this);
         fr.setId(CONTENT_VIEW_ID);

         setContentView(fr, new ViewGroup.LayoutParams(
                 ViewGroup.LayoutParams.FILL_PARENT,
                 ViewGroup.LayoutParams.FILL_PARENT));
         
         // On recreation the fragment manager restores the fragment itself, so it is added only on
         // a fresh start.
         if (savedInstanceState == null) {
           Fragment newFragment = OtherAppsFragment.getInstance();
           FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
           ft.add(CONTENT_VIEW_ID, newFragment).commit();
         }
     }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;

		switch (item.getItemId()) {
			// The action bar's up button behaves like the back key.
			case android.R.id.home:
				onBackPressed();
				res = true;
				break;
			default:
				res = super.onOptionsItemSelected(item);

		}
		return res;
	}
}
