/*
 * Shows one creation full-screen inside the pager. Its fields arrive as fragment arguments and are
 * read in onCreate. The view fields are bound in onCreateView, and once the activity exists
 * onActivityCreated uses them to play a looping video or load a zoomable image, then fills in the
 * title, author, app and comment-count details. Clicks on the title, author, app line and comment
 * link start view intents, and any failure to start one is logged rather than thrown. Video state
 * lives in the VideoView and the error flag, which the completion listener reads so that a failed
 * video is not started again.
 */
package com.obvotra.components.featured;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PreviewFragment extends Fragment{

	/**
	 * Plays the creation when its extension is mp4; taps on the preview box toggle it between
	 * paused and playing.
	 */
	private VideoView vv;

	/**
	 * Each creation field holds one argument string. It is null when the bundle lacks that key,
	 * and it is an empty string only when the fragment has no arguments at all.
	 */
	private String creation_app;
	private String creation_author;
	private String creation_ext;
	private String creation_id;
	private String creation_link;
	private String creation_other;
	private String creation_preview;
	private String creation_title;
	private String creation_url;
    private String creation_comments;
    private String creation_user_id;

	private ImageView icon_play;
	private ImageView icon_store;
	private ProgressBar previewProgress;

    /**
     * Container whose clicks toggle video playback; a listener is set on it only for video
     * creations.
     */
    View user_creation_preview_box;
	LinearLayout title_layout;
	TextView title;
    TextView user;
	TextView info;
	TextView created_by;
	View made_link;
    View comment_link;

    private TouchImageView mImage;
    TextView comment;
    ImageView app_icon_pridavio;
    ImageView app_icon_superphoto;
    ImageView app_icon_paintle;
    ImageView app_icon_photofacer;
    ImageView app_icon_superbanner;
    ImageView app_icon_amazon;
    ImageView app_icon_pixanimator;
    ImageView app_icon_playicon;
    LoaderImageView preview_image;

	/**
	 * Set by the error listener and read by the completion listener, so a video that failed is not
	 * started again on every completion callback.
	 */
	private boolean error;
    /**
     * Image URL built in loadImage, used both as the cache key and as the observer's target.
     */
    String selected_url;

    /**
     * The bundle keys written here must match the keys read back in readArguments.
     */
    static PreviewFragment newInstance(Creation click) {
        PreviewFragment f = new PreviewFragment();

        Bundle args = new Bundle();
        args.putString("app", click.app);
        args.putString("author", click.author);
        args.putString("ext", click.ext);
        args.putString("id", click.id);
        args.putString("link", click.link);
        args.putString("other", click.other);
        args.putString("preview", click.preview);
        args.putString("title", click.title);
        args.putString("url", click.url);
        args.putString("comments", click.comments);
        args.putString("user_id", click.user_id);
        f.setArguments(args);

        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read here so that every creation field is filled before onCreateView and
		// onActivityCreated use them.
		readArguments();
	}

    private void readArguments() {
        // With no bundle, every field becomes an empty string, so the later equals calls on
        // creation_ext and creation_app still run. A bundle that lacks a key yields null for that
        // field.
        creation_app = getArguments()!=null ? getArguments().getString("app") : "";
        creation_author = getArguments()!=null ? getArguments().getString("author") : "";
        creation_ext = getArguments()!=null ? getArguments().getString("ext") : "";
        creation_id = getArguments()!=null ? getArguments().getString("id") : "";
        creation_link = getArguments()!=null ? getArguments().getString("link") : "";
        creation_other = getArguments()!=null ? getArguments().getString("other") : "";
        creation_preview = getArguments()!=null ? getArguments().getString("preview") : "";
        creation_title = getArguments()!=null ? getArguments().getString("title") : "";
        creation_url = getArguments()!=null ? getArguments().getString("url") : "";
        creation_comments = getArguments()!=null ? getArguments().getString("comments") : "";
        creation_user_id = getArguments()!=null ? getArguments().getString("user_id") : "";
    }

    /**
     * Applies the same width rule as loadDetails, but 200 ms later and on the title layout's
     * message queue, when the rotated display's width is read.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		//to change the orientation of the title box
		title_layout.postDelayed(new Runnable(){
			@Override
			public void run(){
				int width=Utils.getWidthOverrided(getActivity().getWindowManager().getDefaultDisplay()); 
				// The 480 dp threshold is converted to pixels. At density 2 it is 960 px, so a 720
				// px wide screen stacks the title vertically and a 1280 px one lays it out
				// horizontally.
				if(width <= Utils.dpToPixelsFloat(getActivity(), 480)){
					title_layout.setOrientation(LinearLayout.VERTICAL);
				}
				else{
					title_layout.setOrientation(LinearLayout.HORIZONTAL);
				}
			}
		}, 200);
		super.onConfigurationChanged(newConfig);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView;
        // Without a container no view is inflated, null is returned, and every view field stays
        // null.
        if (container == null) {
            rootView = null;
        } else {
            // attachToRoot is false because the fragment's host adds the returned view to the
            // container itself.
            rootView = (ViewGroup) inflater.inflate(R.layout.user_creation_preview, container, false);

            icon_play=(ImageView) rootView.findViewById(R.id.usercreationpreview_play);
            previewProgress=(ProgressBar) rootView.findViewById(R.id.usercreationpreview_progress);
            vv = (VideoView)rootView.findViewById(R.id.usercreationpreview_video);
            user_creation_preview_box=rootView.findViewById(R.id.usercreation_preview_box);
            title_layout=(LinearLayout) rootView.findViewById(R.id.usercreationpreview_creationlayout);
            title=(TextView) rootView.findViewById(R.id.usercreationpreview_creationtitle);
            user=(TextView) rootView.findViewById(R.id.usercreationpreview_creationuser);
            mImage=(TouchImageView) rootView.findViewById(R.id.usercreation_imageview);
            created_by=(TextView) rootView.findViewById(R.id.usercreationpreview_createdby);
            made_link=rootView.findViewById(R.id.usercreationpreview_created_playlink);
            info = (TextView) rootView.findViewById(R.id.usercreationpreview_creationinfo);
            app_icon_pridavio = (ImageView) rootView.findViewById(R.id.usercreation_icon_pridavio);
            app_icon_superphoto = (ImageView) rootView.findViewById(R.id.usercreation_icon_superphoto);
            app_icon_photofacer = (ImageView) rootView.findViewById(R.id.usercreation_icon_photofacer);
            app_icon_superbanner = (ImageView) rootView.findViewById(R.id.usercreation_icon_superbanner);
            app_icon_pixanimator = (ImageView) rootView.findViewById(R.id.usercreation_icon_pixanimator);
            app_icon_paintle = (ImageView) rootView.findViewById(R.id.usercreation_icon_paintle);
            app_icon_amazon = (ImageView) rootView.findViewById(R.id.usercreation_amazon);
            app_icon_playicon = (ImageView) rootView.findViewById(R.id.usercreation_playicon);
            comment = (TextView) rootView.findViewById(R.id.usercreation_commentnumber);
            comment_link=rootView.findViewById(R.id.usercreationpreview_created_commentlink);


        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // An IllegalStateException from any step is logged, and the steps after it are skipped.
        try {
            super.onActivityCreated(savedInstanceState);
            Utils.log_d("PreviewFragment", "onCreate");
            // Only the exact extension "mp4" takes the video path; every other value, including an
            // empty one, loads a still image.
            if (creation_ext.equals("mp4")) {
                setVideoPreview();
            } else {
                loadImage();
            }
            loadDetails();
        }
        catch(IllegalStateException i){
            Utils.log_e("PreviewFragment", "" + i);
        }
    }

    private void loadDetails(){
        // Shared by the title and the comment link. Both open the creation's page, built from
        // creation_id.
        View.OnClickListener commentListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent featured_intent = new Intent(Intent.ACTION_VIEW);
                    featured_intent.setData(Uri.parse("http://assets.gallery.example/creations/" + creation_id));
                    startActivity(featured_intent);
                }
                catch(Exception e){
                    Utils.log_e("link", "Cannot open link");
                }
            }
        };

        SpannableString titleSpan = new SpannableString(this.creation_title);
        // The localized "by" word is lowercased with the default locale and padded with a space on
        // each side.
        SpannableString bySpan = new SpannableString(" "+getString(R.string.by).toLowerCase(Locale.getDefault())+" ");
        SpannableString authorSpan = new SpannableString (this.creation_author);
        SpannableString openSpan = new SpannableString(" (");
        SpannableString closeSpan = new SpannableString(")");

        // Both spans cover the whole text, so the entire title and author name are underlined;
        // flag 0 sets no span flags.
        titleSpan.setSpan(new UnderlineSpan(), 0, titleSpan.length(), 0);
        authorSpan.setSpan(new UnderlineSpan(), 0, authorSpan.length(), 0);
        // For an author "Ann", English shows " by Ann", and every other locale shows " (Ann)".
        if(Utils.getLocale(getActivity()).equals("en")) {
            this.user.setText(TextUtils.concat(bySpan, authorSpan));
        }else{
            this.user.setText(TextUtils.concat(openSpan, authorSpan,closeSpan));
        }
        title.setText(titleSpan);
        title.setOnClickListener(commentListener);
        this.user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent link_intent = new Intent(Intent.ACTION_VIEW);
                    link_intent.setData(Uri.parse("http://gallery.example/user-creations.php?user_id="+creation_user_id));
                    startActivity(link_intent);
                }
                catch(Exception e){
                    Utils.log_e("link", "Cannot open link");
                }
            }
        });

        // Chooses the initial orientation with the same 480 dp rule that onConfigurationChanged
        // re-applies after rotation.
        int width=Utils.getWidthOverrided(getActivity().getWindowManager().getDefaultDisplay());
        if(width <= Utils.dpToPixelsFloat(getActivity(), 480)){
            title_layout.setOrientation(LinearLayout.VERTICAL);
        }
        else{
            title_layout.setOrientation(LinearLayout.HORIZONTAL);
        }


        created_by.setText(getCreatedAppString(creation_app));
        // The icon view matching the app key is made visible. Any unknown key falls back to the
        // generic play icon view.
        icon_store = getIconImageView(creation_app);
        this.icon_store.setVisibility(View.VISIBLE);

        this.made_link.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent market_launch = new Intent(Intent.ACTION_VIEW);
                    // An unknown app key gives an empty URI; any failure to start the intent is
                    // caught and logged.
                    market_launch.setData(Uri.parse(getAppMarketConstant(creation_app)));
                    startActivity(market_launch);
                }
                catch(Exception e){
                    Utils.log_e("market", "Error launching market app");
                }
            }
        });

        // The extra info line appears only for non-null, non-empty text; otherwise it takes no
        // space.
        if(creation_other!=null&&!creation_other.equals("")){
            info.setText(creation_other);
            info.setVisibility(View.VISIBLE);
        }else{
            info.setVisibility(View.GONE);
        }

        comment_link.setOnClickListener(commentListener);

        // Shows creation_comments when it is a count above zero. An empty, missing or zero count
        // hides the badge.
        if(creation_comments != null && creation_comments.matches("\\d+") && Integer.parseInt(creation_comments) > 0){
            comment.setText(creation_comments);
            comment.setVisibility(View.VISIBLE);
        }else{
            comment.setVisibility(View.GONE);
        }
    }

    /**
     * Matches six app keys case-insensitively to their icon views; any other key, including an
     * empty one, returns the generic play icon.
     */
    private ImageView getIconImageView(String app) {
        return app.equalsIgnoreCase("pridavio") ? app_icon_pridavio :
                app.equalsIgnoreCase("superphoto") ? app_icon_superphoto :
                app.equalsIgnoreCase("photofacer") ? app_icon_photofacer :
                app.equalsIgnoreCase("superbanner") ? app_icon_superbanner :
                app.equalsIgnoreCase("pixanimator") ? app_icon_pixanimator :
                app.equalsIgnoreCase("paintle") ? app_icon_paintle:
                app_icon_playicon;
    }

    /**
     * Returns the store URL constant for each of the same six keys, or an empty string for
     * anything else.
     */
    private String getAppMarketConstant(String app) {
        return app.equalsIgnoreCase("pridavio") ? Constants.MarketPridaVio :
                app.equalsIgnoreCase("superphoto") ? Constants.MarketSuperPhoto :
                app.equalsIgnoreCase("photofacer") ? Constants.MarketPhotoFacer :
                app.equalsIgnoreCase("superbanner") ? Constants.MarketSuperBanner :
                app.equalsIgnoreCase("pixanimator") ? Constants.MarketPixAnimator :
                app.equalsIgnoreCase("paintle") ? Constants.MarketPaintle:
                "";
    }

    private CharSequence getCreatedAppString(String app) {
        // Key case is ignored, so "PAINTLE" becomes "Paintle". An unknown key such as "x" is shown
        // exactly as given.
        String app_name = app.equalsIgnoreCase("pridavio") ? "PridaVio" :
                app.equalsIgnoreCase("superphoto") ? "SuperPhoto" :
                app.equalsIgnoreCase("photofacer") ? "PhotoFacer" :
                app.equalsIgnoreCase("superbanner") ? "SuperBanner" :
                app.equalsIgnoreCase("pixanimator") ? "PixAnimator" :
                app.equalsIgnoreCase("paintle") ? "Paintle":
                app;
        SpannableString appSpan = new SpannableString(app_name);
        SpannableString prefixSpan = new SpannableString(this.getString(R.string.made_with)+" ");
        appSpan.setSpan(new UnderlineSpan(), 0, appSpan.length(), 0);
        // Produces "<made with> AppName" with only the app name underlined.
        return TextUtils.concat(prefixSpan, appSpan);
    }

	/**
	 * Shows the play icon, makes the preview box a play/pause toggle, then starts playback at
	 * once; playVideo hides the icon again.
	 */
	private void setVideoPreview() {
		this.icon_play.setVisibility(View.VISIBLE);

        this.user_creation_preview_box.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
            	// toggle between pause and playback
            	if(vv.isPlaying()){
            		stopVideo();
            	}else{
            		playVideo();
            	}
            }
        });
        
        playVideo();
		
	}

	
	protected void playVideo() {
		// Does nothing while a video is already playing, so a repeated call does not reset its
		// source.
		if(!vv.isPlaying()){
			this.icon_play.setVisibility(View.GONE);
			this.previewProgress.setVisibility(View.VISIBLE);
			this.vv.setVisibility(View.VISIBLE);
			
			String selected_video = getUrlVideo(this.creation_id);
            // The URI is set on every call, so playback that follows stopVideo starts from the
            // beginning instead of resuming where it paused. start is requested before preparation
            // has finished; the VideoView begins playing once it is prepared.
            vv.setVideoURI(Uri.parse(selected_video));
            vv.start();
            // With no media controller there are no on-screen controls; taps on the preview box
            // are the only playback control.
            vv.setMediaController(null);

            vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
            	@Override
            	public void onPrepared(MediaPlayer mp) 
                {
            		// Preparation is done at this point, so the spinner is hidden and looping is
            		// enabled. start is called only if playback has not already begun.
            		previewProgress.setVisibility(View.GONE);
            		mp.setLooping(true);
            		if (!mp.isPlaying()) {
            			mp.start();
            		}
            	}
            });
            
            vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
            { 
				@Override
                public void onCompletion(MediaPlayer mp) 
                { 
					if (!mp.isPlaying()&& !error) {
						mp.start();
                    }
                }
            });
            
            vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                 @Override
                 public boolean onError(MediaPlayer mp, int what, int extra) {
                	 Utils.log_e("videoview", "not supported video format");
                	 error=true;
                	 // Returning false leaves the error unhandled, so the completion listener
                	 // still runs; the error flag set just above keeps that listener from starting
                	 // the video again.
                	 return false;
                 }
            });
		}
	}

	
	/**
	 * Pauses the video and shows the play icon; the next tap on the box goes through playVideo.
	 */
	protected void stopVideo() {
		vv.pause();
		this.icon_play.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A cached valid bitmap is shown at once. Otherwise an observer bound to a Handler on the
	 * calling thread receives the bitmap later. Either way the spinner is hidden once the load is over.
	 */
	private void loadImage() {
        Utils.log_d("load image","mImage "+mImage);
        Utils.log_d("load image","previewProgress "+previewProgress);

        // The spinner is shown before the cache lookup and hidden on either branch below once a
        // bitmap is ready.
        this.previewProgress.setVisibility(View.VISIBLE);
        // Only non-mp4 creations reach this call, so the URL is always the orig_ image. For id
        // "42" it is the CDN base followed by /feature/orig_42.jpg.
        selected_url = getUrlCreationImage(this.creation_id, this.creation_ext);
        Utils.log_i("preview", "creation "+selected_url);

        if(selected_url!=null){
            BitmapHelper bh = BitmapHelper.getInstance();
            // Looks the URL up in the shared bitmap helper; the bitmap is shown directly only if
            // BitmapUtils judges it valid.
            Bitmap bitmap = bh.getBitmap(selected_url);

            if(BitmapUtils.isBitmapValid(bitmap)) {
                mImage.setImageBitmap(bitmap);
                previewProgress.setVisibility(View.GONE);
            } else {
                BitmapObserver observer = new BitmapObserver(mImage, selected_url, new Handler()) {
                    @Override
                    protected void doLoad(BitmapHelper.BitmapRef bmpRef, Bitmap bmp) {
                        // Runs the base observer handling first, then posts the spinner hide to
                        // the observer's own handler.
                        super.doLoad(bmpRef, bmp);
                        // the spinner goes once the load is over
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                previewProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                };

                // Registers the observer with the current activity; the observer receives the
                // bitmap when it arrives.
                bh.registerBitmapObserver(getActivity(), observer);
            }
        }
	}
	
	private String getUrlVideo(String id) {
		// For id "42" the result is the CDN base followed by /feature/orig_42.mp4.
		return Constants.CDN+"/feature/orig_"+id+".mp4";
	}
	
	private String getUrlCreationImage(String id, String extension) {
		String creation_url;
        // Video creations use the lg_ still image, and all others use the orig_ image, both with
        // the .jpg extension.
        if( extension.equals("mp4")){
            creation_url = Constants.CDN+"/feature/lg_"+id+".jpg";
        }else{
            creation_url = Constants.CDN+"/feature/orig_"+id+".jpg";
        }
		return creation_url;
	}


}
