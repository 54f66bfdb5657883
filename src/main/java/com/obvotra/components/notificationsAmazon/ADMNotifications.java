package com.obvotra.components.notificationsAmazon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.device.messaging.ADM;
import com.obvotra.components.notifications.Notifications;
import com.obvotra.components.utils.Utils;

/**
 * Push registration on Amazon devices, the counterpart of Notifications.registerDevice.
 */
public class ADMNotifications {

    static final String TAG = "ADMNotifications";

    /**
     * Registers the device with Amazon Device Messaging and sends the registration to the backend
     * through Notifications. The registration id is kept where Notifications keeps the GCM one, so
     * Notifications.deleteRegistration also unregisters it.
     */
    public static void registerDevice(Activity act) {
        ADM adm = new ADM(act);
        if (adm.getRegistrationId() == null)
            adm.startRegister();
        String regid = adm.getRegistrationId();
        Utils.log_i(TAG, "ADM registration id " + regid);

        SharedPreferences.Editor editor = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString(Notifications.PROPERTY_REG_ID, regid);
        editor.commit();
        Notifications.storeAppVersion(act);
        Notifications.forceRegistrationSend(act);
    }
}
