/*
 * Clips the image view's drawing to a rounded rectangle with a 12 px corner radius. The rect built
 * in the constructors has the size the view reports before layout, so onDraw resets it to the
 * current width and height on every draw. The clip is applied before super.onDraw, so the drawable
 * is drawn inside the rounded shape.
 */
package com.obvotra.components.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

	private Path clipPath;
	private RectF rect;
	private float radius;

	public RoundedImageView(Context context) {
		super(context);
		clipPath = new Path();
		rect = new RectF(0, 0, this.getWidth(), this.getHeight());
		radius = 12.0f;
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clipPath = new Path();
		rect = new RectF(0, 0, this.getWidth(), this.getHeight());
		radius = 12.0f;
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clipPath = new Path();
		rect = new RectF(0, 0, this.getWidth(), this.getHeight());
		radius = 12.0f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipPath.reset();
		rect.set( 0, 0, this.getWidth(), this.getHeight() );
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
}
