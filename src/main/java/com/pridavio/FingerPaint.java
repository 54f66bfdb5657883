package com.pridavio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.obvotra.components.images.CustomDrawableView;
import com.obvotra.components.images.ImageUtils;
import com.obvotra.components.utils.Masks;
import com.obvotra.components.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cutout screen Adjust starts for CUT. The photo of the selected layer is shown in a
 * CustomDrawableView and the user paints over the part to keep. Go writes that part, the rest
 * transparent, to a PNG in the cache and returns its path as chosenPhoto.
 */
public class FingerPaint extends ActionBarActivity {

	private static final String TAG = "FingerPaint";

	private CustomDrawableView photo;
	private PaintView paintView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fingerpaint);

		Utils.setTitleSupport(this, getString(R.string.cutout_title), 0);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		photo = (CustomDrawableView) findViewById(R.id.fingerpaint_photo);
		paintView = (PaintView) findViewById(R.id.fingerpaint_paint);

		final String chosenPhoto = getIntent().getStringExtra("chosenPhoto");
		// The photo is fitted once the view has its size; the original bitmap is shown through the
		// view's matrix, which later takes the strokes back to the photo's pixels.
		photo.post(new Runnable() {
			@Override
			public void run() {
				photo.loadBmp(ImageUtils.decodeFile(new File(chosenPhoto), 1920), photo.getWidth(), photo.getHeight());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.go, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_go:
			cut();
			break;
		}
		return true;
	}

	/**
	 * Keeps the photo's pixels under the strokes, cropped to the strokes' bounds. With nothing
	 * painted over the photo the screen closes without a result, and Adjust keeps the layer.
	 */
	private void cut() {
		Bitmap bmp = photo.bmp;
		Matrix toPhoto = new Matrix();
		photo.matrix_img.invert(toPhoto);

		RectF bounds = new RectF();
		paintView.path.computeBounds(bounds, true);
		float half = paintView.paint.getStrokeWidth() / 2;
		bounds.inset(-half, -half);
		toPhoto.mapRect(bounds);
		if (bmp == null || paintView.path.isEmpty() || !bounds.intersect(0, 0, bmp.getWidth(), bmp.getHeight())) {
			finish();
			return;
		}
		Rect crop = new Rect();
		bounds.roundOut(crop);

		Bitmap cut = Bitmap.createBitmap(crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cut);
		canvas.translate(-crop.left, -crop.top);
		canvas.save();
		canvas.concat(toPhoto);
		Paint mask = new Paint(paintView.paint);
		mask.setAlpha(255);
		canvas.drawPath(paintView.path, mask);
		canvas.restore();
		Paint keep = new Paint();
		keep.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, 0, 0, keep);

		// A new mask<N> file each time, so the image cache never returns an older cutout. Paths
		// with "mask" are read as PNG, without EXIF rotation.
		Masks masks = Masks.getInstance(getApplicationContext());
		File file = masks.getMaskFile(masks.getNewMaskFileIndex());
		try {
			FileOutputStream out = new FileOutputStream(file);
			cut.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Utils.log_e(TAG, "cutout not saved " + file);
			Utils.log_printStackTrace(e);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("chosenPhoto", file.getAbsolutePath()));
		finish();
	}

	/**
	 * Transparent layer over the photo where the finger paints. All strokes go into one path, so
	 * where they overlap the shade stays the same.
	 */
	public static class PaintView extends View {

		final Path path = new Path();
		final Paint paint = new Paint();

		public PaintView(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setARGB(125, 0, 17, 170);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(Utils.dpToPixels(context, 30));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				path.moveTo(event.getX(), event.getY());
			else
				path.lineTo(event.getX(), event.getY());
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}
	}
}
