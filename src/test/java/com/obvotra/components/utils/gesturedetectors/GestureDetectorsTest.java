/*
 * Feeds one touch sequence to MoveGestureDetector and RotateGestureDetector and sums what each
 * listener reports: the shift of the focus and the turn in degrees.
 */
package com.obvotra.components.utils.gesturedetectors;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectorsTest {

	private final PointF moved = new PointF();
	private float turned;

	@Test
	public void twoFingersMoveTheFocusAndTurnTheAngle() {
		MoveGestureDetector move = new MoveGestureDetector(null, new MoveGestureDetector.SimpleOnMoveGestureListener() {
			@Override
			public boolean onMove(MoveGestureDetector d) {
				moved.offset(d.getFocusDelta().x, d.getFocusDelta().y);
				return true;
			}
		});
		RotateGestureDetector rotate = new RotateGestureDetector(null, new RotateGestureDetector.SimpleOnRotateGestureListener() {
			@Override
			public boolean onRotate(RotateGestureDetector d) {
				turned += d.getRotationDegreesDelta();
				return true;
			}
		});
		// Puts pointer index 1 in the action's index bits, so the ACTION_POINTER_DOWN below
		// belongs to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		MotionEvent[] events = {
				event(MotionEvent.ACTION_DOWN, 100, 100),
				event(MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 100),
				// both fingers slide by (10, 20)
				event(MotionEvent.ACTION_MOVE, 110, 120, 210, 120),
				// the second finger turns a quarter clockwise around the first
				event(MotionEvent.ACTION_MOVE, 110, 120, 110, 220),
				// the first finger lifts: the focus jumps to the other, which is no move
				event(MotionEvent.ACTION_POINTER_UP, 110, 120, 110, 220),
				event(MotionEvent.ACTION_MOVE, 115, 220) };
		for (MotionEvent e : events) {
			move.onTouchEvent(e);
			rotate.onTouchEvent(e);
		}
		// The focus is the mean of the fingers. (150,100) to (160,120) gives +10,+20, then
		// (160,120) to (110,170) gives −50,+50, and after the lift (110,220) to (115,220) gives
		// +5,0.
		assertEquals(10 - 50 + 5, moved.x, 0.01);
		assertEquals(20 + 50, moved.y, 0.01);
		// The finger pair turns from (100,0) to (0,100), a clockwise quarter on screen, which the
		// detector reports as −90.
		assertEquals(-90, turned, 0.01);
	}

	/**
	 * Builds an event with one pointer per x, y pair, with ids counting up from 0, all at time 0.
	 */
	private static MotionEvent event(int action, float... xy) {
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
}
