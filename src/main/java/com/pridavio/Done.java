package com.pridavio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.android.gms.ads.AdView;
import com.obvotra.components.activities.DoneActivity;
import com.obvotra.components.featured.SendToFeatured;
import com.obvotra.components.images.AnimationsContainer;
import com.obvotra.components.images.TouchImageView;
import com.obvotra.components.images.wasp.IOUtils;
import com.obvotra.components.memory.Save;
import com.obvotra.components.utils.Ads;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picture result. Uploads the snapshot Adjust left in the cache, with the effect and the template
 * geometry from OptionsBox, and shows the rendered picture with save, share and send to the users'
 * creations.
 */
public class Done extends DoneActivity {

	private AnimationsContainer.FramesSequenceAnimation animation;
	private AdView adView;

	// The result actions stay hidden until the picture is shown.
	private boolean showMenu = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base needs both before its own onCreate runs.
		setAppname(getString(R.string.app_name));
		uploadPhoto = new Runnable() {
			@Override
			public void run() {
				post(Constants.ServerPage + "/main/pridavio", getUploadPairs(Done.this));
			}
		};
		super.onCreate(savedInstanceState);
	}

	/**
	 * The snapshot as the "image" file part, plus the effect and the template box Adjust stored.
	 * DoneVideo sends the same pairs and adds its own.
	 */
	static List<NameValuePair> getUploadPairs(Context context) {
		OptionsBox ob = OptionsBox.getInstance();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("image", IOUtils.getCacheDirectory(context).getAbsolutePath() + "/tmp_image"));
		pairs.add(new BasicNameValuePair("effid", ob.effid));
		pairs.add(new BasicNameValuePair("width", ob.width));
		pairs.add(new BasicNameValuePair("height", ob.height));
		pairs.add(new BasicNameValuePair("x", ob.x));
		pairs.add(new BasicNameValuePair("y", ob.y));
		pairs.add(new BasicNameValuePair("lens_scale", String.valueOf(ob.lens_scale)));
		return pairs;
	}

	/**
	 * The server names the result in the Content-Type header, "<root>&...&<prefix>", as
	 * SendToFeatured reads its own upload. The file is <root>tmp/0_<prefix>_0.<extension>.
	 */
	static String getResultURL(HttpResponse response, String extension) {
		String url = "";
		Header [] h = response.getAllHeaders();
		for (int i = 0; i < h.length; i++) {
			if (h[i].getName().equals("Content-Type"))
				url = h[i].getValue();
		}
		Utils.log_i(TAG, "response url " + url);
		String rooturl = url.substring(0, url.indexOf("&"));
		String prefix = url.substring(url.lastIndexOf("&") + 1);
		return rooturl + "tmp/0_" + prefix + "_0." + extension;
	}

	@Override
	protected String getImageURL(HttpResponse response) {
		return getResultURL(response, "jpg");
	}

	@Override
	protected void updateUploadMask() {
		// No mask is uploaded: the cutouts come back from FingerPaint as plain photos.
	}

	@Override
	protected void startAnimation() {
		// The base hides the bar on errors, so a retry shows it again here.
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
	public TouchImageView getTouchImage() {
		return (TouchImageView) findViewById(R.id.done_image);
	}

	@Override
	protected void showImageMenuItems() {
		showMenu = true;
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (showMenu)
			getMenuInflater().inflate(R.menu.done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_save:
			// getImagePath reads path/fileName once saved is set.
			fileName = Save.selectFilename(this, path, appname, "jpg");
			saved = Save.copyFromTemp(this, cachepath, cachefileName, path, fileName, true);
			break;
		case R.id.menu_share:
			String image = getImagePath();
			if (image != null) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
				startActivity(Intent.createChooser(share, getString(R.string.share)));
			}
			break;
		case R.id.menu_send_creations:
			String work = getImagePath();
			if (work != null) {
				// SendToFeatured uploads the file itself and then opens the creation form.
				Intent send = new Intent(this, SendToFeatured.class);
				send.putExtra("upload", true);
				send.putExtra("selected_work", work);
				send.putExtra("effid", OptionsBox.getInstance().effid);
				startActivity(send);
			}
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
