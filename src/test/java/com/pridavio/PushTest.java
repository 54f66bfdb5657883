/*
 * Checks push messaging from end to end against the stub server. At start the app registers a
 * device whose record the server keeps in devices.properties, and that record must hold a token
 * derived from the device ids. receive() imitates a GCM delivery through the app's receiver and
 * PridaVioIntentService, then returns what the notification manager holds. The other tests check
 * the notification's text and target, and that the notifications_enabled preference blocks it.
 */
package com.pridavio;

import static com.pridavio.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.obvotra.components.notifications.Notifications;

import java.io.FileReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void startRegistersTheHashedDeviceIdAndStoresTheServersAnswer() throws Exception {
        Main main = main();
        // Registration runs in the background, so the test waits for the app-in-device id before
        // reading anything.
        until(() -> !Notifications.getAppInDeviceId(main).isEmpty());
        String regid = main.getSharedPreferences("com.pridavio", 0).getString(Notifications.PROPERTY_REG_ID, "");
        Properties devices = new Properties();
        // The stub server writes each registered device here, keyed by registration id, with the
        // fields joined by '|'.
        try (FileReader in = new FileReader("target/stub-server/devices.properties")) {
            devices.load(in);
        }
        // id|device_token|device|platform|app_id|version|lang as the server keeps it.
        String[] device = devices.getProperty(regid).split("\\|");
        // Field 0 is the id the server assigned, and the app must have stored that same id.
        assertEquals(device[0], Notifications.getAppInDeviceId(main));
        String id = Settings.Secure.getString(main.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
        // Expected token: SHA-1 of the UTF-8 bytes of ANDROID_ID + SERIAL. BigInteger with signum
        // 1 keeps the value positive and %040x pads it back to 40 hex digits, so leading zero
        // bytes survive.
        String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(id.getBytes("UTF-8"))));
        // Prefixed with the SDK level as two digits and an underscore, so API 19 gives "19_"
        // followed by the 40 hex digits.
        assertEquals(String.format("%02d_", Build.VERSION.SDK_INT) + sha1, device[1]);
    }

    /** Plays GCM: delivers a message to the app's receiver, then runs the service it starts. */
    static Notification[] receive(String message) {
        Application app = RuntimeEnvironment.getApplication();
        // The category is the package name, which is what routes the broadcast to the app's
        // receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.pridavio")
                .putExtra(Notifications.EXTRA_MESSAGE, message));
        run(100);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PridaVioIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service is built here and its intent
        // handled on this thread.
        Robolectric.buildIntentService(PridaVioIntentService.class, service).create().handleIntent();
        // Holds every notification posted so far, and an empty array means none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .toArray(new Notification[0]);
    }

    @Test
    public void messageShowsANotificationThatOpensMain() throws Exception {
        Notification[] shown = receive("New effects for you");
        assertEquals(1, shown.length);
        assertEquals("New effects for you", shadowOf(shown[0]).getContentText());
        // Fires the PendingIntent, which Robolectric records as a started activity.
        shown[0].contentIntent.send();
        assertEquals(Main.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void noNotificationWhenTurnedOff() {
        // receive() still asserts that the service was started, so the message is dropped only
        // after it reaches the service.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("notifications_enabled", false).commit();
        assertEquals(0, receive("New effects for you").length);
    }
}
