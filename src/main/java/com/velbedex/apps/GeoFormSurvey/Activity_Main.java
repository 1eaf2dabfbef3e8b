package com.velbedex.apps.GeoFormSurvey;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.androidmapsextensions.Circle;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapFragment;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectVertex;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Marker.InfoWindow;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Views.ScaleBar;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomModule;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.velbedex.libs.SlidingMenu.SlidingMenu;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.shawnlin.preferencesmanager.PreferencesManager;
import java.util.ArrayList;
import java.util.List;

public class Activity_Main extends Activity implements View.OnClickListener, LocationSource, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GeoSensorManager.SensorEventListener, GeoLocationManager.LocationEventListener, FindCoordinate.OnFindCoordinate, LayerManager.OnLayerManager {

    /*
    - context utility
     */
    Global _global;
    /*
    - sensor utility (Accelerometer, Magnetic Field, Rotation Matrix, Orientation, Latitude, Longitude, Altitude, Usded Satellite)
     */
    GeoSensorManager _geoSensorManager;
    /*
    - location utility
     */
    GeoLocationManager _geoLocationManager;

    /*
    - sliding menu library
     */
    SlidingMenu _slidingMenu;
    /*
    - bottom sheet layout library
     */
    BottomSheetLayout _bottomSheetLayout;
    /*
    - floating action menu library
     */
    FloatingActionMenu _fabMenus;
    /*
    - icon indicator library
     */
    IconDrawable icRelocationOn, icRelocationOff, icClose, icRename, icEditOn, icEditOff, icSynced, icSyncNot, icSyncOff, icDelete, icZoomTo, icNavigationOn, icNavigationOff, icCompassOn, icCompassOff, icScaleBarOn, icScaleBarOff, icDirectionEyeOn, icDirectionEyeOff, icMonitorSatelliteOn, icMonitorSatelliteOff, icLocationCircleOn, icLocationCircleOff, icDots, icNetworkSetting, icLocationSetting, icPolylineOn, icPolylineOff, icClusterOn, icClusterOff, icBoundingOn, icBoundingOff, icRotateDefault, icZoomToolOn, icZoomToolOff, icClearGeoJSON;
    IconDrawable _iconImgNavGood, _iconImgNavWarning;
    Animation _animationComapss;
    /*
    - google map view object
    * */
    GoogleMap _googleMap;
    MapFragment _mapFragment;
    boolean _mapInitialised;
    /*
    - event Location Change
    * */
    OnLocationChangedListener _onLocationChangedListener;
    /*
    - nearby location distance
    * */
    Circle _locationCircle;
    int _locationCircleRadius;
    /*
    - scale bar view object
    * */
    ScaleBar _mapScaleBar;
    /*
    - chart satellite data
    * */
    BarChart _satelliteChart;
    /*
    - Bitmapdescriptor map icon
    * */
    BitmapDescriptor _icMarkerWaypoint, _icMarkerPoint, _icMarkerPolyline, _icMarkerPolygon, _icMarkerNorth, _icMarkerSouth, _icMarkerEast, _icMarkerWest, _icMarkerCenterMove, _icFocusWhite, _icFocusYellow, _icVertexPolygonStart, _icVertexPolygonEnd, _icVertexPolygon;

    Marker _activeWaypoint, _mAxisNorth, _mAxisSouth, _mAxisEast, _mAxisWest, _markerTemp;
    Polyline _axisXTemp, _axisYTemp, _lineTemp;
    int _colorGood, _colorWarning, _colorBad;

    /*
    - views object and show life cycle gps & compass
    * */
    ImageView _imgCompass, _imgNavigation;
    TextView _txtNavigation;
    TextView _txtRadius;
    TextView _txtCompass, _txtSatelliteDesc;
    TextView _txtProjection, _txtElevation, _txtAccuracy, _txtSpeed, _txtAziuth, _txtSatellite;
    View _layoutExtend;
    TextView _txtX, _txtXNew, _txtY, _txtYNew, _txtOffset;
    /*
    - clustering setting
    * */
    ClusteringSettings _clusteringSettings;
    /*
    - form identifiers
    * */
    String _formSite, _formOTC, _formChange;
    /*
    - digital compass setting
    * */
    float _currectAzimuth = 0f;
    /*
    - search task utility
    * */
    SearchTask _searchTask;
    /*
    - target object utility
    * */
    LatLng _navigationTarget;
    Marker _navigationMarker;
    Circle _navigationCircle;
    int _navigationRadius;
    Polyline _navigationLine;
    ValueAnimator _navigationAnimator;

    Marker _directionMarker;
    /*
    - layout/cardview utility
    * */
    LinearLayout _layoutScale;

    String FC_TAG_WAYPOINT = "FC_TAG_WAYPOINT";
    String FC_TAG_WAYPOINT_RELOCATION = "FC_TAG_WAYPOINT_RELOCATION", FC_TAG_NEWPOINT = "FC_TAG_NEWPOINT";

    View _fabMenusBackground;

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Iconify
                .with(new MaterialModule())
                .with(new MaterialCommunityModule())
                .with(new MaterialCustomModule());
        _global = new Global();

        onInitSlidingMenu();
        onInitFloatMenu();
        onInitViewControl();
        onInitMapView();

        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView().getRootView(), Global.typefaceApp);
        Global.fontManagerApp.markAsIconContainer(findViewById(R.id.txtAppNameTitle), Global.fontManagerApp.getTypeface(this, "fonts/Roboto-Thin.ttf"));

        _geoSensorManager = new GeoSensorManager(this, this);
        _geoLocationManager = new GeoLocationManager(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _geoSensorManager.start();
        _geoLocationManager.start();

        _txtProjection.setText(getResources().getString(R.string.prj_name) + ": " + Global.mapProjection.getF_name().replace(": ", ""));
        _txtElevation.setText(getResources().getString(R.string.prj_elevation) + ": ... (m)");
        _txtAccuracy.setText(getResources().getString(R.string.prj_accuracy) + ": ... (m)");
        _txtSpeed.setText(getResources().getString(R.string.prj_speed) + ": ... (m/s)");
        _txtX.setText(getResources().getString(R.string.prj_x) + ": ... (m)");
        _txtY.setText(getResources().getString(R.string.prj_y) + ": ... (m)");

        onSettingMap();
        if (PreferencesManager.getBoolean("PRE_KEY_SYNCED_FLAG", false) && _googleMap != null) {
            for (Marker _hMarker : _googleMap.getMarkers()) {
                if (_hMarker.getData() instanceof ObjectSurvey) {
                    _hMarker.remove();
                }
            }
            new TaskLoadData().execute();
            PreferencesManager.putBoolean("PRE_KEY_SYNCED_FLAG", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        _geoSensorManager.stop();
        _geoLocationManager.stop();
    }

    @Override
    protected void onStop() {
        onSaveMapState();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        onExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (_slidingMenu != null) _slidingMenu.toggle(true);
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (_slidingMenu.isSecondaryMenuShowing() || _slidingMenu.isMenuShowing()) _slidingMenu.toggle(true);
                else onExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
    MAP VIEW PROSES:
    onInitMapView > onMapReady > onMapLoaded > onCameraChange
    * */
    public void onInitMapView() {
        _mapFragment = (MapFragment) this.getFragmentManager().findFragmentById(R.id.mapFragment);
        if (_mapFragment != null) _mapFragment.getExtendedMapAsync(this);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        findViewById(R.id.imgRotate).setVisibility(cameraPosition.bearing == 0 && cameraPosition.tilt == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.imgRotate).setRotation(cameraPosition.bearing);
        if (_navigationTarget != null) {
            _navigationRadius = _global.getNavigationRadius(Global.sphericalUtils, _googleMap.getProjection(), _googleMap.getCameraPosition().target);
        }
        if (_layoutScale.getVisibility() == View.VISIBLE) _mapScaleBar.invalidate();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.isCluster()) {
            LatLngBounds.Builder _builder = LatLngBounds.builder();
            for (Marker m : marker.getMarkers()) _builder.include(m.getPosition());
            onZoomBound(_builder.build());
        } else {
            if (marker.getData() instanceof ObjectWaypoint) onWaypointMenu(marker);
            else if (marker.getData() instanceof ObjectPoint) onPointMenu(marker);
            else if (marker.getData() instanceof ObjectPolygon) onPolygonMenu(marker);
            else if (marker.getData() instanceof ObjectVertex) onVertexMenu(marker);
            else if (marker.getData() instanceof ObjectPolyline) onPolylineMenu(marker);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onMapLoaded() {
        if (!_mapInitialised) onZoomInit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        _googleMap = googleMap;
        onInitAppIcon();
        _googleMap.setMapType(4);
        _googleMap.setMyLocationEnabled(true);
        _googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        _googleMap.getUiSettings().setZoomControlsEnabled(false);
        _googleMap.getUiSettings().setCompassEnabled(false);
        _googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        _googleMap.getUiSettings().setRotateGesturesEnabled(false);
        _googleMap.getUiSettings().setTiltGesturesEnabled(false);
        _googleMap.getUiSettings().setMapToolbarEnabled(false);
        _googleMap.setBuildingsEnabled(true);
        _googleMap.setLocationSource(this);

        _googleMap.setInfoWindowAdapter(new InfoWindow(this));
        _googleMap.setOnMapLoadedCallback(this);
        _googleMap.setOnMyLocationChangeListener(this);
        _googleMap.setOnCameraChangeListener(this);
        _googleMap.setOnInfoWindowClickListener(this);
        _googleMap.setOnMarkerClickListener(this);
        _googleMap.setOnMapClickListener(this);
        _googleMap.setOnMarkerDragListener(this);
        _googleMap.setOnMapLoadedCallback(this);

        _mapScaleBar = new ScaleBar(this, _googleMap);
        _mapScaleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _mapScaleBar.setmTypeface(Global.typefaceApp);
        _mapScaleBar.setmTextSize(getResources().getDimensionPixelSize(R.dimen.scale_bar_text_size));
        _mapScaleBar.setmLineWidth(getResources().getDimensionPixelSize(R.dimen.scale_bar_line_width));
        _layoutScale.addView(_mapScaleBar);
        _mapScaleBar.invalidate();

        if (_mapFragment != null && _mapFragment.getView() != null && _mapFragment.getView().getRight() > 0) {
            onZoomInit();
            _mapInitialised = true;
        } else {
            _mapInitialised = false;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getData() instanceof String) {
            if (((String) marker.getData()).equals("DIRECTION_VIEW")) {
                return true;
            } else if (((String) marker.getData()).equals("NAVIGATION_VIEW")) {
                return true;
            }
        } else if (marker.getData() instanceof ObjectWaypoint) {
            if (marker.isDraggable()) onMessage(getString(R.string.drag_and_drop_to_move_point), AppMsg.STYLE_PRIMARY_MEDIUM);
            onWaypointMenu(marker);
        } else if (marker.getData() instanceof ObjectPoint) {
            onPointMenu(marker);
        } else if (marker.getData() instanceof ObjectPolygon) {
            onPolygonMenu(marker);
        } else if (marker.getData() instanceof ObjectPolyline) {
            onPolylineMenu(marker);
        }
        _global.onSound(this, R.raw.sound_click);
        return false;
    }

    /*
    START : DRAG ONLY MARKER WAYPOINT OBJEK
      */
    @Override
    public void onMarkerDragStart(Marker marker) {
        _global.onSound(this, R.raw.sound_drag);
        _global.onVibrate(this, 100);
        if (marker.getData() instanceof ObjectWaypoint) {
            marker.setClusterGroup(-1);
            ObjectWaypoint _mData = (ObjectWaypoint) marker.getData();

            if (_markerTemp != null) _markerTemp.remove();
            _markerTemp = _googleMap.addMarker(new MarkerOptions().icon(_icMarkerCenterMove).anchor(0.5f, 0.5f).draggable(false).position(_mData.toLatLng()));

            if (_lineTemp != null) _lineTemp.remove();
            _lineTemp = _googleMap.addPolyline(new PolylineOptions().add(_mData.toLatLng()).add(marker.getPosition()).zIndex(50000).color(ContextCompat.getColor(this, R.color.blue_500)).width(getResources().getDimensionPixelSize(R.dimen.move_line_width)));
            onDrawAxisXY(_mData.toLatLng());
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if (marker.getData() instanceof ObjectWaypoint) {
            ObjectWaypoint _mData = (ObjectWaypoint) marker.getData();
            if (_lineTemp != null) {
                List<LatLng> _list = new ArrayList<LatLng>();
                _list.add(_mData.toLatLng());
                _list.add(marker.getPosition());
                _lineTemp.setPoints(_list);
                double _d = Global.sphericalUtils.computeDistanceBetween(_mData.toLatLng(), marker.getPosition());
                if (_d < 1000) {
                    _txtOffset.setText(getString(R.string.distance) + ": " + Global.mathUtils.onDround(_d, 1d) + " (m)");
                } else {
                    _txtOffset.setText(getString(R.string.distance) + ": " + Global.mathUtils.onDround(_d / 1000, 1d) + " (km)");
                }

                double _head = Global.sphericalUtils.computeHeading(_mData.toLatLng(), marker.getPosition());
                _head = _head < 0 ? (_head + 360) : _head;
                _txtAziuth.setText(getString(R.string.azimuth) + ": " + (int) _head + "\u00B0");
                String[] _coordinate = _global.onTranformsXY(Global.mapProjection, marker.getPosition().latitude, marker.getPosition().longitude);
                if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84LL) {
                    _txtXNew.setText(getString(R.string.new_lat) + ": " + _coordinate[0]);
                    _txtYNew.setText(getString(R.string.new_lng) + ": " + _coordinate[1]);
                } else {
                    _txtXNew.setText(getString(R.string.new_x) + ": " + _coordinate[0]);
                    _txtYNew.setText(getString(R.string.new_y) + ": " + _coordinate[1]);
                }
                _layoutExtend.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        _global.onSound(this, R.raw.sound_pop);
        if (marker.getData() instanceof ObjectWaypoint) { /// DRAG DROP MARKER WAYPOINT
            marker.setClusterGroup(0);
            onWaypointDragDrop(marker);
            if (_markerTemp != null) {
                _markerTemp.remove();
                _markerTemp = null;
            }
            if (_lineTemp != null) {
                _lineTemp.remove();
                _lineTemp = null;
            }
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

            _layoutExtend.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMyLocationChange(Location mLocation) {
        onLocationDisplay(mLocation);
    }
}
