/*
 * Holds one ldlr record and converts it to and from org.json objects. The record has a numeric id,
 * five level strings, a full name, a short name and a code. toJson writes all nine fields under
 * keys equal to their names, and fromJson requires all nine keys and fills a default-built
 * instance through the setters. toString returns the full name, so any string conversion of an
 * instance shows that name. The accessors are plain reads and writes with no validation.
 */
package com.velbedex.libs.FormWizard.Database;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * *****************     ObjectForestype     ******************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 * ************************************************************
 */
public class ObjectForestype {
    int ldlr_id;
    /**
     * The five level fields are stored and serialized independently. No code here derives one from
     * another or from the name and code fields.
     */
    String ldlr_level_1;
    String ldlr_level_2;
    String ldlr_level_3;
    String ldlr_level_4;
    String ldlr_level_5;
    String ldlr_name_full;
    String ldlr_name_short;
    String ldlr_code;

    /**
     * Eight string parameters are positional, five levels then full name, short name and code.
     * Reordering two still compiles, and the wrong values are stored silently.
     */
    public ObjectForestype(int ldlr_id, String ldlr_level_1, String ldlr_level_2, String ldlr_level_3,
                           String ldlr_level_4, String ldlr_level_5, String ldlr_name_full, String ldlr_name_short,
                           String ldlr_code) {
        this.ldlr_id = ldlr_id;
        this.ldlr_level_1 = ldlr_level_1;
        this.ldlr_level_2 = ldlr_level_2;
        this.ldlr_level_3 = ldlr_level_3;
        this.ldlr_level_4 = ldlr_level_4;
        this.ldlr_level_5 = ldlr_level_5;
        this.ldlr_name_full = ldlr_name_full;
        this.ldlr_name_short = ldlr_name_short;
        this.ldlr_code = ldlr_code;
    }

    /**
     * Unlike the administrative records, the defaults split into two groups. The levels start as
     * empty strings, while full name, short name and code start as "...". toString on a fresh
     * instance therefore gives "...".
     */
    public ObjectForestype() {
        this.ldlr_id = -1;
        this.ldlr_level_1 = "";
        this.ldlr_level_2 = "";
        this.ldlr_level_3 = "";
        this.ldlr_level_4 = "";
        this.ldlr_level_5 = "";
        this.ldlr_name_full = "...";
        this.ldlr_name_short = "...";
        this.ldlr_code = "...";
    }

    public int getLdlr_id() {
        return ldlr_id;
    }

    public void setLdlr_id(int ldlr_id) {
        this.ldlr_id = ldlr_id;
    }

    public String getLdlr_level_1() {
        return ldlr_level_1;
    }

    public void setLdlr_level_1(String ldlr_level_1) {
        this.ldlr_level_1 = ldlr_level_1;
    }

    public String getLdlr_level_2() {
        return ldlr_level_2;
    }

    public void setLdlr_level_2(String ldlr_level_2) {
        this.ldlr_level_2 = ldlr_level_2;
    }

    public String getLdlr_level_3() {
        return ldlr_level_3;
    }

    public void setLdlr_level_3(String ldlr_level_3) {
        this.ldlr_level_3 = ldlr_level_3;
    }

    public String getLdlr_level_4() {
        return ldlr_level_4;
    }

    public void setLdlr_level_4(String ldlr_level_4) {
        this.ldlr_level_4 = ldlr_level_4;
    }

    public String getLdlr_level_5() {
        return ldlr_level_5;
    }

    public void setLdlr_level_5(String ldlr_level_5) {
        this.ldlr_level_5 = ldlr_level_5;
    }

    public String getLdlr_name_full() {
        return ldlr_name_full;
    }

    public void setLdlr_name_full(String ldlr_name_full) {
        this.ldlr_name_full = ldlr_name_full;
    }

    public String getLdlr_name_short() {
        return ldlr_name_short;
    }

    public void setLdlr_name_short(String ldlr_name_short) {
        this.ldlr_name_short = ldlr_name_short;
    }

    public String getLdlr_code() {
        return ldlr_code;
    }

    public void setLdlr_code(String ldlr_code) {
        this.ldlr_code = ldlr_code;
    }

    @Override
    public String toString() {
        // Returns whatever the full name holds. After setLdlr_name_full(null) this returns null
        // rather than a string.
        return ldlr_name_full;
    }

    /**
     * Writes all nine keys, with id as a number and the rest as strings. A default instance yields
     * ldlr_id -1, five empty levels and "..." for the two names and the code. A null field is
     * dropped by put, which makes fromJson throw when reading it back.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ldlr_id", ldlr_id);
        json.put("ldlr_level_1", ldlr_level_1);
        json.put("ldlr_level_2", ldlr_level_2);
        json.put("ldlr_level_3", ldlr_level_3);
        json.put("ldlr_level_4", ldlr_level_4);
        json.put("ldlr_level_5", ldlr_level_5);
        json.put("ldlr_name_full", ldlr_name_full);
        json.put("ldlr_name_short", ldlr_name_short);
        json.put("ldlr_code", ldlr_code);
        return json;
    }

    public static ObjectForestype fromJson(String json) throws JSONException {
        ObjectForestype object = new ObjectForestype();
        // Text that does not parse as a JSON object throws JSONException here.
        JSONObject jsonObject = new JSONObject(json);
        // Every key is mandatory. A missing key, or an id getInt cannot convert, throws, so
        // callers never receive a partly read record.
        object.setLdlr_id(jsonObject.getInt("ldlr_id"));
        object.setLdlr_level_1(jsonObject.getString("ldlr_level_1"));
        object.setLdlr_level_2(jsonObject.getString("ldlr_level_2"));
        object.setLdlr_level_3(jsonObject.getString("ldlr_level_3"));
        object.setLdlr_level_4(jsonObject.getString("ldlr_level_4"));
        object.setLdlr_level_5(jsonObject.getString("ldlr_level_5"));
        object.setLdlr_name_full(jsonObject.getString("ldlr_name_full"));
        object.setLdlr_name_short(jsonObject.getString("ldlr_name_short"));
        object.setLdlr_code(jsonObject.getString("ldlr_code"));
        return object;
    }

}
