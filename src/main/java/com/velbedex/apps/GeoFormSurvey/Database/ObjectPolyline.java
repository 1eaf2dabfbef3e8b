/*
 * Turns a stored polyline survey record into GeoJSON. The record's json string holds form answers
 * grouped under STEP_1 to STEP_4, plus an encoded track under DATA_TRACKLOG. getTracklog decodes
 * the track into points, getProperties flattens the form answers into one object keyed by
 * FieldUltils names, and getPhotos lists the photo entries of step 4. getPolylineFeature joins
 * these, building a LineString from the track and attaching the properties and the gid as
 * identifier. Each reader parses json afresh on every call and keeps no cached state.
 */
package com.velbedex.apps.GeoFormSurvey.Database;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.Position;
import com.cocoahero.android.geojson.PositionList;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.google.android.gms.maps.model.LatLng;
import com.shawnlin.preferencesmanager.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits position, gid and json from ObjectSurvey; the methods below only read that state and
 * never write it.
 */
public class ObjectPolyline extends ObjectSurvey
{
    String TAG_POLYLINE = "TAG_POLYLINE";

    /**
     * Reads the array at STEP_4, FIELDS index 3, F_VALUE, and copies each entry as a string in
     * order. If json does not parse or that path is missing, the list comes back empty, and
     * entries copied before a failure stay in it.
     */
    public ArrayList<String> getPhotos()
    {
        ArrayList<String> photos = new ArrayList<>();
        try
        {
            JSONObject fields_4 = new JSONObject(json).getJSONObject("STEP_4");
            JSONArray images = fields_4.getJSONArray("FIELDS")
                    .getJSONObject(3).getJSONArray("F_VALUE");
            for (int i=0;i<images.length();i++)
            {
                photos.add(images.getString(i));
            }
        }
        catch (JSONException e)
        {

        }
        return photos;
    }

    /**
     * Passes the DATA_TRACKLOG string to Global.polyUtils.decode and returns its points.
     * Unparsable json or a missing key gives an empty list instead of an error, so
     * getPolylineFeature then sees a track with no points.
     */
    public List<LatLng> getTracklog() {
        try {
            JSONObject jsonObject = new JSONObject(this.json);
            return Global.polyUtils.decode(jsonObject.getString("DATA_TRACKLOG"));
        }
        catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Builds the flat property object by position: each form value is taken from a step's FIELDS
     * at a fixed index, so reordering the form's fields would store values under the wrong keys.
     * All reads share one try block, so the first missing step, index or key stops the filling,
     * and the object returned holds only the keys put before it; the error is printed, not thrown.
     */
    public JSONObject getProperties() {
        // Created before the try, so even a failure on the first read still returns a non-null
        // object, possibly with no keys.
        JSONObject data = new JSONObject();
        try
        {

            JSONObject jsonObject = new JSONObject(this.getJson());

            data.put(FieldUltils.gid, this.gid);

            data.put(FieldUltils.survey_type,
                    jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(0).getString("F_VALUE"));

            data.put(FieldUltils.survey_area,
                    jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(1).getString("F_VALUE"));
            data.put(FieldUltils.country,
                    jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(2).getString("F_VALUE"));
            // Province, district and commune store a JSON object encoded as a string in F_VALUE,
            // so it is parsed a second time and only its name field is kept.
            JSONObject province = new JSONObject(jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(3).getString("F_VALUE"));
            data.put(FieldUltils.province,
                    province.getString("province_name"));
            JSONObject district = new JSONObject(jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(4).getString("F_VALUE"));
            data.put(FieldUltils.district,
                    district.getString("district_name"));
            JSONObject commune = new JSONObject(jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(5).getString("F_VALUE"));
            data.put(FieldUltils.commune,
                    commune.getString("commune_name"));
            data.put(FieldUltils.village,
                    jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(6).getString("F_VALUE"));

            data.put(FieldUltils.owner_name,
                    jsonObject.getJSONObject("STEP_2").getJSONArray("FIELDS").getJSONObject(0).getString("F_VALUE"));
            data.put(FieldUltils.land_tenure,
                    jsonObject.getJSONObject("STEP_2").getJSONArray("FIELDS").getJSONObject(1).getString("F_VALUE"));
            data.put(FieldUltils.sub_certification,
                    jsonObject.getJSONObject("STEP_2").getJSONArray("FIELDS").getJSONObject(2).getString("F_VALUE"));
            data.put(FieldUltils.site_condition,
                    jsonObject.getJSONObject("STEP_2").getJSONArray("FIELDS").getJSONObject(3).getString("F_VALUE"));
            data.put(FieldUltils.soil_type,
                    jsonObject.getJSONObject("STEP_2").getJSONArray("FIELDS").getJSONObject(4).getString("F_VALUE"));
            data.put(FieldUltils.bamboo_area,
                    jsonObject.getJSONObject("STEP_2").getJSONArray("FIELDS").getJSONObject(5).getString("F_VALUE"));

            // STEP_3 is read from index 0 through 25 in order; a shorter FIELDS array ends the
            // filling at the first absent index.
            data.put(FieldUltils.bamboo_age,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(0).getString("F_VALUE"));
            data.put(FieldUltils.planting_type,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(1).getString("F_VALUE"));
            data.put(FieldUltils.species_name,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(2).getString("F_VALUE"));
            data.put(FieldUltils.clump_number,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(3).getString("F_VALUE"));
            data.put(FieldUltils.clump_density,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(4).getString("F_VALUE"));
            data.put(FieldUltils.clump_diameter,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(5).getString("F_VALUE"));
            data.put(FieldUltils.poles_year_1,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(6).getString("F_VALUE"));
            data.put(FieldUltils.poles_year_2,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(7).getString("F_VALUE"));
            data.put(FieldUltils.poles_year_3,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(8).getString("F_VALUE"));
            data.put(FieldUltils.poles_year_3_plus,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(9).getString("F_VALUE"));
            data.put(FieldUltils.pole_diameter,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(10).getString("F_VALUE"));
            data.put(FieldUltils.pole_high,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(11).getString("F_VALUE"));
            data.put(FieldUltils.pole_avg_nodal_length,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(12).getString("F_VALUE"));
            data.put(FieldUltils.pole_wall_thickness,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(13).getString("F_VALUE"));
            data.put(FieldUltils.date_harvest,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(14).getString("F_VALUE"));
            data.put(FieldUltils.harvesting_method,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(15).getString("F_VALUE"));
            data.put(FieldUltils.avg_num_culms_harvested_per_year,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(16).getString("F_VALUE"));
            data.put(FieldUltils.avg_cost_per_pole,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(17).getString("F_VALUE"));
            data.put(FieldUltils.condition_of_clump,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(18).getString("F_VALUE"));
            data.put(FieldUltils.silvilcultural_treatments,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(19).getString("F_VALUE"));
            data.put(FieldUltils.num_poles_harvested_in_pre_year,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(20).getString("F_VALUE"));
            data.put(FieldUltils.num_poles_used_for_domestic_products,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(21).getString("F_VALUE"));
            data.put(FieldUltils.num_poles_sold,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(22).getString("F_VALUE"));
            data.put(FieldUltils.bamboo_products_produced,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(23).getString("F_VALUE"));
            data.put(FieldUltils.date_disturbance,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(24).getString("F_VALUE"));
            data.put(FieldUltils.disturbance_type,
                    jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(25).getString("F_VALUE"));

            // STEP_4 indices 0 to 2 are time, date and note; index 3 holds the photo array that
            // getPhotos reads, and it is not copied here.
            data.put(FieldUltils.survey_time,
                    jsonObject.getJSONObject("STEP_4").getJSONArray("FIELDS").getJSONObject(0).getString("F_VALUE"));
            data.put(FieldUltils.survey_date,
                    jsonObject.getJSONObject("STEP_4").getJSONArray("FIELDS").getJSONObject(1).getString("F_VALUE"));
            data.put(FieldUltils.survey_note,
                    jsonObject.getJSONObject("STEP_4").getJSONArray("FIELDS").getJSONObject(2).getString("F_VALUE"));
            // Instead of the photo list, this property stores a path built from gid, so gid 42
            // gives /tbl_polylines/42.
            data.put(FieldUltils.survey_photo,"/tbl_polylines/" + this.gid);

            // The account name comes from the stored account-info preference, parsed as JSON.
            // Because this is the last step, a missing or malformed entry leaves out only
            // survey_account.
            JSONObject account = new JSONObject(PreferencesManager.getString("PRE_KEY_ACCOUNT_INFO",""));
            data.put(FieldUltils.survey_account,
                    account.getString("f_account"));

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Converts each decoded track point to a Position, passing latitude then longitude, and builds
     * the LineString from the serialized position list; an empty track gives an empty position
     * list.
     */
    public Feature getPolylineFeature() {
        PositionList positionList = new PositionList();
        for (LatLng latLng: this.getTracklog()) {
            positionList.addPosition(new Position(latLng.latitude,latLng.longitude));
        }
        LineString lineString = null;
        try {
            lineString = new LineString(positionList.toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Feature polyline = new Feature(lineString);
        // The identifier is gid as text, and the properties are recomputed from json here, so the
        // feature reflects json as it is at the time of this call.
        polyline.setIdentifier(String.valueOf(gid));
        polyline.setProperties(getProperties());
        return polyline;

    }
}
