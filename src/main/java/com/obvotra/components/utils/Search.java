/*
 * Static helpers for search results: rewriting thumbnail URLs, mapping an app name to its icon and
 * preview folder, and turning an icon plus an effect tag into a deep-link URI passed to
 * MenuItems.sendToFromWeb. getFileIconApp returns the icon that startFromIconApp later dispatches
 * on, so both lists must stay in step. Unknown names or icons throw IllegalArgumentException.
 */
package com.obvotra.components.utils;

import android.app.Activity;
import android.net.Uri;

import com.obvotra.components.R;
import com.obvotra.components.internet.EffidParser;

public class Search{
	
	/**
	 * Example with suffix "_s": "a/b/pic.jpg" becomes "a/b/md_pic.jpg", then the suffix goes
	 * before the first dot after the last slash, giving "a/b/md_pic_s.jpg". With "a.b.jpg" the
	 * result is "md_a_s.b.jpg". A file name with no dot makes indexOf return -1 and substring
	 * throw StringIndexOutOfBoundsException.
	 */
	public static String add_md(String url, int thumbSize, String suffix){
		String url_tmp;
		
		url_tmp = url.substring(0,url.lastIndexOf('/')+1);
		url_tmp = url_tmp + "md_";
		url_tmp = url_tmp + url.substring(url.lastIndexOf('/')+1);
		
		String url_final;
		url_final = url_tmp.substring(0,url_tmp.indexOf('.',url_tmp.lastIndexOf('/')));
		url_final = url_final + suffix;
		url_final = url_final + url_tmp.substring(url_tmp.indexOf('.',url_tmp.lastIndexOf('/')));
		
		return url_final;
	}
	
	/**
	 * Each branch builds "<scheme>://effid=<tag>" with the tag not encoded and passes the matching
	 * packages and deep-linking minimum version. An icon of 0 means no app, so the effect is
	 * parsed locally from url and tag. A null icon throws NullPointerException.
	 */
	public static void startFromIconApp(Integer icon, Activity activity, String url, String tag, EffidParser egp){
	    if(icon.equals(R.drawable.icon_ptl)){
			Uri imageUri = Uri.parse("com.moonlighting.paintle"+"://effid="+tag);
			Utils.log_d("TAG", tag);
			MenuItems.sendToFromWeb(activity, imageUri, "Paintle", "com.paintlefull",
					"com.paintle", "text/html", Constants.PAINTLE_VC_DEEPLINKING);
	    }
		else if(icon.equals(R.drawable.icon_pf)){
			Uri imageUri = Uri.parse("com.moonlighting.photofacer"+"://effid="+tag);
			Utils.log_d("TAG", tag);
			MenuItems.sendToFromWeb(activity, imageUri, "PhotoFacer", "com.photofacerfull",
					"com.photofacer", "text/html", Constants.PHOTOFACER_VC_DEEPLINKING);
		}
		else if(icon.equals(R.drawable.icon_pm)){
			Uri imageUri = Uri.parse("com.moonlighting.pridavio"+"://effid="+tag);
			Utils.log_d("TAG", tag);
			MenuItems.sendToFromWeb(activity, imageUri, "PridaVio",
					"com.photomontagerfull", "com.pridavio", "text/html",
					Constants.PRIDAVIO_VC_DEEPLINKING);
		}
		else if(icon.equals(R.drawable.icon_px)){
			Uri imageUri = Uri.parse("com.moonlighting.pixanimator"+"://effid="+tag);
			Utils.log_d("TAG", tag);
			MenuItems.sendToFromWeb(activity, imageUri, "PixAnimator", null,
					"com.obvotra.pixanimator", "text/html", Constants.PIXANIMATOR_VC_DEEPLINKING);
		}
		else if(icon.equals(R.drawable.icon_sb)){
			Uri imageUri = Uri.parse("com.moonlighting.superbanner"+"://effid="+tag);
			Utils.log_d("TAG", tag);
			MenuItems.sendToFromWeb(activity, imageUri, "SuperBanner", "com.superbannerfull",
					"com.superbanner", "text/html", Constants.SUPERBANNER_VC_DEEPLINKING);
		}
		else if(icon.equals(R.drawable.icon_sp)){
			Uri imageUri = Uri.parse("com.moonlighting.superphoto"+"://effid="+tag);
			Utils.log_d("TAG", tag);
			MenuItems.sendToFromWeb(activity, imageUri, "SuperPhoto", "com.superphotofull",
					"com.superphoto", "text/html", Constants.SUPERPHOTO_VC_DEEPLINKING);
		}
		else if(icon.equals(R.drawable.icon_sv)){
			Uri imageUri = Uri.parse("com.moonlighting.supervideo"+"://effid="+tag);
			Utils.log_d("TAG", tag);
			MenuItems.sendToFromWeb(activity, imageUri, "SuperVideo", "com.moonlightingio.supervideo",
					"com.moonlightingio.superphoto", "text/html", Constants.SUPERVIDEO_VC_DEEPLINKING);
		}
		else if(icon.equals(R.drawable.playandroid)){
			Uri imageUri = Uri.parse("com.moonlighting.photomodifier"+"://effid="+tag);
			Utils.log_d("TAG", tag);
			// A minimum version of 0 makes MenuItems accept any installed build of this package.
			MenuItems.sendToFromWeb(activity, imageUri, "PhotoModifier", null,
					"com.moonlightingio.photomodifier", "text/html", 0);
		}
		else if(icon.equals(0)){
			Utils.parseEffect(activity, url, tag, egp);
		}
		else{throw new IllegalArgumentException("Unknown icon");}
	}

	//get the icon of the apps
	public static Integer getFileIconApp(String APP_NAME){
		Integer icon_app;
		
		if(APP_NAME.equals("paintle")){
			Utils.log_d("APP_NAME", APP_NAME);
			icon_app = R.drawable.icon_ptl;
		}
		else if(APP_NAME.equals("photofacer")){
			Utils.log_d("APP_NAME", APP_NAME);
			icon_app = R.drawable.icon_pf;
		}
		else if(APP_NAME.equals("photomodifier")){
			Utils.log_d("APP_NAME", APP_NAME);
			icon_app = R.drawable.playandroid;
		}
		else if(APP_NAME.equals("pridavio")){
			Utils.log_d("APP_NAME", APP_NAME);
			icon_app = R.drawable.icon_pm ;
		}
		else if(APP_NAME.equals("pixanimator")){
			Utils.log_d("APP_NAME", APP_NAME);
			icon_app = R.drawable.icon_px ;
		}
		else if(APP_NAME.equals("superbanner")){
			Utils.log_d("APP_NAME", APP_NAME);
			icon_app = R.drawable.icon_sb;
		}
		else if(APP_NAME.equals("superphoto")){
			Utils.log_d("APP_NAME", APP_NAME);
			icon_app = R.drawable.icon_sp;
		}
		else if(APP_NAME.equals("supervideo")){
			Utils.log_d("APP_NAME", APP_NAME);
			icon_app = R.drawable.icon_sv;
		}
		else{
			Utils.log_d("APP_NAME", APP_NAME);
			throw new IllegalArgumentException("App is not in our list");
		}
		return icon_app;
	}

	//get the thumbnail of the effect on the server
	public static String getThumb(String APP_NAME){
		String THUMB;
		
		if(APP_NAME.equals("paintle")){
			Utils.log_d("APP_NAME", APP_NAME);
			THUMB = Constants.CDN +"/cdn/images/stickers_previews/";
		}
		else if(APP_NAME.equals("photofacer")){
			Utils.log_d("APP_NAME", APP_NAME);
			THUMB = Constants.CDN +"/cdn/images/newfacer_previews/";
		}
		else if(APP_NAME.equals("photomodifier")){
			Utils.log_d("APP_NAME", APP_NAME);
			THUMB = "";
		}
		else if(APP_NAME.equals("pridavio")){
			Utils.log_d("APP_NAME", APP_NAME);
			THUMB = Constants.CDN +"/cdn/images/effect_previews/";
		}
		else if(APP_NAME.equals("pixanimator")){
			Utils.log_d("APP_NAME", APP_NAME);
			THUMB = Constants.CDN +"/cdn/images/pa_previews/";
		}
		else if(APP_NAME.equals("superbanner")){
			Utils.log_d("APP_NAME", APP_NAME);
			THUMB = Constants.CDN +"/cdn/images/photoscripter_previews/";
		}
		else if(APP_NAME.equals("superphoto")){
			Utils.log_d("APP_NAME", APP_NAME);
			THUMB = Constants.CDN +"/cdn/images/modify_previews/";
		}
		else if(APP_NAME.equals("supervideo")){
			Utils.log_d("APP_NAME", APP_NAME);
			THUMB = Constants.CDN +"/cdn/images/supervideo_previews/";
		}
		else{
			Utils.log_d("APP_NAME", APP_NAME);
			throw new IllegalArgumentException("App is not in our list");
		}
		return THUMB;
	}
}
