/*
 * Shows images in LoaderImageView instances from a URL string, using center-crop or fit-center
 * scaling chosen at construction. displayImage sets the scale type and hands the URL straight to
 * the view. A background PhotosLoader thread, PhotosQueue and the weak imageViews map form a
 * second path: the thread waits on the queue's stack, takes the oldest request, and posts a
 * BitmapDisplayer to the view's Activity UI thread only if that view's entry in imageViews still
 * equals the request's URL. stopThread interrupts that thread to end its loop.
 */
package com.obvotra.components.images;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.obvotra.components.memory.FileCache;
import com.obvotra.components.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class ImageLoader {

	/**
	 * Keys are held weakly, so a discarded view drops out of the map; the value is the URL the
	 * view currently expects.
	 */
	private Map<LoaderImageView, String> imageViews =
			Collections.synchronizedMap(new WeakHashMap<LoaderImageView, String>());
	FileCache fileCache;

	PhotosQueue photosQueue = new PhotosQueue();
	PhotosLoader photoLoaderThread = new PhotosLoader();

	Boolean centerCrop = false;


	public ImageLoader(Context context, Boolean cropCenter) {
		// One step below normal priority, so loading yields to foreground work.
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		centerCrop = cropCenter;

		fileCache = FileCache.getInstance(context);
	}

	public void displayImage(String url,
			Context context, LoaderImageView imageView) {
		if (centerCrop)
			imageView.setCenterCrop();
		else
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		imageView.setImageBitmap(url);
	}

	public void stopThread() {
		photoLoaderThread.interrupt();
	}

	class BitmapDisplayer implements Runnable {
		String bitmapUrl = null;
		LoaderImageView imageView;

		public BitmapDisplayer(String url, LoaderImageView i) {
			bitmapUrl = url;
			imageView = i;
		}

		public void run() {
			if (bitmapUrl != null) {		
				imageView.setImageBitmap(bitmapUrl);
				// Cleared after use, so running the same displayer twice changes nothing.
				bitmapUrl = null;
				if (centerCrop)
					imageView.setCenterCrop();
			}
		}
	}

	/** Classes **/
	private class PhotoToLoad {
		public String url;
		public LoaderImageView imageView;
	}

	class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		/**
		 * The index advances only when nothing was removed, so back-to-back entries for the same
		 * view are all dropped.
		 */
		public void clean(LoaderImageView image) {
			for (int j = 0; j < photosToLoad.size();) {
				if (photosToLoad.size() > 0) {
					try {
						if (photosToLoad.get(j).imageView == image)
							photosToLoad.remove(j);
						else
							++j;
					} catch (IndexOutOfBoundsException e) {
						Utils.log_e("photoqueue", "Index out of bound j:" + j + " size:" + photosToLoad.size());
					}
				}
			}
		}
	}

	class PhotosLoader extends Thread {
		public void run() {
			try {
				while(true) {
					// thread waits until there are images in the
					// queue to be processed
					if (photosQueue.photosToLoad.size() == 0) {
						synchronized (photosQueue.photosToLoad) {
							// Blocks until notified on the stack; an interrupt here throws and
							// ends run.
							photosQueue.photosToLoad.wait();
						}
					}
					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized(photosQueue) {
							// Index 0 is the earliest pushed entry, so requests are served
							// first-in first-out.
							photoToLoad = photosQueue.photosToLoad.remove(0);

							String tag = imageViews.get(photoToLoad.imageView);
							// A mismatch means the view has since been given another URL, and the
							// stale request is dropped.
							if(tag != null && tag.equals(photoToLoad.url)) {
								BitmapDisplayer bmpDisplayer =
										new BitmapDisplayer(photoToLoad.url, photoToLoad.imageView);
								Activity a =
										(Activity) photoToLoad.imageView.getContext();
								a.runOnUiThread(bmpDisplayer);
							}
						}
					}
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
