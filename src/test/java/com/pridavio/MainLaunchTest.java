package com.pridavio;

import static com.pridavio.MainScreen.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;

import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.utils.DrawerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class MainStartTest {

	/**
	 * The launcher starts Splash, Splash opens Main: the drawer with its entries, the home grid of new additions
	 * (free effects, newest first) with thumbnails, the two effects added since the last launch marked new.
	 */
	@Test
	public void splashOpensMainWithDrawerAndNewAdditions() {
		// the last launch saw Party Balloons as the newest effect
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("news_effid", 106).commit();
		Splash splash = Robolectric.buildActivity(Splash.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Main main = startLoaded(shadowOf(splash).getNextStartedActivity());
		waitFor(main, () -> drawerOpen(main) && items(main).size() > 20);

		ExpandableListAdapter drawer = drawerList(main).getExpandableListAdapter();
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < drawer.getGroupCount(); i++) {
			DrawerItem d = (DrawerItem) drawer.getGroup(i);
			entries.add(d.getTitle() != null ? d.getTitle() : d.getItemName());
		}
		assertEquals(asList("New additions", "Most popular", "Categories", "Favorites", "EXPLORE", "Users' creations",
				"Try our apps", "Settings"), entries);
		assertEquals(33, drawer.getChildrenCount(2));

		assertEquals(asList("New Year Fireworks", "Christmas Tree", "Party Balloons", "Pumpkin Night"),
				titles(main).subList(0, 4));
		android.graphics.Bitmap noThumb = BitmapHelper.getInstance().decodeResource(main.getResources(), R.drawable.no_thumb);
		waitFor(main, () -> {
			for (int i = 0; i < 6; i++) {
				ImageView t = (ImageView) grid(main).getChildAt(i).findViewById(R.id.image);
				if (((BitmapDrawable) t.getDrawable()).getBitmap() == noThumb)
					return false;
			}
			return true;
		});
		for (int i = 0; i < 4; i++)
			assertEquals(i < 2 ? View.VISIBLE : View.GONE,
					grid(main).getChildAt(i).findViewById(R.id.corner_new).getVisibility());
	}
}
