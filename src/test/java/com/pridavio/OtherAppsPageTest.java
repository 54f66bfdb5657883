/*
 * Opens the drawer's Try our apps page in Main and checks its rows, the store link a tap starts,
 * and the stats request the stub server logs for that tap.
 */
package com.pridavio;

import static com.pridavio.Flow.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsPageTest {

    static ListView open(Main main) {
        tapDrawer(main, 6);
        until(main, () -> title(main).equals("Try our apps") && main.findViewById(com.obvotra.components.R.id.list_otherapps) != null);
        ListView list = (ListView) main.findViewById(com.obvotra.components.R.id.list_otherapps);
        // The rows fill in after the page appears, so the list is polled until it holds exactly
        // five.
        until(() -> list.getChildCount() == 5);
        return list;
    }

    @Test
    public void listsTheOtherAppsAndATapCountsAndOpensTheStore() {
        Main main = main();
        ListView list = open(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(com.obvotra.components.R.id.appnameOtherApps)).getText().toString());
        // stubs/server/data/apps.txt without this app.
        assertEquals("[SuperPhoto, PhotoFacer, PixAnimator, Paintle, SuperBanner]", names.toString());
        // Log lines written before the tap are skipped, so only requests caused by the tap are
        // matched.
        int mark = requests(0).size();
        // Row 3 is Paintle, in the order asserted above.
        list.getChildAt(3).performClick();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.paintle", store.getDataString());
        // The stats request can land after the store intent, so the log is polled rather than read
        // once.
        until(() -> requests(mark).contains("GET api.photoapps.example/json/stats/paintle?from=pridavio 200"));
    }

    @Test
    public void aSecondMainShowsTheListToo() {
        // Passes only if each of two Main instances in one process reaches five rows within the 60
        // s limit.
        open(main());
        // e.g. started from the gallery while the first one lives on
        open(main());
    }
}
