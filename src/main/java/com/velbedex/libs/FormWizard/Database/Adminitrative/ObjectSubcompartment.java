/*
 * Holds one sub-compartment record in seven fields and converts it to and from org.json objects.
 * The record has a numeric id, a display name, its own code, and the compartment, commune,
 * district and province codes of every unit above it, each stored separately. toJson writes each
 * field under a key equal to its name. fromJson reads the same seven keys into a default-built
 * instance through the setters. The two methods must stay in step for a record to round-trip. The
 * accessors do no validation.
 */
package com.velbedex.libs.FormWizard.Database.Adminitrative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * **************                               ***************
 * **************      ObjectSubcompartment     ***************
 * **************                               ***************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 */
public class ObjectSubcompartment {
    int sub_compartment_id;
    String sub_compartment_name;
    String sub_compartment_code;
    /**
     * The four ancestor codes are kept independently, so a change to one, such as the compartment
     * code, does not update the others. Nothing here checks that they are consistent.
     */
    String compartment_code;
    String commune_code;
    String district_code;
    String province_code;

    /**
     * Six positional string parameters run from the sub-compartment's own name and code up to the
     * province code. Passing two codes in the wrong order compiles and stores a wrong chain.
     */
    public ObjectSubcompartment(int sub_compartment_id, String sub_compartment_name,
                                String sub_compartment_code, String compartment_code,
                                String commune_code, String district_code, String province_code) {
        this.sub_compartment_id = sub_compartment_id;
        this.sub_compartment_name = sub_compartment_name;
        this.sub_compartment_code = sub_compartment_code;
        this.compartment_code = compartment_code;
        this.commune_code = commune_code;
        this.district_code = district_code;
        this.province_code = province_code;
    }

    /**
     * Sets id -1, name "..." and six empty codes, so every getter returns non-null on a fresh
     * instance and toJson writes all seven keys.
     */
    public ObjectSubcompartment() {
        this.sub_compartment_id = -1;
        this.sub_compartment_name = "...";
        this.sub_compartment_code = "";
        this.compartment_code = "";
        this.commune_code = "";
        this.district_code = "";
        this.province_code = "";
    }

    public int getSub_compartment_id() {
        return sub_compartment_id;
    }

    public void setSub_compartment_id(int sub_compartment_id) {
        this.sub_compartment_id = sub_compartment_id;
    }

    public String getSub_compartment_name() {
        return sub_compartment_name;
    }

    public void setSub_compartment_name(String sub_compartment_name) {
        this.sub_compartment_name = sub_compartment_name;
    }

    public String getSub_compartment_code() {
        return sub_compartment_code;
    }

    public void setSub_compartment_code(String sub_compartment_code) {
        this.sub_compartment_code = sub_compartment_code;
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
        // For a default instance the output has sub_compartment_id -1, sub_compartment_name "..."
        // and five empty strings. A null field would be dropped by put and break fromJson.
        JSONObject json = new JSONObject();
        json.put("sub_compartment_id", sub_compartment_id);
        json.put("sub_compartment_name", sub_compartment_name);
        json.put("sub_compartment_code", sub_compartment_code);
        json.put("compartment_code", compartment_code);
        json.put("commune_code", commune_code);
        json.put("district_code", district_code);
        json.put("province_code", province_code);
        return json;
    }

    /**
     * Convert the JSON to Object
     */
    public static ObjectSubcompartment fromJson(String json) throws JSONException {
        ObjectSubcompartment object = new ObjectSubcompartment();
        // Text that is not a JSON object throws JSONException here.
        JSONObject jsonObject = new JSONObject(json);
        // Each read throws if its key is missing or cannot be converted, so the method either
        // returns a fully set record or throws.
        object.setSub_compartment_id(jsonObject.getInt("sub_compartment_id"));
        object.setSub_compartment_name(jsonObject.getString("sub_compartment_name"));
        object.setSub_compartment_code(jsonObject.getString("sub_compartment_code"));
        object.setCompartment_code(jsonObject.getString("compartment_code"));
        object.setCommune_code(jsonObject.getString("commune_code"));
        object.setDistrict_code(jsonObject.getString("district_code"));
        object.setProvince_code(jsonObject.getString("province_code"));
        return object;
    }
}
