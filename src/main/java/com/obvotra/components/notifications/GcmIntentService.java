package com.obvotra.components.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obvotra.components.R;
import com.obvotra.components.activities.Settings;
import com.obvotra.components.utils.Utils;

public class GcmIntentService extends IntentService {

    public Class<?> activity = null;

    NotificationCompat.Builder builder;
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    public static final String TAG = "GCMIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    public GcmIntentService(Class<?> activity) {
        super("GcmIntentService");
        this.activity = activity;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification( "Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                //update registration id if necessary
                SharedPreferences prefs = null;
                try {
                    prefs = Notifications.getGCMPreferences(getApplicationContext());
                    String registrationId = prefs.getString(Notifications.PROPERTY_REG_ID, "");

                    Utils.log_d(TAG, "saved regid "+registrationId);

                    if(registrationId.equals("")) {
                        String regid = intent.getStringExtra(Notifications.PROPERTY_REG_ID);
                        Utils.log_d(TAG, "intent regid " + regid);

                        if (regid != null && !regid.equals(""))
                            Notifications.storeRegistrationId(getApplicationContext(), regid);
                    }
                }
                catch(Exception ex) {
                    Utils.log_e(TAG, "Failed to load reg id from id");
                }

                // Post notification of received message.
                Utils.log_i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                sendNotification(extras.getString(Notifications.EXTRA_MESSAGE));
                Utils.log_i(TAG, "Received: " + extras.toString());
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it, if notifications are enabled.
    private void sendNotification(String msg) {

        if(Settings.areNotificationsEnabled(this)){

            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Utils.log_d(TAG, "Notification: "+msg+" app: "+this.getString(R.string.app_name));
            Uri soundNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.notif_icon)
                    .setColor(getResources().getColor(R.color.app_color))
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                            .setContentTitle(this.getString(R.string.app_name))
                                .setSound(soundNotification)
                            .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(msg))
                            .setContentText(msg);

            if(activity!=null){
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, activity), 0);
                mBuilder.setContentIntent(contentIntent);
            }
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        }

    }
}
