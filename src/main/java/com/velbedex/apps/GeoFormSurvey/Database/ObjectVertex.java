/*
 * A marker subtype that adds only a settable title and a package-private tag string.
 */
package com.velbedex.apps.GeoFormSurvey.Database;

public class ObjectVertex extends ObjectMarker {

    String TAG_VERTEX = "TAG_VERTEX";
    String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
