/*
 * Reads one surveyed point record, whose form answers are stored as JSON text in the superclass,
 * and turns it into a GeoJSON feature. getPointFeature builds the geometry from the inherited lat
 * and lng, uses gid as the identifier, and attaches the flat property object that getProperties
 * produces. getProperties walks four form steps, each an object with a FIELDS array read by fixed
 * position, and adds the signed-in account read from shared preferences. getPhotos separately
 * pulls the photo list from the fourth step.
 */
package com.velbedex.apps.GeoFormSurvey.Database;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.Point;
import com.shawnlin.preferencesmanager.PreferencesManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectPoint extends ObjectSurvey {
    String TAG_POINT = "TAG_POINT";

    /**
     * Photo entries sit in a field whose F_VALUE is an array, not a string. Any JSONException is
     * swallowed, whether it comes from a missing step, a short FIELDS array or a non-array value.
     * Callers then get whatever was collected before the failure, which is an empty list when the
     * path itself is absent.
     */
    public ArrayList<String> getPhotos() {
        ArrayList<String> photos = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(this.json);

            // Index 3 of STEP_4 holds the photos; indexes 0 to 2 of the same step are read as
            // time, date and note in getProperties.
            JSONArray photosArray = jsonObject.getJSONObject("STEP_4").getJSONArray("FIELDS").getJSONObject(3).getJSONArray("F_VALUE");
            for (int i = 0; i < photosArray.length(); i++) {
                String photo = photosArray.getString(i);
                photos.add(photo);
            }
        } catch (JSONException e) {
        }
        return photos;
    }


    /**
     * Builds a flat map from form answers to FieldUltils keys. Each answer is found by step name
     * and by its index in that step's FIELDS array, so the stored form must keep exactly this
     * field order. Inserting a field early in a step shifts every later key onto the wrong value.
     * The first JSONException ends the walk and is only printed, so the returned object keeps
     * every property put before the failure and lacks the rest.
     */
    public JSONObject getProperties() {
        JSONObject properties = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(getJson());
            // Step 1 Data
            properties.put(FieldUltils.gid, this.gid);
            // STEP_1 is read at indexes 0 to 6; indexes 3 to 5 are handled differently below.
            properties.put(FieldUltils.survey_type, jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(0).getString("F_VALUE"));
            properties.put(FieldUltils.survey_area, jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(1).getString("F_VALUE"));
            properties.put(FieldUltils.country, jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(2).getString("F_VALUE"));
            // Province, district and commune keep a nested JSON text in F_VALUE. That text is
            // parsed a second time and only its province_name, district_name or commune_name
            // member is copied.
            JSONObject pJsonObject = new JSONObject(jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(3).getString("F_VALUE"));
            properties.put(FieldUltils.province, pJsonObject.getString("province_name"));
            JSONObject dJsonObject = new JSONObject(jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(4).getString("F_VALUE"));
            properties.put(FieldUltils.district, dJsonObject.getString("district_name"));
            JSONObject cJsonObject = new JSONObject(jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(5).getString("F_VALUE"));
            properties.put(FieldUltils.commune, cJsonObject.getString("commune_name"));
            properties.put(FieldUltils.village, jsonObject.getJSONObject("STEP_1").getJSONArray("FIELDS").getJSONObject(6).getString("F_VALUE"));
            // Step 2 Data
            properties.put(FieldUltils.owner_name, jsonObject.getJSONObject("STEP_2").getJSONArray("FIELDS").getJSONObject(0).getString("F_VALUE"));
            properties.put(FieldUltils.land_tenure, jsonObject.getJSONObject("STEP_2").getJSONArray("FIELDS").getJSONObject(1).getString("F_VALUE"));
            properties.put(FieldUltils.sub_certification, jsonObject.getJSONObject("STEP_2").getJSONArray("FIELDS").getJSONObject(2).getString("F_VALUE"));
            properties.put(FieldUltils.site_condition, jsonObject.getJSONObject("STEP_2").getJSONArray("FIELDS").getJSONObject(3).getString("F_VALUE"));
            properties.put(FieldUltils.soil_type, jsonObject.getJSONObject("STEP_2").getJSONArray("FIELDS").getJSONObject(4).getString("F_VALUE"));
            properties.put(FieldUltils.bamboo_area, jsonObject.getJSONObject("STEP_2").getJSONArray("FIELDS").getJSONObject(5).getString("F_VALUE"));
            // Step 3 Data
            properties.put(FieldUltils.bamboo_age, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(0).getString("F_VALUE"));
            properties.put(FieldUltils.planting_type, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(1).getString("F_VALUE"));
            properties.put(FieldUltils.species_name, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(2).getString("F_VALUE"));
            properties.put(FieldUltils.clump_number, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(3).getString("F_VALUE"));
            properties.put(FieldUltils.clump_density, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(4).getString("F_VALUE"));
            properties.put(FieldUltils.clump_diameter, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(5).getString("F_VALUE"));
            properties.put(FieldUltils.poles_year_1, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(6).getString("F_VALUE"));
            properties.put(FieldUltils.poles_year_2, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(7).getString("F_VALUE"));
            properties.put(FieldUltils.poles_year_3, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(8).getString("F_VALUE"));
            properties.put(FieldUltils.poles_year_3_plus, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(9).getString("F_VALUE"));
            properties.put(FieldUltils.pole_diameter, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(10).getString("F_VALUE"));
            properties.put(FieldUltils.pole_high, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(11).getString("F_VALUE"));
            properties.put(FieldUltils.pole_avg_nodal_length, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(12).getString("F_VALUE"));
            properties.put(FieldUltils.pole_wall_thickness, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(13).getString("F_VALUE"));
            properties.put(FieldUltils.date_harvest, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(14).getString("F_VALUE"));
            properties.put(FieldUltils.harvesting_method, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(15).getString("F_VALUE"));
            properties.put(FieldUltils.avg_num_culms_harvested_per_year, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(16).getString("F_VALUE"));
            properties.put(FieldUltils.avg_cost_per_pole, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(17).getString("F_VALUE"));
            properties.put(FieldUltils.condition_of_clump, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(18).getString("F_VALUE"));
            properties.put(FieldUltils.silvilcultural_treatments, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(19).getString("F_VALUE"));
            properties.put(FieldUltils.num_poles_harvested_in_pre_year, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(20).getString("F_VALUE"));
            properties.put(FieldUltils.num_poles_used_for_domestic_products, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(21).getString("F_VALUE"));
            properties.put(FieldUltils.num_poles_sold, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(22).getString("F_VALUE"));
            properties.put(FieldUltils.bamboo_products_produced, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(23).getString("F_VALUE"));
            properties.put(FieldUltils.date_disturbance, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(24).getString("F_VALUE"));
            properties.put(FieldUltils.disturbance_type, jsonObject.getJSONObject("STEP_3").getJSONArray("FIELDS").getJSONObject(25).getString("F_VALUE"));
            // Step 4 Data
            properties.put(FieldUltils.survey_time, jsonObject.getJSONObject("STEP_4").getJSONArray("FIELDS").getJSONObject(0).getString("F_VALUE"));
            properties.put(FieldUltils.survey_date, jsonObject.getJSONObject("STEP_4").getJSONArray("FIELDS").getJSONObject(1).getString("F_VALUE"));
            properties.put(FieldUltils.survey_note, jsonObject.getJSONObject("STEP_4").getJSONArray("FIELDS").getJSONObject(2).getString("F_VALUE"));
            // The photo array is not copied; instead the property holds a path built from gid, so
            // a record with gid 42 gets /tbl_points/42.
            properties.put(FieldUltils.survey_photo, "/tbl_points/" + this.gid);
            // The account comes from the stored account info preference at call time, not from the
            // record. That stored text must parse as a JSON object with f_account, otherwise the
            // exception skips only this last property.
            JSONObject aJsonObject = new JSONObject(PreferencesManager.getString("PRE_KEY_ACCOUNT_INFO", ""));
            properties.put(FieldUltils.survey_account, aJsonObject.getString("f_account"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * Wraps the inherited coordinates in a GeoJSON point, passing lat first and lng second, and
     * tags the feature with gid as text. Properties are rebuilt from the JSON on each call, so a
     * record whose JSON fails partway still yields a feature, with partial properties.
     */
    public Feature getPointFeature() {
        Feature feature = new Feature(new Point(this.lat, this.lng));
        feature.setIdentifier(String.valueOf(this.gid));
        feature.setProperties(getProperties());
        return feature;
    }

}
