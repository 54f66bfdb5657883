/*
 * Checks that repeated taps on one drawer header unlock hidden switches in stages, reading the
 * latest toast and the static flags of Constants at chosen tap counts.
 */
package com.pridavio;

import static com.pridavio.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

	/** 10, 20 and 50 taps on the EXPLORE header: the device id, then debug mode, then the server debug flags. */
	@Test
	public void tapsOnAHeaderTurnOnDebug() {
		Main main = main();
		until(main, () -> !Notifications.getAppInDeviceId(main).isEmpty()); // registered with the server
		try {
			for (int i = 1; i <= 50; i++) {
				// Flat position 4 is the EXPLORE header while no group is expanded; each call
				// opens the drawer if it is closed and taps the header once.
				tapDrawer(main, 4);
				if (i == 10)
					assertEquals("ID " + Notifications.getAppInDeviceId(main), ShadowToast.getTextOfLatestToast());
				// Checking tap 19 as well as tap 20 pins the switch to exactly the twentieth tap.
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
			// The flags are static, so they are reset here even when an assertion above fails.
			Constants.DEBUG = Constants.DEBUG_SERVER = Constants.DEBUG_DIALOG = false;
		}
	}
}
