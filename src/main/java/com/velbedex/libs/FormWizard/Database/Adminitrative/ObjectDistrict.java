/*
 * Holds one district record in five fields and converts it to and from org.json objects. The
 * fields are a numeric id, a display name, its own code, the code of its province, and a formis
 * code. toJson and fromJson use keys equal to the field names, and fromJson fills a default-built
 * instance through the setters. Any field added here needs a matching put in toJson and a matching
 * read in fromJson. The getters and setters do no validation.
 */
package com.velbedex.libs.FormWizard.Database.Adminitrative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * **************                               ***************
 * **************        ObjectDistrict         ***************
 * **************                               ***************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 */
public class ObjectDistrict {
    int district_id;
    String district_name;
    String district_code;
    /**
     * The province code is a plain string and is not checked against any province record in this
     * class.
     */
    String province_code;
    String district_code_formis;

    /**
     * The four string parameters come in the order name, code, province code, formis code. A
     * swapped pair still compiles.
     */
    public ObjectDistrict(int district_id, String district_name, String district_code,
                          String province_code, String district_code_formis) {
        this.district_id = district_id;
        this.district_name = district_name;
        this.district_code = district_code;
        this.province_code = province_code;
        this.district_code_formis = district_code_formis;
    }

    /**
     * Starts from id -1, name "..." and empty codes, so a fresh instance has no null fields and
     * serializes every key.
     */
    public ObjectDistrict() {
        this.district_id = -1;
        this.district_name = "...";
        this.district_code = "";
        this.province_code = "";
        this.district_code_formis = "";
    }

    public int getDistrict_id() {
        return district_id;
    }

    public void setDistrict_id(int district_id) {
        this.district_id = district_id;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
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

    public String getDistrict_code_formis() {
        return district_code_formis;
    }

    public void setDistrict_code_formis(String district_code_formis) {
        this.district_code_formis = district_code_formis;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    /**
     * Convert the Object to JSON
     */
    public JSONObject toJson() throws JSONException {
        // Output keys must stay identical to those read in fromJson. A null field is dropped by
        // put, and reading it back would then fail.
        JSONObject json = new JSONObject();
        json.put("district_id", district_id);
        json.put("district_name", district_name);
        json.put("district_code", district_code);
        json.put("province_code", province_code);
        json.put("district_code_formis", district_code_formis);
        return json;
    }

    /**
     * Convert the JSON to Object
     */
    public static ObjectDistrict fromJson(String json) throws JSONException {
        ObjectDistrict object = new ObjectDistrict();
        // Throws JSONException on text that is not a JSON object.
        JSONObject jsonObject = new JSONObject(json);
        // All five keys are required. The first missing or unreadable one throws, and no partial
        // object escapes.
        object.setDistrict_id(jsonObject.getInt("district_id"));
        object.setDistrict_name(jsonObject.getString("district_name"));
        object.setDistrict_code(jsonObject.getString("district_code"));
        object.setProvince_code(jsonObject.getString("province_code"));
        object.setDistrict_code_formis(jsonObject.getString("district_code_formis"));
        return object;
    }
}
