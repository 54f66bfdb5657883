/*
 * Turns a picked image Uri into a local file path for the caller to read from photo_local_url. For
 * the two photo-provider URIs it matches, it downloads into the cache directory on a background
 * AsyncTask and sets downloading until that task ends. When the task ends, the matching Runnable
 * is posted to the activity's UI thread. Any other Uri is resolved synchronously through
 * Utils.getImagePath.
 */
package com.obvotra.components.images;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvotra.components.images.wasp.IOUtils;
import com.obvotra.components.utils.Utils;

public class PhotoURL {
	
	//photo info
	private Uri photo_uri;
	private final String TAG = "PhotoURL";
	
	public String photo_local_url;
	public boolean downloading;
	
	private Activity activity;
	
	private Runnable onImageDownload;

	private Runnable onImageDownloadCancelled;
	
	public PhotoURL(Activity activity, Uri uri, Runnable ondownload, Runnable oncancelled) {
		photo_uri = uri;
		this.activity = activity;
		onImageDownload = ondownload;
		onImageDownloadCancelled = oncancelled;
		Utils.log_i(TAG, "selected image "+uri);
		
		// Detected by substring match on the URI text; these URIs are copied to a file rather than
		// resolved to a path.
		if (photo_uri.toString().contains("gallery3d.provider/picasa") || photo_uri.toString().contains("com.google.android.apps.photos.content")) {
			
			// The time suffix gives each download its own file name in the cache.
			String tempImagePath = IOUtils.getCacheDirectory(activity) + "/content_temp" + System.currentTimeMillis();
			photo_local_url = tempImagePath;
			downloading = true;
			new DownloadPhoto(photo_uri, tempImagePath).execute();
			Utils.log_d(TAG, "Downloading to "+photo_local_url+" from "+photo_uri);
			
		}
		else {	
			photo_local_url = Utils.getImagePath(activity, photo_uri);
		}
	}
	
	private class DownloadPhoto extends AsyncTask<Void, Void, Void> {
		
		private String filename;
		private Uri photoUri;

		public DownloadPhoto(Uri photoUri, String filename) {
			this.photoUri = photoUri;
			this.filename = filename;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			boolean correct = ImageUtils.downloadImage(activity, photoUri.toString(), filename);
			if(correct) {
				Utils.log_d(TAG, "Downloaded");
			}
			else {
				Utils.log_d(TAG, "Not downloaded");
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so failure
				// takes the cancelled path.
				cancel(true);
			}
			
			return null;
		}
		
		@Override
		protected void onCancelled(Void result) {
			downloading = false;
			// An empty path marks a failed download.
			photo_local_url = "";
			Utils.log_d(TAG, "Canceled");
			if( onImageDownloadCancelled != null )
				activity.runOnUiThread(onImageDownloadCancelled);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Utils.log_d(TAG, "Post");
			photo_local_url = filename;
			downloading = false;
			if( onImageDownload != null )
				activity.runOnUiThread(onImageDownload);
		}
	}

}
