/*
 * Checks UndoBarController on a small bar holding one button. The controller starts the bar
 * hidden, and showing it makes it visible. A double tap on the button calls onUndo once, and the
 * bar then hides itself on the main looper's clock. A Bundle saved while the bar shows brings a
 * fresh controller's bar up visible.
 */
package com.obvotra.components.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UndoBarControllerTest {

	/**
	 * Counts onUndo calls; the first controller and the restored one share the same listener.
	 */
	private int undos;

	@Test
	public void undoCallsBackOnceAndTheBarHidesByItself() {
		Activity c = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout bar = new FrameLayout(c);
		Button button = new Button(c);
		bar.addView(button);
		// attached, as the bar fades out only in a window
		c.setContentView(bar);
		UndoBarController.UndoListener listener = new UndoBarController.UndoListener() {
			@Override
			public void onUndo(Parcelable token) {
				undos++;
			}
		};
		UndoBarController undo = new UndoBarController(bar, button, new TextView(c), listener);
		assertEquals(View.GONE, bar.getVisibility());

		undo.showUndoBar(false, "Photo deleted", null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		button.performClick();
		// The second tap must not reach the listener again.
		button.performClick();
		assertEquals(1, undos);

		undo.showUndoBar(false, "Photo deleted", null);
		Bundle state = new Bundle();
		// Saved while the bar is shown, so the Bundle records it as showing.
		undo.onSaveInstanceState(state);
		// The main looper is paused, so the timed hide runs only when its clock is moved on six
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(1, undos);

		// after a rotation the new bar shows again
		View newBar = new FrameLayout(c);
		// newBar was never shown; only the restored state makes it visible.
		new UndoBarController(newBar, new Button(c), new TextView(c), listener).onRestoreInstanceState(state);
		assertEquals(View.VISIBLE, newBar.getVisibility());
	}
}
