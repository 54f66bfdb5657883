/*
 * Stacks a hidden progress spinner and a MaximizedImageView in one frame, and fills the image from
 * the shared BitmapHelper cache by key. setImageBitmap(String) remembers the key. It shows a
 * cached bitmap at once, or registers an observer that sets the bitmap once it is loaded.
 * forceReload, getDrawable and destroy reuse the remembered key, and destroy must come last
 * because it drops the image view.
 */
package com.obvotra.components.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.BitmapObserver;
import com.obvotra.components.images.wasp.BitmapUtils;
import com.obvotra.components.utils.Utils;

/**
 * LoaderImageView contains an ImageView and a Spinner
 */
public class LoaderImageView extends FrameLayout {
	public ProgressBar mSpinner;
	private ImageView mImage;
	private Context mContext;
	private String resCache;
	private boolean maximize = true;
	/**
	 * This is null when the image view is built, so the overlay reaches it only through
	 * setOverlayBg.
	 */
	private View overlay_bg = null;

	public LoaderImageView(Context context) {
		super(context);
		instantiate(context);

	}

	public LoaderImageView(Context context, AttributeSet attrSet){
		super(context,attrSet);
		instantiate(context);
	}

	public void instantiate(Context context){
		mContext = context;

		mImage = new MaximizedImageView(mContext, overlay_bg);

		// 50 by 50 pixels, centered over the image.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, 50);
		params.gravity = Gravity.CENTER;
		mSpinner= new ProgressBar(mContext);
		mSpinner.setLayoutParams(params);
		mSpinner.setIndeterminate(true);
		addView(mSpinner);
		mSpinner.setVisibility(View.GONE);
		// Added after the spinner, so the image is drawn on top of it.
		addView(mImage);
		setVisibility(View.VISIBLE);
	}

	public void setMaximize(boolean maximize){
		this.maximize = maximize;
	}

	public void setOverlayBg(View bg){
		this.overlay_bg = bg;

		((MaximizedImageView)mImage).setOverlayBg(overlay_bg);
	}

	public void setImageBitmap(String resource) {
		BitmapHelper bh = BitmapHelper.getInstance();
		Bitmap bitmap = bh.getBitmap(resource);
		// Kept so that forceReload, getDrawable and destroy can look up the same key.
		resCache = resource;

		if(BitmapUtils.isBitmapValid(bitmap)){
			mImage.setImageBitmap(bitmap);
		}else { 
			Utils.log_i("loaderimage", "observer " + mImage + " url " + resource + " mContext " + mContext);
			// The Handler binds to the calling thread, and the observer sets the bitmap on that
			// thread once it is loaded.
			BitmapObserver observer = new BitmapObserver(mImage, resource,new Handler());
			bh.registerBitmapObserver(mContext, observer);
		}
		
		mImage.setVisibility(View.VISIBLE);


		invalidate();
	}

	/**
	 * Scales red, green and blue by contr and leaves alpha as is. E.g. contr 1.5 turns a channel
	 * value of 100 into 150, and 200 into 300, which drawing clamps to 255.
	 */
	public ColorMatrix matrixContr(float contr){
		ColorMatrix cm = new ColorMatrix();
		cm.set(new float[] { contr, 0, 0, 0, 0, 
				0, contr, 0, 0, 0, 
				0, 0, contr, 0, 0, 
				0, 0, 0, 1, 0 });

		return cm;
	}


	/**
	 * Follows the same path as setImageBitmap(String) with the remembered key, and also hides the
	 * overlay background.
	 */
	public void forceReload(){
		BitmapHelper bh = BitmapHelper.getInstance();
		Bitmap bitmap = bh.getBitmap(resCache);
		if(BitmapUtils.isBitmapValid(bitmap)){
			mImage.setImageBitmap(bitmap);
			Utils.log_i("loaderimage", "reloaded " + bitmap + " url " + resCache);
		}else{
			BitmapObserver observer = new BitmapObserver(mImage, resCache,new Handler());
			Utils.log_i("loaderimage", "reload observer " + mImage + " url " + resCache + " mContext " + mContext);
			bh.registerBitmapObserver(mContext, observer);
		}
		mImage.setVisibility(View.VISIBLE);
		((MaximizedImageView)mImage).hideBg();

		invalidate();
	}

	public void setImageResource(int resId){
		mImage.setImageResource(resId);
	}


	public void setScaleTypeMatrix(){
	}

	public void setCenterCrop() {
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public boolean isLoaded(){
		return mImage.getDrawable()!=null;
	}

	public Drawable getDrawable(){
		Drawable d = mImage.getDrawable();
		// An empty view triggers one retry from the cache; if the bitmap is still missing, null is
		// returned.
		if(d==null){
			Utils.log_e("getDrawable","problem getting drawable "+resCache);
			BitmapHelper bh = BitmapHelper.getInstance();
			Bitmap bitmap = bh.getBitmap(resCache);
			if(BitmapUtils.isBitmapValid(bitmap)){
				mImage.setImageBitmap(bitmap);
				mImage.setVisibility(View.VISIBLE);
			}
		}
		return mImage.getDrawable();
	}

	public void setAlpha(int alpha){
		mImage.setAlpha(alpha);
	}

	/**
	 * Recycles the shown bitmap, unless it is the one the shared cache holds for the resource
	 * (other views may show it), and drops the image view; methods that touch mImage fail
	 * afterwards.
	 */
	public void destroy(){
		Bitmap bmp = null;
		BitmapDrawable b = null;
		if (mImage != null && mImage.getDrawable() instanceof BitmapDrawable) {
			b = (BitmapDrawable) mImage.getDrawable();
		}
		if (b != null) {
			bmp = b.getBitmap();
		}
		if (bmp != null && bmp != BitmapHelper.getInstance().getBitmap(resCache)) {
			bmp.recycle();
		}

		mImage = null;
		mContext=null;
	}


	public void setScaleType(ImageView.ScaleType scaleType) {
		mImage.setScaleType(scaleType);

	}

	public void setImageBitmap(Bitmap bmp) {
		// Hides the spinner, so this call ends a setSpinner state.
		mSpinner.setVisibility(View.GONE);
		mImage.setImageBitmap(bmp);
		mImage.setVisibility(View.VISIBLE);
	}

	public void hideImage() {
		// INVISIBLE rather than GONE keeps both children in the layout while they are hidden.
		mImage.setVisibility(View.INVISIBLE);
		mSpinner.setVisibility(View.INVISIBLE);

	}

	public void setSpinner() {
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.INVISIBLE);
	}

}
