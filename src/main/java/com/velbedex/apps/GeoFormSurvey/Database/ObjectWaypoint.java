/*
 * A survey subtype that adds only a package-private tag string.
 */
package com.velbedex.apps.GeoFormSurvey.Database;

public class ObjectWaypoint extends ObjectSurvey {
    String TAG_WAYPOINT = "TAG_WAYPOINT";
}
