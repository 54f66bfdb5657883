package com.obvotra.components.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push messages and hands each one to the app's message service, keeping the device
 * awake until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /** The service that handles the messages; set by the app's receiver. */
    protected Class<?> serviceClass;

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setClass(context, serviceClass));
    }
}
