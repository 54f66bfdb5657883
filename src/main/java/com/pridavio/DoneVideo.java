package com.pridavio;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.android.gms.ads.AdView;
import com.obvotra.components.activities.DoneVideoActivity;
import com.obvotra.components.images.AnimationsContainer;
import com.obvotra.components.utils.Ads;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Video result. Uploads what Done uploads plus the audio, HD and format chosen in Options, waits
 * until the server has rendered the video and plays it, with save, share and a size toggle.
 */
public class DoneVideo extends DoneVideoActivity {

	/**
	 * The video is asked for every POLL_MILLIS, at most POLL_TRIES times (two minutes), before
	 * the upload is given up as a timeout.
	 */
	private static final int POLL_MILLIS = 2000;
	private static final int POLL_TRIES = 60;

	private AnimationsContainer.FramesSequenceAnimation animation;
	private AdView adView;

	// Save and share stay hidden until the video plays.
	private boolean showMenu = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base needs both before its own onCreate runs.
		setAppname(getString(R.string.app_name));
		uploadPhoto = new Runnable() {
			@Override
			public void run() {
				OptionsBox ob = OptionsBox.getInstance();
				List<NameValuePair> pairs = Done.getUploadPairs(DoneVideo.this);
				pairs.add(new BasicNameValuePair("audio_id", ob.audio_id));
				pairs.add(new BasicNameValuePair("hd", ob.hd));
				pairs.add(new BasicNameValuePair("format", getFormat()));
				post(Constants.ServerPage + "/main/pridavio_video", pairs);
			}
		};
		super.onCreate(savedInstanceState);

		// changeVideoSize is protected, so the button can only be wired here.
		findViewById(R.id.video_size).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVideoSize(v);
			}
		});
	}

	/**
	 * Blocks until the video answers 200 with a body, moving the bar from 5 towards 25 on each
	 * try. Throws once POLL_TRIES are used up; the base then shows the timeout and Retry.
	 */
	@Override
	protected void checkVideoStatus(String url) throws Exception {
		for (int tries = 1; tries <= POLL_TRIES; tries++) {
			HttpURLConnection ucon = (HttpURLConnection) new URL(url).openConnection();
			ucon.setConnectTimeout(TIMEOUT_CONNECTION);
			ucon.setReadTimeout(TIMEOUT_CONNECTION);
			try {
				if (ucon.getResponseCode() == HttpURLConnection.HTTP_OK && ucon.getInputStream().read() != -1)
					return;
			} finally {
				ucon.disconnect();
			}
			Utils.log_d(TAG, "video not ready, try " + tries);
			pb.setProgress(5 + 20 * tries / POLL_TRIES);
			runOnUiThread(invalidatePB);
			Thread.sleep(POLL_MILLIS);
		}
		throw new Exception("Video not ready: " + url);
	}

	@Override
	protected String getVideoURL(HttpResponse response) {
		return Done.getResultURL(response, "3GP".equals(getFormat()) ? "3gp" : "mp4");
	}

	@Override
	public String getFormat() {
		String format = OptionsBox.getInstance().format;
		return (format == null || format.equals("")) ? "MP4" : format;
	}

	@Override
	public String getSize() {
		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "large" : "normal";
	}

	@Override
	protected void startAnimation() {
		// The base shows the curtain and hides the bar on errors; a retry undoes both.
		findViewById(R.id.video_curtain).setVisibility(View.GONE);
		getProgressBar().setVisibility(View.VISIBLE);
		ImageView image = (ImageView) findViewById(R.id.done_animation);
		image.setVisibility(View.VISIBLE);
		if (animation == null)
			animation = AnimationsContainer.getInstance().createProgressDialogAnim(image);
		animation.start();
	}

	@Override
	protected void clearAnimation() {
		animation.stop();
		findViewById(R.id.done_animation).setVisibility(View.GONE);
	}

	@Override
	public ProgressBar getProgressBar() {
		return (ProgressBar) findViewById(R.id.done_progress);
	}

	@Override
	public TextView getRetryButton() {
		return (TextView) findViewById(R.id.done_retry);
	}

	@Override
	public TextView getCancelButton() {
		return (TextView) findViewById(R.id.done_cancel);
	}

	@Override
	protected void showImageMenuItems() {
		showMenu = true;
		findViewById(R.id.video_size).setVisibility(View.VISIBLE);
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (showMenu)
			getMenuInflater().inflate(R.menu.done_video, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_save:
			// Both download over the network, so they run off the UI thread; the base hides
			// wait_frame when they end.
			findViewById(R.id.wait_frame).setVisibility(View.VISIBLE);
			new Thread(downloadVideo).start();
			break;
		case R.id.menu_share:
			findViewById(R.id.wait_frame).setVisibility(View.VISIBLE);
			new Thread(shareVideo).start();
			break;
		}
		return true;
	}

	@Override
	public void setAdsIds() {
		AD_ID_GOOGLE = "YOUR_ADMOB_BANNER_ID";
		AD_ID_AMAZON = "YOUR_AMAZON_AD_ID";
		AMAZON_KEY = "YOUR_AMAZON_APP_KEY";
		AD_ID_INTERSTITIAL_GOOGLE = "YOUR_ADMOB_INTERSTITIAL_ID";
	}

	@Override
	public void showAd() {
		if (Utils.isAmazon())
			Ads.showAdAmazon(this, R.id.ad_fml, R.id.ad_fml, AD_ID_AMAZON);
		else
			adView = Ads.showAdGoogle(this, R.id.ad_fml, R.id.ad_fml, AD_ID_GOOGLE);
	}

	@Override
	public void removeAd() {
		Ads.removeAd(this, R.id.ad_fml, adView);
	}

	@Override
	public boolean isFull() {
		return false;
	}
}
