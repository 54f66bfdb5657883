/*
 * Dialog for an effect that previews the chosen photo and lets the user continue to the Adjust
 * screen, mark the effect as a favorite or open its category. It reads and writes the OptionsBox
 * singleton: effect details fill the info views, and photos picked from the gallery, camera or
 * Facebook are stored in selected_photo_url through setNewImageInfo. When the owner is Main,
 * next() starts Adjust for a result and dismisses; for any other owner, the owner is cast to
 * Adjust and given the photo directly. A locked effect hides the favorite box and shows a lock
 * that opens the full-version dialog.
 */
package com.pridavio;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotra.components.dialogs.FullVersionDialogAdvanced;
import com.obvotra.components.dialogs.PickPhotoDialogAbs;
import com.obvotra.components.images.ImageLoader;
import com.obvotra.components.images.LoaderImageView;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Favorites;
import com.obvotra.components.utils.Utils;

import java.util.Locale;

public class PickPhotoDialog extends PickPhotoDialogAbs {

	private OptionsBox ob;
	private static final String TAG="PickPhotoDialog";
	/**
	 * Set by the constructor; it decides between the favorite and info controls and the lock
	 * prompt.
	 */
	private boolean locked=false;;
	LinearLayout effect_info;

	ImageLoader imageLoader;

	View buttons_panel;
	View preview_panel;
	private Button btnFavorite;

	/**
	 * Run directly after a favorite is removed here, and passed to Favorites.addFavorite on add;
	 * may be null.
	 */
	private Runnable runFavs;
	private Button btnGo;
	/**
	 * Request code used to start Adjust; handleSpecificRequestCode dismisses the dialog when it
	 * returns.
	 */
	public static final int GO=11;
	private Button btnCat;
	LoaderImageView lens;

	/* SET PREVIEW IMAGE ON FULL SCREEN */
	public PickPhotoDialog(Activity a, String effid, String title, boolean locked, String image_url, boolean downloading, Runnable runFavs,boolean preview,int theme) {
		super(a,effid,title,"",image_url,downloading,preview,theme);
		this.runFavs=runFavs;
		this.locked=locked;

		// The fields are assigned before this call because setPreview reads locked through
		// setFavorites and setInfoButton.
		updateDialogSpecific();

	}

	public void updateDialogSpecific(){

		initializeOptionsBox();
		setPreview();
	}

	private void initializeOptionsBox() {
		// Binds the singleton lazily; setPreview and getThumbUrl need ob to be set before they
		// read it.
		if (ob == null) {
			ob = OptionsBox.getInstance();
		}
	}

	private void setPreview() {

		Display display =  (getOwnerActivity()).getWindowManager().getDefaultDisplay(); 

		effect_info = (LinearLayout) findViewById(R.id.effect_linear);

		buttons_panel = findViewById(R.id.buttons_layout);        
		preview_panel = findViewById(R.id.preview_panel);


		lens = (LoaderImageView) findViewById(R.id.frame_top); 


		// Title, uses, likes, category, thumbnail and the favorite and info controls are filled
		// only when the owner is Main; for any other owner these views keep their inflated state.
		if (getOwnerActivity() instanceof Main) {
			//some effects are not from the web e.g. the lens
			/*title_effect*/TextView titleView =(TextView) findViewById(R.id.title_effect);
			if (ob.title!=null && !ob.title.equals("")) {
				titleView.setText(ob.title);
			}
			else {
				titleView.setText("");
			}

			//some effects are not from the web e.g. the lens
			TextView usesView = (TextView) findViewById(R.id.uses);
			// Uses that are blank or a single space hide the line; otherwise the count is followed
			// by the localized suffix.
			if (ob.uses!=null && !ob.uses.equals("") && !ob.uses.equals(" "))
				/*add uses info*/usesView.setText(ob.uses+" "+getOwnerActivity().getString(R.string.total_uses));
			else
				usesView.setVisibility(View.GONE);

			//some effects are not from the web e.g. the lens 
			TextView likesView= (TextView) findViewById(R.id.likes);
			if (ob.likes!=null && !ob.likes.equals(""))
				/*add likes info*/likesView.setText(ob.likes+" "+getOwnerActivity().getString(R.string.facebook_likes));
			else 
				likesView.setVisibility(View.GONE);		        

			//categorie button
			Button categoryButton =(Button) findViewById(R.id.category);
			if (ob.category!=null && !ob.category.equals(""))
				/*add category info*/categoryButton.setText(ob.category);
			else
				categoryButton.setVisibility(View.GONE);		        

			int dh = Utils.getHeightOverrided(display);
			if (ob.thumb != null) {
				// Thumbnail and info are shown in landscape (rotation 90 or 270), in rotation 180,
				// or in rotation 0 when the height exceeds 600 px. At rotation 0 a height of 800
				// shows them and 480 hides them.
				if ((dh > 600 && display.getRotation() == Surface.ROTATION_0) || display.getRotation() == Surface.ROTATION_180 || display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
					effect_info.setVisibility(View.VISIBLE);
					// A new ImageLoader is created each time the preview is set up and loads the
					// effect thumbnail into the lens view.
					imageLoader = new ImageLoader(getOwnerActivity().getApplicationContext(), true);  
					imageLoader.displayImage(ob.thumb, getOwnerActivity(), lens);
				} else {
					lens.setVisibility(View.GONE);
					effect_info.setVisibility(View.GONE);
				}
			}

			setFavorites();

			setInfoButton();

		}
	}

	/**
	 * The checkbox's initial state comes from Favorites; each tap flips it, shows a toast and
	 * updates the stored favorites.
	 */
	public void setFavorites() {
		if (!locked) {
			//favorites button
			final CheckBox favoriteIcon =(CheckBox) findViewById(R.id.favorite_icon);
			favoriteIcon.setVisibility(View.VISIBLE);
			findViewById(R.id.favorite_icon).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox favoriteIcon =(CheckBox) findViewById(R.id.favorite_icon);
					// Toggle the favorite state of the effect
					if (Favorites.isFavorite(ob.effid, getOwnerActivity())) {
						Favorites.rmFavorite(ob.effid, getOwnerActivity());                    
						Toast.makeText(getOwnerActivity(), getOwnerActivity().getString(R.string.removed), Toast.LENGTH_SHORT).show();
						favoriteIcon.setChecked(false);
						// runFavs runs here only on removal; on add it is handed to
						// Favorites.addFavorite.
						if (runFavs != null) {
							runFavs.run();
						}

					} else {
						Favorites.addFavorite(ob.effid, getOwnerActivity(),Constants.QueryPridaVio,runFavs);
						Toast.makeText(getOwnerActivity(), getOwnerActivity().getString(R.string.added), Toast.LENGTH_SHORT).show();
						favoriteIcon.setChecked(true);
					}

				}
			});
			if (Favorites.isFavorite(ob.effid, getOwnerActivity())) {
				favoriteIcon.setChecked(true);
			} 
			else {
				favoriteIcon.setChecked(false);
			}
		} else {
			View favoriteIcon = (findViewById(R.id.favorite_icon));
			favoriteIcon.setVisibility(View.GONE);
		}

	}

	/**
	 * Unlocked effects get a description toggle; locked ones get a lock button that closes this
	 * dialog before opening the full-version dialog.
	 */
	public void setInfoButton() {
		Utils.log_d(TAG, "locked: "+locked);
		if (!locked) {
			findViewById(R.id.effect_locked).setVisibility(View.GONE);

			findViewById(R.id.effect_description).setVisibility(View.VISIBLE);
			findViewById(R.id.effect_description).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Utils.log_d("onclickPREVIEW", "ENTRO");

					
					// preview is the base-class flag: when true, the info block is hidden and the
					// photo preview is reloaded from the singleton; when false, the info block
					// takes the place of the buttons and preview panels.
					if(preview)
					{
						effect_info.setVisibility(View.GONE);

						preview=false;
						loadPhotoPreview(ob.selected_photo_url);
					}
					else {
						Utils.log_d("PERFOMCLICK","ENTRO");
						//we hide the rest of layouts
						preview=true;
						
						effect_info.setVisibility(View.VISIBLE);

						buttons_panel.setVisibility(View.GONE);
						preview_panel.setVisibility(View.GONE);
					
					
					}
				}
			});

		} else {

			findViewById(R.id.effect_description).setVisibility(View.GONE);
			findViewById(R.id.effect_locked).setVisibility(View.VISIBLE);
			findViewById(R.id.effect_locked).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();

					FullVersionDialogAdvanced.showLockedDialog(getOwnerActivity(), Constants.MarketSuperPhotoFull, getOwnerActivity().getString(R.string.get_full_version2), "* "+getOwnerActivity().getString(R.string.get_full_version_3000)+"\n\n* "+
							getOwnerActivity().getString(R.string.get_full_version_noAds)+"\n\n* "+
							getOwnerActivity().getString(R.string.get_full_version_videoHD));


				}                
			});
		}
	}



	/**
	 * Linear search by equals that returns the first matching index, or logs and returns -1; for
	 * example, "b" in {"a","b"} gives 1.
	 */
	protected int getPosition(String value,String[] array)
	{
		for (int i=0;i<array.length;i++){
			if (array[i].equals(value))
				return i;
		}
		Utils.log_e("pickphoto", "not found "+ value);

		return -1;
	}

	/**
	 * Ignores effid and returns the thumbnail of the effect currently held in the singleton.
	 */
	public String getThumbUrl(String effid) {
		initializeOptionsBox();
		return ob.thumb;
	}


	private void go() {
		// While a download is running, only a toast is shown and the dialog stays open.
		if(downloading) {  
			showToastDownloading();
		}
		else
		{	
			Intent goIntent = new Intent(getContext(), Adjust.class);

			goIntent.putExtra("chosenPhoto", ob.selected_photo_url);
			goIntent.putExtra("chosenEffect", ob.effid);
			goIntent.putExtra("chosenEffectName", ob.title);
			goIntent.putExtra("chosenEffectTt", ob.tt);

			// Started from the owner activity, so the result reaches the owner under GO.
			this.getOwnerActivity().startActivityForResult(goIntent, GO);

			dismiss();
		}
	}


	/**
	 * Binds the go button to next() and the category button to switching Main to that category;
	 * the category is lowercased with Locale.US, looked up in Main.IDCATS, and position 0 is used
	 * when it is absent.
	 */
	public void setSpecificButtons() {

		btnGo = (Button) findViewById(R.id.preview_go);
		btnGo.setVisibility(View.VISIBLE);
		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.log_d("GO",ob.en_video+"");
				next();
			}
		});

		btnCat =(Button) findViewById(R.id.category);
		btnCat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = getPosition(ob.category.toLowerCase(Locale.US),Main.IDCATS);
				if (position == -1)
					position = 0;

				((Main)getOwnerActivity()).childListener(Main.CHOOSE_CAT,position);
				dismiss();

			}
		});

	}

	/**
	 *Override this method to handle your own requests on subclasses
	 * 
	 * */
	public void handleSpecificRequestCode(int request,int resultCode,Intent data)
	{
		// GO means Adjust has returned, so the dialog closes; the request code is still logged and
		// checked below.
		if (request == GO)
		{
			dismiss();
		}
		Utils.log_d(TAG,"Request:"+request);
		Utils.log_d(TAG, "handleSpecificRequestCode: "+getOwnerActivity().getLocalClassName());
		// photo picked from camera, gallery or Facebook
		if (request == GALLERY || request == CAMERA || request == FACEBOOK) {

			// A freshly picked photo moves straight on, just as a tap on go would.
			next();

		}

	}

	/**
	 * Stores the picked image path in the singleton, fetching the singleton first if this runs
	 * before initializeOptionsBox.
	 */
	public void setNewImageInfo(String path) {
		if (ob==null)
			ob = OptionsBox.getInstance();
		Utils.log_i("PickPhotoDialog", "path "+path);
		ob.setNewImageInfo(path);
	}

	/**
	 * This dialog uses no masks: loadMask returns null, getMaskIndex returns -1, and the clear
	 * methods do nothing.
	 */
	@Override
	public String loadMask() {      
		return null;
	}

	@Override
	public int getMaskIndex() {
		return -1;
	}

	@Override
	public void clearMask() {
	}

	@Override
	protected void goToNextActivity() {
		next();		
	}

	@Override
	public void clearAndDeleteMask(String mask_url) {
	}

	/**
	 * When the owner's local class name is "Main", a non-empty photo is required before go();
	 * otherwise the owner is cast to Adjust and receives the photo directly unless a download is
	 * still running.
	 */
	private void next()
	{
		if (getOwnerActivity().getLocalClassName().equals("Main")){
			if (ob.selected_photo_url!=null && !ob.selected_photo_url.equals("")) {
				go();
			} else {
				showToastSelectPhoto();
			}

		} else {
			if(!isDownloading()) {
				((Adjust) getOwnerActivity()).fromGalleryCameraFacebook(ob.selected_photo_url);
			}
			else {
				showToastDownloading();
			}

		}
	}
	
	
}
