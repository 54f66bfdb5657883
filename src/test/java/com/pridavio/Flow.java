package com.pridavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionMenuView;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.obvotra.components.images.LazyAdapterGridAdvanced;
import com.obvotra.components.models.Montage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The steps of the jobs as a user takes them (Main as the app starts it, its drawer, grid, menu and effect dialog,
 * the screens that follow), the host's parts the tests play (the media store's files, the camera, touches), and the
 * clock: the main looper runs while the app's threads and the stub server work.
 */
final class Flow {

	static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	/** Lets 100 ms of clock pass on the main looper, draws drawn's window as a device frame does (the drawer slides only as it is drawn), and gives background threads 30 ms. */
	private static void step(Activity drawn) {
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		if (drawn != null && drawn.getWindow().getDecorView().getWidth() > 0)
			screen(drawn);
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper for ms of clock time. */
	static void run(long ms) {
		for (long t = 0; t < ms; t += 100)
			step(null);
	}

	/** Runs the main looper, drawing drawn's window, until done holds; fails after 60 s. */
	static void until(Activity drawn, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		do
			step(drawn);
		while (!done.getAsBoolean() && System.currentTimeMillis() < end);
		assertTrue("timed out", done.getAsBoolean());
	}

	static void until(BooleanSupplier done) {
		until(null, done);
	}

	/** Main as the app starts it (from launch, or the launcher if null) in a new process: no effect or photo chosen yet. */
	static Main main(Intent launch) {
		stubserver.StubServer.ensureRunning();
		OptionsBox.getInstance().setEffectOptions();
		return Robolectric.buildActivity(Main.class, launch).setup().get();
	}

	static Main main() {
		return main(null);
	}

	/** Main with its first grid page shown, and the drawer a first launch opens by itself closed again. */
	static Main loaded(Intent launch) {
		Main main = main(launch);
		until(main, () -> grid(main) != null && grid(main).getChildCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the drawer opens a second after the start
		until(main, () -> drawerOpen(main));
		closeDrawer(main);
		return main;
	}

	static Main loaded() {
		return loaded(null);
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

	static String title(Main main) {
		return String.valueOf(main.getSupportActionBar().getTitle());
	}

	/** Taps the grid cell at position, as the grid does for a tap, after closing the drawer over it. */
	static void tap(Main main, int position) {
		closeDrawer(main);
		GridView g = grid(main);
		g.performItemClick(g.getChildAt(position - g.getFirstVisiblePosition()), position, g.getItemIdAtPosition(position));
	}

	static ExpandableListView drawerList(Main main) {
		return (ExpandableListView) main.findViewById(R.id.left_drawer);
	}

	static boolean drawerOpen(Main main) {
		return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(drawerList(main));
	}

	/** Closes the drawer, if open, by the action bar's home button and lets it slide in. */
	static void closeDrawer(Main main) {
		if (drawerOpen(main)) {
			shadowOf(main).clickMenuItem(android.R.id.home);
			until(main, () -> !drawerOpen(main));
		}
	}

	/** Opens the drawer by the home button if closed, and taps its row at the flat position as the list does for a tap. */
	static void tapDrawer(Main main, int flatPosition) {
		if (!drawerOpen(main)) {
			shadowOf(main).clickMenuItem(android.R.id.home);
			until(main, () -> drawerOpen(main));
		}
		ExpandableListView l = drawerList(main);
		l.performItemClick(l.getChildAt(flatPosition - l.getFirstVisiblePosition()), flatPosition, l.getItemIdAtPosition(flatPosition));
		step(main);
	}

	/** The drawer's Users' creations page, its first creations shown. */
	static GridView creations(Main main) {
		tapDrawer(main, 5);
		until(main, () -> title(main).equals("Users' creations") && main.findViewById(R.id.userscreations_gridview) != null
				&& ((GridView) main.findViewById(R.id.userscreations_gridview)).getChildCount() > 0);
		return (GridView) main.findViewById(R.id.userscreations_gridview);
	}

	/** Picks the action bar's item id as a user does (in Main, with the drawer, which hides the page's items, closed). */
	static MenuItem menu(Activity a, int id) {
		if (a instanceof Main)
			closeDrawer((Main) a);
		shadowOf(Looper.getMainLooper()).idle(); // a menu made anew is shown
		Menu menu = find(a.getWindow().getDecorView(), ActionMenuView.class).getMenu();
		MenuItem item = menu.findItem(id);
		assertTrue(a.getResources().getResourceEntryName(id), item != null && item.isVisible());
		menu.performIdentifierAction(id, 0);
		return item;
	}

	private static <T> T find(View v, Class<T> type) {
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

	/** The activity started last, waited for as long as 60 s. */
	static Intent started() {
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity started last, checked to be a type, started as the system does. */
	static <T extends Activity> T follow(Class<T> type) {
		Intent next = started();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** The result child finished with, handed to parent as the answer to the intent that started child. */
	static void answer(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The dialog shown last. */
	@SuppressWarnings("unchecked")
	static <T extends Dialog> T dialog() {
		return (T) ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The shown view of d showing text (dialogs whose buttons have no id). */
	static View withText(Dialog d, String text) {
		return withText(d.getWindow().getDecorView(), text);
	}

	private static View withText(View v, String text) {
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

	/** The last shown dialog that shows this text. */
	static Dialog dialogWith(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).getWindow() != null && withText(shown.get(i), text) != null)
				return shown.get(i);
		return null;
	}

	/** The file the media store keeps for uri. */
	static File file(Context c, Uri uri) {
		try (Cursor row = c.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
			row.moveToFirst();
			return new File(row.getString(0));
		}
	}

	/** Writes a w x h JPEG of one colour into file, as the camera does into the file of its output uri. */
	static File photo(File file, int w, int h, int color) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	/** A new w x h photo in the media store, as the gallery finds it. */
	static Uri galleryPhoto(Context c, int w, int h, int color) throws IOException {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
		Uri uri = c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		photo(file(c, uri), w, h, color);
		return uri;
	}

	static Bitmap decode(String path) throws IOException {
		try (FileInputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** The screen as drawn now. */
	static Bitmap screen(Activity a) {
		View decor = a.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		return shot;
	}

	/** Main's first effect, an 800 x 600 photo of one colour from the gallery: the Adjust the dialog starts, its template loaded. */
	static Adjust adjust(Main main, int color) throws IOException {
		tap(main, 0);
		dialog().findViewById(R.id.gallery).performClick();
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPhoto(main, 800, 600, color)));
		Adjust adjust = follow(Adjust.class);
		until(adjust.lens::isLoaded);
		run(300);
		return adjust;
	}

	/** Adjust's Go, then the picture (Done) or video (Options) button of its choice: the screen it starts. */
	static <T extends Activity> T go(Adjust adjust, Class<T> result) {
		menu(adjust, R.id.menu_go);
		dialog().findViewById(result == Done.class ? R.id.picture_dialog : R.id.video_dialog).performClick();
		return follow(result);
	}

	/** A touchscreen event of fingers at x0, y0, x1, y1... (pointer ids 0, 1...). */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Two fingers on v's middle, from px apart to px apart in 20 px moves, then lifted. */
	static void pinch(View v, int from, int to) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - from / 2f, y));
		v.dispatchTouchEvent(touch(SECOND_DOWN, x - from / 2f, y, x + from / 2f, y));
		for (int s = from; s != to; ) {
			s += to > from ? 20 : -20;
			v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - s / 2f, y, x + s / 2f, y));
		}
		v.dispatchTouchEvent(touch(SECOND_UP, x - to / 2f, y, x + to / 2f, y));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - to / 2f, y));
	}

	/** The stub server's requests ("METHOD host/path?query status") from line mark on. */
	static List<String> requests(int mark) {
		try {
			List<String> all = Files.readAllLines(new File("target/stub-server/access.log").toPath());
			return new ArrayList<>(all.subList(Math.min(mark, all.size()), all.size()));
		} catch (IOException e) {
			return new ArrayList<>();
		}
	}
}
