package com.obvotra.components.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Class UndoBarController: a bar with a message and an undo button, shown after something was
 * removed. The button calls the listener once and hides the bar; left alone, the bar hides itself.
 */
public class UndoBarController {

	public interface UndoListener {
		void onUndo(Parcelable token);
	}

	private static final int HIDE_DELAY = 5000;
	private static final int FADE = 300;

	private final View mBarView;
	private final TextView mMessageView;
	private final UndoListener mUndoListener;
	private final Handler mHideHandler = new Handler();
	/** Both null while the bar is hidden. */
	private CharSequence mUndoMessage;
	private Parcelable mUndoToken;

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hideUndoBar(false);
		}
	};

	public UndoBarController(View undoBarView, View undoButton, View messageView, UndoListener undoListener) {
		mBarView = undoBarView;
		mMessageView = (TextView) messageView;
		mUndoListener = undoListener;
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A second tap while the bar fades out must not undo again.
				if (mUndoMessage == null)
					return;
				Parcelable token = mUndoToken;
				hideUndoBar(false);
				mUndoListener.onUndo(token);
			}
		});
		hideUndoBar(true);
	}

	/**
	 * Shows message (fading in unless immediate) and hides it after HIDE_DELAY ms; a new call
	 * restarts the delay. token comes back in onUndo and may be null.
	 */
	public void showUndoBar(boolean immediate, CharSequence message, Parcelable token) {
		mUndoMessage = message;
		mUndoToken = token;
		mMessageView.setText(message);
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, HIDE_DELAY);
		mBarView.animate().cancel();
		mBarView.setVisibility(View.VISIBLE);
		if (immediate)
			mBarView.setAlpha(1);
		else
			mBarView.animate().alpha(1).setDuration(FADE).setListener(null);
	}

	public void hideUndoBar(boolean immediate) {
		mHideHandler.removeCallbacks(mHideRunnable);
		mUndoMessage = null;
		mUndoToken = null;
		mBarView.animate().cancel();
		if (immediate) {
			mBarView.setVisibility(View.GONE);
			mBarView.setAlpha(0);
		} else {
			mBarView.animate().alpha(0).setDuration(FADE).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mBarView.setVisibility(View.GONE);
				}
			});
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putCharSequence("undo_message", mUndoMessage);
		outState.putParcelable("undo_token", mUndoToken);
	}

	/**
	 * Shows the bar again at once if it was showing when the state was saved.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		CharSequence message = savedInstanceState.getCharSequence("undo_message");
		Parcelable token = savedInstanceState.getParcelable("undo_token");
		if (token != null || !TextUtils.isEmpty(message))
			showUndoBar(true, message, token);
	}
}
