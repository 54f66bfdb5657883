/*
 * Static Android helpers: a remembered thumbnail size, screen size and orientation, JSON parsing
 * that logs error fields, stream copying, support action bar setup, dp-to-pixel conversion,
 * MediaStore path lookup, unused file names, color conversion, logging gated by Constants.DEBUG,
 * and tests of how the launching Intent arrived. The only shared state is the two static Uri
 * fields, which cache one temporary MediaStore row each so that repeated captures reuse it. For
 * web links, loadEffectFromWeb extracts an id and hands it to parseEffect, which builds the query
 * URL and calls startThread on the EffidParser before initialize.
 */
package com.obvotra.components.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.obvotra.components.R;
import com.obvotra.components.images.ImageUtils;
import com.obvotra.components.images.wasp.IOUtils;
import com.obvotra.components.internet.EffidParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = "Utils";
    /**
     * Created lazily by getStaticPhotoUri and then reused; setStaticPhotoUri replaces it, and
     * setting null makes the next get insert a fresh row.
     */
    public static Uri imageUri = null;
    /**
     * Created lazily by getStaticVideoUri and reused for the life of the process; nothing here
     * resets it.
     */
    public static Uri videoUri = null;

    /**
     * Returns the stored size if it is valid; otherwise it picks a device default (large on
     * tablets, normal elsewhere), saves it under the given key and returns it.
     */
    public static int updateThumbsize(Context context, SharedPreferences prefs, String namePrefsThumb) {
        int thumbSize = prefs.getInt(namePrefsThumb, Constants.THUMBSIZE_NOT_DEFINED);
        // A stored value below THUMBSIZE_SMALL is treated as unset, so it is replaced by the
        // device default and overwritten in the preferences.
        if (thumbSize != Constants.THUMBSIZE_NOT_DEFINED && thumbSize < Constants.THUMBSIZE_SMALL) thumbSize = Constants.THUMBSIZE_NOT_DEFINED;
        if (thumbSize == Constants.THUMBSIZE_NOT_DEFINED) {
            SharedPreferences.Editor editor = prefs.edit();
            thumbSize = isTablet(context)? Constants.THUMBSIZE_LARGE : Constants.THUMBSIZE_NORMAL;
            editor.putInt(namePrefsThumb, thumbSize);
            // commit writes synchronously, so the new value is on disk before the method returns.
            editor.commit();
        }
        return thumbSize;
    }

    /*****************************************

     Display and overriding methods

     ******************************************/

    public static void getSizeOverrided (Display display, Point outSize){

        // Display.getSize(Point) is looked up by reflection; if the lookup or the call throws for
        // any reason, the older getWidth/getHeight values fill outSize instead.
        try {
            Class<?> c = Display.class;
            Class<?>[] parameterTypes = new Class<?>[]{Point.class};
            Method newGetSize = c.getMethod("getSize", parameterTypes);
            newGetSize.invoke(display, outSize);

        } catch (Exception e){
            outSize.x = display.getWidth();
            outSize.y = display.getHeight();
        }
    }

    public static int getWidthOverrided (Display display){
        Point p = new Point();
        getSizeOverrided(display, p);
        return p.x;
    }

    public static int getHeightOverrided (Display display){
        Point p = new Point();
        getSizeOverrided(display, p);
        return p.y;
    }

    public static boolean isLandscape (Context context) {
        WindowManager w = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        Point screensize=new Point();;
        getSizeOverrided (d, screensize);
        // A square screen (width equal to height) counts as not landscape.
        return (screensize.x>screensize.y);
    }

    /**
     * Parses the response and only logs any error fields it finds; the object is still returned.
     * Null is returned only when a JSONException is thrown.
     */
    public static JSONObject parseJSON (String response) {

        JSONObject json;

        try {
            json =  new JSONObject(response);

            if(json.has("error")) {
                // If "error" is present but is not an object, or lacks "message" or "type", the
                // JSONException ends the method with null.
                JSONObject error = json.getJSONObject("error");
                log_e("parseJSON", error.getString("message")+" "+error.getString("type"));
            }

            // When both keys exist, this block and the next two all fire, so one response produces
            // three log lines.
            if(json.has("error_code") && json.has("error_msg")) {
                log_e("parseJSON", json.getString("error_msg")+" "+json.getString("error_code"));
            }

            if(json.has("error_code")) {
                log_e("parseJSON", "request failed "+json.getString("error_code"));
            }

            if(json.has("error_msg")) {
                log_e("parseJSON", json.getString("error_msg"));
            }

            if(json.has("error_reason")) {
                log_e("parseJSON", json.getString("error_reason"));
            }

        } catch(JSONException e) {
            log_e("parseJSON", "ERROR!!!");
            return null;
        }

        return json;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, and then returns true. Any exception ends
     * the copy and returns false, and neither stream is closed here.
     */
    public static boolean CopyStream(InputStream is, OutputStream os)
    {
        try{
            final int buffer_size=1024;
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1) return true;
                os.write(bytes, 0, count);
            }
        } catch(Exception ignored) {}
        return false;
    }

    /**
     * True when at least one activity handles ACTION_IMAGE_CAPTURE in the default category; it
     * detects a capture app, not camera hardware.
     */
    public static boolean hasCamera (Context context) {
        PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size()>0;
    }

    public static boolean isAmazon() {
        return Build.MANUFACTURER.equals(Constants.ManufacturerAmazon);
    }

    /**
     * Returns the default Display only; the window's flags and layout are not changed.
     */
    public static Display fullscreen(Activity activity) {
        WindowManager w = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        return w.getDefaultDisplay();
    }

    /**
     * Returns the language code, except Chinese: zh_CN gives "cn", zh_TW and zh_HK keep "zh", and
     * en_US gives "en".
     */
    public static String getLocale(Context context) {
        String locale = context.getResources().getConfiguration().locale.getLanguage();
        if (locale.equals("zh")) {
            locale="cn";
            if (context.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("TW")
                    || context.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("HK")) {
                locale = "zh";
            }
        }
        return locale;
    }

    @SuppressLint("NewApi")
    public static void setTitleSupport(ActionBarActivity mainActivity, String title, int titleViewId) {

        if (mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            mainActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
            mainActivity.getSupportActionBar().setDisplayUseLogoEnabled(false);

            if (title.equals("")) mainActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            else mainActivity.getSupportActionBar().setTitle(title);

            // A titleViewId of 0 means there is no custom title view; otherwise a view with that
            // id, if one is found, is set to GONE so it does not duplicate the action bar title.
            if (titleViewId!=0 && mainActivity.findViewById(titleViewId)!=null) mainActivity.findViewById(titleViewId).setVisibility(View.GONE);
        }

    }

    @SuppressLint("NewApi")
    public static void setLogoSupport(ActionBarActivity mainActivity, int logoId, boolean show_icon) {
        mainActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainActivity.getSupportActionBar().setLogo(logoId);
        mainActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        mainActivity.getSupportActionBar().setDisplayUseLogoEnabled(true);
    }

    @SuppressLint("NewApi")
    public static void setIconSupport(ActionBarActivity mainActivity, int iconId, boolean show_logo) {
        mainActivity.getSupportActionBar().setIcon(iconId);

        if (show_logo) {
            mainActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            mainActivity.getSupportActionBar().setDisplayUseLogoEnabled(true);
        }
        else mainActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @SuppressLint("NewApi")
    public static void setSpinnerSupport(ActionBarActivity mainActivity,
                                         ArrayAdapter<String> dropDownAdapter, ActionBar.OnNavigationListener callback,
                                         int selected) {

        mainActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainActivity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        mainActivity.getSupportActionBar().setListNavigationCallbacks(dropDownAdapter, callback);
        mainActivity.getSupportActionBar().setSelectedNavigationItem(selected);
    }

    public static int dpToPixels(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10dp at
        // density 1.5 gives 15, and 3dp gives 4.5 + 0.5 = 5. For negative dp, truncation is toward
        // zero: -3dp gives -4.
        return (int) ((dp * metrics.density) + 0.5f);
    }

    public static float dpToPixelsFloat(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Unrounded, for callers that need fractional pixels.
        return metrics.density * dp;
    }

    /*********************************************************

     Methods related to the path to the files

     *********************************************************/

    public static int getSdkNumber() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getImagePath(Context context, Uri uri) {

        String[] projection = { MediaStore.Images.Media.DATA };
        return getPath(context, uri, projection);
    }

    public static String getVideoPath(Context context, Uri uri) {

        String[] projection = { MediaStore.Video.Media.DATA };
        return getPath(context, uri, projection);
    }

    /**
     * Queries the DATA column of uri. A null uri makes uri.getPath() throw NullPointerException
     * inside the try, which is caught, so cursor stays null and the result is null.
     */
    private static String getPath(Context context, Uri uri, String[] projection) {
        Cursor cursor=null;
        try {
            log_d(TAG, "query cursor from uri path "+uri.getPath());
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
        } catch (NullPointerException e) {
            log_e(TAG, "Error obtaining uri "+uri);
            if (uri != null) log_e(TAG, "Uri path "+uri.getPath());
            log_printStackTrace(e);
        }
        String path=null;

        if (cursor!=null) {
            log_e(TAG, "cursor "+cursor);
            // Images.Media.DATA and Video.Media.DATA are the same inherited column name, so this
            // also serves video lookups. A missing column throws IllegalArgumentException, which
            // is not caught here.
            int column_index= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            log_e(TAG, "column_index "+column_index);
            cursor.moveToFirst();
            log_d(TAG, "uri getpath "+uri.getPath()+" cursor count "+cursor.getCount()+" column index "+column_index);
            if(cursor.getCount()>0) {
                path = cursor.getString(column_index);
            } else {
                // An empty result set falls back to the path part of the uri itself.
                path=uri.getPath();
            }
            cursor.close();
        } else {
            // With no cursor, a non-null uri still yields its raw path, which may not be a file
            // system path.
            if (uri!=null) path=uri.getPath();
        }

        return path;
    }

    public static void makeDirs (String path) {
        File p = new File(path, "");
        p.mkdirs();
    }

    /**
     * Ensures dir exists, then returns the first name_index_extension that does not exist yet. For
     * example, "img" and ".jpg" with img0.jpg present give img1.jpg. The file itself is not
     * created.
     */
    public static File createFile (String dir, String file_name, String file_extension) {

        // The boolean result of mkdirs is ignored, so a directory that cannot be created goes
        // unnoticed here.
        makeDirs(dir);

        int index=0;
        String fileName;
        File file;
        do { //look for a file name that isn't in dir
            fileName= file_name+Integer.toString(index)+file_extension;
            file=new File(dir, fileName);
            index++;
        } while (file.exists());

        return file;
    }

    /**
     * Returns the value stored under key, or default_value when the key is missing or the value is
     * an empty string.
     */
    public static String getJsonString(JSONObject json, String key, String default_value) {
        String retour;
        try {
            retour = json.getString(key);
            if (retour!=null && !retour.equals("")) return retour;
        }
        catch (JSONException e) {
            log_e(TAG, "Error parsing "+json+" key "+key+" deafult_value "+default_value, e);
        }
        return default_value;
    }

    /**
     * Expects hex without the leading '#', such as "ff0000" for opaque red or "80ff0000" with
     * alpha. Null or unparsable input logs an error and gives black.
     */
    public static int colorStringToInt (String colorstring) {
        int color;
        log_i("utils", "Color " + colorstring);
        try {
            color = Color.parseColor("#"+colorstring);
        } catch (Exception e) {
            log_e(TAG, "color parse failed colorstring="+colorstring);
            color=Color.parseColor("#000000");
        }
        return color;
    }

    public static String colorIntToString (int color) {
        // Drops the first two hex digits, which are the alpha byte. Opaque 0xFFFF0000 becomes
        // "ffff0000" and then "ff0000", which colorStringToInt turns back into the same color.
        return Integer.toHexString(color).substring(2);
    }

    public static boolean isPhone(Context context) {
        // These flags come from resources, so the answer depends on which resource qualifiers
        // match the device; updateThumbsize relies on isTablet.
        return context.getResources().getBoolean(R.bool.isPhone);
    }

    public static boolean isPhablet(Context context) {
        return context.getResources().getBoolean(R.bool.isPhablet);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /*********************************************

     Methods related to the log of the application

     **********************************************/

    public static void log_i(String t, String m) {
        // Informational logs appear only when Constants.DEBUG is set, whereas log_e always logs.
        if(Constants.DEBUG) {
            Log.i(t, m);
        }
    }

    public static void log_e(String t, String m) {
        // A null tag or message drops the entry silently instead of reaching Log.e.
        if (t!=null && m!=null) Log.e(t, m);
    }

    public static void log_e(String t, String m, Exception e) {
        // All three arguments must be non-null, or nothing is logged.
        if (t!=null && m!=null && e!=null) Log.e(t, m, e);
    }

    public static void log_w(String t, String m) {
        // Emitted only under Constants.DEBUG, and written at error level through Log.e.
        if(Constants.DEBUG) {
            Log.e(t, m);
        }
    }

    public static void log_d(String t, String m) {
        if(Constants.DEBUG) {
            Log.d(t, m);
        }
    }

    public static void log_printStackTrace(Throwable e) {
        if (e!=null) e.printStackTrace();
    }

    /*********************************************
     Methods taking into account effects outside the application or in other apps

     **********************************************/

    public static void loadEffectFromWeb (Context context, Intent intent, String query_constant, EffidParser effidParser) {
        // The id is the text after the last '=' and before the first '?' that follows it, e.g.
        // "site/e=42?fb" and "site/effect?effid=42" give "42". The id goes into the query URL built
        // by parseEffect.
        String url = intent.getDataString();
        log_i("FROMOUTSIDE", " url " + url);

        if (url != null) {
            // With no '=', equalsIndex is -1, so the id starts at index 0 and ends at the first
            // '?': "a?b" gives "a".
            int equalsIndex = url.lastIndexOf('=');
            int questionIndex = url.indexOf('?', equalsIndex);
            String effid = url.substring(equalsIndex + 1, (questionIndex == -1) ? url.length() : questionIndex);

            parseEffect(context, query_constant, effid, effidParser );
        }
    }

    /**
     * Builds query_constant + effid + "?lang=" + locale; for example, prefix P, id "42" and a
     * zh_TW device give P42?lang=zh. It then calls startThread with that URL before initialize.
     */
    public static void parseEffect(Context context, String query_constant, String effid, EffidParser effidParser ) {
        String get_url=query_constant +effid+"?lang="+Utils .getLocale(context);

        effidParser.startThread(get_url);
        effidParser.initialize();
    }

    public static boolean isStartingFromWeb (Intent intent) {

        String action = intent.getAction();

        // Any ACTION_VIEW counts, whatever the scheme or host of its data.
        if (Intent.ACTION_VIEW.equals(action)) return true;

        return false;
    }

    public static boolean isStartingFromGallery(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                return true;
            }
        }

        return false;
    }

    public static boolean isStartingFromNotification(Intent intent) {
        String action = intent.getAction();
        Set<String> categories = intent.getCategories();

        // Requires ACTION_MAIN together with the notification-preferences category; a null
        // category set returns false.
        if (Intent.ACTION_MAIN.equals(action) && categories != null && categories.contains(android.app.Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)) {
            return true;
        }
        return false;
    }

    public static boolean isStartingFromVoiceSearch(Intent intent) {
        String action = intent.getAction();

        log_d(TAG, "Action "+action);

        // An exact match on the action string; any other action, or null, returns false.
        if ("com.google.android.gms.actions.SEARCH_ACTION".equals(action)) return true;
        return false;
    }

    /**
     * Inserts a jpeg row into external storage the first time and returns the cached uri
     * afterwards. If both inserts fail, it returns null and caches nothing, so the next call tries
     * again.
     */
    public static Uri getStaticPhotoUri(Context context) {

        if (imageUri==null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "tmp_image");
            values.put(MediaStore.Images.Media.DESCRIPTION, "");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            try {
                imageUri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                log_e(TAG, "Error generating static uri in " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    // Falls back to internal storage when the external insert throws.
                    imageUri = context.getContentResolver().insert(
                            MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
                } catch (Exception e2) {
                    log_e(TAG, "Also error generating static uri in " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    return null;
                }
            }
        }

        return imageUri;
    }

    public static void setStaticPhotoUri(Uri uri_image) {
        imageUri=uri_image;
    }

    public static Uri getStaticVideoUri(Context context) {

        if (videoUri==null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, "tmp_video");
            values.put(MediaStore.Video.Media.DESCRIPTION, "");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // Unlike the photo version, there is no fallback: exceptions from insert reach the
            // caller, and a null result leaves the cache empty so the next call retries.
            videoUri = context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        return videoUri;
    }

    public static String getTempOnlineContent(Context context, Uri selected_image)
    {
        // Only URIs whose text contains one of these two remote-photo provider markers are copied;
        // any other uri returns "" right away.
        if (selected_image.toString().contains("gallery3d.provider/picasa")
                || selected_image.toString().contains("com.google.android.apps.photos.content")) {
            InputStream is;
            try {
                is = context.getContentResolver().openInputStream(selected_image);
            } catch (FileNotFoundException e) {
                log_d("getContent", "File not found " + selected_image);
                log_printStackTrace(e);
                return "";
            }

            // The cache file name is fixed, so each call overwrites the previous copy, and a path
            // returned earlier then points at the newer content.
            String temp_file_path = IOUtils.getCacheDirectory(context)+"/content_temp";
            boolean correct = ImageUtils.saveBitmapFromInputStream(is, selected_image.toString(), temp_file_path);

            if (correct) return temp_file_path;
            // A failed save shows a toast and falls through to return "".
            Toast.makeText(context, context.getString(R.string.picasa_error), Toast.LENGTH_SHORT).show();
        }
        return "";
    }

    public static boolean isVideoPath(String selectedPath) {
        if (selectedPath != null) {
            // Lowercasing with Locale.ENGLISH keeps the test independent of the device language;
            // under Turkish rules, for example, "CLIP.AVI" would not lower to ".avi". Null returns
            // false.
            String fileName = selectedPath.toLowerCase(Locale.ENGLISH);

            log_d(TAG, "lowercase: "+fileName);

            if (fileName.endsWith(".mp4") || fileName.endsWith(".avi") || fileName.endsWith(".3gp")){

                return true;
            }
        }

        return false;
    }

    public static boolean isImagePath(String selectedPath) {
        if (selectedPath != null) {
            String fileName = selectedPath.toLowerCase(Locale.ENGLISH);

            // Only these five extensions count as images; matching is case-insensitive, as in
            // isVideoPath.
            if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".bmp") || fileName.endsWith(".gif") || fileName.endsWith(".png")) {
                return true;
            }
        }
        return false;
    }
}
