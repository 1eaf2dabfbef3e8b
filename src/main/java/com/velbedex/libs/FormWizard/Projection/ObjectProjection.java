/*
 * Holds one map projection setting (id, name, region, meridian, scale factor, description and type
 * code) and provides a built-in catalogue of such settings. toJSON and fromJSON write and read the
 * same seven keys, so a saved projection can be stored as a string and rebuilt later. fromJSON,
 * getDefault and getListProjections ignore the fields of the instance they are called on, so any
 * instance, even one from the no-argument constructor, can serve to call them. The toWGS84UTM
 * overloads format a latitude/longitude pair via CoordinateConversion and likewise do not read
 * this projection's own meridian or scale factor.
 */
package com.velbedex.libs.FormWizard.Projection;

import android.location.Location;

import com.velbedex.libs.FormWizard.Projection.Transformers.CoordinateConversion;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectProjection {
    /**
     * JSON key names shared by toJSON and fromJSON; changing one here changes both writing and
     * reading, so strings saved under the old key would no longer parse and fromJSON would return
     * its Zone 48 fallback.
     */
    public static String F_ID = "f_id";
    public static String F_NAME = "f_name";
    public static String F_REGION = "f_region";
    public static String F_MERIDIAN = "f_meridian";
    public static String F_K = "f_k";
    public static String F_DESCRIPTION = "f_description";
    public static String F_TYPE = "f_type";


    /**
     * Codes kept in f_type: the catalogue uses -1 for the lat/lng entry, 0 for the UTM entry and 1
     * for every VN-2000 entry.
     */
    public static int TYPE_WGS84LL = -1;
    public static int TYPE_WGS84UTM = 0;
    public static int TYPE_VN2000 = 1;
    public static int TYPE_NB2000 = 2;

    int f_id;
    String f_name;
    String f_region;
    /**
     * Longitude in degrees taken from the catalogue; the three 6° zone entries use 105, 111 and
     * 117, six degrees apart, and the 3° local entries use multiples of 0.25.
     */
    double f_meridian;
    /**
     * Scale factor: 0.9996 for the UTM and 6° zone entries, 0.9999 for the 3° local entries and
     * 0.0 for the lat/lng entry.
     */
    double f_k;
    int f_type;
    String f_description;

    public ObjectProjection(int f_id, String f_name, String f_region, double f_meridian, double f_k, String f_description, int f_type) {
        this.f_id = f_id;
        this.f_name = f_name;
        this.f_region = f_region;
        this.f_meridian = f_meridian;
        this.f_k = f_k;
        this.f_description = f_description;
        this.f_type = f_type;
    }

    /**
     * Blank projection whose type 0 equals TYPE_WGS84UTM, but whose id 0 matches no catalogue
     * entry and whose scale factor is 0.0, not the UTM entry's 0.9996.
     */
    public ObjectProjection() {
        this.f_id = 0;
        this.f_name = "";
        this.f_region = "";
        this.f_meridian = 0.0;
        this.f_k = 0.0;
        this.f_description = "";
        this.f_type = 0;
    }

    public int getF_id() {
        return f_id;
    }

    public void setF_id(int f_id) {
        this.f_id = f_id;
    }

    public String getF_name() {
        return f_name;
    }

    public void setF_name(String f_name) {
        this.f_name = f_name;
    }

    public String getF_region() {
        return f_region;
    }

    public void setF_region(String f_region) {
        this.f_region = f_region;
    }

    public double getF_meridian() {
        return f_meridian;
    }

    public void setF_meridian(double f_meridian) {
        this.f_meridian = f_meridian;
    }

    public double getF_k() {
        return f_k;
    }

    public void setF_k(double f_k) {
        this.f_k = f_k;
    }

    public int getF_type() {
        return f_type;
    }

    public void setF_type(int f_type) {
        this.f_type = f_type;
    }

    public String getF_description() {
        return f_description;
    }

    public void setF_description(String f_description) {
        this.f_description = f_description;
    }

    /**
     * Writes all seven fields under the key constants; fromJSON reads this shape back.
     */
    public JSONObject toJSON(){
        JSONObject jo_projection = new JSONObject();
        // org.json's put throws for a NaN or infinite double, so a bad meridian or k ends the
        // block early and leaves the later keys unwritten; the partly filled object is still
        // returned.
        try {
            jo_projection.put(F_ID, this.f_id);
            // A null string value makes put drop the key rather than store it, so a null name or
            // region later makes fromJSON fail and return its fallback.
            jo_projection.put(F_NAME, this.f_name);
            jo_projection.put(F_REGION, this.f_region);
            jo_projection.put(F_MERIDIAN, this.f_meridian);
            jo_projection.put(F_K, this.f_k);
            jo_projection.put(F_DESCRIPTION, this.f_description);
            jo_projection.put(F_TYPE, this.f_type);
        } catch (JSONException e) {

        }
        return jo_projection;
    }
    @Override
    public String toString(){
        // Only the name is shown when the object is turned into a string, e.g. "WGS 1984 UTM" for
        // the default.
        return this.f_name;
    }

    /**
     * Reads latitude and longitude from the Location and does the same formatting as the double
     * overload; the two bodies are duplicated, so a change to one must be made to both.
     */
    public String[] toWGS84UTM(Location currentLocation){

        String[] resUTM = {"",""};
        CoordinateConversion coordinateConversion = new CoordinateConversion();

        // The conversion result is split on single spaces, and at least four tokens are needed;
        // fewer tokens throw ArrayIndexOutOfBoundsException, and two spaces in a row produce an
        // empty token that shifts the indexes.
        String[] utmCoords_data_arr = coordinateConversion.latLon2UTM(currentLocation.getLatitude(), currentLocation.getLongitude()).split(" ");

        // First element joins tokens 0 and 1 unchanged with token 2 cut to a whole number;
        // intValue truncates toward zero, so "583960.9" gives 583960, not 583961.
        resUTM[0] = utmCoords_data_arr[0] + " "+ utmCoords_data_arr[1] +" "+ (Double.valueOf(utmCoords_data_arr[2])).intValue();
        // Second element is token 3 truncated the same way; a non-numeric token 2 or 3 throws
        // NumberFormatException from Double.valueOf.
        resUTM[1] = (Double.valueOf(utmCoords_data_arr[3])).intValue()+"";

        return resUTM;

    }

    /**
     * Same result as the Location overload, built from raw degrees.
     */
    public  String[] toWGS84UTM(double latitude, double longitude){

        String[] resUTM = {"",""};
        CoordinateConversion coordinateConversion = new CoordinateConversion();

        // Tokens are indexed as in the Location overload, so the same four-token requirement holds
        // here.
        String[] utmCoords_data_arr = coordinateConversion.latLon2UTM(latitude, longitude).split(" ");

        resUTM[0] = utmCoords_data_arr[0] + " "+ utmCoords_data_arr[1] +" "+ (Double.valueOf(utmCoords_data_arr[2])).intValue();
        resUTM[1] = (Double.valueOf(utmCoords_data_arr[3])).intValue()+"";

        return resUTM;

    }

    /**
     * Builds a new object rather than filling this one, so the caller must use the returned value.
     */
    public ObjectProjection fromJSON(String saved_data){
        ObjectProjection pro = new ObjectProjection();
        try {
            JSONObject jo_saveProjection = new JSONObject(saved_data);
            // getInt, getString and getDouble throw when a key is missing or its value cannot be
            // converted, so id, name, region, meridian, k and type are all required.
            pro.setF_id(jo_saveProjection.getInt(F_ID ));
            pro.setF_name(jo_saveProjection.getString(F_NAME ));
            pro.setF_region(jo_saveProjection.getString(F_REGION ));
            pro.setF_meridian(jo_saveProjection.getDouble(F_MERIDIAN));
            pro.setF_k(jo_saveProjection.getDouble(F_K));
            // Description alone is optional: optString yields an empty string when the key is
            // absent, so a missing description does not trigger the fallback.
            pro.setF_description(jo_saveProjection.optString(F_DESCRIPTION));
            pro.setF_type(jo_saveProjection.getInt(F_TYPE));
        } catch (JSONException el) {
            // Any parse error discards the values read so far and returns the VN-2000 Zone 48
            // entry, identical to catalogue id 3; a corrupted saved string therefore shows up as
            // Zone 48, not as an error.
            pro = new ObjectProjection(3, "VN-2000 : Zone 48", "Vietnam integration 6° nation", 105.0, 0.9996, "Hệ VN-2000 múi 6 độ", 1);
        }
        return pro;
    }
    /**
     * Returns a fresh copy equal to catalogue id 2, so callers may change it without touching
     * other copies.
     */
    public ObjectProjection getDefault(){
       return new ObjectProjection(2, "WGS 1984 UTM", "International", 0.0, 0.9996, "(UTM)", 0);
    }




    /**
     * Builds a new list on every call with ids 1 to 67 added in order, so the entry with id n sits
     * at index n - 1; adding or reordering entries breaks that mapping for code that relies on it.
     */
    public ArrayList<ObjectProjection> getListProjections (){

        ArrayList<ObjectProjection> resProjections = new ArrayList<>();

        // GPS lat/lng
        resProjections.add(new ObjectProjection(1, "WGS 1984 LAT/LNG", "International", 0.0, 0.0, "(Lat/Lng)", -1));

        // GPS utm
        resProjections.add(new ObjectProjection(2, "WGS 1984 UTM", "International", 0.0, 0.9996, "(UTM)", 0));

        // VN2000
        resProjections.add(new ObjectProjection(3, "VN-2000 : Zone 48", "Vietnam integration 6° nation", 105.0, 0.9996, "Hệ VN-2000 múi 6 độ", 1));
        resProjections.add(new ObjectProjection(4, "VN-2000 : Zone 49", "Vietnam integration 6° nation", 111.0, 0.9996, "Hệ VN-2000 múi 6 độ", 1));
        resProjections.add(new ObjectProjection(5, "VN-2000 : Zone 50", "Vietnam integration 6° nation", 117.0, 0.9996, "Hệ VN-2000 múi 6 độ", 1));
        // From here on each entry is a 3° local entry with scale factor 0.9999 and a meridian
        // specific to one province or city; several share a meridian, e.g. Bạc Liêu, Cần Thơ and
        // Hà Nội all use 105.0.
        resProjections.add(new ObjectProjection(6, "VN-2000 : An Giang", "Vietnam integration 3° local", 104.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(7, "VN-2000 : Bà Rịa - Vũng Tàu", "Vietnam integration 3° local", 107.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(8, "VN-2000 : Bắc Giang", "Vietnam integration 3° local", 107.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(9, "VN-2000 : Bắc Kạn", "Vietnam integration 3° local", 106.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(10, "VN-2000 : Bạc Liêu", "Vietnam integration 3° local", 105.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(11, "VN-2000 : Bắc Ninh", "Vietnam integration 3° local", 105.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(12, "VN-2000 : Bến Tre", "Vietnam integration 3° local", 105.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(13, "VN-2000 : Bình Định", "Vietnam integration 3° local", 108.25, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(14, "VN-2000 : Bình Dương", "Vietnam integration 3° local", 105.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(15, "VN-2000 : Bình Phước", "Vietnam integration 3° local", 106.25, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(16, "VN-2000 : Bình Thuận", "Vietnam integration 3° local", 108.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(17, "VN-2000 : Cà Mau", "Vietnam integration 3° local", 104.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(18, "VN-2000 : Cần Thơ", "Vietnam integration 3° local", 105.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(19, "VN-2000 : Cao Bằng", "Vietnam integration 3° local", 105.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(20, "VN-2000 : Đà Nẵng", "Vietnam integration 3° local", 107.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(21, "VN-2000 : Đắc Lắc", "Vietnam integration 3° local", 108.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(22, "VN-2000 : Đồng Nai", "Vietnam integration 3° local", 107.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(23, "VN-2000 : Đồng Tháp", "Vietnam integration 3° local", 105.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(24, "VN-2000 : Điện Biên", "Vietnam integration 3° local", 103.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(25, "VN-2000 : Gia Lai", "Vietnam integration 3° local", 108.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(26, "VN-2000 : Hà Giang", "Vietnam integration 3° local", 105.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(27, "VN-2000 : Hà Nam", "Vietnam integration 3° local", 105.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(28, "VN-2000 : Hà Nội", "Vietnam integration 3° local", 105.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(29, "VN-2000 : Hà Tây", "Vietnam integration 3° local", 105.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(30, "VN-2000 : Hà Tĩnh", "Vietnam integration 3° local", 105.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(31, "VN-2000 : Hải Dương", "Vietnam integration 3° local", 105.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(32, "VN-2000 : Hải Phòng", "Vietnam integration 3° local", 105.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(33, "VN-2000 : Hoà Bình", "Vietnam integration 3° local", 106.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(34, "VN-2000 : Hưng Yên", "Vietnam integration 3° local", 105.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(35, "VN-2000 : Khánh Hoà", "Vietnam integration 3° local", 108.25, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(36, "VN-2000 : Kiên Giang", "Vietnam integration 3° local", 104.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(37, "VN-2000 : Kon Tum", "Vietnam integration 3° local", 107.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(38, "VN-2000 : Lai Châu", "Vietnam integration 3° local", 103.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(39, "VN-2000 : Lâm Đồng", "Vietnam integration 3° local", 107.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(40, "VN-2000 : Lạng Sơn", "Vietnam integration 3° local", 107.25, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(41, "VN-2000 : Lào Cai", "Vietnam integration 3° local", 104.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(42, "VN-2000 : Long An", "Vietnam integration 3° local", 105.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(43, "VN-2000 : Nam Định", "Vietnam integration 3° local", 105.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(44, "VN-2000 : Nghệ An", "Vietnam integration 3° local", 104.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(45, "VN-2000 : Ninh Bình", "Vietnam integration 3° local", 105.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(46, "VN-2000 : Ninh Thuận", "Vietnam integration 3° local", 108.25, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(47, "VN-2000 : Phú Thọ", "Vietnam integration 3° local", 104.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(48, "VN-2000 : Phú Yên", "Vietnam integration 3° local", 108.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(49, "VN-2000 : Quảng Bình", "Vietnam integration 3° local", 106.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(50, "VN-2000 : Quảng Nam", "Vietnam integration 3° local", 107.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(51, "VN-2000 : Quảng Ngãi", "Vietnam integration 3° local", 108.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(52, "VN-2000 : Quảng Ninh", "Vietnam integration 3° local", 107.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(53, "VN-2000 : Quảng Trị", "Vietnam integration 3° local", 106.25, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(54, "VN-2000 : Sóc Trăng", "Vietnam integration 3° local", 105.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(55, "VN-2000 : Sơn La", "Vietnam integration 3° local", 104.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(56, "VN-2000 : Tây Ninh", "Vietnam integration 3° local", 105.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(57, "VN-2000 : Thái Bình", "Vietnam integration 3° local", 105.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(58, "VN-2000 : Thái Nguyên", "Vietnam integration 3° local", 106.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(59, "VN-2000 : Thanh Hoá", "Vietnam integration 3° local", 105.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(60, "VN-2000 : Tiền Giang", "Vietnam integration 3° local", 105.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(61, "VN-2000 : Hồ Chí Minh", "Vietnam integration 3° local", 105.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(62, "VN-2000 : Trà Vinh", "Vietnam integration 3° local", 105.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(63, "VN-2000 : Thừa Thiên-Huế", "Vietnam integration 3° local", 107.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(64, "VN-2000 : Tuyên Quang", "Vietnam integration 3° local", 106.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(65, "VN-2000 : Vĩnh Long", "Vietnam integration 3° local", 105.5, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(66, "VN-2000 : Vĩnh Phúc", "Vietnam integration 3° local", 105.0, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        resProjections.add(new ObjectProjection(67, "VN-2000 : Yên Bái", "Vietnam integration 3° local", 104.75, 0.9999, "Hệ VN-2000 múi 3 độ", 1));
        // The caller owns the returned list; changing it does not affect later calls, which
        // rebuild all 67 entries.
        return resProjections;
    }
}
