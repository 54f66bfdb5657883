package com.obvotra.components.utils.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus (mean point) of the fingers on the screen and reports how far it moved at
 * each move event. A finger going down or up restarts from the new focus, so the image does not jump.
 */
public class MoveGestureDetector {

	public static class SimpleOnMoveGestureListener {
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}

	private final SimpleOnMoveGestureListener mListener;
	private final PointF mFocus = new PointF();
	private final PointF mFocusDelta = new PointF();
	private boolean mActive;

	public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			focus(event, mFocus);
			mActive = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mActive) {
				float x = mFocus.x, y = mFocus.y;
				focus(event, mFocus);
				mFocusDelta.set(mFocus.x - x, mFocus.y - y);
				return mListener.onMove(this);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mActive = false;
			break;
		}
		return false;
	}

	/**
	 * Pixels the focus moved since the previous event.
	 */
	public PointF getFocusDelta() {
		return mFocusDelta;
	}

	/** Mean of the pointers, leaving out the one going up. */
	private static void focus(MotionEvent e, PointF out) {
		int up = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
		float x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < e.getPointerCount(); i++)
			if (i != up) {
				x += e.getX(i);
				y += e.getY(i);
				n++;
			}
		out.set(x / n, y / n);
	}
}
