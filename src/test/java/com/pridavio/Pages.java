package com.pridavio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obvotra.components.utils.DrawerItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared by the tests of the drawer's pages: Main as the app starts it, its drawer, the looper, the stub server's log. */
final class Pages {

    static Main startMain() {
        stubserver.StubServer.ensureRunning();
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** Taps the drawer entry with that id, as a user does. */
    static void open(Main main, int id) {
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer);
        ExpandableListAdapter a = drawer.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            if (((DrawerItem) a.getGroup(g)).getId() == id)
                drawer.performItemClick(null, g, g);
        run(300);
    }

    /** Runs the main looper (and its clock) while background loads reach it, until done or 15 s of waiting. */
    static boolean until(BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
            run(100);
        return done.getAsBoolean();
    }

    static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The visible view under root showing that text. */
    static View text(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = text(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** The stub server's requests ("METHOD host/path?query status") from line mark on. */
    static List<String> requests(int mark) {
        try {
            List<String> all = Files.readAllLines(new File("target/stub-server/access.log").toPath());
            return new ArrayList<>(all.subList(Math.min(mark, all.size()), all.size()));
        } catch (java.io.IOException e) {
            return new ArrayList<>();
        }
    }
}
