/*
 * Splash screen that sets Main as the next activity before the base onCreate runs, so the base
 * class already has it.
 */
package com.pridavio;

import android.os.Bundle;

import com.obvotra.components.activities.SplashActivity;

public class Splash extends SplashActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
			setNextActivity(Main.class);
			super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
