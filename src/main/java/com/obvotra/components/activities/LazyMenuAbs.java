/*
 * Pages content from a remote JSON source into a thumbnail grid, with pull-to-refresh,
 * pinch-to-resize thumbnails, search and a banner ad. Subclasses supply the page URL, TTL, start
 * mode, item clicks and ad ids. clearAdapter builds a LazyAdapterGridAdvanced from url_base and
 * url_params with the gotXml and noXml callbacks. bringMore asks it for the next page, and gotXml
 * keeps asking while the end of the grid is near. The current category lives in chosenCat and
 * chosenSubcatQuery, and the static last* fields hold the category to return to after a search.
 * onPause parks the loaded adapter in adapter2 and onResume puts it back.
 */
package com.obvotra.components.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.obvotra.components.R;
import com.obvotra.components.images.LazyAdapterGridAdvanced;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.IOUtils;
import com.obvotra.components.internet.InternetUtils;
import com.obvotra.components.models.LazyAdapterObject;
import com.obvotra.components.utils.Ads;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.CustomFragment;
import com.obvotra.components.utils.Favorites;
import com.obvotra.components.utils.Search;
import com.obvotra.components.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Fragment where elements are arranged in a grid
 */
public abstract class LazyMenuAbs extends CustomFragment implements SwipeRefreshLayout.OnRefreshListener{

	private static final String TAG = "LazyMenuAbs";
	/**
	 * Static, so the saved category outlives this instance; search() writes both fields before
	 * switching chosenCat to the search id, and collapsing or clearing the search view copies them
	 * back.
	 */
	protected static int lastChosenCat;
	protected static String lastsubcatquery;

	/**
	 * Used by isLastPageVisible: the grid counts as near its end when the last visible position is
	 * within this many items of the final item.
	 */
	private static final int PAGE_SIZE = 18;
	/**
	 * Set by getUrlPage or getSearchURL; clearAdapter builds a new adapter only when both are
	 * non-null.
	 */
	protected String url_base, url_params;
	protected Long ttl;
	/**
	 * adapter is the one bound to the grid; adapter2 holds the adapter parked by onPause so
	 * onResume can rebind it with its loaded items.
	 */
	protected LazyAdapterGridAdvanced adapter2, adapter;
	/**
	 * mThumbSize is in dp and is converted to pixels for the column width and padding;
	 * firstVisiblePosition is saved before layout changes and restored with setSelection.
	 */
	protected int mThumbSize, mThumbImage, firstVisiblePosition, lastVisiblePosition;
	protected View view, ad_fml, refresh;

	/**
	 * Only the interstitial id is initialised here; onCreateView calls setAdsIds before showAd
	 * reads the others, and showAd throws when a required id is empty.
	 */
	protected String AD_ID_GOOGLE, AD_ID_AMAZON, AMAZON_KEY, AD_ID_INTERSTITIAL_GOOGLE="";
	protected String chosenSubcatName = "", chosenSubcatQuery = "";
	protected String chosen;

	protected Boolean isRefreshing=false;

	protected ImageView btnRefresh;

	protected RelativeLayout emptyFavs;

	/**
	 * chosenCat is compared with the caller's search id in the search handlers and with the
	 * activity's news id in isNewsFragment.
	 */
	protected int chosenCat = 0, chosenSubcatPosition = 0;

	protected GridView list;

	private ScaleGestureDetector mScaleDetector;
	/**
	 * Product of the scale gesture's per-event factors, reset to 1 on every ACTION_DOWN;
	 * mThumbsizeChanged then limits each gesture to one size step.
	 */
	private float mScaleFactor = 1.f;
	private boolean mThumbsizeChanged = false;

	protected SwipeRefreshLayout swipeLayout;

	private AdView adView;
	private AdLayout adLayout;

	/**
	 * Read from the arguments; when true, onCreate raises the news_flag preference and
	 * onCreateView allows startingFromWeb.
	 */
	private boolean started;

	/**
	 * Adapter callback used when a page brings nothing: it stops the refresh spinner, redraws,
	 * then hands over to the subclass through noXMLChild, which runs only when an adapter exists.
	 */
	private Runnable noXml = new Runnable() {
		public void run(){		    
			Utils.log_d("NO_XML","Entro");
			swipeLayout.setRefreshing(false);
			isRefreshing=false;
			if(adapter!=null){
				adapter.notifyDataSetChanged();
				noXMLChild();
			}

		}
	};

	/**
	 * Adapter callback after a page has loaded: it redraws and either chains another page fetch or
	 * stops the spinner.
	 */
	private Runnable gotXml = new Runnable() {
		public void run(){ 
			Utils.log_d("GOT_XML","Entro");		   
			// These defaults make the no-adapter case fall into the else branch, so the spinner is
			// cleared.
			int lastPosition = -1;
			boolean isEnd = true;
			if(adapter!=null){
				lastPosition = adapter.getCount();
				isEnd = adapter.isEnd();
				adapter.notifyDataSetChanged();
			}

			// Keeps fetching while the grid is still near its end. With 18 items loaded, the
			// threshold is 18-1-18 = -1, so any visible position triggers another page. Favorites
			// never chain.
			if ((isLastPageVisible(lastPosition)) && !isEnd && lastPosition>0 && !isFavorites()){
				bringMore();
			} 
			else {
				swipeLayout.setRefreshing(false);
				isRefreshing=false;
			}
		}
	};

	/**
	 * Posted to the UI thread by bringMore so the spinner shows during every page fetch.
	 */
	protected Runnable updateGridInProgress = new Runnable() {
		public void run(){
			Utils.log_d("SWIPE LAYOUT", "setREFRESHING true update");
			if(!swipeLayout.isRefreshing())
				swipeLayout.setRefreshing(true);
		}
	};

	/**
	 * Shows the no-connection dialog; it is a protected field so other code can post it.
	 */
	protected Runnable noInternet = new Runnable() {
		public void run(){
			InternetUtils.showNoInternetDialog(getActivity());
		}			
	};

	/**
	 * Methods that are used to start the content of the fragment
	 */
	protected abstract void startingFromVoice(String query);

	/**
	 * onCreateView calls exactly one of the four startingFrom hooks, chosen from the parent
	 * activity's intent.
	 */
	protected abstract void startingFromGallery();

	protected abstract void startingFromIntent();

	protected abstract void startingFromWeb();

	/**
	 * The grid's click listener uses the two-argument form with isLongClick false.
	 */
	protected abstract void onGridItemClick(LazyAdapterObject lao, boolean isLongClick, boolean isSecondInterval);

	protected abstract void onGridItemClick(LazyAdapterObject lao, boolean isLongClick);

	/**
	 * Passed to the favorites refresh in onRefresh.
	 */
	protected abstract String getQuery();

	public abstract String updateChosenCatQuery();

	/**
	 * When true, an empty favorites store swaps the grid for the emptyFavs panel, and gotXml never
	 * chains extra pages.
	 */
	protected abstract Boolean isFavorites();

	protected abstract void noXMLChild();

	public abstract Dialog generateCardDialog(LazyAdapterObject obj);

	public abstract void updateMenu();

	/**
	 * Expected to fill url_base and url_params; clearAdapter calls it, then setTTL, before
	 * building the adapter.
	 */
	protected abstract void getUrlPage();

	protected abstract void setTTL();

	public abstract LazyAdapterObject parseJSONItem(JSONObject json, boolean offlineMode);

	protected abstract void setAdsIds();
	
	/**
	 * When true, showAd and removeAd do nothing, and onCreateView skips setAdsIds.
	 */
	public abstract boolean isFull();

    /* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Utils.log_d("onConfigurationChanged","LazyMenuAbs");
		// The position is saved before the layout changes, so leftRealPadding's setSelection can
		// scroll back to it.
		firstVisiblePosition = list.getFirstVisiblePosition();
		Utils.log_d("LazyMenuAbs", "fvp: "+firstVisiblePosition);

		try{
			// Rebuilds the ad for the new configuration; any failure is logged and does not stop
			// the configuration change.
			removeAd();
			showAd();
		}catch(Throwable t){
			Utils.log_printStackTrace(t);
		}
		super.onConfigurationChanged(newConfig);

		// Posted to the grid so it runs after the new configuration is applied; it resets the
		// column width from mThumbSize and schedules a new padding pass.
		Runnable setNewLeftPadding = new Runnable(){		
			@Override
			public void run(){
				Utils.log_d("LazyMenuAbs", "fvp: "+firstVisiblePosition);
				// By the time the post runs the fragment may be detached, and dpToPixels needs the
				// activity.
				if(getActivity()!=null && isAdded()) {
					Utils.log_d("setColumnWidth", "Column: "+Utils.dpToPixels(getActivity(),mThumbSize));
					list.setColumnWidth(Utils.dpToPixels(getActivity(),mThumbSize));
				}

				setListLeftPadding(R.id.gridview_fml);
			}
		};
		list.post(setNewLeftPadding);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.log_d("onCreate", "LazyMenuAbs");

		// Feeds the grid's touch listener, which passes every event through this detector.
		mScaleDetector = new ScaleGestureDetector(getActivity().getBaseContext(), new ScaleListener());

		if(getActivity()!=null)
			BitmapHelper.setCacheDir(IOUtils.getCacheDirectory(getActivity()));
		else
			Utils.log_e("LazyMenuAbs", "ERROR getActivity == null setCacheDir failed");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// mThumbImage defaults to 0 and is only read by getThumb.
		mThumbSize = Utils.updateThumbsize(getActivity(),prefs,"thumbSize");
		mThumbImage = prefs.getInt("thumbImage", 0);

		setHasOptionsMenu(true);
		Bundle b = getArguments();
		// Without arguments the defaults stay (category 0, not started); null strings are turned
		// into "" so later string building and comparisons need no null checks.
		if(b!=null){
			chosenCat = b.getInt("chosenCat");
			started = b.getBoolean("started", false);
			chosenSubcatPosition = b.getInt("chosenSubcatPosition");
			chosenSubcatQuery = b.getString("chosenSubcatQuery");
			if(chosenSubcatQuery==null)
				chosenSubcatQuery = "";
			chosenSubcatName = b.getString("chosenSubcatName");
			if(chosenSubcatName==null)
				chosenSubcatName = "";
		}
		// onRefresh raises the same flag on a non-favorites pull-to-refresh.
		if(started){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("news_flag", true);
			editor.commit();
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		

		Utils.log_d("onCreateView", "LazyMenuAbs");
		// Kept as a field because setListLeftPadding, leftRealPadding and search all look up views
		// or the window token through it.
		view = inflater.inflate(R.layout.fragment_mainlazy, container, false);
		ad_fml = view.findViewById(R.id.ad_fml);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		// A pull-down gesture on the container calls onRefresh.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.refresh_color,
				R.color.refresh_color_2,
				R.color.refresh_color_3,
				R.color.refresh_color_4);
		refresh = view.findViewById(R.id.refresh_layout);
		btnRefresh  = (ImageView)view.findViewById(R.id.refresh_button);

		// The refresh button reloads from the first page through updateScreen.
		btnRefresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Utils.log_d("REFRESH BUTTON", "ENTRO");
				updateScreen();
			}
		});


		list = (GridView)view.findViewById(R.id.gridview_fml);

		emptyFavs = (RelativeLayout)view.findViewById(R.id.favorites_empty);;

		// Start mode priority is web, then gallery, then voice search, otherwise the default
		// intent; a web start does nothing unless the started argument was true.
		Intent parentIntent = getActivity().getIntent();
		if(Utils.isStartingFromWeb(parentIntent)){
			if(started)	startingFromWeb();
		}else{
			if(Utils.isStartingFromGallery(parentIntent)){
				startingFromGallery();
			}else{
				if(Utils.isStartingFromVoiceSearch(parentIntent)){

					Intent intent = getActivity().getIntent();
					String query = intent.getStringExtra("query");
					Utils.log_d("LazyMenuAbs","Enter Voice Search with query: "+query);
					startingFromVoice(query);
				}else{
					startingFromIntent();
				}
			}
		}

		// Favorites with nothing stored show the empty panel instead of the grid.
		if(isFavorites()){
			if(Favorites.isEmptyFavs(getActivity())){
				emptyFavs.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
		}else{
			list.setVisibility(View.VISIBLE);
		}

		if(Constants.SDK<=Build.VERSION_CODES.GINGERBREAD_MR1)
			list.setClipToPadding(true);
		else
			list.setClipToPadding(false);
		// A fixed column width with AUTO_FIT and NO_STRETCH lets the grid choose the column count;
		// the leftover width is shared out by setListLeftPadding.
		list.setColumnWidth(Utils.dpToPixels(getActivity(),mThumbSize));
		list.setNumColumns(GridView.AUTO_FIT);
		list.setStretchMode(GridView.NO_STRETCH);

		setListLeftPadding(R.id.gridview_fml);

		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int eventaction = event.getAction();
			    
			    // The detector's return value decides whether the swipe layout may intercept this
			    // touch, so a pinch is not read as a pull-to-refresh.
			    swipeLayout.requestDisallowInterceptTouchEvent(mScaleDetector.onTouchEvent(event));
				    
			    switch (eventaction)                         
			    {      
			         case MotionEvent.ACTION_DOWN:                     
			        	 // Each new touch near the end of a grid that is not at its end fetches
			        	 // another page.
			        	 if( adapter!=null && isLastPageVisible(adapter.getCount())){
					        Utils.log_d("LazyMenuAbs", "last page visible AdapterCount: "+list.getCount());
						    Utils.log_d("LazyMenuAbs", "last page end: "+adapter.isEnd());
						    if(!adapter.isEnd())						    
						        bringMore();
					     }
						 // A new gesture restarts the scale product and allows one more size
						 // change.
						 mScaleFactor = 1.f;
						 mThumbsizeChanged = false;
						 break; 
				}				
				// Returning false leaves scrolling and item clicks to the grid.
				return false;
			}
		});


		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
				LazyAdapterObject lao = adapter.getItem(position);
				onGridItemClick(lao, false);
			}
		});
		// Binds a fresh adapter for the current category without requesting a page; onResume finds
		// it empty and calls updateScreen, which loads the first page.
		clearAdapter();


		// The ad is set up only when not full, and a failure is only logged.
		if(!this.isFull()){
			setAdsIds();
		    try{		    
			   showAd();
		    }catch(Exception e){
			   Utils.log_printStackTrace(e);
		    }
		}


		return view;
	}

	/**
	 * Configure the SearchView and ActionBar so it has a good view
	 * 
	 * @param searchView -- SearchView of the Activity
	 */
	protected void setupSearchView(SearchView searchView, ImageView searchButtonView, 
			final SearchView.SearchAutoComplete searchAutoComplete, View searchplate, 
			MenuItem menuSearch, final int SEARCH) {

		searchButtonView.setImageResource(R.drawable.drawer_menu_search);

		searchplate.setBackgroundResource(R.drawable.texfield_searchview_holo_light);

		searchAutoComplete.setHintTextColor(Color.WHITE);
		searchAutoComplete.setTextColor(Color.WHITE);

		try {        
			// Reflection on a private TextView field; where the field does not exist, the
			// exception is caught and logged and the search view still works.
			Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");              
			mCursorDrawableRes.setAccessible(true);          
			mCursorDrawableRes.set(searchAutoComplete,0); //This sets the cursor resource ID to 0 or @null which will make it visible on white background    
		} catch (Exception e) {
			Utils.log_printStackTrace(e);
		}

		// Expanding the search locks the drawer; collapsing unlocks it and, if a search was
		// active, restores the saved category and query and reloads.
		MenuItemCompat.setOnActionExpandListener(menuSearch, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				MainAbs.lockDrawerCloseForSearch(getActivity());
				return true;
			}
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				MainAbs.unlockDrawerCloseForSearch();
				//go back to the last chosenCat and chosenSubcatQuery
				if(chosenCat==SEARCH) {
					chosenCat = lastChosenCat;
					chosenSubcatQuery = lastsubcatquery;
					// Going back to an empty favorites category must show the empty panel again.
					if(isFavorites() && Favorites.isEmptyFavs(getActivity())){
						emptyFavs.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					}
					updateScreen();
				}
				return true;
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return search(query,SEARCH,searchAutoComplete);

			}
			@Override
			public boolean onQueryTextChange(String query) {
				boolean res = false;
				// Clearing the text while searching acts like collapsing; only that case reports
				// the change as handled.
				if(chosenCat==SEARCH && query.equals("")){
					chosenCat = lastChosenCat;
					chosenSubcatQuery = lastsubcatquery;
					if(isFavorites() && Favorites.isEmptyFavs(getActivity())){
						emptyFavs.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					}
					updateScreen();						
					res = true;
				}
				return res;
			}
		});
	}

	/**
	 * Only the first search saves the current category into the static fields, so repeated
	 * searches still return to the category from before searching. chosenCat becomes the search id
	 * even when the query is empty, and that case returns false without reloading.
	 */
	public boolean search(String query,int SEARCH, SearchView.SearchAutoComplete searchAutoComplete){
		try {
			if(chosenCat!=SEARCH){
				lastChosenCat=chosenCat;
				lastsubcatquery=chosenSubcatQuery;
				chosenCat = SEARCH;
			}

			if(query.equals(""))
				return false;
			else{
				// The query is URL-encoded as UTF-8 for the request while the display name keeps
				// the raw text; "red car" becomes "red+car".
				chosenSubcatQuery = URLEncoder.encode(query, "utf-8");
				chosenSubcatName = query;
				// Hides the keyboard and drops focus once a search is submitted.
				InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(m != null)
					m.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if(searchAutoComplete != null)
					searchAutoComplete.clearFocus();

			}
		} catch (UnsupportedEncodingException e) {
			Utils.log_printStackTrace(e);
		}
		// An encoding failure is logged and the grid still reloads using the previous query.
		emptyFavs.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		updateScreen();
		return true;
	}

	/**
	 * action 0 steps up through 60, 80, 100, 160, 280 and wraps back to 60; 1 steps down and 2
	 * steps up, both stopping at the ends. Stored values below 60 become -1, and any size not on
	 * the list falls to 60. Stored 100 with action 2 gives 160.
	 */
	protected void changeThumbSize(int action){

		boolean dont_change = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		mThumbSize = prefs.getInt("thumbSize", 100);
		if(mThumbSize<60)
			mThumbSize = -1;

		switch(action){
		case 0: //cycle through the sizes
			if(mThumbSize == 60)
				mThumbSize = 80;
			else if(mThumbSize == 80)
				mThumbSize = 100;
			else if(mThumbSize == 100)
				mThumbSize = 160;
			else if(mThumbSize == 160)
				mThumbSize = 280;
			else if(mThumbSize == 280)
				mThumbSize = 60;
			else
				mThumbSize = 60;
			break;
		case 1: //pinch_in
			// Already at the smallest size, a pinch-in changes nothing, so nothing is saved or
			// reloaded.
			if(mThumbSize == 60)
				dont_change = true;
			else if(mThumbSize == 80)
				mThumbSize = 60;
			else if(mThumbSize == 100)
				mThumbSize = 80;
			else if(mThumbSize == 160)
				mThumbSize = 100;
			else if(mThumbSize == 280)
				mThumbSize = 160;
			else
				mThumbSize = 60;
			break;
		case 2: //pinch_out
			if(mThumbSize == 60)
				mThumbSize = 80;
			else if(mThumbSize == 80)
				mThumbSize = 100;
			else if(mThumbSize == 100)
				mThumbSize = 160;
			else if(mThumbSize == 160)
				mThumbSize = 280;
			else if(mThumbSize == 280)
				dont_change = true;
			else
				mThumbSize = 60;
			break;
		// An unknown action returns before any preference or layout is touched.
		default:
			return;
		}

		// The new size is saved, the columns are resized and the padding recomputed, the grid is
		// reloaded, and for pinch actions the old scroll position is restored after layout.
		if(!dont_change){
			editor.putInt("thumbSize", mThumbSize);
			editor.commit();

			firstVisiblePosition = list.getFirstVisiblePosition();
			Utils.log_d("ScaledGesture", "fvp: "+firstVisiblePosition);

			list.setColumnWidth(Utils.dpToPixels(getActivity(),mThumbSize));
			setListLeftPadding(R.id.gridview_fml);

			updateScreen();

			Runnable setSelection = new Runnable(){		
				@Override
				public void run(){
					list.setSelection(firstVisiblePosition);
					Utils.log_d("ScaledGesture", "set fvp: "+firstVisiblePosition);
				}
			};	

			//when cycling don't change selection
			if(action!=0)
				list.post(setSelection);
		}
	}

	/**
	 * Products of 1.3 or more grow the thumbnails and 0.8 or less shrink them. For example, 1.1 ×
	 * 1.2 = 1.32 grows by one step, and further scaling is ignored until the next ACTION_DOWN.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();

			if(!mThumbsizeChanged){
				if(mScaleFactor>=1.3f){
					changeThumbSize(2);
					mThumbsizeChanged = true;
				}else if(mScaleFactor<=0.8f){
					changeThumbSize(1);
					mThumbsizeChanged = true;
				}

			}

			// Returning true marks the event as consumed, so the detector reports each next factor
			// relative to this event, which is why the factors are multiplied.
			return true;
		}
	}

	/**
	 * Widths are only known after layout, so the padding is computed in the next global layout
	 * pass. The listener then removes itself, using the older API name below JELLY_BEAN and a
	 * fresh observer when the saved one is no longer alive.
	 */
	protected void setListLeftPadding(final int view_resource){
		//Set left padding
		Utils.log_d("setListLeftPadding", "LazyMenuAbs");
		final View myView=view.findViewById(view_resource);
		final ViewTreeObserver vto = myView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if(getActivity()!=null){
					Utils.log_d("setListLeftPadding", "ENTRO GET ACTIVITY ALIVE");
					int lrp = leftRealPadding(view_resource);
					Utils.log_d("setListLeftPadding", "lrp:"+lrp);
					// Top padding is half the left padding and right padding is zero; the vertical
					// spacing likewise is half the horizontal spacing.
					list.setPadding(lrp, lrp/2, 0, 0);    
				}
				Utils.log_d("LazyMenuAbs", "entering onGlobalLayout!!");
				if (Constants.SDK < Build.VERSION_CODES.JELLY_BEAN) {
					if(vto.isAlive())
						vto.removeGlobalOnLayoutListener(this);
					else
						myView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					if(vto.isAlive())
						vto.removeOnGlobalLayoutListener(this);
					else
						myView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}
	
	/**
	 * Shares the leftover width between column spacing and left padding by moving one pixel at a
	 * time from spacing to padding until the padding catches up. For example, with width 1000 and
	 * thumbnails of 300 px: 3 columns and 100 left over start at spacing 50 and padding 0, and the
	 * loop ends at 25 and 25.
	 */
	protected int leftRealPadding(int view_resource){
		View dummy=view.findViewById(view_resource);
		dummy.measure(0,0);
		int dw = view.getMeasuredWidth();
		Utils.log_d("setListLeftPadding", "dw: "+dw);
		int thumbCount = dw/Utils.dpToPixels(getActivity(), mThumbSize);
		int overSpace = dw%Utils.dpToPixels(getActivity(), mThumbSize);
		int padding=0, res=overSpace/2;

		// With one column or fewer there is no gap to fill, so the padding is half the leftover
		// width.
		if(thumbCount <= 1){
			padding = 0;
			res = overSpace/2;
		}else{
			padding = overSpace/(thumbCount-1);
			res = overSpace%(thumbCount-1)/2;
		}

		boolean oneForOne = true;
		while(padding>res){
			padding--;
			res += (dw/Utils.dpToPixels(getActivity(), mThumbSize)-1)/2; 
			// With an even column count the padding gains one extra pixel on every other pass.
			if((thumbCount%2==0) && oneForOne){
				res++;
				oneForOne = false;
			}else{
				oneForOne = true;
			}
		}

		Utils.log_i("padding", "left_padding: "+res+" dw: "+dw+" padding: "+padding);

		//set horizontalspacing
		list.setHorizontalSpacing(padding);
		list.setVerticalSpacing(padding/2);		

		//need to update the position
		list.setSelection(firstVisiblePosition);
		list.invalidate();
		
		return res;
	}	

	/**
	 * Check if the last item is visible
	 * 
	 * @param total -- total amount of items of the list
	 * 
	 * @return if the last item is visible
	 */
	public Boolean isLastVisible(int total) {
		Utils.log_d("isLastVisible","LazyMenuAbs");
		// True only when the very last item is on screen.
		return list.getLastVisiblePosition()==total-1?true:false;
	}

	public Boolean isLastPageVisible(int total){		
		// With 40 items the result is true once the last visible position reaches 21; with 0 items
		// the threshold is -19, so it is always true.
		return list.getLastVisiblePosition()>=(total-1-PAGE_SIZE)?true:false;
	}

	/**
	 * Show an ad using google ads or amazon ads
	 */
	protected void showAd() throws Exception{
	    // On Amazon builds the app key is registered and an Amazon ad is placed; otherwise a
	    // Google ad is placed. An empty id throws before any ad is created, and the returned ad
	    // views are kept for onDestroy.
	    Utils.log_d("LazyMenuAbs", "SHOW ADD FIRST STAGE");
		if(!isFull()){
		   Utils.log_d("LazyMenuAbs", "SHOW ADD SECOND STAGE");
		
		   if(Utils.isAmazon()){
			   if(AMAZON_KEY.equals("")||AD_ID_AMAZON.equals("")){
			   	   throw (new Exception("AMAZON_KEY or AD_ID_AMAZON is empty"));
			   }
			
			   Ads.registerAmazonApp(getActivity(), AMAZON_KEY);
			   adLayout = Ads.showAdAmazon2(getActivity(), list, ad_fml, AD_ID_AMAZON);
			   Utils.log_d("LazyMenuAbs", "Entro en showads");
		   }else{
			   if(AD_ID_GOOGLE.equals("")){
				   throw (new Exception("AD_ID_GOOGLE is empty"));
			   }
			   adView = Ads.showAdGoogle2(getActivity(), list, ad_fml, AD_ID_GOOGLE);
			   Utils.log_d("LazyMenuAbs", "Entro en showads");
					   
		   }
		}
	}
	
	protected void removeAd()
	{
		// Only the Google view is passed in.
		if (!isFull())
			Ads.removeAd(getActivity(), R.id.ad_fml, adView);
	}

	/**
	 * A full reload: refreshes the menu, binds a fresh adapter and requests its first page.
	 */
	protected void updateScreen() {
		Utils.log_d("updateScreen","LazyMenuAbs");
		updateMenu();

		clearAdapter();

		bringMore();			
	}

	protected void clearAdapter(){
		Utils.log_d("clearAdapter", "fragment");

		// The URL and TTL are refreshed first so the new adapter uses the current category; if
		// either URL part is null, the previous adapter stays bound.
		getUrlPage();

		setTTL();

		if(gotXml!=null && noXml!=null && url_base!=null && url_params!=null){
			// The two runnables are handed to the adapter as its page-loaded and page-failed
			// callbacks.
			adapter=new LazyAdapterGridAdvanced(getActivity(), this, mThumbSize, ttl, url_base, url_params, gotXml, noXml, true);
			if(adapter!=null){
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}		
	}

	/**
	 * Called from gotXml's chain, from touch-down and from updateScreen; synchronized so
	 * concurrent calls request pages one at a time.
	 */
	protected synchronized void bringMore(){
		Utils.log_d("bringMore","LazyMenuAbs");

		adapter.getNextPage();
		getActivity().runOnUiThread(updateGridInProgress);

	}

	/**
	 * For one app name the path goes through Search.add_md. Otherwise it is built as previews +
	 * "md_" + effid, with "_" + mThumbImage added for a second app name when that is above 0, then
	 * disabledString and ".jpg". With "base/", "12", "" and 2, that gives "base/md_12_2.jpg".
	 */
	protected String getThumb(final String app_name, String url_previews, String effid, String disabledString) {
		if (app_name.equals("pridavio")) {
			Utils.log_d("URL_PREVIEWS",Search.add_md(url_previews+"effect"+effid+".png.jpg", mThumbSize, disabledString));
			return Search.add_md(url_previews+"effect"+effid+".png.jpg", mThumbSize, disabledString);
		}
		else
		{
			url_previews = url_previews + "md_";
			String thumb = url_previews + effid;
			if (app_name.equals("superphoto") && mThumbImage > 0) {
				thumb = thumb + "_" + mThumbImage;
			}
			thumb = thumb + disabledString + ".jpg";

			Utils.log_d("URL_PREVIEWS",thumb);

			return thumb;
		}
	}

	/**
	 * url_base ends with the page parameter and url_params carries the language; chosenSubcatQuery
	 * is already URL-encoded by search.
	 */
	protected void getSearchURL(final String app_name){
		String locale = Utils.getLocale(getActivity());
		url_base = "http://assets.example/json/search/" + app_name + "/" + chosenSubcatQuery + "?page=";
		url_params = "&lang=" + locale;
	}
	
	@Override
	public boolean isNewsFragment(){
		if (getActivity() != null)
			 return (chosenCat == ((MainAbs)getActivity()).getNewsId());
		else
			return false;
	}
	
	@Override
	public abstract void parseEffect(Context context, String fullPath);


	@Override
	public void onRefresh() {
		new Handler().postDelayed(new Runnable() {            
			@Override
			public void run() {
				if(getActivity()!=null){
					if(isFavorites()){
						Favorites.new_refresh_favorites(getActivity(), getQuery(), runUpdateScreen);                    
					}else{
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("news_flag", true);
						editor.commit();

						isRefreshing=true;
						updateScreen();
					}
				}
			}
		}, 2000);
	}

	public Runnable runUpdateScreen = new Runnable(){
		public void run(){
			updateScreen();
		}
	};

	/**
	 * Only acts for favorites: with stored favorites it shows the grid and reloads; otherwise it
	 * shows the empty panel and stops the spinner.
	 */
	public Runnable runFavs = new Runnable(){
		public void run(){
			if(isFavorites()){
				if(!Favorites.isEmptyFavs(getActivity())){
					emptyFavs.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);

					updateScreen();
				}else{
					emptyFavs.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
					swipeLayout.setRefreshing(false);					
				}
			}
		}
	};

	@Override
	public void onResume() {
		Utils.log_d("LazyMenuAbs", "entering onResume");
		
		Utils.log_d("LazyMenuAbs", "Resume: adapter2 = " + adapter2 + ", list = "+list+ ", firstVisiblePos: " +firstVisiblePosition);
		
	    if (adapter != null)
		  adapter.setActivity(getActivity());
		
		if (adapter2 != null)
		  adapter2.setActivity(getActivity());
		
		if(list!=null && adapter2!=null){
			Utils.log_d("LazyMenuAbs", "Resume: getCount = " + adapter2.getCount());
            adapter = adapter2;
			list.setAdapter(adapter);

			adapter.notifyDataSetChanged();
			if(adapter.getCount()>0 && firstVisiblePosition<adapter.getCount())
				list.setSelection(firstVisiblePosition);
		}
		if(adapter!=null){
			if(adapter.isEmpty())
				updateScreen();
		}

		Utils.log_d("LazyMenuAbs", "before super.onResume");
		super.onResume();
		Utils.log_d("LazyMenuAbs", "after super.onResume");
	}

	@Override
	public void onPause() {
		Utils.log_d("LazyMenuAbs", "entering onPause");

		adapter2 = adapter;
		// Positions are saved before clearAdapter replaces the adapter with an empty one.
		firstVisiblePosition = list.getFirstVisiblePosition();
		lastVisiblePosition = list.getLastVisiblePosition();
		super.onPause();

		// After this, adapter is a fresh empty instance and adapter2 holds the loaded items for
		// onResume; both are detached from the activity.
		clearAdapter();
		if(adapter!=null)
			adapter.removeActivity();
		if(adapter2!=null)
			adapter2.removeActivity();
		list.removeAllViewsInLayout();
	}

	@Override
	public void onDestroy() {
		Utils.log_d("onDestroy","LazyMenuAbs");
		// Ad teardown errors are logged so the grid and adapter are still released.
		try {
	        if(adView!=null){
		        adView.removeAllViews();
		        adView.destroy();
	    	}
	        
	        if(adLayout!=null){
	        	adLayout.removeAllViews();
	        	adLayout.destroy();
	        }
	    } catch (Throwable e) {
	        Utils.log_printStackTrace(e);
	    }
		if(list!=null){
			list.removeAllViewsInLayout();
		}

		if(adapter!=null){
			adapter.clear();
			adapter = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		if(list != null)
			list.setEnabled(isEnabled);
	}
}
