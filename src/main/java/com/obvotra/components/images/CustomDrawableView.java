/*
 * Shows one photo as a movable, zoomable, rotatable, flippable and colour-adjusted layer inside an
 * ImageView, and can save it as a JPEG. A load method decodes or takes a bitmap, fits it to a
 * display box, and keeps a display-sized copy in bmp_scaled. The effect setters store a value and
 * call applyEffects. applyEffects redraws bmp_scaled through a ColorMatrix into alteredBitmap and
 * rebuilds matrix_img from the position, zoom, flip, rotation, stretch and skew fields. onDraw
 * maps the image bounds through that matrix to draw the selection outline, either itself or
 * through a separate SelectionCloseView overlay. The save methods write the image to a file, with
 * or without the same effects baked in.
 */
package com.obvotra.components.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvotra.components.R;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.utils.Masks;
import com.obvotra.components.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomDrawableView extends ImageView {

	/**
	 * Full decoded source; bmp_scaled is its display-sized copy, and every colour pass and save
	 * starts from that copy.
	 */
	public Bitmap bmp;
	public Bitmap bmp_scaled;
	/**
	 * Colour-filtered render of bmp_scaled that is actually displayed; rebuilt by each
	 * applyEffects call.
	 */
	private Bitmap alteredBitmap;
	/**
	 * Output bitmap of the four-argument save; recycled and cleared once written.
	 */
	private Bitmap finalBitmap;

	/**
	 * applyEffects centres the image on (x0, y0) in view pixels; loadDrawable instead sets it to
	 * the top-left corner of the centred image.
	 */
	public int x0, y0;
	public int img_width, img_height;
	/**
	 * Fit factor chosen by the last load call, from source bitmap size to img_width by img_height.
	 */
	public float scale;
	public String photoPath;

	public Matrix matrix_img;

	Paint darknessPaint;
	ColorMatrix colormatrix;
	public Boolean menuOn = false;
	public Boolean selected = false;

	final int color_2 = 0xff0011aa;
	RectF r;

	SelectionCloseView front_selection = null;
	Canvas selection_canvas = new Canvas();
	Paint paint = new Paint();
	Paint dashPaint = new Paint();
	Paint paint_frame = new Paint();
	private Bitmap removeButton;

	public int rot = 0;
	/**
	 * Zoom factors: sscale multiplies height together with flipv, rscale multiplies width together
	 * with fliph.
	 */
	public float sscale = 1;
	float rscale = 1;
	/**
	 * Flip signs, always 1 or -1, used as the sign of the matrix scale.
	 */
	public int fliph = 1, flipv = 1;
	/**
	 * bright is a colour offset and contr a colour multiplier. For sat, 1 leaves colours unchanged
	 * and 0 is grey. The skew fields go to Matrix.postSkew.
	 */
	public float bright = 1, skewh = 0, skewv = 0, contr = 1, sat = 1;
	public int alpha = 255;

    public Masks.Mask mask;

	/**
	 * Gates outline drawing in onDraw until a load method has set img_width, img_height and r.
	 */
	boolean loaded = false;
	/**
	 * Outline rectangle: the mapped image bounds padded by 10 px on each side.
	 */
	RectF rr = new RectF();
	public float hue = 0;

	private boolean showDashedLine = false;
	private boolean showRemoveIcon = false;
	
	/**
	 * Extra stretch factors multiplied into the vertical and horizontal zoom by applyEffects.
	 */
	public float expandedHeight = 1;
	public float expandedWidth = 1;

	private FrameLayout frontSelectionLayout;
	
	public CustomDrawableView(Context context) {
		super(context);
		commmonInitialization(context);
	}
 
	public CustomDrawableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		commmonInitialization(context);
	}
    public void setMask(Masks.Mask m) {mask = m;}

    /**
     * Drops the bitmap references and detaches the overlay from its layout, if one was given;
     * bitmaps are not recycled here.
     */
    public void destroy() {
        if (bmp != null) {
            bmp = null;
        }
        if (bmp_scaled != null) {
            bmp_scaled = null;
        }

        if (alteredBitmap != null) {
            alteredBitmap = null;
        }

        if (finalBitmap != null) {
            finalBitmap = null;
        }

        if (frontSelectionLayout != null) {
            frontSelectionLayout.removeView(front_selection);
        }
    }

	/**
	 * With a front layout, the outline and remove button are drawn by a SelectionCloseView added
	 * on top of that layout; without one, onDraw draws them on this view's canvas.
	 */
	public CustomDrawableView(Context context, boolean dashed_line, boolean remove_icon, FrameLayout front_layout) {
		this(context);
		showDashedLine = dashed_line;
		showRemoveIcon = remove_icon;
		frontSelectionLayout = front_layout;
		if (frontSelectionLayout != null) {
			front_selection = new SelectionCloseView(context,true);
			front_layout.addView(front_selection);
		}
	}

	public CustomDrawableView(Context context, boolean dashed_line, boolean remove_icon) {
		this(context);
		showDashedLine = dashed_line;
		showRemoveIcon = remove_icon;
	}

	public CustomDrawableView(Context context, boolean dashed_line) {
		this(context, dashed_line, false);
	}

	/**
	 * Sets up the paints: the outline is 2 dp wide and dashed 10 px on, 20 px off. It also decodes
	 * the remove-button bitmap once for every later onDraw.
	 */
	private void commmonInitialization(Context context) {
		paint.setARGB(125, 75, 75, 75);
		paint.setAntiAlias(true);
		dashPaint.setColor(context.getResources().getColor(R.color.dashed_line_cdv_color));
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeWidth(Utils.dpToPixels(context, 2));
		dashPaint.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));
		matrix_img = new Matrix();
		matrix_img.setScale(1, 1);
		matrix_img.setRotate(0);
		darknessPaint = new Paint();
		colormatrix = new ColorMatrix();
		removeButton = BitmapHelper.getInstance().decodeResource(context.getResources(),R.drawable.remove_btn);
	}
	/**
	 * Builds a thumbnail whose longer side is 48 dp, keeping the aspect ratio with integer percent
	 * maths; returns null before any load.
	 */
	public Bitmap getThumb() {
		Bitmap ret = null;
		if (bmp_scaled != null) {
			int width = bmp_scaled.getWidth();
			int height = bmp_scaled.getHeight();
			if (width >= height) {
				// If 48 dp is 144 px and bmp_scaled is 400x300, percent = 14400/400 = 36, so
				// height becomes 36*300/100 = 108 and width 144.
				int percent = Utils.dpToPixels(getContext(),48)*100 / width;
				height = percent*height/100;
				width = Utils.dpToPixels(getContext(),48);
			}
			else {
				int percent = Utils.dpToPixels(getContext(),48)*100 / height;
				width = percent*width/100;
				height = Utils.dpToPixels(getContext(),48);
			}
			ret = ImageUtils.resizeBmp(bmp_scaled, width, height);
		}
		return ret;
	}
	/**
	 * Needs the overlay created by the front-layout constructor; front_selection is null
	 * otherwise.
	 */
	public void hideSelection() {
		front_selection.setVisibility(GONE);
	}

	public void showSelection() {
		front_selection.setVisibility(VISIBLE);
	}

	/**
	 * Makes this view a duplicate of src, offset by 20 px on both axes so it does not sit exactly
	 * on top of it. Bitmap fields share the same objects as src rather than copies.
	 */
	public void copy_from(CustomDrawableView src) {
		photoPath = src.photoPath;
		paint.set(src.paint);

		dashPaint.set(src.dashPaint);
		darknessPaint.set(src.darknessPaint);
		colormatrix.set(src.colormatrix);
		matrix_img.set(src.matrix_img);

		this.img_height = src.img_height;
		this.img_width = src.img_width;

		this.x0 = src.x0 + 20;
		this.y0 = src.y0 + 20;
		matrix_img.postTranslate(20,20);
		this.rot = src.rot;
		this.fliph = src.fliph;
		this.flipv = src.flipv;
		this.skewv = src.skewv;
		this.skewh = src.skewh;

		this.scale = src.scale;
		this.sscale = src.sscale;
		this.rscale = src.rscale;

		this.bright = src.bright;
		this.contr = src.contr;
		this.sat = src.sat;
		this.hue = src.hue;
		this.bmp = src.bmp;
		this.alpha = src.alpha;
		this.expandedHeight = src.expandedHeight;
		this.expandedWidth = src.expandedWidth;
		setAlpha(alpha);
		bmp_scaled = src.bmp_scaled;

		this.r = new RectF(0, 0, this.img_width, this.img_height);
		this.loaded = src.loaded;
		this.setImageBitmap(bmp_scaled);
		this.setImageMatrix(matrix_img);
		// Rebuilds alteredBitmap and matrix_img from the copied fields so the copy renders with
		// the same effects.
		applyEffects();
		this.invalidate();
	}
	
	//Copies data without calling applyEffects
	public void copy_data(CustomDrawableView src) {
		// A null src is ignored. Nothing visible changes: matrix, paints, displayed bitmap and
		// photoPath stay as they were.
		if (src != null) {
			this.x0 = src.x0;
			this.y0 = src.y0;
			this.rot = src.rot;
			this.fliph = src.fliph;
			this.flipv = src.flipv;
			this.skewv = src.skewv;
			this.skewh = src.skewh;

			this.scale = src.scale;
			this.sscale = src.sscale;
			this.rscale = src.rscale;

			this.bright = src.bright;
			this.contr = src.contr;
			this.sat = src.sat;
			this.hue = src.hue;
			this.bmp = src.bmp;
			this.alpha = src.alpha;
			this.expandedHeight = src.expandedHeight;
			this.expandedWidth = src.expandedWidth;
			this.r = new RectF(0, 0, this.img_width, this.img_height);
			this.loaded = src.loaded;
		}
	}
	/**
	 * d must be a BitmapDrawable because of the cast. The image is centred in the dw by dh box
	 * whose top-left corner is (x, y).
	 */
	public void loadDrawable(Drawable d, int dw, int dh, int x, int y,boolean iselected) {
		bmp = ((BitmapDrawable) d).getBitmap();
		// Only bitmaps larger than the box are shrunk, to 1/1.3 of the box along their longer
		// side. For dw=1000 and a 2000x1000 bitmap: scale = 1000/2600 = 0.385, height 385, width
		// 769.
		if (bmp.getHeight()>dh || bmp.getWidth() > dw) {
			if (bmp.getHeight()<bmp.getWidth()) {
				scale = (float)(dw/(bmp.getWidth()*1.3));
				img_height = Math.round(bmp.getHeight()* scale);
				img_width = (int)(dw/1.3);
			}
			// This second test is independent of the first; it handles portrait and square
			// bitmaps, which the first skipped.
			if (bmp.getHeight()>= bmp.getWidth()) {
				scale = (float)(dh/(bmp.getHeight()*1.3));
				img_width = Math.round(bmp.getWidth()*scale);
				img_height = (int)(dh/1.3);
			}
		}
		else {
			img_height = bmp.getHeight();
			img_width = bmp.getWidth();
		}
		// With the 769-wide example above, x0 = (1000-769)/2 + x = 115 + x: the left edge of the
		// centred image.
		x0 = ((dw - img_width)/2)+x;
		y0 = ((dh - img_height)/2) +y;

		// postTranslate adds to whatever matrix_img already holds rather than replacing it.
		matrix_img.postTranslate(x0,y0);

		bmp_scaled = BitmapHelper.getInstance().createScaledBitmap(bmp, img_width, img_height, true);
		this.setImageBitmap(bmp_scaled);
		r = new RectF(0, 0, img_width, img_height);
		selected = iselected;
		loaded = true;

		if (front_selection != null) {
			front_selection.load();
		}
		this.invalidate();
	}
	public void loadPhoto(String chosenPhoto, int whereFrom, int dw, int dh, int x, int y,boolean iselected, int size) {
		loadPhoto(chosenPhoto,whereFrom,dw,dh,x,y,iselected,size,false);
	}
	public void loadPhoto(String chosenPhoto, int whereFrom, int dw,int dh, int x, int y,boolean iselected, int size, boolean force_load) {
		photoPath = chosenPhoto;
		try {
	 		// Decodes with a bound of size or half the larger box side, whichever is smaller. For
	 		// size 1024 and a 1080x1920 box that is min(1024, 960) = 960. Bitmaps larger than the
	 		// box then shrink to 1/1.3 of it, as in loadDrawable.
	 		bmp = ImageUtils.decodeFile(new File(chosenPhoto), Math.min(size,Math.max(dw, dh)/2), force_load);
	 		if (bmp != null) {
				if (bmp.getHeight()>dh || bmp.getWidth() > dw) {
	
					if (bmp.getHeight()<bmp.getWidth()) {
						scale = (float)(dw/(bmp.getWidth()*1.3));
						img_height = Math.round(bmp.getHeight()* scale);
						img_width = (int)(dw/1.3);
						
					}
					if (bmp.getHeight()>= bmp.getWidth()) {
						scale = (float)(dh/(bmp.getHeight()*1.3));
						img_width = Math.round(bmp.getWidth()*scale);
						img_height = (int)(dh/1.3);
					}
				}
				else {
					img_height = bmp.getHeight();
					img_width = bmp.getWidth();
				}
		
				x0 = (dw)/2;
				y0 = (dh)/2;
				
				// Moves the box centre to (dw/2, dh/2) and then back by half the image size, so
				// the image is centred in the box.
				matrix_img.postTranslate(x0,y0);
				matrix_img.postTranslate(-img_width/2,-img_height/2);

                // Decode again if the bitmap has been recycled
                if (bmp != null && bmp.isRecycled()) {
                    bmp = ImageUtils.decodeFile(new File(chosenPhoto), Math.min(size,Math.max(dw, dh)/2), chosenPhoto, true);
                }

    			bmp_scaled = BitmapHelper.getInstance().createScaledBitmap(bmp, img_width, img_height, true);

                setImageBitmap(bmp_scaled);
                setImageMatrix(matrix_img);
                r = new RectF(0, 0, img_width, img_height);

                selected = iselected;
                loaded = true;
                this.invalidate();
	 		}
 		} catch (NullPointerException e) {
 			Utils.log_e("imageutils","Error loading bmp");
 		}
	}

    /**
     * Fills the box: landscape bitmaps get width dw and the others height dh, even if that
     * enlarges them. It then raises the scale until the optional minimum height and width are met.
     */
    public void loadPhotoMax(String chosenPhoto, int dw,int dh,boolean iselected, int size, float min_width, float min_height) {
        photoPath = chosenPhoto;
        try {
            bmp = ImageUtils.decodeFile(new File(chosenPhoto), Math.min(size,Math.max(dw, dh)/2));
            if (bmp != null) {

                if (bmp.getHeight()<bmp.getWidth()) {
                    scale = (float)dw/bmp.getWidth();
                    img_height = Math.round(bmp.getHeight()* scale);
                    img_width = dw;

                }
                if (bmp.getHeight()>= bmp.getWidth()) {
                    scale = (float)dh/bmp.getHeight();
                    img_width = Math.round(bmp.getWidth()*scale);
                    img_height = dh;
                }

                Utils.log_d("cdv","h min"+min_height+" img_height "+img_height+" scale "+scale+" min/img "+(min_height/img_height));
                Utils.log_d("cdv","w min"+min_width+" img_width "+img_width+" scale "+scale+" min/img "+(min_width/img_width));
                // For a 1000x500 bitmap, dw=800 and min_height=500: scale 0.8 gives height 400, so
                // scale becomes 0.8*500/400 = 1.0 and the size 1000x500.
                if (min_height > 0 && img_height < min_height) {
                    scale *= min_height / img_height;
                    Utils.log_d("cdv","adjust height scale "+scale);
                    img_height = Math.round(bmp.getHeight()* scale);
                    img_width = Math.round(bmp.getWidth()* scale);
                }
                // Runs after the height step and can only enlarge further, so a final size may
                // exceed both minimums.
                if (min_width > 0 && img_width < min_width) {
                    scale *= min_width / img_width;
                    Utils.log_d("cdv","adjust width scale "+scale);
                    img_height = Math.round(bmp.getHeight()* scale);
                    img_width = Math.round(bmp.getWidth()* scale);
                }

                x0 = (dw)/2;
                y0 = (dh)/2;

                matrix_img.postTranslate(x0,y0);
                matrix_img.postTranslate(-img_width/2,-img_height/2);

                // Decode again if the bitmap has been recycled
                if (bmp != null && bmp.isRecycled()) {
                    bmp = ImageUtils.decodeFile(new File(chosenPhoto), Math.min(size,Math.max(dw, dh)/2), chosenPhoto, true);
                }

                bmp_scaled = BitmapHelper.getInstance().createScaledBitmap(bmp, img_width, img_height, true);

                setImageBitmap(bmp_scaled);
                setImageMatrix(matrix_img);
                r = new RectF(0, 0, img_width, img_height);

                selected = iselected;
                loaded = true;
                this.invalidate();
            }
        } catch (NullPointerException e) {
            Utils.log_e("imageutils","Error loading bmp");
        }
    }
    public void loadPhotoMax(String chosenPhoto, int dw,int dh,boolean iselected, int size) {
        loadPhotoMax(chosenPhoto,dw,dh,iselected,size, 0, 0);
    }
	/**
	 * Ignores the size argument and decodes with a fixed bound of 700. Every bitmap, small or
	 * large, is scaled to 1/1.2 of the box along its longer side, and square bitmaps take the
	 * width branch.
	 */
	public void loadPhoto(String chosenPhoto, int dw,int dh, int x, int y,boolean iselected, int size, boolean force_load) {

		photoPath = chosenPhoto;
		try {


	 		bmp = ImageUtils.decodeFile(new File(chosenPhoto), 700, force_load);
	 		if (bmp != null) {
				if (bmp.getHeight()<=bmp.getWidth()) {
					scale = (float)(dw/(bmp.getWidth()*1.2));
					img_height = Math.round(bmp.getHeight()* scale);
					img_width = (int)(dw/1.2);
				}
				else {
					scale = (float)(dh/(bmp.getHeight()*1.2));
					img_height = (int)(dh/1.2);
					img_width = Math.round(bmp.getWidth()*scale);
				}
		
				x0 = (dw)/2;
				y0 = (dh)/2;
				
				matrix_img.postTranslate(x0,y0);
				matrix_img.postTranslate(-img_width/2,-img_height/2);

                // Decode again if the bitmap has been recycled
                if (bmp != null && bmp.isRecycled()) {
                    bmp = ImageUtils.decodeFile(new File(chosenPhoto), 700, chosenPhoto, true);
                }

                bmp_scaled = BitmapHelper.getInstance().createScaledBitmap(bmp, img_width, img_height, true);

                setImageBitmap(bmp_scaled);
                r = new RectF(0, 0, img_width, img_height);

                selected = iselected;
                loaded = true;
                this.invalidate();
	 		}
 		} catch (NullPointerException e) {
 			Utils.log_e("imageutils","Error loading bmp");
 		}
	}
	/**
	 * Fits bmp to the box by the box's shape, not the bitmap's. A tall box matches the width;
	 * otherwise the height is matched.
	 */
	public void loadBmp(Bitmap bmp, int dw, int dh) {
		if (bmp != null) {
			this.bmp = bmp;
			if (dh>dw) {
				// For a 1080x1920 box and a 2000x1500 bitmap: scale 0.54, height 810, width 1080.
				// x0=540 and y0=960 put the top-left corner at (0, 555).
				scale = (float)dw/bmp.getWidth();
				img_height = Math.round(bmp.getHeight()*scale);
				img_width = dw;
			}
			else {
				scale = (float)dh/bmp.getHeight();
				img_width = Math.round(bmp.getWidth()*scale);
				img_height = dh;
			}
			
			x0 = dw/2;
			y0 = dh/2;
			sscale = scale;
			// Unlike the other loaders, the unscaled bmp is displayed and the matrix itself
			// applies scale. sscale records that factor.
			matrix_img.setScale(scale,scale);

			matrix_img.postTranslate(x0,y0);
			matrix_img.postTranslate(-img_width/2,-img_height/2);
			setImageBitmap(bmp);
			setImageMatrix(matrix_img);
            // createScaledBitmap needs positive sizes; a dimension can round to 0 for a very thin
            // bitmap, and then the source is kept as is.
            if (img_height > 0 && img_width > 0) {
                bmp_scaled = BitmapHelper.getInstance().createScaledBitmap(bmp, img_width, img_height, true);
            } else {
                bmp_scaled = bmp;
            }
			r = new RectF(0, 0, img_width, img_height);
			loaded = true;
			this.invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (loaded) {
			// Maps the image rectangle through the current image matrix to get its axis-aligned
			// bounds in view pixels.
			r.set(0, 0, img_width, img_height);
			getImageMatrix().mapRect(r);
			if (selected) {
				rr.set(r);
				
				rr.left-=10;
				rr.right+=10;
				rr.top-=10;
				rr.bottom+=10;
				// With an overlay, the padded rectangle is handed to it; otherwise the dashed
				// outline and remove button are drawn here.
				if (showDashedLine && front_selection != null) {
					front_selection.setImageRect(rr);
					front_selection.invalidate();
				} else {
					if (showDashedLine) {
						canvas.drawRoundRect(r, 10, 10, dashPaint);
					}
					if (showRemoveIcon) {
						// The remove button is centred on the top-left corner of the mapped image
						// bounds.
						canvas.drawBitmap(removeButton, r.left - removeButton.getWidth()/2, r.top - removeButton.getHeight()/2, null);
					}
				}
			}
		}
		if (alteredBitmap != null) {
			// A recycled alteredBitmap is replaced by a new bitmap of bmp_scaled's size and
			// config, falling back to ARGB_8888 when the config is null.
			if (alteredBitmap.isRecycled()) {
				Bitmap.Config bc = bmp_scaled.getConfig();
				if (bc != null) {
					alteredBitmap = BitmapHelper.getInstance().createBitmap(bmp_scaled.getWidth(), bmp_scaled.getHeight(), bc);

				} else {
					alteredBitmap = BitmapHelper.getInstance().createBitmap(bmp_scaled.getWidth(), bmp_scaled.getHeight(), Bitmap.Config.ARGB_8888);

				}

			}
		}
		// ImageView draws its content last, so it lies on top of anything drawn on the canvas
		// above.
		super.onDraw(canvas);
	}

	/**
	 * Acts only on a change of state, keeping the overlay's selection in step with this view.
	 */
	public void select() {
		if (!selected) {
			this.selected = true;
			if (front_selection != null) {
				front_selection.select();
			}
			this.invalidate();
		}
	}

	public void deselect() {
		if (selected) {
			this.selected = false;
			if (front_selection != null) {
				front_selection.deselect();
			}
			this.invalidate();
		}
	}

	/**
	 * scale is a delta added to the current zoom. With sscale 1.0, zoom(0.25) sets both zoom
	 * factors to 1.25.
	 */
	public void zoom(Float scale) {
		zoomA(scale+sscale);
	}
	/**
	 * A faster zoom without a colour pass. The matrix it leaves holds only the flip-and-zoom
	 * scale, centring on the origin and the move to (x0, y0). Needs bmp_scaled to be loaded.
	 */
	public void zoomOnly(Float scale) {
		float old_rscale = rscale;
		float old_sscale = sscale;
		sscale = scale;
		rscale = scale;
		matrix_img.preTranslate(-x0,-y0);
		matrix_img.preTranslate(fliph*old_rscale*bmp_scaled.getWidth()/2,flipv*old_sscale*bmp_scaled.getHeight()/2);
		matrix_img.setScale(fliph*rscale,flipv*sscale);
		matrix_img.postTranslate(-fliph*rscale*bmp_scaled.getWidth()/2,-flipv*sscale*bmp_scaled.getHeight()/2);
		matrix_img.postTranslate(x0,y0);
		setImageMatrix(matrix_img);
		this.invalidate();
	}
	public void zoomA(Float scale) {
		sscale = scale;
		rscale = scale;
		applyEffects();
	}
	//Rotation around image axis
	public void rotA(int ang) {
		rot = ang;
		applyEffects();
	}
	//Expand image height
	public void expandH(float scaleh) {
		expandedHeight = scaleh;
		applyEffects();
	}
	//Expand image width
	public void expandW(float scalew) {
		expandedWidth = scalew;
		applyEffects();
	}

	public void contrA(Float cte) {
		contr = cte;
		applyEffects();
	}
	public void brightA(Float cte) {
		bright = cte;
		applyEffects();
	}
	public void satA(Float cte) {
		sat = cte;
		applyEffects();
	}
	public void hueA(Float cte) {
		hue = cte;
		applyEffects();
	}
	/**
	 * Clamps p_val to [-p_limit, p_limit]; for example, cleanValue(250, 180) returns 180.
	 */
	protected static float cleanValue(float p_val, float p_limit) 
	{
	    return Math.min(p_limit, Math.max(-p_limit, p_val));
	}
	
	/**
	 * Moves the centre and rebuilds everything; movOnly below shifts the current matrix by the
	 * same amount without a colour pass.
	 */
	public void movA(int x, int y) {
		x0 += x;
		y0 += y;
		applyEffects();
	}
	public void movOnly(int x, int y) {
		x0 += x;
		y0 += y;
		matrix_img.postTranslate(x,y);
		setImageMatrix(matrix_img);
		this.invalidate();
	}
	/**
	 * Clamps hu to ±180 and converts it to radians. The result rotates colours around the grey
	 * axis, weighted by channel luminance. Like the other matrix methods, it also stores its
	 * argument in the matching field.
	 */
	public ColorMatrix matrixHue(float hu) {
		float value;
		hue = hu;
		value = cleanValue(hu, 180f) / 180f * (float) Math.PI;
		ColorMatrix cm;
		if (value == 0) {
		    cm = new ColorMatrix();			
		} 
		else {
			cm = new ColorMatrix();
            float cosVal = (float) Math.cos(value);
            float sinVal = (float) Math.sin(value);
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;
            // At 90°, cos is 0 and sin is 1. The first row becomes 0.213-0.213, 0.715-0.715,
            // 0.072+0.928, i.e. 0, 0, 1, so red output takes the blue input.
            float[] mat = new float[]
			 {
		            lumR + cosVal * (1 - lumR) + sinVal * (-lumR),lumG + cosVal * (-lumG) + sinVal * (-lumG),lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
		            lumR + cosVal * (-lumR) + sinVal * (0.143f),  lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
		            lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),  lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
		            0, 0, 0, 1f, 0,
		            0, 0, 0, 0, 1f}; 
			cm.postConcat(new ColorMatrix(mat));
		}
    	return cm;
	}
	/**
	 * ColorMatrix.setSaturation: 1 keeps colours, 0 gives greyscale, values above 1 intensify.
	 */
	public ColorMatrix matrixSat(float level) {
		sat = level;
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(sat);
		return cm;
	}
	public ColorMatrix matrixBright(float level) {
		bright = level;
		ColorMatrix cm = new ColorMatrix();
		// bright is added to R, G and B as an offset in 0–255 channel units; matrixContr scales
		// them by contr.
		cm.set(new float[] { 1, 0, 0, 0, bright,
	            0, 1, 0, 0, bright,
	            0, 0, 1, 0, bright,
	            0, 0, 0, 1, 0 });
		return cm;
	}
	/**
	 * Multiplies R, G and B about zero with no offset; for example, contr 1.5 turns a channel
	 * value of 100 into 150.
	 */
	public ColorMatrix matrixContr(float cte) {
		contr = cte;// calculate contrast matrix
		ColorMatrix cm = new ColorMatrix();
		cm.set(new float[] { contr, 0, 0, 0, 0,
	            0, contr, 0, 0, 0,
	            0, 0, contr, 0, 0,
	            0, 0, 0, 1, 0 });
		return cm;
	}
	/**
	 * Redraws bmp_scaled through the combined colour filter into a new alteredBitmap, then
	 * rebuilds matrix_img. Falls back to bmp when no scaled copy exists; does nothing if both are
	 * null.
	 */
	public void applyEffects() {
		if (bmp_scaled == null && bmp != null) {
			bmp_scaled = bmp;
		}
		if (bmp_scaled != null || bmp != null) {
			alteredBitmap = null;
			Bitmap.Config bc = bmp_scaled.getConfig();
			if (bc != null) {
				alteredBitmap = BitmapHelper.getInstance().createBitmap(bmp_scaled.getWidth(), bmp_scaled.getHeight(), bc);
			} else {
				alteredBitmap = BitmapHelper.getInstance().createBitmap(bmp_scaled.getWidth(), bmp_scaled.getHeight(), Bitmap.Config.ARGB_8888);
			}
			this.setImageBitmap(alteredBitmap);
			Canvas canvas = new Canvas(alteredBitmap);
			ColorMatrix cm = new ColorMatrix();
			// postConcat applies each new matrix after the ones already added. Brightness comes
			// first, so contrast scales it: with bright 20 and contr 1.5, a value of 100 becomes
			// (100+20)*1.5 = 180.
			cm.postConcat(matrixBright(bright));
			cm.postConcat(matrixContr(contr));
			cm.postConcat(matrixHue(hue));
			cm.postConcat(matrixSat(sat));
			Paint newpaint = new Paint();
			newpaint.setColorFilter(new ColorMatrixColorFilter(cm));
			Matrix matrix = new Matrix();
			// An identity matrix draws bmp_scaled pixel for pixel into alteredBitmap; placement on
			// screen is left to matrix_img.
			canvas.drawBitmap(bmp_scaled, matrix, newpaint);
			matrix_img.preTranslate(-x0,-y0);
			matrix_img.preRotate(-rot);
			matrix_img.preTranslate(fliph*rscale*expandedWidth*bmp_scaled.getWidth()/2,flipv*sscale*expandedHeight*bmp_scaled.getHeight()/2);
			// setScale replaces the whole matrix. What is applied is: scale by flip, zoom and
			// stretch; shift so the scaled bitmap is centred on the origin; rotate by rot; move to
			// (x0, y0); then skew.
			matrix_img.setScale(fliph*rscale*expandedWidth,flipv*sscale*expandedHeight);
			matrix_img.postTranslate(-fliph*rscale*expandedWidth*bmp_scaled.getWidth()/2,-flipv*sscale*expandedHeight*bmp_scaled.getHeight()/2);
			matrix_img.postRotate(rot);
			matrix_img.postTranslate(x0,y0);
			// The skew is applied after the translation, so it shears around the view origin, not
			// the image centre.
			matrix_img.postSkew(skewh,skewv);

			
			setImageMatrix(matrix_img);


			Utils.log_d("CustomDrawable","bmp_scaled: "+bmp_scaled.getHeight()+", sscale: "+sscale);
			this.invalidate();
		}
		
	}
	/**
	 * The value goes straight to Matrix.postSkew as a shear factor. For example, 0.5 shifts x by
	 * half of y.
	 */
	public void skewh(Float degrees) {
		skewh = degrees;
		applyEffects();
	}
	public void skewv(Float degrees) {
		skewv = degrees;
		applyEffects();
	}

	/**
	 * ImageView.setAlpha(int) takes 0 to 255. Only the drawing alpha changes; no colour pass is
	 * run.
	 */
	public void transparency(int valor) {
		alpha = valor;
		setAlpha(alpha);
		this.invalidate();
	}

	/**
	 * Toggles the sign between 1 and -1; applyEffects turns it into a mirrored scale.
	 */
	public void  fliph() {
		fliph = fliph*(-1);
		applyEffects();
	}

	public void  flipv() {
		flipv = flipv*(-1);
		applyEffects();
	}

	/**
	 * Hit test against the transformed image bounds grown by 18 px of slop. mapRect returns
	 * axis-aligned bounds, so for a rotated image the area near its corners also counts. Any
	 * exception, such as r being null before a load, yields false.
	 */
	public boolean imgClick(MotionEvent me) {
		boolean b = false;
		try {
			r.set(-18, -18, img_width+18, img_height+18);
			getImageMatrix().mapRect(r);
			b = r.contains(me.getX(),me.getY());
		} catch(Exception e){}
		return b;
	}
	/**
	 * Delegates to the overlay only while the remove icon is enabled, the image is selected and an
	 * overlay exists; otherwise returns false.
	 */
	public boolean borderImageClick(MotionEvent me) {
		boolean b = false;
		try {
			if (showRemoveIcon && selected && front_selection != null) {
				b = front_selection.borderImageClick(me);
			}
		} catch(Exception e){}
		return b;
	}

	public boolean closeButtonClick(MotionEvent me) {
		boolean b = false;
		try {
			if (showRemoveIcon && selected && front_selection != null) {
				b = front_selection.closeButtonClick(me);
			}
		} catch(Exception e){}
		return b;
	}

    /**
     * Resizes bmp_scaled to the width and height of its on-screen bounds, truncated to int, and
     * writes that as JPEG quality 100. No colour pass or rotation is drawn into the file here.
     */
    public void save(String photo_path){
        File f = new File(photo_path);
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(f);
            if (r == null) {
        		r = new RectF();
        	}
			r.set(0, 0, img_width, img_height);
			getImageMatrix().mapRect(r);
            Bitmap bmp = BitmapHelper.getInstance().createScaledBitmap(bmp_scaled,(int)(r.right-r.left),(int)(r.bottom-r.top),true);

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        }catch (FileNotFoundException fnf) {
            Utils.log_printStackTrace(fnf);
        }catch (IOException ioe){
            Utils.log_printStackTrace(ioe);
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                Utils.log_printStackTrace(e);
            }
        }
    }

    /**
     * Creates the directory first, then writes to filename inside it.
     */
    public void save(String resolution_path, String filename) {
        Utils.makeDirs(resolution_path);
        String file_path = new File(resolution_path, filename).getAbsolutePath();
        save(file_path);
    }

    /**
     * Returns true only when the file was fully written; then photoPath points at the new file.
     * Null arguments, missing paths, I/O errors and out-of-memory errors all return false.
     */
    public boolean save(String resolution_path, String filename, String imageoriginal, boolean saveHD) {
        boolean b = false;
        if (imageoriginal != null && filename != null && resolution_path != null) {
            File f = new File(resolution_path, filename);
            FileOutputStream out = null;

            try {
                Utils.makeDirs(resolution_path);
                out = new FileOutputStream(f);

                finalBitmap = null;
                // The saved image is re-decoded from the original file, either at full size or
                // bounded by 1920; only when that decode fails is bmp_scaled saved instead.
                Bitmap final_image = bmp_scaled;
                try {
                    if (saveHD) {
                        final_image = ImageUtils.decodeFile(new File(imageoriginal));
                    } else {
                        final_image = ImageUtils.decodeFile(new File(imageoriginal),1920);
                    }
                } catch (OutOfMemoryError e) {
                    if (finalBitmap != null)
                        finalBitmap.recycle();
                    if (final_image != bmp_scaled)
                        final_image.recycle();
                    System.gc();
                }
                if (final_image == null)
                    final_image = bmp_scaled;

                // The output bitmap has the size of the decoded image; the config falls back to
                // ARGB_8888 when the decoder reports none.
                Bitmap.Config bc = final_image.getConfig();
                if (bc != null) {
                    finalBitmap = BitmapHelper.getInstance().createBitmap(final_image.getWidth(), final_image.getHeight(), bc);
                } else {
                    finalBitmap = BitmapHelper.getInstance().createBitmap(final_image.getWidth(), final_image.getHeight(), Bitmap.Config.ARGB_8888);
                }

                createCanvas(finalBitmap, final_image);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                photoPath = f.toString();
                // Only the output bitmap is recycled; bmp_scaled stays in use for display.
                finalBitmap.recycle();
                finalBitmap = null;
                b = true;
            } catch (OutOfMemoryError e) {
                Utils.log_printStackTrace(e);
            }catch (FileNotFoundException fnf) {
                Utils.log_printStackTrace(fnf);
            }catch (IOException ioe){
                Utils.log_printStackTrace(ioe);
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                    Utils.log_printStackTrace(e);
                }
            }
        }
        return b;
    }

    /**
     * Draws final_bitmap into bitmap, which has the same size, with the current colour filter,
     * flips, rotation and skew. Zoom, stretch and position are ignored; rotation that is not a
     * multiple of 180° crops a non-square image.
     */
    public void createCanvas(Bitmap bitmap, Bitmap final_bitmap) {
        Canvas canvas = new Canvas(bitmap);
        ColorMatrix cm = new ColorMatrix();
        cm.postConcat(matrixBright(bright));
        cm.postConcat(matrixContr(contr));
        cm.postConcat(matrixHue(hue));
        cm.postConcat(matrixSat(sat));
        Paint newpaint = new Paint();
        newpaint.setColorFilter(new ColorMatrixColorFilter(cm));
        Matrix matrix = new Matrix();
        matrix.preTranslate(-bitmap.getWidth()/2,bitmap.getHeight()/2);
        matrix.preRotate(rot);
        matrix.preTranslate(fliph*bitmap.getWidth()/2,flipv*bitmap.getHeight()/2);
        // setScale replaces the matrix. For width 1000 and fliph -1: x=0 maps to 0, then to 500
        // after centring on the origin, then to 1000 after the move to the centre. The image is
        // mirrored in place.
        matrix.setScale(fliph,flipv);
        matrix.postTranslate(-fliph*bitmap.getWidth()/2,-flipv*bitmap.getHeight()/2);
        matrix.postRotate(rot);
        matrix.postTranslate(bitmap.getWidth()/2,bitmap.getHeight()/2);
        matrix.postSkew(skewh,skewv);
        canvas.drawBitmap(final_bitmap, matrix, newpaint);
    }
}
