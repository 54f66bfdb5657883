/*
 * Keeps this install registered for GCM push messages and records that registration with the
 * backend over HTTP GET requests. registerDevice, forceRegistrationSend and deleteRegistration
 * first store the calling activity and its application context in static fields, and every
 * background runnable and helper then reads those fields, so one of these three must run before
 * anything else. The registration id, app versionCode, backend-issued id and two yes/no
 * confirmation flags all live in one private preferences file that GcmIntentService also reads and
 * writes. Registering stores the id locally, sends it to the backend, then asks the backend
 * whether the pair of id and device token is known, and marks the registration confirmed only when
 * the answer is found. Unregistering clears the local id and is confirmed only when the backend no
 * longer finds the pair.
 */
package com.obvotra.components.notifications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obvotra.components.dialogs.DebugEditDialog;
import com.obvotra.components.dialogs.GenericAlertDialog;
import com.obvotra.components.internet.XmlLoader;
import com.obvotra.components.license.Security;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifications {

    /**
     * Set by each public entry point. The backend calls need it for XmlLoader and runOnUiThread,
     * so they depend on one of those entry points having run first.
     */
    private static Activity activity;

    static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static AtomicInteger msgId = new AtomicInteger();

    static GoogleCloudMessaging gcm;
    /**
     * Last registration id read from preferences or returned by GCM. registerDevice writes it on
     * the caller's thread and registerInBackground writes it on the AsyncTask worker thread.
     */
    static String regid;
    /**
     * Backend-issued id, loaded from preferences by registerDevice and replaced by the response
     * body in sendRegistrationIdToBackend.
     */
    static String appindeviceid;

    static Context context;

    static TextView mDisplay;

    static final String TAG = "GCMNotifications";
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APPINDEVICE_ID = "appindevice_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Read from the default shared preferences key notifications_enabled, which defaults to true,
     * so a setting that was never saved counts as enabled.
     */
    private static boolean notif_enabled;

    /**
     * Posted to the UI thread because registerInBackground creates and executes an AsyncTask,
     * which Android expects to happen on the main thread.
     */
    private static Runnable asyncRegister = new Runnable(){
        public void run(){
            registerInBackground();
        }
    };

    /**
     * Runs on a plain thread because sendRegistrationIdToBackend blocks on network I/O. It sets
     * the confirmation flag only when the backend reports the id as found.
     */
    private static Runnable registerToServer = new Runnable(){
        public void run(){
            boolean correct = sendRegistrationIdToBackend(context, regid);
            if(correct)
                confirmRegistration();
        }
    };

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * Logs the reason when it is not available.
     */
    public static boolean checkPlayServices(Activity act) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
        // Every result other than SUCCESS returns false. Recoverable errors are only logged
        // differently; no resolution dialog is shown here.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Utils.log_e(TAG, "This device is not supported, but is user recoverable.");
            } else {
                Utils.log_e(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the device for notifications, or deletes its registration
     * when notifications are disabled.
     */
    public static void registerDevice(Activity act) {
        // Stored before any branch because the runnables and helpers started below read these
        // static fields instead of taking parameters.
        context = act.getApplicationContext();
        activity = act;
        notif_enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_enabled", true);
        //if notifications are disabled, delete device registration
        if(!notif_enabled){
            // getRegistrationId also returns an empty string after an app version change, and in
            // that case no deletion is started.
            regid = getRegistrationId(context);
            if (!regid.equals(""))
                deleteRegistration(activity);
        }
        //if notifications are enabled, and they are not registered yet, register them
        else{
            if (checkPlayServices(act)) {
                gcm = GoogleCloudMessaging.getInstance(act);
                regid = getRegistrationId(context);
                appindeviceid = getAppInDeviceId(context);
                if (!regid.equals("")){
                    DebugEditDialog.addString("regid "+regid);
                    DebugEditDialog.addString("appindeviceid "+appindeviceid);
                    DebugEditDialog.show("Saved regid ", act);
                }
                //if id is empty, it is necessary to register the device
                if (regid.equals("")){
                    act.runOnUiThread(asyncRegister);
                }
                //otherwise, its necessary to check if the app was registered
                else if(notif_enabled && !confirmationIsRegistered()){
                    new Thread(registerToServer).start();
                }

            } else {
                Utils.log_e(TAG, "No valid Google Play Services APK found.");
            }
        }
    }

    /**
     * Returns the value saved by storeAppInDeviceId, or an empty string when none was saved.
     * Either way the value returned is the stored one; the check only selects which log line is
     * written.
     */
    public static String getAppInDeviceId(Context context){
        SharedPreferences prefs = Notifications.getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_APPINDEVICE_ID, "");
        if (registrationId.equals("")) {
            Utils.log_i(TAG, "IDAppInDevice not found.");
            return "";
        }
        Utils.log_i(TAG, "IDAppInDevice "+ registrationId);
        return registrationId;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if(registrationId.equals("")){
            Utils.log_i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Utils.log_i(TAG, "App version changed.");
            return "";
        }
        Utils.log_i(TAG, "Registration id "+registrationId);
        return registrationId;
    }

    public static void showDialogAfterUpdate(Context c, String title, String message){
        final SharedPreferences prefs = getGCMPreferences(c);
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(c);
        Utils.log_d(TAG, "registered version "+registeredVersion+" this version "+currentVersion);
        // Alerts only when a version was stored before and it is lower than the current one.
        // Stored 12 with current 13 alerts; a fresh install (MIN_VALUE) or a downgrade does not.
        // Nothing is written here, so the alert repeats on every call until storeAppVersion or
        // storeRegistrationId stores the current version.
        if(registeredVersion!=Integer.MIN_VALUE && registeredVersion<currentVersion){
            GenericAlertDialog.alert(title, message, c);

        }
    }

    public static void storeAppVersion(Context c){
        final SharedPreferences prefs = getGCMPreferences(c);
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(c);
        // getRegistrationId compares against this same key. Calling this before registerDevice
        // therefore makes a registration id stored under an older version count as current again.
        if(registeredVersion!=currentVersion){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PROPERTY_APP_VERSION, currentVersion);
            editor.commit();
        }
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    static SharedPreferences getGCMPreferences(Context context) {
        // One private file named after the package holds the registration id, app version, backend
        // id and both confirmation flags. GcmIntentService reaches the same file through this
        // method.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's persistence.
     */
    private static void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                // registerDevice normally sets gcm before posting this task; the application
                // context is the fallback when it is still null.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                try {
                    // register blocks on the network. On SecurityException or IOException the task
                    // returns before anything is stored, so regid stays empty in preferences and
                    // the next registerDevice tries again.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    Utils.log_i(TAG, "Device registered, registration ID=" + regid);
                } catch (SecurityException s) {
                    Utils.log_printStackTrace(s);
                    Utils.log_d(TAG,"Security exception "+msg);
                    return "";
                }
                catch(IOException io){
                    Utils.log_printStackTrace(io);
                    Utils.log_d(TAG,"IO exception "+msg);
                    return "";
                }

                //send registration to backend
                try {
                    DebugEditDialog.addString("registered regid "+regid);

                    // The id is stored even when the backend call failed. storeRegistrationId
                    // resets the confirmation flag to no, so confirmRegistration must come after
                    // it or its yes would be overwritten.
                    boolean correct = sendRegistrationIdToBackend(context, regid);
                    //update id on app
                    storeRegistrationId(context, regid);
                    //confirm Registration if it was done
                    if(correct)
                        confirmRegistration();
                }
                catch(Exception ex){
                    // Any failure here only changes the message that onPostExecute logs; nothing
                    // is retried.
                    msg = "Error :" + ex.getMessage();
                    Utils.log_e("notif", "error: " + ex.getMessage());
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Utils.log_d(TAG, "MSG "+msg);
            }
        }.execute(null, null, null);

    }

    /**
     * Sends the registration ID to the backend, to store it,
     * and checks that the backend reports it as registered.
     */
    private static boolean sendRegistrationIdToBackend(Context c, String registrationId) {

        // Each call builds its own client, and the finally block below shuts its connection
        // manager down.
        HttpClient client = HttpClientBuilder.create().build();
        String base_url = "http://assets.example/devices/create_mobile/1";

        // Pads the API level to two digits: API 9 gives "09" and API 21 gives "21".
        String SDK_int = String.format( "%02d", Build.VERSION.SDK_INT );

        // deleteRegistrationIdInBackend rebuilds the token with the same formula, so both
        // is_registered checks ask about the same device.
        String device_token = SDK_int+"_"+generateDeviceId();

        // Spaces become dashes because the value goes into the query as it is. For example,
        // manufacturer "abc" and model "x 1" give "abc-x-1".
        String device = (Build.MANUFACTURER + "-" + Build.MODEL).replaceAll(" ", "-");
        String platform = "android";
        // Packages not listed in getAppId are sent as app id "0".
        String app_id = getAppId( c.getPackageName() );
        String lang =  Utils.getLocale(c);
        // Stays 0 when the package lookup fails.
        int version = 0;
        try {
            PackageInfo pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            version = pinfo.versionCode;
        }
        catch ( PackageManager.NameNotFoundException e ) {
            Utils.log_e(TAG, "package info problem");
        }

        // Values are appended without encoding. A character that the URI parser rejects makes new
        // URI throw URISyntaxException, which is caught below and yields false.
        String uri = base_url;
        uri = uri+"?device_token="+device_token+"&device="+device+"&platform="+platform+"&app_id="+app_id;
        uri = uri+"&version="+version+"&lang="+lang+"&reg_id="+registrationId;

        Utils.log_i(TAG, "uri "+uri);

        try {

            URI website = new URI(uri);
            HttpGet request = new HttpGet();
            request.setURI(website);
            HttpResponse response = client.execute(request);

            if (response != null) {
                Utils.log_i(TAG, "register response code " + (response.getStatusLine().getStatusCode()));
                Utils.log_i(TAG, "register response " + (response.getAllHeaders().toString()));

                StringBuilder total = new StringBuilder();
                // Lines are joined with no separator, so a body split across lines is read as one
                // string.
                InputStream is = response.getEntity().getContent();
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                String line;
                try {
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                } finally {
                    r.close();
                }
                Utils.log_i("response ", ""+total);

                // The answer is "ok:" and the id; a shorter one carries no id to keep.
                if (total.length() >= 3) {
                    // A body of "ok:42" stores "42". A body of exactly "ok:" stores an empty
                    // string.
                    appindeviceid = total.substring(3);
                    storeAppInDeviceId(c, appindeviceid);
                }

                DebugEditDialog.addString("response "+ appindeviceid);
            }

            // The debug dialog has to be shown on the main thread, but this method runs on a
            // worker thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    DebugEditDialog.show("IDDDD!!!", activity);
                }
            });

            //check registration
            String check_url = "http://assets.example/devices/is_registered";
            // The check path is the registration id followed by the device token, both taken from
            // this call.
            String checkuri = check_url+"/"+registrationId+"/"+device_token;

            XmlLoader reg = new XmlLoader(activity);
            String check = reg.getXml(checkuri);

            try {
                // A body that is not JSON, or that lacks a boolean "found", throws JSONException
                // and ends in false. The create request's status code plays no part in the result.
                JSONObject json = new JSONObject(check);
                if (json != null) {
                    boolean found = json.getBoolean("found");
                    if (found)
                        return true;
                }
            } catch (JSONException e) {
                Utils.log_printStackTrace(e);
            }
        }
        catch (URISyntaxException e){
            Utils.log_printStackTrace(e);
        }
        catch (ClientProtocolException e){
            Utils.log_printStackTrace(e);
        }
        catch(IOException e){
            Utils.log_printStackTrace(e);
        }
        finally {
            // Runs on every path, including the early return true inside the try.
            client.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * Written by itself in its own commit; storeRegistrationId does not touch this key.
     */
    private static void storeAppInDeviceId(Context c, String appInDeviceId){
        final SharedPreferences prefs = getGCMPreferences(c);
        Utils.log_i(TAG, "Saving appInDeviceId "+appInDeviceId);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_APPINDEVICE_ID, appInDeviceId);
        editor.commit();
    }

    /**
     * Delete the registration ID in the backend.
     * It is necessary for unregistration.
     */
    private static boolean deleteRegistrationIdInBackend(String registrationId) {
        HttpClient client = HttpClientBuilder.create().build();
        String base_url = "http://assets.example/devices/delete_mobile/1";

        String uri = base_url;
        uri = uri+"?reg_id="+registrationId;

        try {
            URI website = new URI(uri);
            HttpGet request = new HttpGet();
            request.setURI(website);
            HttpResponse response = client.execute(request);

            // The status is only logged; success is decided by the is_registered check below.
            if (response != null) {
                Utils.log_i(TAG, "delete response code " + (response.getStatusLine().getStatusCode()));
                Utils.log_i(TAG, "delete response " + (response.getAllHeaders().toString()));
            }

            //check registration
            String SDK_int = String.format( "%02d", Build.VERSION.SDK_INT );
            // The same formula as in sendRegistrationIdToBackend, so the check asks about the same
            // pair.
            String device_token = SDK_int+"_"+generateDeviceId();

            String check_url = "http://assets.example/devices/is_registered";
            String checkuri = check_url+"/"+registrationId+"/"+device_token;

            XmlLoader reg = new XmlLoader(activity);
            String check = reg.getXml(checkuri);

            try {
                JSONObject json = new JSONObject(check);
                if (json != null) {
                    boolean found = json.getBoolean("found");
                    // Success is the opposite of registration: found=false returns true,
                    // found=true returns false.
                    if (!found)
                        return true;
                }
            } catch (JSONException e) {
                Utils.log_printStackTrace(e);
            }
        }
        catch (URISyntaxException e){
            Utils.log_printStackTrace(e);
        }
        catch (ClientProtocolException e){
            Utils.log_printStackTrace(e);
        }
        catch(IOException e){
            Utils.log_printStackTrace(e);
        }
        finally {
            client.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * With no valid stored id, this falls back to registerDevice. Otherwise it sends the id again
     * and stores it again, which resets the confirmation flag, and then confirms only on success.
     */
    static Runnable RegistrationSend = new Runnable() {

        public void run() {
            String reg_id = getRegistrationId(context);

            if (reg_id.equals("")){
                // Called from this worker thread. registerDevice reads preferences here and hands
                // the GCM registration to the UI thread through runOnUiThread.
                registerDevice(activity);
            }
            else{
                //send regid to server
                boolean correct = sendRegistrationIdToBackend(context, reg_id);
                //update id on app
                storeRegistrationId(context, reg_id);
                //confirm Registration if it was done
                if(correct)
                    confirmRegistration();
            }
        }
    };

    static Runnable UnregistrationSend = new Runnable() {

        public void run() {
            // After an app version change this is empty, so nothing is sent and the stored id is
            // left in place.
            String reg_id = getRegistrationId(context);

            if (!reg_id.equals("")) {
                //send regid to server and delete
                boolean correct = deleteRegistrationIdInBackend(reg_id);
                //delete registration id
                deleteStoredRegistrationId(context);
                //confirm unregistration if it was done
                if(correct)
                    confirmUnregistration();
            }
        }
    };

    /**
     * Forces re-registration of the application in the backend
     */
    public static void forceRegistrationSend(Activity act) {
        context = act.getApplicationContext();
        activity = act;
        // Network work must stay off the calling activity's thread, hence the new thread.
        new Thread(RegistrationSend).start();
    }

    /**
     * Unregister device in server
     */
    public static void deleteRegistration(Activity act) {
        context = act.getApplicationContext();
        activity = act;
        new Thread(UnregistrationSend).start();
    }

    /**
     * It registers confirmation that registration was done.
     *
     * Writes on the shared preferences that the registration
     * of the app with its information was succesfully done
     * in the application backend.
     */
    protected static void confirmRegistration() {
        // Stores the string yes rather than a boolean. storeRegistrationId writes no to the same
        // key each time an id is stored.
        SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("IS_REGISTERED_CONFIRMATED", "yes");
        Utils.log_d(TAG, "registration confirmed");
        editor.commit();
    }

    /**
     * It registers confirmation that unregistration was done.
     *
     * Writes on the shared preferences that the unregistration
     * was succesfully done in the application backend.
     */
    protected static void confirmUnregistration() {
        SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("IS_UNREGISTERED_CONFIRMATED", "yes");
        Utils.log_d(TAG, "unregistration confirmed");
        editor.commit();
    }

    /**
     * It retrieves if the last registration confirmation is correct.
     */
    protected static boolean confirmationIsRegistered() {
        SharedPreferences prefs = getGCMPreferences(context);
        // The default of no makes a flag that was never written count as unconfirmed.
        String registered = prefs.getString("IS_REGISTERED_CONFIRMATED", "no");
        return registered.equals("yes");
    }

    /**
     * It retrieves if the last unregistration confirmation is correct.
     */
    protected static boolean confirmationIsUnregistered() {
        SharedPreferences prefs = getGCMPreferences(context);
        String registered = prefs.getString("IS_UNREGISTERED_CONFIRMATED", "no");
        return registered.equals("yes");
    }

    /**
     * It generates an unique ID for Android devices,
     * hashing the Android id together with the serial.
     */
    @SuppressLint("NewApi")
    private static String generateDeviceId(){
        // ANDROID_ID is combined with the hardware serial, and the result is passed through
        // Security.sha1Hash, so the token sent to the backend carries neither value directly.
        String androidId  = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String serial = "zz";
        // Build.SERIAL exists only from API 9 (Gingerbread); older devices use the fixed "zz"
        // instead.
        if(Constants.SDK>=Build.VERSION_CODES.GINGERBREAD)
            serial = Build.SERIAL;
        return Security.sha1Hash(androidId+serial);
    }

    /**
     * It returns the backend app id for each known package
     */
    public static String getAppId(String packageName){
        // Exact string matches only. A package with no match, including any variant suffix not
        // listed, gets "0".
        if (packageName.equals("com.superbanner")) return Constants.android_superbanner;
        if (packageName.equals("com.superbannerfull")) return Constants.android_superbanner_full;
        if (packageName.equals("com.pridavio")) return Constants.android_pridavio;
        if (packageName.equals("com.photomontagerfull")) return Constants.android_pridavio_full;
        if (packageName.equals("com.superphoto")) return Constants.android_superphoto;
        if (packageName.equals("com.superphotofull")) return Constants.android_superphoto_full;
        if (packageName.equals("com.obvotra.pixanimator")) return Constants.android_pixanimator;
        if (packageName.equals("com.photofacer")) return Constants.android_photofacer;
        if (packageName.equals("com.photofacerfull")) return Constants.android_photofacer_full;
        if (packageName.equals("com.paintle")) return Constants.android_paintle;
        if (packageName.equals("com.paintlefull")) return Constants.android_paintle_full;
        return "0";
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Utils.log_i(TAG, "Saving regId " + regId + " on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        // The id, the current versionCode and a reset confirmation go into one commit, so every
        // newly stored id needs a fresh backend confirmation.
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putString("IS_REGISTERED_CONFIRMATED", "no");
        editor.commit();
    }

    /**
     * Clears the registration ID in the application's
     * {@code SharedPreferences} and resets the unregistration confirmation.
     *
     * @param context application's context
     */
    static void deleteStoredRegistrationId(Context context){
        final SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Writes an empty string instead of removing the key; getRegistrationId treats an empty
        // value as no id. The stored version and the registration flag stay as they were.
        editor.putString(PROPERTY_REG_ID, "");
        editor.putString("IS_UNREGISTERED_CONFIRMATED", "no");
        editor.commit();
    }

}
