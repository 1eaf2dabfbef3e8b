/*
 * Holds one village record in six fields and converts it to and from org.json objects. The fields
 * are a numeric id, a display name, its own code, and the commune, district and province codes it
 * belongs to. Unlike the sub-compartment record, it carries no compartment code. toJson writes
 * each field under a key matching its name, and fromJson reads those six keys back into a
 * default-built instance via the setters. The getters and setters are plain and unchecked.
 */
package com.velbedex.libs.FormWizard.Database.Adminitrative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * **************                               ***************
 * **************          ObjectVillage        ***************
 * **************                               ***************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 */
public class ObjectVillage {
    int village_id;
    String village_name;
    String village_code;
    /**
     * The three parent codes are separate strings. Nothing in this class checks that they describe
     * one consistent chain.
     */
    String commune_code;
    String district_code;
    String province_code;

    /**
     * All five strings are positional, so a mix-up between, say, district and province codes is
     * not caught at compile time.
     */
    public ObjectVillage(int village_id, String village_name, String village_code,
                         String commune_code, String district_code, String province_code) {
        this.village_id = village_id;
        this.village_name = village_name;
        this.village_code = village_code;
        this.commune_code = commune_code;
        this.district_code = district_code;
        this.province_code = province_code;
    }

    /**
     * Fills id -1, name "..." and empty codes, so no field starts null.
     */
    public ObjectVillage() {
        this.village_id = -1;
        this.village_name = "...";
        this.village_code = "";
        this.commune_code = "";
        this.district_code = "";
        this.province_code = "";
    }

    public int getVillage_id() {
        return village_id;
    }

    public void setVillage_id(int village_id) {
        this.village_id = village_id;
    }

    public String getVillage_name() {
        return village_name;
    }

    public void setVillage_name(String village_name) {
        this.village_name = village_name;
    }

    public String getVillage_code() {
        return village_code;
    }

    public void setVillage_code(String village_code) {
        this.village_code = village_code;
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

    /**
     * Convert The Object to JSON
     */
    public JSONObject toJson() throws JSONException {
        // Keys here must match those read in fromJson. A field set to null is dropped by put, and
        // the result would not read back.
        JSONObject json = new JSONObject();
        json.put("village_id", village_id);
        json.put("village_name", village_name);
        json.put("village_code", village_code);
        json.put("commune_code", commune_code);
        json.put("district_code", district_code);
        json.put("province_code", province_code);
        return json;
    }

    /**
     * Read the JSON String to Object
     */
    public static ObjectVillage fromJson(String json) throws JSONException {
        ObjectVillage object = new ObjectVillage();
        // Throws JSONException if the text is not a JSON object.
        JSONObject jsonObject = new JSONObject(json);
        // Every one of the six keys is required, and the first missing or unreadable key throws
        // before anything is returned.
        object.setVillage_id(jsonObject.getInt("village_id"));
        object.setVillage_name(jsonObject.getString("village_name"));
        object.setVillage_code(jsonObject.getString("village_code"));
        object.setCommune_code(jsonObject.getString("commune_code"));
        object.setDistrict_code(jsonObject.getString("district_code"));
        object.setProvince_code(jsonObject.getString("province_code"));
        return object;
    }
}
