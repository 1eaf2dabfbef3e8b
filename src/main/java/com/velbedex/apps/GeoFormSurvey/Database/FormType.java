/*
 * Public string keys naming form kinds; each constant's value equals its own field name exactly.
 */
package com.velbedex.apps.GeoFormSurvey.Database;

public class FormType {
    public static String POLYLINE_CHANGE = "POLYLINE_CHANGE";
    public static String POLYGON_CHANGE = "POLYGON_CHANGE";
    public static String POINT_CHANGE = "POINT_CHANGE";
    public static String POINT_OTC = "POINT_OTC";
    public static String POINT_SITE = "POINT_SITE";
}
