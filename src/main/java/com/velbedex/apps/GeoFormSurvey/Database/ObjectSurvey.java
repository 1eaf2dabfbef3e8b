/*
 * Holds one survey record. Its position comes from ObjectMarker, and this class adds a gid, a
 * name, a date, the raw form json, a sync flag and a selection flag, each with plain getters and
 * setters. The string constants are fixed key names, and FLAG_SYNCED, FLAG_NOT_SYNC and
 * FLAG_OFF_SYNC are the three values defined for sync.
 */
package com.velbedex.apps.GeoFormSurvey.Database;

import com.google.android.gms.maps.model.LatLng;

public class ObjectSurvey extends ObjectMarker
{
    public static final String GID = "GID";
    public static final String NAME = "NAME";
    public static final String DATE = "DATE";
    public static final String LAT = "LAT";
    public static final String LNG = "LNG";
    public static final String JSON = "JSON";

    public static final String SYNC = "SYNC";
    public static final int FLAG_SYNCED = 1;
    public static final int FLAG_NOT_SYNC = 0;
    public static final int FLAG_OFF_SYNC = -1;

    public int gid;
    public String name;
    public String date;
    public String json;
    public int sync;
    boolean selected;

    /**
     * sync is not assigned here, so it keeps Java's default 0, the value of FLAG_NOT_SYNC;
     * selected always starts false.
     */
    public ObjectSurvey(double lat, double lng, double alt, int gid, String name, String date, String json) {
        super(lat, lng, alt);
        this.gid = gid;
        this.name = name;
        this.date = date;
        this.json = json;
        selected = false;
    }

    public ObjectSurvey() {
        this.gid = 0;
        this.lat = 0;
        this.lat = 0;
        this.alt = 0;
        this.sync = 0;
        this.name = "";
        this.date = "";
        this.json = "";
        this.selected = false;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Builds a new LatLng from the inherited lat and lng on each call, so later changes to the
     * record do not alter a LatLng already returned.
     */
    public LatLng toLatLng() {
        return new LatLng(lat,lng);
    }
}
