/*
 * Loads one 40 by 20 PNG for two views through the BitmapHelper singleton, then checks where later
 * lookups find it: in memory first, then in the disk cache after the source file is gone, and
 * nowhere once both are cleared.
 */
package com.obvotra.components.images.wasp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BitmapHelperTest {

	@Test
	public void loadReachesOnlyTheViewStillWantingTheUriThenCachesInMemoryAndOnDisk() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File src = File.createTempFile("thumb", ".png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", src);
		String uri = src.toURI().toString();
		BitmapHelper bh = BitmapHelper.getInstance();
		assertNull(bh.getBitmap(uri));

		// Each observer counts down in doLoad, so the wait ends only when both views were
		// answered, the retagged one included.
		final CountDownLatch loaded = new CountDownLatch(2);
		ImageView wants = new ImageView(c), reused = new ImageView(c);
		for (ImageView v : new ImageView[] { wants, reused })
			bh.registerBitmapObserver(c, new BitmapObserver(v, uri, new Handler()) {
				@Override
				protected void doLoad(BitmapHelper.BitmapRef ref, Bitmap bmp) {
					super.doLoad(ref, bmp);
					loaded.countDown();
				}
			});
		// A grid row given another image before this one arrived.
		reused.setTag("http://other");
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		// Image sets posted to the main looper run only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(wants.getDrawable());
		assertNull(reused.getDrawable());

		assertEquals(40, bh.getBitmap(uri).getWidth());
		bh.clearCache();
		// Clearing empties memory only; the disk copy is read below.
		assertNull(bh.getBitmap(uri));
		src.delete();
		assertEquals(40, bh.getBitmapFromCacheDir(c, uri).getWidth());
		// Reading from the cache directory put the bitmap back in memory; once it is recycled,
		// getBitmap treats it as absent.
		bh.getBitmap(uri).recycle();
		assertNull(bh.getBitmap(uri));
		bh.deleteAllCachedFiles(c);
		assertNull(bh.getBitmapFromCacheDir(c, uri));
	}
}
