/*
 * Turns the notifications setting off, then registers as on a start, and expects no registration
 * id to be stored.
 */
package com.obvotra.components.notifications;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void optOutSurvivesRestart() {
        // AsyncTask work then runs inline on the test thread, so registration ends before the
        // asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // What Settings writes when the user turns notifications off.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("notifications_enabled", false).commit();
        // The next start registers as Main does.
        Notifications.registerDevice(activity);
        // Posted results run when the main looper idles.
        ShadowLooper.idleMainLooper();
        // The empty default here means no id was saved.
        assertEquals("", Notifications.getGCMPreferences(activity).getString(Notifications.PROPERTY_REG_ID, ""));
    }
}
