/*
 * Base record shared by Effect and Montage. The constructor stores a resource id, effid, name,
 * description, thumbnail URL and the locked and corner_news flags in public fields. setNew
 * afterwards changes only corner_news and leaves every other field as constructed.
 */
package com.obvotra.components.models;

public class LazyAdapterObject {

    public int appicon_res;
    public int effid;
    public String name;
    public String description;
    public String thumbnail_url;
    public boolean locked;
    public boolean corner_news;

    public LazyAdapterObject(int appicon_res, int effid, String name, String description, String thumbnail_url, boolean locked, boolean corner_news) {
        this.description = description;
        this.appicon_res = appicon_res;
        this.effid = effid;
        this.name = name;
        this.thumbnail_url = thumbnail_url;
        this.locked = locked;
        this.corner_news = corner_news;
    }

    public void setNew(boolean corner_news) {
        this.corner_news = corner_news;
    }
}
