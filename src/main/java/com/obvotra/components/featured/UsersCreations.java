/*
 * Shows the shared UserCreationsAdapter in a full-screen grid. The column width comes from a
 * thumbnail size stored in the default preferences under thumbSize_UserCreations. onCreate reads
 * that size, sizes the columns and queues a one-shot layout listener that centres the columns with
 * left padding. It then attaches the adapter and loads the first page. The options menu cycles the
 * size, saves it and repeats the sizing, padding and first-page steps.
 */
package com.obvotra.components.featured;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obvotra.components.R;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Utils;

public class UsersCreations extends ActionBarActivity {

	private GridView gv;

	private UserCreationsAdapter creations_adapter;
	/**
	 * Thumbnail edge in dp, converted to pixels for the column width; the menu cycle uses 60, 80,
	 * 100, 160 and 280.
	 */
	private int thumbSize;

	/**
	 * Registers a listener that runs after the next layout pass, when the view's width is known.
	 * It applies the computed left padding to the grid and then unregisters itself, so it runs
	 * once per call.
	 */
	private void setListLeftPadding(final int view_resource) {
		final View myView = findViewById(view_resource);

		final ViewTreeObserver vto = myView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
            @Override
			public void onGlobalLayout() {
				gv.setPadding(leftRealPadding(view_resource),0,0,0);

				// removeOnGlobalLayoutListener exists only from API 16, so older releases use the
				// deprecated name. Once the view is attached, vto is merged into the window's
				// observer and no longer alive; the listener is removed from that one then.
				if(Constants.SDK<Build.VERSION_CODES.JELLY_BEAN){
					if(vto.isAlive()) 
						vto.removeGlobalOnLayoutListener(this);
					else myView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					if(vto.isAlive()) 
						vto.removeOnGlobalLayoutListener(this);
					else myView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		} );
	}

	public int leftRealPadding(final int view_resource) {
		int dw = findViewById(view_resource).getWidth();
		// The width left over after whole columns is halved so the columns sit centred: a 1000 px
		// layout with 240 px columns leaves 1000 % 240 = 40, giving 20 px of left padding.
		return (dw % Utils.dpToPixels(this, thumbSize)) / 2;
	}

	@Override
	protected void onDestroy() {
		creations_adapter.cleanAdapter();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.users_creations_grids);

        Utils.setTitleSupport(this, getString(R.string.users_creations), 0);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		thumbSize = Utils.updateThumbsize(this, prefs, "thumbSize_UserCreations");

		creations_adapter = UserCreationsAdapter.getInstance(this, true);
		gv = (GridView) findViewById(R.id.userscreations_gridview);

		gv.setColumnWidth(Utils.dpToPixels(this, thumbSize));
		// AUTO_FIT with NO_STRETCH keeps every column exactly thumbSize wide and leaves the
		// remainder unused, which is the space leftRealPadding splits.
		gv.setNumColumns(GridView.AUTO_FIT);
		gv.setStretchMode(GridView.NO_STRETCH);

		setListLeftPadding(R.id.userscreations_layout);

		gv.setAdapter(creations_adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position, not a creation id, is sent as the id extra.
                Intent i = new Intent(getApplicationContext(), ScreenSlidePage.class);
                i.putExtra("id", position);
                startActivity(i);
			}
		});

		getFirstPage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.userscreations_menu, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.userscreations_change_size), MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		int itemId = item.getItemId();

		if (itemId == R.id.userscreations_change_size) {
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			editor = prefs.edit();

			// Steps through 60, 80, 100, 160 and 280, then wraps back to 60; any other current
			// value also restarts at 60.
			if (thumbSize == 60) {
				editor.putInt("thumbSize_UserCreations", 80);
				thumbSize = 80;
			}
			else if (thumbSize == 80) {
				editor.putInt("thumbSize_UserCreations", 100);
				thumbSize = 100;
			}
			else if (thumbSize == 100) {
				editor.putInt("thumbSize_UserCreations", 160);
				thumbSize = 160;
			}
			else if (thumbSize == 160) {
				editor.putInt("thumbSize_UserCreations", 280);
				thumbSize = 280;
			}
			else if (thumbSize == 280) {
				editor.putInt("thumbSize_UserCreations", 60);
				thumbSize = 60;
			}
			else {
				editor.putInt("thumbSize_UserCreations", 60);
				thumbSize = 60;
			}

			// commit writes synchronously. The adapter and column width then get the new size, a
			// new padding pass is queued and the first page is reloaded.
			editor.commit();
			creations_adapter.setThumbsize(thumbSize);
			gv.setColumnWidth(Utils.dpToPixels(this, thumbSize));

			setListLeftPadding(R.id.userscreations_layout);

			getFirstPage();
		}
		return super.onOptionsItemSelected(item);
	}

	private void clearAdapter()
	{
		// Fetches the shared adapter without the force flag used in onCreate, reattaches and
		// notifies it, and also notifies the slide pager adapter when one exists.
		creations_adapter = UserCreationsAdapter.getInstance(this, false);
		gv.setAdapter(creations_adapter);
		creations_adapter.notifyDataSetChanged();

		if(ScreenSlidePagerAdapter.get()!=null)
			ScreenSlidePagerAdapter.get().notifyDataSetChanged();
	}


	/**
	 * Rebinds the adapter, then asks it for its next page; runs on create and after every size
	 * change.
	 */
	public synchronized void getFirstPage() {
		clearAdapter();
		creations_adapter.getNextPage();
	}
}
