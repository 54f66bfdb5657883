/*
 * Stand-in for com.facebook.android.AsyncFacebookRunner of the old Facebook Android SDK (not served
 * here): runs a Graph request on a new thread and gives the raw body to the listener on that thread.
 */
package com.facebook.android;

import java.io.IOException;

public class AsyncFacebookRunner {

	private Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/** Returns at once; the listener is called off the UI thread, with state null. */
	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(fb.request(graphPath), null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}

	public static interface RequestListener {
		/** The raw body, unparsed even when it is an error answer. */
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
	}
}
