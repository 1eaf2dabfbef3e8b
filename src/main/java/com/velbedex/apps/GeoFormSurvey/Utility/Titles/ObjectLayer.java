/*
 * Holds one layer's active flag, display name and file path and writes them into a JSON object
 * under the three KEY_LAYER_* names; a new layer starts inactive with empty name and path.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Titles;

import org.json.JSONException;
import org.json.JSONObject;

/*
- one offline map layer (an .mbtiles file) as kept in the PRE_KEY_OFFLINE_MAP JSON array
 */
public class ObjectLayer {

    /**
     * These strings are the field names in the JSON from toJSON; anything reading the stored
     * layers must use the same keys.
     */
    public static final String KEY_LAYER_ACTIVE = "KEY_LAYER_ACTIVE";
    public static final String KEY_LAYER_NAME = "KEY_LAYER_NAME";
    public static final String KEY_LAYER_PATH = "KEY_LAYER_PATH";

    public boolean active;
    public String name;
    public String path;

    public ObjectLayer() {
        this.active = false;
        this.name = "";
        this.path = "";
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the returned object holds only the keys put before it.
        try {
            jsonObject.put(KEY_LAYER_ACTIVE, active);
            jsonObject.put(KEY_LAYER_NAME, name);
            jsonObject.put(KEY_LAYER_PATH, path);
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
