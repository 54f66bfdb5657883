// Stand-in for Amazon Device Messaging (the push service of Amazon devices). There is no push
// service here: registering makes a registration id on the device and keeps it, and the
// registration is done when startRegister returns.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

    private final SharedPreferences prefs;

    public ADM(Context context) {
        prefs = context.getSharedPreferences("adm", Context.MODE_PRIVATE);
    }

    /** The registration id of this device, or null before it is registered. */
    public String getRegistrationId() {
        return prefs.getString("registration_id", null);
    }

    public void startRegister() {
        prefs.edit().putString("registration_id", UUID.randomUUID().toString()).commit();
    }
}
