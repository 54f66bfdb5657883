package com.pridavio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps of the photo jobs as a user takes them from Main (the effect dialog, the screens that
 * follow), and the host's parts the tests play: the media store's files, the camera, touches.
 */
final class Flow {

	/** Runs the main looper for about ms milliseconds of clock time, letting background work reach it. */
	static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** Main as the app starts it, its first page loaded, and the first effect of the grid tapped. */
	static Main mainWithDialog() throws InterruptedException {
		stubserver.StubServer.ensureRunning();
		// a new process: no effect or photo chosen yet
		OptionsBox.getInstance().setEffectOptions();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview_fml);
		for (int i = 0; i < 100 && grid.getCount() == 0; i++)
			run(100);
		grid.performItemClick(null, 0, 0);
		return main;
	}

	static PickPhotoDialog dialog() {
		return (PickPhotoDialog) ShadowDialog.getLatestDialog();
	}

	static void click(Dialog d, int id) {
		assertTrue(d.findViewById(id).performClick());
	}

	/** The activity started for a result since the last call, waiting for it as long as 10 s. */
	static Intent started(Activity a) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
			if (next != null)
				return next.intent;
			run(100);
		}
		fail("nothing started");
		return null;
	}

	static <T extends Activity> T start(Class<T> c, Intent started) {
		return Robolectric.buildActivity(c, started).setup().get();
	}

	/** The result child finished with, given to parent as the answer to started. */
	static void answer(Activity parent, Intent started, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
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

	/** Main, the first effect, a w x h photo from the gallery: the Adjust the dialog starts, its template loaded. */
	static Adjust adjust(int w, int h, int color) throws Exception {
		Main main = mainWithDialog();
		click(dialog(), R.id.gallery);
		Intent pick = started(main);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPhoto(main, w, h, color)));
		Adjust adjust = start(Adjust.class, started(main));
		for (int i = 0; i < 50 && !adjust.lens.isLoaded(); i++)
			run(100);
		run(300);
		return adjust;
	}

	/** A touch event of fingers at x0, y0, x1, y1... (pointer ids 0, 1...). */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The view under root showing text (dialogs whose buttons have no id). */
	static View withText(View root, CharSequence text) {
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString()))
			return root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
