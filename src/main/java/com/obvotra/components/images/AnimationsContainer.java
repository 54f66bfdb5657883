package com.obvotra.components.images;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.obvotra.components.R;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.utils.Utils;

import java.lang.ref.SoftReference;

@SuppressLint("NewApi")
public class AnimationsContainer {

	public int FPS = 30; // animation FPS


	// single instance procedures
	private static AnimationsContainer mInstance;

	private AnimationsContainer() {
	}

	/**
	 * Creates the single instance on the first call; later calls return that same object.
	 */
	public static AnimationsContainer getInstance() {
		if (mInstance == null)
			mInstance = new AnimationsContainer();
		return mInstance;
	}

	private int[] mProgressAnimFrames = { R.drawable.icon, R.drawable.icon, R.drawable.icon};

	private int[] mSplashAnimFrames = { R.drawable.icon, R.drawable.icon, R.drawable.icon};


	public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView) {
		// Default of 15 FPS gives a 66 ms frame delay.
		return new FramesSequenceAnimation(imageView, mProgressAnimFrames, 15);
	}
	public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView, int[] frames, int FPS) {
		return new FramesSequenceAnimation(imageView, frames, FPS);
	}
	public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView, int[] frames) {
		return new FramesSequenceAnimation(imageView, frames, 15);
	}
	public FramesSequenceAnimation createSplashAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, mSplashAnimFrames, 15);
	}


	/**
	 * Operates an ImageView, animating images contained in the resource
	 * 
	 */
	public class FramesSequenceAnimation {
		private int[] mFrames; // animation frames
		private int mIndex; // current frame
		private boolean mShouldRun; // true if the animation should continue
		// running. Can be used to stop
		private boolean mIsRunning; // true if the animation currently is
		// running.
		private SoftReference<ImageView> mSoftReferenceImageView; // Used to
		// prevent
		// holding
		// ImageView
		// when it
		// should be
		// dead.
		private Handler mHandler;
		private int mDelayMillis;
		private BitmapFactory.Options mBitmapOptions;

		private Bitmap mBitmap = null;

		/**
		 * Initializes a new instance of the {@link FramesSequenceAnimation}
		 * class.
		 * 
		 * @param imageView
		 *            The image view used to show the animation.
		 * @param frames
		 *            The animation frames.
		 */
		public FramesSequenceAnimation(ImageView imageView, int[] frames, int FPS) {
			// Handler binds to the Looper of the constructing thread, so frames are posted and
			// drawn there.
			mHandler = new Handler();

			mFrames = frames;
			// Starts at -1 so the first getNext() returns frame 0.
			mIndex = -1;
			mSoftReferenceImageView = new SoftReference<>(imageView);

			mShouldRun = false;
			mIsRunning = false;

			// Integer division: 15 FPS gives 66 ms and 30 FPS gives 33 ms. An FPS of 0 throws
			// ArithmeticException, and any FPS above 1000 gives a 0 ms delay.
			mDelayMillis = 1000 / FPS;
			// The first frame is shown before start(). An empty frames array throws here.
			imageView.setImageResource(mFrames[0]);

		}

		/**
		 * Gets the next frame's index.
		 * 
		 * @return The next frame's index.
		 */
		@SuppressLint("NewApi")
		private int getNext() {
			mIndex++;
			// Wraps around so the sequence loops until stopped.
			if (mIndex >= mFrames.length)
				mIndex = 0;
			return mFrames[mIndex];
		}

		/**
		 * Starts the animation.
		 */
		public synchronized void start() {
			// Set before the running check so that calling start() soon after stop() keeps the
			// pending loop alive instead of posting a second one.
			mShouldRun = true;
			if (mIsRunning)
				return;

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					ImageView imageView = mSoftReferenceImageView.get();
					// The loop ends once stopped or once the view has been reclaimed. Clearing
					// mIsRunning lets a later start() post again.
					if (!mShouldRun || imageView == null) {
						mIsRunning = false;
						return;
					}

					mIsRunning = true;
					// The next tick is scheduled before this frame is drawn.
					mHandler.postDelayed(this, mDelayMillis);

					// While the view is hidden, ticks continue but the frame index does not
					// advance.
					if (imageView.isShown()) {
						int imageRes = getNext();
						// Bitmap decoding is used only while mBitmap is set. A failed decode falls
						// back to the resource and drops mBitmap, so every later frame uses
						// setImageResource.
						if (mBitmap != null) {
							Bitmap bitmap = null;
							try {
								bitmap = BitmapHelper.getInstance().decodeResource(imageView.getResources(), imageRes, mBitmapOptions);
							} catch (Exception e) {
								Utils.log_printStackTrace(e);
							}
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							} else {
								imageView.setImageResource(imageRes);
								mBitmap.recycle();
								mBitmap = null;
							}
						} else {
							imageView.setImageResource(imageRes);
						}
					}
				}
			};

			mIsRunning = true;
			mHandler.post(runnable);
		}

		/**
		 * Stops the animation.
		 */
		public synchronized void stop() {
			mShouldRun = false;
		}
	}
}
