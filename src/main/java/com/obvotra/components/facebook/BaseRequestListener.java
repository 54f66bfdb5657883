package com.obvotra.components.facebook;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.obvotra.components.utils.Utils;

import java.io.IOException;

/**
 * Graph request listener whose subclasses only handle the answer. A network error is only logged,
 * and the user sees nothing.
 */
public abstract class BaseRequestListener implements RequestListener {

	@Override
	public void onIOException(IOException e, Object state) {
		Utils.log_e("Facebook", "Graph request failed: " + e.getMessage());
		Utils.log_printStackTrace(e);
	}
}
