/*
 * Album chooser. It parses the JSON passed in the "albums" extra into three parallel lists of
 * cover URLs, names and IDs, and shows the covers and names in a list. Tapping an album requests
 * that album's photos with the restored session and opens FbChoosePhoto with the raw response. The
 * photo path that screen returns is passed back to this screen's caller as "chosenPhoto", and this
 * screen closes.
 */
package com.obvotra.components.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.obvotra.components.R;
import com.obvotra.components.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FbChooseAlbum extends ActionBarActivity {
	
	/**
	 * Same value as Fb.PHOTO. It is used here only to match the result from FbChoosePhoto.
	 */
	private static final int PHOTO = 12;
	private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;
    ListView list;
    FbLazyAdapter adapter;
    String chosenEffect;
    String chosenEffectTt;
    String chosenEffectU;
    ArrayList<String> albumsCoverList;
    ArrayList<String> albumsNameList;
    ArrayList<String> albumsIdList;
    String albums;
    String cover_photo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbalbums);
		Utils.setTitleSupport(this, getString(R.string.choose_album), R.id.facebook_text);

		// Uses the static APP_ID already resolved by Fb, or resolves it from the package if it is
		// still null.
		mFacebook = new Facebook(Fb.getAppId(this));
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	      
		FbSessionStore.restore(mFacebook, this);
		  
		list=(ListView)findViewById(R.id.ListView01);
		albumsCoverList = new ArrayList<String>();
		albumsNameList = new ArrayList<String>();
		albumsIdList = new ArrayList<String>();
		  
		Bundle extras = getIntent().getExtras();
		albums = extras.getString("albums");
		
		Utils.log_d("Fb", "albums "+albums);
		JSONArray thealbums;
		try {
			thealbums = Util.parseJson(albums).getJSONArray("data");
			for(int i = 0; i < thealbums.length();i++) {
		  		// An album missing "id" or "name" throws before anything is added. It is then left
		  		// out of every list, so the three lists stay index-aligned.
		  		try {
		        	String id = thealbums.getJSONObject(i).getString("id");
		        	albumsNameList.add(thealbums.getJSONObject(i).getString("name"));
		        	albumsIdList.add(id);
		        	try {
		        		cover_photo = thealbums.getJSONObject(i).getString("cover_photo");
		        		// Each cover thumbnail is loaded from the Graph picture endpoint of the
		        		// cover photo ID and authorized with the session's access token.
		        		albumsCoverList.add("https://graph.facebook.com/"+cover_photo+"/picture?access_token="+mFacebook.getAccessToken());
		        	} catch (JSONException e) {
		        		// album without a cover photo: keep an empty thumbnail entry
		        		albumsCoverList.add("");
		        	}
		        } catch (JSONException e) {
		        	}
	        }
		} catch (FacebookError e) {
		    // On an error response or bad JSON, the lists keep whatever was filled so far,
		    // possibly nothing, and the screen still shows them.
		    Utils.log_w("Facebook-Example", "Facebook Error: " + e.getMessage());
		} catch (JSONException e) {
			Utils.log_printStackTrace(e);
		}
		   
		adapter = new FbLazyAdapter(this,albumsCoverList, albumsNameList);
		          
		list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// The tapped position indexes albumsIdList, which depends on the alignment kept
        		// during parsing.
        		mAsyncRunner.request(albumsIdList.get(position)+"/photos", new AlbumRequestListener());
            }
        });
    }
	
	/**
	 * Runs on the runner's callback thread, so the photo screen is started on the UI thread.
	 */
	public class AlbumRequestListener extends BaseRequestListener {
		
        @Override
        public void onComplete(final String response, final Object state) {
            FbChooseAlbum.this.runOnUiThread(new Runnable() { 
                @Override
                public void run() {
			      	Intent myIntent = new Intent(FbChooseAlbum.this, FbChoosePhoto.class);
				 	myIntent.putExtra("chosenAlbum", response);
					FbChooseAlbum.this.startActivityForResult(myIntent, PHOTO);
                }
            });
        }
    }
	
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     // Any other result, including a cancel from FbChoosePhoto, leaves the album list open for
	     // another choice.
	     if (requestCode==PHOTO && resultCode==RESULT_OK) {
	    	 try {
	    		 Intent myIntent = new Intent( );
	    		 myIntent.putExtra("chosenPhoto", data.getStringExtra("chosenPhoto"));
	    		 Utils.log_e("FBChooseAlbum", "photo in album "+data.getStringExtra("chosenPhoto"));
	    		 setResult(RESULT_OK, myIntent);
	    		 adapter.notifyDataSetChanged();
	    		 // The adapter is detached before finishing; the result set above is still
	    		 // delivered to Fb.
	    		 list.setAdapter(null);
	    		 finish();
	    	 }
	    	 catch (Exception e) {
	    		 Utils.log_e("FBChooseAlbum", "Error in activity result");
	    	 }
	     }
	 }
}
