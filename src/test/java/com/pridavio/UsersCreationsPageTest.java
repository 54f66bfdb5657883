/*
 * Covers the users' creations grid that creations(main) opens. It pages through the stub server's
 * creations, handles entries with a missing or null comment count, and sizes thumbs by menu and
 * pinch. It also drives each card menu item and the slide preview with its links, arrows and
 * video. openPage runs before each test: it opens Main, records the request mark and waits for
 * nine cells. The helpers find a creation by id, the first pridavio creation with a numeric effect
 * id, and a slide's view by the id argument of its fragment.
 */
package com.pridavio;

import static com.pridavio.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvotra.components.featured.Creation;
import com.obvotra.components.featured.ScreenSlidePage;
import com.obvotra.components.images.TouchImageView;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Utils;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsersCreationsPageTest {

    Main main;
    GridView grid;
    int mark;

    @Before
    public void openPage() {
        main = main();
        // Taken before the grid opens, so the first page request also counts.
        mark = requests(0).size();
        grid = creations(main);
        // Waits for nine drawn cells, because later steps read cells through getChildAt.
        until(() -> grid.getChildCount() >= 9);
    }

    /**
     * A linear scan of the loaded items that returns null when the id is not among them.
     */
    Creation creation(String id) {
        for (int i = 0; i < grid.getCount(); i++)
            if (((Creation) grid.getItemAtPosition(i)).id.equals(id))
                return (Creation) grid.getItemAtPosition(i);
        return null;
    }

    @Test
    public void gridPagesThroughCreationsUntilAnEmptyPage() {
        // The user scrolls down to the end of the grid until no more creations come.
        for (int count = -1; count != grid.getCount(); run(1500)) {
            count = grid.getCount();
            grid.setSelection(count - 1);
        }
        List<String> pages = requests(mark).stream().filter(r -> r.contains("/creations.json?page="))
                .map(r -> r.replaceAll(".*page=(\\d+).*", "$1")).collect(Collectors.toList());
        // With ten items per page, n requests whose last page is empty leave n-1 filled pages. For
        // n = 4 the grid holds 21 to 30 items, and the last page number asked must equal n.
        int n = pages.size();
        assertEquals(n, Integer.parseInt(pages.get(n - 1)));
        // The last page asked for was the first empty one.
        assertTrue(grid.getCount() > (n - 2) * 10 && grid.getCount() <= (n - 1) * 10);
        // Fields as the server lists them (stubs/server/data/creations.txt), the preview at the grid's thumb size.
        Creation c = creation("1012");
        // String.join needs CharSequence arguments, so effid, comments and user_id are strings
        // here.
        assertEquals("Road trip|Julia|Signs everywhere|pridavio|136|jpg|2|512", String.join("|", c.title, c.author,
                c.other, c.app, c.effid, c.ext, c.comments, c.user_id));
        assertEquals("http://assets.photoapps.example/creations/1012", c.link);
        assertEquals(Constants.CDN + "/feature/orig_1012.jpg", c.url);
        // The full image uses the orig_ prefix and the grid preview uses sm_.
        assertEquals(Constants.CDN + "/feature/sm_1012.jpg", c.preview);
    }

    @Test
    public void creationsWithoutACommentCount() {
        for (int count = -1; count != grid.getCount(); run(1500)) {
            count = grid.getCount();
            grid.setSelection(count - 1);
        }
        // Listed without "comments" (stubs/server/data/creations.txt): left out of the grid.
        assertEquals(null, creation("999"));
        // Listed with a null count: its slide shows it without the comments badge.
        int pos = grid.getCount() - 1;
        // The creation with a null count is the last item loaded.
        assertEquals("1000", ((Creation) grid.getItemAtPosition(pos)).id);
        // getChildAt indexes visible children only, so the first visible position is subtracted
        // from the adapter position.
        grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
        ScreenSlidePage slides = follow(ScreenSlidePage.class);
        View page = page(slides, "1000");
        assertEquals("Lake at dawn", ((TextView) page.findViewById(com.obvotra.components.R.id.usercreationpreview_creationtitle)).getText().toString());
        assertEquals(View.GONE, page.findViewById(com.obvotra.components.R.id.usercreation_commentnumber).getVisibility());
    }

    /** A shown creation made with this app from an effect: the grid's first such cell. */
    int pridavioCreation() {
        // The loop has no upper bound, so a loaded pridavio creation whose effid is all digits
        // must exist.
        for (int i = 0; ; i++) {
            Creation c = (Creation) grid.getItemAtPosition(i);
            if (c.app.equals("pridavio") && c.effid.matches("\\d+"))
                return i;
        }
    }

    String openedUrl() {
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void thumbSizeChangesByMenuAndPinch() {
        // The default thumb width is 100 dp, converted to pixels for the current density.
        int size = Utils.dpToPixels(main, 100);
        assertEquals(size, grid.getChildAt(0).getLayoutParams().width);
        menu(main, com.obvotra.components.R.id.userscreations_change_size);
        run(500);
        // The menu item moves the stored size from 100 to 160, and the cell width follows it.
        assertEquals(160, PreferenceManager.getDefaultSharedPreferences(main).getInt("thumbSize_UserCreations", 0));
        assertEquals(Utils.dpToPixels(main, 160), grid.getChildAt(0).getLayoutParams().width);
        // Two fingers close in: one step down, however far they go.
        pinch(grid, 600, 200);
        run(500);
        assertEquals(100, PreferenceManager.getDefaultSharedPreferences(main).getInt("thumbSize_UserCreations", 0));
        assertEquals(size, grid.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void cardMenuOpensAuthorAndCommentsAndUsesTheEffectInMain() {
        int pos = pridavioCreation();
        Creation c = (Creation) grid.getItemAtPosition(pos);
        // The pages expected for card items 0 (author) and 1 (comments).
        String[] urls = {"http://photoapps.example/user-creations.php?user_id=" + c.user_id,
                "http://assets.photoapps.example/creations/" + c.id};
        for (int item = 0; item < 3; item++) {
            // The card is opened again on each pass, and item 2 (use effect) is checked after the
            // loop.
            grid.getChildAt(pos).findViewById(com.obvotra.components.R.id.usercreations_button_card).performClick();
            ListView card = (ListView) dialog().findViewById(com.obvotra.components.R.id.card_list);
            assertEquals(3, card.getCount());
            card.performItemClick(null, item, item);
            if (item < 2)
                assertEquals(urls[item], openedUrl());
        }
        // Use effect: Main's home page fetches the effect and opens its dialog.
        until(() -> dialog() instanceof PickPhotoDialog);
        assertEquals(c.effid, OptionsBox.getInstance().effid);
    }

    /** Use effect on a creation made with another app (PhotoModifier, not installed) offers that app. */
    @Test
    public void useEffectOfAnotherAppOffersThatApp() {
        int pos = 0;
        // Scans for the first creation made with photomodifier, then picks card item 2, use
        // effect.
        while (!((Creation) grid.getItemAtPosition(pos)).app.equals("photomodifier"))
            pos++;
        grid.getChildAt(pos).findViewById(com.obvotra.components.R.id.usercreations_button_card).performClick();
        ((ListView) dialog().findViewById(com.obvotra.components.R.id.card_list)).performItemClick(null, 2, 2);
        assertTrue(dialogWith(main.getString(com.obvotra.components.R.string.app_not_installed)).isShowing());
    }

    @Test
    public void slidePreviewShowsStillOrVideoWithArrowsAndLinks() {
        int pos = pridavioCreation();
        Creation c = (Creation) grid.getItemAtPosition(pos);
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        ScreenSlidePage slides = follow(ScreenSlidePage.class);
        ViewPager pager = (ViewPager) slides.findViewById(com.obvotra.components.R.id.pager);
        // The pager opens at the clicked adapter position, so grid and pager share the same order.
        assertEquals(pos, pager.getCurrentItem());
        View page = page(slides, c.id);
        TouchImageView still = (TouchImageView) page.findViewById(com.obvotra.components.R.id.usercreation_imageview);
        // Waits for the still to load, then runs 100 ms more so the progress bar has been hidden.
        until(() -> still.getDrawable() != null);
        run(100);
        assertEquals(View.GONE, page.findViewById(com.obvotra.components.R.id.usercreationpreview_progress).getVisibility());
        TextView title = (TextView) page.findViewById(com.obvotra.components.R.id.usercreationpreview_creationtitle);
        assertEquals(c.title, title.getText().toString());
        title.performClick();
        assertEquals("http://assets.gallery.example/creations/" + c.id, started().getDataString());
        page.findViewById(com.obvotra.components.R.id.usercreationpreview_created_playlink).performClick();
        assertEquals(Constants.MarketPridaVio, started().getDataString());
        // Each arrow moves the pager by one page.
        slides.findViewById(com.obvotra.components.R.id.right_arrow).performClick();
        assertEquals(pos + 1, pager.getCurrentItem());
        slides.findViewById(com.obvotra.components.R.id.left_arrow).performClick();
        assertEquals(pos, pager.getCurrentItem());
        // A video creation plays its mp4.
        int video = 0;
        while (!((Creation) grid.getItemAtPosition(video)).ext.equals("mp4"))
            video++;
        // Jumping to the video slide needs a short run so its fragment is created before page()
        // looks for it.
        pager.setCurrentItem(video);
        run(300);
        VideoView vv = (VideoView) page(slides, ((Creation) grid.getItemAtPosition(video)).id)
                .findViewById(com.obvotra.components.R.id.usercreationpreview_video);
        assertEquals(View.VISIBLE, vv.getVisibility());
        // The video plays orig_<id>.mp4 from the CDN.
        assertEquals(Constants.CDN + "/feature/orig_" + ((Creation) grid.getItemAtPosition(video)).id + ".mp4",
                shadowOf(vv).getVideoURIString());
    }

    /**
     * Finds the fragment whose arguments carry this id. Null entries in the fragment list are
     * skipped, and null is returned when the pager has not created that page.
     */
    static View page(ScreenSlidePage slides, String id) {
        for (Fragment f : slides.getSupportFragmentManager().getFragments())
            if (f != null && id.equals(f.getArguments().getString("id")))
                return f.getView();
        return null;
    }
}
