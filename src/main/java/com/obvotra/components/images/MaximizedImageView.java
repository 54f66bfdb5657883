/*
 * Fits the drawable into the view through an image matrix and centers it, then sizes an optional
 * overlay view to the area the image covers. The fit runs from onMeasure only when the measured
 * size differs from the last fitted size and either saveScale is 1 or restart is set. The fit
 * stores the displayed image's origin and size in origX, origY, origWidth and origHeight, which
 * getImagePosition reports. restartView sets saveScale back to 1, so the next fit that a size
 * change triggers records the origin again.
 */
package com.obvotra.components.images;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvotra.components.utils.Utils;

/**
 * Image view that fits its drawable into the view, centers it and optionally
 * sizes an overlay background to match the displayed image.
 *
 */

public class MaximizedImageView extends ImageView {

	static private final String TAG = "MaxIV";

	private View bg;

	Matrix matrix;

	// Touch modes
	static final int NONE = 0;
	static final int DRAG = 1;

	static final int ZOOM = 2;
	static final int CLICK = 3;
	int mode = NONE;


	// Remember some things for zooming
	PointF last = new PointF();
	PointF start = new PointF();

	float minScale = 1f;
	float maxScale = 5f;

	float[] m;

	int viewWidth, viewHeight;
	float saveScale = 1f;

	protected float origWidth, origHeight;

	/**
	 * Size at the last fit; a repeat measure with the same size returns early, while a rotation
	 * changes the size and triggers a refit.
	 */
	int oldMeasuredWidth, oldMeasuredHeight;

	Context context;

	private boolean restart = false;

	private float origX;

	private float origY;

    private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);

	public MaximizedImageView(Context context) {
	    super(context);
	    sharedConstructing(context);
	}

	public MaximizedImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    sharedConstructing(context);
	}

	public MaximizedImageView(Context ctx, View overlay_bg) {
		super(ctx);
		this.bg = overlay_bg;
		sharedConstructing(ctx);
	}

	/**
	 * Only resets the scale and redraws; the matrix itself is rebuilt only when onMeasure sees a
	 * new size.
	 */
	public void restartView(){
		saveScale = 1f;
		last = new PointF();
		invalidate();
	}

	/**
	 * Every constructor calls this, so the MATRIX scale type is set and the view draws through
	 * this matrix rather than a built-in scale type.
	 */
	private void sharedConstructing(Context context) {
		this.context = context;
	    matrix = new Matrix();
		m = new float[9];
		setImageMatrix(matrix);
	    setScaleType(ScaleType.MATRIX);
	}


	/**
	 * Values are truncated to ints and stay zero until the first fit runs.
	 */
	public int[] getImagePosition()
	{
		int [] position = {(int)origX, (int)origY, (int)origWidth, (int)origHeight};

		return position;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setScaleType(ScaleType.MATRIX);
		Utils.log_d(TAG, "ScaleType " + getScaleType());
		if (getScaleType() != ScaleType.MATRIX) {
			Utils.log_d(TAG, "Not MATRIX ScaleType imageview");
			return;
		}

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		//
		// Rescales Image on rotation
		//

		if ( ( oldMeasuredWidth == viewWidth && oldMeasuredHeight == viewHeight)
				|| viewWidth == 0
				|| viewHeight == 0)
			return;

		// Stored before the drawable check, which resets the width to 0 when there is no drawable,
		// so a later measure of the same size still fits.
		oldMeasuredHeight = viewHeight;
		oldMeasuredWidth = viewWidth;

		Utils.log_d(TAG, "onmeasure savescale "+saveScale+" restart "+restart );

		if (saveScale == 1 || restart ) {
			//Fit to screen.
			restart = false;
			float scale;

			Drawable drawable = getDrawable();
			Utils.log_d(TAG, "onmeasure drawable conditions");
			// Without a drawable or with a zero intrinsic size there is nothing to scale, so the
			// matrix is left untouched and the size forgotten, so that the fit runs once one comes.
			if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
			{
				oldMeasuredWidth = 0;
				return;
			}
			int bmWidth = drawable.getIntrinsicWidth();
			int bmHeight = drawable.getIntrinsicHeight();

			// Worked example: view 1080x1920 and drawable 500x1000 give scaleX 2.16 and scaleY
			// 1.92, so scale is 1.92, the image shows at 960x1920, and it is shifted 60 px right
			// and 0 px down.
			float scaleX = (float) viewWidth / (float) bmWidth;
			float scaleY = (float) viewHeight / (float) bmHeight;
			scale = Math.min(scaleX, scaleY);
			matrix.setScale(scale, scale);

			// Center the image
			float redundantYSpace = (float)viewHeight - (scale * (float)bmHeight) ;
			float redundantXSpace = (float)viewWidth - (scale * (float)bmWidth);
			redundantYSpace /= (float)2;
			redundantXSpace /= (float)2;

			matrix.postTranslate(redundantXSpace, redundantYSpace);

			// The origin is only recorded at scale 1; a fit forced by restart at another scale
			// keeps the earlier origin.
			if (saveScale == 1) {
				origX = redundantXSpace;
				origY = redundantYSpace;
			}

			// Equals the scaled drawable size, such as 960 by 1920 in the example above.
			origWidth = viewWidth - 2 * redundantXSpace;
			origHeight = viewHeight - 2 * redundantYSpace;

			setImageMatrix(matrix);
			setAdjustViewBounds(true);
			Utils.log_d(TAG, "onmeasure finish");
			if( bg != null )
			{
				Utils.log_d(TAG, "onmeasure enter to bg config");
				// One params object is reused on every fit, and centered gravity with the
				// displayed size matches the overlay to the centered image.
				params.gravity = Gravity.CENTER;
				params.width = (int)origWidth;
				params.height = (int)origHeight;
				bg.setLayoutParams(params);
				bg.setVisibility(View.VISIBLE);
				/* To update the layout if it changes */
				bg.postInvalidate();
			}
		}
	}

	/**
	 * Only stores the view; it is sized on the next fit.
	 */
	public void setOverlayBg(View v)
	{
		bg = v;
		Utils.log_d(TAG, "overlay black bg: "+ bg);
	}


	public void hideBg()
	{
		if(bg != null)
			bg.setVisibility(View.GONE);
	}

}
