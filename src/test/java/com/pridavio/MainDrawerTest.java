package com.pridavio;

import static com.pridavio.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvotra.components.activities.OtherAppsFragment;
import com.obvotra.components.activities.SettingsFragment;
import com.obvotra.components.featured.UsersCreationsFragment;
import com.obvotra.components.notifications.Notifications;
import com.obvotra.components.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class MainDrawerTest {

	/** Each drawer entry opens its page under its title, and the drawer closes (rows: Categories collapsed). */
	@Test
	public void eachEntryOpensItsPageAndClosesTheDrawer() {
		Main main = main();
		until(main, () -> drawerOpen(main)); // the first launches open it by themselves
		Object[][] entries = { { 1, "Most popular", FragmentMainLazy.class }, { 3, "Favorites", FragmentMainLazy.class },
				{ 5, "Users' creations", UsersCreationsFragment.class }, { 6, "Try our apps", OtherAppsFragment.class },
				{ 7, "Settings", SettingsFragment.class }, { 0, "New additions", FragmentMainLazy.class } };
		for (Object[] e : entries) {
			tapDrawer(main, (Integer) e[0]); // opened by the home button first
			until(main, () -> !drawerOpen(main) && title(main).equals(e[1]));
			assertEquals(e[2], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
		}
		tapDrawer(main, 2); // Categories opens its 33 children below it
		tapDrawer(main, 2 + 1 + 32); // the last: St. Patrick's
		until(main, () -> !drawerOpen(main) && items(main).size() > 0);
		assertEquals(main.getString(R.string.st_patricks), title(main));
	}

	/** 10, 20 and 50 taps on the EXPLORE header: the device id, then debug mode, then the server debug flags. */
	@Test
	public void tapsOnAHeaderTurnOnDebug() {
		Main main = main();
		until(main, () -> !Notifications.getAppInDeviceId(main).isEmpty()); // registered with the server
		try {
			for (int i = 1; i <= 50; i++) {
				tapDrawer(main, 4);
				if (i == 10)
					assertEquals("ID " + Notifications.getAppInDeviceId(main), ShadowToast.getTextOfLatestToast());
				if (i == 19)
					assertFalse(Constants.DEBUG);
				if (i == 20)
					assertTrue(Constants.DEBUG);
				if (i == 49)
					assertFalse(Constants.DEBUG_SERVER || Constants.DEBUG_DIALOG);
			}
			assertTrue(Constants.DEBUG_SERVER && Constants.DEBUG_DIALOG);
			assertEquals("S", ShadowToast.getTextOfLatestToast());
		} finally {
			Constants.DEBUG = Constants.DEBUG_SERVER = Constants.DEBUG_DIALOG = false;
		}
	}
}
