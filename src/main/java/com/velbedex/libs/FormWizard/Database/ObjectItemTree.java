/*
 * Keeps one tree record in plain mutable fields and converts it to and from a JSON object with the
 * keys species, status, height, diameter and note; only note is optional when reading.
 */
package com.velbedex.libs.FormWizard.Database;

import org.json.JSONException;
import org.json.JSONObject;

// One tree measured in an OTC (standard plot): species, status, height (m), diameter (cm), note.
public class ObjectItemTree {
    String species;
    String status;
    double height;
    double diameter;
    String note;

    public ObjectItemTree() {
        this.species = "";
        this.status = "";
        this.height = 0;
        this.diameter = 0;
        this.note = "";
    }

    /**
     * species, status, height and diameter must be present or getString and getDouble throw
     * JSONException; a missing note becomes an empty string.
     */
    public ObjectItemTree(JSONObject json) throws JSONException {
        this.species = json.getString("species");
        this.status = json.getString("status");
        this.height = json.getDouble("height");
        this.diameter = json.getDouble("diameter");
        this.note = json.optString("note", "");
    }

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getDiameter() {
        return diameter;
    }

    public void setDiameter(double diameter) {
        this.diameter = diameter;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Writes the same keys the JSON constructor reads; a height or diameter that is NaN or
     * infinite makes put throw JSONException.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("species", species);
        json.put("status", status);
        json.put("height", height);
        json.put("diameter", diameter);
        json.put("note", note);
        return json;
    }
}
