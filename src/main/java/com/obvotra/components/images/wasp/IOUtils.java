package com.obvotra.components.images.wasp;

import android.content.Context;

import java.io.File;

/**
 * File helpers of the image loader
 */
public class IOUtils {

	/**
	 * The app's one cache folder: downloaded images, cached JSON, masks and temporary photos
	 * (tmp_image, content_temp*, face_image_cache*). External storage when mounted, so files in
	 * it can be shared; otherwise the internal cache. It exists when this returns.
	 */
	public static File getCacheDirectory(Context c) {
		File dir = c.getExternalCacheDir();
		if (dir == null)
			dir = c.getCacheDir();
		dir.mkdirs();
		return dir;
	}
}
