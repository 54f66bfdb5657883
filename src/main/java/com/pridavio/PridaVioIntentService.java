/*
 * GCM intent service whose base-class activity field is set to Main.
 */
package com.pridavio;

import com.obvotra.components.notifications.GcmIntentService;

public class PridaVioIntentService extends GcmIntentService {
	

	public PridaVioIntentService() {
		activity = Main.class;
	}

}
