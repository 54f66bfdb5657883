package com.pridavio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.obvotra.components.images.LazyAdapterGridAdvanced;
import com.obvotra.components.models.Montage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps shared by the tests of the Main screen: starts Main as Splash does (or with a launch intent), lets the
 * pages its background threads load reach the main looper while frames are drawn, and finds the views a user taps.
 */
final class MainScreen {

	static Main start(Intent launch) {
		stubserver.StubServer.ensureRunning();
		if (launch == null)
			launch = new Intent(RuntimeEnvironment.getApplication(), Main.class);
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		waitFor(main, () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
		return main;
	}

	/** Starts Main and waits for the first grid page. */
	static Main startLoaded(Intent launch) {
		Main main = start(launch);
		waitFor(main, () -> items(main).size() > 0);
		return main;
	}

	/** Runs the main looper, drawing a frame every 100 ms of clock, until done holds (at most 30 s). */
	static void waitFor(Activity a, BooleanSupplier done) {
		for (int i = 0; i < 300; i++) {
			frame(a);
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Lets 100 ms pass and draws the window once, which moves the drawer's slide on as a device frame does. */
	static void frame(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		View decor = a.getWindow().getDecorView();
		if (decor.getWidth() > 0)
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** How many requests the stub server answered whose path and query hold part. */
	static int served(String part) {
		try {
			return (int) java.nio.file.Files.readAllLines(java.nio.file.Paths.get("target/stub-server/access.log")).stream()
					.filter(l -> l.contains(part)).count();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	static FragmentMainLazy page(Main main) {
		return (FragmentMainLazy) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static GridView grid(Main main) {
		return (GridView) main.findViewById(R.id.gridview_fml);
	}

	static LazyAdapterGridAdvanced adapter(Main main) {
		return (LazyAdapterGridAdvanced) grid(main).getAdapter();
	}

	/** The effects the grid holds, in order. */
	static List<Montage> items(Main main) {
		List<Montage> l = new ArrayList<Montage>();
		GridView g = grid(main);
		if (g != null && g.getAdapter() != null)
			for (int i = 0; i < g.getAdapter().getCount(); i++)
				l.add((Montage) g.getAdapter().getItem(i));
		return l;
	}

	static List<String> titles(Main main) {
		List<String> l = new ArrayList<String>();
		for (Montage m : items(main))
			l.add(m.name);
		return l;
	}

	/** Taps the grid cell at position, as the grid does for a tap, after closing the drawer over it. */
	static void tap(Main main, int position) {
		if (drawerOpen(main)) {
			shadowOf(main).clickMenuItem(android.R.id.home);
			waitFor(main, () -> !drawerOpen(main));
		}
		GridView g = grid(main);
		g.performItemClick(g.getChildAt(position - g.getFirstVisiblePosition()), position, g.getItemIdAtPosition(position));
	}

	static ExpandableListView drawerList(Main main) {
		return (ExpandableListView) main.findViewById(R.id.left_drawer);
	}

	static boolean drawerOpen(Main main) {
		return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(drawerList(main));
	}

	/** Opens the drawer by the action bar's home button and lets it slide out. */
	static void openDrawer(Main main) {
		shadowOf(main).clickMenuItem(android.R.id.home);
		waitFor(main, () -> drawerOpen(main));
	}

	/** Opens the drawer if closed, taps its row at the flat position as the list does for a tap, and lets it slide. */
	static void tapDrawer(Main main, int flatPosition) {
		if (!drawerOpen(main))
			openDrawer(main);
		ExpandableListView l = drawerList(main);
		l.performItemClick(l.getChildAt(flatPosition - l.getFirstVisiblePosition()), flatPosition, l.getItemIdAtPosition(flatPosition));
		frame(main);
	}

	/**
	 * The options menu shown in the action bar. The drawer, which a first launch opens by itself and which hides the
	 * page's items, is closed first by the home button.
	 */
	static MenuBuilder menu(Main main) {
		waitFor(main, () -> drawerOpen(main));
		shadowOf(main).clickMenuItem(android.R.id.home);
		waitFor(main, () -> !drawerOpen(main));
		ActionMenuView v = find(main.getWindow().getDecorView(), ActionMenuView.class);
		return (MenuBuilder) v.getMenu();
	}

	static String title(Main main) {
		return String.valueOf(main.getSupportActionBar().getTitle());
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The last shown dialog that holds a text view with this text. */
	static Dialog dialogWith(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).getWindow() != null && withText(shown.get(i).getWindow().getDecorView(), text) != null)
				return shown.get(i);
		return null;
	}

	static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null)
					return f;
			}
		return null;
	}

	private MainScreen() {
	}
}
