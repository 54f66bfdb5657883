package com.pridavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotra.components.activities.MainAbs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsPageTest {

    static ListView open(Main main) {
        Pages.open(main, MainAbs.OTHER_APPS);
        ListView list = (ListView) main.findViewById(com.obvotra.components.R.id.list_otherapps);
        assertTrue(Pages.until(() -> list.getChildCount() == 5));
        return list;
    }

    @Test
    public void listsTheOtherAppsAndATapCountsAndOpensTheStore() {
        Main main = Pages.startMain();
        ListView list = open(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(com.obvotra.components.R.id.appnameOtherApps)).getText().toString());
        // stubs/server/data/apps.txt without this app.
        assertEquals("[SuperPhoto, PhotoFacer, PixAnimator, Paintle, SuperBanner]", names.toString());
        int mark = Pages.requests(0).size();
        list.getChildAt(3).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.paintle", store.getDataString());
        assertTrue(Pages.until(() -> Pages.requests(mark).contains("GET api.photoapps.example/json/stats/paintle?from=pridavio 200")));
    }

    @Test
    public void aSecondMainShowsTheListToo() {
        open(Pages.startMain());
        // e.g. started from the gallery while the first one lives on
        open(Pages.startMain());
    }
}
