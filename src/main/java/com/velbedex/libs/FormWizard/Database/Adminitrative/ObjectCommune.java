/*
 * Holds one commune record in six fields and converts it to and from org.json objects. The fields
 * are a numeric id, a display name, the commune's own code, the district and province codes it
 * sits under, and a further formis code. toJson writes each field under a key equal to the field's
 * name, and fromJson reads those same six keys back. A field that is added or renamed therefore
 * has to change in both methods, or the round trip breaks. The getters and setters copy values in
 * and out with no checks.
 */
package com.velbedex.libs.FormWizard.Database.Adminitrative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * **************                               ***************
 * **************          ObjectCommune        ***************
 * **************                               ***************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 */
public class ObjectCommune {
    /**
     * The fields are package-private, so other classes in this package can read and write them
     * directly, bypassing the setters.
     */
    int commune_id;
    String commune_name;
    String commune_code;
    String district_code;
    String province_code;
    String commune_code_formis;

    public ObjectCommune(int commune_id, String commune_name, String commune_code,
                         String district_code, String province_code, String commune_code_formis) {
        this.commune_id = commune_id;
        this.commune_name = commune_name;
        this.commune_code = commune_code;
        this.district_code = district_code;
        this.province_code = province_code;
        this.commune_code_formis = commune_code_formis;
    }

    /**
     * Gives every field a non-null value, with id -1, name "..." and empty codes. A fresh instance
     * never returns null from a getter, and fromJson has an object to overwrite.
     */
    public ObjectCommune() {
        this.commune_id = -1;
        this.commune_name = "...";
        this.commune_code = "";
        this.district_code = "";
        this.province_code = "";
        this.commune_code_formis = "";
    }

    public int getCommune_id() {
        return commune_id;
    }

    public void setCommune_id(int commune_id) {
        this.commune_id = commune_id;
    }

    public String getCommune_name() {
        return commune_name;
    }

    public void setCommune_name(String commune_name) {
        this.commune_name = commune_name;
    }

    public String getCommune_code() {
        return commune_code;
    }

    public void setCommune_code(String commune_code) {
        this.commune_code = commune_code;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public void setDistrict_code(String district_code) {
        this.district_code = district_code;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getCommune_code_formis() {
        return commune_code_formis;
    }

    public void setCommune_code_formis(String commune_code_formis) {
        this.commune_code_formis = commune_code_formis;
    }

    /**
     * Convert the Object to JSON
     */
    public JSONObject toJson() throws JSONException {
        // A default instance serializes as commune_id -1, commune_name "..." and four empty
        // strings. A field left null is dropped by JSONObject.put, and fromJson would then throw
        // on the missing key.
        JSONObject json = new JSONObject();
        json.put("commune_id", commune_id);
        json.put("commune_name", commune_name);
        json.put("commune_code", commune_code);
        json.put("district_code", district_code);
        json.put("province_code", province_code);
        json.put("commune_code_formis", commune_code_formis);
        return json;
    }

    /**
     * Convert the JSON to Object
     */
    public static ObjectCommune fromJson(String json) throws JSONException {
        ObjectCommune object = new ObjectCommune();
        // Throws JSONException if the text does not parse as a JSON object, before any field is
        // read.
        JSONObject jsonObject = new JSONObject(json);
        // Every key is required. A missing key, or an id that cannot be read as an int, throws, so
        // the caller gets an exception rather than a half-filled object.
        object.setCommune_id(jsonObject.getInt("commune_id"));
        object.setCommune_name(jsonObject.getString("commune_name"));
        object.setCommune_code(jsonObject.getString("commune_code"));
        object.setDistrict_code(jsonObject.getString("district_code"));
        object.setProvince_code(jsonObject.getString("province_code"));
        object.setCommune_code_formis(jsonObject.getString("commune_code_formis"));
        return object;
    }
}
