/*
 * Extends the shared adapter record with seven string fields, all assigned by the constructor
 * after the base fields go to super. likes and uses are typed String here, so a caller that needs
 * them as numbers must parse them itself.
 */
package com.obvotra.components.models;

public class Montage extends LazyAdapterObject {

    public String tt;
    public String u;
    public String category;
    public String likes;
    public String user;
    public String user_id;
    public String uses;

    public Montage(int appicon_res, int effid, String name, String description, String thumbnail_url, boolean locked, boolean corner_news, String tt, String u, String category, String likes, String user, String user_id, String uses) {
        super(appicon_res, effid, name, description, thumbnail_url, locked, corner_news);
        this.tt = tt;
        this.u = u;
        this.category = category;
        this.likes = likes;
        this.user = user;
        this.user_id = user_id;
        this.uses = uses;
    }
}
