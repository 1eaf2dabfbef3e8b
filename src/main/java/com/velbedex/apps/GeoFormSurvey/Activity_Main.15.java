package com.velbedex.apps.GeoFormSurvey;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.PolygonOptions;
import com.androidmapsextensions.PolylineOptions;
import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.cocoahero.android.geojson.Geometry;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.MultiLineString;
import com.cocoahero.android.geojson.MultiPoint;
import com.cocoahero.android.geojson.MultiPolygon;
import com.cocoahero.android.geojson.Point;
import com.cocoahero.android.geojson.Position;
import com.cocoahero.android.geojson.Ring;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Marker.MarkerAdapter;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class Activity_Main extends Activity implements View.OnClickListener, LocationSource,
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener,
        GeoSensorManager.SensorEventListener, GeoLocationManager.LocationEventListener,
        FindCoordinate.OnFindCoordinate, LayerManager.OnLayerManager {

    /* Google Map */
    GoogleMap _googleMap;
    /*Global */
    Global _global;

    BitmapDescriptor _icMarkerPoint;
    BitmapDescriptor _icMarkerPolygon;
    BitmapDescriptor _icMarkerWaypoint;
    BitmapDescriptor _icMarkerPolyline;
    public class LoadGeoJSON extends AsyncTask<Void, Void, Void>{

        GoogleMap googleMap;
        ArrayList<String> fileList;
        MaterialStyledDialog dialog;

        LoadGeoJSON(GoogleMap googleMap, ArrayList<String> fileList){
            this.googleMap = googleMap;
            this.fileList = fileList;
        }
        @Override
        protected Void doInBackground(Void... params) {

            final List<LineString> lines = new ArrayList<>();
            final List<Point> points = new ArrayList<>();
            final List<com.cocoahero.android.geojson.Polygon> polys = new ArrayList<>();

            for(String path : fileList){
                File file = new File(path);
                if (file.exists()){
                    try {
                        FileInputStream fileInputStream = new FileInputStream(file);
                        GeoJSONObject geoJSONObject = GeoJSON.parse(fileInputStream);

                        if (geoJSONObject instanceof FeatureCollection) {
                            FeatureCollection collection = (FeatureCollection) geoJSONObject;
                            for(Feature feature : collection.getFeatures()){
                                Geometry geometry = feature.getGeometry();
                                if (geometry instanceof LineString) {
                                    lines.add((LineString) geometry);
                                } else if (geometry instanceof MultiLineString) {
                                    lines.addAll(((MultiLineString) geometry).getLineStrings());
                                } else if (geometry instanceof com.cocoahero.android.geojson.Point) {
                                    points.add((com.cocoahero.android.geojson.Point) geometry);
                                } else if (geometry instanceof MultiPoint) {
                                    for(Position position:((MultiPoint) geometry).getPositions()){
                                        points.add(new Point(position));
                                    }
                                } else if (geometry instanceof com.cocoahero.android.geojson.Polygon) {
                                    polys.add((com.cocoahero.android.geojson.Polygon) geometry);
                                } else if (geometry instanceof MultiPolygon) {
                                    polys.addAll(((MultiPolygon) geometry).getPolygons());
                                }
                            }
                        }else if (geoJSONObject instanceof LineString) {
                            lines.add((LineString) geoJSONObject);
                        } else if (geoJSONObject instanceof MultiLineString) {
                            lines.addAll(((MultiLineString) geoJSONObject).getLineStrings());
                        } else if (geoJSONObject instanceof com.cocoahero.android.geojson.Point) {
                            points.add((com.cocoahero.android.geojson.Point) geoJSONObject);
                        } else if (geoJSONObject instanceof MultiPoint) {
                            for(Position position:((MultiPoint) geoJSONObject).getPositions()){
                                points.add(new Point(position));
                            }
                        } else if (geoJSONObject instanceof com.cocoahero.android.geojson.Polygon) {
                            polys.add((com.cocoahero.android.geojson.Polygon) geoJSONObject);
                        } else if (geoJSONObject instanceof MultiPolygon) {
                            polys.addAll(((MultiPolygon) geoJSONObject).getPolygons());
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Activity_Main.this, "Đã xảy ra lỗi đọc tệp GeoJSON \n" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                }
            }
            Log.i("ZXC","Point: " +points.size());
            Log.i("ZXC","Line: " +lines.size());
            Log.i("ZXC","Polygon: " +polys.size());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(com.cocoahero.android.geojson.Point point:points){
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(point.getPosition().getLatitude(), point.getPosition().getLongitude()))
                                .draggable(false)
                                .visible(true)
                                .clusterGroup(0)
                                .icon(_icMarkerWaypoint)
                                .data(point)
                        );

                    }
                    for(LineString line:lines){
                        List<LatLng> polyline = new ArrayList<>();
                        for(Position position:line.getPositions()){
                            polyline.add(new LatLng(position.getLatitude(), position.getLongitude()));
                        }
                        googleMap.addPolyline(new com.androidmapsextensions.PolylineOptions()
                                        .color(ContextCompat.getColor(Activity_Main.this, R.color.purple_a400))
                                        .width(getResources().getDimensionPixelSize(R.dimen.tracklog_width))
                                        .zIndex(500)
                                        .addAll(polyline)
                                        .data(line)
                        );
                    }
                    
                    for(com.cocoahero.android.geojson.Polygon polygon: polys){
                        List<Ring> rings = polygon.getRings();
                        for(Ring ring:rings){
                            List<LatLng> polyons = new ArrayList<>();
                            for(Position position:ring.getPositions()){
                                polyons.add(new LatLng(position.getLatitude(), position.getLongitude()));
                            }

                            googleMap.addPolygon(new PolygonOptions()
                                    .addAll(polyons)
                                    .strokeWidth(getResources().getDimensionPixelSize(R.dimen.polygon_stroke_width))
                                    .strokeColor(ContextCompat.getColor(Activity_Main.this, R.color.light_blue_a700))
                                    .fillColor(ContextCompat.getColor(Activity_Main.this, R.color.plot_fill_color))
                                    .data(polygon)
                                    .zIndex(200)
                            );
                        }
                    }


                }
            });

            return null;
        }

        @Override
        protected void onPreExecute() {
            View dialogLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_logging, null);
            dialog = new MaterialStyledDialog(Activity_Main.this)
                    .setIcon(R.drawable.ic_geosurvey)
                    .setCancelable(false)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setHeaderColor(R.color.alert_success)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription("Tải dữ liệu GeoJSON. Vui lòng chờ ít phút...")
                    .setCustomView(dialogLayout)
                    .build();
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
        }
    }
    public class TaskLoadData extends AsyncTask<Void, Void, Void> {
        MaterialStyledDialog dialog;
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<ObjectWaypoint> list1 = Global.databaseUtils.getAllRecordObjectWaypoint(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
            ArrayList<ObjectPoint> list2 = Global.databaseUtils.getAllRecordObjectPoint(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
            ArrayList<ObjectPolygon> list3 = Global.databaseUtils.getAllRecordObjectPolygon(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
            ArrayList<ObjectPolyline> list4 = Global.databaseUtils.getAllRecordObjectPolyline(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));

            for(final ObjectWaypoint wp:list1){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isDraggable;
                        isDraggable = wp.getSync() != 1;

                        _googleMap.addMarker(new MarkerOptions()
                                .position(wp.toLatLng())
                                .draggable(isDraggable)
                                .visible(true)
                                .clusterGroup(0)
                                .icon(_icMarkerWaypoint)
                                .title(wp.getName())
                                .data(wp)
                        );

                    }
                });

            }
            for(final ObjectPoint wp:list2){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _googleMap.addMarker(new MarkerOptions()
                                .position(wp.toLatLng())
                                .draggable(false)
                                .visible(true)
                                .clusterGroup(0)
                                .icon(_icMarkerPoint)
                                .title(wp.getName())
                                .data(wp)
                        );

                    }
                });

            }
            for(final ObjectPolygon wp:list3){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _googleMap.addMarker(new MarkerOptions()
                                .position(wp.toLatLng())
                                .draggable(false)
                                .visible(true)
                                .clusterGroup(0)
                                .icon(_icMarkerPolygon)
                                .title(wp.getName())
                                .data(wp)
                        );

                    }
                });

            }
            for(final ObjectPolyline wp:list4){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _googleMap.addMarker(new MarkerOptions()
                                .position(wp.toLatLng())
                                .draggable(false)
                                .visible(true)
                                .clusterGroup(0)
                                .icon(_icMarkerPolyline)
                                .title(wp.getName())
                                .data(wp)
                        );

                    }
                });

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            View dialogLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_logging, null);
            dialog = new MaterialStyledDialog(Activity_Main.this)
                    .setIcon(R.drawable.ic_geosurvey)
                    .setCancelable(false)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setHeaderColor(R.color.alert_success)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription(getString(R.string.msg_map_data_loading))
                    .setCustomView(dialogLayout)
                    .build();
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
        }
    }
    public class SearchTask extends AsyncTask<Void, Void, MarkerAdapter> {
        String keyword;
        View prbSearching;
        ExpandableStickyListHeadersListView lvSearchSticky;

        public SearchTask(String keyword, ExpandableStickyListHeadersListView lvSearchSticky, View prbSearching){
            this.keyword = _global.getUnicodeConvert(keyword).toLowerCase();
            this.lvSearchSticky = lvSearchSticky;
            this.prbSearching = prbSearching;
        }

        @Override
        protected MarkerAdapter doInBackground(Void... params) {

            ArrayList<ObjectPolygon> listPolygon = new ArrayList<>();
            ArrayList<ObjectPoint> listPoint = new ArrayList<>();
            ArrayList<ObjectWaypoint> listWaypoint = new ArrayList<>();
            ArrayList<ObjectPolyline> listPolyline = new ArrayList<>();

            Collection<Marker> markerList = _googleMap.getMarkers();
            for(Marker _marker:markerList){
                if (_marker.getData() instanceof ObjectPolygon) {
                    final ObjectPolygon surveyPlot = (ObjectPolygon)_marker.getData();

                    if (keyword.length() == 0){
                        listPolygon.add(surveyPlot);
                    }else {
                        if (onCheckSurvey(surveyPlot, keyword))
                            listPolygon.add(surveyPlot);
                    }
                } else if (_marker.getData() instanceof ObjectPoint) {
                    final ObjectPoint surveyPoint = (ObjectPoint)_marker.getData();
                    if (keyword.length() == 0){
                        listPoint.add(surveyPoint);
                    }else {
                        if (onCheckSurvey(surveyPoint, keyword))
                            listPoint.add(surveyPoint);
                    }
                } else if (_marker.getData() instanceof ObjectWaypoint) {
                    final ObjectWaypoint surveyWaypoint = (ObjectWaypoint)_marker.getData();

                    if (keyword.length() == 0){
                        listWaypoint.add(surveyWaypoint);
                    }else {
                        if (onCheckSurvey(surveyWaypoint, keyword))
                            listWaypoint.add(surveyWaypoint);
                    }
                }else if (_marker.getData() instanceof ObjectPolyline){
                    final ObjectPolyline surveyBoundary = (ObjectPolyline)_marker.getData();

                    if (keyword.length() == 0){
                        listPolyline.add(surveyBoundary);
                    }else {
                        if (onCheckSurvey(surveyBoundary, keyword))
                            listPolyline.add(surveyBoundary);
                    }
                }
            }
            Collections.sort(listPolygon, new Comparator<ObjectPolygon>() {
                @Override
                public int compare(ObjectPolygon p1, ObjectPolygon p2) {
                    if (p1.getGid() > p2.getGid()) {
                        return -1;
                    } else if (p1.getGid() < p2.getGid()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            Collections.sort(listPoint, new Comparator<ObjectPoint>() {
                @Override
                public int compare(ObjectPoint p1, ObjectPoint p2) {
                    if (p1.getGid() > p2.getGid()) {
                        return -1;
                    } else if (p1.getGid() < p2.getGid()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            Collections.sort(listWaypoint, new Comparator<ObjectWaypoint>() {
                @Override
                public int compare(ObjectWaypoint p1, ObjectWaypoint p2) {
                    if (p1.getGid() > p2.getGid()) {
                        return -1;
                    } else if (p1.getGid() < p2.getGid()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            Collections.sort(listPolyline, new Comparator<ObjectPolyline>() {
                @Override
                public int compare(ObjectPolyline p1, ObjectPolyline p2) {
                    if (p1.getGid() > p2.getGid()) {
                        return -1;
                    } else if (p1.getGid() < p2.getGid()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });


            MarkerAdapter markerAdapter = new MarkerAdapter(Activity_Main.this,
                    listPolygon, listPoint, listPolyline, listWaypoint);

            return markerAdapter;
        }

        @Override
        protected void onPreExecute() {
            prbSearching.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(MarkerAdapter result) {
            lvSearchSticky.setAdapter(result);
            prbSearching.setVisibility(View.GONE);
        }
        public boolean onCheckSurvey(ObjectSurvey surveyItem, String keyword){
            if (String.valueOf(surveyItem.getGid()).toLowerCase().contains(keyword))
                return true;
            if (("#" + surveyItem.getGid()).toLowerCase().contains(keyword))
                return true;
            if (surveyItem.getName() != null) {
                if ((_global.getUnicodeConvert(surveyItem.getName())).toLowerCase().contains(keyword))
                    return true;
            }
            if (surveyItem.getDate() != null) {
                if ((surveyItem.getDate()).toLowerCase().contains(keyword))
                    return true;
            }
            if (surveyItem.getJson() != null) {
                if ((_global.getUnicodeConvert(surveyItem.getJson())).toLowerCase().contains(keyword))
                    return true;
            }
            return false;
        }
    }

    public class AdapterSlidingMenu extends BaseAdapter {

        public List<ItemMenu> itemLeftMenus;
        Context context;
        LayoutInflater layoutInflater;

        public AdapterSlidingMenu(Context context, List<ItemMenu> listItemLeftMenu) {
            this.context        = context;
            itemLeftMenus       = listItemLeftMenu;
            layoutInflater      = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return itemLeftMenus.size();
        }

        @Override
        public Object getItem(int position) {
            return itemLeftMenus.get(position);
        }

        public ItemMenu getMenuItem(int position){
            return itemLeftMenus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = layoutInflater.inflate(R.layout.sliding_menu_item, parent, false);
            ItemMenu itemLeftMenu = getMenuItem(position);

            ImageView imgItemIcon = (ImageView) itemView.findViewById(R.id.imgItemIcon);
            imgItemIcon.setImageDrawable(itemLeftMenu.getIcon());

            TextView txtItemName = (TextView) itemView.findViewById(R.id.txtItemName);
            txtItemName.setText(itemLeftMenu.getTitle().toUpperCase());
            txtItemName.setTypeface(Global.typefaceApp);
            txtItemName.setTextColor(itemLeftMenu.getColor());
            if (position % 2 == 0) {
                itemView.setBackgroundResource(R.drawable.ic_item_list_2);
            } else {
                itemView.setBackgroundResource(R.drawable.ic_item_list_1);
            }
            return itemView;
        }

    }
    public class ItemMenu {
        IconDrawable icon;
        String title;
        int color;

        public ItemMenu(IconDrawable icon, String title, int color){
            this.icon = icon;
            this.title = title;
            this.color = color;
        }

        public IconDrawable getIcon() {
            return icon;
        }

        public void setIcon(IconDrawable icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
