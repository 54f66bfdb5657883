/*
 * Drives Adjust, reached from a loaded Main with a one-colour photo, through the Flow helpers. It
 * checks the layers in vv, the selected index and the OptionsBox singleton that Go fills. Gestures
 * and the four bars act on the selected layer. The cases cover Go's snapshot, moving, zooming and
 * turning, colour bars, adding and reselecting layers, delete with undo, the hint, the debug
 * server chooser and the FingerPaint cutout.
 */
package com.pridavio;

import static com.pridavio.Flow.*;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.obvotra.components.images.CustomDrawableView;
import com.obvotra.components.images.wasp.IOUtils;
import com.obvotra.components.utils.Constants;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Adjust as the effect dialog opens it: the photo layers under the template, then Go. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class AdjustTest {

	@Test
	public void goSnapshotsThePhotosAndOffersPictureOrVideo() throws Exception {
		Adjust a = adjust(loaded(), Color.BLUE);
		View top = a.findViewById(R.id.top);
		CustomDrawableView layer = a.vv.get(0);
		// the template is drawn over the photo's left edge
		int[] at = new int[2];
		top.getLocationInWindow(at);
		// 195 px left of the layer's x0, y0 point the window is not blue, because the template
		// covers the photo there.
		assertFalse(blue(screen(a).getPixel(at[0] + layer.x0 - 195, at[1] + layer.y0)));

		a.findViewById(R.id.menu_go).performClick();
		// the snapshot holds the photos only, at the size of the area
		Bitmap snap = decode(new File(IOUtils.getCacheDirectory(a), "tmp_image").getPath());
		assertEquals(top.getWidth(), snap.getWidth());
		assertEquals(top.getHeight(), snap.getHeight());
		// The same point is blue in the snapshot, so the template is left out of it.
		assertTrue(blue(snap.getPixel(layer.x0 - 195, layer.y0)));
		assertFalse(blue(snap.getPixel(layer.x0, layer.y0 - 160)));
		// the template's box: fitted to the width of the area, centred
		Drawable t = a.lens.getDrawable();
		OptionsBox ob = OptionsBox.getInstance();
		// lens_scale is the area width over the template's own width. For example, a 540 px area
		// and a 1080 by 1920 template give 0.5, width 540 and height 960.
		assertEquals((float) top.getWidth() / t.getIntrinsicWidth(), ob.lens_scale, 1e-4);
		assertEquals(top.getWidth(), Integer.parseInt(ob.width));
		assertEquals(ob.lens_scale * t.getIntrinsicHeight(), Integer.parseInt(ob.height), 1);
		// y centres the box: a 1000 px high area and a height of 960 give y 20.
		assertEquals((top.getHeight() - Integer.parseInt(ob.height)) / 2f, Float.parseFloat(ob.y), 1);

		Dialog choice = dialog();
		choice.findViewById(R.id.picture_dialog).performClick();
		Intent done = started();
		assertEquals(Done.class.getName(), done.getComponent().getClassName());
		// The picture choice hands Done the layer's photo path and passes chosenEffect on from
		// Adjust's own intent.
		assertEquals(layer.photoPath, done.getStringExtra("chosenPhoto"));
		assertEquals(a.getIntent().getStringExtra("chosenEffect"), done.getStringExtra("chosenEffect"));
		choice.findViewById(R.id.video_dialog).performClick();
		assertEquals(Options.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void fingersMoveZoomAndTurnThePhoto() throws Exception {
		Adjust a = adjust(loaded(), Color.BLUE);
		View fr = a.findViewById(R.id.framelayout);
		CustomDrawableView layer = a.vv.get(0);
		int x = layer.x0, y = layer.y0;
		// Two fingers 300 px apart, level with the layer's point.
		fr.dispatchTouchEvent(touch(ACTION_DOWN, x - 150, y));
		fr.dispatchTouchEvent(touch(SECOND_DOWN, x - 150, y, x + 150, y));
		fr.dispatchTouchEvent(touch(ACTION_MOVE, x - 140, y + 20, x + 160, y + 20));
		// Both fingers moved by 10, 20, so the layer moves by the same amount.
		assertEquals(x + 10, layer.x0);
		assertEquals(y + 20, layer.y0);
		// spreading the fingers: the pinch starts past the slop, then follows the span
		fr.dispatchTouchEvent(touch(ACTION_MOVE, x - 200, y + 20, x + 220, y + 20));
		// The span goes 300, 420, 504; 504 / 420 gives 1.2, counted from the span where the pinch
		// began.
		fr.dispatchTouchEvent(touch(ACTION_MOVE, x - 242, y + 20, x + 262, y + 20));
		assertEquals(1.2, layer.sscale, 0.01);
		// Scale 1.2 shows as 60 on the zoom bar, and 100 doubles the shown width in the bar test.
		assertEquals(60, ((SeekBar) a.findViewById(R.id.seekBar1)).getProgress());
		// turning a quarter: only with the rotation bar open
		fr.dispatchTouchEvent(touch(ACTION_MOVE, x + 10, y + 20, x + 10, y + 524));
		// The fingers went from level to upright, a quarter turn, yet rot stays 0 while the
		// rotation bar is closed.
		assertEquals(0, layer.rot);
		fr.dispatchTouchEvent(touch(SECOND_UP, x + 10, y + 20, x + 10, y + 524));
		fr.dispatchTouchEvent(touch(ACTION_UP, x + 10, y + 524));

		// rotright opens the rotation bar, so the next quarter turn counts.
		a.findViewById(R.id.rotright).performClick();
		fr.dispatchTouchEvent(touch(ACTION_DOWN, x, y));
		fr.dispatchTouchEvent(touch(SECOND_DOWN, x, y, x + 100, y));
		fr.dispatchTouchEvent(touch(ACTION_MOVE, x, y, x, y + 100));
		assertEquals(90, layer.rot);
		// Rotation 90 shows as progress 270; setting 270 in the bar test turns the photo a quarter
		// too.
		assertEquals(270, ((SeekBar) a.findViewById(R.id.seekBarR)).getProgress());
	}

	@Test
	public void barsZoomTurnBrightenAndContrastTheSelectedPhoto() throws Exception {
		Adjust a = adjust(loaded(), Color.BLUE);
		CustomDrawableView layer = a.vv.get(0);
		float width = onScreen(layer).width();
		bar(a, R.id.zoomout, R.id.seekBar1).setProgress(100);
		assertEquals(2 * width, onScreen(layer).width(), 1);
		bar(a, R.id.rotright, R.id.seekBarR).setProgress(270);
		// After a quarter turn the shown height equals the doubled width.
		assertEquals(2 * width, onScreen(layer).height(), 1);

		// brightness 30 is added once; contrast 0.5 then halves colour and brightness alike
		int before = pixel(layer);
		bar(a, R.id.bright, R.id.seekBarB).setProgress(160);
		// The photo is blue, so red starts near 0 and the added 30 is not clipped.
		assertEquals(Color.red(before) + 30, Color.red(pixel(layer)), 2);
		bar(a, R.id.contr, R.id.seekBarC).setProgress(0);
		// With blue near 255 this expects about 142, so the brightness is not clipped at 255
		// before the contrast halves it.
		assertEquals((Color.blue(before) + 30) / 2f, Color.blue(pixel(layer)), 2);
	}

	@Test
	public void addedPhotoIsANewLayerAndATouchSelectsAnother() throws Exception {
		Adjust a = adjust(loaded(), Color.BLUE);
		CustomDrawableView first = a.vv.get(0);
		a.findViewById(R.id.add).performClick();
		PickPhotoDialog d = dialog();
		// Opened from Adjust's add button, the dialog hides its effect header.
		assertEquals(View.GONE, d.findViewById(R.id.pickphoto_header).getVisibility());
		d.findViewById(R.id.gallery).performClick();
		Intent pick = started();
		// The gallery answers with a red 200 by 400 photo.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPhoto(a, 200, 400, Color.RED)));

		assertFalse(d.isShowing());
		// The new photo is appended as layer 1, and only it is selected.
		assertEquals(2, a.vv.size());
		CustomDrawableView added = a.vv.get(1);
		assertTrue(added.selected);
		assertFalse(first.selected);
		// the first photo sticks out left of the new one: a touch there selects it and raises it
		View fr = a.findViewById(R.id.framelayout);
		// A tap 170 px left of the first layer's point lands on it and not on the added photo.
		fr.dispatchTouchEvent(touch(ACTION_DOWN, first.x0 - 170, first.y0));
		fr.dispatchTouchEvent(touch(ACTION_UP, first.x0 - 170, first.y0));
		assertSame(first, a.vv.get(a.selected));
		// Selecting raises: the layer moves to the end of vv, and selected indexes it there.
		assertSame(first, a.vv.get(1));
		assertTrue(first.selected);
		assertFalse(added.selected);
	}

	@Test
	public void deletedPhotoComesBackWithUndo() throws Exception {
		Adjust a = adjust(loaded(), Color.BLUE);
		CustomDrawableView layer = a.vv.get(0);
		a.findViewById(R.id.delete).performClick();
		// The only layer is gone, and cutout turns off with no photo to cut.
		assertEquals(0, a.vv.size());
		assertFalse(a.findViewById(R.id.cutout).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.undobar).getVisibility());
		a.findViewById(R.id.undobar_button).performClick();
		// One second lets the bar's hide run after the undo tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, a.findViewById(R.id.undobar).getVisibility());
		// Undo puts back the same layer object.
		assertSame(layer, a.vv.get(0));
		assertTrue(a.findViewById(R.id.cutout).isEnabled());

		// the remove icon on the selected photo's corner deletes it too
		screen(a);
		RectF r = onScreen(layer);
		View fr = a.findViewById(R.id.framelayout);
		// 10 px out from the top-left corner of the layer as shown, where its remove icon is hit.
		fr.dispatchTouchEvent(touch(ACTION_DOWN, r.left - 10, r.top - 10));
		fr.dispatchTouchEvent(touch(ACTION_UP, r.left - 10, r.top - 10));
		assertEquals(0, a.vv.size());
		// the undo bar hides itself
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, a.findViewById(R.id.undobar).getVisibility());
	}

	/** The hint shows again after OK, but not after Don't show again. */
	@Test
	public void hintShowsUntilDontShowAgain() throws Exception {
		Adjust a = adjust(loaded(), Color.BLUE);
		Dialog hint = dialog();
		assertTrue(hint.isShowing());
		assertNotNull(withText(hint, a.getString(R.string.ad2)));
		withText(hint, a.getString(R.string.ok)).performClick();
		assertFalse(hint.isShowing());

		// A fresh Adjust with the same intent shows the hint again.
		start(Adjust.class, a.getIntent());
		hint = dialog();
		assertTrue(hint.isShowing());
		withText(hint, a.getString(R.string.dont_show_again)).performClick();
		start(Adjust.class, a.getIntent());
		// After Don't show again, the new start opens no dialog, so the latest dialog is still the
		// old hint.
		assertSame(hint, dialog());
	}

	@Test
	public void debugServerIsChosenBeforeGo() throws Exception {
		Adjust a = adjust(loaded(), Color.BLUE);
		// The flag is static, so it is reset together with ServerPage in finally for the other
		// tests.
		Constants.DEBUG_SERVER = true;
		try {
			a.findViewById(R.id.menu_go).performClick();
			Dialog servers = dialog();
			withText(servers, Constants.serversList[2]).performClick();
			withText(servers, a.getString(R.string.ok)).performClick();
			// Picking the third server and then OK sets ServerPage to it.
			assertEquals(Constants.serversList[2], Constants.ServerPage);
			// Only then does the picture or video choice open.
			assertNotNull(dialog().findViewById(R.id.picture_dialog));
		} finally {
			Constants.DEBUG_SERVER = false;
			Constants.ServerPage = Constants.serversList[0];
		}
	}

	@Test
	public void cutoutKeepsThePaintedPart() throws Exception {
		Adjust a = adjust(loaded(), Color.BLUE);
		a.findViewById(R.id.cutout).performClick();
		Intent cut = started();
		// The cutout works on layer 0, the only one, and asks FingerPaint not to save its mask.
		assertEquals(0, cut.getIntExtra("index", -1));
		assertTrue(cut.getBooleanExtra("dont_save_mask", false));
		// Go with nothing painted: no result, the photo stays
		FingerPaint idle = start(FingerPaint.class, cut);
		idle.findViewById(R.id.menu_go).performClick();
		answer(a, idle);
		assertEquals(cut.getStringExtra("chosenPhoto"), a.vv.get(0).photoPath);

		FingerPaint fp = start(FingerPaint.class, cut);
		run(200);
		View paint = fp.findViewById(R.id.fingerpaint_paint);
		// One stroke from x 200 to 300 at y 300 in FingerPaint's view coordinates.
		paint.dispatchTouchEvent(touch(ACTION_DOWN, 200, 300));
		paint.dispatchTouchEvent(touch(ACTION_MOVE, 300, 300));
		paint.dispatchTouchEvent(touch(ACTION_UP, 300, 300));
		fp.findViewById(R.id.menu_go).performClick();
		answer(a, fp);

		assertEquals(1, a.vv.size());
		String part = a.vv.get(0).photoPath;
		// FingerPaint keeps the original photo path in its intent; the cut is a new file.
		assertEquals(fp.getIntent().getStringExtra("chosenPhoto"), cut.getStringExtra("chosenPhoto"));
		assertNotEquals(cut.getStringExtra("chosenPhoto"), part);
		Bitmap png = decode(part);
		// a stroke 100 px long and 30 dp wide on a photo shown at 0.675 of its size
		assertEquals((100 + 45) / 0.675, png.getWidth(), 2);
		assertEquals(45 / 0.675, png.getHeight(), 2);
		assertTrue(blue(png.getPixel(png.getWidth() / 2, png.getHeight() / 2)));
		// A corner outside the stroke stays transparent, so the PNG keeps only the painted area.
		assertEquals(Color.TRANSPARENT, png.getPixel(0, 0));
		assertTrue(a.vv.get(0).selected);
	}

	private static boolean blue(int pixel) {
		return Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60;
	}

	/** Opens a bar with its button: the one bar shown. */
	private static SeekBar bar(Activity a, int button, int bar) {
		a.findViewById(button).performClick();
		for (int id : new int[] {R.id.seekBar1, R.id.seekBarR, R.id.seekBarB, R.id.seekBarC})
			assertEquals(id == bar, a.findViewById(id).getVisibility() == View.VISIBLE);
		return (SeekBar) a.findViewById(bar);
	}

	private static RectF onScreen(CustomDrawableView layer) {
		RectF r = new RectF(0, 0, layer.img_width, layer.img_height);
		// Maps the photo's bounds through the layer's image matrix, which gives where zoom, turn
		// and move put it in the view.
		layer.getImageMatrix().mapRect(r);
		return r;
	}

	/** The centre of the photo as the layer shows it, colours applied. */
	private static int pixel(CustomDrawableView layer) {
		Bitmap shown = ((BitmapDrawable) layer.getDrawable()).getBitmap();
		// Reading the drawable's bitmap means zoom and turn don't change the sampled colour.
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}
}
