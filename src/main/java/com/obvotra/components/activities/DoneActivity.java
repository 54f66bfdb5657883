/*
 * An abstract screen that runs a subclass-supplied upload task on a background thread, then
 * downloads, decodes and shows the image the server sends back. A subclass must call setAppname
 * and assign uploadPhoto before this class's onCreate runs, because onCreate reads both and throws
 * if either is missing. The post method sends a multipart request, asks the subclass for the
 * result URL, and then starts AsyncDownloadImage on the UI thread. That task writes the image to a
 * cache file, decodes it into bmp and hands off to returnRes. Failures go through small runnables
 * that show a toast and then the retry and cancel buttons.
 */
package com.obvotra.components.activities;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.config.SocketConfig;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;

import com.obvotra.components.R;
import com.obvotra.components.images.ImageUtils;
import com.obvotra.components.images.TouchImageView;
import com.obvotra.components.images.wasp.BitmapUtils;
import com.obvotra.components.images.wasp.IOUtils;
import com.obvotra.components.internet.InternetUtils;
import com.obvotra.components.memory.Save;
import com.obvotra.components.utils.Ads;
import com.obvotra.components.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

@SuppressLint("NewApi")
/**
 * Activity que implementa la pantalla de resultsActivity.
 * Aqui se hacen todas las llamadas a API y muchas cosas mas, mirar el onCreate
 * 
 * metodos a implementar :
 * - setAdsIds
 * - showAd
 * - removeAd
 * - isFull
 * - getTouchImage
 * - getProgressBar,
 * - getRetryButton,
 * - getCancelButton
 * - showImageMenuItems
 * - startAnimation
 * - clearAnimation
 * - getImageURL
 * - updateUploadMask
 * 
 * para implementar el postExecute, hay que definir uploadPhoto en el onCreate
 */
public abstract class DoneActivity extends ActionBarActivity {

	protected boolean error=false;
	protected boolean saved = false;
	
	/**
	 * Set once returnRes has put a bitmap on screen, so a later download finishing cannot replace
	 * the shown image.
	 */
	protected boolean done=false;

	protected String image_url;
	
	protected Bitmap bmp;
	
	/**
	 * Built in onCreate as the public Pictures directory plus the app name. getImagePath uses it
	 * only when saved is true.
	 */
	protected String path = "";
	
	/**
	 * True only after a download has fully written its cache file. onDestroy deletes that file,
	 * and onConfigurationChanged restarts the image view only when this is set.
	 */
	protected boolean saved_temp;
	
	protected String appname="";
	
	protected Uri saved_uri;

	/**
	 * Location of the downloaded temp image, filled in by AsyncDownloadImage before it writes the
	 * file.
	 */
	protected String cachepath;
	protected String cachefileName;
	protected String fileName;
	
	protected String AD_ID_GOOGLE="";
	protected String AD_ID_AMAZON="";
	protected String AMAZON_KEY="";
	protected String AD_ID_INTERSTITIAL_GOOGLE="";	

	protected static final String TAG = "Go";
	

	/**
	 * Values in milliseconds: 45 s for connecting and 120 s for reading the download. post also
	 * uses the connection value as its socket timeout.
	 */
	protected int TIMEOUT_CONNECTION = 45000;
	protected int TIMEOUT_DOWNLOAD = 120000;
	

	protected abstract void startAnimation();
	protected abstract void clearAnimation();
	public abstract ProgressBar getProgressBar();
	public abstract TextView getRetryButton();
	public abstract TextView getCancelButton();
	public abstract TouchImageView getTouchImage();
	protected abstract void showImageMenuItems();
	protected abstract String getImageURL(HttpResponse response);
	public abstract void setAdsIds();
	protected abstract void updateUploadMask();
	
	public abstract void showAd();
	public abstract void removeAd();
	public abstract boolean isFull();

	
	// Create runnable for posting
	protected Runnable uploadPhoto;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.done);
		
		// getAppName throws IllegalStateException while appname is still empty, so setAppname must
		// come before this call.
		path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES) + "/" + getAppName();
		
		Utils.setTitleSupport(this, getString(R.string.nice_work), 0);
		
		getSupportActionBar().setTitle(getString(R.string.processing));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		// Ad ids are set and an ad is shown only when isFull returns false.
		if(!isFull()){
			setAdsIds();

			if(Utils.isAmazon())
				Ads.registerAmazonApp(this, AMAZON_KEY);
			showAd();
		}
		
		startAnimation();
		
		// uploadPhoto has to be assigned before this point, which means in the subclass before it
		// calls super.onCreate.
		if (uploadPhoto == null) {
			Utils.log_e(TAG, "ERROR uploadPhoto not implemented");
			throw new IllegalStateException();
		}
		setRetryAndCancelButtons();
		error = false;
		// The upload runs off the UI thread so the network work does not block the screen.
		Thread thread = new Thread(null, uploadPhoto, "UploadThread");
		thread.start();
	}
	
	public void setAppname(String newName){
		appname = newName;
	}
	
	private String getAppName(){
		if (appname.equals(""))
			throw new IllegalStateException("AppName not established!");
		else
			return appname;
	}
	
	/**
	 * Retry either downloads the result again or runs the whole upload again; cancel closes the
	 * screen.
	 */
	private void setRetryAndCancelButtons(){
		getRetryButton().setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(!InternetUtils.isInternetOn(DoneActivity.this)){
					InternetUtils.showNoInternetDialog(DoneActivity.this);
				}
				else{
						getRetryButton().setVisibility(View.GONE);
						getCancelButton().setVisibility(View.GONE);
						
						// When an earlier upload already produced an accepted result URL, only the
						// download is repeated. Otherwise uploadPhoto starts again on a new
						// thread.
						if (image_url != null && isValidAddress(image_url)) {
							getSupportActionBar().setTitle(getString(R.string.processing));
							startAnimation();
							new AsyncDownloadImage().execute(new String[]{image_url});
						} else {
							getSupportActionBar().setTitle(getString(R.string.processing));
							startAnimation();
							Thread thread = new Thread(null, uploadPhoto, "UploadThread");
							thread.start();
						}
				}
			}

			// Accepts a URL only if it contains one of two fixed substrings.
			private boolean isValidAddress(String image_url)
			{
				return (image_url.contains("pridavio") || image_url.contains("moonlighting"));
			}
		});
		
		
		getCancelButton().setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {	
				finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The ad is removed and shown again so it is rebuilt for the new configuration.
		if(!isFull()){
			removeAd();
			showAd();
		}
		if (saved_temp)
			getTouchImage().restartView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bmp != null)
			bmp = null;
		// new File throws NullPointerException when cachefileName is null; that case is caught and
		// logged.
		try{
			if (saved_temp) {
				File temp = new File(cachepath, cachefileName);
				temp.delete();
				saved_temp = false;
			}
		}catch(NullPointerException n){
			Utils.log_e("go", "Null pointer in delete savedtemp");
			Utils.log_printStackTrace(n);
		}
		System.gc();
	}
	
	
	/**
	 * Touches views, so callers running on a background thread post it with runOnUiThread. It
	 * clears the progress bar and shows both buttons.
	 */
	protected Runnable showRetryButton = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(DoneActivity.this,
					(getString(R.string.error_short) + " BMP load"),
					Toast.LENGTH_SHORT).show();
			getSupportActionBar().setTitle(R.string.error_short);
			getRetryButton().setVisibility(View.VISIBLE);
			getCancelButton().setVisibility(View.VISIBLE);
			getProgressBar().setProgress(0);
			getProgressBar().setVisibility(View.GONE);
			clearAnimation();
		}
	};
	
	/**
	 * The error runnables below all show a toast and then showRetryButton. When they already run
	 * on the UI thread, runOnUiThread executes showRetryButton at once.
	 */
	protected Runnable imageNotFoundRes = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(DoneActivity.this,
					getString(R.string.error_short), Toast.LENGTH_SHORT).show();
			runOnUiThread(showRetryButton);
		}
	};
	
	protected Runnable errorRes = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(DoneActivity.this,
					getString(R.string.error_short), Toast.LENGTH_SHORT).show();
			runOnUiThread(showRetryButton);
		}
	};
	
	protected Runnable timeoutRes = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(DoneActivity.this,
					(getString(R.string.error_short) + " " + getString(R.string.timeout)),
					Toast.LENGTH_SHORT).show();
			runOnUiThread(showRetryButton);
		}
	};
	
	protected Runnable noInternetRes = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(DoneActivity.this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
			runOnUiThread(showRetryButton);
		}
	};
	
	/**
	 * Called from onPostExecute on the UI thread; it shows bmp only if it is valid and nothing has
	 * been shown yet.
	 */
	protected Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			getSupportActionBar().setTitle(getString(R.string.nice_work));
			clearAnimation();
			if (bmp!=null && BitmapUtils.isBitmapValid(bmp) && !done) {
				TouchImageView tv = getTouchImage();	
				tv.setImageBitmap(bmp);
				tv.setVisibility(View.VISIBLE);
				tv.restartView();
				done = true;
				showImageMenuItems();
			}
		}
	};


	/**
	 * Downloads the URL given as the single parameter into a cache file, decodes it into bmp, and
	 * reports progress to the progress bar.
	 */
	public class AsyncDownloadImage extends AsyncTask<String, Integer, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// Stored so the retry button can download the same URL again.
			image_url = params[0];
			cachepath = IOUtils.getCacheDirectory(DoneActivity.this).getAbsolutePath();			

			cachefileName = Save.selectTempFilename(DoneActivity.this, cachepath, getAppName(), "jpg");

			File file = new File(cachepath, cachefileName);
			HttpURLConnection ucon = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(image_url);


				Utils.log_i("download", "saving tmp image " + image_url + " in " + file.getAbsolutePath());

				ucon = (HttpURLConnection) url.openConnection();
				ucon.setRequestProperty("Cache-Control", "no-cache");
				ucon.setConnectTimeout(TIMEOUT_CONNECTION);
				ucon.setReadTimeout(TIMEOUT_DOWNLOAD);

				// HttpURLConnection returns -1 here when the server sends no Content-Length.
				length = ucon.getContentLength();
				threshold = Math.round((float)length*0.05f);
				// A zero update makes onProgressUpdate fetch and size the progress bar before any
				// bytes arrive.
				publishProgress(0);

				is = ucon.getInputStream();	
				BufferedInputStream bis = new BufferedInputStream(is);
				fos = new FileOutputStream(file);

				byte[] buffer = new byte[1024];
				int count=0;
				// Reads in 1 KB chunks and publishes the running byte total after each chunk.
				while (true) {
					count = bis.read(buffer);
					downloaded+=count;
					if (count==-1)
						break;
					
					publishProgress(downloaded);
					
					fos.write(buffer, 0, count);
				}
				fos.close();
				Utils.log_i("download", "downloaded " + image_url + " in " + file.getAbsolutePath());
				saved_temp = true;
			} catch(Exception  e) {
				Utils.log_printStackTrace(e);
				runOnUiThread(showRetryButton);
				return null;
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
					Utils.log_printStackTrace(e);
				}
				if(ucon != null){
					ucon.disconnect();
				}
			}
	
			//Decodificar la imagen descargada
			bmp = ImageUtils.decodeFile(file, 1920, image_url, true);

			// If decoding gives null, the retry button is shown. onPostExecute then does nothing
			// because bmp is null.
			Utils.log_d("go", "decoded bmp " + bmp);
			if (bmp!=null)
				Utils.log_i("go", "image in mem h" + bmp.getHeight() + " w " + bmp.getWidth());
			else
				runOnUiThread(showRetryButton);


			return null;
		}
		
		/**
		 * pb is fetched on the first zero update. downloaded is the running byte total, and
		 * threshold is the next 5% mark.
		 */
		private ProgressBar pb = null;
		private int downloaded =0;
		int length;
		float threshold;
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progress = values[0];
			// The first 30% of the bar is filled at once. For example, length 1000 gives a max of
			// 1300 with progress starting at 300.
			if (progress == 0 && pb == null) {
				pb = getProgressBar();
				pb.setMax(length + Math.round((float)length*0.3f));
				pb.setProgress(Math.round((float)length*0.3f));
			}
			// This only logs. With length 1000 the threshold moves 50, 100, 150 and so on as bytes
			// pass each mark.
			if(progress >= threshold){ //this means 5% of the image size
				threshold += Math.round((float)length*0.05f);
				Utils.log_d(TAG, "Progress was changed in 5%");
			}
			// The bar shows the 30% offset plus the bytes so far, so 500 bytes of 1000 shows 800
			// of 1300.
			pb.setProgress(Math.round((float)length*0.3f) + progress);
			pb.invalidate();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground. If no bitmap was decoded, the retry
			// button was already posted.
			if (bmp != null) {
				getProgressBar().setVisibility(View.GONE);
				returnRes.run();
			}
		}
	}
	
	/**
	 * Returns the cache file while the image exists only as a temp file, or the saved file once
	 * saved is true. Otherwise it shows a toast and returns null.
	 */
	public String getImagePath(){
		String tmp_path;
		String tmp_fileName;
		if(!saved && saved_temp){
			tmp_path = cachepath;
			tmp_fileName = cachefileName;
		}
		else if(!saved){
			Toast.makeText(this, "ERROR: NOT SAVED IMAGE", Toast.LENGTH_SHORT).show();
			return null;
		}
		else{
			tmp_path = path;
			tmp_fileName = fileName;
		}
	
		
		return tmp_path + "/" + tmp_fileName;
	}
	
	/**
	 * Blocking network call that sends the pairs as a multipart POST, so it has to run off the UI
	 * thread.
	 */
	public void post(String url, List<NameValuePair> nameValuePairs) {

		int timeoutConnection = TIMEOUT_CONNECTION;

		int timeoutSocket = TIMEOUT_CONNECTION;
		// Both connecting and waiting for a pooled connection use the same connection timeout.
		RequestConfig rc = RequestConfig.custom().
				setConnectTimeout(timeoutConnection).
				setConnectionRequestTimeout(timeoutConnection).build();
		SocketConfig sc = SocketConfig.custom().setSoTimeout(timeoutSocket).build();
		HttpClientBuilder httpclientbuilder = HttpClientBuilder.create();
		HttpClient httpClient = httpclientbuilder.setDefaultRequestConfig(rc).
				setDefaultSocketConfig(sc).
				build();
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Cache-Control", "no-cache");
		try {
			MultipartEntityBuilder mpeb = MultipartEntityBuilder.create();
			mpeb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Values named image, picture[file] or mask are treated as file paths and sent as file
			// parts. Other pairs are sent as UTF-8 text, and pairs with a null name or value are
			// logged and left out.
			for (int index = 0; index < nameValuePairs.size(); index++) {
				String param_name = nameValuePairs.get(index).getName();
				String param_value = nameValuePairs.get(index).getValue();
				Utils.log_i("post" , "param " + param_name + " " + param_value);

				//If the key is "image" or "picture[file]", add the image file to the post data
				if (param_name.equalsIgnoreCase("image") || param_name.equalsIgnoreCase("picture[file]")) {
					mpeb.addPart(param_name ,new FileBody(new File(param_value)));
					Utils.log_i("post" , "image added to post " + param_value);
				}
				else if(param_name.equalsIgnoreCase("mask")){
					mpeb.addPart(param_name ,new FileBody(new File(param_value)));
					Utils.log_i("post" , "mask added to post "+ param_value);
				}
				else{
					if(param_name !=null && param_value != null)
						mpeb.addPart(param_name, new StringBody(param_value, ContentType.create("text/plain", "UTF-8")));
					else
						Utils.log_e("post" , "empty param name: " + param_name + " value: " + param_value);
				}
			}
			httpPost.setEntity(mpeb.build());

			try {
				Utils.log_d("post" , "posting");
				// Errors from this point are split: an unknown host is reported as no internet,
				// and any other failure is reported as a timeout.
				HttpResponse response = httpClient.execute(httpPost);

				Utils.log_d("post" , "posted");
				// The subclass reads the result image URL out of the response.
				final String imageurl = getImageURL(response);
				
				updateUploadMask();

				Utils.log_d("post" , "url download " + imageurl);

				// The download task is started from the UI thread. A date string is appended as a
				// query parameter so each request URL differs from the last.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String time = Save.getDateString();
						new AsyncDownloadImage().execute(new String[]{imageurl + "?cachebreaker=" + time});
					}
				});							

			} catch (UnknownHostException e) {
				Utils.log_printStackTrace(e);
				runOnUiThread(noInternetRes);
			} catch (Exception e) {
				Utils.log_printStackTrace(e);
				runOnUiThread(timeoutRes);
			} 
		} catch (Exception e1) {
			runOnUiThread(errorRes);
			Utils.log_printStackTrace(e1);
		} finally {
			// Shuts down the client's connections whether the post succeeded or failed.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
