/*
 * Holds one point as latitude, longitude and altitude in plain mutable fields; nothing here checks
 * ranges or units, so callers decide what the values mean.
 */
package com.velbedex.apps.GeoFormSurvey.Database;

public class ObjectMarker {

    /**
     * Package-private, so classes in the same package can read or write these without the
     * accessors.
     */
    double lat;
    double lng;
    double alt;

    public ObjectMarker() {
        this.lat = 0;
        this.lng = 0;
        this.alt = 0;
    }

    public ObjectMarker(double lat, double lng, double alt) {
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }
}
