package com.obvotra.components.utils.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the angle of the line between the first two fingers and reports how much it turned at
 * each move event while two or more fingers are down.
 */
public class RotateGestureDetector {

	public static class SimpleOnRotateGestureListener {
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}
	}

	private final SimpleOnRotateGestureListener mListener;
	private float mAngle;
	private float mDelta;
	private boolean mActive;

	public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int up = -1;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_UP:
			up = event.getActionIndex();
			// falls through: the angle restarts from the fingers that stay
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			mActive = event.getPointerCount() - (up < 0 ? 0 : 1) >= 2;
			if (mActive)
				mAngle = angle(event, up);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mActive) {
				float a = angle(event, -1);
				mDelta = mAngle - a;
				if (mDelta > 180)
					mDelta -= 360;
				else if (mDelta < -180)
					mDelta += 360;
				mAngle = a;
				return mListener.onRotate(this);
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
	 * Degrees turned since the previous event, in (-180, 180]: positive counter-clockwise on the
	 * screen.
	 */
	public float getRotationDegreesDelta() {
		return mDelta;
	}

	/** Screen angle in degrees from the first to the second pointer, leaving out the one going up. */
	private static float angle(MotionEvent e, int up) {
		int a = up == 0 ? 1 : 0;
		int b = up == 0 || up == 1 ? 2 : 1;
		return (float) Math.toDegrees(Math.atan2(e.getY(b) - e.getY(a), e.getX(b) - e.getX(a)));
	}
}
