/*
 * Drives Done from a loaded Main through Adjust's Go, with the stub server behind it. The result
 * is checked against the photo colour and the template box held in OptionsBox. Further cases cover
 * saving to Pictures, sharing, sending to the Users creations page through SendToFeatured's web
 * form, and deleting the downloaded copy on destroy. The error, offline and retry states run with
 * StubServer.DOWN set.
 */
package com.pridavio;

import static com.pridavio.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.obvotra.components.dialogs.AppCustomDialog;
import com.obvotra.components.featured.Creation;
import com.obvotra.components.featured.SendToFeatured;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/** The picture result (Done), reached from Main through the effect dialog and Adjust. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class DoneTest {

	private static void shown(Done done) {
		// The touch image becomes visible once the result shows.
		until(() -> done.getTouchImage().getVisibility() == View.VISIBLE);
	}

	/**
	 * Returns a Done screen whose result is already shown.
	 */
	private static Done done(Main main, int color) throws Exception {
		Done done = go(adjust(main, color), Done.class);
		shown(done);
		return done;
	}

	/** The mean colour of the r-square around x, y. */
	private static int mean(Bitmap b, int x, int y, int r) {
		// n is the count of pixels summed: r = 6 gives 13 × 13 = 169.
		int red = 0, green = 0, blue = 0, n = (2 * r + 1) * (2 * r + 1);
		for (int i = -r; i <= r; i++)
			for (int j = -r; j <= r; j++) {
				int c = b.getPixel(x + i, y + j);
				red += Color.red(c); green += Color.green(c); blue += Color.blue(c);
			}
		return Color.rgb(red / n, green / n, blue / n);
	}

	private static void assertNear(int expected, int actual) {
		// Each of red, green and blue must be within 23 of the expected value.
		assertTrue(String.format("%08x is not %08x", actual, expected),
				Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
	}

	@Test
	public void resultIsThePhotoUnderTheTemplate() throws Exception {
		Done done = done(loaded(), Color.RED);
		assertEquals(done.getString(R.string.nice_work), done.getSupportActionBar().getTitle());
		Bitmap result = ((BitmapDrawable) done.getTouchImage().getDrawable()).getBitmap();
		// The photo shows through at the centre.
		assertNear(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
		// Over the photo lies the template Adjust showed, in the box Adjust measured.
		OptionsBox ob = OptionsBox.getInstance();
		Bitmap template = BitmapFactory.decodeStream(new URL(ob.tt).openStream());
		int tx = template.getWidth() / 2, ty = template.getHeight() * 3 / 40;
		// The template point is scaled into the box: a 1000 px wide template, tx 500 and width 540
		// put it 270 px right of x. Multiplying before dividing keeps the integer result from
		// truncating to 0.
		assertNear(mean(template, tx, ty, 6), mean(result,
				Math.round(Float.parseFloat(ob.x)) + tx * Integer.parseInt(ob.width) / template.getWidth(),
				Math.round(Float.parseFloat(ob.y)) + ty * Integer.parseInt(ob.height) / template.getHeight(), 6));
	}

	@Test
	public void savesToTheGalleryFolderAndShares() throws Exception {
		Done done = done(loaded(), Color.GREEN);
		menu(done, R.id.menu_save);
		File saved = new File(done.getImagePath());
		// Saved in the app's folder under the public Pictures directory.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				done.getString(R.string.app_name)), saved.getParentFile());
		Bitmap b = decode(saved.getPath());
		assertNear(Color.GREEN, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));

		menu(done, R.id.menu_share);
		// started() is the chooser; the SEND intent it wraps carries the saved file.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** A file where the app's folder goes: the save says it failed, and share sends the result itself. */
	@Test
	public void saveThatCannotWriteSaysSo() throws Exception {
		Done done = done(loaded(), Color.GREEN);
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				done.getString(R.string.app_name));
		folder.getParentFile().mkdirs();
		// A plain file takes the folder's name, so the folder can't be made.
		assertTrue(folder.createNewFile());
		menu(done, R.id.menu_save);
		// The failure is toasted with its code after the short error text.
		assertTrue(ShadowToast.showedToast(done.getString(R.string.error_short) + " FILE_NOT_FOUND"));
		assertFalse(ShadowToast.showedToast(done.getString(R.string.saved)));
		// The result file is still there to share.
		assertTrue(new File(done.getImagePath()).isFile());
	}

	@Test
	public void sentToUsersCreationsThenListed() throws Exception {
		Main main = loaded();
		Done done = done(main, Color.YELLOW);
		menu(done, R.id.menu_send_creations);
		SendToFeatured send = follow(SendToFeatured.class);
		WebView web = (WebView) send.findViewById(R.id.sendtofeatured_webview);
		ShadowWebView browser = shadowOf(web);
		// Waits until the WebView has been given the form URL.
		until(() -> browser.getLastLoadedUrl() != null);

		// The browser's part: the form page, filled in and submitted; its redirect goes to the WebViewClient.
		String page = new String(new URL(browser.getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		StringBuilder form = new StringBuilder("title=Yellow+day&author=Tester");
		// Hidden inputs are copied into the form with their HTML entities undone. &amp; goes last
		// so that "&amp;lt;" ends as "&lt;" and not "<".
		Matcher m = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(page);
		while (m.find())
			form.append('&').append(m.group(1)).append('=').append(java.net.URLEncoder.encode(
					m.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"), "UTF-8"));
		// The form is posted to /creations on the same host as the loaded page.
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(browser.getLastLoadedUrl()), "/creations").openConnection();
		// The redirect is not followed, so its Location can be handed to the client below.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(302, post.getResponseCode());
		// The client takes over the redirect and finishes SendToFeatured.
		assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(web, post.getHeaderField("Location")));
		assertTrue(send.isFinishing());

		// The Users creations page of the drawer lists it first, with the sent picture.
		Creation first = (Creation) creations(main).getItemAtPosition(0);
		// The + in the form decodes to a space.
		assertEquals("Yellow day", first.title);
		Bitmap sent = BitmapFactory.decodeStream(new URL(first.url).openStream());
		// The stored picture is the yellow result.
		assertNear(Color.YELLOW, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
	}

	@Test
	public void downloadedCopyIsDeletedWithTheScreen() throws Exception {
		menu(adjust(loaded(), Color.BLUE), R.id.menu_go);
		dialog().findViewById(R.id.picture_dialog).performClick();
		// A controller lets the screen be taken through pause, stop and destroy.
		ActivityController<Done> screen = Robolectric.buildActivity(Done.class, started()).setup();
		shown(screen.get());
		File copy = new File(screen.get().getImagePath());
		assertTrue(copy.exists());
		screen.pause().stop().destroy();
		assertFalse(copy.exists());
	}

	@Test
	public void sendingToUsersCreationsWhileTheServerIsDownEndsTheScreen() throws Exception {
		Done done = done(loaded(), Color.GREEN);
		menu(done, R.id.menu_send_creations);
		// The server goes down after the send menu is chosen but before SendToFeatured starts.
		System.setProperty(StubServer.DOWN, "true");
		try {
			SendToFeatured send = follow(SendToFeatured.class);
			until(send::isFinishing);
			assertTrue(ShadowToast.showedToast(send.getString(R.string.error_short)));
			// No dialog is left showing once the screen ends.
			assertFalse(dialog().isShowing());
		} finally {
			// Cleared in finally so the server is up for later tests.
			System.clearProperty(StubServer.DOWN);
		}
	}

	@Test
	public void errorStatesAsTheBaseWiresThem() throws Exception {
		Adjust adjust = adjust(loaded(), Color.CYAN);
		// The server is down before Go, so Done's request fails.
		System.setProperty(StubServer.DOWN, "true");
		try {
			Done done = go(adjust, Done.class);
			until(() -> done.getRetryButton().getVisibility() == View.VISIBLE);
			// The failure is reported as a timeout.
			assertTrue(ShadowToast.showedToast(done.getString(R.string.error_short) + " " + done.getString(R.string.timeout)));
			assertEquals(View.VISIBLE, done.getCancelButton().getVisibility());
			assertEquals(View.GONE, done.getProgressBar().getVisibility());
			// The title switches to the short error text.
			assertEquals(done.getString(R.string.error_short), done.getSupportActionBar().getTitle());

			// Offline, Retry only asks for a connection.
			shadowOf((ConnectivityManager) done.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			done.getRetryButton().performClick();
			// The dialog is an AppCustomDialog, and Retry stays on offer.
			assertTrue(dialog() instanceof AppCustomDialog);
			assertEquals(View.VISIBLE, done.getRetryButton().getVisibility());

			done.getCancelButton().performClick();
			// Cancel ends the screen.
			assertTrue(done.isFinishing());
		} finally {
			System.clearProperty(StubServer.DOWN);
		}
	}

	@Test
	public void failedUploadShowsRetryWhichSucceedsOnceTheServerIsBack() throws Exception {
		Adjust adjust = adjust(loaded(), Color.MAGENTA);
		System.setProperty(StubServer.DOWN, "true");
		// Declared outside the try so that Retry can be pressed after the server is back; it is
		// assigned only once.
		Done done;
		try {
			done = go(adjust, Done.class);
			until(() -> done.getRetryButton().getVisibility() == View.VISIBLE);
		} finally {
			// The server comes back before Retry.
			System.clearProperty(StubServer.DOWN);
		}
		done.getRetryButton().performClick();
		shown(done);
		// The result shows and Retry goes away.
		assertEquals(View.GONE, done.getRetryButton().getVisibility());
	}
}
