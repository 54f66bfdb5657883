/*
 * Checks the prompts Main shows at start: a rate dialog gated on the stored launch count and days
 * since first launch, closed by its buttons; a news dialog once the stored appVersion is set to 0;
 * and the ad banner. Each case seeds shared preferences, calls main() from Flow and then checks
 * what dialog() returns.
 */
package com.pridavio;

import static com.pridavio.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Backdates the first launch, so daysSinceFirst 10 stores now minus 864,000,000 ms. commit()
     * writes synchronously, so main() already reads both values.
     */
    static Dialog shownAtStart(long launches, long daysSinceFirst) {
        prefs().edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysSinceFirst * DAY).commit();
        main();
        return dialog();
    }

    @Test
    public void ratePromptAfterTwentyLaunchesAndTenDaysOpensTheStore() {
        Dialog rate = shownAtStart(20, 10);
        assertTrue(rate.isShowing());
        withText(rate, RuntimeEnvironment.getApplication().getString(R.string.rate_verb) + " PridaVio").performClick();
        assertFalse(rate.isShowing());
        assertEquals("market://details?id=com.pridavio", started().getDataString());
    }

    @Test
    public void ratePromptNotBeforeEnoughLaunchesAndDaysNorAfterNoThanks() {
        // 19 launches over 30 days and 50 launches over 9 days each miss one threshold (20
        // launches, 10 days), so no prompt appears until both are met.
        assertNull(shownAtStart(19, 30));
        assertNull(shownAtStart(50, 9));
        Dialog rate = shownAtStart(50, 10);
        withText(rate, RuntimeEnvironment.getApplication().getString(R.string.no_thanks)).performClick();
        // The same object comes back, so No thanks stops any new prompt from being built on the
        // next start.
        assertSame(rate, shownAtStart(51, 11));
    }

    @Test
    public void hundredthLaunchShowsOneRatePromptThatCloses() {
        Dialog rate = shownAtStart(100, 10);
        withText(rate, RuntimeEnvironment.getApplication().getString(R.string.remind_later)).performClick();
        // Every dialog shown so far must be closed, so a 100th launch leaves no second prompt
        // behind the first.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing());
    }

    @Test
    public void newsAfterAnUpdateOnlyNotOnAFirstInstall() {
        // A first install stores the current version, so no news dialog is shown.
        Main main = main();
        assertNull(dialog());
        // The version stored by an older install.
        main.getSharedPreferences("com.pridavio", 0).edit().putInt("appVersion", 0).commit();
        main();
        Dialog news = dialog();
        assertTrue(news.isShowing());
        assertTrue(withText(news, main.getString(R.string.news_message)) instanceof TextView);
    }

    @Test
    public void freeBuildShowsABannerUnderTheGrid() {
        Main main = main();
        // Gives the banner time to be added before the container is inspected.
        run(500);
        ViewGroup ads = (ViewGroup) main.findViewById(R.id.ad_fml);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }
}
