/*
 * Lets the user choose a photo from the gallery, take one with the camera, or get one from the Fb
 * activity, then passes its path on. onCreate and onConfigurationChanged pick a portrait or
 * landscape layout from the display rotation and wire the three buttons. The "from" extra selects
 * how a result is delivered: when it is 12, the path goes back to the caller through setResult and
 * the activity finishes. For any other value, next_activity, which subclasses are to provide
 * through setNext_activity, is started with the incoming extras plus chosenPhoto and whereFrom.
 * selectedImage carries the camera output URI across the capture and through saved instance state.
 */
package com.obvotra.components.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvotra.components.R;
import com.obvotra.components.facebook.Fb;
import com.obvotra.components.utils.Utils;

/**
 * helper class to handle the user choice of selecting a photo from the device
 */
public abstract class PickPhotoActivity extends ActionBarActivity{
	private Button btnGallery;
	private Button btnFacebook;
	private Button btnCamera;
	/**
	 * Holds the gallery result URI or the MediaStore URI the camera writes to. It is saved and
	 * restored so it survives the activity being recreated while the camera app is in front.
	 */
	public Uri selectedImage;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int GALLERY = 0;
	private static final int CAMERA = 1;
	private static final int FACEBOOK = 2;
	private String chosenEffect = null;
	private String chosenEffectTt;
	private String chosenEffectU;
	int index;
	/**
	 * Target started after a pick when from is not 12. It must be set before a result arrives in
	 * that mode.
	 */
	public Class<?> next_activity=null;

	public Uri uriPhoto;

	private void setBtnGallery() {
		btnGallery = (Button) this.findViewById(R.id.gallery);
		btnGallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
				i.setType("image/*");
				startActivityForResult(i,GALLERY);              
			}
		});   
	}

	private void setBtnFacebook() {  
		btnFacebook = (Button) this.findViewById(R.id.facebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {     
				Intent myIntent = new Intent(getBaseContext(), Fb.class);
				startActivityForResult(myIntent,FACEBOOK);              
			}
		});    
	}

	private void setBtnCamera() {
		btnCamera = (Button) this.findViewById(R.id.camera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {     
				
				try {
					// Inserts a MediaStore row first and passes its URI as EXTRA_OUTPUT, so the
					// camera writes there. The CAMERA branch resolves the path from selectedImage,
					// not from the returned intent.
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, "image.jpg");
					values.put(MediaStore.Images.Media.DESCRIPTION,"");

					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					selectedImage = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
					startActivityForResult(intent, CAMERA);
				} catch (Exception e) {
					Utils.log_e("PickPhoto", "Error in selecting image");
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		// Rotation 0 or 180 uses the portrait layout, anything else the landscape one. Replacing
		// the content view brings the camera button back, so it is hidden again below, and its
		// new buttons are wired again.
		if(display.getRotation()==Surface.ROTATION_0 ||display.getRotation()==Surface.ROTATION_180)
			setContentView(R.layout.pick_photo);
		else
			setContentView(R.layout.pick_photo_land);

		if (!Utils.hasCamera(this))
			this.findViewById(R.id.camera).setVisibility(View.GONE);

		setBtnGallery();
		setBtnCamera();
		setBtnFacebook();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("selectedImage", selectedImage);
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

		selectedImage = inState.getParcelable("selectedImage");
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		Display display=Utils.fullscreen(PickPhotoActivity.this);
		
		if(display.getRotation()==Surface.ROTATION_0 ||display.getRotation()==Surface.ROTATION_180)
			setContentView(R.layout.pick_photo);
		else
			setContentView(R.layout.pick_photo_land);

		Utils.setTitleSupport(this,getString(R.string.choose_photo),0);

		// Reads the same key as onRestoreInstanceState, so the URI is available right after
		// onCreate.
		if (savedInstanceState != null)
			selectedImage = savedInstanceState.getParcelable("selectedImage");

		if (!Utils.hasCamera(PickPhotoActivity.this))
			this.findViewById(R.id.camera).setVisibility(View.GONE);

		Bundle b = getIntent().getExtras();
		// getInt gives 0 when the extra is absent, replacing the field's default of 1.
		from = b.getInt("from");

		// When from is 12 only index is read; otherwise the chosen-effect extras are read instead.
		if(from != 12) {
			chosenEffect = b.getString("chosenEffect");

			chosenEffectTt = b.getString("chosenEffectTt");
			chosenEffectU = b.getString("chosenEffectU");
		} else {
			index = b.getInt("index");
		}
		
		setBtnGallery();
		setBtnCamera();
		setBtnFacebook();
		
	}

	int from = 1;

	abstract public void setNext_activity(Class<?> next_activity);

	/**
	 * Only RESULT_OK is handled. A cancelled pick leaves this activity open to choose again.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == GALLERY) {
				selectedImage = data.getData();
				Utils.log_i("main", "selected image "+selectedImage);

				try {

					// An empty string from getTempOnlineContent means the path is resolved from
					// the URI with getImagePath instead.
					String tempImagePath = Utils.getTempOnlineContent(this, selectedImage);
					String image_path;
					if(tempImagePath.equals("")) {
						image_path = Utils.getImagePath(this, selectedImage);
					} else {
						image_path = tempImagePath;
					}

					if(from != 12) {
						Intent myIntent = new Intent(this, next_activity);
						// Incoming extras are copied first, so the chosenPhoto and whereFrom added
						// next override any incoming values with the same keys.
						myIntent.putExtras(getIntent());
						myIntent.putExtra("chosenPhoto", image_path);
						myIntent.putExtra("whereFrom", 2);

						startActivity(myIntent);
					} else {
						Intent myIntent = new Intent();
						myIntent.putExtras(getIntent());
						myIntent.putExtra("chosenPhoto", image_path);
						myIntent.putExtra("whereFrom", 2);

						setResult(Activity.RESULT_OK, myIntent);
						finish();
					}

				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.select_error), Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			if (requestCode == CAMERA) {
				try {
					fromCamera = true;
					if(from != 12) {
						Intent myIntent = new Intent(this, next_activity);
						myIntent.putExtras(getIntent());
						myIntent.putExtra("whereFrom", 2);

						myIntent.putExtra("chosenPhoto", Utils.getImagePath(this,selectedImage));
						startActivity(myIntent);
					} else {
						Intent myIntent = new Intent();
						myIntent.putExtra("chosenPhoto", Utils.getImagePath(this,selectedImage));
						myIntent.putExtra("whereFrom", 2);
						// Here the incoming extras are copied last, so an incoming chosenPhoto or
						// whereFrom would override the values just set.
						myIntent.putExtras(getIntent());

						setResult(Activity.RESULT_OK, myIntent);
						finish();
					}
				} catch (Exception e) {
					Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			if (requestCode == FACEBOOK) {
				if(from != 12) {
					Intent myIntent = new Intent(this, next_activity);
					myIntent.putExtras(getIntent());
					myIntent.putExtra("whereFrom", 2);
					// The Fb activity returns a ready path in its chosenPhoto extra, so no URI is
					// resolved. The from-12 branch below adds no whereFrom of its own.
					myIntent.putExtra("chosenPhoto", data.getStringExtra("chosenPhoto"));              

					startActivity(myIntent);
				} else {
					Intent myIntent = new Intent();
					myIntent.putExtras(getIntent());
					myIntent.putExtra("chosenPhoto", data.getStringExtra("chosenPhoto"));              

					setResult(Activity.RESULT_OK, myIntent);
					finish();
				}
			}
		}
	}

	Boolean fromCamera = false;

	ImageView view;
	PointF start = new PointF();
	PointF end = new PointF();
	Float scale = 1f;
	Matrix oldMatrix = new Matrix();
	Matrix matrix = new Matrix();

	Toast t = null;
}
