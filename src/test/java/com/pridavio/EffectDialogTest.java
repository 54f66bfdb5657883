/*
 * Robolectric tests of the effect dialog and the favourites store. They cover opening an effect
 * from the list, its info panel and category link, the locked-effect offer of the full version,
 * and adding, refreshing and removing a favourite. Favorites is also called directly for
 * back-to-back adds, for migration of both legacy stores, and for removal. Before an action, each
 * test takes requests(0).size() as a mark and then checks requests(mark), so only the requests
 * made after that point are counted.
 */
package com.pridavio;

import static com.pridavio.Flow.*;
import static java.util.Arrays.asList;
import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Favorites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class EffectDialogTest {

	/**
	 * A tapped effect opens its dialog: title; its info (uses, likes, category); the category button opens it. A locked
	 * effect's dialog there has no favourite button but a lock, which offers the full version (the store page).
	 */
	@Test
	public void dialogShowsTheEffectItsCategoryAndLockedOnesOfferTheFullVersion() {
		Main main = loaded();
		tap(main, 1);
		Dialog d = dialog();
		assertTrue(d instanceof PickPhotoDialog && d.isShowing());
		assertEquals("Christmas Tree", text(d, R.id.effect_name));
		// A tap on the description expands the info panel that holds the title, uses, likes and
		// category.
		d.findViewById(R.id.effect_description).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.effect_linear).getVisibility());
		assertEquals("Christmas Tree", text(d, R.id.title_effect));
		// Uses and likes are shown as the server's counts followed by a localized suffix.
		assertEquals("12040 " + main.getString(R.string.total_uses), text(d, R.id.uses));
		assertEquals("1033 " + main.getString(R.string.facebook_likes), text(d, R.id.likes));
		assertEquals("christmas", text(d, R.id.category));
		// The category tap closes the dialog and switches Main to that category, which lists two
		// effects.
		d.findViewById(R.id.category).performClick();
		assertFalse(d.isShowing());
		until(main, () -> title(main).equals(main.getString(R.string.christmas)) && items(main).size() == 2);
		assertEquals(asList("Santa Card", "Christmas Tree"), titles(main));

		assertTrue(items(main).get(0).locked);
		tap(main, 0);
		Dialog locked = dialog();
		assertEquals("Santa Card", text(locked, R.id.effect_name));
		// A locked effect's dialog hides the favourite checkbox.
		assertEquals(View.GONE, locked.findViewById(R.id.favorite_icon).getVisibility());
		locked.findViewById(R.id.effect_locked).performClick();
		assertFalse(locked.isShowing());
		// A tap on the lock closes the effect dialog and opens the full-version dialog; its OK
		// starts a view of Constants.MarketSuperPhotoFull.
		Dialog full = dialogWith(main.getString(R.string.get_full_version2));
		assertTrue(full.isShowing());
		withText(full, main.getString(R.string.ok)).performClick();
		assertEquals(Constants.MarketSuperPhotoFull, started().getDataString());
	}

	/** Added in the dialog, an effect is listed on Favorites; a pull re-fetches it; removed, the page is empty. */
	@Test
	public void favouriteAddedListedRefreshedAndRemoved() {
		Main main = loaded();
		tap(main, 0);
		CheckBox fav = (CheckBox) dialog().findViewById(R.id.favorite_icon);
		assertFalse(fav.isChecked());
		fav.performClick();
		assertTrue(fav.isChecked());
		// The add completes only after the effect has been fetched, so the test waits until
		// Favorites reports id 134.
		until(main, () -> Favorites.isFavorite("134", main));
		dialog().dismiss();
		tapDrawer(main, 3);
		until(main, () -> title(main).equals("Favorites") && items(main).size() == 1);
		assertEquals("New Year Fireworks", titles(main).get(0));

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(main);
		// A stale title is written into the stored JSON, so the refresh must replace it with the
		// server's data.
		p.edit().putString("favoritesJSON", Favorites.getFavoritesJSON(main).replace("New Year Fireworks", "Stale")).commit();
		int mark = requests(0).size();
		page(main).onRefresh();
		// Exactly one GET for effect 134 must follow the mark, and the title must come back from
		// the server.
		until(main, () -> frequency(requests(mark), "GET api.photoapps.example/json/get/134?lang=en 200") == 1 && titles(main).equals(asList("New Year Fireworks")));

		tap(main, 0);
		fav = (CheckBox) dialog().findViewById(R.id.favorite_icon);
		assertTrue(fav.isChecked());
		fav.performClick();
		// Removal takes effect at once: the empty view shows and the grid is hidden.
		assertFalse(Favorites.isFavorite("134", main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.favorites_empty).getVisibility());
		assertEquals(View.GONE, grid(main).getVisibility());
	}

	/**
	 * The favourites store (Favorites) as its callers use it: two effects added at once, and the two legacy stores
	 * migrated at once, are all kept; an id removed while the stored effects are empty leaves the id list too.
	 */
	@Test
	public void favouritesAddedOrMigratedTogetherAllKeptAndRemovedFromTheIdList() {
		Main main = main();
		int mark = requests(0).size();
		Favorites.addFavorite("134", main, Constants.QueryPridaVio, null);
		Favorites.addFavorite("110", main, Constants.QueryPridaVio, null);
		until(() -> requests(mark).containsAll(asList("GET api.photoapps.example/json/get/134?lang=en 200",
				"GET api.photoapps.example/json/get/110?lang=en 200")));
		// Both adds start before either has returned, so both ids must remain stored; neither add
		// may overwrite the other.
		run(300);
		assertTrue(Favorites.isFavorite("134", main) && Favorites.isFavorite("110", main));

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(main);
		// The legacy ids sit in two places, "103" in the default preferences and "105" in a
		// separate "favorites" file; the new keys are removed so that a refresh must migrate both.
		p.edit().remove("favoritesJSON").remove("favoritesJSONP").putString("favorites", "103").commit();
		main.getBaseContext().getSharedPreferences("favorites", 0).edit().putString("favorites", "105").commit();
		int migrated = requests(0).size();
		Favorites.refreshFavorites(main, Constants.QueryPridaVio);
		until(() -> requests(migrated).containsAll(asList("GET api.photoapps.example/json/get/103?lang=en 200",
				"GET api.photoapps.example/json/get/105?lang=en 200")));
		run(300);
		assertTrue(Favorites.isFavorite("103", main) && Favorites.isFavorite("105", main));

		// The stored effects are empty while the id list still holds 134, so the removal must also
		// clear the id list.
		p.edit().putString("favoritesJSON", "{\"data\":[]}").putString("favoritesJSONP", "134").commit();
		Favorites.rmFavorite("134", main);
		assertEquals(0, Favorites.getFavsDictParalel(main).size());
	}
}
