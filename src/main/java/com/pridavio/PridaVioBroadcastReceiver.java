/*
 * GCM receiver whose base class is pointed at PridaVioIntentService to handle messages.
 */
package com.pridavio;

import com.obvotra.components.notifications.GcmBroadcastReceiver;

public class PridaVioBroadcastReceiver extends GcmBroadcastReceiver {


    public PridaVioBroadcastReceiver() {
        this.serviceClass = PridaVioIntentService.class;
    }
}
