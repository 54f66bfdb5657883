package com.obvotra.components.featured;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvotra.components.R;
import com.obvotra.components.images.LoaderImageView;
import com.obvotra.components.images.TouchImageView;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.BitmapObserver;
import com.obvotra.components.images.wasp.BitmapUtils;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Utils;

import java.util.Locale;

/**
 * Screen showing one creation at full size. Video creations (ext "mp4") play in a looping
 * VideoView and all others show a zoomable image. The creation is built only from the launching
 * intent's extras.
 */
public class UserCreationPreview extends ActionBarActivity {

	private TouchImageView mImage;
	
	LoaderImageView preview_image;
	String selected_url;
	private ImageView icon_store;
	private ImageView icon_play;
	private ProgressBar previewProgress;
	private VideoView vv;
	private boolean error;
	private Creation creation;
	private LinearLayout title_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_creation_preview);

		Utils.setTitleSupport(this, getString(R.string.users_creations),R.id.usercreationpreview_header);

		//get the data from the previous intent
		getIntentExtras();
		//set the preview of a different way depending on the type of the creation with the image or a video
		if(creation.ext.equals("mp4")){
			setVideoPreview();				
		}else loadImage();
		
		loadDetails();
	}

	/**
	 * The orientation check is posted to title_layout and delayed by 200 ms. The width is
	 * therefore read when the runnable runs, not when this callback fires. title_layout is
	 * assigned in loadDetails, which runs in onCreate, so it is set by then.
	 */
	public void onConfigurationChanged(Configuration newConfig) {

		title_layout.postDelayed(new Runnable() {
			public void run() {
				int width = Utils.getWidthOverrided(getWindowManager().getDefaultDisplay());
				// The threshold is 480 dp in pixels. At density 2.0 that is 960 px, so a 720 px
				// wide display stacks the title and author vertically.
				if( width <= Utils.dpToPixelsFloat(UserCreationPreview.this, 480) ){
					title_layout.setOrientation(LinearLayout.VERTICAL);
				} else title_layout.setOrientation(LinearLayout.HORIZONTAL);
			} }, 200);

		super.onConfigurationChanged(newConfig);
	} 

	/**
	 * Loads the details of the creation (title, author, comments, app..)
	 * and shows the information text only when the creation has one
	 */
	private void loadDetails() {
		View.OnClickListener comment_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent featured_intent = new Intent(Intent.ACTION_VIEW);
					featured_intent.setData(Uri.parse("http://assets.photoapps.example/creations/"+creation.id+"?lang="+Utils.getLocale(getApplicationContext()) ));
					startActivity(featured_intent);
				} catch (Exception e) {
					Utils.log_e("link","Cannot open link");
				}
			} };
			
		SpannableString title = new SpannableString(creation.title); 
		SpannableString by = new SpannableString(" "+getString(R.string.by).toLowerCase(Locale.getDefault())+" ");
		SpannableString author = new SpannableString(creation.author); 
		SpannableString open = new SpannableString(" (");
		SpannableString close = new SpannableString(")");

		//create the text with separated style for each part
		title.setSpan(new UnderlineSpan(), 0, title.length(), 0);
		author.setSpan(new UnderlineSpan(), 0, author.length(), 0);

		title_layout = (LinearLayout) findViewById(R.id.usercreationpreview_creationlayout);
		TextView creation_title = (TextView) findViewById(R.id.usercreationpreview_creationtitle);
		TextView creation_user = (TextView) findViewById(R.id.usercreationpreview_creationuser);

		// English shows " by Author" after the title. Every other locale shows " (Author)".
		if(Utils.getLocale(this).equals("en"))
			creation_user.setText(TextUtils.concat(by,author));
		else creation_user.setText(TextUtils.concat(open,author,close));
		creation_title.setText(title);
		
		
		creation_title.setOnClickListener(comment_listener);
		creation_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent linkIntent = new Intent(Intent.ACTION_VIEW);
					linkIntent.setData(Uri.parse("http://photoapps.example/user-creations.php?user_id="+creation.user_id));
					startActivity(linkIntent);
				} catch (Exception e) {
					Utils.log_e("link","Cannot open link");
				}
			} }) ;
		
		//check if the text fit in the screen according to the orientation and change the layout's orientation
		int width = getWindowManager().getDefaultDisplay().getWidth();
		if(width <= Utils.dpToPixelsFloat(UserCreationPreview.this, 480) ){
			title_layout.setOrientation(LinearLayout.VERTICAL);
		}else title_layout.setOrientation(LinearLayout.HORIZONTAL);

		//sets the creation's app 
		TextView created_by = (TextView) findViewById(R.id.usercreationpreview_createdby);
		created_by.setText(getCreatedAppString(creation.app));

		//show the image of the app that made the creation
		icon_store = getIconImageView(creation.app);
		icon_store.setVisibility(View.VISIBLE);
		
		//listener to access the app in Play Store
		View made_link = findViewById(R.id.usercreationpreview_created_playlink);
		// For an unknown app the market link is an empty string. Launching it is wrapped in the
		// catch, which logs the failure instead of propagating it.
		made_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent market_intent = new Intent(Intent.ACTION_VIEW);
					market_intent.setData(Uri.parse(getAppMarketConstant(creation.app)));
					startActivity(market_intent);
				} catch (Exception e) {Utils.log_e("market","Error launching market app");}
			} });
		
		//Text description of the creation
		TextView info = (TextView) findViewById(R.id.usercreationpreview_creationinfo);
		// Both null and an empty string hide the description.
		if(creation.other!=null && !creation.other.equals("")){
			info.setText(creation.other);
			info.setVisibility(View.VISIBLE);
		}else info.setVisibility(View.GONE);
		
		TextView commentnumber = (TextView) findViewById(R.id.usercreation_commentnumber);
		View comments_link = findViewById(R.id.usercreationpreview_created_commentlink);
		comments_link.setOnClickListener(comment_listener);
		// Shows the comment count when it is above zero. An empty, missing or zero count hides
		// the badge.
		if(creation.comments!=null && creation.comments.matches("\\d+") && Integer.parseInt(creation.comments)>0) {
			commentnumber.setText(creation.comments);
			commentnumber.setVisibility(View.VISIBLE);
		}else commentnumber.setVisibility(View.GONE);
		
		
	}
	
	/**
	 * Gets the ImageView of the icon that made the creation
	 * @param app name of the app
	 * @return an image view with the icon
	 */
	private ImageView getIconImageView(String app) {
		ImageView app_icon;
		// The app names here must match those in getAppMarketConstant and getCreatedAppString.
		// Matching ignores case. app must be non-null.
		if( app.equalsIgnoreCase("pridavio"))
			app_icon = (ImageView) findViewById(R.id.usercreation_icon_pridavio);
		else if( app.equalsIgnoreCase("superphoto"))
			app_icon = (ImageView) findViewById(R.id.usercreation_icon_superphoto);
		else if( app.equalsIgnoreCase("photofacer"))
			app_icon = (ImageView) findViewById(R.id.usercreation_icon_photofacer);
		else if( app.equalsIgnoreCase("superbanner"))
			app_icon = (ImageView) findViewById(R.id.usercreation_icon_superbanner);
		else if( app.equalsIgnoreCase("pixanimator"))
			app_icon = (ImageView) findViewById(R.id.usercreation_icon_pixanimator);
		else if( app.equalsIgnoreCase("paintle"))
			app_icon = (ImageView) findViewById(R.id.usercreation_icon_paintle);
		//if the app is not one of the known ones
		else app_icon = (ImageView) findViewById(R.id.usercreation_playicon);
		
		return app_icon;
	}
	
	/**
	 * Gets the market link of the app
	 * @param app name of the app
	 * @return the market link, or an empty string for unknown apps
	 */
	private String getAppMarketConstant(String app){
		String market_constant;
		if( app.equalsIgnoreCase("pridavio")) market_constant = Constants.MarketPridaVio;
		else if( app.equalsIgnoreCase("superphoto")) market_constant = Constants.MarketSuperPhoto;
		else if( app.equalsIgnoreCase("photofacer")) market_constant = Constants.MarketPhotoFacer;
		else if( app.equalsIgnoreCase("superbanner")) market_constant = Constants.MarketSuperBanner;
		else if( app.equalsIgnoreCase("pixanimator")) market_constant = Constants.MarketPixAnimator;
		else if( app.equalsIgnoreCase("paintle")) market_constant = Constants.MarketPaintle;
		else market_constant = ""; 
		
		return market_constant;
	}

	/**
	 * @param app
	 * @return The String with the name of the app and the message to show
	 */
	private CharSequence getCreatedAppString(String app) {
		String app_name;
		if( app.equalsIgnoreCase("pridavio")) app_name = "PridaVio";
		else if( app.equalsIgnoreCase("superphoto")) app_name = "SuperPhoto";
		else if( app.equalsIgnoreCase("photofacer")) app_name = "PhotoFacer";
		else if( app.equalsIgnoreCase("superbanner")) app_name = "SuperBanner";
		else if( app.equalsIgnoreCase("pixanimator")) app_name = "PixAnimator";
		else if( app.equalsIgnoreCase("paintle")) app_name = "Paintle";
		else app_name = app; 
		return getString(R.string.made_with) + " "+app_name;
	}
	
	/**
	 * Set the preview when creations are in video format
	 */
	private void setVideoPreview() {
		//displays the Play icon 
		icon_play = (ImageView) findViewById(R.id.usercreationpreview_play);
		icon_play.setVisibility(View.VISIBLE);
		//progress spinner
		previewProgress = (ProgressBar) findViewById(R.id.usercreationpreview_progress);
		//the view that plays the video
		vv = (VideoView)findViewById(R.id.usercreationpreview_video);
		//listener when a user touches the preview to stop or play the video
		View preview_box = findViewById(R.id.usercreation_preview_box);
		// Tapping toggles playback. isPlaying is false after a pause, so the next tap goes through
		// playVideo.
		preview_box.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				if(vv.isPlaying())
					stopVideo();
				else playVideo();
			}});

		playVideo();
	}

	/**
	 * When the user touches the video preview when we are in video format
	 */
	protected void playVideo() {
		//if the video is not being played
		if(!vv.isPlaying()){
			icon_play.setVisibility(View.GONE);
			previewProgress.setVisibility(View.VISIBLE);
			vv.setVisibility(View.VISIBLE);
			String selected_video = getUrlVideo(creation.id);
			vv.setVideoURI(Uri.parse(selected_video));
			// start() is called before the video is prepared. onPrepared also starts the player if
			// it is not yet playing.
			vv.start();
			//no native video controller
			vv.setMediaController(null);
			//hide the progress when the video is ready
			vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {                                  
				@Override
				public void onPrepared(MediaPlayer mp) {
					previewProgress.setVisibility(View.GONE);
					//activates the loop permission
					mp.setLooping(true);
					//if the player was no activated to play the video
					if(!mp.isPlaying()) mp.start();
				}
			});
			//to always repeat the video, in case it does not repeats automatically
			vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					//restart unless playback failed
					if(!mp.isPlaying() && !error) mp.start();
				}
			});
			//if video format is not supported
			vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {                            
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Utils.log_e("videoview", "not supported video format");
					error = true;
					// Returning false means the error is not handled here. The MediaPlayer then
					// calls OnCompletionListener, which sees error set and does not restart.
					return false;
				}
			});
		}

	}

	/**
	 * When the user wants to stop the video playing
	 */
	protected void stopVideo(){
		vv.pause();
		icon_play.setVisibility(View.VISIBLE);
	}

	/**
	 * Download and set the image
	 */
	private void loadImage() {
		mImage =  (TouchImageView)findViewById(R.id.usercreation_imageview);
		//spinner progress
		previewProgress = (ProgressBar) findViewById(R.id.usercreationpreview_progress);
		previewProgress.setVisibility(View.VISIBLE);
		selected_url = getUrlCreationImage(creation.id, creation.ext);
		Utils.log_i("preview", "creation "+selected_url);
		//set the image to the image view
		if(selected_url!=null){
			BitmapHelper bh = BitmapHelper.getInstance();
			Bitmap bitmap = bh.getBitmap(selected_url);
			// A cached bitmap is shown right away. Otherwise an observer is registered with a
			// Handler created on this thread, so it fills mImage later. The spinner goes once
			// the load is over.
			if(BitmapUtils.isBitmapValid(bitmap)) {
				mImage.setImageBitmap(bitmap);
				previewProgress.setVisibility(View.GONE);
			} else{
				BitmapObserver observer = new BitmapObserver(mImage, selected_url, new Handler()) {
					@Override
					protected void doLoad(BitmapHelper.BitmapRef bmpRef, Bitmap bmp) {
						super.doLoad(bmpRef, bmp);
						getHandler().post(new Runnable() {
							public void run() {
								previewProgress.setVisibility(View.GONE);
							} });
					}
				};
				bh.registerBitmapObserver(this, observer);
			}
		}
	}

	private void getIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		String id = bundle.getString("id");
    	String title = bundle.getString("title");
    	String author = bundle.getString("author");
    	String other = bundle.getString("other");
    	String app = bundle.getString("app");
    	String link = bundle.getString("link");
    	String ext = bundle.getString("ext");
    	String url = bundle.getString("url");
    	String comments = bundle.getString("comments");
    	String user_id = bundle.getString("user_id");
    	String effid = bundle.getString("effid");
    	
    	// The last argument takes the slot that the adapter fills with thumbSize.
    	creation = new Creation(id, title, author, other, app, 
    			effid, link, ext, url, comments, user_id, 280);
	}
	
	/**
	 * @param id uid
	 * @return the url of the video to load
	 */
	private String getUrlVideo(String id) {
		return Constants.CDN + "/feature/orig_" + id + ".mp4";
	}
	
	/**
	 * Download url from creations
	 * @param id
	 * @param ext
	 * @return
	 */
	private String getUrlCreationImage(String id, String ext) {
		String creation_url;
		// Video creations have a "lg_" jpg still and all others an "orig_" jpg. The file is always
		// .jpg whatever ext is, e.g. id "42" gives CDN + "/feature/orig_42.jpg". loadImage only
		// calls this for non-mp4 creations.
		if(ext.equals("mp4"))
			creation_url = Constants.CDN	+ "/feature/lg_" + id+ ".jpg";
		else
			creation_url = Constants.CDN	+ "/feature/orig_" + id+ ".jpg";
		
		return creation_url;
	}
}
