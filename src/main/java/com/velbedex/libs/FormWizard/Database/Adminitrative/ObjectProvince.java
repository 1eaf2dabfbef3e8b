/*
 * Holds one province record and converts it to and from org.json objects. The record has a numeric
 * id, a display name, a code, a formis code, and a boolean flag named other. toJson writes all
 * five under keys equal to the field names. fromJson requires the first four keys but treats other
 * as optional, defaulting it to false. Accessors read and write fields with no checks.
 */
package com.velbedex.libs.FormWizard.Database.Adminitrative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * **************                               ***************
 * **************        ObjectProvince         ***************
 * **************                               ***************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 */
public class ObjectProvince {
    int province_id;
    String province_name;
    String province_code;
    String province_code_formis;
    /**
     * Neither constructor takes this flag. It changes only through setOther or fromJson, or by
     * direct package access.
     */
    boolean other;

    /**
     * Sets the flag to false, so a caller that needs it true must call setOther afterwards.
     */
    public ObjectProvince(int province_id, String province_name, String province_code, String province_code_formis) {
        this.province_id = province_id;
        this.province_name = province_name;
        this.province_code = province_code;
        this.province_code_formis = province_code_formis;
        this.other = false;
    }

    /**
     * Uses id -1, name "..." and empty codes, so a fresh instance has no null strings.
     */
    public ObjectProvince() {
        this.province_id = -1;
        this.province_name = "...";
        this.province_code = "";
        this.province_code_formis = "";
        this.other = false;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getProvince_code_formis() {
        return province_code_formis;
    }

    public void setProvince_code_formis(String province_code_formis) {
        this.province_code_formis = province_code_formis;
    }

    public boolean isOther() {
        return other;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    /*
     * Convert to JSON Object
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("province_id", province_id);
        json.put("province_name", province_name);
        json.put("province_code", province_code);
        json.put("province_code_formis", province_code_formis);
        // The flag is written even when false, so toJson output always carries the key.
        json.put("other", other);
        return json;
    }

    /*
     * Read ObjectProvince From JSON Object
     */
    public static ObjectProvince fromJson(String json) throws JSONException {
        ObjectProvince object = new ObjectProvince();
        // Malformed text throws JSONException before any field is set.
        JSONObject jsonObject = new JSONObject(json);
        // These four keys are mandatory. A missing one throws, with no partial result.
        object.setProvince_id(jsonObject.getInt("province_id"));
        object.setProvince_name(jsonObject.getString("province_name"));
        object.setProvince_code(jsonObject.getString("province_code"));
        object.setProvince_code_formis(jsonObject.getString("province_code_formis"));
        // JSON without the key still parses with the flag false. A present value that getBoolean
        // cannot read as a boolean throws.
        if (jsonObject.has("other")) {
            object.setOther(jsonObject.getBoolean("other"));
        } else {
            object.setOther(false);
        }
        return object;
    }
}
