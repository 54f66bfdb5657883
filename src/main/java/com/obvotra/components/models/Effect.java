/*
 * Holds one effect entry for a list adapter. The shared identity, text, thumbnail and lock or new
 * flags go to LazyAdapterObject through super. The constructor then copies kind, areas,
 * intensities, an integer category and five JSON color objects into public fields, with no checks.
 */
package com.obvotra.components.models;

import org.json.JSONObject;

public class Effect extends LazyAdapterObject {

    public String kind;
    public String areas;
    public String intensities;
    public int category;
    /**
     * The five color fields hold the caller's JSONObject references as passed, so changes made
     * through either reference are seen by both.
     */
    public JSONObject color1;
    public JSONObject color2;
    public JSONObject color3;
    public JSONObject color4;
    public JSONObject color5;

    public Effect(int appicon_res, int effid, String name, String description, String thumbnail_url, boolean locked, boolean corner_news, String kind, String areas, String intensities, int category, JSONObject color1, JSONObject color2, JSONObject color3, JSONObject color4, JSONObject color5) {
        super(appicon_res, effid, name, description, thumbnail_url, locked, corner_news);
        this.kind = kind;
        this.areas = areas;
        this.intensities = intensities;
        this.category = category;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.color5 = color5;
    }
}
