/*
 * Supplies the contents of map info windows, choosing what to show from the marker's attached
 * data. Cluster markers get a plain TextView listing up to three names in collator order, plus a
 * count of the rest. Single markers get the info_windows layout filled per data type. Waypoints,
 * points and vertices show projected coordinates, while polygons and polylines show area,
 * perimeter or length computed from the stored tracklog. A "VN" string marker shows its title in a
 * centred TextView, and any other data yields null.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Marker;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectVertex;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.R;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the inflater, icons and collator created in the constructor and reuses them across calls.
 */
public class InfoWindow implements GoogleMap.InfoWindowAdapter {

    Activity activity;
    LayoutInflater inflater;
    Global global;
    IconDrawable icWaypoint;
    IconDrawable icPoint;
    IconDrawable icPolygon;
    IconDrawable icPolyline;
    IconDrawable icVertex;
    IconDrawable icArrow;
    /**
     * Uses the default locale's ordering, so cluster names sort by locale rules rather than by raw
     * character codes.
     */
    private Collator collator = Collator.getInstance();

    public InfoWindow(Activity activity) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        global = new Global();
        // All six icons are built once here, at 50 dp in the same green, and reused by every call
        // to getInfoContents.
        icWaypoint = new IconDrawable(activity, MaterialCommunityIcons.mdi_pin).colorRes(R.color.green_500).sizeDp(50);
        icPoint = new IconDrawable(activity, MaterialCustomIcons.mdi_custom_map_marker_plus).colorRes(R.color.green_500).sizeDp(50);
        icPolygon = new IconDrawable(activity, MaterialCustomIcons.mdi_custom_shape_polygon_plus).colorRes(R.color.green_500).sizeDp(50);
        icPolyline = new IconDrawable(activity, MaterialCommunityIcons.mdi_vector_polyline).colorRes(R.color.green_500).sizeDp(50);
        icVertex = new IconDrawable(activity, MaterialCommunityIcons.mdi_vector_point).colorRes(R.color.green_500).sizeDp(50);
        icArrow = new IconDrawable(activity, MaterialIcons.md_keyboard_arrow_right).colorRes(R.color.green_500).sizeDp(50);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame, and the map then asks
        // getInfoContents for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Clusters get a standalone blue TextView instead of the inflated layout.
        if (marker.isCluster()) {
            TextView textViewTop = new TextView(activity);
            textViewTop.setGravity(Gravity.LEFT);
            textViewTop.setTextColor(ContextCompat.getColor(activity, R.color.blue_800));
            textViewTop.setTypeface(Global.typefaceApp);
            textViewTop.setTextSize(16);
            textViewTop.setLineSpacing(1.2f, 1.2f);
            List<Marker> markers = marker.getMarkers();
            String contents = "";
            String content = "";
            Marker markerMin;
            // Takes at most three names. Each pass finds the smallest remaining marker by the
            // comparator, appends its name and a newline, and removes it from the list returned by
            // getMarkers() so the next pass sees only the rest. Markers whose data is not an
            // ObjectSurvey sort last and add an empty line.
            int countMin = 3;
            while (countMin-- > 0) {
                if(markers.size() > 0) {
                    markerMin = Collections.min(markers, comparator);
                    content = (markerMin.getData() instanceof ObjectSurvey ? ((ObjectSurvey) markerMin.getData()).getName() : "");
                    contents += (content + "\n");
                    markers.remove(markerMin);
                } else {
                    break;
                }
            }
            // An empty list gives "...", and leftover markers add a count. Five markers named b,
            // a, d, c, e give a, b and c on separate lines followed by (+ 2)...; with three or
            // fewer markers the trailing newline is dropped, so two markers give a and b with no
            // final newline.
            if(contents.length() == 0) {
                contents = "...";
            } else {
                if(markers.size() > 0) {
                    contents += "(+ " + markers.size() + ")...";
                } else {
                    contents = contents.substring(0, contents.length() - 1);
                }
            }
            textViewTop.setText(contents);
            return textViewTop;
        } else {
            // Inflated fresh on each call with no parent, so nothing carries over from a previous
            // marker; icPoint and icArrow are defaults that the branches below may replace.
            View mWindow = inflater.inflate(R.layout.info_windows, null);
            TextView info_title_large = (TextView) mWindow.findViewById(R.id.info_title_large);
            TextView info_title_medium = (TextView) mWindow.findViewById(R.id.info_title_medium);
            TextView info_title_x = (TextView) mWindow.findViewById(R.id.info_title_x);
            TextView info_title_y = (TextView) mWindow.findViewById(R.id.info_title_y);
            TextView info_title_cal_1 = (TextView) mWindow.findViewById(R.id.info_title_cal_1);
            TextView info_title_cal_2 = (TextView) mWindow.findViewById(R.id.info_title_cal_2);
            ImageView imgInfoType = (ImageView) mWindow.findViewById(R.id.imgInfoType);
            ImageView imgInfoArrow = (ImageView) mWindow.findViewById(R.id.imgInfoArrow);
            imgInfoType.setImageDrawable(icPoint);
            imgInfoArrow.setImageDrawable(icArrow);
            // Passes the whole inflated tree and the app typeface to the font manager before any
            // text is set.
            Global.fontManagerApp.markAsIconContainer(mWindow, Global.typefaceApp);
            // String data is not laid out with the template: "VN" shows the marker title in a
            // centred multi-line TextView, and any other string returns null, leaving the map to
            // render its default contents.
            if (marker.getData() instanceof String) {
                if (((String) marker.getData()).equals("VN")) {
                    TextView textViewTopVN = new TextView(activity);
                    textViewTopVN.setGravity(Gravity.CENTER);
                    textViewTopVN.setTextColor(ContextCompat.getColor(activity, R.color.blue_500));
                    textViewTopVN.setTypeface(Global.typefaceApp);
                    textViewTopVN.setTextSize(16);
                    textViewTopVN.setLineSpacing(1.2f, 1.2f);
                    textViewTopVN.setPadding(10, 10, 10, 10);
                    textViewTopVN.setSingleLine(false);
                    textViewTopVN.setText(marker.getTitle());
                    return textViewTopVN;
                } else {
                    return null;
                }
            } else {
                // Waypoint layout: a shortened "(#gid) name" title, the date, and the position
                // converted to the current map projection; both calculation rows are hidden.
                if (marker.getData() instanceof ObjectWaypoint) {
                    ObjectWaypoint objectSurvey = (ObjectWaypoint) marker.getData();
                    imgInfoType.setImageDrawable(icWaypoint);
                    info_title_large.setVisibility(View.VISIBLE);
                    // The gid is joined to the name before shortening, so a longer gid leaves
                    // fewer of the 20 characters for the name.
                    info_title_large.setText(splitText("(#" + objectSurvey.getGid() + ") " + objectSurvey.getName()));
                    info_title_medium.setVisibility(View.VISIBLE);
                    info_title_medium.setText(objectSurvey.getDate());
                    info_title_cal_1.setVisibility(View.GONE);
                    info_title_cal_2.setVisibility(View.GONE);
                    // onTranformsXY returns two strings, labelled Lat/Lng when the map projection
                    // is WGS84 lat/long and X/Y otherwise; the same pattern recurs for points and
                    // vertices.
                    String[] xy = global.onTranformsXY(Global.mapProjection, objectSurvey.getLat(), objectSurvey.getLng());
                    info_title_x.setVisibility(View.VISIBLE);
                    info_title_y.setVisibility(View.VISIBLE);
                    if(Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84LL) {
                        info_title_x.setText("Lat: " + xy[0]);
                        info_title_y.setText("Lng: " + xy[1]);
                    } else {
                        info_title_x.setText("X: " + xy[0]);
                        info_title_y.setText("Y: " + xy[1]);
                    }
                    return mWindow;
                } else {
                    // Points show the same fields as waypoints and differ only in the icon.
                    if (marker.getData() instanceof ObjectPoint) {
                        ObjectPoint objectSurvey = (ObjectPoint) marker.getData();
                        imgInfoType.setImageDrawable(icPoint);
                        info_title_large.setVisibility(View.VISIBLE);
                        info_title_large.setText(splitText("(#" + objectSurvey.getGid() + ") " + objectSurvey.getName()));
                        info_title_medium.setVisibility(View.VISIBLE);
                        info_title_medium.setText(objectSurvey.getDate());
                        info_title_cal_1.setVisibility(View.GONE);
                        info_title_cal_2.setVisibility(View.GONE);
                        String[] xy = global.onTranformsXY(Global.mapProjection, objectSurvey.getLat(), objectSurvey.getLng());
                        info_title_x.setVisibility(View.VISIBLE);
                        info_title_y.setVisibility(View.VISIBLE);
                        if(Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84LL) {
                            info_title_x.setText("Lat: " + xy[0]);
                            info_title_y.setText("Lng: " + xy[1]);
                        } else {
                            info_title_x.setText("X: " + xy[0]);
                            info_title_y.setText("Y: " + xy[1]);
                        }
                        return mWindow;
                    } else {
                        // Polygons hide the coordinate rows and show area and perimeter instead,
                        // both computed from the DATA_TRACKLOG entry in the object's JSON, which
                        // is decoded into points.
                        if (marker.getData() instanceof ObjectPolygon) {
                            ObjectPolygon objectSurvey = (ObjectPolygon) marker.getData();
                            imgInfoType.setImageDrawable(icPolygon);
                            info_title_large.setVisibility(View.VISIBLE);
                            info_title_large.setText(splitText("(#" + objectSurvey.getGid() + ") " + objectSurvey.getName()));
                            info_title_medium.setVisibility(View.VISIBLE);
                            info_title_medium.setText(objectSurvey.getDate());
                            info_title_cal_1.setVisibility(View.VISIBLE);
                            info_title_cal_2.setVisibility(View.VISIBLE);
                            info_title_x.setVisibility(View.GONE);
                            info_title_y.setVisibility(View.GONE);
                            try {
                                JSONObject tmpJsonObject = new JSONObject(objectSurvey.getJson());
                                // Without a DATA_TRACKLOG key neither text is set, so both rows
                                // stay visible with whatever the layout holds.
                                if (tmpJsonObject.has("DATA_TRACKLOG")) {
                                    List<LatLng> tmpListPoints = Global.polyUtils.decode(tmpJsonObject.getString("DATA_TRACKLOG"));
                                    // A ring needs at least three points. The first point is
                                    // appended to close it, so the perimeter below includes the
                                    // closing edge; with two or fewer points both values read ???.
                                    if (tmpListPoints.size() > 2) {
                                        tmpListPoints.add(tmpListPoints.get(0));
                                        double area  = Global.sphericalUtils.computeArea(tmpListPoints);
                                        // Area units step up with size: below 5000 m² whole square
                                        // metres are shown, below 1,000,000 m² hectares go to
                                        // onDround with 1, and otherwise km² go with 2. For
                                        // example, 12,345 m² passes 1.2345 with 1 and is labelled
                                        // ha.
                                        if (area < 5000) {
                                            info_title_cal_1.setText("Area: " + (int) area + " (m\u00B2)");
                                        } else {
                                            if (area < 1000000) {
                                                info_title_cal_1.setText("Area: " + Global.mathUtils.onDround(area / 10000, 1) + " (ha)");
                                            } else {
                                                info_title_cal_1.setText("Area: " + Global.mathUtils.onDround(area / 1000000, 2) + " (km\u00B2)");
                                            }
                                        }
                                        double length  = Global.sphericalUtils.computeLength(tmpListPoints);
                                        // A perimeter below 1000 m is shown in metres with 1
                                        // passed to onDround, otherwise in kilometres with 2; 2500
                                        // m passes 2.5.
                                        if (length < 1000) {
                                            info_title_cal_2.setText("Perimeter: " + Global.mathUtils.onDround(length, 1) + " (m)");
                                        } else {
                                            info_title_cal_2.setText("Perimeter: " + Global.mathUtils.onDround(length / 1000, 2) + " (km)");
                                        }
                                    } else {
                                        info_title_cal_1.setText("Area: ???");
                                        info_title_cal_2.setText("Perimeter: ???");
                                    }
                                }
                            } catch (JSONException ex) {
                                info_title_cal_1.setText("Area: ???");
                                info_title_cal_2.setText("Perimeter: ???");
                            }
                            return mWindow;
                        } else {
                            // Polylines show only the length row, from the same DATA_TRACKLOG
                            // source, and no closing point is added.
                            if (marker.getData() instanceof ObjectPolyline) {
                                ObjectPolyline objectSurvey = (ObjectPolyline) marker.getData();
                                imgInfoType.setImageDrawable(icPolyline);
                                info_title_large.setVisibility(View.VISIBLE);
                                info_title_large.setText(splitText("(#" + objectSurvey.getGid() + ") " + objectSurvey.getName()));
                                info_title_medium.setVisibility(View.VISIBLE);
                                info_title_medium.setText(objectSurvey.getDate());
                                info_title_cal_1.setVisibility(View.VISIBLE);
                                info_title_cal_2.setVisibility(View.GONE);
                                info_title_x.setVisibility(View.GONE);
                                info_title_y.setVisibility(View.GONE);
                                try {
                                    JSONObject tmpJsonObject = new JSONObject(objectSurvey.getJson());
                                    if (tmpJsonObject.has("DATA_TRACKLOG")) {
                                        List<LatLng> tmpListPoints = Global.polyUtils.decode(tmpJsonObject.getString("DATA_TRACKLOG"));
                                        // Two points are enough for a length, while one point or
                                        // an empty list reads ???. Units switch from metres to
                                        // kilometres at 1000 m, as for polygon perimeters.
                                        if (tmpListPoints.size() > 1) {
                                            double length  = Global.sphericalUtils.computeLength(tmpListPoints);
                                            if (length < 1000) {
                                                info_title_cal_1.setText("Length: " + Global.mathUtils.onDround(length, 1) + " (m)");
                                            } else {
                                                info_title_cal_1.setText("Length: " + Global.mathUtils.onDround(length / 1000, 2) + " (km)");
                                            }
                                        } else {
                                            info_title_cal_1.setText("Length: ???");
                                        }
                                    }
                                } catch (JSONException ex) {
                                    info_title_cal_1.setText("Length: ???");
                                }
                                return mWindow;
                            } else {
                                // Vertices use their own title unshortened and show no date, but
                                // use the same projected coordinate rows as waypoints.
                                if (marker.getData() instanceof ObjectVertex) {
                                    ObjectVertex objectVertex = (ObjectVertex) marker.getData();
                                    imgInfoType.setImageDrawable(icVertex);
                                    info_title_large.setVisibility(View.VISIBLE);
                                    info_title_large.setText(objectVertex.getTitle());
                                    info_title_medium.setVisibility(View.GONE);
                                    info_title_cal_1.setVisibility(View.GONE);
                                    info_title_cal_2.setVisibility(View.GONE);
                                    String[] xy = global.onTranformsXY(Global.mapProjection, objectVertex.getLat(), objectVertex.getLng());
                                    info_title_x.setVisibility(View.VISIBLE);
                                    info_title_y.setVisibility(View.VISIBLE);
                                    if(Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84LL) {
                                        info_title_x.setText("Lat: " + xy[0]);
                                        info_title_y.setText("Lng: " + xy[1]);
                                    } else {
                                        info_title_x.setText("X: " + xy[0]);
                                        info_title_y.setText("Y: " + xy[1]);
                                    }
                                    return mWindow;
                                } else {
                                    // Any other data type, including null data, returns null and
                                    // leaves rendering to the map.
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps text of up to 22 characters whole; longer text becomes its first 20 characters plus
     * "...", 23 in all, so a 30-character title is cut to 23.
     */
    private String splitText(String text) {
        if(text.length() <= 22) {
            return text;
        } else {
            return text.substring(0, 20) + "...";
        }
    }

    /**
     * Orders markers by ObjectSurvey name through the collator. Markers without a survey name
     * compare equal to each other and after any named marker, so Collections.min picks a named
     * marker whenever one exists.
     */
    private Comparator<Marker> comparator = new Comparator<Marker>() {
        @Override
        public int compare(Marker marker, Marker marker2) {
            String name1 = null, name2 = null;
            if (marker.getData() instanceof ObjectSurvey) {
                name1 = ((ObjectSurvey) marker.getData()).getName();
            }
            if (marker2.getData() instanceof ObjectSurvey) {
                name2 = ((ObjectSurvey) marker2.getData()).getName();
            }
            if (name1 == null && name2 == null) {
                return 0;
            } else if (name1 == null) {
                return 1;
            } else if (name2 == null) {
                return -1;
            } else {
                return collator.compare(name1, name2);
            }
        }
    };

}
