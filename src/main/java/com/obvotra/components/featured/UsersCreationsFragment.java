/*
 * A fragment form of the user-creations grid, kept as one static instance that getInstance
 * replaces only when none exists or force is set. Creating an instance raises a static flag, which
 * the next onCreate passes to UserCreationsAdapter.getInstance and then clears. onCreateView sizes
 * the columns from the stored thumbnail size, queues a one-shot padding pass, attaches the adapter
 * and loads the first page. The size changes through the menu item or a pinch gesture; both paths
 * go through changeThumbSize, which saves the size and redoes column width, spacing, padding and
 * the first-page load.
 */
package com.obvotra.components.featured;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obvotra.components.R;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.CustomFragment;
import com.obvotra.components.utils.Utils;

public class UsersCreationsFragment extends CustomFragment {

	private GridView gv;

	private UserCreationsAdapter creations_adapter;
	private int thumbSize;
	/**
	 * Scroll position saved on pause and on configuration change, and set to 0 on resize; each
	 * padding pass reapplies it with setSelection.
	 */
	private int firstVisiblePosition;

	private MenuItem change_size;

	private static UsersCreationsFragment userCreationsFragment;

	private static String TAG = "UsersCreationsFragments";
	private int currentPage;
	private boolean morePages;

	private static boolean mForce;

	private ScaleGestureDetector mScaleDetector;
	/**
	 * Product of the detector's per-event scale factors since the last ACTION_DOWN;
	 * mThumbsizeChanged limits each gesture to one size step.
	 */
	private float mScaleFactor = 1.f;
	private boolean mThumbsizeChanged = false;

	private View view;

	protected Object lock = new Object();

	/**
	 * Returns the cached fragment unless there is none or force is true; each new instance sets
	 * mForce.
	 */
	public static UsersCreationsFragment getInstance(boolean force){
		if (userCreationsFragment == null || force) {
			Utils.log_d(TAG, "New instance");
            mForce = true;
			userCreationsFragment = new UsersCreationsFragment();
		}
		return userCreationsFragment;
	}

	@Override
	public void onPause() {
		firstVisiblePosition = gv.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.log_d(TAG, "onCreate, mForce:"+mForce);

		mScaleDetector = new ScaleGestureDetector(getActivity().getBaseContext(), new ScaleListener());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		thumbSize = Utils.updateThumbsize(getActivity(), prefs, "thumbSize_UserCreations");

        // The flag is cleared right after use, so only the first onCreate after getInstance builds
        // an instance passes true.
        creations_adapter = UserCreationsAdapter.getInstance(getActivity(), mForce);
        mForce = false;

		setHasOptionsMenu(true);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Utils.log_d("onCreateView", "fragment");

		view = inflater.inflate(R.layout.users_creations_grids, container, false);

		gv = (GridView) view.findViewById(R.id.userscreations_gridview);
		
		if(gv==null)
			Utils.log_i(TAG, "gv null");
		
		gv.setColumnWidth(Utils.dpToPixels(getActivity(), thumbSize));
		gv.setNumColumns(GridView.AUTO_FIT);
		gv.setStretchMode(GridView.NO_STRETCH);

		// Padding is clipped on Gingerbread MR1 and older; on newer releases items scroll through
		// the padding area instead of being cut off at it.
		if (Constants.SDK <= Build.VERSION_CODES.GINGERBREAD_MR1)
			gv.setClipToPadding(true);
		else
			gv.setClipToPadding(false);

        setListLeftPadding(R.id.userscreations_gridview);

		gv.setAdapter(creations_adapter);

		// Every touch goes to the scale detector, and returning false lets the grid still scroll
		// and handle clicks. ACTION_DOWN starts a new gesture with a neutral factor and allows one
		// more size step.
		gv.setOnTouchListener(new View.OnTouchListener() {

            @Override
			public boolean onTouch(View v, MotionEvent event) {

				final int eventaction = event.getAction();
				mScaleDetector.onTouchEvent(event);

				switch (eventaction) {
				case MotionEvent.ACTION_DOWN:
					mScaleFactor = 1.0f;
					mThumbsizeChanged = false;
					break;
                    default:
                        break;
				}
				return false;
			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                Intent i = new Intent(getActivity(), ScreenSlidePage.class);
                i.putExtra("id", position);
                startActivity(i);
			}
		});

		getFirstPage();

		return view;
	}

    protected void setListLeftPadding(final int view_resource) {
		Utils.log_d("setListLeftPadding", TAG);

		final View myView = view.findViewById(view_resource);

		final ViewTreeObserver vto = myView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {

				// The padding is skipped once the fragment is detached, because the dp conversion
				// needs the activity; the listener is still removed. The top padding is half the
				// left padding.
				if(getActivity()!=null){
					Utils.log_d("setListLeftPadding", "ENTRO GET ACTIVITY ALIVE");
					int lrp = leftRealPadding(view_resource);
					Utils.log_d("setListLeftPadding", "lrp:"+lrp);
					gv.setPadding(lrp,lrp/2,0,0);
				}
				Utils.log_d(TAG, "entering onGlobalLayout!!");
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

    /**
     * Measures the given view and reads the root view's measured width, then spreads the space
     * left after whole columns between the column gaps and the left edge. It also sets the grid
     * spacing, reapplies the saved scroll position and redraws.
     */
    protected int leftRealPadding(final int view_resource) {
		int dw;
		view.findViewById(view_resource).measure(0, 0);
		dw = view.getMeasuredWidth();
		Utils.log_d("setListLeftPadding", "dw: "+dw);
		int thumbCount = dw / Utils.dpToPixels(getActivity(), thumbSize);
		int left_padding = 0;
		int overSpace = dw % Utils.dpToPixels(getActivity(), thumbSize);

		int padding = 0;
		int res = overSpace;

		// With one column or none there are no gaps, so the leftover width is simply halved for
		// the left edge.
		if (thumbCount <= 1) {
			res = overSpace / 2;
		}
		else {
			// Otherwise the leftover is split evenly across the gaps between columns, and half of
			// what remains goes to the left edge.
			padding = overSpace / (thumbCount - 1);
			res = (overSpace % (thumbCount - 1))/2;
		}

		boolean oneForOne = true;
		// Moves space from the gaps to the edge until the edge is at least as wide as a gap. Each
		// round takes one pixel from the gap and adds half the gap count to the edge, plus one
		// pixel every other round when the column count is even. For 1000 px and 240 px columns: 4
		// columns, 40 px spare, gap 13 and edge 0; the rounds give 12/2, 11/3, 10/5, 9/6 and 8/8.
		while(padding>res){
			--padding;
			int d = (dw / Utils.dpToPixels(getActivity(), thumbSize))-1;
			res = res + d/2;
			if( thumbCount % 2 == 0 && oneForOne )
			{
				++res;
				oneForOne=false;
				continue;
			}
			else
				oneForOne=true;
		}
		left_padding = res;

		Utils.log_i("padding", "left_padding: "+ left_padding + " dw: " + dw + " padding: " + padding );

		gv.setHorizontalSpacing(padding);
		// Rows are spaced at half the column gap.
		gv.setVerticalSpacing(padding/2);

		gv.setSelection(firstVisiblePosition);

		gv.invalidate();

		return left_padding;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		firstVisiblePosition = gv.getFirstVisiblePosition();

		// Posted to the grid's queue so it runs after this callback returns. The column width is
		// reset only while the fragment is attached, and a new padding pass is queued for the new
		// width.
		Runnable setNewLeftPadding = new Runnable() {
			@Override
			public void run() {
					if(getActivity()!=null && isAdded()){
					Utils.log_d("setColumnWidth","Column: "+Utils.dpToPixels(getActivity(),thumbSize));
					gv.setColumnWidth(Utils.dpToPixels(getActivity(), thumbSize));
				}
                setListLeftPadding(R.id.userscreations_gridview);
			}
		};
		gv.post(setNewLeftPadding);
	}

	/**
	 * Copies each Creation field into the intent under a key of the same name.
	 */
	protected void setIntentExtras(Creation c, Intent intent)
	{
		Utils.log_d("setIntentExtras", "fragment");
		intent.putExtra("id", c.id);
		intent.putExtra("title", c.title);
		intent.putExtra("author", c.author);
		intent.putExtra("other", c.other);
		intent.putExtra("app", c.app);
		intent.putExtra("link", c.link);
		intent.putExtra("ext", c.ext);
		intent.putExtra("url", c.url);
		intent.putExtra("preview", c.preview);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Utils.log_d("onCreateOptionsMenu", "fragment");
		inflater.inflate(R.menu.userscreations_menu, menu);
		// Kept so showHideMenu can toggle the resize item; it stays null until the menu is first
		// created.
		change_size = menu.findItem(R.id.userscreations_change_size);
		super.onCreateOptionsMenu(menu, inflater);
	}

    /**
     * Action 0 cycles upward and wraps from 280 to 60, action 1 steps down and stops at 60, and
     * action 2 steps up and stops at 280. An unknown current size becomes 60 under all three, and
     * any other action returns at once. A blocked step skips saving and redrawing entirely.
     */
    private void changeThumbSize(int action){
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        Utils.log_d("UserCreations", "ENTRO HEREEEEEE");
        boolean dont_change = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();


        switch (action) {
            case 0:
                if (thumbSize == 60) {

                    thumbSize = 80;
                } else if (thumbSize == 80) {
                    thumbSize = 100;
                } else if (thumbSize == 100) {
                    thumbSize = 160;
                } else if (thumbSize == 160) {
                    thumbSize = 280;
                } else if (thumbSize == 280) {
                    thumbSize = 60;
                } else {
                    thumbSize = 60;
                }
                break;
            case 1: //Minus
                if (thumbSize == 60) {

                    dont_change = true;
                } else if (thumbSize == 80) {
                    thumbSize = 60;
                } else if (thumbSize == 100) {
                    thumbSize = 80;
                } else if (thumbSize == 160) {
                    thumbSize = 100;
                } else if (thumbSize == 280) {
                    thumbSize = 160;
                } else {
                    thumbSize = 60;
                }
                break;
            case 2: //Plus
                if (thumbSize == 60) {
                    thumbSize = 80;
                } else if (thumbSize == 80) {
                    thumbSize = 100;
                } else if (thumbSize == 100) {
                    thumbSize = 160;
                } else if (thumbSize == 160) {
                    thumbSize = 280;
                } else if (thumbSize == 280) {
                    dont_change = true;
                } else {
                    thumbSize = 60;
                }
                break;
            default:
                return;
        }

        if(!dont_change) {
            editor.putInt("thumbSize_UserCreations", thumbSize);
            editor.commit();
            creations_adapter.setThumbsize(thumbSize);

            if(gv==null)
                Utils.log_i(TAG, "gv null");
            gv.setColumnWidth(Utils.dpToPixels(getActivity(), thumbSize));
            // A resize restarts at the top; the padding pass queued next applies this position.
            firstVisiblePosition = 0;
            setListLeftPadding(R.id.userscreations_gridview);

            getFirstPage();
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Utils.log_d("onOptionsItemSelected", "fragment");
		int itemId = item.getItemId();
		Utils.log_d("UserCreations", "item: "+item.toString());
		Utils.log_d("UserCreations", "itemID: " + itemId);

		if (itemId == R.id.userscreations_change_size) {
            changeThumbSize(0);
		}

		return super.onOptionsItemSelected(item);
	}

	private void getAdapter()
	{
		Utils.log_d("clearAdapter", "fragment");
		// The shared adapter is fetched without force, reattached and notified, along with the
		// slide pager adapter if one exists.
		creations_adapter = UserCreationsAdapter.getInstance(getActivity(), false);
		gv.setAdapter(creations_adapter);
		creations_adapter.notifyDataSetChanged();

		if(ScreenSlidePagerAdapter.get()!=null)
			ScreenSlidePagerAdapter.get().notifyDataSetChanged();
	}


	public synchronized void getFirstPage() {
		Utils.log_d("getFirstPage", "fragment");
		getAdapter();
		creations_adapter.getNextPage();
	}


	/**
	 * The size changes once the accumulated factor reaches 1.3 (larger thumbnails) or drops to 0.8
	 * (smaller). For example, factors of 1.1, 1.1 and 1.1 give 1.331 and one step up, after which
	 * further scaling in that gesture is ignored.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();

			if (!mThumbsizeChanged) {
				if (mScaleFactor >= 1.3f) {
					changeThumbSize(2);     //2:PLUS
					mThumbsizeChanged = true;
				} else if (mScaleFactor <= 0.8f) {
					changeThumbSize(1);     //1:MINUS
					mThumbsizeChanged = true;
				}
			}

			return true;
		}
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		// gv is null until onCreateView runs, so calls before then do nothing.
		if(gv!=null) gv.setEnabled(isEnabled);

	}

	@Override
	public void showHideMenu(Menu menu, boolean show) {

		Utils.log_d("showHideMenu", ""+menu+" ! "+menu.findItem(R.id.userscreations_change_size));
        // change_size is null until onCreateOptionsMenu has run.
        if(change_size!=null) change_size.setVisible(show);

	}
}
