/*
 * Plays an audio preview from a path or URL when its ImageView is clicked, swapping the view
 * between play and pause icons. The constructor sets the data source; the first click calls
 * prepareAsync and playback starts in the prepared callback, while later clicks call start only
 * when the player is idle. An error resets the player and reloads the source, and detaching the
 * image releases it.
 */
package com.obvotra.components.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.obvotra.components.R;

import java.io.IOException;

public class PreviewOnClickListener implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = "PreviewOnClickListener";

	private String audio_preview;
	
	private MediaPlayer mp = null;
	
	/**
	 * Set only in onPrepared and cleared in onError; decides whether a click prepares the player
	 * or starts it.
	 */
	private boolean prepared = false;
	
	private ImageView image;

	public PreviewOnClickListener(final String preview, final ImageView image){
		audio_preview = preview;
		this.image = image;

		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				prepared = true;
				image.setImageResource(R.drawable.pause);
				player.start();
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// prepared stays true here, so the next click calls start, which replays from the
				// beginning.
				image.setImageResource(R.drawable.play_appbutton);
			}
			
		});
		// Reset returns the player to idle, and the source is set again so the next click's
		// prepareAsync can retry. Returning true marks the error handled, so the completion
		// listener is not called.
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				prepared = false;
				player.reset();
				try {
					player.setDataSource(preview);
				} catch (IllegalArgumentException e) {
					Utils.log_printStackTrace(e);
				} catch (SecurityException e) {
					Utils.log_printStackTrace(e);
				} catch (IllegalStateException e) {
					Utils.log_printStackTrace(e);
				} catch (IOException e) {
					Utils.log_printStackTrace(e);
				}
				return true;
			}
		});

		try {
			mp.setDataSource(audio_preview);
		}
		catch (Exception e) {
			Utils.log_printStackTrace(e);
		}

		// The player is released when the image leaves the window, as its screen is destroyed.
		image.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				mp.release();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A click during playback does nothing. A click while preparation is still pending calls
		// prepareAsync again, whose IllegalStateException is caught and logged.
		if (!prepared) {
			try {
				mp.prepareAsync();
			} catch(Exception e) {
				Utils.log_printStackTrace(e);
			}
		} else if (!mp.isPlaying()) {
			image.setImageResource(R.drawable.pause);
			mp.start();
		}
	}
}
