/*
 * Image view that can outline a caller-supplied rectangle with a dashed rounded border while
 * loaded and selected, and can show a remove-button bitmap centered on that rectangle's top-left
 * corner. The outline and button are drawn before super.onDraw, so the image draws on top of them.
 * imgClick, borderImageClick and closeButtonClick test a touch against the rectangle, a band
 * around its edge and the button area. select and deselect redraw only when the state changes.
 */
package com.obvotra.components.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obvotra.components.R;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.utils.Utils;

public class SelectionCloseView extends ImageView {

	private static final String TAG = "SelectionCloseView";
	private Bitmap removeButton;
	public int img_height;
	public int img_width=0;
	private RectF r = new RectF();
	private boolean showRemoveIcon = false;
	/**
	 * Semi-transparent white stroke, dashed 10 px on and 20 px off.
	 */
	Paint dashPaint;
	private boolean selected = true;
	private boolean loaded = true;

	public SelectionCloseView(Context context) {
		super(context);
		dashPaint = new Paint();
		dashPaint.setARGB(180, 255, 255, 255);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeWidth(Utils.dpToPixels(context, 2));
		dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
		removeButton = BitmapHelper.getInstance().decodeResource(context.getResources(), R.drawable.remove_btn);
	}

	/**
	 * This constructor loads no remove bitmap and uses a 5 px stroke, but it leaves showRemoveIcon
	 * false, so the button code paths are never reached.
	 */
	public SelectionCloseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dashPaint = new Paint();
		dashPaint.setARGB(180, 255, 255, 255);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeWidth(5);
		dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
	}

	public SelectionCloseView(Context context, boolean remove_icon)
	{
		// Delegates to the one-argument constructor so removeButton is loaded whenever the icon
		// can be shown.
		this(context);
		showRemoveIcon = remove_icon;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(loaded && selected) {
			canvas.drawRoundRect(r, 10, 10, dashPaint);
			if(showRemoveIcon)
			{
				// Half the bitmap size is subtracted: a 40 px bitmap with r.left at 100 is drawn
				// from 80 to 120.
				canvas.drawBitmap(removeButton, r.left - removeButton.getWidth()/2, r.top - removeButton.getHeight()/2, null);
			}
		}
		super.onDraw(canvas);
	}


	/**
	 * Keeps the caller's RectF itself, so the caller's later edits change drawing and hit tests,
	 * and no redraw is requested here.
	 */
	public void setImageRect(RectF r){
		this.r=r;
	}

	public void load(){
		loaded=true;
		invalidate();
	}

	public void select() {
		if(!selected){
			selected = true;
			invalidate();
		}
	}

	public void deselect() {
		if(selected){
			selected = false;
			invalidate();
		}
	}

	/**
	 * Any exception is swallowed and counts as a miss.
	 */
	public boolean imgClick(MotionEvent me){
		boolean hit = false;
		try {
			if (r.contains(me.getX(), me.getY()))
				hit = true;
		}catch (Exception e){}
		return hit;
	}

	public boolean borderImageClick(MotionEvent me) {
		boolean hit = false;
		try {
			// The border band reaches 10 px either side of each edge: r (100,100,300,300) gives
			// outer (90,90,310,310) and inner (110,110,290,290), so a touch at (95,200) hits and
			// one at (200,200) misses. If r is under 20 px across, the inner rect is inverted,
			// contains nothing, and the whole outer rect counts.
			RectF r_out = new RectF(r.left-10, r.top-10, r.right+10, r.bottom+10);
			RectF r_in = new RectF(r.left+10, r.top+10, r.right-10, r.bottom-10);
			float x = me.getX();
			float y = me.getY();
			Utils.log_d("lookingfortheborder", "me x "+me.getX() + " y" + me.getY());
			Utils.log_d("lookingfortheborder", "out rect "+r_out.left+ " "+r_out.top+ " "+r_out.right+ " "+r_out.bottom );
			Utils.log_d("lookingfortheborder", "in rect "+r_in.left+ " "+r_in.top+ " "+r_in.right+ " "+r_in.bottom );
			if(r_out.contains(x, y) && !r_in.contains(x, y)){
				Utils.log_d(TAG, "HIT BORDER!!!!!!");
			}
			if ((r_out.contains(x, y) && !r_in.contains(x, y)))
				hit = true;
		}catch (Exception e){}
		return hit;
	}

	/**
	 * Tests the same area the bitmap is drawn in; it requires selected but not loaded.
	 */
	public boolean closeButtonClick(MotionEvent me) {
		boolean hit = false;
		try {
			if (showRemoveIcon && selected) {
				RectF c = new RectF();
				float left = r.left - removeButton.getWidth() / 2;
				float top = r.top - removeButton.getHeight() / 2;
				float right = left + removeButton.getWidth();
				float bottom = top + removeButton.getHeight();
				c.set(left, top, right, bottom);
				Utils.log_d("lookingfortheclosebutton", "me x " + me.getX() + " y" + me.getY() + " close rect " +
						left + " " + top + " " + right + " " + bottom);
				if (c.contains(me.getX(), me.getY())) {
					Utils.log_d(TAG, "HIT CLOSE!!!!!!");
				}
				hit = c.contains(me.getX(), me.getY());
			}
		}catch (Exception e){}
		return hit;
	}
}
