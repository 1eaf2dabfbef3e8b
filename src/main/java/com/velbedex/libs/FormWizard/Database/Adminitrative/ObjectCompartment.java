/*
 * Holds one compartment record in six fields and converts it to and from org.json objects. The
 * fields are a numeric id, a display name, its own code, and the commune, district and province
 * codes of the units above it. toJson writes each field under a key equal to its name, and
 * fromJson reads the same six keys back into a default-built instance through the setters. The two
 * methods must list the same keys for a record to survive the round trip. The accessors are plain
 * reads and writes with no validation.
 */
package com.velbedex.libs.FormWizard.Database.Adminitrative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * **************                               ***************
 * **************        ObjectCompartment       ***************
 * **************                               ***************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 */
public class ObjectCompartment {
    int compartment_id;
    String compartment_name;
    String compartment_code;
    /**
     * The three parent codes are independent strings, and nothing in this class checks that they
     * agree with one another or name existing units.
     */
    String commune_code;
    String district_code;
    String province_code;

    /**
     * All five strings are positional, so swapping two codes in a call compiles without error and
     * stores the wrong hierarchy.
     */
    public ObjectCompartment(int compartment_id, String compartment_name, String compartment_code,
                             String commune_code, String district_code, String province_code) {
        this.compartment_id = compartment_id;
        this.compartment_name = compartment_name;
        this.compartment_code = compartment_code;
        this.commune_code = commune_code;
        this.district_code = district_code;
        this.province_code = province_code;
    }

    /**
     * Sets id -1, name "..." and empty codes, so no field starts null and toJson on a fresh
     * instance writes all six keys.
     */
    public ObjectCompartment() {
        this.compartment_id = -1;
        this.compartment_name = "...";
        this.compartment_code = "";
        this.commune_code = "";
        this.district_code = "";
        this.province_code = "";
    }

    public int getCompartment_id() {
        return compartment_id;
    }

    public void setCompartment_id(int compartment_id) {
        this.compartment_id = compartment_id;
    }

    public String getCompartment_name() {
        return compartment_name;
    }

    public void setCompartment_name(String compartment_name) {
        this.compartment_name = compartment_name;
    }

    public String getCompartment_code() {
        return compartment_code;
    }

    public void setCompartment_code(String compartment_code) {
        this.compartment_code = compartment_code;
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
     * Convert the Object to JSON
     */
    public JSONObject toJson() throws JSONException {
        // A null string field is omitted by JSONObject.put, which would make the output unreadable
        // by fromJson.
        JSONObject json = new JSONObject();
        json.put("compartment_id", compartment_id);
        json.put("compartment_name", compartment_name);
        json.put("compartment_code", compartment_code);
        json.put("commune_code", commune_code);
        json.put("district_code", district_code);
        json.put("province_code", province_code);
        return json;
    }

    /**
     * Convert the JSON to Object
     */
    public static ObjectCompartment fromJson(String json) throws JSONException {
        ObjectCompartment object = new ObjectCompartment();
        // Malformed text throws JSONException here, before the instance is touched.
        JSONObject jsonObject = new JSONObject(json);
        // Each getInt or getString throws if its key is absent, so a record is returned only when
        // all six keys are present and readable.
        object.setCompartment_id(jsonObject.getInt("compartment_id"));
        object.setCompartment_name(jsonObject.getString("compartment_name"));
        object.setCompartment_code(jsonObject.getString("compartment_code"));
        object.setCommune_code(jsonObject.getString("commune_code"));
        object.setDistrict_code(jsonObject.getString("district_code"));
        object.setProvince_code(jsonObject.getString("province_code"));
        return object;
    }
}
