/*
 * Lets the user choose a photo from the gallery, the camera or a social photo screen, shows a
 * preview of it, and passes the result to hooks that subclasses fill in. Every constructor ends in
 * initialize, which builds the layout, fills the header through setSelectionInfo, wires the source
 * buttons, and then shows either the buttons or the preview. Results come back to the owner
 * activity, which must pass them to handleActivityResult. That method sets selected_photo_url,
 * calls setNewImageInfo, loads the preview and then calls goToNextActivity. The shared fields
 * selected_photo_url, downloading and preview decide which panel updateDialog shows. DownloadPhoto
 * copies some content URIs into the cache in the background and clears downloading when it ends.
 */
package com.obvotra.components.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotra.components.R;
import com.obvotra.components.facebook.SocialPhotos;
import com.obvotra.components.images.ImageUtils;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.BitmapObserver;
import com.obvotra.components.images.wasp.BitmapUtils;
import com.obvotra.components.images.wasp.IOUtils;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Masks;
import com.obvotra.components.utils.Utils;

import java.io.File;

/**
 * PickPhotoDialog is used for choosing a picture:
 * buttons for selecting
 * an Area Per Image enables creating it
 * a preview image
 */
public abstract class PickPhotoDialogAbs extends Dialog {

	private static final String TAG = "PickPhotoDialogAbs";
	
	private Button btnGallery,btnCamera,btnFacebook;
	private View btnTapToChange;
	
	/**
	 * Effect id; it is set only from a non-empty constructor id, and show() displays the dialog
	 * only while it is non-empty.
	 */
	protected String effid;
	/**
	 * Path of the chosen photo; null or empty means no photo yet, and updateDialog then shows the
	 * source buttons.
	 */
	private String selected_photo_url;
	
	/**
	 * GALLERY, CAMERA and FACEBOOK are the request codes these buttons pass to
	 * startActivityForResult and that handleActivityResult matches; any other code goes to
	 * handleSpecificRequestCode.
	 */
	public static final int GALLERY=0,CAMERA=1,FACEBOOK=2, FINGERPAINT=12;
	
	PointF start = new PointF();
	PointF end = new PointF();
	Float scale = 1f;
	Matrix oldMatrix = new Matrix();
	Matrix matrix = new Matrix();
	    
	public ImageView view;
	Boolean fromCamera=false;
	Toast t = null;
	/**
	 * Static so the camera output URI set before launching the camera is still there when the
	 * CAMERA result is handled, whichever instance handles it.
	 */
	public static Uri selectedImageUri=null;
	
	int from = 1;
    


	//loading downloading photo
	public boolean downloading = false;
	/**
	 * When true, updateDialog shows only the effect_linear panel and hides both the buttons and
	 * the preview.
	 */
	protected boolean preview = false;
	
	
	public PickPhotoDialogAbs(final Activity own, final String id, String effect_name,String description,
    		String selected_photo_url) {
	    super(own);
	    setCancelable(true);
	    initialize(own,id,effect_name,description, selected_photo_url);
	}
	
	public PickPhotoDialogAbs(final Activity own, final String id, String effect_name,String description,
    		String selected_photo_url, boolean downloading) {
	    super(own);
	    setCancelable(true);
	    this.downloading=downloading;
	    initialize(own,id,effect_name,description, selected_photo_url);
	}
	
	public PickPhotoDialogAbs(final Activity own, final String id, String effect_name,String description,
    		String selected_photo_url, boolean downloading, boolean preview) {
	    super(own);
	    setCancelable(true);
	    this.downloading=downloading;
	    this.preview = preview;
	    initialize(own,id,effect_name,description, selected_photo_url);
	}
	
	public PickPhotoDialogAbs(final Activity own, final String id, String effect_name,String description,
    		String selected_photo_url, boolean downloading, boolean preview, int theme) {
	    // With a theme, the window is also sized to wrap its content before the shared setup runs.
	    super(own,theme);
	  
	    setCancelable(true);
	    WindowManager.LayoutParams params = getWindow().getAttributes();
	    params.width=WindowManager.LayoutParams.WRAP_CONTENT;
	    params.height=WindowManager.LayoutParams.WRAP_CONTENT;
	    getWindow().setAttributes(params);
	    
	    this.downloading=downloading;
	    this.preview = preview;
	    initialize(own,id,effect_name,description, selected_photo_url);
	}
	
	
    private void initialize(final Activity own, String id, String effect_name,String description,
    		String selected_photo_url){
	    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    // requestFeature must come before setContentView, which Android requires before any
	    // content is added.
	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    this.setContentView(R.layout.pickphotodialog);
	    // On SDKs older than Jelly Bean the content layout gets an opaque background colour.
	    if(Constants.SDK<Build.VERSION_CODES.JELLY_BEAN)
	    	findViewById(R.id.LinearLayout02).setBackgroundColor(own.getResources().getColor(R.color.pickphotodialog_content_without_transparency));
	    
	    
	    this.setOwnerActivity(own);
	    this.selected_photo_url=selected_photo_url;
	    // The header is filled only for a non-empty id; otherwise effid stays null and show() will
	    // not display the dialog.
	    if(id!=null&&!id.equals("")){
	    	effid=id;
	    	setSelectionInfo(effid,effect_name,description);
	    }
	    Utils.log_i(TAG,"selected "+selected_photo_url+" effid " + effid);
	    setPhotoButtons();
	    setSpecificButtons();
	       
	    // With no photo, updateDialog shows the source buttons; otherwise the stored photo or mask
	    // area is loaded as the preview.
	    if((selected_photo_url==null||selected_photo_url.equals("")))
	    	updateDialog();
	    else
	    	loadImageThumb(own);
    }    
    
    @Override
    public void show(){
    	Utils.log_d("mlm","effid "+effid);
    	// The thumb is reloaded on each show so the preview matches the current mask or photo.
    	if(effid!=null && !effid.equals("")){
    		loadImageThumb(getOwnerActivity());
			super.show();
		}

    }
    
    public abstract int getMaskIndex();
    
    public abstract String getThumbUrl(String id);
    
    public abstract void clearAndDeleteMask(String selected);
    
    public abstract void clearMask();
    
    public abstract String loadMask();
    
    public abstract void updateDialogSpecific();
    
    public abstract void setSpecificButtons();
    
    public abstract void handleSpecificRequestCode(int requestCode,
			int resultCode, Intent data);
    
    public abstract void setNewImageInfo(String aux_url);
    
    public void loadImageThumb(Context con){
    	
		// A mask index of -1 means no area exists, so the raw photo is previewed; otherwise the
		// area file for that index is shown.
		if(getMaskIndex()!=-1) {
			
			File area = Masks.getInstance(con).getAreaFile(getMaskIndex());
			Utils.log_i(TAG,"selected area: "+area.getAbsolutePath());
			loadPhotoPreview(area.getAbsolutePath());
    	} else {
    		loadPhotoPreview(selected_photo_url);
    	}
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Refreshing here makes the panels follow any state changed while the dialog was hidden,
    	// such as a finished download.
    	updateDialog();
    	loadImageThumb(getContext());
    }
	
    /**
     * set the initial text of the dialog, if there is any
     */
    public void setSelectionInfo (String id, String effect_name,String description){
    	 //sets name and description
    	BitmapHelper helper = BitmapHelper.getInstance();
    	final String description_aux=description;
    	// A cached thumbnail is shown at once; if the cache has no valid bitmap, a placeholder is
    	// shown and an observer is registered so the helper can fill small_thumb from thumb_url
    	// later.
    	final String thumb_url = getThumbUrl(id);
    	Bitmap bmp=helper.getBitmapFromCacheDir(getContext(), thumb_url);
    	Utils.log_d(TAG, "thumb url "+thumb_url + " bmp: " + bmp);
    	
    	ImageView small_thumb = (ImageView) findViewById(R.id.effect_thumb);
    	
    	if(BitmapUtils.isBitmapValid(bmp)){
    		
    		small_thumb.setImageBitmap(bmp);
    		
    	}
    	else{
    		Bitmap empty = helper.decodeResource(getContext().getResources(), R.drawable.no_thumb);
    		small_thumb.setImageBitmap(empty);
			Utils.log_d(TAG,"Loading thumb url " + thumb_url);
			// The observer gets its Handler here, which binds it to the calling thread's looper.
			final BitmapObserver observer = new BitmapObserver(small_thumb, thumb_url,new Handler());
			helper.registerBitmapObserver(getOwnerActivity(), observer);
        	
    	}
    	
    	// A non-empty description makes the description view visible and tappable, and a tap shows
    	// the text in a long centred toast; an empty description hides the view.
    	if(description!=null&&!description.equals("")){
    		findViewById(R.id.effect_description).setVisibility(View.VISIBLE);
    		findViewById(R.id.effect_description)
    			.setOnClickListener(new View.OnClickListener() {
        		@Override
        			public void onClick(View v) {
        				Utils.log_d("onclickSelectionInfo", "ENTRO");
        				Toast t = Toast.makeText(getOwnerActivity(), description_aux, Toast.LENGTH_LONG);
        				t.setGravity(android.view.Gravity.CENTER, 0, 0);
        				t.show();
        			}
    		});
    	}
    	else
    		findViewById(R.id.effect_description).setVisibility(View.GONE);
    	
    	TextView title = (TextView) findViewById(R.id.effect_name);
    	title.setText(effect_name);
    	
    	// Subclass setup runs last, after the shared header views are filled.
    	updateDialogSpecific(); 	
    }
    
	/**
	 * Three cases: no path shows the placeholder; a download in progress shows the placeholder
	 * plus the spinner; otherwise the file is decoded and shown. If both decode attempts return
	 * nothing, the image info is cleared and the source buttons are shown again.
	 */
	protected void loadPhotoPreview(String photo) {
		// The panel visibility is set first so it matches the current flags before the image view
		// changes.
		updateDialog();
		ImageView preview_photo = (ImageView) findViewById(R.id.preview_photo);
		RelativeLayout preview_frame = (RelativeLayout) findViewById(R.id.preview_box);
		Utils.log_i(TAG, "load preview "+photo);
		
		if(photo!=null&& !photo.equals("")){
			if(downloading) {
				preview_photo.setImageBitmap(BitmapHelper.getInstance().decodeResource(getContext().getResources(), R.drawable.no_thumb));
				findViewById(R.id.preview_progress).setVisibility(View.VISIBLE);
				Utils.log_d(TAG,"Downloading....");
			} 
			else {
				findViewById(R.id.preview_progress).setVisibility(View.GONE);
				preview_frame.setVisibility(View.VISIBLE);
				
				// The first decode passes 500; a null or recycled result falls through to the
				// three-argument decode with true.
				Bitmap resized_photo = ImageUtils.decodeFile(new File(photo), 500);
	
				if(resized_photo!=null && !resized_photo.isRecycled()) {
					preview_photo.setImageBitmap(resized_photo);
		
				} else {
					resized_photo = ImageUtils.decodeFile(new File(photo), 500, true);
					Utils.log_i(TAG,"resized "+resized_photo);
					if(resized_photo!=null)
						preview_photo.setImageBitmap(resized_photo);
					else{
						// An unreadable file resets the subclass image info to empty before the
						// user is sent back to choose another source.
						setNewImageInfo("");
						selectPhotoDialog();
					}
				}
			}
		}
		else{
			preview_frame.setVisibility(View.VISIBLE);
			Bitmap bmp = BitmapHelper.getInstance().decodeResource(getContext().getResources(), R.drawable.no_thumb);
			preview_photo.setImageBitmap(bmp);
		}
	}
    
    
    /**
     * The panels are chosen as follows: preview=true shows effect_linear only; otherwise, with no
     * download and an empty url, only the buttons show. Any other case shows the preview panel.
     * For example, downloading=true with url "" still shows the preview panel, so its spinner is
     * visible.
     */
    protected void updateDialog() {
		Utils.log_i(TAG,"update "+selected_photo_url);

		if(!preview) {
			if((!downloading)&&(selected_photo_url==null||selected_photo_url.equals("")))
				{
				findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.effect_linear).setVisibility(View.GONE);
				findViewById(R.id.preview_panel).setVisibility(View.GONE);
				}
			else 
				{
				findViewById(R.id.buttons_layout).setVisibility(View.GONE);
				findViewById(R.id.effect_linear).setVisibility(View.GONE);
				findViewById(R.id.preview_panel).setVisibility(View.VISIBLE);
				}
		}
		else {
			findViewById(R.id.buttons_layout).setVisibility(View.GONE);
			findViewById(R.id.preview_panel).setVisibility(View.GONE);
			findViewById(R.id.effect_linear).setVisibility(View.VISIBLE);
		}
		
	}
    
    /**
	 * shows the photo source buttons and resets the preview image
	 */
    protected void selectPhotoDialog() {
		findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.preview_panel).setVisibility(View.GONE);
		
		ImageView preview_photo = (ImageView) findViewById(R.id.preview_photo);
    	BitmapHelper helper = BitmapHelper.getInstance();
    	
    	preview_photo.setImageBitmap(helper.decodeResource(getContext().getResources(), R.drawable.no_thumb));
		
	}
    
    /**
     * Each source button starts its activity from the owner activity, so results arrive in the
     * activity's onActivityResult, not in this dialog.
     */
    private void setPhotoButtons(){
	    btnGallery = (Button) findViewById(R.id.gallery);
	    btnGallery.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.log_d(TAG, "ENTRO AL BUTTOM GALLERY");
					Intent photoPickerIntent = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.INTERNAL_CONTENT_URI);
					photoPickerIntent.setType("image/*");
					getOwnerActivity().startActivityForResult(photoPickerIntent, GALLERY);
				
			}
		});
	    
	    
	    btnCamera = (Button) findViewById(R.id.camera);
	    btnCamera.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Utils.log_d("onclickCamera", "ENTRO");
					// The camera writes its picture to this URI; it is kept in the static field
					// for the CAMERA branch of handleActivityResult.
					selectedImageUri = Utils.getStaticPhotoUri(getOwnerActivity());
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
					getOwnerActivity().startActivityForResult(i, CAMERA);
				} catch(Exception e) {
					Utils.log_e("camera", "error accesing camera", e);
					Toast.makeText(getOwnerActivity(), R.string.error_short, Toast.LENGTH_SHORT).show();
				}
			}
		});
	    
	    
	    btnFacebook = (Button) findViewById(R.id.facebook);
	    btnFacebook.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
					Utils.log_d("onclickFacebook","ENTRO");
					Intent myIntent = new Intent(getOwnerActivity(), SocialPhotos.class);
					getOwnerActivity().startActivityForResult(myIntent,FACEBOOK);
			}
		});
	    

	    // Tapping the preview box works as "tap to change" and brings back the source buttons.
	    btnTapToChange = findViewById(R.id.preview_box);
	    btnTapToChange.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
					Utils.log_d("onclickTAPTOCHANGE","ENTRO");
					selectPhotoDialog();
			}
		});
	    
	}
    
    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
    	Utils.log_d(TAG, "PREPAREEEEEEE DIALOGGGG!!!");

    			// The thumb is reloaded each time a panel is prepared, and true is always returned
    			// so the panel is shown.
    			loadImageThumb(getOwnerActivity());

    	return true;
    }
    
    /**
     * Returns false for a non-OK result, a null gallery URI, a video pick, or a code passed on to
     * the subclass. It returns true once a GALLERY, CAMERA or FACEBOOK result has been handled,
     * even when its catch block has dismissed the dialog.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
    	
    	boolean res = false;
    	
	    Utils.log_d("main", "request code "+requestCode+" result "+resultCode);

	    if (resultCode == Activity.RESULT_OK) {
	      if ( requestCode == GALLERY ) try {  
	    	  // The previous pick is cleared before the new URI is read, so a failure below leaves
	    	  // no stale path.
	    	  downloading = false;
	    	  selected_photo_url = "";
	    	  selectedImageUri = data.getData();
	    	  
	    	  Utils.log_d(TAG, "selected image " + selectedImageUri);

	    	  if(selectedImageUri==null){
	    		  Utils.log_e(TAG, "Error data "+selectedImageUri); 
	    		  return res;
	    	  }

					// The old gallery authority is rewritten to the prefixed form so the provider
					// check below matches it.
					if (selectedImageUri.toString().startsWith("content://com.android.gallery3d.provider"))
						selectedImageUri = Uri.parse(
								selectedImageUri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
		            
	    		  final String uri = selectedImageUri.toString();
	    		  
	    		  //cloud and document providers
	    		  if(uri.startsWith("content://com.google.android.gallery3d")||uri.startsWith("content://com.google.android.apps.photos.content")
	    				  ||uri.startsWith("content://com.android.providers.media.documents")
	    				  ||uri.startsWith("content://com.google.android.apps.docs.storage")
	    				  ||uri.startsWith("content://com.microsoft.skydrive.content.external")){
	    			//does a local copy
	    			findViewById(R.id.preview_progress).setVisibility(View.VISIBLE);
	    			// Adding the current millisecond time gives each copy its own file name.
	    			selected_photo_url = IOUtils.getCacheDirectory(getContext())+"/content_temp"+System.currentTimeMillis();
	    			downloading = true;
	    			new DownloadPhoto(selectedImageUri,selected_photo_url).execute();
		    		Utils.log_d(TAG, "Downloading to "+selected_photo_url+" from "+selectedImageUri);
		    		  
		    	}
	    		else 
	    			selected_photo_url = Utils.getImagePath(getContext(), selectedImageUri);
	    		// A video path is rejected with a toast, and the url is cleared so updateDialog
	    		// shows the buttons again.
	    		if (Utils.isVideoPath(selected_photo_url)) {
	    			Toast.makeText(getContext(), R.string.select_error, Toast.LENGTH_LONG).show();
	    			selected_photo_url="";
	    			updateDialog();
	    			return res;
	    		}

	    			setNewImageInfo(selected_photo_url);
				
				//Let's put the photo->

	    		  String area_url = loadMask();
	    		  Utils.log_i(TAG, "area url: "+area_url);
	    		  if(area_url==null)
	    			  loadPhotoPreview(selected_photo_url);
	    		  else loadPhotoPreview(area_url);
	    		  goToNextActivity();

	    } catch (Exception e) {
	    	// Any exception in the gallery path shows a toast, clears the url and dismisses the
	    	// dialog; control then still reaches res = true.
	    	Toast.makeText(getContext(), getContext().getString(R.string.select_error), Toast.LENGTH_SHORT).show();
	    	selected_photo_url = "";
	    	Utils.log_printStackTrace(e);
	    	this.dismiss();
	    	} 
	      else if (requestCode == CAMERA) try { //from camera
		  	Utils.log_d(TAG, "uri "+selectedImageUri);	
			// If the static URI was not set, it is fetched again from Utils before the path is
			// resolved.
			if (selectedImageUri == null) {
				selectedImageUri= Utils.getStaticPhotoUri(getOwnerActivity());
			}
				selected_photo_url = Utils.getImagePath(getContext(), selectedImageUri);
				setNewImageInfo(selected_photo_url);
				

				Utils.log_i("main", "selected image " + selectedImageUri);
				
				loadPhotoPreview(selected_photo_url);
	             
				// A new camera photo clears the mask, so no earlier area applies to it.
				clearMask();			
				Utils.log_d(TAG, "selected_photo:" + selected_photo_url);
			
			// The stored camera URI is cleared once used, so the next capture starts fresh.
			Utils.setStaticPhotoUri(null);
			
			//Go to the seecond step
			goToNextActivity();
		}catch(Exception e){
			Toast.makeText(getContext(), "Error!" , Toast.LENGTH_SHORT).show();
			Utils.log_printStackTrace(e);
			dismiss();
		}
   	  else if (requestCode == FACEBOOK && resultCode == Activity.RESULT_OK) {
  	    if (data != null){
  	    	
  	    	// The social photo screen returns the chosen photo's location in the "chosenPhoto"
  	    	// extra.
  	    	selected_photo_url = data.getStringExtra("chosenPhoto");
	    	
  	    	Utils.log_d(TAG, "Fb Chosen photo "+selected_photo_url);
  	    	
  	    	setNewImageInfo(selected_photo_url);
  				
  	    	loadPhotoPreview(selected_photo_url);
  	    	clearMask();
  			
  	    	goToNextActivity();
  	    }
  	    else {
  	    	Utils.log_e(TAG, "Fb photo data null");
  	    }    	
  	}
      else {
    	  // Other codes reach the subclass only when no download is running; in every case false
    	  // is returned.
    	  if(!downloading)
    		  handleSpecificRequestCode(requestCode, resultCode, data);
    	  return res;
      }
      
	      res = true;
	    }
  	  return res;
    }
    
    /**
     * Empty by default; subclasses can override it to move on once a photo has been chosen.
     */
    protected void goToNextActivity() {
	}

	public boolean isDownloading() {
    	return downloading;
    }
    
    public void hideDialogHeader() {
    	findViewById(R.id.pickphoto_header).setVisibility(View.GONE);
    }
    
    public void showDialogHeader() {
    	findViewById(R.id.pickphoto_header).setVisibility(View.VISIBLE);
    }
    
    /**
     * Copies photoUri into filename off the UI thread; on success it hands the file to the
     * preview, and on failure it resets the selection.
     */
    private class DownloadPhoto extends AsyncTask<Void, Void, Void> {
		
		private Uri photoUri = null;
		private String filename = null;
		
		public DownloadPhoto(Uri uri, String filename) {
			this.photoUri=uri;
			this.filename = filename;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			final boolean correct = ImageUtils.downloadImage(getContext(), photoUri.toString(), filename);
			if(correct){
				Utils.log_d(TAG, "Downloaded");
			}
			else {
				Utils.log_d(TAG, "Not downloaded");
				// On failure, cancel makes AsyncTask call onCancelled instead of onPostExecute.
				cancel(true);
			}

			return null;
		}
		
		@Override
		protected void onCancelled(Void result){
			// The selection is reset, and the spinner is hidden only if the preview panel is still
			// visible.
			downloading = false;
			selected_photo_url = "";
			Toast.makeText(getContext(), getContext().getString(R.string.error_short), Toast.LENGTH_SHORT).show();
			Utils.log_d(TAG, "Canceled");
			if(findViewById(R.id.preview_panel).getVisibility() == View.VISIBLE) {
				findViewById(R.id.preview_progress).setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			findViewById(R.id.preview_progress).setVisibility(View.GONE);
			Utils.log_d(TAG, "Post");
			// The url switches to the finished copy; it is previewed at once only if the preview
			// panel is visible, and otherwise it loads on the next onStart or show.
			selected_photo_url = filename;
			downloading = false;
			if(findViewById(R.id.preview_panel).getVisibility() == View.VISIBLE) {
				loadPhotoPreview(filename);
			}
			
		}
	}
    
    protected void showToastDownloading() {
		// Builds the "downloading" and "please wait" strings into one toast, joined by a space.
		Toast.makeText(getContext(), new StringBuilder(getContext().getString(R.string.downloading))
				.append(" ")
				.append(getContext().getString(R.string.please_wait))
				.toString(),
				Toast.LENGTH_SHORT).show();	
	}
    
    
    protected void showToastSelectPhoto() {
		// Long toast asking the user to select a photo first.
		Toast.makeText(this.getContext(), this.getContext().getString(R.string.select_photo_first), Toast.LENGTH_LONG).show();	
	}
}
