package com.obvotra.components.images.wasp;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Waits for the image of a uri registered with BitmapHelper.registerBitmapObserver
 *
 */
public abstract class BaseBitmapObserver {

	private final String uri;
	private final Handler handler;

	/**
	 * @param uri image to wait for
	 * @param uiThreadHandler handler of the thread that may touch the views
	 */
	public BaseBitmapObserver(String uri, Handler uiThreadHandler) {
		this.uri = uri;
		this.handler = uiThreadHandler;
	}

	public String getUri() {
		return uri;
	}

	protected Handler getHandler() {
		return handler;
	}

	/**
	 * Called on the loader thread once the uri has loaded; bmp is null when it failed. Views may
	 * only be touched through getHandler().
	 */
	protected abstract void doLoad(BitmapHelper.BitmapRef bmpRef, Bitmap bmp);
}
