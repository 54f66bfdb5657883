/*
 * Holds app-wide settings as static fields: ad and version codes per app, store link prefixes and
 * built store links, server and API endpoints, thumbnail and image size values, and feature and
 * logging flags. Final fields are fixed at build time. Non-final fields such as MarketUrl, API and
 * the DEBUG flags can be reassigned at runtime. Strings built from other fields are concatenated
 * once, during class initialization, in textual order, so they keep the values their sources had
 * at that moment. SDK is read once from Build and gates every method in Ads.
 */
package com.obvotra.components.utils;

import android.os.Build;

import com.obvotra.components.R;

public class Constants {

	public static final String WebPage ="http://www.photoapps.example/";
	public static final String PolicyPage ="http://www.photoapps.example/privacy.html";
	
	/**
	 * Each _full Amazon entry below holds the same value as its plain counterpart.
	 */
	public static final String amazon_superbanner = "44";
	public static final String amazon_superphoto = "45";
	public static final String amazon_photofacer = "46";
	public static final String amazon_pridavio = "47";
	public static final String amazon_pixanimator = "0";
	public static final String amazon_paintle = "0";
	
	public static final String amazon_superbanner_full = "44";
	public static final String amazon_superphoto_full = "45";
	public static final String amazon_photofacer_full = "46";
	public static final String amazon_pridavio_full = "47";
	public static final String amazon_pixanimator_full = "0";
	public static final String amazon_paintle_full = "0";
	
	/**
	 * The plain, _full and _development Android sets hold distinct values; pixanimator has no
	 * _full entry.
	 */
	public static final String android_superbanner = "5";
	public static final String android_superphoto = "11";
	public static final String android_pridavio = "8";
	public static final String android_photofacer = "16";
	public static final String android_pixanimator = "14";
	public static final String android_paintle = "19";
	
	public static final String android_superbanner_full = "6";
	public static final String android_superphoto_full = "12";
	public static final String android_pridavio_full = "9";
	public static final String android_photofacer_full = "17";
	public static final String android_paintle_full = "20";

	public static final String android_superbanner_development = "7";
	public static final String android_superphoto_development = "13";
	public static final String android_pridavio_development = "10";
	public static final String android_photofacer_development = "18";
	public static final String android_pixanimator_development = "15";
	public static final String android_paintle_development = "21";

	/**
	 * Several apps share the value 0 for RECEIVEPHOTO, so a code alone does not identify an app
	 * and must be read together with the app it belongs to.
	 */
	public static final int PHOTOMODIFIER_VC_RECEIVEPHOTO = 0;
	public static final int PHOTOMODIFIER_VC_DEEPLINKING = 2;
	public static final int PAINTLE_VC_RECEIVEPHOTO = 0;
	public static final int SUPERBANNER_VC_RECEIVEPHOTO = 10;
	public static final int PAINTLE_VC_DEEPLINKING = 21;
	public static final int SUPERBANNER_VC_DEEPLINKING = 24;
	public static final int SUPERPHOTO_VC_RECEIVEPHOTO = 88;
	public static final int SUPERPHOTO_VC_DEEPLINKING = 95;
	public static final int PIXANIMATOR_VC_RECEIVEPHOTO = 0;
	public static final int PIXANIMATOR_VC_DEEPLINKING = 12;
	public static final int PRIDAVIO_VC_RECEIVEPHOTO = 0;
	public static final int PRIDAVIO_VC_DEEPLINKING = 129;
	public static final int PHOTOFACER_VC_RECEIVEPHOTO = 0;
	public static final int PHOTOFACER_VC_DEEPLINKING = 46;
	public static final int SUPERVIDEO_VC_RECEIVEPHOTO = 1; 
	public static final int SUPERVIDEO_VC_DEEPLINKING = 1;
	
	public static String ManufacturerAmazon = "Amazon";
	public static String ManufacturerGoogle = "Google Play";
	
	/**
	 * Prefixes for store intents; MarketUrl and MarketSearch start as the Google forms and are
	 * mutable, while marketIsAmazon stays false at build time.
	 */
	public static String GoogleAppMarketSearch = "market://search?q=";
	public static String GoogleAppMarketDetails = "market://details?id=";	
	public static String AmazonAppMarket = "amzn://apps/android?p=";
	public static String AmazonAppMarketSearch = "amzn://apps/android?s=";
	public static String MarketUrl = GoogleAppMarketDetails;
	public static String MarketSearch = GoogleAppMarketSearch;
	/**
	 * Resource id from the generated R class.
	 */
	public static int marketIcon = R.drawable.playandroid;
	
	public static final String GIMP = "http://www.gimp.org/";
	public static final String GMIC ="http://gmic.sourceforge.net/";
	public static final String ImageMagick ="http://www.imagemagick.org/script/index.php";
	
	/**
	 * These links are concatenated at class load from MarketUrl's initial value, since MarketUrl
	 * is initialized earlier in the file, so reassigning MarketUrl later does not change them.
	 */
	public static final String MarketPridaVio = MarketUrl + "com.pridavio";
	public static final String MarketPridaVioFull = MarketUrl + "com.photomontagerfull";
	public static final String MarketSuperPhoto = MarketUrl + "com.superphoto";
	public static final String MarketSuperPhotoFull = MarketUrl + "com.superphotofull";
	public static final String MarketPixAnimator = MarketUrl + "com.obvotra.pixanimator";
	public static final String MarketPhotoFacer = MarketUrl + "com.photofacer";
	public static final String MarketPhotoFacerFull = MarketUrl + "com.photofacerfull";
	public static final String MarketSuperBanner = MarketUrl + "com.superbanner";
	public static final String MarketSuperBannerFull = MarketUrl + "com.superbannerfull";
	public static final String MarketPaintle = MarketUrl + "com.paintle";
	public static final String MarketPaintleFull = MarketUrl + "com.paintlefull";
	public static final String MarketSuperVideo = MarketUrl + "com.moonlightingio.supervideo";
	

	/**
	 * Ascending from 60 to 280; -1 lies outside that range and marks a size that is not set.
	 */
	public static final int THUMBSIZE_SMALL = 60;
	public static final int THUMBSIZE_MEDIUM_SMALL = 80;
	public static final int THUMBSIZE_NORMAL = 100;
	public static final int THUMBSIZE_MEDIUM_LARGE = 160;
	public static final int THUMBSIZE_LARGE = 280;

	public static final int THUMBSIZE_NOT_DEFINED = -1;

	/**
	 * Three distinct mode codes: 0, 1 and 2.
	 */
	public static final int DEFAULT = 0;
    public static final int REDUCE = 1;
    public static final int ENLARGE = 2;
	
	/**
	 * Captured once when the class loads; every method in Ads runs its ad code only when this is
	 * above FROYO.
	 */
	public static final int SDK = Build.VERSION.SDK_INT;

	public static final boolean marketIsAmazon = false;
	
	/**
	 * Final compile-time flags; changing them requires a rebuild.
	 */
	public static final boolean FREE = true;
	public static final boolean HACKED = false;
	
	/**
	 * ERROR is on while WARNING and INFO are off by default.
	 */
	public static final boolean ERROR = true;
	public static final boolean WARNING = false;
	public static final boolean INFO = false;
	
	public static final boolean NOTFULL = false;
	
	/**
	 * Mutable; it starts equal to go.
	 */
	public static String ServerPage = "http://go.photoapps.example";
	public static final String w20 = "http://w20.servers.example";
	public static final String w21 = "http://w21.servers.example";
	public static final String w22 = "http://w22.servers.example";
	public static final String w23 = "http://w23.servers.example";
	public static final String w24 = "http://w24.servers.example";
	public static final String w25 = "http://w25.servers.example";
	public static final String w26 = "http://w26.servers.example";
	public static final String w27 = "http://w27.servers.example";
	public static final String w28 = "http://w28.servers.example";
	public static final String w29 = "http://w29.servers.example";
	public static final String w31 = "http://w31.servers.example";
	public static final String w32 = "http://w32.servers.example";
	public static final String go = "http://go.photoapps.example";

	public static final String local_server = "http://192.168.1.132";
	/**
	 * Fourteen entries: the main server, then the local server, then w20 to w29 and w31 to w32,
	 * with no w30.
	 */
	public static final String[] serversList = {"http://go.photoapps.example", local_server, "http://w20.servers.example", "http://w21.servers.example",
		"http://w22.servers.example", "http://w23.servers.example", "http://w24.servers.example", "http://w25.servers.example",
		"http://w26.servers.example", "http://w27.servers.example", "http://w28.servers.example", "http://w29.servers.example",
		"http://w31.servers.example", "http://w32.servers.example"
	};
	/**
	 * Taken from the array length at class load, so it always matches serversList.
	 */
	public static final int serversList_count = serversList.length;
	
	/**
	 * Mutable runtime switches; Ads.registerAmazonApp reads DEBUG when it runs.
	 */
	public static boolean DEBUG_SERVER = false;
	public static boolean DEBUG_DIALOG = false;
	public static boolean DEBUG = false;
	
	public static String SERVER_API = "http://api.photoapps.example";
	public static String SERVER_CDN = "http://cdn.photoapps.example";

    public static String LOCAL_API = "http://192.168.1.131";
    public static String LOCAL_CDN = "http://192.168.1.131";

	/**
	 * API and CDN default to the public server values; the LOCAL_ pair offers alternatives to
	 * assign.
	 */
	public static String API = SERVER_API;
	public static String CDN = SERVER_CDN;

	/**
	 * The query URLs are concatenated from API during class initialization, so reassigning API
	 * afterwards does not change them.
	 */
	public static String QuerySuperBanner = API+"/json/get_sb/";	
	public static String QuerySuperPhoto = API+"/json/get_effect/";	
	public static String QueryPridaVio = API+"/json/get/";
	public static String QueryPhotoFacer = API+"/json/get_face/";
	public static String QueryPixAnimator = API+"/json/get_pixanimator/";	
	public static String QueryPaintle = API+"/json/get_sticker/";
	public static String QuerySuperVideo = API+"/json/get_supervideo/";
	public static String OtherAppsURL = API+"/json/other_apps/1?app=";
	
	public static String LikeUsPhotoFacerLink = "http://www.photoapps.example/photofacer-social.php";
	public static String LikeUsPixAnimatorLink = "http://www.photoapps.example/pixanimator-social.php";
	public static String LikeUsPaintleLink = "http://www.photoapps.example/paintle-social.php";
	public static String LikeUsPridaVioLink = "http://www.photoapps.example/pridavio-social.php";
	public static String LikeUsSuperPhotoLink = "http://www.photoapps.example/superphoto-social.php";
	public static String LikeUsSuperBannerLink = "http://www.photoapps.example/superbanner-social.php";
	
	public static final String PhotoFacerVideoTutorial = "http://www.youtube.com/watch?";
	public static final String PixAnimatorVideoTutorial = "http://www.youtube.com/watch?";
	public static final String PridaVioVideoTutorial = "https://www.youtube.com/watch?v=KWVhPfjGVpE";
	public static final String SuperPhotoVideoTutorial = "https://www.youtube.com/watch?v=ZaaEnxvB5Og";
	public static final String SuperBannerVideoTutorial = "https://www.youtube.com/watch?v=NnO_Nhutfvo";
	public static final String PaintleVideoTutorial = "https://www.youtube.com/watch?v=I7-Qejf5spU";
	public static final String SuperVideoVideoTutorial = "http://www.youtube.com/watch?";
	
	/**
	 * The values are not in declaration order: SizeNormal (700) falls between SizeLD (500) and
	 * SizeBig (1000).
	 */
	public static final int SizeLD = 500;
	public static final int SizeBig = 1000;
	public static final int SizeHD = 1920;
	public static final int SizeEnourmous =3000;
	public static final int SizeNormal =700;
}
