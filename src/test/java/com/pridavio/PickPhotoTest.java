/*
 * Drives the effect dialog's photo sources end to end with native graphics: gallery, camera, a
 * cloud document provider, the Facebook album chain, and a refused video. Each test opens Main
 * through Flow.loaded, taps a grid cell to show PickPhotoDialog, answers the intent the dialog
 * starts as the host would, then reads the extras of the Adjust intent. Files the host would own,
 * such as media store rows, camera output and cloud documents, are written by the test before the
 * result is delivered.
 */
package com.pridavio;

import static com.pridavio.Flow.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvotra.components.facebook.Fb;
import com.obvotra.components.facebook.FbChooseAlbum;
import com.obvotra.components.facebook.FbChoosePhoto;
import com.obvotra.components.facebook.SocialPhotos;
import com.obvotra.components.images.wasp.IOUtils;
import com.obvotra.components.models.Montage;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The photo sources of the effect dialog, from Main's grid to Adjust. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class PickPhotoTest {

	/**
	 * Covers the gallery path twice: a fresh pick that goes straight to Adjust, then a second
	 * effect that reuses the photo already chosen.
	 */
	@Test
	public void galleryPhotoIsPreviewedAndGoesToAdjust() throws Exception {
		Main main = loaded();
		tap(main, 0);
		PickPhotoDialog d = dialog();
		d.findViewById(R.id.gallery).performClick();
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The media store row and its JPEG are made only after the pick intent is seen, as a
		// gallery would return a photo it already holds.
		Uri photo = galleryPhoto(main, 800, 600, Color.BLUE);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

		// The 800 px wide photo previews at an intrinsic width of 400, so the preview is decoded
		// at half size.
		assertEquals(400, ((ImageView) d.findViewById(R.id.preview_photo)).getDrawable().getIntrinsicWidth());
		// Receiving the result both previews the photo and starts Adjust, with no Go tap needed.
		Intent go = started();
		assertEquals(Adjust.class.getName(), go.getComponent().getClassName());
		assertEquals(file(main, photo).getPath(), go.getStringExtra("chosenPhoto"));
		Montage effect = items(main).get(0);
		assertEquals(Integer.toString(effect.effid), go.getStringExtra("chosenEffect"));
		assertEquals(effect.name, go.getStringExtra("chosenEffectName"));
		assertEquals(effect.tt, go.getStringExtra("chosenEffectTt"));
		assertFalse(d.isShowing());

		// back in Main, another effect opens on the chosen photo's preview: Go takes it to Adjust
		shadowOf(main).receiveResult(go, Activity.RESULT_CANCELED, null);
		tap(main, 3);
		PickPhotoDialog again = dialog();
		// With a photo already chosen, the next effect's dialog opens with its preview panel
		// shown.
		assertEquals(View.VISIBLE, again.findViewById(R.id.preview_panel).getVisibility());
		again.findViewById(R.id.preview_go).performClick();
		go = started();
		assertEquals(file(main, photo).getPath(), go.getStringExtra("chosenPhoto"));
		assertEquals(Integer.toString(items(main).get(3).effid), go.getStringExtra("chosenEffect"));
	}

	@Test
	public void cameraPhotoGoesToAdjust() throws Exception {
		Main main = loaded();
		tap(main, 0);
		dialog().findViewById(R.id.camera).performClick();
		Intent shot = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The test writes a 600 x 800 photo into the file behind the output uri the app passed, as
		// a camera would; the result is then delivered with null data, since the photo is reached
		// through that uri.
		File file = photo(file(main, (Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 600, 800, Color.RED);
		shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);

		assertEquals(file.getPath(), started().getStringExtra("chosenPhoto"));
	}

	@Test
	public void cloudPhotoIsCopiedThenGo() throws Exception {
		Main main = loaded();
		tap(main, 0);
		PickPhotoDialog d = dialog();
		d.findViewById(R.id.gallery).performClick();
		Intent pick = started();
		// Registers Documents under the media documents authority; getLastPathSegment decodes
		// image%3A12 to image:12, the name of the file written next.
		Robolectric.setupContentProvider(Documents.class, "com.android.providers.media.documents");
		File original = photo(new File(main.getFilesDir(), "image:12"), 640, 480, Color.GREEN);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A12")));

		// Go waits for the copy
		assertEquals(View.VISIBLE, d.findViewById(R.id.preview_progress).getVisibility());
		d.findViewById(R.id.preview_go).performClick();
		// Go during the copy shows a please-wait toast, and Go is pressed again once the copy
		// ends.
		assertEquals(main.getString(R.string.downloading) + " " + main.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
		until(() -> !d.isDownloading());
		assertEquals(View.GONE, d.findViewById(R.id.preview_progress).getVisibility());
		// A 640 px wide document previews at 320, the same half size as a gallery photo.
		assertEquals(320, ((ImageView) d.findViewById(R.id.preview_photo)).getDrawable().getIntrinsicWidth());
		d.findViewById(R.id.preview_go).performClick();
		String copy = started().getStringExtra("chosenPhoto");
		// Adjust gets a byte-for-byte copy under the cache directory, not the content uri.
		assertTrue(copy.startsWith(IOUtils.getCacheDirectory(main) + "/content_temp"));
		assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(new File(copy).toPath()));
	}

	/** Issue 6: the Facebook flow returns a decodable file for a chosen photo. */
	@Test
	public void facebookPhotoGoesToAdjust() throws Exception {
		Main main = loaded();
		tap(main, 0);
		dialog().findViewById(R.id.facebook).performClick();
		SocialPhotos sp = follow(SocialPhotos.class);
		Fb fb = follow(Fb.class);
		fb.findViewById(R.id.login).performClick();
		fb.findViewById(R.id.userButton).performClick();
		FbChooseAlbum albums = follow(FbChooseAlbum.class);
		((ListView) albums.findViewById(R.id.ListView01)).performItemClick(null, 0, 0);
		FbChoosePhoto photos = follow(FbChoosePhoto.class);
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		assertEquals(4, grid.getCount());
		// One clock step lets the grid lay out its cells before one is tapped.
		run(100);
		// the cells have a size, so a finger can tap them
		assertTrue(grid.getChildAt(1).getHeight() > 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		until(photos::isFinishing);
		// Results travel back innermost first, each finished activity answering the one that
		// started it, until Main receives the chosen file.
		answer(albums, photos);
		answer(fb, albums);
		answer(sp, fb);
		answer(main, sp);

		String chosen = started().getStringExtra("chosenPhoto");
		assertTrue(chosen.startsWith(IOUtils.getCacheDirectory(main).getPath()));
		// The chosen file is decoded from disk, so a file that is not a readable image fails here.
		Bitmap b = decode(chosen);
		assertEquals(640, b.getWidth());
		assertEquals(480, b.getHeight());
	}

	/** The Graph lists an album without a name and a photo without a thumbnail. */
	@Test
	public void facebookEntriesWithAFieldMissingKeepTheirPlaces() throws Exception {
		Main main = loaded();
		tap(main, 0);
		dialog().findViewById(R.id.facebook).performClick();
		follow(SocialPhotos.class);
		Fb fb = follow(Fb.class);
		fb.findViewById(R.id.login).performClick();
		fb.findViewById(R.id.userButton).performClick();
		// The intent Fb starts is taken, not followed, so its albums JSON can be edited before
		// FbChooseAlbum reads it.
		Intent answer = started();
		// Dropping the name key of the Holidays album leaves that album nameless.
		answer.putExtra("albums", answer.getStringExtra("albums").replace("\"name\":\"Holidays\",", ""));
		FbChooseAlbum albums = start(FbChooseAlbum.class, answer);
		// The nameless album is left out; the row shown opens its own album (Family, 3 photos).
		ListView list = (ListView) albums.findViewById(R.id.ListView01);
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		Intent album = started();
		// Strips the first picture field from the chosen album's JSON, leaving one photo without a
		// thumbnail.
		album.putExtra("chosenAlbum", album.getStringExtra("chosenAlbum").replaceFirst("\"picture\":\"[^\"]*\",", ""));
		FbChoosePhoto photos = start(FbChoosePhoto.class, album);
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		assertEquals(3, grid.getCount());
		// The second cell is the second photo.
		int mark = requests(0).size();
		run(100);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		until(photos::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
		// The full picture must be requested for the photo id expected at the second place.
		assertTrue(requests(mark).toString().contains("/20000202/picture?type=normal"));
		assertEquals(640, decode(shadowOf(photos).getResultIntent().getStringExtra("chosenPhoto")).getWidth());
	}

	/**
	 * A video picked from the gallery is refused with a toast, the source buttons stay shown and
	 * no activity starts.
	 */
	@Test
	public void videoFromTheGalleryIsRefused() throws Exception {
		Main main = loaded();
		tap(main, 0);
		PickPhotoDialog d = dialog();
		d.findViewById(R.id.gallery).performClick();
		Intent pick = started();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
		// Only a media store row is inserted; no file is written for the video.
		Uri video = main.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));

		assertEquals(main.getString(R.string.select_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, d.findViewById(R.id.buttons_layout).getVisibility());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/** The cloud provider the gallery answers from: it serves the app's file named by the document id. */
	public static class Documents extends ContentProvider {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Serves the file in the app's files directory named by the uri's decoded last
			// segment, read-only; a missing file makes open throw FileNotFoundException.
			return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		/**
		 * The other methods answer nothing: query, getType and insert return null, and delete and
		 * update return zero.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
