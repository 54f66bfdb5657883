package com.obvotra.components.images.wasp;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.obvotra.components.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Observer which sets the loaded image to the imageview
 *
 */
public class BitmapObserver extends BaseBitmapObserver {

	/**
	 * Held weakly so a pending load does not keep the view alive.
	 */
	private final WeakReference<ImageView> viewRef;

	public BitmapObserver(ImageView imgView, String uri, Handler uiThreadHandler) {
		super(uri, uiThreadHandler);
		this.viewRef = new WeakReference<ImageView>(imgView);
		// The view's tag names the image it wants; callers change it when the view is reused.
		imgView.setTag(uri);
	}

	@Override
	protected void doLoad(final BitmapHelper.BitmapRef bmpRef, final Bitmap bmp) {
		final ImageView actualView = viewRef.get();
		if (actualView != null && BitmapUtils.isBitmapValid(bmp)) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					// Only while the view still wants this uri.
					if (bmpRef.getUri().equals(actualView.getTag())) {
						actualView.setImageBitmap(bmp);
						actualView.invalidate();
					}
				}
			});
		} else {
			Utils.log_d("BmpObs", "actualview " + actualView + " bmpvalid " + BitmapUtils.isBitmapValid(bmp));
		}
	}
}
