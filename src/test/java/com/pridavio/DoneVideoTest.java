/*
 * Robolectric tests that drive the app from the effect list through Options to DoneVideo, covering
 * the audio choice, the format and HD options, and the rendered video's playback, sizing, saving,
 * sharing and retry. The helpers at the top play the host's side: they fetch what the stub server
 * serves and check its content type, register a URL so ShadowMediaPlayer can prepare it, and hand
 * a prepared MediaPlayer to the VideoView's prepared listener. A test usually builds Options with
 * its own color, reaches DoneVideo through rendered, and then calls prepared before it inspects
 * the player. The system property StubServer.DOWN is set around steps that must fail and is
 * cleared in finally, so later steps and tests see a working server.
 */
package com.pridavio;

import static com.pridavio.Flow.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvotra.components.dialogs.AppCustomDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The video result: Adjust's video choice, Options (and its audio list), DoneVideo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class DoneVideoTest {

	/** The body at url, checked to come with the given type. */
	private static byte[] served(String url, String type) throws Exception {
		// The URL is passed as the assertion message, so a failed status check names the address
		// that failed.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, c.getResponseCode());
		assertEquals(type, c.getContentType());
		// The whole body is read into memory, because callers compare it byte for byte or search
		// it.
		return c.getInputStream().readAllBytes();
	}

	/**
	 * ISO-8859-1 maps each byte to exactly one char, so a binary body can be searched for an ASCII
	 * box name such as "ftyp" without any decoding error.
	 */
	private static boolean has(byte[] body, String box) {
		return new String(body, StandardCharsets.ISO_8859_1).contains(box);
	}

	/** The host's part of a preview or a video: the player prepares what the server serves. */
	private static void playable(String url) {
		// MediaInfo(4000, 0) gives a 4000 ms duration and no preparation delay, so prepare
		// finishes at once for this data source; an unregistered URL has no media info for the
		// shadow player to use.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
	}

	private static String row(ListView list, int position) {
		// getChildAt counts only the rows that are laid out, so callers first wait until enough
		// rows exist.
		return ((TextView) list.getChildAt(position).findViewById(R.id.text)).getText().toString();
	}

	/** Options' audio row: the list it opens, loaded. */
	private static OptionListAudio audios(Options options) throws Exception {
		options.findViewById(R.id.option_audio).performClick();
		OptionListAudio audios = follow(OptionListAudio.class);
		ListView list = (ListView) audios.findViewById(R.id.ListView);
		// Waiting for more than two children lets row and choose address positions 0 and 1 through
		// getChildAt.
		until(() -> list.getChildCount() > 2);
		return audios;
	}

	/** A tap on the row at position; the choice handed back to Options. */
	private static void choose(Options options, OptionListAudio audios, int position) {
		ListView list = (ListView) audios.findViewById(R.id.ListView);
		// The row's own view and id are passed, as a real tap would pass them; answer then
		// delivers the list's result back to Options.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		answer(options, audios);
	}

	private static String audioName(Options options) {
		return ((TextView) options.findViewById(R.id.audio_name)).getText().toString();
	}

	/** Options' Go: DoneVideo, waited for until the render is set on the player. */
	private static DoneVideo rendered(Options options) throws Exception {
		menu(options, R.id.menu_go);
		DoneVideo done = follow(DoneVideo.class);
		// The VideoView gets its URI only once the render is done, so a null URI means the render
		// is still pending.
		until(() -> video(done).getVideoURIString() != null);
		return done;
	}

	private static ShadowVideoView video(DoneVideo done) {
		return shadowOf((VideoView) done.findViewById(R.id.test_video_view));
	}

	/** The host's part: the player prepared with the video the server serves, handed to the app. */
	private static MediaPlayer prepared(DoneVideo done) throws Exception {
		// The shadow player prepares this URL only after playable has registered it, so the
		// registration must come before prepare.
		String url = video(done).getVideoURIString();
		playable(url);
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(done, Uri.parse(url));
		player.prepare();
		// The app installs its prepared listener at some point after the URI is set, so the test
		// waits for it before calling it the way the system would.
		until(() -> video(done).getOnPreparedListener() != null);
		video(done).getOnPreparedListener().onPrepared(player);
		return player;
	}

	private static Options options(int color) throws Exception {
		return go(adjust(loaded(), color), Options.class);
	}

	@Test
	public void audioListStartsWithNonePlaysPreviewsAndHandsBackTheChoice() throws Exception {
		Options options = options(Color.RED);
		// Options starts with no audio chosen.
		assertEquals("None", audioName(options));
		String preview = "http://cdn.audio-previews.example/cdn/images/pa_audio_previews/1.mp3";
		// The preview must be served as audio/mpeg with an ID3 tag; it is then registered so the
		// app's preview player can prepare it.
		assertTrue(has(served(preview, "audio/mpeg"), "ID3"));
		playable(preview);
		List<MediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer that the app creates is collected, because the preview player is
		// reachable only this way.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		OptionListAudio audios = audios(options);
		ListView list = (ListView) audios.findViewById(R.id.ListView);
		assertEquals("None", row(list, 0));
		assertEquals("Calm Morning", row(list, 1));
		// A tap on the row's image plays its preview without choosing the row.
		list.getChildAt(1).findViewById(R.id.image).performClick();
		until(() -> players.stream().anyMatch(MediaPlayer::isPlaying));
		// After a playback error, a tap prepares the preview again and it plays (a player that is not prepared won't start, as on a device).
		MediaPlayer playing = players.stream().filter(MediaPlayer::isPlaying).findFirst().get();
		shadowOf(playing).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(playing).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertFalse(playing.isPlaying());
		list.getChildAt(1).findViewById(R.id.image).performClick();
		until(playing::isPlaying);
		choose(options, audios, 1);
		assertEquals("Calm Morning", audioName(options));
		// audio_id holds the chosen row's id as a string, here "1" for the first track.
		assertEquals("1", OptionsBox.getInstance().audio_id);

		// The list is opened again, and row 0 ("None") is chosen this time.
		choose(options, audios(options), 0);
		assertEquals("None", audioName(options));
		// Choosing None sets audio_id to an empty string, not to null.
		assertEquals("", OptionsBox.getInstance().audio_id);
	}

	@Test
	public void formatKeptInThePreferencesHdLockedAndThreeGpRendered() throws Exception {
		Options options = options(Color.BLUE);
		((Spinner) options.findViewById(R.id.spinner_format)).setSelection(1);
		// Spinner position 1 is 3GP; the choice is written to the default preferences under
		// format_preference and mirrored in OptionsBox.
		until(() -> "3GP".equals(PreferenceManager.getDefaultSharedPreferences(options).getString("format_preference", "")));
		assertEquals("3GP", OptionsBox.getInstance().format);

		// The HD checkbox is disabled, so a tap on its row shows an AppCustomDialog and hd stays
		// "no".
		assertFalse(options.findViewById(R.id.checkbox_hd).isEnabled());
		options.findViewById(R.id.option_hd).performClick();
		assertTrue(dialog() instanceof AppCustomDialog && dialog().isShowing());
		assertEquals("no", OptionsBox.getInstance().hd);

		DoneVideo done = rendered(options);
		String url = video(done).getVideoURIString();
		assertTrue(url, url.contains("pridavio") && url.contains(".3gp?"));
		// The served body must be typed video/3gpp and must contain an ftyp box with the 3gp
		// brand.
		assertTrue(has(served(url, "video/3gpp"), "ftyp3gp"));
	}

	@Test
	public void renderedWithTheAudioPlayedOncePreparedAndSized() throws Exception {
		Options options = options(Color.GREEN);
		choose(options, audios(options), 1);
		DoneVideo done = rendered(options);
		// The progress bar is still showing after the URI is set, because the player has not been
		// prepared yet.
		assertEquals(View.VISIBLE, done.getProgressBar().getVisibility());
		byte[] video = served(video(done).getVideoURIString(), "video/mp4");
		// An mp4a entry shows that an AAC audio track was muxed in, since audio row 1 was chosen.
		assertTrue(has(video, "ftyp") && has(video, "mp4a"));

		MediaPlayer player = prepared(done);
		assertTrue(player.isPlaying() && player.isLooping());
		// The title changes to nice_work and the done animation hides only after the player has
		// been prepared.
		assertEquals(done.getString(R.string.nice_work), done.getSupportActionBar().getTitle());
		assertEquals(View.GONE, done.findViewById(R.id.done_animation).getVisibility());
		// the size button toggles the player framed and full
		View view = done.findViewById(R.id.test_video_view), size = done.findViewById(R.id.video_size);
		assertEquals(View.VISIBLE, size.getVisibility());
		size.performClick();
		// On this hdpi screen (density 1.5), 528 x 432 px is 352 x 288 dp.
		assertEquals(528, view.getLayoutParams().width);
		assertEquals(432, view.getLayoutParams().height);
		size.performClick();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
	}

	/** On a tablet of normal size the player starts framed, and stays so when the saved copy is prepared. */
	@Test
	public void framedOnANormalTabletAndKeptSoWhenTheSavedCopyPlays() throws Exception {
		Options options = options(Color.YELLOW);
		// The qualifiers change after Options exists but before DoneVideo is created, so only
		// DoneVideo is built with the tablet configuration.
		RuntimeEnvironment.setQualifiers("sw720dp-w720dp-h1100dp-normal-port-mdpi");
		DoneVideo done = rendered(options);
		View view = done.findViewById(R.id.test_video_view), wait = done.findViewById(R.id.wait_frame);
		prepared(done);
		assertEquals(528, view.getLayoutParams().width);
		// Saving moves the player to the saved copy, which must be prepared again; the width has
		// to stay at the framed 528.
		menu(done, R.id.menu_save);
		until(() -> wait.getVisibility() == View.GONE);
		prepared(done);
		assertEquals(528, view.getLayoutParams().width);
	}

	@Test
	public void shareWhoseDownloadFailsSharesNothing() throws Exception {
		DoneVideo done = rendered(options(Color.WHITE));
		prepared(done);
		View wait = done.findViewById(R.id.wait_frame);
		// The recording store is installed before the share, so a null added proves that no video
		// was inserted.
		LegacyMediaStore store = mediaStore();
		System.setProperty(StubServer.DOWN, "true");
		try {
			menu(done, R.id.menu_share);
			until(() -> wait.getVisibility() == View.GONE);
		} finally {
			System.clearProperty(StubServer.DOWN);
		}
		assertNull(store.added);
		// No activity was started, so no chooser was opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void savedToMoviesThenShared() throws Exception {
		DoneVideo done = rendered(options(Color.CYAN));
		String url = video(done).getVideoURIString();
		prepared(done);
		View wait = done.findViewById(R.id.wait_frame);
		menu(done, R.id.menu_save);
		// The wait frame shows while the download and save are running.
		assertEquals(View.VISIBLE, wait.getVisibility());
		until(() -> wait.getVisibility() == View.GONE);
		assertTrue(ShadowToast.showedToast(done.getString(R.string.video_saved)));
		File saved = new File(video(done).getVideoPath());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
				done.getString(R.string.app_name)), saved.getParentFile());
		// The saved file must match the served video byte for byte.
		assertArrayEquals(served(url, "video/mp4"), Files.readAllBytes(saved.toPath()));
		// The saved path must have been passed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

		LegacyMediaStore store = mediaStore();
		menu(done, R.id.menu_share);
		// The started activity is the chooser; the share intent is carried in its EXTRA_INTENT.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		until(() -> wait.getVisibility() == View.GONE);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("video/*", share.getType());
		// The video is inserted by its file path with an mp4 MIME type, and the URI returned by
		// insert becomes the shared stream.
		assertEquals(saved.getPath(), store.added.getAsString(MediaStore.Video.Media.DATA));
		assertEquals("video/mp4", store.added.getAsString(MediaStore.Video.Media.MIME_TYPE));
		assertEquals(store.uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * The MediaStore of a device keeping legacy storage for the app's targetSdkVersion 22, where a video is added by
	 * its path (Robolectric's own refuses the path, as for newer apps).
	 */
	private static LegacyMediaStore mediaStore() {
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		// Built under MediaStore.AUTHORITY, this provider receives this test's resolver calls for
		// that authority in place of Robolectric's own.
		return Robolectric.buildContentProvider(LegacyMediaStore.class).create(media).get();
	}

	public static class LegacyMediaStore extends ContentProvider {
		/**
		 * Holds the values of the last insert; it stays null until an insert happens.
		 */
		ContentValues added;
		Uri uri;

		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri table, ContentValues values) {
			added = values;
			// The returned URI (the table URI with id 1) is kept so the test can compare it with
			// the share's stream.
			return uri = ContentUris.withAppendedId(table, 1);
		}
		/**
		 * The remaining operations are not used by these tests and return null or 0.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void retryAfterAFailedUploadHidesTheCurtainAndPlays() throws Exception {
		Options options = options(Color.MAGENTA);
		// While the server is down the render fails and the retry button appears; the property is
		// cleared before the retry so that the retry succeeds.
		System.setProperty(StubServer.DOWN, "true");
		DoneVideo done;
		try {
			menu(options, R.id.menu_go);
			done = follow(DoneVideo.class);
			until(() -> done.getRetryButton().getVisibility() == View.VISIBLE);
		} finally {
			System.clearProperty(StubServer.DOWN);
		}
		View curtain = done.findViewById(R.id.video_curtain);
		assertEquals(View.VISIBLE, curtain.getVisibility());
		done.getRetryButton().performClick();
		// The curtain hides as soon as retry is tapped, before the new render has finished.
		assertEquals(View.GONE, curtain.getVisibility());
		until(() -> video(done).getVideoURIString() != null);
		assertTrue(prepared(done).isPlaying());
	}
}
