/*
 * Facebook entry screen for picking a photo. It resolves the app ID from the host package,
 * restores the saved session, and shows two request buttons only while that session is valid. One
 * button fetches the user's friends and the other the user's albums. Each response is handed to a
 * chooser screen started with request code PHOTO. When a chooser returns RESULT_OK, the chosen
 * photo path is passed to this screen's caller with an added "whereFrom" extra, and the screen
 * closes. APP_ID is static, so the chooser screens read the value resolved here through getAppId.
 */
package com.obvotra.components.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Util;
import com.obvotra.components.R;
import com.obvotra.components.utils.Utils;

public class Fb extends ActionBarActivity {

	 	/**
	 	 * Shared by every screen in this package through getAppId. Set by getAppIdByPackage and
	 	 * left unchanged when no package rule matches.
	 	 */
	 	public static String APP_ID = null; //Comes from the specific app
	 	public static String pridavio_id = "YOUR_PRIDAVIO_FB_APP_ID";
	 	public static String pixanimator_id = "YOUR_PIXANIMATOR_FB_APP_ID";
	 	public static String superbanner_id = "YOUR_SUPERBANNER_FB_APP_ID";
	 	public static String photofacer_id = "YOUR_PHOTOFACER_FB_APP_ID";
	 	public static String superphoto_id = "YOUR_SUPERPHOTO_FB_APP_ID";
	 	public static String paintle_id = "YOUR_PAINTLE_FB_APP_ID";
	 	public static String photomodifier_id = "YOUR_PHOTOMODIFIER_FB_APP_ID";
	 	
	 	/**
	 	 * Request code for both chooser screens, so any photo either one returns is handled the
	 	 * same way in onActivityResult.
	 	 */
	 	protected static final int PHOTO = 12;
	    private LoginButton mLoginButton;
	    private Facebook mFacebook;
	    private AsyncFacebookRunner mAsyncRunner;
	    int index;
	    
	    private Button mRequestButton;
	    private Button mUserButton;
	    private SampleAuthListener mAuthListener;
	    private SampleLogoutListener mLogoutListener;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);
	        // Runs on every create, so a matching package rule overwrites APP_ID each time. With
	        // no match, APP_ID keeps its earlier value.
	        getAppIdByPackage(this);
	        
	        if (APP_ID == null) {
	            // The alert does not stop the screen; creation goes on and builds the Facebook
	            // object with a null ID.
	            Util.showAlert(this, "Warning", "Facebook Applicaton ID must be specified before running this");
	        }
	
	        setContentView(R.layout.fbmain);
	        
	        Utils.setTitleSupport(this, getString(R.string.facebook_photos), R.id.facebook_text);
				
	        mLoginButton = (LoginButton) findViewById(R.id.login);

	        mRequestButton = (Button) findViewById(R.id.requestButton);
	        mUserButton = (Button) findViewById(R.id.userButton);
	        
	        mFacebook = new Facebook(APP_ID);
	        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	
	        // Restoring must come before the isSessionValid checks below, so a saved session shows
	        // the buttons at once. Otherwise they start hidden until onAuthSucceed fires.
	        FbSessionStore.restore(mFacebook, this);
	        // The listeners are kept in fields so onDestroy can unregister these same instances.
	        SessionEvents.addAuthListener(mAuthListener = new SampleAuthListener());
	        SessionEvents.addLogoutListener(mLogoutListener = new SampleLogoutListener());
	        mLoginButton.init(this, mFacebook);

	        mRequestButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // The async runner calls back off the UI thread, so SampleRequestListener
	                // moves back to it before starting the friend chooser.
	                mAsyncRunner.request("me/friends", new SampleRequestListener());
	            }
	        });
	        
	        mRequestButton.setVisibility(mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE);

	        mUserButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                mAsyncRunner.request("me/albums", new UserSampleRequestListener());
	            }
	        });
	        
	        mUserButton.setVisibility(mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE);
	       
	    }
	
	    @Override
	    protected void onDestroy() {
	        // The listeners registered in onCreate would keep this screen alive.
	        SessionEvents.removeAuthListener(mAuthListener);
	        SessionEvents.removeLogoutListener(mLogoutListener);
	        super.onDestroy();
	    }

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Passed to the SDK first and for every request code, so a login result completes
	        // authorization before the photo check below.
	        mFacebook.authorizeCallback(requestCode, resultCode, data);
	
	        // Only a successful chooser result is forwarded; a cancel leaves this screen open. A
	        // null data intent throws inside the try and is only logged.
	        if (requestCode==PHOTO && resultCode==RESULT_OK) {
	        	try {
	        		Intent myIntent = new Intent( );
	            	myIntent.putExtra("chosenPhoto", data.getStringExtra("chosenPhoto"));
	            	Utils.log_d("Fb", "Chosen photo "+data.getStringExtra("chosenPhoto"));
	            	myIntent.putExtra("whereFrom", 2);
	        		setResult(RESULT_OK, myIntent);
	        		finish();
	        	}
	        	catch (Exception e) {
	        		Utils.log_e("Fb", "Error selecting photo");
	        	}
	        }
	    }
	
	    
	    /**
	     * Shows both request buttons once login succeeds. A failed login leaves them as they were.
	     */
	    public class SampleAuthListener implements SessionEvents.AuthListener {
	
	        @Override
	        public void onAuthSucceed() {
	        	mRequestButton.setVisibility(View.VISIBLE);
	            mUserButton.setVisibility(View.VISIBLE);
	        }
	
	        @Override
	        public void onAuthFail(String error) {        	
	        }
	    }
	    
	    /**
	     * Hides the request buttons when logout finishes, so neither request can be started
	     * without a session.
	     */
	    public class SampleLogoutListener implements SessionEvents.LogoutListener {
	        @Override
	        public void onLogoutBegin() {
	        }
	        
	        @Override
	        public void onLogoutFinish() {
	            mRequestButton.setVisibility(View.INVISIBLE);
	            mUserButton.setVisibility(View.INVISIBLE);
	        }
	    }
	 
	
	    /**
	     * Handles the me/friends response by passing the raw JSON text, unparsed, to
	     * FbChooseFriend as the "friends" extra.
	     */
	    public class SampleRequestListener extends BaseRequestListener {
	
	        @Override
	        public void onComplete(final String response, final Object state) {
	            Utils.log_d("Facebook-Example", "Response: " + response);
	            Fb.this.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	Intent myIntent = new Intent(Fb.this, FbChooseFriend.class);
	                	myIntent.putExtra("friends", response);
	                	Fb.this.startActivityForResult(myIntent, PHOTO);
	                }
	            });
	        }
	    }
	    
	    /**
	     * Handles the me/albums response by passing the raw JSON as the "albums" extra to
	     * FbChooseAlbum, which does the parsing.
	     */
	    public class UserSampleRequestListener extends BaseRequestListener {
	
	        @Override
	        public void onComplete(final String response, final Object state) {
	            Fb.this.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	Intent myIntent = new Intent(Fb.this, FbChooseAlbum.class);
	                	myIntent.putExtra("albums", response);
	                	Fb.this.startActivityForResult(myIntent, PHOTO);
	                }
	            });
	        }
	    }
	    
	    /**
	     * Returns the cached ID when it is set and otherwise resolves it from the package. It can
	     * still return null when no rule matches.
	     */
	    public static String getAppId(Activity base) {
	    	if (APP_ID!=null)
	    		return APP_ID;
	    	else
	    		return getAppIdByPackage(base);
	    }

	    /**
	     * Checks the application package against fixed rules in order and stores the first hit in
	     * APP_ID. The first rule needs an exact name and the rest need a prefix. A name that meets
	     * none of the rules leaves APP_ID unchanged, so the method returns the old value, which is
	     * null on first use.
	     */
	    private static String getAppIdByPackage(Activity base) {
	    	
	    	
	    	String package_name = base.getApplication().getPackageName();
	    	
	    	Utils.log_d("FB", "app_name: "+package_name);
	    	
	    	if (package_name.equals("com.obvotra.pixanimator")) {
	    		APP_ID = pixanimator_id;
	    	}
	    	
	    	else if (package_name.startsWith("com.pridavio")) {
	    		APP_ID = pridavio_id;
	    	}
	    	
	    	else if (package_name.startsWith("com.superbanner")) {
	    		APP_ID = superbanner_id;
	    	}
	    	
	    	else if (package_name.startsWith("com.photofacer")) {
	    		APP_ID = photofacer_id;
	    	}
	    	
	    	else if (package_name.startsWith("com.superphoto")) {
	    		APP_ID = superphoto_id;
	    	}
	    	
	    	else if (package_name.startsWith("com.paintle")) {
	    		APP_ID = paintle_id;
	    	} 
	    	
	    	else if (package_name.startsWith("com.moonlightingio.photomodifier")) {
	    		APP_ID = photomodifier_id;
	    	} 
	    	
	    	Utils.log_d("FB", "app_id: "+APP_ID);
	    	
			return APP_ID;
		}

}
