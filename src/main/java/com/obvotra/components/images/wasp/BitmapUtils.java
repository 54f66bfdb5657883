package com.obvotra.components.images.wasp;

import android.graphics.Bitmap;

/**
 * Bitmap checks shared by the observers and the screens that show cached bitmaps
 */
public class BitmapUtils {

	/**
	 * A bitmap can be shown when it exists and has not been recycled.
	 */
	public static boolean isBitmapValid(Bitmap b) {
		return b != null && !b.isRecycled();
	}
}
