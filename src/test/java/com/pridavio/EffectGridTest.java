package com.pridavio;

import static com.pridavio.Flow.*;
import static java.util.Arrays.asList;
import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.obvotra.components.models.Montage;
import com.obvotra.components.utils.Utils;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class EffectGridTest {

	/** Most popular lists every effect, locked ones too, in the server's order by uses. */
	@Test
	public void mostPopularListsEffectsByUses() {
		Main main = loaded();
		tapDrawer(main, 1);
		until(main, () -> title(main).equals("Most popular") && items(main).size() >= 12);
		List<Montage> l = items(main);
		assertEquals(asList("Golden Frame", "Christmas Tree", "Love Letter", "Birthday Cake"), titles(main).subList(0, 4));
		for (int i = 1; i < l.size(); i++)
			assertTrue(Integer.parseInt(l.get(i - 1).uses) >= Integer.parseInt(l.get(i).uses));
		assertTrue(l.stream().anyMatch(m -> m.locked));
	}

	/** A category lists only its own effects (the last one: its label and its query token differ). */
	@Test
	public void categoryShowsOnlyItsEffects() {
		Main main = loaded();
		Object home = page(main);
		tapDrawer(main, 2); // Categories opens its 33 children below it
		tapDrawer(main, 2 + 1 + 32);
		until(main, () -> page(main) != home && !drawerOpen(main) && title(main).equals(main.getString(R.string.st_patricks)) && items(main).size() > 0);
		assertEquals(asList("Shamrock Frame"), titles(main));
		assertEquals("patrick", items(main).get(0).category);
	}

	/** Touching the scrolled grid asks for the next page; an empty page ends the list: all 35 free effects, once. */
	@Test
	public void gridPagesAsItScrollsUntilAnEmptyPage() {
		Main main = loaded();
		until(main, () -> items(main).size() >= 31);
		grid(main).setSelection(items(main).size() - 1);
		until(main, () -> {
			grid(main).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
			grid(main).dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
			return adapter(main).isEnd();
		});
		assertEquals("New additions", title(main));
		assertEquals(35, items(main).size());
		assertEquals(35, new HashSet<String>(titles(main)).size());
		assertTrue(items(main).stream().noneMatch(m -> m.locked));
	}

	/** More new effects counted by the last launch than the first page now lists: that page shows, all marked new. */
	@Test
	public void moreNewsThanTheFirstPageListsMarksItAllNew() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("news_count", 12).putInt("news_effid", 106).putLong("count_lastModified", System.currentTimeMillis()).commit();
		Main main = main();
		until(main, () -> items(main).size() >= 7);
		assertEquals("Shop Window", titles(main).get(6)); // the last of the 7 free effects on the first page
		assertTrue(items(main).subList(0, 7).stream().allMatch(m -> m.corner_news));
	}

	/** A pull to refresh asks the server again; an empty list offers the refresh button, which reloads. */
	@Test
	public void pullAndRefreshButtonReload() {
		Main main = loaded();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
		until(main, () -> items(main).size() == 35 && !swipe.isRefreshing());
		int mark = requests(0).size();
		page(main).onRefresh();
		// reloaded, and done paging (a page still on its way would land in the next list)
		until(main, () -> frequency(requests(mark), "GET api.photoapps.example/json/pridavio/news?page=1&lang=en 200") == 1
				&& items(main).size() == 35 && !swipe.isRefreshing());

		int searched = requests(0).size();
		search(main, "nothing like this");
		View refresh = main.findViewById(R.id.refresh_layout);
		until(main, () -> refresh.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.refresh_button).performClick();
		assertEquals(View.GONE, refresh.getVisibility());
		until(main, () -> frequency(requests(searched), "GET assets.example/json/search/pridavio/nothing+like+this?page=1&lang=en 200") == 2
				&& refresh.getVisibility() == View.VISIBLE);
		assertEquals(0, items(main).size());
	}

	/** The size item cycles the thumbnails 100 -> 160 dp; a pinch out grows them 160 -> 280 dp. */
	@Test
	public void thumbSizeByMenuAndPinch() {
		Main main = loaded();
		menu(main, R.id.main_change_size);
		until(main, () -> items(main).size() > 0);
		assertEquals(160, PreferenceManager.getDefaultSharedPreferences(main).getInt("thumbSize", 0));
		assertEquals(Utils.dpToPixels(main, 160), grid(main).getColumnWidth());

		pinch(grid(main), 300, 520);
		until(main, () -> items(main).size() > 0);
		assertEquals(280, PreferenceManager.getDefaultSharedPreferences(main).getInt("thumbSize", 0));
		assertEquals(Utils.dpToPixels(main, 280), grid(main).getColumnWidth());
	}

	/** A search through the action bar's SearchView lists only the matching effects; back closes it and goes back to the list. */
	@Test
	public void searchListsOnlyMatchingEffects() {
		Main main = loaded();
		MenuItem item = search(main, "frame");
		until(main, () -> items(main).size() == 6);
		assertEquals(asList("Silver Frame", "Puppy Frame", "Wooden Frame", "Crayon Frame", "Shamrock Frame", "Golden Frame"),
				titles(main));
		main.onBackPressed();
		assertFalse(item.isActionViewExpanded());
		until(main, () -> items(main).size() > 6);
		assertEquals("New Year Fireworks", titles(main).get(0));
		assertFalse(titles(main).contains("Silver Frame"));
	}

	/** Taps the search item of the action bar, which opens its SearchView, and submits query. */
	static MenuItem search(Main main, String query) {
		MenuItem item = menu(main, R.id.main_search);
		((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, true);
		return item;
	}
}
