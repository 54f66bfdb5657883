/*
 * Photo chooser for one album. It parses the "chosenAlbum" JSON into parallel lists of thumbnail
 * ("picture") and full-size ("source") URLs and shows the thumbnails in an auto-fit grid. Tapping
 * a cell starts GetFacebookPhoto, which downloads the source image, re-encodes it as JPEG into a
 * rotating set of cache files, and returns that file. onPostExecute sends the path back as
 * "chosenPhoto" and closes the screen. The left padding is recomputed on configuration changes so
 * the leftover width stays split.
 */
package com.obvotra.components.facebook;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.obvotra.components.R;
import com.obvotra.components.images.LazyAdapterGrid;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.IOUtils;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FbChoosePhoto extends ActionBarActivity {
	
	private Facebook mFacebook;
    GridView list;
    LazyAdapterGrid adapter;
    String chosenAlbum;
    ArrayList<String> picturesList;
    ArrayList<String> sourcesList;
    String cover_photo;
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    	// The display width can change, so the padding is recomputed with the same 65 dp column
    	// width that onCreate sets.
    	list.setColumnWidth(Utils.dpToPixels(this, 65));
    	list.setPadding(leftPadding(), 0, 0, 0);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbphotos);
		Utils.setTitleSupport(this, getString(R.string.choose_photo), R.id.facebook_text);
		
		mFacebook = new Facebook(Fb.getAppId(this));
		FbSessionStore.restore(mFacebook, this);
		
		list = (GridView) findViewById(R.id.gridview);
		list.setColumnWidth(Utils.dpToPixels(this, 65));
		// AUTO_FIT fits as many 65 dp columns as the width allows. leftPadding then shifts the
		// grid right by half of the leftover width.
		list.setNumColumns(GridView.AUTO_FIT);
		list.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		list.setPadding(leftPadding(), 0, 0, 0);
		
		picturesList = new ArrayList<String>();
		sourcesList = new ArrayList<String>();
		
		Bundle extras = getIntent().getExtras();
		chosenAlbum = extras.getString("chosenAlbum");
		
		Utils.log_d("Fb", "album "+chosenAlbum);
		JSONArray thephotos;
		
		try {
			thephotos = Util.parseJson(chosenAlbum).getJSONArray("data");
			for(int i = 0; i < thephotos.length();i++) {
				// A photo missing either field gets empty strings in both lists, so each grid
				// position still matches its entry in sourcesList.
				try {
		        	String source = thephotos.getJSONObject(i).getString("source");
		        	picturesList.add(thephotos.getJSONObject(i).getString("picture"));
		        	sourcesList.add(source);
		        	} catch (JSONException e) {
		        		picturesList.add("");
		        		sourcesList.add("");
            	}
			}
		} catch (FacebookError e) {
		    Utils.log_w("Facebook", "Facebook Error: " + e.getMessage());		       
		} catch (JSONException e) {
			Utils.log_printStackTrace(e);
		    Utils.log_w("Facebook", "JSON Error: " + e.getMessage());
		}
		 
		   
		// Only the thumbnail URLs go to the grid. sourcesList is read only when a cell is tapped.
		adapter = new LazyAdapterGrid(this,picturesList, null, null, Constants.THUMBSIZE_SMALL);
    
		list.setAdapter(adapter);
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		URL photo = null;
				try {
					// An empty or bad source leaves photo null. The task then fails on openStream,
					// goes to the NullPointerException branch and closes the screen.
					photo = new URL(sourcesList.get(position));
				} catch (MalformedURLException e) {
					Utils.log_e("Fb", "Error in photo URL: "+sourcesList.get(position));
					Utils.log_printStackTrace(e);
				}
				new GetFacebookPhoto().execute(photo);
	        }
	    });
			    
    }

	  /**
	   * Returns half the width left over after whole columns. For example, on a 1080 px display
	   * where 65 dp is 195 px, 1080 % 195 = 105, so the padding is 52.
	   */
	  public int leftPadding() {
		  Display display;
		  int dw;
			display = getWindowManager().getDefaultDisplay();
			dw = Utils.getWidthOverrided(display);
		  return (dw%Utils.dpToPixels(this, 65))/2;
	  }
	
	/**
	 * Cache file names are this prefix followed by an index that starts at 0.
	 */
	public static final String PREFIX_FB_TEMP = "face_image_cache";
	private class GetFacebookPhoto extends AsyncTask<URL, Integer, File> {
		
		@Override
		protected File doInBackground(URL... params) {
			
			int MAX_FB_TEMP=30;
			
			File outputFile;
			File cachedir = IOUtils.getCacheDirectory(FbChoosePhoto.this);
			String thePath = cachedir.getAbsolutePath();
			outputFile = new File(thePath, PREFIX_FB_TEMP+""+0);

            // Pick the first unused cache file name; once too many pile up, clear them and start over
            int counter = 1;
            while (outputFile.exists()) {
                outputFile = new File(thePath,  PREFIX_FB_TEMP+""+counter);
                counter= counter+1;
            }
            
            // counter ends one past the chosen index. With files 0 to 29 present, the loop stops
            // at index 30 with counter 31, so files 0 to 30 are deleted and file 0 is written.
            // With files 0 to 28 present, file 29 is written and nothing is deleted.
            if (counter>MAX_FB_TEMP) {
                File temp;
                for (int i=0; i<counter; i++) {
                    temp = new File(thePath,  PREFIX_FB_TEMP+""+i);
                    if (temp.exists()) {
                        temp.delete();
                    }
                }
                counter = 0;
                outputFile = new File(thePath,  PREFIX_FB_TEMP+""+counter);
            }
			FileOutputStream out = null;
			try
	        {
	               URL url = params[0];
	               // decodeStream closes the input.
	               InputStream input = url.openStream();
	               
	               BitmapHelper bh = BitmapHelper.getInstance();
	               Bitmap bmp = bh.decodeStream(input, url.toString());
	               File p = new File(thePath,"");
	               // Makes sure the cache directory exists before the output stream creates the
	               // file.
	               p.mkdirs();
	               out = new FileOutputStream(outputFile);
	               // If decoding returns null, the file is still created but holds no image, and
	               // no path is returned.
	               if (bmp!=null) {
	            	   // Quality 100 keeps the re-encoded JPEG as close to the decoded image as
	            	   // the format allows.
	            	   bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
	            	   out.close();
	               }
	               else {
	            	   Utils.log_e("facebook", "Error getting picture");
	            	   return null;
	               }
	        }
	        catch (FileNotFoundException e1) {
	        	// finish() does not stop the task. onPostExecute still runs, with no file.
	        	finish();
	            Utils.log_printStackTrace(e1);
	            return null;
	        }
	        catch (IOException e1) {
	        	finish();
	            Utils.log_printStackTrace(e1);
	            return null;
	        }
	        
	        catch (NullPointerException e)
	        {
	        	finish();
	            Utils.log_printStackTrace(e);
	            return null;
	        }
	        finally {
	        	// Closes the file on every exit path, including the failure returns. A second
	        	// close after the one in the try block has no effect.
	        	try {
	        		if (out != null)
	        			out.close();
	        	} catch (IOException e) {
	        		Utils.log_printStackTrace(e);
	        	}
	        }


			// Reached only after a decoded image has been written to outputFile.
			return outputFile;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(File result) {
			// The path goes back in "chosenPhoto". FbChooseAlbum passes it up to Fb, which adds
			// "whereFrom". No file (a failed download) is no choice.
			if (result == null)
				return;
			Intent myIntent = new Intent( );
	    	myIntent.putExtra("chosenPhoto", result.toString());
	    	Utils.log_d("Fb", "Chosen photo "+result.toString());
	    	setResult(RESULT_OK, myIntent);
	    	// Releases the thumbnail adapter and detaches the grid before finishing; the result
	    	// set above still reaches FbChooseAlbum.
	    	adapter = null;
		    list.setAdapter(null);
		    finish();
		      
		}

	}
}
