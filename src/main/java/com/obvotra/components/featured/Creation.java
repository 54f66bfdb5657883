package com.obvotra.components.featured;

import com.obvotra.components.utils.Constants;

/**
 * A user's creation of the users' creations gallery, as the server lists it
 */
public class Creation {

	public String id, title, author, other, app, effid, link, ext, url, comments, user_id;
	/**
	 * Preview image on the CDN at the size that fits the thumbnails (sm_ up to 100 dp, md_ up to
	 * 160 dp, lg_ above), or "None" for a creation without one.
	 */
	public String preview;

	public Creation(String id, String title, String author, String other, String app, String effid,
			String link, String ext, String url, String comments, String user_id, int thumbSize) {
		this.id = id;
		this.title = title;
		this.author = author;
		this.other = other;
		this.app = app;
		this.effid = effid;
		this.link = link;
		this.ext = ext;
		this.url = url;
		this.comments = comments;
		this.user_id = user_id;
		String size = thumbSize <= 100 ? "sm_" : thumbSize <= 160 ? "md_" : "lg_";
		preview = id == null || id.equals("none") ? "None" : Constants.CDN + "/feature/" + size + id + ".jpg";
	}
}
