/*
 * Drives the settings page opened from Main's drawer. Each row's click is checked against the
 * intent it starts, or against the dialog, toast or deleted cache file it causes. The
 * notifications toggle is checked against the stub server's delete and create requests and its
 * ten-second lock, and the local API checkbox against the server fields in Constants. Every test
 * calls openSettings first, which sets main. debugOff resets the static debug flags in Constants
 * because they outlive each test.
 */
package com.pridavio;

import static com.pridavio.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.obvotra.components.memory.FileCache;
import com.obvotra.components.utils.Constants;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    Main main;

    /**
     * Opens drawer entry 7, then waits until the title reads Settings and the clear-cache row
     * exists, since the page loads after the tap.
     */
    void openSettings() {
        main = main();
        tapDrawer(main, 7);
        until(main, () -> title(main).equals("Settings") && row(R.id.setting_clearcache) != null);
    }

    View row(int id) {
        return main.findViewById(id);
    }

    /**
     * For a chooser, as the mail row starts, this returns the first address in the wrapped
     * intent's EXTRA_EMAIL; for any other intent it returns the data URI.
     */
    String opened(int row) {
        row(row).performClick();
        Intent i = started();
        return i.getAction().equals(Intent.ACTION_CHOOSER) ? i.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]
                : i.getDataString();
    }

    @Test
    public void rowsOpenMailStorePagesPolicyAndClearTheCache() throws Exception {
        openSettings();
        assertEquals("feedback@apps.example", opened(R.id.setting_sendfeedback));
        assertEquals("market://details?id=com.pridavio", opened(R.id.setting_rate));
        assertEquals(Constants.LikeUsPridaVioLink, opened(R.id.setting_likeus));
        assertEquals(Constants.MarketUrl + "com.pridaviofull", opened(R.id.setting_fullversion));
        assertEquals("https://www.youtube.com/watch?v=KWVhPfjGVpE", opened(R.id.setting_helpvideo));
        // The local API row stays hidden unless Constants.DEBUG_SERVER is set, as in the last
        // test.
        assertEquals(View.GONE, row(R.id.setting_localAPI).getVisibility());
        row(R.id.setting_policy).performClick();
        assertTrue(dialog().isShowing());
        withText(dialog(), main.getString(R.string.back)).performClick();
        assertFalse(dialog().isShowing());
        File cached = FileCache.getInstance(main).getFile("http://api.photoapps.example/cached");
        // createNewFile returns true only if the file did not exist yet, so the test starts from a
        // fresh cache entry.
        assertTrue(cached.createNewFile());
        row(R.id.setting_clearcache).performClick();
        assertFalse(cached.exists());
        assertEquals(main.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationsOffUnregistersLocksTenSecondsAndOnRegistersAgain() {
        openSettings();
        SharedPreferences gcm = main.getSharedPreferences("com.pridavio", 0);
        // Waits for a registration id first, because the delete request must carry it.
        until(() -> !gcm.getString("registration_id", "").isEmpty());
        String regid = gcm.getString("registration_id", "");
        // The number of requests logged so far, passed to requests() for the checks below.
        int mark = requests(0).size();
        ToggleButton toggle = (ToggleButton) row(R.id.toggle_notifications);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // The default "x" makes the wait end only on an explicitly stored empty id.
        until(() -> gcm.getString("registration_id", "x").isEmpty());
        assertTrue(requests(mark).contains("GET assets.example/devices/delete_mobile/1?reg_id=" + regid + " 200"));
        assertEquals(main.getString(R.string.unregistering_notifications), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isEnabled());
        // idleFor advances the main looper's clock: the toggle is still locked after 9 s and
        // unlocked only once 10 s have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(toggle.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(toggle.isEnabled());
        toggle.performClick();
        // Registering again must send a create_mobile request that ends with the same reg_id and a
        // 200 status.
        until(() -> requests(mark).stream().anyMatch(r -> r.startsWith("GET assets.example/devices/create_mobile/1?")
                && r.endsWith("&reg_id=" + regid + " 200")));
        until(() -> regid.equals(gcm.getString("registration_id", "")));
    }

    @Test
    public void localApiRowInDebugModeSwitchesTheServers() {
        // A static flag, set before the page opens so the row is shown, and cleared again by
        // debugOff.
        Constants.DEBUG_SERVER = true; // as fifty taps on the drawer's header set it
        openSettings();
        assertEquals(View.VISIBLE, row(R.id.setting_localAPI).getVisibility());
        CheckBox local = (CheckBox) row(R.id.setting_checkbox_local);
        // Checking the box points API and the URLs built from it, such as QueryPridaVio, at
        // LOCAL_API; unchecking restores SERVER_API.
        local.performClick();
        assertEquals(Constants.LOCAL_API, Constants.API);
        assertEquals(Constants.LOCAL_API + "/json/get/", Constants.QueryPridaVio);
        local.performClick();
        assertEquals(Constants.SERVER_API, Constants.API);
        assertEquals(Constants.SERVER_API + "/json/other_apps/1?app=", Constants.OtherAppsURL);
    }

    @After
    public void debugOff() {
        // One chained assignment clears all three flags.
        Constants.DEBUG = Constants.DEBUG_SERVER = Constants.DEBUG_DIALOG = false;
    }
}
