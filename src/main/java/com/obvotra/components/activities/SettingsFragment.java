/*
 * Builds the settings screen: it inflates the layout, looks up each setting row, wires each row to
 * its action or preference, and hides rows that do not apply to this build or version. Which rows
 * show depends on three fragment arguments read in onCreate (full, HD, hasFbPage), on the package
 * name prefix and on Constants.DEBUG_SERVER. Choices are kept in the default SharedPreferences
 * under notifications_enabled, notification_disabled_time, alwaysHD, localAPI and thumbImage. The
 * static areNotificationsEnabled lets other code read the notification choice. Turning
 * notifications off locks the toggle for ten seconds and stores the time, so the lock also holds
 * when the screen is reopened.
 */
package com.obvotra.components.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvotra.components.R;
import com.obvotra.components.dialogs.AppCustomDialog;
import com.obvotra.components.dialogs.PolicyDialog;
import com.obvotra.components.notifications.Notifications;
import com.obvotra.components.notificationsAmazon.ADMNotifications;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.CustomFragment;
import com.obvotra.components.utils.MenuItems;
import com.obvotra.components.utils.Utils;

/**
 * SettingsFragment class
 * This class interfaces the settings page with the user, allowing him to set different settings and preferences
 */
public class SettingsFragment extends CustomFragment  {

	// Display variables to show the settings
    private Display display;
    
    /** the displayed width of the display **/
    private int displayWidth;
        
    /** Setting rows **/
    private FrameLayout setting_likeus, setting_fullversion, setting_sendfeedback,
    setting_clearcache, setting_helpvideo, setting_hd, setting_local;
    
    /** Label of the rate option **/
	private TextView text_rate;
		
    /** Checkboxes for different options **/
    private CheckBox checkboxHD, checkboxAPI;
    
    /** Current view **/
    private View view;
    
    /** Defines if user is using the paid version and if the HD option is available **/
    private boolean full;   
    /**
     * Boxed, but getIntentOptions fills it in onCreate, so it is non-null by the time setAlwaysHD
     * unboxes it in onCreateView.
     */
    private Boolean alwaysHD;

	/** Thumbnail choice view **/
    RelativeLayout setting_changethumbnail;

	/** Possible thumbnail choices **/
	private final int items[]= {R.drawable.default_rose, R.drawable.default_girl, R.drawable.default_city, R.drawable.default_parrot, 
		R.drawable.default_oldcar, R.drawable.default_fruit}; 

	/** Imageview that previews the current chosen thumbnail **/
	ImageView setting_defaultThumbImage;

    /**
     * Reads the fragment arguments here, so full, alwaysHD and hasFbPage are ready before
     * onCreateView decides which rows to show.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentOptions();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
    	// Depends on display and view, which onCreateView sets, so this only works once the view
    	// exists.
    	int width = Utils.getWidthOverrided(display); 
		
    	if (Utils.isPhablet(getActivity()) || Utils.isLandscape(getActivity())) {        	
    		// Each side gets 10% of the width, for example 1200 px wide gives 120 px on the left
    		// and 120 px on the right.
    		int padding = Math.round(width*0.1f);            
    		view.findViewById(R.id.settings_layout).setPadding(padding, 0, padding, 0);            
        } else {        	
        	// Clears the padding so that rotating back to a portrait phone undoes the landscape
        	// padding; onCreateView has no such branch because a fresh layout starts without it.
        	view.findViewById(R.id.settings_layout).setPadding(0, 0, 0, 0);        	
        }        
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.settings, container, false);
        
		display = ((WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        displayWidth = Utils.getWidthOverrided(display);
        
        if (Utils.isPhablet(getActivity()) || Utils.isLandscape(getActivity())) {
        	int padding = Math.round(displayWidth*0.1f);
        	view.findViewById(R.id.settings_layout).setPadding(padding, 0, padding, 0);
            
        } 
        
        // Every setter below dereferences these fields, so all lookups must finish before the
        // setters run.
        toggle_notifications = (ToggleButton) view.findViewById(R.id.toggle_notifications);
        setting_notifications = (FrameLayout) view.findViewById(R.id.setting_notifications);
        setting_fullversion = (FrameLayout) view.findViewById(R.id.setting_fullversion);
        setting_clearcache = (FrameLayout) view.findViewById(R.id.setting_clearcache);
        setting_sendfeedback = (FrameLayout) view.findViewById(R.id.setting_sendfeedback);
        setting_likeus = (FrameLayout) view.findViewById(R.id.setting_likeus);
        text_rate = (TextView) view.findViewById(R.id.text_rate);
        setting_rate = (FrameLayout) view.findViewById(R.id.setting_rate);
        setting_policy = (FrameLayout) view.findViewById(R.id.setting_policy);
        setting_helpvideo = (FrameLayout) view.findViewById(R.id.setting_helpvideo);
		setting_changethumbnail = (RelativeLayout) view.findViewById(R.id.setting_changethumbnail);
		setting_defaultThumbImage = (ImageView) view.findViewById (R.id.frame_default);
        setting_hd = (FrameLayout) view.findViewById(R.id.setting_hd);
        checkboxHD = (CheckBox) view.findViewById(R.id.setting_checkbox_hd);
        setting_local = (FrameLayout) view.findViewById(R.id.setting_localAPI);
        checkboxAPI = (CheckBox) view.findViewById(R.id.setting_checkbox_local);

        // Order matters: setAlwaysHD may make the HD row visible, and hideFullVersionSettings,
        // which runs later for the free version, hides it again.
        setNotificationsSetting(getActivity());
        setFeedbackSetting(getActivity());
        setRateSetting(getActivity());
        setLikeUsSetting(getActivity());
        setFullVersionSetting(getActivity());
        setPolicySetting(getActivity());
        setClearCacheSetting(getActivity());
        setHelpVideo(getActivity());
		setThumbPreview(getActivity());
        setAlwaysHD(getActivity());
        setLocalAPI(getActivity());
        loadThumbPreview(getActivity());
        
        // The full version loses the buy row; the free version loses the HD row even if the HD
        // argument was true.
        if (full) {
            hideFreeVersionSettings();
        }
        else {
            hideFullVersionSettings();
        }     

        return view;
    }

    /** 
     * Hide settings that should appear only on the full versions
     */
    private void hideFullVersionSettings(){
        setting_hd.setVisibility(View.GONE);
    }

    /** 
     * Switch between the local API and the server values, only available with the debug server
     */
    private void setLocalAPI(final Context context){
    	// Outside the debug server the row stays hidden and Constants is left unchanged.
    	if(Constants.DEBUG_SERVER){
        	setting_local.setVisibility(View.VISIBLE);
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        	// The checkbox is set before its listener is attached, so restoring the saved state
        	// does not rewrite Constants or the preference.
        	if(prefs.getBoolean("localAPI", false)) {
        		checkboxAPI.setChecked(true);
        	} else {
        		checkboxAPI.setChecked(false);
        	}

        	checkboxAPI.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
        		public void onCheckedChanged(CompoundButton b, boolean isChecked) {

        			if(isChecked) {
        				// These are static fields, so the switch affects every screen in the
        				// process that builds URLs from Constants after this point.
        				Constants.API = Constants.LOCAL_API;
        				Constants.CDN = Constants.LOCAL_CDN;
        				Toast.makeText(context, R.string.APIchanged, Toast.LENGTH_LONG).show();
        			} else {
        				Constants.API = Constants.SERVER_API;
        				Constants.CDN = Constants.SERVER_CDN;
        			}
        			
        			// Each query URL is built by concatenating Constants.API, so all of them must
        			// be rebuilt whenever API changes or they would keep the old host.
        			Constants.QuerySuperBanner = Constants.API + "/json/get_sb/";
        			Constants.QuerySuperPhoto = Constants.API + "/json/get_effect/";
        	        Constants.QueryPridaVio = Constants.API + "/json/get/";
        	        Constants.QueryPhotoFacer = Constants.API + "/json/get_face/";
        	        Constants.QueryPixAnimator = Constants.API + "/json/get_pixanimator/";
        	        Constants.QueryPaintle = Constants.API + "/json/get_sticker/";
        	        Constants.QuerySuperVideo = Constants.API + "/json/get_supervideo/";
					Constants.OtherAppsURL = Constants.API + "/json/other_apps/1" + "?app=";
                    // commit writes synchronously, so the choice is stored before the listener
                    // returns.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("localAPI", isChecked);
                    editor.commit();
        		}
        	});       	


        } else 
        	setting_local.setVisibility(View.GONE);
    }

    /** 
     * Show the always HD checkbox and store its value in the preferences
     */
    private void setAlwaysHD(final Context context){
    	// Driven by the HD fragment argument, not by the saved preference; the preference only
    	// decides whether the box is ticked.
    	if(alwaysHD) {
        	setting_hd.setVisibility(View.VISIBLE);
        	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        	if(prefs.getBoolean("alwaysHD", false)) {
				checkboxHD.setChecked(true);
        	} else {
        		checkboxHD.setChecked(false);
        	}

        	// Attached after setChecked, so the initial restore does not trigger a write.
        	checkboxHD.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
        		public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("alwaysHD", isChecked);
                    editor.commit();
        		}
        	});       	


        } else 
        	setting_hd.setVisibility(View.GONE);
    }
    
    /**
     * item indexes items directly, so it must be between 0 and 5, which matches the row positions
     * ThumbAdapter offers.
     */
    private void thumbPreviewSwitch(int item) {
		setting_defaultThumbImage.setBackgroundResource(items[item]);    	
    }

    private void loadThumbPreview(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// Defaults to index 0 (the first drawable) when no choice has been saved.
		int item = prefs.getInt("thumbImage", 0);
		thumbPreviewSwitch(item);
    }
    
    /** 
     * Let the user choose the default thumbnail
     */
    private void setThumbPreview(final Activity activity) {
    	// Only packages whose name starts with this prefix get the thumbnail picker; for others
    	// the row is hidden and has no listener.
    	if(activity.getPackageName().startsWith("com.superphoto")) {
            setting_changethumbnail.setVisibility(View.VISIBLE);
            setting_changethumbnail.setOnClickListener( new View.OnClickListener() {

				// Kept in the listener so the item-click callback can dismiss the dialog; a new
				// dialog replaces it on each click.
				private AppCustomDialog dialog = null;

				@Override
                public void onClick(View v) {
					// A new adapter and list are built on every click, so each dialog starts from
					// a fresh list.
					ThumbAdapter adapter = new ThumbAdapter(activity);
					ListView list_image_thumb = new ListView(activity);
					ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPixels(activity, 250));
					list_image_thumb.setLayoutParams(p);

					list_image_thumb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			    				SharedPreferences.Editor editor = prefs.edit();
			    				// The stored index is the list position, which ThumbAdapter maps
			    				// one-to-one onto items.
			    				editor.putInt("thumbImage", position);
			    				editor.commit();
			    				thumbPreviewSwitch(position);
								dialog.dismiss();
						}
					});

					list_image_thumb.setAdapter(adapter);

					// Overrides the 250 dp height set above with the summed height of all six
					// rows.
					Helper.setListViewHeight(list_image_thumb);

					// Passes the list as the dialog's content, with the remaining optional
					// arguments left null or zero.
					dialog = new AppCustomDialog(activity, getString(R.string.thumb_default),
				            list_image_thumb, null, null, null, null, null, null,
				            LinearLayout.VERTICAL, 0, 0);
					dialog.show();    						
                }
            });
        } else 
        	setting_changethumbnail.setVisibility(View.GONE);
    }

	/**
	 * Feeds the picker list with one image row per entry of items; the item and its id are both
	 * just the position.
	 */
	class ThumbAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public ThumbAdapter(Activity context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Matches the six entries of items; getView indexes items by position, so the two must
			// stay in step.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the ImageView only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.settings_thumbitems, parent, false);

				holder = new ViewHolder();
				holder.thumb = (ImageView) convertView.findViewById(R.id.image);
				holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The row layout also has a text view that is not used here, so it is hidden.
				convertView.findViewById(R.id.text).setVisibility(View.GONE);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every call, including recycled rows, so a reused view never shows the
			// previous position's image.
			holder.thumb.setBackgroundResource(items[position]);
			return convertView;
		}

		private class ViewHolder {
			public ImageView thumb;
		}
	}

	/**
	 * Sizes a ListView to show every row at once by measuring each row in turn.
	 */
	public static class Helper {
		public static void setListViewHeight(ListView myListView) {
			ListAdapter myListAdapter = myListView.getAdapter();
			if (myListAdapter == null) {
				//no adapter, nothing to measure
				return;
			}
			//set listAdapter in loop for getting final size
			int totalHeight = 0;
			// Asks the adapter for a fresh view per position (null convertView), so every row is
			// inflated and measured.
			for (int size = 0; size < myListAdapter.getCount(); size++) {
				View listItem = myListAdapter.getView(size, null, myListView);
				// measure(0, 0) passes unspecified specs, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			//setting listview item in adapter
			ViewGroup.LayoutParams params = myListView.getLayoutParams();
			// Adds one divider between each pair of rows, for example six rows of 100 px with a 2
			// px divider give 600 + 5 × 2 = 610 px; the list must already have layout params for
			// this to work.
			params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
			myListView.setLayoutParams(params);
			// print height of adapter on log
			Log.i("height of listItem:", String.valueOf(totalHeight));
		}
	}    
    /**
     * Set the Default 10 seconds delay so that people don't spam register / unregister
     */	
	private static final int DISABLED_SEC = 10;
	/**
	 * These views are disabled during the ten-second lock and re-enabled by waitAndEnable.
	 */
	private ToggleButton toggle_notifications;
	private FrameLayout setting_notifications;
	private Handler enabling_handler;
	
	private Runnable waitToEnableNotifications = new Runnable() {
		public void run() {

		}			
	};
	
	/**
	 * Re-enables both notification controls after DISABLED_SEC seconds, always counted from this
	 * call.
	 */
	private void waitAndEnable() {
		
		// Created on the calling thread, so when called from the UI thread the posted runnable
		// runs there and may touch views.
		enabling_handler = new Handler();
		enabling_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Any exception while re-enabling is logged instead of being thrown from the
				// delayed callback.
				try {
					setting_notifications.setEnabled(true);
					toggle_notifications.setEnabled(true);					
				} catch (Exception e) {
					Utils.log_e("Settings", "Handler failed to activate notification button");
				}
			}}, DISABLED_SEC*1000);			
	}

	/**
	 * hasFbPage comes from the fragment arguments and decides whether the Like Us row is shown.
	 */
	private FrameLayout setting_rate, setting_policy;
	private boolean hasFbPage;
	
	/**
	 * Start Notifications ToggleButton with correct setting
	 */
	private void setNotificationsSetting(final Activity activity) {
		
		ToggleButton toggleNotifications = (ToggleButton) view.findViewById(R.id.toggle_notifications);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		
		// 0 when notifications were never turned off, so the test below is false and the controls
		// stay enabled.
		long last_time_disabled = prefs.getLong("notification_disabled_time", 0);
		// For example, if notifications were turned off at time T and the screen opens at T+4000
		// ms, the controls are locked and waitAndEnable unlocks them after a further full 10000
		// ms.
		if(System.currentTimeMillis() < last_time_disabled+DISABLED_SEC*1000) {
			setting_notifications.setEnabled(false);
			toggle_notifications.setEnabled(false);
			waitAndEnable();
		}
		
		// Defaults to true, so a fresh install shows notifications as on.
		boolean notifications_enabled = prefs.getBoolean("notifications_enabled", true);		

		// Only ever ticks the toggle, and this happens before the listener is attached, so
		// restoring the state does not trigger registration.
		if(notifications_enabled) toggleNotifications.setChecked(true);
		
		// Turning on registers through the Amazon service or the default one; turning off removes
		// the registration, records the time and starts the lock.
		toggleNotifications.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
					
				if(isChecked) {
					// Saved first: the registration thread reads it.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("notifications_enabled", true);
					editor.commit();					

					if (Utils.isAmazon()) {
						Utils.log_i("SETTINGS", "registering in settings");
						
						ADMNotifications.registerDevice(activity);
					} else {
						Notifications.forceRegistrationSend(activity);
					}
				} else {
					// The registration is removed before the preference is saved, in the opposite
					// order to the enable branch.
					Notifications.deleteRegistration(activity);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("notifications_enabled", false);
					editor.putLong("notification_disabled_time", System.currentTimeMillis());
					editor.commit();
					// Locks both controls right away, so the user cannot turn notifications back
					// on until waitAndEnable runs.
					toggle_notifications.setEnabled(false);
					setting_notifications.setEnabled(false);
					Toast.makeText(activity, R.string.unregistering_notifications, Toast.LENGTH_LONG).show();
					waitAndEnable();
				}
			}
		});
	}
	
	/**
	 * Check preferences to see if notifications are enabled
	 * @param context application context
	 * @return true if notifications enabled, false otherwise
	 */
	
	public static boolean areNotificationsEnabled(Context context) {
		// Uses the same key and default of true as setNotificationsSetting, so both agree when
		// nothing has been saved yet.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean("notifications_enabled", true);
	}

    /** 
     * Set the send feedback button
     */
    private void setFeedbackSetting(final Context context){
        setting_sendfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes localized subject and label strings taken from the app's resources to the
                // shared feedback helper.
                MenuItems.feedback(context, context.getString(R.string.feedback), context.getString(R.string.app_name), context.getString(R.string.send_feedback));
            }
        });
    }

    /**
     * Set the rate app option, where the user can navigate to the market to rate the app
     */
    private void setRateSetting(final Context context) {

    	// The label joins the rate verb and the app name with a space.
    	text_rate.setText(context.getString(R.string.rate_verb) + " " + context.getString(R.string.app_name));

        setting_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String market = Constants.MarketUrl;
                    // The store URL is Constants.MarketUrl followed by the package_name string
                    // resource.
                    i.setData(Uri.parse(market + context.getString(R.string.package_name)));
                    startActivity(i);

                } catch (Exception e) {
                    // A failure to start the activity, for example when nothing can handle the
                    // URL, is logged instead of crashing the screen.
                    Utils.log_e("market", "Error launching market app");
                }
            }
        });
    }

    /**
     * Choose if we hide the Facebook "Like Us" button, depending if our application has a valid Facebook page
     */
    private void setLikeUsSetting(final Context context) {
        // Hidden rows get no listener; hasFbPage defaults to true when the argument is missing.
        if(!hasFbPage) setting_likeus.setVisibility(View.GONE);
        else {
            setting_likeus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItems.likeUs(getActivity());
                }
            });
        }
    }

    /**
     * Create the button to buy the full version of the application when pressed
     */
    private void setFullVersionSetting(final Context context) {
        setting_fullversion.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String market = Constants.MarketUrl;
                    // Same store URL as the rate row with "full" appended to the package name,
                    // which points to the paid package.
                    i.setData(Uri.parse(market+context.getString(R.string.package_name)+"full"));
                    startActivity(i);
                } catch (Exception e) {
                    Utils.log_e("market", "Error launching market app");
                }
            }
        });
    }

    /**
     * Hide settings that should appear only on the free versions
     */
    private void hideFreeVersionSettings(){
        // Called only when the full argument is true.
        setting_fullversion.setVisibility(View.GONE);
    }

    /**
     * Set a button to clear the cache of the application if the user chooses to do so
     */
    private void setClearCacheSetting(final Activity activity){
        setting_clearcache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cleanup and its confirmation message are left to MenuItems.clearCache.
                MenuItems.clearCache(activity, activity.getString(R.string.cache_cleared));
            }
        });
    }

    /**
     * Set helpVideo on Settings
     */
    private void setHelpVideo(final Context context){
    	// The help video row is shown only for packages with this prefix and opens its fixed URL
    	// through an ACTION_VIEW intent.
    	if(context.getPackageName().startsWith("com.pridavio")) {
            setting_helpvideo.setVisibility(View.VISIBLE);
            setting_helpvideo.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://www.youtube.com/watch?v=KWVhPfjGVpE" ) ) );
                }
            } );
        } else 
        	setting_helpvideo.setVisibility(View.GONE);
    }

    /** 
     * Set a button to read the policy if the user wants to do so
     */
    private void setPolicySetting(final Activity activity){
        setting_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyDialog policy_dialog = new PolicyDialog();
                // Passes the title, three message parts and the back label as localized strings.
                policy_dialog.showPolicyDialog(activity, getString( R.string.policy ), getString( R.string.policy_msg1 ), getString( R.string.policy_msg2 ), getString( R.string.policy_msg3 ), getString( R.string.back ));
            }
        });
    }

    /**
     * Get values from the fragment arguments that define which version we are opening and if we can have Facebook interaction
     */
    private void getIntentOptions(){
        // getArguments must return a bundle, so the fragment has to be created with arguments set,
        // or the getBoolean calls below fail.
        Bundle bundle = getArguments();
        full = bundle.getBoolean("full", false);
        alwaysHD = bundle.getBoolean("HD", false);
        // Unlike the other two flags, a missing value here means the Like Us row is shown.
        hasFbPage = bundle.getBoolean("hasFbPage", true);
    }
}
