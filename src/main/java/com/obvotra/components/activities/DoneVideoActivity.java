/*
 * Runs a subclass-supplied upload task on its own thread as soon as the screen is created, then
 * plays the returned video looping in a VideoView. When an upload goes through post, it sends a
 * multipart form, gets the video address from getVideoURL, waits in checkVideoStatus and then
 * triggers playback on the UI thread. Upload, download and share work off the UI thread and posts
 * results back as Runnables that share the path, fileName, video_url and saved fields. Every
 * failure that is reported through one of the result Runnables ends in the same retry/cancel
 * screen. Subclasses must call setAppname and assign uploadPhoto before super.onCreate reaches
 * them, or onCreate throws.
 */
package com.obvotra.components.activities;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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
import com.obvotra.components.dialogs.GenericAlertDialog;
import com.obvotra.components.internet.InternetUtils;
import com.obvotra.components.memory.Save;
import com.obvotra.components.utils.Ads;
import com.obvotra.components.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;

@SuppressLint("NewApi")
public abstract class DoneVideoActivity extends ActionBarActivity  {
  
    /**
     * Looked up once in onCreate and set to null in onDestroy, so Runnables that arrive after
     * destruction skip playback.
     */
    protected VideoView videoView;
 
    protected static final String TAG = "Go";

    /**
     * File name and directory of a temporary copy; getVideoPath falls back to it before a real
     * save, and onDestroy schedules its deletion.
     */
    protected String cachefileName;
    protected String cachepath;
    
    protected String fileName;

    /**
     * True while the temporary copy in cachepath exists and has not been scheduled for deletion.
     */
    protected boolean saved_temp;

    protected Uri saved_uri;
    
    /**
     * Must be assigned before onCreate; it is started on a new "UploadThread" at creation and
     * again on retry.
     */
    protected Runnable uploadPhoto;
    
    /**
     * Redraws the progress bar; post it only after post has fetched pb, since pb starts as null.
     */
    public Runnable invalidatePB = new Runnable() {
		public void run() {
			pb.invalidate();
		}
	};
	
    protected boolean error= false;
    /**
     * Set by downloadVideo after the file is written; shareVideo and getVideoPath branch on it.
     */
    protected boolean saved=false;
    protected boolean done=false;
    /**
     * Starts under Pictures in onCreate and is replaced by the Movies folder once downloadVideo
     * runs.
     */
    protected String path="";
    
    /**
     * Built in post as the server address plus a cachebreaker query; returnRes plays it.
     */
    protected String video_url;
    
    protected String appname="";
    
    /**
     * Filled in by the subclass's setAdsIds, which onCreate calls only when isFull is false.
     */
    protected String AD_ID_GOOGLE = "";
    protected String AD_ID_AMAZON = "";
    protected String AMAZON_KEY = "";
    
    protected String AD_ID_INTERSTITIAL_GOOGLE = "";
    
    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout in post, so 45
     * seconds each.
     */
    protected int TIMEOUT_CONNECTION=45000;  

    public ProgressBar pb = null;
    
    private boolean fullscreen;
  
    /**
     * Puts the screen into its error state: retry and cancel visible, progress cleared and hidden,
     * animation stopped and the curtain drawn over the video.
     */
    private Runnable showRetryButton = new Runnable() {
		
		public void run() {
			Toast.makeText(DoneVideoActivity.this, getString(R.string.error_short)+" Video load", Toast.LENGTH_SHORT).show();
			DoneVideoActivity.this.getSupportActionBar().setTitle(R.string.error_short);
			DoneVideoActivity.this.getRetryButton().setVisibility(View.VISIBLE);
			DoneVideoActivity.this.getCancelButton().setVisibility(View.VISIBLE);
			DoneVideoActivity.this.getProgressBar().setProgress(0);
			DoneVideoActivity.this.getProgressBar().setVisibility(View.GONE);
			
			DoneVideoActivity.this.clearAnimation();
			
			DoneVideoActivity.this.findViewById(R.id.video_curtain).setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Each error Runnable is posted to the UI thread, so its own runOnUiThread call runs
	 * showRetryButton right away after its toast.
	 */
	protected Runnable videoNotFoundRes = new Runnable() {
		
		public void run() {
			Toast.makeText(DoneVideoActivity.this, getString(R.string.error_short), Toast.LENGTH_SHORT).show();
			DoneVideoActivity.this.runOnUiThread(showRetryButton);
		}
	};
	
	protected Runnable errorRes = new Runnable() {
		
		public void run() {
			Toast.makeText(DoneVideoActivity.this, getString(R.string.error_short), Toast.LENGTH_SHORT).show();
			DoneVideoActivity.this.runOnUiThread(showRetryButton);
		}
	};
	
	protected Runnable timeoutRes = new Runnable() {
		
		public void run() {
			Toast.makeText(DoneVideoActivity.this, getString(R.string.error_short)+" "+getString(R.string.timeout), Toast.LENGTH_SHORT).show();
			DoneVideoActivity.this.runOnUiThread(showRetryButton);
		}
	};
	
	protected Runnable noInternetRes = new Runnable() {
		
		public void run() {
			Toast.makeText(DoneVideoActivity.this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
			DoneVideoActivity.this.runOnUiThread(showRetryButton);
		}
	};
	
	/**
	 * Points the player at video_url and starts PlayVideo, which installs the listeners that start
	 * looping playback once the stream is prepared.
	 */
	private Runnable returnRes = new Runnable() {
		
		public void run() {
			if (videoView != null && video_url != null) {
				videoView.setVideoURI(Uri.parse(video_url));
				done = true;
				try {
					new PlayVideo().execute();
				} catch (Exception e) {
					Utils.log_e("play video", "Activity already closed??");
					Utils.log_printStackTrace(e);
				}
			}
		}
	};
	
	/**
	 * Blocking network and file I/O, so it has to run off the UI thread; it saves the video and
	 * hands the result to the UI thread.
	 */
	protected Runnable downloadVideo = new Runnable(){
		public void run(){
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				path = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_MOVIES).getAbsolutePath()+"/"+getString(R.string.app_name);
				
				// A null or empty format falls back to "MP4" when choosing the file name.
				if (!(getFormat() == null || getFormat().equals("")))
					fileName = Save.selectFilename(getBaseContext(),path, getAppName(),getFormat());
				else 
					fileName = Save.selectFilename(getBaseContext(),path, getAppName(),"MP4");
				
			    URL url = new URL(video_url);
			    File file = new File(path,fileName);    

			    Utils.log_i("download","filename "+file.getAbsolutePath());

			    long startTime = System.currentTimeMillis();
 
			    /* Open a connection to that URL. */
			    URLConnection ucon = url.openConnection();

			    /*
			     * Define InputStreams to read from the URLConnection.
			     */
			    is = ucon.getInputStream();
			    // Copies the response in 1024-byte chunks until read returns -1 at end of stream.
			    BufferedInputStream bis = new BufferedInputStream(is);

			    /*
			     * Read bytes to the Buffer until there is nothing more to read(-1).
			     */
			    fos = new FileOutputStream(file); 
			    byte[] buffer = new byte[1024];
 
			    int count;
 
			    while ((count = bis.read(buffer)) !=-1 ) {
				fos.write(buffer, 0, count);
			    }
			    
 
			    // Closed before onVideoSaved is posted so the player opens a complete file.
			    fos.close();
			    DoneVideoActivity.this.runOnUiThread(onVideoSaved);
			    saved = true;
			    String mimetype;
			    // The match is exact and case-sensitive; for example "3gp" or "MP4" both scan as
			    // video/mp4.
			    if ("3GP".equals(getFormat()))
			    	mimetype = "video/3gpp";
			    else
			    	mimetype = "video/mp4";
			    
			    // Registers the new file with the media scanner so galleries can see it; the
			    // callback only logs.
			    MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.toString() }, new String[] {mimetype}, new MediaScannerConnection.OnScanCompletedListener() {
			        public void onScanCompleted(String path, Uri uri) {
			        	Utils.log_i("mediascanner", "scan completed uri "+uri+" path "+path);
			        }  
			   });
			    
			} catch (IOException e) {
			    Utils.log_e("ImageManager", "Error: " + e);
			    // Nothing was saved: the wait frame goes away without the saved toast.
			    DoneVideoActivity.this.runOnUiThread(hideWaitFrame);
			} finally {
			    try {
			        if (fos != null)
			            fos.close();
			        if (is != null)
			            is.close();
			    } catch (IOException e) {
			        Utils.log_e("ImageManager", "Error: " + e);
			    }
			}
		}
	};
	
	/**
	 * Runs the download in the same thread first if needed, then registers the file and opens a
	 * share chooser.
	 */
	protected Runnable shareVideo = new Runnable() {
		
		public void run() {
			if (!saved) {
				downloadVideo.run();
				// A failed download leaves nothing to share.
				if (!saved)
					return;
			}
			
			ContentValues content = new ContentValues(4);
			content.put( MediaStore.Video.VideoColumns.TITLE, getAppName()+"Video");
			// MediaStore expects DATE_ADDED in seconds, hence the division of milliseconds by
			// 1000.
			content.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
			if ("3GP".equals(getFormat()))
				content.put(MediaStore.Video.Media.MIME_TYPE, "video/3gpp");
			else
				content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			String name = path+"/"+fileName;
			Utils.log_i("share","name "+name);
			content.put( MediaStore.Video.Media.DATA, name );
			ContentResolver resolver = getContentResolver();
			// If the provider returns no row URI, a file URI to the same path is shared instead.
			Uri uri = resolver.insert( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content );
			
			if (uri == null) 
				uri = Uri.fromFile(new File(name));
        
			Utils.log_d("DoneVideoActivity","uri: "+uri);
			
			Intent share = new Intent(Intent.ACTION_SEND);
		    share.setType("video/*");
		    share.putExtra(Intent.EXTRA_STREAM, uri);
		    startActivity(Intent.createChooser(share, getString(R.string.share)));
		    
		    DoneVideoActivity.this.runOnUiThread(hideWaitFrame);
		    
		}
	};
	
	/**
	 * Called from post after video_url is built; any exception it throws is reported as a timeout.
	 */
	protected abstract void checkVideoStatus(String url) throws Exception;
	
	protected abstract void startAnimation();
	protected abstract void clearAnimation();
	
	public abstract ProgressBar getProgressBar();
	public abstract TextView getRetryButton();
    public abstract TextView getCancelButton();
    
	protected abstract void showImageMenuItems();
	
	/**
	 * Lets code on any thread start playback of the current video_url.
	 */
	public void callReturnRes() {
		runOnUiThread(returnRes);
	}
	
	@Override
	@SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.done_video);

        // getAppName throws here if setAppname has not been called yet.
        path = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES)+"/"+getAppName();

        Utils.setTitleSupport(this, getString(R.string.nice_work), 0);
        
        getSupportActionBar().setTitle(getString(R.string.processing));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    	// A view kept from earlier is restarted instead of being looked up again.
    	if (videoView == null) {
    		videoView = (VideoView) findViewById(R.id.test_video_view);
    		mc = new MediaController(this);
    		videoView.setMediaController(mc);
    	} else
    		videoView.start();
    	
        startAnimation();
        
        if (!isFull()) {
		    setAdsIds();
		    if (Utils.isAmazon()) {
		    	Ads.registerAmazonApp(this, AMAZON_KEY);
		    }
            showAd();
        }
        
        // Checked after the ads are set up, so a missing upload task fails only at this point.
        if (uploadPhoto == null) {
    		Utils.log_e(TAG, "ERROR uploadPhoto not implemented");
    		throw new IllegalStateException();
    	}
        
        setRetryAndCancelButtons();
        
        // Starting as true lets onPrepared shrink the view on tablets that are not "large".
        fullscreen = true;
        
        error = false;
        Thread thread =  new Thread(null, uploadPhoto, "UploadThread");
        thread.start();
        
    }
    
    public void setAppname(String app) {
		this.appname = app;
	}
	
	private String getAppName() {
		if (appname.equals(""))
			throw new IllegalStateException("AppName not established!");
		return appname;
	}

	public abstract void setAdsIds();
    
    public abstract void showAd();
    public abstract void removeAd();
    
    public abstract boolean isFull();
    public abstract String getSize();
    
    /**
     * Retry checks connectivity first; with a known server address it replays it, otherwise it
     * runs the whole upload again.
     */
    private void setRetryAndCancelButtons() {
    	getRetryButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (!InternetUtils.isInternetOn(DoneVideoActivity.this))
					InternetUtils.showNoInternetDialog(DoneVideoActivity.this);
				else {
					DoneVideoActivity.this.getRetryButton().setVisibility(View.GONE);
					DoneVideoActivity.this.getCancelButton().setVisibility(View.GONE);
					
					if (video_url != null && isValidAddress(video_url)) {
						DoneVideoActivity.this.getSupportActionBar().setTitle(getString(R.string.processing));
						startAnimation();
						// Run directly because click handlers already run on the UI thread.
						returnRes.run();
						
					} else {
						DoneVideoActivity.this.getSupportActionBar().setTitle(getString(R.string.processing));
						
						startAnimation();
						Thread thread =  new Thread(null, uploadPhoto, "UploadThread");
						thread.start();
					}
				}
			}

			
			// Accepts any URL that contains "pridavio" and nothing else.
			private boolean isValidAddress(final String url) {
				if (url == null) {
					return false;
				} else if (url.contains("pridavio")) {
					return true;
				}
				return false;
			}
		});
    	
    	getCancelButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				DoneVideoActivity.this.finish();
			}
		});
    }

    /**
     * Rebuilds the ad so it fits the new orientation or size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (!isFull()) {
    		removeAd();
	        showAd();
    	}
    }

	private MediaController mc;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.pause();
			videoView.stopPlayback();
			videoView = null;
		}
		
		try {
			// deleteOnExit only deletes when the VM exits, not at once.
			if (saved_temp) {
				File temp = new File(cachepath,cachefileName);
				temp.deleteOnExit();
				saved_temp = false;
			}
		} catch(NullPointerException e) {
			Utils.log_e("go","Null pointer in delete savedtemp");
			Utils.log_printStackTrace(e);
		}
		System.gc();
	}
		
	/**
	 * Example: saved false and saved_temp true gives cachepath/cachefileName; both false shows a
	 * Toast (so call it on the UI thread) and returns null.
	 */
	public String getVideoPath() {
		String tmp_path, tmp_fileName;
		if (saved==false && saved_temp == true) { 
			tmp_path=cachepath; tmp_fileName=cachefileName;
		} else if (saved==false) {
			Toast.makeText(this, "ERROR: NOT SAVED IMAGE", Toast.LENGTH_SHORT).show();
			return null;
		} else {
			tmp_path=path; tmp_fileName=fileName;
		}
		
		return tmp_path+"/"+tmp_fileName;
		
	}
	
	/**
	 * Blocking; meant for the upload thread. Each call builds its own client with
	 * TIMEOUT_CONNECTION for connect and socket reads.
	 */
	public void post(String url, List<NameValuePair> nameValuePairs){
		int timeoutConnection = TIMEOUT_CONNECTION;
		int timeoutSocket = TIMEOUT_CONNECTION;

		RequestConfig rc = RequestConfig.custom().setConnectTimeout(timeoutConnection).build();   
		SocketConfig sc = SocketConfig.custom().setSoTimeout(timeoutSocket).build();
				
		HttpClientBuilder httpclientbuilder = HttpClientBuilder.create();

		HttpClient httpClient = httpclientbuilder.setDefaultRequestConfig(rc).setDefaultSocketConfig(sc).build();
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Cache-Control", "no-cache");
		
		try {
			MultipartEntityBuilder mpeb = MultipartEntityBuilder.create();
			mpeb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			// Fields named "image", "picture[file]" or "mask" in any case hold file paths and are
			// sent as files; other fields go as UTF-8 text, and a null value is logged and left
			// out.
			for(int index = 0; index < nameValuePairs.size(); index++) {
				String param_name = nameValuePairs.get(index).getName(); 
				String param_value = nameValuePairs.get(index).getValue(); 
				Utils.log_i("post","param "+param_name+" "+param_value);
				if (param_name.equalsIgnoreCase("image") || param_name.equalsIgnoreCase("picture[file]")) {
					mpeb.addPart(param_name, new FileBody(new File(param_value)));
					Utils.log_i("post", "image added to post "+param_value);
				} else if (param_name.equalsIgnoreCase("mask")) {
					mpeb.addPart(param_name, new FileBody(new File(param_value)));
					Utils.log_i("post", "mask added to post "+param_value);
				} else if (param_name == null || param_value == null) {
					Utils.log_e("post", "empty param name: "+param_name+" value: "+param_value);
				} else {
					mpeb.addPart(param_name, new StringBody(param_value, ContentType.create("text/plain", "UTF-8")));
				}
			}
			
		    httpPost.setEntity(mpeb.build());
		    
		    try{
				Utils.log_d("post","uploading photo");
				// The bar is fetched once and given a max of 25; after the response it is set to
				// 5, i.e. 20%.
				if (pb == null) {
					pb = getProgressBar();
					if (pb != null) {
						pb.setMax(25);
						pb.setProgress(0);
					}
				}
				
				HttpResponse response = httpClient.execute(httpPost);
				Utils.log_d("post","uploaded photo");
				
				if (pb != null)	
					pb.setProgress(5);
				
				String videourl = getVideoURL(response);
				
				Utils.log_d("post", "url download "+videourl);
				
				String time = Save.getDateString();
				// For example a returned address "v.mp4" becomes "v.mp4?cachebreaker=" followed by
				// Save's date string, so each upload gets a distinct URL.
				video_url = videourl+"?cachebreaker="+time;
				Utils.log_d("video_url", video_url);
				
				checkVideoStatus(video_url);
				
				runOnUiThread(returnRes);
				
		    } catch (UnknownHostException e) {
		    	Utils.log_printStackTrace(e);
		    	runOnUiThread(noInternetRes);
		    } catch (Exception e) {
		    	Utils.log_printStackTrace(e);
		    	runOnUiThread(timeoutRes);
		    }  	
		}catch(Exception e){
			runOnUiThread(errorRes);
			Utils.log_printStackTrace(e);
		} finally {
			// Runs on every path so the client's connections are released.
			httpClient.getConnectionManager().shutdown();
		}
	}

	protected abstract String getVideoURL(HttpResponse response);
	
	/**
	 * Hides the wait frame and toasts only when the layout has one, then switches the player to
	 * the saved local file.
	 */
	private Runnable onVideoSaved = new Runnable() {
		public void run() {
			if (findViewById(R.id.wait_frame) != null) {
				findViewById(R.id.wait_frame).setVisibility(View.GONE);
				Toast.makeText( DoneVideoActivity.this, getString(R.string.video_saved), Toast.LENGTH_SHORT).show();
			}
			if (videoView != null) {
				videoView.setVideoPath(path+"/"+fileName);
				videoView.start();
			}
		}
	};
	
	private Runnable hideWaitFrame = new Runnable() {
		public void run() {
			if (findViewById(R.id.wait_frame) != null) {
				findViewById(R.id.wait_frame).setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Only installs the prepared, completion and error listeners; playback itself starts in
	 * onPrepared.
	 */
	private class PlayVideo extends AsyncTask<Void, Integer, Void> {
    	
		int duration=0;
		int current=0;
		
		private boolean problem = false;
		
		@Override
		protected Void doInBackground(Void... params) {
			if(videoView!=null){
		      videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		      
		    	@SuppressLint("NewApi")
				public void onPrepared(MediaPlayer mp) {
		    		videoView.setVisibility(View.VISIBLE);
		    		
		    		// isTablet is a boolean resource chosen by the device configuration.
		    		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		    		// Tablets whose size is not "large" start in the smaller framed size, and keep
		    		// it when the saved copy is prepared again.
		    		if(tabletSize && !getSize().equals("large") && fullscreen)
		    		    changeVideoSize(null);
		    		
		    		try {
		    			// Looping keeps the clip repeating; start is skipped if it is already
		    			// playing.
		    			mp.setLooping(true);
		    			if (!mp.isPlaying())
		    				mp.start();
		    		} catch (Exception e) {
		    			Utils.log_e("ERROR", "mp illegal state, maybe closed");
		    			Utils.log_printStackTrace(e);
		    		}
		    		// Playback has begun, so the loading animation, menu items and title switch to
		    		// the finished state.
		    		clearAnimation();
		    		
		    		showImageMenuItems();
		    		getSupportActionBar().setTitle(getString(R.string.nice_work));
		    	  }
			      });
		      videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    	    public void onCompletion(MediaPlayer mp) {
		    	    	Utils.log_i("videoview","completion!!!!!!! looping");
		    	    	if (!mp.isPlaying())
		    	    		mp.start();
		    	    }
		      });
		      
		      videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
		    	@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
		    		problem = true;
					GenericAlertDialog.alert(getString(R.string.error_short),
							getString(R.string.error_video),
							DoneVideoActivity.this);
					return true;
				}
			});
		    } 
			return null;
		}
		
    }
	
	public abstract String getFormat();
	
	/**
	 * Toggles between a fixed centred size and match-parent; for example "large" gives 1056x864
	 * pixels, anything else 528x432. size_btn may be null.
	 */
	protected void changeVideoSize(View size_btn) {
		FrameLayout.LayoutParams videoParams;
		
		if (fullscreen) {
			if (getSize().equals("large"))
				videoParams = new FrameLayout.LayoutParams(1056, 864);
			else
				videoParams = new FrameLayout.LayoutParams(528, 432);
			videoParams.gravity = Gravity.CENTER;
			
			if (size_btn != null) {
				size_btn.setBackgroundResource(R.drawable.drawer_menu_thumbs);
			}
			
			fullscreen = false;
		} else {
			videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			
			if (size_btn!=null) {
				size_btn.setBackgroundResource(R.drawable.drawer_menu_thumbs);
			}
			
			fullscreen  = true;
		}
		
		videoView.setLayoutParams(videoParams);
	}
	
}
