/*
 * Stand-in for com.facebook.android.FacebookError of the old Facebook Android SDK (not served here).
 * It extends Throwable, not Exception: callers catch Exception before it (OptionListAudio).
 */
package com.facebook.android;

public class FacebookError extends Throwable {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
