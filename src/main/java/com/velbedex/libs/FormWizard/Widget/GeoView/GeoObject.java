/*
 * Holds one geographic position (latitude, longitude, altitude) and converts it to and from JSON
 * with the keys LAT, LNG and ALT. toString gives the text that formValue parses back.
 * formValueCode and toLatLngs convert to and from LatLng lists, the first by way of
 * PolyUtils.decode. The parsing helpers use only their argument, so callers run them on a
 * throwaway instance.
 */
package com.velbedex.libs.FormWizard.Widget.GeoView;

import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.velbedex.libs.FormWizard.Utility.PolyUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoObject implements Serializable {
    public static String LAT = "LAT";
    public static String LNG="LNG";
    public static String ALT="ALT";

    double lat;
    double lng;
    double alt;

    public GeoObject(double lat, double lng, double alt) {
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
    }

    public GeoObject() {
        this.lat=0.0;
        this.lng=0.0;
        this.alt=0.0;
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

    /**
     * org.json throws JSONException for a NaN or infinite double, so a coordinate like that makes
     * this return null.
     */
    public JSONObject toJSON(){
        JSONObject item=new JSONObject();
        try {
            item.put(GeoObject.LAT, getLat());
            item.put(GeoObject.LNG, getLng());
            item.put(GeoObject.ALT, getAlt());
            return item;
        } catch (JSONException e) {
            return null;
        }

    }

    @Override
    public String toString() {
        // toJSON is built twice here, once for the check and once for the text. A null result
        // gives the empty string.
        if(toJSON()!=null){
            return  toJSON().toString();
        }else{
            return  "";
        }
    }

    /**
     * Malformed text, a missing key or a value that is not a number throws JSONException, and the
     * method returns null. Altitude is cast to int, so 12.9 becomes 12.0.
     */
    public GeoObject formValue(String json){
        MathUtils math=new MathUtils();
        try {
            JSONObject geo = new JSONObject(json);
            return new GeoObject(
                    math.onDround(geo.getDouble(GeoObject.LAT), 8),
                    math.onDround(geo.getDouble(GeoObject.LNG), 8),
                    (int)geo.getDouble(GeoObject.ALT)
            );
        }catch(JSONException e){
            return null;
        }

    }

    public ArrayList<GeoObject> formValueCode(String encode){
        ArrayList<GeoObject> geos=new ArrayList<>();
        for(LatLng item:new PolyUtils().decode(encode)){
            // Decoded points carry no altitude, so each one gets -1. A decode that yields no
            // points gives an empty list.
            geos.add(new GeoObject(item.latitude, item.longitude,-1));
        }
        return geos;
    }

    /**
     * Altitude is dropped, and the output keeps the input order.
     */
    public List<LatLng> toLatLngs(ArrayList<GeoObject> geo){
        List<LatLng> items=new ArrayList<>();
        for(GeoObject obj:geo){
            items.add(new LatLng(obj.getLat(),obj.getLng()));
        }
        return items;
    }
}
