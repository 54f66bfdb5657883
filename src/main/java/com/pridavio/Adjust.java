/*
 * Lets the user compose a montage: photos are stacked as CustomDrawableView layers in a
 * FrameLayout beneath a semi-transparent template, then moved, scaled, rotated, brightened,
 * contrasted, cut out, added or deleted. Touches feed move and scale detectors, plus a rotate
 * detector only while the rotation bar is open, and these act on the layer at index selected in
 * vv. Four seekbars map their progress to that layer's zoom, rotation, brightness and contrast. vv
 * is kept in stacking order with the frontmost layer last. The menu action renders the frame to a
 * cached JPEG, stores its geometry in OptionsBox and offers a picture or video next step.
 */
package com.pridavio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.obvotra.components.dialogs.AppCustomDialog;
import com.obvotra.components.dialogs.Hinter;
import com.obvotra.components.dialogs.ServerDialog;
import com.obvotra.components.dialogs.UndoBarController;
import com.obvotra.components.images.CustomDrawableView;
import com.obvotra.components.images.ImageLoader;
import com.obvotra.components.images.LoaderImageView;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.IOUtils;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Utils;
import com.obvotra.components.utils.gesturedetectors.MoveGestureDetector;
import com.obvotra.components.utils.gesturedetectors.RotateGestureDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Also serves as the frame's touch listener, the pull-to-refresh listener and the undo bar's
 * listener; these callbacks share the selection fields below.
 */
public class Adjust extends ActionBarActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener, UndoBarController.UndoListener{

    private static final String TAG = "Adjust";
	public String text = "";
	public String font = "";
	public String effect = ""; 
	public String align = "North";
	public String color = "white";
	
	/**
	 * Index into vv of the layer that gestures, seekbars and tool buttons act on.
	 */
	int selected = 0;
	/**
	 * Whether the tool panel should be shown; showTools() toggles it and go() restores the panel
	 * to this state after capturing the frame.
	 */
	Boolean showingTools = true;
	Boolean found = false;
	private int status = STOP_DRAGGING; 
	
	/**
	 * Source kind handed to CustomDrawableView.loadPhoto; onCreate replaces the default with the
	 * value from the launching intent.
	 */
	public int whereFrom = 2;
	
	/**
	 * Layer treated as selected by getClickedElement and checkCloseButton when testing border and
	 * close-button hits, so it has to track vv.get(selected).
	 */
	public CustomDrawableView v;
	/**
	 * Layers in the same order as their views are stacked in fr: bringToFront moves a layer to the
	 * end, and locate scans from the end so the frontmost hit wins.
	 */
	public ArrayList<CustomDrawableView> vv;
	
	public Button btnDelete, btnDown, btnUp, btnLeft, btnRight, btnContr, 
       btnLContr, btnBright, btnDark, btnEffect, btnText, btnAdd, btnGo, btnCutout, btnZoomout, btnRotleft, btnRotright;
	public Button btnAdjust;
	AlertDialog builder;
	Dialog choiceDialog;
	public String chosenPhoto;
	public ImageLoader imageLoader;
	/**
	 * Size used to load photos; onCreate takes it from the display, and go() overwrites it with
	 * the size of the top view before capturing.
	 */
	int dw, dh;
	/**
	 * Template overlay drawn over the layers; whether it has loaded gates the refresh spinner and
	 * the capture in go().
	 */
	LoaderImageView lens;
	
	int inix, iniy;
	int drag_x0 = 0;
	int drag_y0 = 0;
	/**
	 * Margin of the fitted template inside the capture area on each axis, computed in go().
	 */
	int lens_x, lens_y;
	private String chosenMontage, chosenEffectName, template;
	FrameLayout fr;
	
	private ScaleGestureDetector mScaleDetector;
	private MoveGestureDetector mMoveDetector;
	private RotateGestureDetector mRotateDetector;
    /**
     * Single-level undo: the last deleted layer and the index it had in vv; a newer delete
     * destroys the older held layer.
     */
    private UndoBarController mUndoBarController;
    private CustomDrawableView mUndo_temp;
    private int mUndo_pos;
	
	private MenuItem showPanel, hidePanel;
    public void showAlert(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseContext());
        builder.setMessage(msg)
        .setCancelable(true);
        builder.create();
    }

    /**
     * The undo bar's state is saved and restored alongside the activity state so a pending undo
     * survives recreation.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        mUndoBarController.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mUndoBarController.onSaveInstanceState(outState);
    }

	/**
	 * Recycles the full and scaled bitmaps of every layer and of v, then empties the frame and the
	 * list, and destroys any layer held for undo because that layer is no longer in vv.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		if (vv != null)
			for (int f=0; f<vv.size();f++)
			{
				if (vv.get(f).bmp != null)
					vv.get(f).bmp.recycle();
				if (vv.get(f).bmp_scaled != null)
					vv.get(f).bmp_scaled.recycle();
			}				
		if (v != null) {
			if (v.bmp != null)
				v.bmp.recycle();
			if (v.bmp_scaled != null)
				v.bmp_scaled.recycle();
		}
		fr.removeAllViews();
		vv.clear();
		if (mUndo_temp!=null)
			mUndo_temp.destroy();
		mUndo_pos = 0;
		System.gc();
	}

	final Handler handler = new Handler();

    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adjust);

        ob = OptionsBox.getInstance();

        Utils.setTitleSupport(this, getString(R.string.adjust_photo),0);
    	this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
		mUndoBarController = new UndoBarController(findViewById(R.id.undobar),findViewById(R.id.undobar_button),findViewById(R.id.undobar_message),this);
		
        Hinter.hinter_dialog(this, "adjustmsg", getString(R.string.adjust_photo), getString(R.string.ad2), "");

        swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.refresh_color, R.color.refresh_color_2,
				R.color.refresh_color_3, R.color.refresh_color_4);
		
        // The spinner signals that the template is still loading; closeRefresh stops it.
        swipeLayout.setRefreshing(true);
        swipeLayout.offsetTopAndBottom(0);

        mScaleDetector = new ScaleGestureDetector(getBaseContext(), new ScaleListener());
        mMoveDetector = new MoveGestureDetector(getBaseContext(), new MoveListener());
        mRotateDetector = new RotateGestureDetector(getBaseContext(), new RotateListener());
        // The panel and bars start hidden; onCreateOptionsMenu shows the panel once the menu has
        // been built.
        forceHideTools();
        
        Bundle b = getIntent().getExtras();
        
        chosenPhoto = b.getString("chosenPhoto");
        whereFrom = b.getInt("whereFrom");
        chosenMontage = b.getString("chosenEffect");
        chosenEffectName = b.getString("chosenEffectName");
        template = b.getString("chosenEffectTt");
        
        lens = (LoaderImageView)findViewById(R.id.frame_top);

		imageLoader = new ImageLoader(getApplicationContext(), false);
		
        imageLoader.displayImage(template, this, lens);
        // Alpha 235 of 255 keeps the template nearly opaque while the layers below it remain
        // faintly visible.
        lens.setAlpha(235);

        Display display = getWindowManager().getDefaultDisplay();
        dw = Utils.getWidthOverrided(display);
        dh = Utils.getHeightOverrided(display);

		vv = new ArrayList<CustomDrawableView>();
		
		v = new CustomDrawableView(this, true, true, ((FrameLayout) findViewById(R.id.selectionlayout)));
		
		v.loadPhoto(chosenPhoto, whereFrom, dw, dh, 0, 0, false, 1920);
		v.setScaleType(ScaleType.MATRIX); 
		LayoutParams params= new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		v.setLayoutParams(params);
        fr = (FrameLayout) findViewById(R.id.framelayout);
	    fr.setOnTouchListener(this);
        fr.addView(v);
        vv.add(v);
        
        selected = 0;
        vv.get(selected).select();
        vv.get(selected).bringToFront();

        final SeekBar seek = (SeekBar) findViewById(R.id.seekBar1);
        // Zoom bar maps progress to progress/50, so the default 50 gives scale 1.0 and the maximum
        // 200 gives 4.0; updateSeekbars maps back with 50 * sscale.
        seek.setMax(200);
        seek.setProgress(50);
        seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (vv.size() > 0 && selected < vv.size())
                    vv.get(selected).zoomA(progress / 50F);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                
            }
        });

        final SeekBar seekR = (SeekBar) findViewById(R.id.seekBarR);
        // Rotation bar maps progress to progress-180 degrees, so 180 means no rotation and the
        // ends 0 and 360 give -180 and +180; RotateListener also rotates layers through this bar.
        seekR.setMax(360);
        seekR.setProgress(180);
        seekR.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (vv.size() > 0 && selected < vv.size())
                    vv.get(selected).rotA(progress - 180);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        
        final SeekBar seekB = (SeekBar) findViewById(R.id.seekBarB);
        // Brightness bar maps progress to (progress-100)/2, so 100 is neutral, 0 gives -50 and 200
        // gives +50.
        seekB.setMax(200);
        seekB.setProgress(100);
        seekB.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (vv.size() > 0 && selected < vv.size())
                    vv.get(selected).brightA((progress - 100) / 2F);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                
            }
        });
        
        final SeekBar seekC = (SeekBar) findViewById(R.id.seekBarC);
        // Contrast bar maps progress to 1 + (progress-150)/300, so 150 gives 1.0, 0 gives 0.5 and
        // 300 gives 1.5.
        seekC.setMax(300);
        seekC.setProgress(150);
        seekC.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (vv.size() > 0 && selected < vv.size())
                    vv.get(selected).contrA(1 + (progress - 150F) / 300F);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                
            }
        });
        
		// Opens FingerPaint on the selected layer's photo; the path it returns replaces that layer
		// in onActivityResult under request code CUT.
		btnCutout = (Button) findViewById(R.id.cutout);
		btnCutout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (vv != null && vv.size() > 0 && selected < vv.size()) {
	            	Intent myIntent = new Intent(getBaseContext(), FingerPaint.class);
	            	myIntent.putExtra("chosenPhoto", vv.get(selected).photoPath);
	            	myIntent.putExtra("index", selected);
	            	myIntent.putExtra("dont_save_mask", true);
					startActivityForResult(myIntent, CUT);
            	}
            }
        }); 
		
		
		// Builds a fresh PickPhotoDialog on each tap, replacing the one that onActivityResult and
		// fromGalleryCameraFacebook use.
		btnAdd  = (Button) findViewById(R.id.add);
		btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (vv == null)
            	{
            		Utils.log_e("adjust", "vv == null in add!");
            		vv = new ArrayList<CustomDrawableView>();
            	}
            	
            	pickphoto = new PickPhotoDialog(Adjust.this, 
	    	    chosenMontage, chosenEffectName, false, "", false, null, false, R.style.CustomDialogTheme);

	    		pickphoto.setSelectionInfo(chosenMontage, chosenEffectName,"");
	    		pickphoto.hideDialogHeader();
	    		pickphoto.show();
            }
        });
		
		
		btnDelete  = (Button) findViewById(R.id.delete);
		btnDelete.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
				deleteElement();
            }
        });
		
		// Hides the other bars and turns rotation gestures off, because rotation_enabled has to
		// follow the rotation bar's visibility; then toggles the zoom bar.
		btnZoomout  = (Button) findViewById(R.id.zoomout);
		btnZoomout.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
            	findViewById(R.id.seekBarB).setVisibility(Button.GONE);
            	
            	// CONTR
            	findViewById(R.id.seekBarC).setVisibility(Button.GONE);
            	
            	findViewById(R.id.seekBarR).setVisibility(Button.GONE);
            	rotation_enabled = false;
            	
            	// Only one adjustment bar is open at a time. The others are hidden first and this
            	// button toggles its own bar.
            	if (findViewById(R.id.seekBar1).getVisibility() == Button.VISIBLE)
					findViewById(R.id.seekBar1).setVisibility(Button.GONE);
				else 
					findViewById(R.id.seekBar1).setVisibility(View.VISIBLE);

			}
        });
		
		// The only place rotation_enabled becomes true, so two-finger rotation works only while
		// this bar is showing.
		btnRotright  = (Button) findViewById(R.id.rotright);
		btnRotright.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	findViewById(R.id.seekBar1).setVisibility(Button.GONE);
            	findViewById(R.id.seekBarB).setVisibility(Button.GONE);
            	
            	// CONTR
            	findViewById(R.id.seekBarC).setVisibility(Button.GONE);
            	
            	if (findViewById(R.id.seekBarR).getVisibility() == Button.VISIBLE) {
            		findViewById(R.id.seekBarR).setVisibility(Button.GONE);
            		rotation_enabled = false;
            	}
				else { 
					findViewById(R.id.seekBarR).setVisibility(View.VISIBLE);
					rotation_enabled = true;
				}
			}
        });
		
		// Same toggle pattern as the zoom button, here for the brightness bar; the contrast button
		// below follows it too.
		btnBright  = (Button) findViewById(R.id.bright);
		btnBright.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	findViewById(R.id.seekBar1).setVisibility(Button.GONE);
            	findViewById(R.id.seekBarC).setVisibility(Button.GONE);
            	findViewById(R.id.seekBarR).setVisibility(Button.GONE);
            	rotation_enabled = false;
            	if (findViewById(R.id.seekBarB).getVisibility() == Button.VISIBLE) {
					findViewById(R.id.seekBarB).setVisibility(Button.GONE);
				}
				else { 
					findViewById(R.id.seekBarB).setVisibility(View.VISIBLE);
				}
			}
        });
		
		btnContr  = (Button) findViewById(R.id.contr);
		btnContr.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	findViewById(R.id.seekBar1).setVisibility(Button.GONE);
            	findViewById(R.id.seekBarB).setVisibility(Button.GONE);
            	findViewById(R.id.seekBarR).setVisibility(Button.GONE);
            	rotation_enabled = false;
            	if (findViewById(R.id.seekBarC).getVisibility() == Button.VISIBLE) {
					findViewById(R.id.seekBarC).setVisibility(Button.GONE);
				}
				else { 
					findViewById(R.id.seekBarC).setVisibility(View.VISIBLE);
				}
			}
        });

    	// If the template has not loaded yet, a background thread waits for it and then closes the
    	// spinner; otherwise the spinner is closed at once.
    	if (!lens.isLoaded())
    	{
    		lens.forceReload();
			new Thread(null, loader, "loader").start(); 
    	} else {
			closeRefresh.run();
		}
    }
    
    // Waits until the template image is loaded, then stops the refresh indicator
    Runnable loader = new Runnable() 
    {
        @Override
        public void run() 
        {
        	// Polls once a second off the UI thread; closeRefresh touches a view, so it is posted
        	// back with runOnUiThread.
        	while (!lens.isLoaded())
        	{
        		try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {Utils.log_printStackTrace(e);}
        	}

			runOnUiThread(closeRefresh);
        }
    };
    
    /**
     * Set when a touch hits nothing while vv is empty, and cleared when a layer is touched; while
     * set, close-button and rotation handling are skipped.
     */
    private boolean no_selection;
	private OptionsBox ob;
	private SwipeRefreshLayout swipeLayout;
    
    @SuppressLint("NewApi")
	private void go ()
    {
		dw = findViewById(R.id.top).getWidth();
		dh = findViewById(R.id.top).getHeight();
        
		LoaderImageView lens = (LoaderImageView)findViewById(R.id.frame_top);
    	// Without a loaded template its box cannot be measured, so the user is asked to wait and a
    	// reload is started.
    	if (!lens.isLoaded())
    	{
			toast(getString(R.string.wait));
    		lens.forceReload();
    	} else {
    		try { 
            // Fits the template inside dw x dh: a wide area is scaled by height, otherwise by
            // width. E.g. dw 1080, dh 1500 and an 800x1000 template give scale 1080/800 = 1.35,
            // lens_x = |1080-1080|/2 = 0 and lens_y = |1500-1350|/2 = 75.
            if (dw > dh)
    			lens_scale = ((float)dh) / lens.getDrawable().getIntrinsicHeight();
    		else
    			lens_scale = ((float)dw) / lens.getDrawable().getIntrinsicWidth();
        
            lens_x = (int) Math.abs((dw - lens_scale * lens.getDrawable().getIntrinsicWidth()) / 2);
            lens_y = (int) Math.abs((dh - lens_scale * lens.getDrawable().getIntrinsicHeight()) / 2);
    		} catch (NullPointerException npe)
    		{
    			Utils.log_e("ERROR", "lens "+lens+" lens "+lens+" lens_scale "+lens_scale);
    			if (lens!=null)
    				Utils.log_e("ERROR", "lens draw "+lens.getDrawable());
    		}
          File path = IOUtils.getCacheDirectory(this);
    		File file=new File(path, "tmp_image");
    		FileOutputStream out = null;
    		
    		try {
    			out = new FileOutputStream(file);
    		}
    		catch (FileNotFoundException e) {Utils.log_printStackTrace(e); }

    		// Tools and the template overlay are hidden so the drawing cache holds only the
    		// layers; both are restored after compressing.
    		forceHideTools();
    		findViewById(R.id.frame_top).setVisibility(Button.INVISIBLE);
    		findViewById(R.id.framelayout).setDrawingCacheEnabled(true);
    		findViewById(R.id.framelayout).setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    		// Forcing the layout to dw x dh makes the cached bitmap match the measured area.
    		findViewById(R.id.framelayout).layout(0, 0, dw, dh);
    		findViewById(R.id.framelayout).buildDrawingCache(true);
    		Bitmap bitmap = null;
    		try {
    			bitmap = BitmapHelper.getInstance().getDrawingCache(findViewById(R.id.framelayout));
    		}catch (OutOfMemoryError oom) {Utils.log_e("ERROR", "memory error");
    			System.gc();
    			recreate();
    		}
    		try {
    			if (bitmap != null) {
    				// Captures with both sides over 700 are saved at JPEG quality 80, smaller ones
    				// at 100.
    				if (dw > 700 && dh > 700)
    					bitmap.compress(CompressFormat.JPEG, 80, out);
    				else
    					bitmap.compress(CompressFormat.JPEG, 100, out);
    				
    				if (showingTools)
    					forceShowTools();
    				else
    					forceHideTools();
    				findViewById(R.id.frame_top).setVisibility(View.VISIBLE);
					ob.selected_photo_url = chosenPhoto;
					ob.lens_scale = lens_scale;
					// The stored box is the area minus the margin on both sides: in the example
					// above, width 1080, height 1500-150 = 1350, at x 0 and y 75.
					ob.width = Integer.toString(dw - lens_x * 2);
					ob.height = Integer.toString(dh - lens_y * 2);
					ob.x = Float.toString(lens_x);
					ob.y = Float.toString(lens_y);
					
                    LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = factory.inflate(R.layout.pictureorvideo, (ViewGroup) findViewById(R.id.dialog_choise));
                    view.findViewById(R.id.video_dialog).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent myIntent = new Intent(getBaseContext(), Options.class);
                            // The next screen receives the same extras this activity was started
                            // with, including the photo path written back in onTouch.
                            myIntent.putExtras(getIntent());
                            startActivityForResult(myIntent, GO_OPTIONS);
                        }
                    });

                    view.findViewById(R.id.picture_dialog).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent myIntent = new Intent(getBaseContext(), Done.class);
                            myIntent.putExtras(getIntent());
                            startActivityForResult(myIntent, GO_REQUEST);
                        }
                    });

                    // The dialog is built only once and reused on later captures.
                    if (choiceDialog == null) {
                        choiceDialog = new Dialog(this, R.style.CustomDialogTheme);
                        choiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        choiceDialog.setCancelable(true);
                        choiceDialog.setContentView(view);
                        choiceDialog.getWindow().
                                setBackgroundDrawableResource(R.drawable.dialog_imagen_video);
                        choiceDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    choiceDialog.show();
    			} else {
    				Utils.log_e("adjust", " go bitmap error!");
    			}
    		} catch (Exception e) {
    			Utils.log_e("adjust", "go problem");
    			Utils.log_printStackTrace(e);
    		}
    			
    		// Releases the drawing cache once the capture attempt has finished.
    		findViewById(R.id.framelayout).destroyDrawingCache();
    	}
    }

	/**
	 * Factor applied to the template's intrinsic size to fit the capture area; it stays 0 until
	 * go() computes it.
	 */
	Float lens_scale = 0F;

	/**
	 * Flips showingTools and applies the new state to the panel.
	 */
	private void showTools() {
		if (showingTools == false) {
         	showingTools = true;
            forceShowTools();
		}
         else {
         	showingTools = false;
         	forceHideTools();
         }
	}

	/**
	 * Hides the panel and all four bars; hideSeekbars hides only the bars and is used when the
	 * last layer is deleted.
	 */
	private void forceHideTools() {
        findViewById(R.id.panel).setVisibility(Button.INVISIBLE);
        findViewById(R.id.seekBar1).setVisibility(View.INVISIBLE);
    	findViewById(R.id.seekBarR).setVisibility(View.INVISIBLE);
    	findViewById(R.id.seekBarB).setVisibility(View.INVISIBLE);
    	findViewById(R.id.seekBarC).setVisibility(View.INVISIBLE);
	}
	private void hideSeekbars() {
		findViewById(R.id.seekBar1).setVisibility(Button.INVISIBLE);
		findViewById(R.id.seekBarR).setVisibility(Button.INVISIBLE);
		findViewById(R.id.seekBarB).setVisibility(Button.INVISIBLE);
		findViewById(R.id.seekBarC).setVisibility(Button.INVISIBLE);
	}

	private void forceShowTools() {
        findViewById(R.id.panel).setVisibility(Button.VISIBLE);
	}

	void toast(String s) {
		Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	     MenuInflater menuInflater = getMenuInflater();
	     menuInflater.inflate(R.menu.go, menu);
	    
	     forceShowTools();

	     return true;
	 }

	/**
	 * The two drag values are states for status; the rest are request codes passed to
	 * startActivityForResult.
	 */
	private static final int START_DRAGGING = 20;
	private static final int STOP_DRAGGING = 21;
	private static final int GO_REQUEST = 22;
	private static final int GO_OPTIONS = 23;
    private static final int ADD = 30;
    private static final int CUT = 31;

    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		    onBackPressed();
		    break;
		case R.id.menu_go:
			// With the debug server flag set, the server dialog is built once and runs go() from
			// its callback; otherwise go() runs directly.
			if (Constants.DEBUG_SERVER)
			{
				if (serverDialog == null){
					serverDialog = ServerDialog.server_dialog(
                            this, new Runnable() {
                               public void run() {
                                   go();
                               }});
				}

				serverDialog.show();
			} else
			{
				go();
			}
	          break;
		}
		return true;
	 }
	 
	private PickPhotoDialog pickphoto = null;
    private AppCustomDialog serverDialog = null;
	
    /**
     * Adds a photo as a new frontmost, selected layer: the old selection is deselected, the view
     * is added to fr and vv, and bringToFront syncs selected and v. Buttons are re-enabled because
     * vv may have been empty, and pickphoto has to exist since it is dismissed at the end.
     */
    protected void fromGalleryCameraFacebook(String chosenPhoto) {
    	Utils.log_d("Adjust", "Entro en onActivity 012");

		v = new CustomDrawableView(this, true, true, ((FrameLayout) findViewById(R.id.selectionlayout)));
		
		v.loadPhoto(chosenPhoto, whereFrom, dw, dh, 0, 0, false, 1920);

		v.setScaleType(ScaleType.MATRIX); 
		LayoutParams params= new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		v.setLayoutParams(params);
		
		if (vv.size() > 0)
			vv.get(selected).deselect();
		
		fr.addView(v);
    	
    	vv.add(v);
    	selected = vv.indexOf(v);
    	
    	vv.get(selected).select();
        bringToFront(vv.get(selected));
        
        enableButtons(true);
		pickphoto.dismiss();
	}
    
    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data)   {

    	 // Every result first closes the choice dialog and passes through PickPhotoDialog, which
    	 // is created here if needed; that dialog stays open only while it is still downloading.
    	 if (choiceDialog != null) 
    		 choiceDialog.dismiss();
    	if (pickphoto == null)
    	{
    	      pickphoto = new PickPhotoDialog(Adjust.this, 
    	    		    chosenMontage, chosenEffectName, false, "", false, null, false, R.style.CustomDialogTheme);

    	}
    	pickphoto.handleActivityResult(requestCode, resultCode, data);
    	if (!pickphoto.isDownloading())
    		pickphoto.dismiss();
    	else
    		pickphoto.show();
    	
    	Utils.log_d("Adjust", "Entro en onActivity");
    	if (resultCode == RESULT_OK) {
        	Utils.log_d("Adjust", "Entro en onActivity  ResultOK");

        	// Request code 4 only logs when its error extra is positive.
        	if (requestCode == 4) {
                int error;
                error = data.getIntExtra("error", 0);
                if (error > 0) {
                	Utils.log_e("adjust", "on activityresult error");
                }
        	} else  if (requestCode == CUT) {

        		// The cut-out is loaded from the returned path and takes the selected layer's
        		// place: the old layer is removed from fr and vv and destroyed, and the new one is
        		// appended on top and selected.
        		chosenPhoto = data.getStringExtra("chosenPhoto");

        		v = new CustomDrawableView(this, true, true, ((FrameLayout) findViewById(R.id.selectionlayout)));
        		
        		v.loadPhoto(chosenPhoto, 0, dw, dh, 0, 0, false, 1920);
        		v.setScaleType(ScaleType.MATRIX); 
        		LayoutParams params= new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        		v.setLayoutParams(params);

				CustomDrawableView tmp = vv.get(selected);
        		
        		fr.removeView(tmp);
        		vv.remove(tmp);
        		tmp.destroy();
            	
        		fr.addView(v);
            	
            	vv.add(v);
            	selected = vv.indexOf(v);
            	
            	vv.get(selected).select();
                vv.get(selected).bringToFront();
            }
    	}
    }

	/**
	 * Deselects every layer, then makes cdv the selection in both selected and v; cdv must already
	 * be in vv, otherwise indexOf sets selected to -1.
	 */
	private void selectImage(CustomDrawableView cdv)
	{
		for (CustomDrawableView v : vv)
		{
			v.deselect();
		}
		
		selected = vv.indexOf(cdv);
		cdv.select();
		v = cdv;
	}
	
	/**
	 * Moves cdv to the end of vv and to the top of fr's stacking so that list order keeps matching
	 * draw order, then selects it; afterwards selected is vv.size()-1.
	 */
	private void bringToFront(CustomDrawableView cdv)
	{
		vv.remove(cdv);
		vv.add(cdv);
		cdv.bringToFront();
		selectImage(cdv);
		fr.invalidate();
	}
	
	/**
	 * Every event goes to the move and scale detectors; ACTION_DOWN chooses the layer to act on
	 * and ACTION_UP checks the close button. Returning true keeps the rest of the gesture coming
	 * to this listener.
	 */
	public boolean onTouch(View view, MotionEvent me) {
		if (!lens.isLoaded())
		{
    		lens.forceReload();
		}
		mMoveDetector.onTouchEvent(me);
		mScaleDetector.onTouchEvent(me);
		if (rotation_enabled) {
			mRotateDetector.onTouchEvent(me);
		}
		
		
		if (me.getAction() == MotionEvent.ACTION_UP)
		{
			checkCloseButton(view, me);
		}
		else if (me.getAction() == MotionEvent.ACTION_DOWN) {

			// A 1-based layer index, where 0 means nothing was hit.
			int tmp = getClickedElement(me);
			
			for (int i=0;i<vv.size();i++)
				vv.get(i).deselect();
			
			if (tmp > 0)
			{
				enableButtons(true);
				no_selection = false;
				selected = tmp-1;
		        if (vv.size() > 0)
		        {
		        	v = vv.get(selected);
		        	// Pinch scaling carries on from the touched layer's own scale rather than from
		        	// the previous layer's.
		        	mScaleFactor = v.sscale;
		        	selected = vv.indexOf(v);
		        	v.select();
				    bringToFront(v);

				    view.performClick();
	            	
	            	updateSeekbars(v);
		            // The touched layer's path is written back into the intent, so go() forwards
		            // it with the extras.
		            chosenPhoto = vv.get(selected).photoPath;
		            v.zoomA(mScaleFactor);

	            	getIntent().putExtra("chosenPhoto", chosenPhoto);
		        }
				return true;
			} else
			{
				// A touch on empty space keeps the current selection if any layer exists; only
				// when there are no layers are the tools disabled.
				if (vv.size() > 0)
	            {
	            	vv.get(selected).select();
	            	return true;
		        } else 
		        {
		        	no_selection = true;
		        	enableButtons(false);
		        	return true;
		        }
			}
		}
		return true;
	}
	
	/**
	 * Inverse of the seekbar mappings: e.g. sscale 1.0, rot 0, bright 0 and contr 1 give progress
	 * 50, 180, 100 and 150. A changed progress fires the listeners, which apply the same values
	 * back to the layer.
	 */
	private void updateSeekbars(CustomDrawableView cdv) {
		((SeekBar) findViewById(R.id.seekBar1)).setProgress(Math.round(50 * cdv.sscale));
		((SeekBar) findViewById(R.id.seekBarR)).setProgress(Math.round(cdv.rot + 180));
		((SeekBar) findViewById(R.id.seekBarB)).setProgress(Math.round(100 + 2 * cdv.bright));
		((SeekBar) findViewById(R.id.seekBarC)).setProgress(Math.round(150 + 300 * (cdv.contr - 1)));
	}

	/**
	 * Toggles the six per-layer tools; the add button is left enabled so a photo can still be
	 * added when vv is empty.
	 */
	public void enableButtons(Boolean b)
	{
		findViewById(R.id.zoomout).setEnabled(b);
		findViewById(R.id.rotright).setEnabled(b);
		findViewById(R.id.contr).setEnabled(b);
		findViewById(R.id.bright).setEnabled(b);
		findViewById(R.id.delete).setEnabled(b);
		findViewById(R.id.cutout).setEnabled(b);
	}

	/**
	 * A hit on the selected layer's border keeps that layer, returned 1-based as selected+1, even
	 * if another layer lies on top there; otherwise locate finds the frontmost layer under the
	 * touch.
	 */
	private int getClickedElement(MotionEvent me) {
		return (v == null || !v.borderImageClick(me))? locate(me) : (selected+1);
	}
	
	  // Returns the 1-based index of the topmost touched image, or 0 if none was hit
	  public int locate(MotionEvent e) 
	  {
		  // Scans from the end because the last layer in vv is drawn on top.
		  for (int f=vv.size()-1;f>=0;f--)
		  {
				if (vv.get(f).imgClick(e))
					return f+1;
		  }
		  return 0;
	  }
	  
	  /**
	   * Removes the selected layer, shows its thumbnail in the undo bar and holds it with its
	   * index for onUndo; any earlier held layer is destroyed, so only one deletion can be undone.
	   * Afterwards layer 0 is selected, or if no layers are left the bars are hidden and the tools
	   * disabled.
	   */
	  private void deleteElement()
	  {
			if (vv != null && vv.size() > 0 && selected < vv.size()) {
				CustomDrawableView tmp = vv.get(selected);
				fr.removeView(tmp);
				vv.remove(tmp);
				ImageView thumb = (ImageView) findViewById(R.id.thumb_undo);
				
				thumb.setImageBitmap(tmp.getThumb());
				
				tmp.hideSelection();
                if (mUndo_temp!=null)
                	mUndo_temp.destroy();
                
                mUndo_temp = tmp;
                mUndo_pos = selected;
			}
			if (vv.size() == 0) { 
				hideSeekbars();
				enableButtons(false);
			} else {
				selected = 0;
				vv.get(selected).select();
				vv.get(selected).bringToFront();
			}
			mUndoBarController.showUndoBar(false, getString(R.string.undobar_sample_message), null);
	  }
	  

	/**
	 * Runs on ACTION_UP: a hit on the selected layer's close button deletes that layer, and the
	 * check is skipped while no_selection is set.
	 */
	private void checkCloseButton(View view, MotionEvent me) {

		if (!no_selection && v.closeButtonClick(me))
		{
			view.performClick();
			deleteElement();
		}
	    	
		
	}

	/**
	 * Running pinch scale for the selected layer; each ACTION_DOWN on a layer resets it to that
	 * layer's sscale, and ScaleListener clamps it.
	 */
	private float mScaleFactor = 1f;
	private boolean rotation_enabled = false;
	
	@Override
    public void onRefresh() {
		closeRefresh.run();
	}

	Runnable closeRefresh = new Runnable() 
	{
        @Override
        public void run() 
        {
        	swipeLayout.setRefreshing(false);
        }
	};
	  
	/**
	 * Reinserts the held layer at its old index in both fr and vv so the two orders stay aligned,
	 * then brings it to the front and selects it. The held reference is cleared first so the layer
	 * is not destroyed by a later delete or onDestroy.
	 */
	@Override
	public void onUndo(Parcelable token) {
		if (mUndo_temp == null)
			Toast.makeText(this, R.string.error_short, Toast.LENGTH_SHORT).show();
		else {
			if (vv != null)
			{
				fr.addView(mUndo_temp, mUndo_pos);
				
				vv.add(mUndo_pos,mUndo_temp);
				mUndo_temp.showSelection();
				mUndo_temp = null;
				selected = mUndo_pos;
				vv.get(selected).select();
	    		bringToFront(vv.get(selected));
				enableButtons(true);
			}
		}
	}

    /**
     * Moves the selected layer by the focus delta rounded to whole pixels, e.g. a delta of (3.6,
     * -1.2) moves it by (4, -1).
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
        	if (vv.size() > 0 && selected < vv.size()) {
	            PointF p = detector.getFocusDelta();
	            vv.get(selected).movOnly(Math.round(p.x), Math.round(p.y));
        	}
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies in each step's factor and clamps the result to 0.2..5.0, e.g. 4.0 × 1.5 =
            // 6.0 becomes 5.0; the zoom bar is then set to 50 × sscale.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.2f, Math.min(mScaleFactor, 5.0f));
          	if (vv.size() > 0 && selected < vv.size()) {
		        vv.get(selected).zoomA(mScaleFactor);
		        ((SeekBar) findViewById(R.id.seekBar1)).setProgress(Math.round(50 * vv.get(selected).sscale));
          	}
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            if (!no_selection && vv.size() > 0 && selected < vv.size()) {
	            CustomDrawableView temp = vv.get(selected);
	            // Subtracts each step's angle delta from the layer's rot, truncated to whole
	            // degrees.
	            temp.rot = (int)(temp.rot - detector.getRotationDegreesDelta());
	            
	            // Maps rot onto the bar's 0..359, adding 360 when the remainder is negative: rot
	            // -200 gives -20 and then 340, which the bar's listener applies as rotA(160), the
	            // same orientation.
	            int r = (vv.get(selected).rot + 180) % 360;
	            ((SeekBar) findViewById(R.id.seekBarR)).setProgress(r < 0 ? r+360 : r);
            }
            return true;
        }
    }
}
