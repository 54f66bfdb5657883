/*
 * Holds the current effect, photo and video-output choices for the whole process and shares them
 * between screens through a lazily created singleton. setEffectOptions resets every field to its
 * default. resetEffectOptions clears only the effect's descriptive fields and keeps the photo,
 * geometry, audio, format and HD settings.
 */
package com.pridavio;

public class OptionsBox {

	/*Attributes*/
	String audio_id;
	String audio_name;
	String effid;
	String selected_photo_url;
	String title;
	String category;
	String likes;
	Float lens_scale;
	String width;
	String height;
	String x;
	String y;
	String thumb;
	String hd;
	String format;
	boolean en_video;
	String tt;
	String uses;
	String user;
	String user_id;
	String u;
	boolean favorite;
	String zoom;
	
	private static OptionsBox optionsBox = null;

	/*Constructors*/
	public static OptionsBox getInstance() {

		// Test if the singleton has not been initialized. First time it is called
		if (optionsBox == null) {
			optionsBox = new OptionsBox();
           }

		return optionsBox;
		
	}

	private OptionsBox() {
		setEffectOptions();
	}

	/**
	 * Defaults: HD "no", audio "None" with an empty id, format MP4, both flags false, lens scale
	 * zero and every other string empty.
	 */
	public void setEffectOptions() {
		lens_scale = 0.0f;
		width = "";
		height = "";
		x = "";
		y = "";
		selected_photo_url = "";
		effid = "";
		title = "";
		category = "";
		thumb = "";
		tt = "";
		uses = "";
		user = "";
		user_id = "";
		likes = "";
		u = "";
		favorite = false;
		en_video = false;
		hd = "no";
		audio_id = "";
		audio_name = "None";
		format = "MP4";
		zoom = "";
	}
	
	public void resetEffectOptions() {
		effid = "";
		title = "";
		category = "";
		thumb = "";
		tt = "";
		uses = "";
		user = "";
		user_id = "";
		likes = "";
		u = "";
	}
	
	/**
	 * PickPhotoDialog calls this when a newly picked image arrives.
	 */
	public void setNewImageInfo(String path) {
		selected_photo_url = path;
	}
	
	
}
