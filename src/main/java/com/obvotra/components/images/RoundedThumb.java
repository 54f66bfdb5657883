/*
 * Clips the frame layout's own drawing to a rounded rectangle with a 15 px radius, rebuilt from
 * the current width and height on each onDraw call. The constructors' rect only holds the size
 * reported before layout, which onDraw replaces. The clip is set before super.onDraw, so what that
 * call draws stays inside the rounded corners.
 */
package com.obvotra.components.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundedThumb extends FrameLayout {
	
		private Path clipPath;
		private RectF rect;

		public RoundedThumb(Context context) {
			super(context);
			clipPath = new Path();
			rect = new RectF(0, 0, this.getWidth(), this.getHeight());
		}

		public RoundedThumb(Context context, AttributeSet attrs) {
			super(context, attrs);
			clipPath = new Path();
			rect = new RectF(0, 0, this.getWidth(), this.getHeight());
		}

		public RoundedThumb(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			clipPath = new Path();
			rect = new RectF(0, 0, this.getWidth(), this.getHeight());
		}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 15.0f;
		clipPath.reset();
		rect.set( 0, 0, this.getWidth(), this.getHeight() );
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
}
