package com.pridavio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.obvotra.components.activities.LazyMenuAbs;
import com.obvotra.components.internet.EffidParser;
import com.obvotra.components.models.LazyAdapterObject;
import com.obvotra.components.models.Montage;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.DrawerItem;
import com.obvotra.components.utils.Search;
import com.obvotra.components.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Effects grid of Main: the home page (new additions), most popular, one category, favorites and
 * search. A tap on an effect opens PickPhotoDialog with the effect put in OptionsBox.
 */
public class FragmentMainLazy extends LazyMenuAbs {

	private static final String TAG = "FragmentMainLazy";

	/**
	 * Pages are kept in the cache this long (one hour); a pull to refresh asks the server again.
	 */
	private static final long LIST_TTL = 3600000L;

	private PickPhotoDialog pickphoto;

	private MenuItem menuSearch, changeSize;

	/**
	 * The launch sources apply only to the fragment Main opens first, which carries "started".
	 */
	private boolean isFirstFragment() {
		return getArguments() != null && getArguments().getBoolean("started", false);
	}

	@Override
	protected void startingFromVoice(String query) {
		if (isFirstFragment())
			search(query, Main.SEARCH, null);
	}

	@Override
	protected void startingFromGallery() {
		// A photo shared from the gallery becomes the chosen photo of the next effect opened.
		Uri uri = (Uri) getActivity().getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		Utils.log_d(TAG, "shared photo " + uri);
		if (isFirstFragment() && uri != null)
			OptionsBox.getInstance().setNewImageInfo(Utils.getImagePath(getActivity(), uri));
	}

	@Override
	protected void startingFromIntent() {
		// A plain start shows the list, which onResume loads.
	}

	@Override
	protected void startingFromWeb() {
		// e.g. com.moonlighting.pridavio://effid=123
		Utils.loadEffectFromWeb(getActivity(), getActivity().getIntent(), getQuery(), newEffidParser());
	}

	@Override
	public void parseEffect(Context context, String effid) {
		Utils.parseEffect(context, getQuery(), effid, newEffidParser());
	}

	/**
	 * Opens the fetched effect as if it had been tapped in the grid.
	 */
	private EffidParser newEffidParser() {
		return new EffidParser(getActivity()) {
			@Override
			public void openEffect(JSONObject effect) {
				LazyAdapterObject lao = parseJSONItem(effect, false);
				if (lao != null)
					onGridItemClick(lao, false);
			}
		};
	}

	@Override
	protected void onGridItemClick(LazyAdapterObject lao, boolean isLongClick, boolean isSecondInterval) {
		onGridItemClick(lao, isLongClick);
	}

	@Override
	protected void onGridItemClick(LazyAdapterObject lao, boolean isLongClick) {
		Montage m = (Montage) lao;
		Utils.log_d(TAG, "effect " + m.effid + " locked " + m.locked);

		// The dialog, Adjust and the result screens read the effect from OptionsBox; the chosen
		// photo is kept.
		OptionsBox ob = OptionsBox.getInstance();
		ob.effid = Integer.toString(m.effid);
		ob.title = m.name;
		ob.category = m.category;
		ob.tt = m.tt;
		ob.thumb = m.thumbnail_url;
		ob.uses = m.uses;
		ob.likes = m.likes;
		ob.user = m.user;
		ob.user_id = m.user_id;
		ob.u = m.u;

		// A locked effect opens too: the dialog shows the lock and the full-version offer.
		pickphoto = new PickPhotoDialog(getActivity(), ob.effid, ob.title, m.locked, ob.selected_photo_url,
				false, runFavs, false, R.style.CustomDialogTheme);
		pickphoto.show();
	}

	/**
	 * Main hands every activity result to this fragment; the photo sources of the dialog answer
	 * here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (pickphoto != null)
			pickphoto.handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Constants.QueryPridaVio + effid + "?lang=" gives one effect, for favorites and effect links.
	 */
	@Override
	protected String getQuery() {
		return Constants.QueryPridaVio;
	}

	/**
	 * The server list of chosenCat: "news", "popular" or "category".
	 */
	@Override
	public String updateChosenCatQuery() {
		if (chosenCat == Main.POPULAR)
			return "popular";
		else if (chosenCat == Main.CHOOSE_CAT)
			return "category";
		else
			return "news";
	}

	@Override
	protected Boolean isFavorites() {
		return chosenCat == Main.FAVORITES;
	}

	@Override
	protected void noXMLChild() {
		// An empty list offers the refresh button; favorites have their own empty view.
		if (adapter.isEmpty() && !isFavorites())
			refresh.setVisibility(View.VISIBLE);
	}

	@Override
	public Dialog generateCardDialog(LazyAdapterObject obj) {
		// Effects have no card menu, so the grid hides the "more" button.
		return null;
	}

	/**
	 * Runs before every reload: the refresh button of an empty list goes away, and a reload while it
	 * shows asks the server again, not the cached empty page.
	 */
	@Override
	public void updateMenu() {
		if (refresh.getVisibility() == View.VISIBLE)
			isRefreshing = true;
		refresh.setVisibility(View.GONE);
	}

	/**
	 * Example: category "cat=animals" in English gives url_base
	 * API/json/pridavio/category?page= and url_params &lang=en&cat=animals.
	 */
	@Override
	protected void getUrlPage() {
		if (chosenCat == Main.FAVORITES) {
			url_base = "Favorites";
			url_params = "";
		} else if (chosenCat == Main.SEARCH) {
			getSearchURL("pridavio");
		} else {
			url_base = Constants.API + "/json/pridavio/" + updateChosenCatQuery() + "?page=";
			url_params = "&lang=" + Utils.getLocale(getActivity());
			if (chosenCat == Main.CHOOSE_CAT)
				url_params = url_params + "&" + chosenSubcatQuery;
		}
		Utils.log_d(TAG, "url " + url_base + "N" + url_params);
	}

	@Override
	protected void setTTL() {
		ttl = isRefreshing ? 0L : LIST_TTL;
	}

	/**
	 * One list entry: {"effid","title","category","tt","u","uses","likes","user","user_id","tag"}.
	 * Only a "free..." tag or the full build unlocks it. Returns null for an entry without effid.
	 */
	@Override
	public LazyAdapterObject parseJSONItem(JSONObject json, boolean offlineMode) {
		try {
			String effid = json.getString("effid");
			boolean locked = !isFull() && !json.optString("tag").startsWith("free");
			String thumb = getThumb("pridavio", Search.getThumb("pridavio"), effid, "");
			return new Montage(0, Integer.parseInt(effid), json.optString("title"), "", thumb, locked, false,
					json.optString("tt"), json.optString("u"), json.optString("category"), json.optString("likes"),
					json.optString("user"), json.optString("user_id"), json.optString("uses"));
		} catch (JSONException e) {
			Utils.log_printStackTrace(e);
			return null;
		}
	}

	@Override
	protected void setAdsIds() {
		AD_ID_GOOGLE = "YOUR_ADMOB_BANNER_ID";
		AD_ID_AMAZON = "YOUR_AMAZON_AD_ID";
		AMAZON_KEY = "YOUR_AMAZON_APP_KEY";
	}

	@Override
	public boolean isFull() {
		return ((Main) getActivity()).isFull();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Utils.log_d("onCreateOptionsMenu", TAG);
		inflater.inflate(R.menu.fragment_main, menu);
		menuSearch = menu.findItem(R.id.main_search);
		changeSize = menu.findItem(R.id.main_change_size);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuSearch);
		setupSearchView(searchView, (ImageView) searchView.findViewById(R.id.search_button),
				(SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text),
				searchView.findViewById(R.id.search_plate), menuSearch, Main.SEARCH);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.main_change_size)
			changeThumbSize(0);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void showHideMenu(Menu menu, boolean show) {
		// The items are null until onCreateOptionsMenu has run.
		if (menuSearch != null) menuSearch.setVisible(show);
		if (changeSize != null) changeSize.setVisible(show);
	}

	/**
	 * Collapsing the search view goes back to the list the search started from.
	 */
	@Override
	public void ensureCloseSearch() {
		if (menuSearch != null && MenuItemCompat.isActionViewExpanded(menuSearch))
			MenuItemCompat.collapseActionView(menuSearch);
	}

	@Override
	public boolean onBack(List<DrawerItem> items) {
		// Back first closes an open search.
		boolean searching = menuSearch != null && MenuItemCompat.isActionViewExpanded(menuSearch);
		ensureCloseSearch();
		return searching;
	}
}
