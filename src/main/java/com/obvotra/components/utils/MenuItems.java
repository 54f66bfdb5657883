/*
 * Static helpers behind app menu actions: opening a rating page picked by package prefix,
 * composing a feedback email, clearing the file, bitmap and mask caches, and handing an image or
 * deep-link URI to a sibling app. The sendTo family checks installed packages against a minimum
 * version code, prefers the full package over the free one, and otherwise shows a dialog offering
 * the store page for the free package. No state is kept; each method works only on the Activity or
 * Context passed in.
 */
package com.obvotra.components.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.obvotra.components.R;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.memory.FileCache;

public class MenuItems {
	
	
	/**
	 * The package name comes from the package_name string resource, not from the running package,
	 * so the link follows whatever that resource holds.
	 */
	public static void likeUs(Activity activity) {
		String url = getLikeUsUrl(activity.getString(R.string.package_name));
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(i);
	}
	
	/**
	 * Prefixes are tested in order and the first match wins, so a free package and its full
	 * package sharing a prefix map to the same link; any other name gets the fallback URL, and a
	 * null name throws NullPointerException from startsWith.
	 */
	protected static String getLikeUsUrl(String package_name){
		String url ="";
		if(package_name.startsWith("com.pridavio"))
			url = Constants.LikeUsPridaVioLink;
		else if(package_name.startsWith("com.superphoto"))
			url = Constants.LikeUsSuperPhotoLink;
		else if(package_name.startsWith("com.photofacer"))
			url = Constants.LikeUsPhotoFacerLink;
		else if(package_name.startsWith("com.superbanner"))
			url = Constants.LikeUsSuperBannerLink;
		else if(package_name.startsWith("com.obvotra.pixanimator"))
			url = Constants.LikeUsPixAnimatorLink;
		else if(package_name.startsWith("com.paintle"))
			url = Constants.LikeUsPaintleLink;
		else
			url = "http://apps.example/";
		return url;
	}
	
	
	/**
	 * The subject reads "<feedback> <app name> V<versionName> (Android <release> - <manufacturer>
	 * <model>)", all filled from the arguments, the package info and Build fields.
	 */
	public static void feedback(Context context, String string_feedback, String string_app_name, String string_send_feedback) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@apps.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		
		// "0" stays in the subject when the package lookup fails, so the email can still be sent.
		String version = "0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Utils.log_e("Main", "package info problem");
		}
		
		String subject = string_feedback + " " + string_app_name + " V" + version + " (Android " 
			+ Build.VERSION.RELEASE + " - " + Build.MANUFACTURER + " " + Build.MODEL +")";
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		context.startActivity(Intent.createChooser(emailIntent, string_send_feedback));
	}
	
	/**
	 * The file cache is cleared first, then the bitmap memory cache and its files, then the mask
	 * cache; an exception in any step skips the toast.
	 */
	public static void clearCache(Activity activity, String string_cache_cleared) {
		FileCache fc = FileCache.getInstance(activity);
		fc.clear(activity);
		BitmapHelper b = BitmapHelper.getInstance();
		
		b.clearCache();
		b.deleteAllCachedFiles(activity);
		Masks.getInstance(activity).clearMasksCache();
		Toast.makeText(activity, string_cache_cleared, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Each wrapper fixes the app label, full and free packages, JPEG type and minimum version; a
	 * null full package means only the free one is checked.
	 */
	public static void sendToSuperPhoto(Activity activity,Uri imageUri) {
		sendTo(activity,imageUri,"SuperPhoto", "com.superphotofull", "com.superphoto", "image/jpeg", Constants.SUPERPHOTO_VC_RECEIVEPHOTO);
	}
	public static void sendToSuperBanner(Activity activity,Uri imageUri) {
		sendTo(activity,imageUri,"SuperBanner", "com.superbannerfull", "com.superbanner", "image/jpeg", Constants.SUPERBANNER_VC_RECEIVEPHOTO);
	}
	public static void sendToPixanimator(Activity activity,Uri imageUri) {
		sendTo(activity,imageUri,"PixAnimator", null, "com.obvotra.pixanimator", "image/jpeg", Constants.PIXANIMATOR_VC_RECEIVEPHOTO);
	}
	public static void sendToPridaVio(Activity activity,Uri imageUri) {
		sendTo(activity,imageUri,"PridaVio", "com.photomontagerfull", "com.pridavio", "image/jpeg", Constants.PRIDAVIO_VC_RECEIVEPHOTO);
	}
	public static void sendToPaintle(Activity activity,Uri imageUri) {
		sendTo(activity,imageUri,"Paintle", "com.paintlefull", "com.paintle", "image/jpeg", Constants.PAINTLE_VC_RECEIVEPHOTO);
	}
	
	
	/**
	 * A full package that is missing or older than version falls through to the free one, and if
	 * neither qualifies the dialog opens the store details URL built from the free package.
	 */
	public static void sendTo(Activity activity, Uri imageUri, String appname, String package_full, String package_free, String mime_type, int version) {
		if(package_full != null && isAppInstalled(activity, package_full, version)) {
			launchApplication(activity, package_full, imageUri, mime_type);
		} else if(isAppInstalled(activity, package_free, version)) {
			launchApplication(activity, package_free, imageUri, mime_type);
		} else {
			showDialog(activity,Constants.GoogleAppMarketDetails+package_free, appname);
		}
	}
	
	/**
	 * Same selection as sendTo, but the launch is a VIEW intent on the URI, so the system picks
	 * the handler from the URI's scheme.
	 */
	public static void sendToFromWeb(Activity activity, Uri imageUri, String appname, String package_full, String package_free, String mime_type,
			int version) {
		if (package_full != null && isAppInstalled(activity, package_full, version)) {
			launchApplicationFromWeb(activity, package_full, imageUri, mime_type);
		} else if (isAppInstalled(activity, package_free, version)) {
			launchApplicationFromWeb(activity, package_free, imageUri, mime_type);
		} else {
			showDialog(activity, Constants.GoogleAppMarketDetails + package_free,
					appname);
		}
	}
	
	/**
	 * The negative button has no listener, so it only closes the dialog; the positive one opens
	 * marketUrl.
	 */
	private static void showDialog(final Activity activity, final String marketUrl, 
			String appname) {
		int need_to_install = R.string.need_to_install;
		int need_to_install2 = R.string.need_to_install2;
		int app_not_installed = R.string.app_not_installed;
		int no_thanks = R.string.no_thanks;
		String manufacturer = Constants.ManufacturerGoogle;
		
	  	AlertDialog.Builder d = new AlertDialog.Builder(activity);
	  	
	  	d.setTitle(activity.getString(app_not_installed));
	  	d.setMessage(activity.getString(need_to_install) + " " + appname + ", " + activity.getString(need_to_install2));
	  	
	  	d.setPositiveButton(manufacturer, new DialogInterface.OnClickListener() 
	  	{
	  		@Override
	  		public void onClick(DialogInterface dialog, int which) {
	  			// This launches the Market Application into the AppMarket to download 
	  			Intent i = new Intent(Intent.ACTION_VIEW);
	  			
	  			// The store check in Utils picks which not-found message is logged and shown.
	  			int play_not_found = R.string.play_not_found;
				if (Utils.isAmazon())
					play_not_found = R.string.amazon_not_found;
	  			
	  			if(marketUrl != null && !marketUrl.equals("")){
	  				Uri uri = Uri.parse(marketUrl);
	  				i.setData(uri);
	  				// ActivityNotFoundException means no app can open the store URL; the user gets
	  				// a toast instead of a crash.
	  				try {
	  					activity.startActivity(i);
	  				} catch (ActivityNotFoundException e) {
	  					Utils.log_e("otherapp", activity.getString(play_not_found));
	  					Toast.makeText(activity, 
	  							activity.getString(play_not_found), Toast.LENGTH_SHORT).show();
	  				}
	  			}
	  		}
	  	});
	  	d.setNegativeButton(activity.getString(no_thanks), null);
	  	AlertDialog newsDialog = d.create();
	  	newsDialog.show();
	}
	
	private static boolean isAppInstalled(Context context,String package_name){
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	/**
	 * A version of 0 accepts any installed build; otherwise versionCode must be at least version,
	 * e.g. required 30 and installed 29 returns false.
	 */
	private static boolean isAppInstalled(Context context,String package_name,int version){
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			PackageInfo info = pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
			if (version == 0 || info.versionCode >= version)
				installed = true;
			else
				installed = false;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static void launchApplicationFromWeb(Activity activity,
			String package_name, Uri imageUri, String mime_type) {
		// Launches the application
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(imageUri);
		activity.startActivity(i);
	}
	
	/**
	 * setPackage limits the SEND intent to that one package; if it has no matching activity,
	 * startActivity throws ActivityNotFoundException, which is not caught here.
	 */
	public static void launchApplication(Activity activity,String package_name, Uri imageUri, String mime_type) {
		// Launches the application
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_STREAM, imageUri);
		i.setType(mime_type);
		i.setPackage(package_name);
		activity.startActivity(i);
	}
}
