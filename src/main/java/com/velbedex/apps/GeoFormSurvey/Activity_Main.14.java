package com.velbedex.apps.GeoFormSurvey;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import androidx.core.content.ContextCompat;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.velbedex.apps.GeoFormSurvey.Database.FormType;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectVertex;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Icons.TextDrawable;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.libs.FormWizard.Activity_Wizard;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Utility.Fonts.FlatTypefaceSpan;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.shawnlin.preferencesmanager.PreferencesManager;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Main extends Activity implements
        View.OnClickListener,
        LocationSource,
        OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationChangeListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerDragListener,
        GeoSensorManager.SensorEventListener,
        GeoLocationManager.LocationEventListener,
        FindCoordinate.OnFindCoordinate,
        LayerManager.OnLayerManager {

    Marker _activeWaypoint;
    Global _global;

    GoogleMap _googleMap;

    BitmapDescriptor _icMarkerNorth;
    BitmapDescriptor _icMarkerSouth;
    BitmapDescriptor _icMarkerEast;
    BitmapDescriptor _icMarkerWest;
    Polyline _axisXTemp;
    Marker _mAxisNorth;
    Marker _mAxisSouth;
    Marker _mAxisEast;
    Marker _mAxisWest;
    Polyline _axisYTemp;

    /**
     * Các biến phục vụ cho dẫn đường
     */
    LatLng _navigationTarget = null;

    /**
     * Các TAG dùng cho Find Coordinate
     */
    String FC_TAG_WAYPOINT = "FC_TAG_WAYPOINT";
    String FC_TAG_WAYPOINT_RELOCATION = "FC_TAG_WAYPOINT_RELOCATION";
    String FC_TAG_NEWPOINT = "FC_TAG_NEWPOINT";

    @Override
    public void onFindDone(LatLng coordinate, String TAG) {
        if (TAG.equals(FC_TAG_NEWPOINT)) {
            onPointCapturing(coordinate);
        } else if (TAG.equals(FC_TAG_WAYPOINT)) {
            onWaypointMarker(coordinate);
        } else if (TAG.equals(FC_TAG_WAYPOINT_RELOCATION)) {
            if (_activeWaypoint != null) {
                if (_activeWaypoint.getData() instanceof ObjectWaypoint) {
                    onWaypointRelocation(_activeWaypoint, coordinate);
                }
            }
        }
    }

    public void onVertexMenu(final Marker mVertex) {
        // Khởi tạo kiểu menu dạng List
        String[] items = getResources().getStringArray(R.array.vertex_menu);
        ObjectVertex vertex = (ObjectVertex) mVertex.getData();
        final MenuSheetView vertexActionsSheetView = new MenuSheetView(this, MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (((BottomSheetLayout) findViewById(R.id.rootFrame)).isSheetShowing()) {
                    ((BottomSheetLayout) findViewById(R.id.rootFrame)).dismissSheet();
                }

                if (menuItem.getItemId() == 0) {
                    _navigationTarget = mVertex.getPosition();
                    onMessage(getString(R.string.navigation_on), AppMsg.STYLE_PRIMARY_MEDIUM);
                } else if (menuItem.getItemId() == 2) {
                    onZoomMarker(mVertex);
                }
                return true;
            }
        });
        Menu menu = vertexActionsSheetView.getMenu();
        for (int i=0; i<items.length; i++) {
            IconDrawable icon = new IconDrawable(this, MaterialCommunityIcons.mdi_dots_vertical).colorRes(R.color.red_500).sizeDp(50);
            int g = 3;

            if (i == 0) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_navigation).colorRes(R.color.green_500).sizeDp(50);
                g = 0;
            } else if (i == 1) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_pin).colorRes(R.color.blue_500).sizeDp(50);
                g = 1;
            } else if (i == 2) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_map_marker).colorRes(R.color.blue_500).sizeDp(50);
                g = 2;
            } else if (i == 3) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_close).colorRes(R.color.grey_500).sizeDp(50);
                g = 3;
            } else {
                g = 0;
            }

            MenuItem m1 = menu.add(g, i, i, items[i]);
            m1.setIcon(icon);
            SpannableString spanString = new SpannableString(m1.getTitle());
            spanString.setSpan(new FlatTypefaceSpan("", Global.typefaceApp), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            m1.setTitle(spanString);
        }
        vertexActionsSheetView.updateMenu();
        Global.fontManagerApp.markAsIconContainer(vertexActionsSheetView.getRootView(), Global.typefaceApp);
        ((BottomSheetLayout) findViewById(R.id.rootFrame)).showWithSheetView(vertexActionsSheetView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cập nhật lại hiện trạng Polygon
        if (requestCode == Activity_Surveying.REQUEST_POLYGON_TRACKLOG_CODE && resultCode == Activity_Surveying.RESULT_CODE) {
            if (data.hasExtra(Activity_Surveying.KEY_OUTPUT_WAYPOINT) && data.hasExtra(Activity_Surveying.KEY_OUTPUT_TRACKLOG) && data.hasExtra(Activity_Surveying.KEY_OUTPUT_PHOTO)) {
                String output_wp = data.getStringExtra(Activity_Surveying.KEY_OUTPUT_WAYPOINT);
                String output_tl = data.getStringExtra(Activity_Surveying.KEY_OUTPUT_TRACKLOG);
                String output_ph = data.getStringExtra(Activity_Surveying.KEY_OUTPUT_PHOTO);
                onPolygonWizardNew(output_tl, output_wp, output_ph);
            }
        }

        // Cập nhật lại hiện trạng Polyline
        if (requestCode == Activity_Surveying.REQUEST_POLYLINE_TRACKLOG_CODE && resultCode == Activity_Surveying.RESULT_CODE) {
            if (data.hasExtra(Activity_Surveying.KEY_OUTPUT_WAYPOINT) && data.hasExtra(Activity_Surveying.KEY_OUTPUT_TRACKLOG) && data.hasExtra(Activity_Surveying.KEY_OUTPUT_PHOTO)) {
                String output_wp = data.getStringExtra(Activity_Surveying.KEY_OUTPUT_WAYPOINT);
                String output_tl = data.getStringExtra(Activity_Surveying.KEY_OUTPUT_TRACKLOG);
                String output_ph = data.getStringExtra(Activity_Surveying.KEY_OUTPUT_PHOTO);
                onPolylineWizardNew(output_tl, output_wp, output_ph);
            }
        }

        if (requestCode == Activity_Capture.REQUEST_CODE && resultCode == Activity_Capture.RESULT_CODE) {
            if (data.hasExtra(Activity_Capture.KEY_OUTPUT_PHOTO) && data.hasExtra(Activity_Capture.KEY_LAT) && data.hasExtra(Activity_Capture.KEY_LNG)) {
                double lat = data.getDoubleExtra(Activity_Capture.KEY_LAT, 0d);
                double lng = data.getDoubleExtra(Activity_Capture.KEY_LNG, 0d);
                String path = data.getStringExtra(Activity_Capture.KEY_OUTPUT_PHOTO);
            }
        }

        if (requestCode == Activity_Wizard.REQUEST_CODE && resultCode == Activity_Wizard.RESULT_CODE && data.hasExtra("KEY_JSON_FORM_OUTPUT")) {
            try {
                JSONObject fJson = new JSONObject(data.getStringExtra("KEY_JSON_FORM_OUTPUT"));
                int fGid = fJson.getInt("DATA_GID");
                double fLat = fJson.getDouble("DATA_LAT");
                double fLng = fJson.getDouble("DATA_LNG");

                if (fJson.has("FORM_TYPE")) {
                    // Cập nhật lại bản đồ
                    if (fJson.getString("FORM_TYPE").equals(FormType.POLYGON_CHANGE)) {
                        ObjectPolygon polygon_object = new ObjectPolygon();
                        polygon_object.setGid(fGid);
                        polygon_object.setName("Vùng thay đổi");
                        polygon_object.setDate(_global.getNow());
                        polygon_object.setAlt(0.0d);
                        polygon_object.setLat(fLat);
                        polygon_object.setLng(fLng);
                        polygon_object.setJson(fJson.toString());
                        polygon_object.setSync(0);
                        // Cập nhật
                        onPolygonMarkerSave(polygon_object);
                    } else if (fJson.getString("FORM_TYPE").equals(FormType.POLYLINE_CHANGE)) {
                        ObjectPolyline polyline_object = new ObjectPolyline();
                        polyline_object.setGid(fGid);
                        polyline_object.setName("Tuyến thay đổi");
                        polyline_object.setDate(_global.getNow());
                        polyline_object.setAlt(0.0d);
                        polyline_object.setLat(fLat);
                        polyline_object.setLng(fLng);
                        polyline_object.setJson(fJson.toString());
                        polyline_object.setSync(0);
                        // Cập nhật
                        onPolylineMarkerSave(polyline_object);
                    } else if (fJson.getString("FORM_TYPE").equals(FormType.POINT_CHANGE)) {
                        ObjectPoint point_object = new ObjectPoint();
                        point_object.setGid(fGid);
                        point_object.setName("Điểm thay đổi");
                        point_object.setDate(_global.getNow());
                        point_object.setAlt(0.0d);
                        point_object.setLat(fLat);
                        point_object.setLng(fLng);
                        point_object.setJson(fJson.toString());
                        point_object.setSync(0);
                        // Cập nhật
                        onPointMarkerSave(point_object);
                    } else if (fJson.getString("FORM_TYPE").equals(FormType.POINT_SITE)) {
                        ObjectPoint point_object = new ObjectPoint();
                        point_object.setGid(fGid);
                        point_object.setName("Ô điều tra");
                        point_object.setDate(_global.getNow());
                        point_object.setAlt(0d);
                        point_object.setLat(fLat);
                        point_object.setLng(fLng);
                        point_object.setJson(fJson.toString());
                        point_object.setSync(0);
                        // Cập nhật
                        onPointMarkerSave(point_object);
                    } else if (fJson.getString("FORM_TYPE").equals(FormType.POINT_OTC)) {
                        ObjectPoint point_object = new ObjectPoint();
                        point_object.setGid(fGid);
                        point_object.setName("Ô tiêu chuẩn");
                        point_object.setDate(_global.getNow());
                        point_object.setAlt(0d);
                        point_object.setLat(fLat);
                        point_object.setLng(fLng);
                        point_object.setJson(fJson.toString());
                        point_object.setSync(0);
                        // Cập nhật
                        onPointMarkerSave(point_object);
                    }
                }
            } catch (JSONException e) {
                onAlert("An error occurred: \"" + e.getMessage() + "\n", R.color.alert_danger, false);
            }
        }

        // Load the selected GeoJSON files
        if (requestCode == 1111 && resultCode == 2222 && data != null) {
            ArrayList<String> outputs = data.getStringArrayListExtra("KEY_OUTPUT");
            new LoadGeoJSON(_googleMap, outputs).execute();
        }
    }

    public void onDrawAxisXY(LatLng coordinate) {
        onZoomRefresh();

        if (_axisXTemp != null) {
            _axisXTemp.remove();
            _axisXTemp = null;
        }

        if (_axisYTemp != null) {
            _axisYTemp.remove();
            _axisYTemp = null;
        }

        if (_mAxisNorth != null) {
            _mAxisNorth.remove();
            _mAxisNorth = null;
        }

        if (_mAxisSouth != null) {
            _mAxisSouth.remove();
            _mAxisSouth = null;
        }

        if (_mAxisEast != null) {
            _mAxisEast.remove();
            _mAxisEast = null;
        }
        if (_mAxisWest != null) {
            _mAxisWest.remove();
            _mAxisWest = null;
        }

        int lineColor = ContextCompat.getColor(this, R.color.yellow_500);
        if (_googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || _googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            lineColor = ContextCompat.getColor(this, R.color.white);
        }
        int textColor = ContextCompat.getColor(this, R.color.blue_500);
        int solidColor = ContextCompat.getColor(this, R.color.white_alpha);
        Typeface iconicFont = Global.typefaceApp;

        // Tạo Marker Icon (Axis)
        onCreateIconAxis(solidColor, textColor, iconicFont);

        // Chuyển những điểm MapOffset về tọa độ thật
        android.graphics.Point offset = _googleMap.getProjection().toScreenLocation(coordinate);
        android.graphics.Point offsetChange = new android.graphics.Point(offset.x, offset.y + 250);
        LatLng latLngOffset = _googleMap.getProjection().fromScreenLocation(offsetChange);

        // Tính toán khoảng cách giữa tọa độ và vị trí dịch chuyển
        double distance = Global.sphericalUtils.computeDistanceBetween(latLngOffset, coordinate);

        // Tính toán các điểm xy lấy tọa độ làm gốc
        List<LatLng> lineVertical = new ArrayList<LatLng>();
        LatLng axisNorth = Global.sphericalUtils.computeOffset(coordinate, distance, 0);
        LatLng axisSouth = Global.sphericalUtils.computeOffset(coordinate, distance, 180);
        lineVertical.add(axisNorth);
        lineVertical.add(coordinate);
        lineVertical.add(axisSouth);

        List<LatLng> lineHorizon = new ArrayList<LatLng>();
        LatLng axisEast = Global.sphericalUtils.computeOffset(coordinate, distance, 90);
        LatLng axisWest = Global.sphericalUtils.computeOffset(coordinate, distance, 270);
        lineHorizon.add(axisEast);
        lineHorizon.add(coordinate);
        lineHorizon.add(axisWest);

        // Vẽ các điểm đánh dấu hướng trục
        _mAxisNorth = _googleMap.addMarker(new MarkerOptions().position(axisNorth).flat(true).icon(_icMarkerNorth));
        _mAxisSouth = _googleMap.addMarker(new MarkerOptions().position(axisSouth).flat(true).anchor(0.5f, 0.0f).icon(_icMarkerSouth));
        _mAxisEast = _googleMap.addMarker(new MarkerOptions().position(axisEast).flat(true).anchor(0.0f, 0.5f).icon(_icMarkerEast));
        _mAxisWest = _googleMap.addMarker(new MarkerOptions().position(axisWest).flat(true).anchor(1.0f, 0.5f).icon(_icMarkerWest));

        // Vẽ đường trục X, Y
        _axisXTemp = _googleMap.addPolyline(new PolylineOptions().addAll(lineHorizon)
                .color(lineColor).width(getResources().getDimensionPixelSize(R.dimen.axis_line_width)).zIndex(10000f));

        _axisYTemp = _googleMap.addPolyline(new PolylineOptions().addAll(lineVertical)
                .color(lineColor).width(getResources().getDimensionPixelSize(R.dimen.axis_line_width)).zIndex(10000f));
    }

    public void onCreateIconAxis(int solidColor, int textColor, Typeface iconicFont) {
        int size = getResources().getDimensionPixelSize(R.dimen.axis_circle_size);
        int fontSize = getResources().getDimensionPixelSize(R.dimen.axis_font_size);

        if (_icMarkerNorth == null) {
            TextDrawable drawable = TextDrawable.builder().beginConfig()
                    .textColor(ContextCompat.getColor(this, R.color.white)).useFont(iconicFont)
                    .width(size).height(size)
                    .fontSize(fontSize).endConfig()
                    .buildRound(getResources().getString(R.string.axis_north).toUpperCase(), ContextCompat.getColor(this, R.color.red_alpha));
            Bitmap bitmap = _global.createBitmapFromDrawable(drawable);
            _icMarkerNorth = BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        if (_icMarkerSouth == null) {
            TextDrawable drawable = TextDrawable.builder().beginConfig()
                    .textColor(textColor).useFont(iconicFont)
                    .width(size).height(size)
                    .fontSize(fontSize).endConfig()
                    .buildRound(getResources().getString(R.string.axis_south).toUpperCase(), solidColor);
            Bitmap bitmap = _global.createBitmapFromDrawable(drawable);
            _icMarkerSouth = BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        if (_icMarkerEast == null) {
            TextDrawable drawable = TextDrawable.builder().beginConfig()
                    .textColor(textColor).useFont(iconicFont)
                    .width(size).height(size)
                    .fontSize(fontSize).endConfig()
                    .buildRound(getResources().getString(R.string.axis_east).toUpperCase(), solidColor);
            Bitmap bitmap = _global.createBitmapFromDrawable(drawable);
            _icMarkerEast = BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        if (_icMarkerWest == null) {
            TextDrawable drawable = TextDrawable.builder().beginConfig()
                    .textColor(textColor).useFont(iconicFont)
                    .width(size).height(size)
                    .fontSize(fontSize).endConfig()
                    .buildRound(getResources().getString(R.string.axis_west).toUpperCase(), solidColor);
            Bitmap bitmap = _global.createBitmapFromDrawable(drawable);
            _icMarkerWest = BitmapDescriptorFactory.fromBitmap(bitmap);
        }
    }

    public void onSaveMapState() {
        if (_googleMap != null) {
            LatLng target = _googleMap.getCameraPosition().target;
            float bearing = _googleMap.getCameraPosition().bearing;
            float tilt = _googleMap.getCameraPosition().tilt;
            float zoom = _googleMap.getCameraPosition().zoom;
            try {
                JSONObject state = new JSONObject();
                state.put("latitude", target.latitude);
                state.put("longitude", target.longitude);
                state.put("bearing", bearing);
                state.put("tilt", tilt);
                state.put("zoom", zoom);

                // Lưu lại trạng thái
                PreferencesManager.putString("PRE_KEY_MAP_STATE", state.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean onRestoreMapState() {
        boolean canRestoreState = false;
        String mapState = PreferencesManager.getString("PRE_KEY_MAP_STATE", "{}");
        try {
            JSONObject state = new JSONObject(mapState);
            final double latitude = state.getDouble("latitude");
            final double longitude = state.getDouble("longitude");
            final float bearing = (float) state.getDouble("bearing");
            final float tilt = (float) state.getDouble("tilt");
            final float zoom = (float) state.getDouble("zoom");
            if (_googleMap != null) {
                _googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(new LatLng(latitude, longitude))
                                .zoom(zoom).bearing(bearing).tilt(tilt).build()),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onCancel() {
                                onAlertInit();
                            }

                            @Override
                            public void onFinish() {
                                onAlertInit();
                            }
                        });
                canRestoreState = true;
            }
        } catch (JSONException e) {
            canRestoreState = false;
        }
        return canRestoreState;
    }
}
