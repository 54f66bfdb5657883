/*
 * Shows a splash layout, counts the launch for the app rater, and after 1000 ms plus a further 100
 * ms starts the activity held in next_activity and finishes itself. If the layout cannot be
 * inflated, it skips the wait and moves on at once. onDestroy removes both pending runnables so
 * that leaving early does not launch anything.
 */
package com.obvotra.components.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.obvotra.components.R;
import com.obvotra.components.dialogs.AppRater;
import com.obvotra.components.utils.Utils;

public class SplashActivity extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// A missing resource or running out of memory while inflating goes straight to the next
		// activity, returning before the rater counter and timer are set up.
		try {
			setContentView(R.layout.splash);
		}
		catch (Resources.NotFoundException e) {
			Utils.log_e("Splash","resource not found!");
			splash_next_task();
			this.finish();
			return;
		}
		catch (OutOfMemoryError e) {
			Utils.log_e("Splash", "Out of memory!!!!");
			splash_next_task();
			this.finish();
			return;
		}

		AppRater.increase_counter(this);

		new_activity_handler = new Handler();
		
			//wait splashTime, then launch next activity
        firstRunnable = new Runnable() {
			@Override
			public void run() {
				// The second runnable is assigned to a field as it is posted, so onDestroy can
				// cancel it as well.
				new_activity_handler.postDelayed(secondRunnable = new Runnable() {					
					@Override
					public void run() {
						splash_next_task();
					}
				}, 100);
			}
        };
        new_activity_handler.postDelayed(firstRunnable, _splashTime);	
	}

	// Variables
	int _splashTime = 1000;
	Handler new_activity_handler;
    Runnable firstRunnable;
    Runnable secondRunnable;
    public Class<?> next_activity = null;

    /**
     * Uses whatever next_activity holds at that moment, so setNextActivity must be called before
     * the delay ends.
     */
    protected void splash_next_task() {
    	//launch next activity
		startActivity(new Intent(this,next_activity));
		this.finish();
	}
    
    public void setNextActivity(Class<?> next_activity) {
    	this.next_activity = next_activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    		super.onConfigurationChanged(newConfig);

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is null when onCreate returned early, so there is nothing to cancel in that
		// case.
		if (new_activity_handler != null) {
			new_activity_handler.removeCallbacks(firstRunnable);
			new_activity_handler.removeCallbacks(secondRunnable);
		}
	}

}
