package com.obvotra.components.images.wasp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;

import com.obvotra.components.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bitmap manager shared by the whole app: a memory cache of decoded bitmaps, a disk cache of
 * downloaded images and the loader threads that notify the observers. Used from the UI thread
 * and from background threads alike.
 *
 */
public class BitmapHelper {

	private static final String TAG = "BitmapHelper";
	/** Downloaded images are kept in the cache folder as PREFIX + uri hash. */
	private static final String PREFIX = "bmp_";

	private static BitmapHelper instance;
	private static volatile File cacheDir;

	/** Decoded bitmaps by uri, file key or "res:" + resource id, up to an eighth of the heap. */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap b) {
			return b.getByteCount();
		}
	};
	/** Observers waiting for each uri being loaded; one load per uri. */
	private final Map<String, List<BaseBitmapObserver>> pending = new HashMap<String, List<BaseBitmapObserver>>();
	private final ExecutorService loader = Executors.newFixedThreadPool(3);

	public static synchronized BitmapHelper getInstance() {
		if (instance == null)
			instance = new BitmapHelper();
		return instance;
	}

	/**
	 * Folder for downloaded images. Without it, the cache folder of the Context given to each
	 * call is used.
	 */
	public static void setCacheDir(File dir) {
		cacheDir = dir;
	}

	/**
	 * Memory cache only; null on a miss. A recycled entry is dropped.
	 */
	public Bitmap getBitmap(String uri) {
		if (uri == null)
			return null;
		Bitmap b = cache.get(uri);
		if (b != null && b.isRecycled()) {
			cache.remove(uri);
			return null;
		}
		return b;
	}

	/**
	 * Memory cache, then an image already downloaded into the cache folder; null if neither.
	 */
	public Bitmap getBitmapFromCacheDir(Context c, String uri) {
		Bitmap b = getBitmap(uri);
		File f = b == null ? cacheFile(c, uri) : null;
		if (f != null && f.exists()) {
			try {
				b = decodeStream(new FileInputStream(f), uri, false, null, true);
			} catch (IOException e) {
				Utils.log_e(TAG, "cache file " + f, e);
			}
		}
		return b;
	}

	/**
	 * The image of uri scaled, keeping its proportions, to cover w x h (the views crop it);
	 * null while the image is not loaded. Each size is cached.
	 */
	public Bitmap getScaledBitmap(Context c, String uri, int w, int h) {
		String key = uri + "?w=" + w + "&h=" + h;
		Bitmap scaled = getBitmap(key);
		if (scaled == null) {
			Bitmap b = getBitmapFromCacheDir(c, uri);
			if (!BitmapUtils.isBitmapValid(b))
				return null;
			float scale = Math.max((float) w / b.getWidth(), (float) h / b.getHeight());
			scaled = createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)),
					Math.max(1, Math.round(b.getHeight() * scale)), true);
			cache.put(key, scaled);
		}
		return scaled;
	}

	/**
	 * Loads the observer's uri on a loader thread (from the cache folder, or downloaded into it)
	 * and then calls its doLoad on that thread, with null if the load failed.
	 */
	public void registerBitmapObserver(Context c, BaseBitmapObserver o) {
		final String uri = o.getUri();
		synchronized (pending) {
			List<BaseBitmapObserver> waiting = pending.get(uri);
			if (waiting != null) {
				waiting.add(o);
				return;
			}
			waiting = new ArrayList<BaseBitmapObserver>();
			waiting.add(o);
			pending.put(uri, waiting);
		}
		final File f = cacheFile(c, uri);
		loader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b = load(uri, f);
				List<BaseBitmapObserver> waiting;
				synchronized (pending) {
					waiting = pending.remove(uri);
				}
				BitmapRef ref = new BitmapRef(uri);
				for (BaseBitmapObserver obs : waiting)
					obs.doLoad(ref, b);
			}
		});
	}

	private Bitmap load(String uri, File f) {
		Bitmap b = getBitmap(uri);
		if (b != null)
			return b;
		try {
			if (f == null)
				return decodeStream(new URL(uri).openStream(), uri);
			if (!f.exists()) {
				// Written aside first, so a broken download never passes for a cached image.
				File part = new File(f.getPath() + ".part");
				InputStream in = new URL(uri).openStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1)
						out.write(buf, 0, n);
				} finally {
					in.close();
					out.close();
				}
				part.renameTo(f);
			}
			b = decodeStream(new FileInputStream(f), uri, false, null, true);
			// Not an image: fetched again next time.
			if (b == null)
				f.delete();
			return b;
		} catch (Exception e) {
			Utils.log_e(TAG, "loading " + uri, e);
			return null;
		}
	}

	private File cacheFile(Context c, String uri) {
		File dir = cacheDir;
		if (dir == null && c != null)
			dir = IOUtils.getCacheDirectory(c);
		return dir == null ? null : new File(dir, PREFIX + uri.hashCode());
	}

	public Bitmap decodeResource(Resources r, int resId) {
		return decodeResource(r, resId, null);
	}

	/**
	 * Cached by resource id, as many views show the same one. A drawable that is not an image
	 * file is drawn at its own size. Null on failure.
	 */
	public Bitmap decodeResource(Resources r, int resId, BitmapFactory.Options opts) {
		String key = "res:" + resId;
		Bitmap b = getBitmap(key);
		if (b != null)
			return b;
		try {
			b = BitmapFactory.decodeResource(r, resId, opts);
			if (b == null) {
				Drawable d = r.getDrawable(resId);
				if (d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
					return null;
				b = createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				d.setBounds(0, 0, b.getWidth(), b.getHeight());
				d.draw(new Canvas(b));
			}
		} catch (Exception e) {
			Utils.log_e(TAG, "resource " + resId, e);
			return null;
		}
		cache.put(key, b);
		return b;
	}

	public Bitmap decodeStream(InputStream is, String uri) {
		return decodeStream(is, uri, true, null, true);
	}

	public Bitmap decodeStream(InputStream is, String uri, BitmapFactory.Options o) {
		return decodeStream(is, uri, true, o, true);
	}

	/**
	 * Decodes the stream and closes it; null on failure.
	 * @param useCache return the bitmap cached under uri if there is one
	 * @param store keep the result in the memory cache under uri
	 */
	public Bitmap decodeStream(InputStream is, String uri, boolean useCache, BitmapFactory.Options o, boolean store) {
		Bitmap b = useCache ? getBitmap(uri) : null;
		try {
			if (b == null) {
				b = BitmapFactory.decodeStream(is, null, o);
				if (b != null && store)
					cache.put(uri, b);
			}
		} catch (OutOfMemoryError e) {
			Utils.log_e(TAG, "out of memory decoding " + uri);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Utils.log_printStackTrace(e);
			}
		}
		return b;
	}

	public Bitmap createScaledBitmap(Bitmap src, int w, int h, boolean filter) {
		return Bitmap.createScaledBitmap(src, w, h, filter);
	}

	/** A mutable bitmap, to draw on. */
	public Bitmap createBitmap(int w, int h, Bitmap.Config c) {
		return Bitmap.createBitmap(w, h, c);
	}

	public Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
		return Bitmap.createBitmap(src, x, y, w, h, m, filter);
	}

	/**
	 * A new bitmap of what the view draws, at its size.
	 */
	public Bitmap getDrawingCache(View v) {
		Bitmap b = createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Empties the memory cache; bitmaps in use stay valid. */
	public void clearCache() {
		cache.evictAll();
	}

	/** Deletes the downloaded images of the cache folder. */
	public void deleteAllCachedFiles(Context c) {
		File dir = cacheDir != null ? cacheDir : IOUtils.getCacheDirectory(c);
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().startsWith(PREFIX))
					f.delete();
	}

	/**
	 * What the observers are given with a loaded bitmap
	 */
	public static class BitmapRef {
		private final String uri;

		public BitmapRef(String uri) {
			this.uri = uri;
		}

		public String getUri() {
			return uri;
		}
	}
}
