package com.pridavio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.obvotra.components.images.LoaderImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The way a user reaches the result screens: Main, a tap on an effect of the home grid, the effect
 * dialog's Gallery (the test plays the gallery's answer), Adjust, its Go and the picture or video
 * choice. Also the clock: the main looper runs while the app's threads and the stub server work.
 */
final class ResultFlow {

	/** Runs the main looper until done holds, for at most ms of clock time. */
	static boolean until(long ms, BooleanSupplier done) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent the activity started last, checked to be for type. */
	static Intent started(Activity from, Class<?> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no " + type.getSimpleName() + " started", next != null
				&& next.getComponent().getClassName().equals(type.getName()));
		return next;
	}

	/** A photo of one colour, as a gallery keeps it. */
	static File photo(int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(color);
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo" + color + ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f;
	}

	/** Main, its home grid loaded. */
	static Main main() throws Exception {
		stubserver.StubServer.ensureRunning();
		// A new process: the effect and options of the tests before are not there.
		OptionsBox.getInstance().setEffectOptions();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue("home grid empty", until(20000, () -> grid(main) != null && grid(main).getChildCount() > 0));
		return main;
	}

	static GridView grid(Main main) {
		return (GridView) main.findViewById(R.id.gridview_fml);
	}

	/** Taps the effect at position, picks photo in the gallery and follows the dialog's Go into Adjust. */
	static Adjust adjust(Main main, int position, File photo) throws Exception {
		GridView grid = grid(main);
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(Intent.ACTION_PICK.equals(pick.getAction()));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Adjust adjust = start(Adjust.class, started(main, Adjust.class));
		LoaderImageView template = (LoaderImageView) adjust.findViewById(R.id.frame_top);
		assertTrue("template not loaded", until(20000, template::isLoaded));
		return adjust;
	}

	/** Picks a menu item as the action bar does: the menu the activity makes, then the item. */
	static void menu(Activity a, int id) {
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		assertNotNull("no menu item " + a.getResources().getResourceEntryName(id), item);
		a.onOptionsItemSelected(item);
	}

	/** Adjust's Go, then the picture (or video) button of its choice; the intent Adjust starts. */
	static Intent go(Adjust adjust, boolean video) {
		menu(adjust, R.id.menu_go);
		View choice = ShadowDialog.getLatestDialog().findViewById(video ? R.id.video_dialog : R.id.picture_dialog);
		choice.performClick();
		return started(adjust, video ? Options.class : Done.class);
	}

	/** The whole way from Main to the intent of the result screen, for the effect at position. */
	static Intent toResult(int position, File photo, boolean video) throws Exception {
		return go(adjust(main(), position, photo), video);
	}
}
