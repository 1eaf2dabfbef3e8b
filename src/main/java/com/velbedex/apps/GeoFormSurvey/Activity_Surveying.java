/*
 * Runs one GPS survey session on a map. A wait dialog stays up until a position fix is more
 * accurate than 30 m; that fix starts the Tracking service. From then on, each fix moves a
 * navigation marker and accuracy circle, refreshes the coordinate panel and redraws the track from
 * Tracking's static lists. The user marks waypoints at the current position and takes photos. The
 * waypoints' order in _waypointMarkings defines the outline and polygon that onDrawDisplay redraws
 * and measures. On confirmed finish, the track and waypoints return as encoded polylines and the
 * photo paths as a JSON array, under RESULT_CODE.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.Circle;
import com.androidmapsextensions.CircleOptions;
import com.androidmapsextensions.ClusterGroup;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapFragment;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.Polygon;
import com.androidmapsextensions.PolygonOptions;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.androidmapsextensions.TileOverlay;
import com.androidmapsextensions.TileOverlayOptions;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.Fragment.BaseMap;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Icons.IconGenerator;
import com.velbedex.apps.GeoFormSurvey.Utility.Icons.TextDrawable;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Marker.InfoWindow;
import com.velbedex.apps.GeoFormSurvey.Utility.Services.Tracking;
import com.velbedex.apps.GeoFormSurvey.Utility.Titles.MBTileProvider;
import com.velbedex.apps.GeoFormSurvey.Utility.Titles.ObjectLayer;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.clans.fab.FloatingActionButton;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.shawnlin.preferencesmanager.PreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationSource so the map's own location layer is fed from GeoLocationManager:
 * onLocationChange forwards each fix to the listener the map hands over in activate, and the map
 * then calls onMyLocationChange.
 */
public class Activity_Surveying extends Activity implements View.OnClickListener, LocationSource,
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener,
        GeoLocationManager.LocationEventListener {
    /**
     * Intent extra whose string is shown as the screen title in onInitViewControl.
     */
    public static String KEY_TITLE = "KEY_TILE";
    /**
     * Intent extra holding a Bundle; inside it, KEY_BUNDLE_BOUNDING_INIT holds the LatLngBounds
     * that onZoomInit frames instead of its default bounds.
     */
    public static String KEY_BUNDLE = "KEY_BUNDLE";
    public static String KEY_BUNDLE_BOUNDING_INIT = "KEY_BUNDLE_BOUNDING_INIT";
    /**
     * Result extra keys filled in onTrackingDone: the encoded full track, the encoded waypoint
     * positions in marker order, and a JSON array of photo file paths.
     */
    public static String KEY_OUTPUT_TRACKLOG = "KEY_OUTPUT_TRACKLOG";
    public static String KEY_OUTPUT_WAYPOINT = "KEY_OUTPUT_WAYPOINT";
    public static String KEY_OUTPUT_PHOTO = "KEY_OUTPUT_PHOTO";
    /**
     * RESULT_CODE, not RESULT_OK, is passed to setResult when a survey is finished, so a caller
     * must compare against this value to read the output extras.
     */
    public static int RESULT_CODE = 2345, REQUEST_POLYLINE_TRACKLOG_CODE = 3254, REQUEST_POLYGON_TRACKLOG_CODE = 5432;
    /**
     * Helper instance used for sounds, vibration, marker bitmaps and timestamps; onMapReady needs
     * it to build icons, so it must exist before the map callback arrives.
     */
    Global _global;

    /*OnCreate*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveying);
        // Applies the app typeface to the whole inflated view tree so icon-font glyphs in the
        // layout render.
        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView().getRootView(), Global.typefaceApp);
        // The wait dialog is shown first and kept in _dialogWaitInit; onMyLocationChange dismisses
        // it on the first accurate fix and only then starts tracking.
        onWaitInit();
        _global = new Global();

        // Views are bound before the map is requested because map and location callbacks write
        // into these TextViews.
        onInitViewControl();
        onInitMapView();
        // Created here but only started in onResume and stopped in onPause, so location updates
        // run only while the activity is in the foreground.
        _geoLocationManager = new GeoLocationManager(this, this);
        // Stops a Tracking service still marked as running, so a new session's tracking begins
        // only after this screen's wait dialog gets a good fix.
        onTrackingStopping();
    }

    /*Base*/
    String TRACK_SEGMENT = "TRACK_SEGMENT";
    /**
     * Circle drawn around the current position; its radius comes from the location-radius
     * preference, not from the fix accuracy.
     */
    Circle _locationCircle;
    Marker _navigationMarker;
    /**
     * Radius in metres read from PRE_KEY_LOCATION_RADIUS in onSettingMap, 50 when unset.
     */
    int _locationCircleRadius;
    /**
     * Request code matched in onActivityResult for camera captures started by onMarkingPhoto.
     */
    final int REQUEST_CODE_TRACK_PHOTO = 25251325;
    /**
     * True only when the map view already had a width at onMapReady, which is when onZoomInit
     * could run.
     */
    boolean _mapInitialised;
    GeoLocationManager _geoLocationManager;
    GoogleMap _googleMap;
    MapFragment _mapFragment;
    /**
     * Live polyline for the current track segment, updated on each fix by onTrackingRunning and
     * replaced by onTrackingResume.
     */
    Polyline _trackLog;
    /**
     * Set by activate and cleared by deactivate; while null, fixes from GeoLocationManager are
     * dropped rather than passed to the map.
     */
    OnLocationChangedListener _onLocationChangedListener;

    /*Activity Override*/
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes location updates; each fix then reaches onLocationChange.
        _geoLocationManager.start();
        // Map type, location radius and offline tile layers are re-read from preferences on every
        // resume.
        onSettingMap();
        // Rebuilds all track polylines from the service's static lists, since the ones drawn
        // earlier may no longer match what the service has collected.
        if (Tracking._isTracking) onTrackingResume();
        // Shows the active projection name with any ": " removed.
        _txtProjection.setText(getResources().getString(R.string.prj_name) + ": " + Global.mapProjection.getF_name().replace(": ", ""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops location updates; the Tracking service itself is left running.
        _geoLocationManager.stop();
    }

    @Override
    protected void onDestroy() {
        // Tracking is stopped before the activity is torn down, so the service does not outlive
        // this screen.
        onTrackingStopping();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same confirm-to-exit dialog as the back icon instead of finishing at
        // once.
        onExit();
    }

    /*MapView*/
    public void onInitMapView() {
        _mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment));
        // The extended map arrives asynchronously in onMapReady; until then _googleMap stays null
        // and map methods show a not-ready message.
        if (_mapFragment != null) _mapFragment.getExtendedMapAsync(this);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        View imgRotate = findViewById(R.id.imgRotate);
        // The reset-rotation icon appears only while the camera is rotated or tilted, and it is
        // turned to match the bearing.
        if (cameraPosition.bearing == 0 & cameraPosition.tilt == 0) imgRotate.setVisibility(View.GONE);
        else imgRotate.setVisibility(View.VISIBLE);
        imgRotate.setRotation(cameraPosition.bearing);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping a waypoint's info window asks whether to delete it; other markers' info windows
        // do nothing.
        if (marker.getData() instanceof ObjectWaypoint) {
            onMarkerDelete(marker);
        }
    }

    @Override
    public void onMapLoaded() {
        // The two fixed markers are added only after the map reports it has loaded.
        onMarkerDefaultCreate();
    }

    /**
     * Waypoint icons: blue for the first, green for middle ones, red for the last; the vertex
     * shape marks a dragged waypoint's recorded position.
     */
    BitmapDescriptor _icMarkerWaypointFirst, _icMarkerWaypoint, _icMarkerWaypointLast, _icMarkerCenterMove, _icMarkerCapturePhoto;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        _icMarkerWaypointFirst = BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_blue);
        _icMarkerWaypoint = BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_green);
        _icMarkerWaypointLast = BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_red);
        _icMarkerCenterMove = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromShape(this, R.dimen.vertex_polygon, R.drawable.ic_polygon_vertex));
        _icMarkerCapturePhoto = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromShape(this, R.dimen.vertex_capture_photo, R.drawable.ic_capture_waypoint));
        // The field is assigned only after the icons are built, so code that checks _googleMap for
        // null also finds the icons ready.
        _googleMap = googleMap;
        _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Enabling my-location together with setLocationSource(this) makes the map draw fixes from
        // GeoLocationManager instead of its own provider.
        _googleMap.setMyLocationEnabled(true);
        _googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        _googleMap.getUiSettings().setZoomControlsEnabled(false);
        _googleMap.getUiSettings().setCompassEnabled(false);
        _googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        _googleMap.getUiSettings().setAllGesturesEnabled(true);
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
        // Fixed starting camera at zoom 3, replaced by onZoomInit when the view is already laid
        // out.
        _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(32.0516, -78.9250), 3));
        _googleMap.setOnMapLoadedCallback(this);
        // newLatLngBounds with padding fails if the map view has no size yet, so onZoomInit runs
        // only when the view already has a right edge past 0.
        if (_mapFragment != null && _mapFragment.getView() != null && _mapFragment.getView().getRight() > 0) {
            onZoomInit();
            _mapInitialised = true;
        } else {
            _mapInitialised = false;
        }
    }

    Marker _markerTemp, _directionMarker;
    Circle _circleTemp;
    Polyline _lineTemp, _axisYTemp, _axisXTemp, _trackDraw, _trackDragDrop;
    Polygon _plotDraw;
    Marker _mAxisNorth, _mAxisSouth, _mAxisEast, _mAxisWest;

    /**
     * Returning true for the direction and navigation markers consumes the tap, so the map neither
     * centres on them nor opens an info window; all other markers keep the default behaviour and
     * play a click sound.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getData() instanceof String) {
            String _data = (String) marker.getData();
            if (_data.equals("DIRECTION_VIEW")) {
                return true;
            } else if (_data.equals("NAVIGATION_VIEW")) {
                return true;
            }
        } else if (marker.getData() instanceof ObjectWaypoint) {
            // Draggable waypoints get a hint that they are moved by a long press and drag.
            if (marker.isDraggable()) {
                onMessage(getString(R.string.drag_and_drop_to_move_point), AppMsg.STYLE_PRIMARY_LONG);
            }
        }
        _global.onSound(this, R.raw.sound_click);
        return false;
    }

    /**
     * Builds the temporary drag overlays: a vertex marker and blue line from the waypoint's
     * recorded position to the dragged marker, a yellow segment from the previous waypoint, and
     * north/south/east/west axes.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        _global.onSound(this, R.raw.sound_drag);
        _global.onVibrate(this, 100);
        if (marker.getData() instanceof ObjectWaypoint) {
            // The waypoint's own lat/lng is set once in onMarkingPoint and is not changed by
            // dragging, so the offset is always measured from where the point was first recorded.
            ObjectWaypoint _waypoint = (ObjectWaypoint) marker.getData();
            // Any overlay left from an earlier drag is removed before a new one is added, so only
            // one of each exists at a time.
            if (_markerTemp != null) _markerTemp.remove();
            _markerTemp = _googleMap.addMarker(new MarkerOptions()
                    .icon(_icMarkerCenterMove)
                    .anchor(0.5f, 0.5f).draggable(false)
                    .position(_waypoint.toLatLng()));
            if (_lineTemp != null) _lineTemp.remove();
            _lineTemp = _googleMap.addPolyline(new PolylineOptions()
                    .add(_waypoint.toLatLng())
                    .add(marker.getPosition())
                    .zIndex(50000f)
                    .color(ContextCompat.getColor(this, R.color.blue_500))
                    .width(getResources().getDimensionPixelSize(R.dimen.tracklog_width)));
            if (_trackDragDrop != null) _trackDragDrop.remove();
            // With two or more waypoints, the segment starts at the previous waypoint; Math.max
            // clamps the index so the first waypoint (index 0 → -1 → 0) connects to itself.
            if (_waypointMarkings.size() > 1) {
                LatLng _startPosition = _waypointMarkings.get(Math.max(_waypointMarkings.indexOf(marker) - 1, 0)).getPosition();
                List<LatLng> _points = new ArrayList<>();
                _points.add(_startPosition);
                _points.add(marker.getPosition());
                _trackDragDrop = _googleMap.addPolyline(new PolylineOptions().color(ContextCompat.getColor(this, R.color.yellow_500))
                        .width(getResources().getDimensionPixelSize(R.dimen.tracklog_width))
                        .zIndex(500002f).visible(true).addAll(_points));
            }
            // Axes are centred on the recorded position, which stays still while the marker moves.
            onDrawAxisXY(_waypoint.toLatLng());
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // Runs for every movement step; it only moves points on overlays created in
        // onMarkerDragStart and never adds new ones.
        if (marker.getData() instanceof ObjectWaypoint) {
            if (_waypointMarkings.size() > 1 && _trackDragDrop != null) {
                LatLng _startPosition = _waypointMarkings.get(Math.max(_waypointMarkings.indexOf(marker) - 1, 0)).getPosition();
                List<LatLng> _points = new ArrayList<>();
                _points.add(_startPosition);
                _points.add(marker.getPosition());
                _trackDragDrop.setPoints(_points);
            }
            // Distance and azimuth are from the recorded position to the marker's current
            // position.
            ObjectWaypoint _waypoint = (ObjectWaypoint) marker.getData();
            if (_lineTemp != null) {
                List<LatLng> _points = new ArrayList<>();
                _points.add(_waypoint.toLatLng());
                _points.add(marker.getPosition());
                _lineTemp.setPoints(_points);
                double _distance = Global.sphericalUtils.computeDistanceBetween(_waypoint.toLatLng(), marker.getPosition());
                double _heading = Global.sphericalUtils.computeHeading(_waypoint.toLatLng(), marker.getPosition());
                // computeHeading returns degrees in [-180, 180), so negatives are shifted to a
                // 0–360 azimuth: -90 becomes 270. The int cast truncates, so 270.9 shows as 270.
                if (_heading < 0) {
                    _heading = 360 + _heading;
                }
                _txtOffsetInfo.setVisibility(View.VISIBLE);
                // Offsets under 1000 m are shown in metres; larger ones are divided by 1000, so
                // 2400 m shows in the km branch from 2.4.
                if (_distance < 1000) {
                    _txtOffsetInfo.setText(getString(R.string.distance) + ": " + Global.mathUtils.onDround(_distance, 1) + " (m), " + getString(R.string.azimuth) + ": " + ((int) _heading) + "°");
                } else {
                    _txtOffsetInfo.setText(getString(R.string.distance) + ": " + Global.mathUtils.onDround((_distance / 1000), 1) + " (km), " + getString(R.string.azimuth) + ": " + ((int) _heading) + "°");
                }
            }
            // The outline and polygon follow the marker live because onDrawDisplay reads each
            // marker's current position.
            onDrawDisplay();
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Removes every temporary drag overlay and nulls each field, so the null checks in the
        // next drag start from a clean state.
        _global.onSound(this, R.raw.sound_pop);
        if (marker.getData() instanceof ObjectWaypoint) {
            if (_trackDragDrop != null) {
                _trackDragDrop.remove();
                _trackDragDrop = null;
            }
            if (_markerTemp != null) {
                _markerTemp.remove();
                _markerTemp = null;
            }
            if (_lineTemp != null) {
                _lineTemp.remove();
                _lineTemp = null;
            }
            if (_circleTemp != null) {
                _circleTemp.remove();
                _circleTemp = null;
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
            // Offset text is hidden and cleared until the next drag.
            _txtOffsetInfo.setVisibility(View.GONE);
            _txtOffsetInfo.setText("");
            // Final redraw with the dropped position, which also updates perimeter and area.
            onDrawDisplay();
        }
    }

    /**
     * Map callback for each fix delivered through this LocationSource.
     */
    @Override
    public void onMyLocationChange(Location location) {
        onLocationDisplay(location);
        // Extends the live track on every fix, but only while the service reports it is tracking.
        onTrackingRunning();
        // The first fix with reported accuracy under 30 m starts the session. Nulling
        // _dialogWaitInit makes this branch run once, so later accurate fixes do not start the
        // service again.
        if (location.hasAccuracy() && location.getAccuracy() < 30f) {
            if (_dialogWaitInit != null) {
                _dialogWaitInit.dismiss();
                _dialogWaitInit = null;
                onTrackingStarting();
                onMessage(getString(R.string.please_start_moving), AppMsg.STYLE_PRIMARY_LONG);
            }
        }
    }

    /**
     * No handling for disabled location, errors, map taps or satellite status; while no accurate
     * fix arrives, the wait dialog stays up.
     */
    @Override
    public void onLocationDisabled() {

    }

    @Override
    public void onLocationError() {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onSatelliteStatus(LocationManager locationManager) {

    }

    /*View Control*/
    View _layoutInfo, _layoutTracking;
    /**
     * Panel texts for the track length, waypoint and photo counts, the drawn plot's perimeter and
     * area, and the drag offset.
     */
    TextView _txtTrackLarge, _txtWaypointCount, _txtPhotoCount, _txtPerimeterDraw, _txtAreaDraw, _txtOffsetInfo;
    ImageView _imgCompass;
    /**
     * Coordinate panel texts coloured by fix accuracy in onLocationDisplay.
     */
    TextView _txtCompass, _txtProjection, _txtX, _txtY, _txtElevation, _txtAccuracy, _txtSpeed, _txtSatellite, _txtRadius;

    /**
     * Binds the views, sets icon drawables and click handlers, hides the compass and satellite
     * views, and seeds every counter with 0.
     */
    public void onInitViewControl() {
        ImageView _imgBack = (ImageView) findViewById(R.id.imgBack);
        _imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.white).sizeDp(50));
        _imgBack.setOnClickListener(this);
        TextView _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtTitle.setText(getIntent().getStringExtra(KEY_TITLE));
        ImageView _imgInfo = (ImageView) findViewById(R.id.imgInfo);
        _imgInfo.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_down_bold_circle_outline).colorRes(R.color.white).sizeDp(50));
        _imgInfo.setOnClickListener(this);
        ImageView _imgRotate = (ImageView) findViewById(R.id.imgRotate);
        _imgRotate.setImageDrawable(new IconDrawable(this, MaterialIcons.md_3d_rotation).colorRes(R.color.white).sizeDp(50));
        _imgRotate.setOnClickListener(this);
        // Hidden at start; onCameraChange shows it once the camera is rotated or tilted.
        _imgRotate.setVisibility(View.GONE);
        ImageView _imgZoomIn = (ImageView) findViewById(R.id.imgZoomIn);
        _imgZoomIn.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_plus).colorRes(R.color.white).sizeDp(50));
        _imgZoomIn.setOnClickListener(this);
        ImageView _imgZoomOut = (ImageView) findViewById(R.id.imgZoomOut);
        _imgZoomOut.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_minus).colorRes(R.color.white).sizeDp(50));
        _imgZoomOut.setOnClickListener(this);
        ImageView _imgLocation = (ImageView) findViewById(R.id.imgLocation);
        _imgLocation.setImageDrawable(new IconDrawable(this, MaterialIcons.md_my_location).colorRes(R.color.white).sizeDp(50));
        _imgLocation.setOnClickListener(this);

        _txtCompass = (TextView) findViewById(R.id.txtCompass);
        _txtCompass.setVisibility(View.GONE);
        _imgCompass = (ImageView) findViewById(R.id.imgCompass);
        _imgCompass.setVisibility(View.GONE);

        _txtProjection = ((TextView) findViewById(R.id.txtProjection));
        _txtX = ((TextView) findViewById(R.id.txtX));
        _txtY = ((TextView) findViewById(R.id.txtY));
        _txtElevation = ((TextView) findViewById(R.id.txtElevation));
        _txtAccuracy = ((TextView) findViewById(R.id.txtAccuracy));
        _txtSpeed = ((TextView) findViewById(R.id.txtSpeed));

        _txtSatellite = ((TextView) findViewById(R.id.txtSatellite));
        // The satellite text stays hidden; only its colour is updated later.
        _txtSatellite.setVisibility(View.GONE);

        _txtRadius = ((TextView) findViewById(R.id.txtRadius));

        _layoutInfo = findViewById(R.id.layoutInfo);

        _txtTrackLarge = ((TextView) findViewById(R.id.txtTrackLarge));
        _txtWaypointCount = ((TextView) findViewById(R.id.txtWaypointCount));
        _txtPhotoCount = ((TextView) findViewById(R.id.txtPhotoCount));
        _txtPerimeterDraw = ((TextView) findViewById(R.id.txtPerimeterDraw));
        _txtAreaDraw = ((TextView) findViewById(R.id.txtAreaDraw));
        _txtOffsetInfo = ((TextView) findViewById(R.id.txtOffsetInfo));
        _layoutTracking = findViewById(R.id.layoutTracking);
        _txtTrackLarge.setText(getString(R.string.track_length) + ": 0");
        _txtWaypointCount.setText(getString(R.string.total_waypoint) + ": 0");
        _txtPhotoCount.setText(getString(R.string.total_photo) + ": 0");
        _txtPerimeterDraw.setText(getString(R.string.perimeter) + ": 0");
        _txtAreaDraw.setText(getString(R.string.area) + ": 0");

        FloatingActionButton _fabMarking = (FloatingActionButton) findViewById(R.id.fabMarking);
        _fabMarking.setImageDrawable(new IconDrawable(this, MaterialCustomIcons.mdi_custom_map_marker_plus).colorRes(R.color.red_500).actionBarSize());
        _fabMarking.setOnClickListener(this);

        FloatingActionButton _fabCapturing = (FloatingActionButton) findViewById(R.id.fabCapturing);
        _fabCapturing.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_camera).colorRes(R.color.blue_500).actionBarSize());
        _fabCapturing.setOnClickListener(this);

        FloatingActionButton _fabDone = (FloatingActionButton) findViewById(R.id.fabDone);
        _fabDone.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_checkbox_marked_circle_outline).colorRes(R.color.green_500).actionBarSize());
        _fabDone.setOnClickListener(this);

        // Accuracy colours: white for 10 m or better, yellow for above 10 and under 30 m, red
        // otherwise.
        _colorGood = ContextCompat.getColor(this, R.color.white);
        _colorWarning = ContextCompat.getColor(this, R.color.yellow_500);
        _colorBad = ContextCompat.getColor(this, R.color.red_500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabCapturing:
                onMarkingPhoto();
                break;
            case R.id.fabDone:
                // Finishing needs more than 3 points in the service's full track, checked
                // separately from the 3 waypoints that make the done button visible.
                if (Tracking._trackDataAll.size() > 3) {
                    onTrackingDone();
                } else {
                    onAlert(getString(R.string.min_track_point_requirement), R.color.alert_warning, false);
                }
                break;
            case R.id.fabMarking:
                onMarkingPoint();
                break;
            case R.id.imgBack:
                onExit();
                break;
            case R.id.imgInfo:
                // The info panel toggles; the arrow shows which way the next tap moves it.
                View _layoutInfo = findViewById(R.id.layoutInfo);
                if (_layoutInfo.getVisibility() == View.VISIBLE) {
                    _layoutInfo.setVisibility(View.GONE);
                    ImageView _imgInfo = (ImageView) findViewById(R.id.imgInfo);
                    _imgInfo.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_up_bold_circle_outline).colorRes(R.color.white).sizeDp(50));
                } else {
                    _layoutInfo.setVisibility(View.VISIBLE);
                    ImageView _imgInfo = (ImageView) findViewById(R.id.imgInfo);
                    _imgInfo.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_down_bold_circle_outline).colorRes(R.color.white).sizeDp(50));
                }
                break;
            case R.id.imgLocation:
                onZoomLocation();
                break;
            case R.id.imgRotate:
                onZoomRefresh();
                break;
            case R.id.imgZoomIn:
                // Zoom steps of one level keep the current target, bearing and tilt and jump
                // without animation.
                onZoomLevel(_googleMap.getCameraPosition().zoom + 1);
                break;
            case R.id.imgZoomOut:
                onZoomLevel(_googleMap.getCameraPosition().zoom - 1);
                break;
        }
    }

    /**
     * Adds two fixed, non-draggable markers that stay out of clustering; their data is the string
     * "VN", so onMarkerClick and onInfoWindowClick give them the default behaviour.
     */
    private void onMarkerDefaultCreate() {
        if (_googleMap != null) {
            IconGenerator _iconView = new IconGenerator(this, IconGenerator.LAYOUT_VN);
            _googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(16.3412256, 112.0605468))
                    .title("Quần Đảo Hoàng Sa\n(Đà Nẵng - Việt Nam)")
                    .anchor(0.5f, 0.5f)
                    .draggable(false)
                    .clusterGroup(ClusterGroup.NOT_CLUSTERED)
                    .icon(BitmapDescriptorFactory.fromBitmap(_iconView.makeIcon("Hoàng Sa\nViệt Nam")))
                    .data("VN")
            );
            _googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(9.6873985, 115.0048828))
                    .title("Quần Đảo Trường Sa\n(Khánh Hòa - Việt Nam)")
                    .anchor(0.5f, 0.5f)
                    .draggable(false)
                    .clusterGroup(ClusterGroup.NOT_CLUSTERED)
                    .icon(BitmapDescriptorFactory.fromBitmap(_iconView.makeIcon("Trường Sa\nViệt Nam")))
                    .data("VN")
            );
        }
    }

    /**
     * Frames the bounds from the intent bundle, or the default box (lat 6–24, lng 101–118) when
     * there is no bundle. Both camera callbacks call onSettingMap, so layers are applied whether
     * the animation finishes or is cut short.
     */
    private void onZoomInit() {
        LatLng _latLngSouthWest = new LatLng(6, 101);
        LatLng _latlngNorthEast = new LatLng(24, 118);
        Bundle _bundle = getIntent().getParcelableExtra(KEY_BUNDLE);
        LatLngBounds _latLngBounds = new LatLngBounds(_latLngSouthWest, _latlngNorthEast);
        if (_bundle != null) {
            _latLngBounds = _bundle.getParcelable(KEY_BUNDLE_BOUNDING_INIT);
        }
        if (_googleMap != null) {
            _googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(_latLngBounds, 0), new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    onSettingMap();
                }

                @Override
                public void onFinish() {
                    onSettingMap();
                }
            });
        }
    }

    /**
     * Centres on the current fix at zoom 18 or closer, keeping bearing and tilt: zoom 15 becomes
     * 18, while 19 stays 19. Without a fix or a map it only shows a message.
     */
    private void onZoomLocation() {
        if (_googleMap != null) {
            if (_googleMap.getMyLocation() != null) {
                float currentZoomLevel = _googleMap.getCameraPosition().zoom;
                if (currentZoomLevel < 18) currentZoomLevel = 18;
                CameraPosition position = new CameraPosition.Builder()
                        .target(new LatLng(_googleMap.getMyLocation().getLatitude(), _googleMap.getMyLocation().getLongitude()))
                        .zoom(currentZoomLevel)
                        .bearing(_googleMap.getCameraPosition().bearing)
                        .tilt(_googleMap.getCameraPosition().tilt)
                        .build();
                _googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
            } else {
                onMessage(getResources().getString(R.string.msg_gps_not_available), AppMsg.STYLE_DANGER_MEDIUM);
            }
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_DANGER_MEDIUM);
        }
    }

    /**
     * Animates back to north-up with no tilt at the same target and zoom, and resets the rotate
     * icon right away.
     */
    private void onZoomRefresh() {
        if (_googleMap != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(_googleMap.getCameraPosition().target)
                    .zoom(_googleMap.getCameraPosition().zoom)
                    .bearing(0)
                    .tilt(0)
                    .build();
            _googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
            findViewById(R.id.imgRotate).setRotation(0);
            onMessage(getResources().getString(R.string.msg_map_rotated_default), AppMsg.STYLE_PRIMARY_MEDIUM);
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }

    /**
     * Pans with animation to a point, keeping zoom, bearing and tilt.
     */
    private void onZoomLatLng(LatLng latLng) {
        if (_googleMap != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(_googleMap.getCameraPosition().zoom)
                    .bearing(_googleMap.getCameraPosition().bearing)
                    .tilt(_googleMap.getCameraPosition().tilt)
                    .build();
            _googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }

    /**
     * Jumps without animation to a point and zoom, resetting bearing and tilt to 0.
     */
    private void onZoomLatLng(LatLng latLng, float _zoom) {
        if (_googleMap != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(_zoom)
                    .bearing(0)
                    .tilt(0)
                    .build();
            _googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }

    /**
     * Changes only the zoom, without animation.
     */
    private void onZoomLevel(float _zoom) {
        if (_googleMap != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(_googleMap.getCameraPosition().target)
                    .zoom(_zoom)
                    .bearing(_googleMap.getCameraPosition().bearing)
                    .tilt(_googleMap.getCameraPosition().tilt)
                    .build();
            _googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }

    /**
     * The list must hold at least one point, since LatLngBounds.Builder.build throws when nothing
     * was included; the padding comes from getDpi with 80.
     */
    private void onZoomBound(List<LatLng> latLngList) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng item : latLngList) {
            builder.include(item);
        }
        if (_googleMap != null) {
            _googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Global.wizardUtils.getDpi(this, 80)));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }

    /**
     * Same padded framing for ready-made bounds.
     */
    private void onZoomBound(LatLngBounds latLngBounds) {
        if (_googleMap != null) {
            _googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, Global.wizardUtils.getDpi(this, 80)));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }

    /**
     * Moves to the marker at zoom 18 or closer in 150 ms. Both callbacks make the marker visible
     * and open its info window, so this happens even if the animation is interrupted.
     */
    private void onZoomMarker(final Marker marker) {
        if (_googleMap == null) return;
        float currentZoomLevel = _googleMap.getCameraPosition().zoom;
        if (currentZoomLevel < 18) currentZoomLevel = 18;
        CameraPosition position = new CameraPosition.Builder()
                .target(marker.getPosition())
                .zoom(currentZoomLevel)
                .bearing(_googleMap.getCameraPosition().bearing)
                .tilt(_googleMap.getCameraPosition().tilt)
                .build();
        //animation complete
        _googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 150, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                marker.setVisible(true);
                marker.showInfoWindow();
            }

            @Override
            public void onFinish() {
                marker.setVisible(true);
                marker.showInfoWindow();
            }
        });

    }


    /*GPS Manager*/
    @Override
    public void onLocationChange(Location location) {
        if (_onLocationChangedListener != null) {
            _onLocationChangedListener.onLocationChanged(location);
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Called by the map once setLocationSource(this) is in effect; the listener is kept until
        // deactivate.
        _onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        _onLocationChangedListener = null;
    }

    int _colorGood, _colorWarning, _colorBad;

    /**
     * On the first call it adds the navigation marker and the blue circle. Later calls move the
     * marker, rotate it only when the fix has a bearing, and recolour the circle green, or yellow
     * on satellite and hybrid maps. The coordinate panel updates only while it is visible.
     */
    private void onLocationDisplay(Location location) {
        LatLng _latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (_navigationMarker == null) {
            _navigationMarker = _googleMap.addMarker(new MarkerOptions()
                    .position(_latLng)
                    .draggable(false)
                    .flat(true)
                    .data("NAVIGATION_VIEW")
                    .icon(BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromDrawable(new IconDrawable(this, MaterialIcons.md_navigation).colorRes(R.color.green_a400).sizeDp(50)))));
        } else {
            _navigationMarker.setPosition(_latLng);
            if (location.hasBearing()) {
                _navigationMarker.setRotation(location.getBearing());
            }
        }
        // Radius is the preference value, set again on each fix so a changed preference takes
        // effect.
        if (_locationCircle == null) {
            _locationCircle = _googleMap.addCircle(new CircleOptions()
                    .center(_latLng)
                    .data("CIRCLE_MAP")
                    .radius(_locationCircleRadius)
                    .strokeWidth(getResources().getDimensionPixelSize(R.dimen.location_circle_width))
                    .strokeColor(ContextCompat.getColor(this, R.color.blue_500))
                    .visible(true));
        } else {
            int _color = ContextCompat.getColor(this, R.color.green_500);
            if (_googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || _googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                _color = ContextCompat.getColor(this, R.color.yellow_500);
            }
            _locationCircle.setCenter(_latLng);
            _locationCircle.setStrokeColor(_color);
            _locationCircle.setRadius(_locationCircleRadius);
            _locationCircle.setZIndex(10000f);
        }
        // Skipping the text work while the panel is hidden; the marker and circle above are still
        // updated.
        if (_layoutInfo.getVisibility() != View.VISIBLE) return;
        if (_txtProjection != null && _txtX != null && _txtY != null && _txtElevation != null && _txtAccuracy != null && _txtSpeed != null) {
            // Thresholds: accuracy 8 m is white, 20 m yellow, 30 m or more red. An accuracy of
            // exactly 10 m is still white.
            if (location.getAccuracy() <= 10) {
                _txtProjection.setTextColor(_colorGood);
                _txtX.setTextColor(_colorGood);
                _txtY.setTextColor(_colorGood);
                _txtElevation.setTextColor(_colorGood);
                _txtAccuracy.setTextColor(_colorGood);
                _txtSpeed.setTextColor(_colorGood);
                _txtSatellite.setTextColor(_colorGood);
                _txtRadius.setTextColor(_colorGood);
            } else if (location.getAccuracy() > 10 && location.getAccuracy() < 30) {
                _txtProjection.setTextColor(_colorWarning);
                _txtX.setTextColor(_colorWarning);
                _txtY.setTextColor(_colorWarning);
                _txtElevation.setTextColor(_colorWarning);
                _txtAccuracy.setTextColor(_colorWarning);
                _txtSpeed.setTextColor(_colorWarning);
                _txtSatellite.setTextColor(_colorWarning);
                _txtRadius.setTextColor(_colorWarning);
            } else {
                _txtProjection.setTextColor(_colorBad);
                _txtX.setTextColor(_colorBad);
                _txtY.setTextColor(_colorBad);
                _txtElevation.setTextColor(_colorBad);
                _txtAccuracy.setTextColor(_colorBad);
                _txtSpeed.setTextColor(_colorBad);
                _txtSatellite.setTextColor(_colorBad);
                _txtRadius.setTextColor(_colorBad);
            }
            try {
                _txtElevation.setText(getResources().getString(R.string.prj_elevation) + ": " + ((int) location.getAltitude()) + " (m)");
                _txtAccuracy.setText(getResources().getString(R.string.prj_accuracy) + ": " + ((int) location.getAccuracy()) + " (m)");
                _txtSpeed.setText(getResources().getString(R.string.prj_speed) + ": " + ((int) location.getSpeed()) + " (m/s)");
                // Latitude, longitude and altitude of the fix; the branches use only the first
                // two.
                double[] wgsLLA = new double[]{location.getLatitude(), location.getLongitude(), location.getAltitude()};
                // X and Y depend on the projection type: the NB2000 and VN2000 types use
                // geoTransformer with the projection's meridian and k and are truncated to whole
                // metres; WGS84UTM uses the projection's string output; WGS84LL shows degrees with
                // 7 decimal places. Any other type leaves X and Y unchanged.
                if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_NB2000) {
                    double[] _out = Global.geoTransformer.Trans_WGS84_LL_To_VN2000_UTM_He_Noi_Bo(wgsLLA[0], wgsLLA[1], Global.mapProjection.getF_meridian(), Global.mapProjection.getF_k());
                    _txtX.setText(getResources().getString(R.string.prj_x) + ": " + ((int) (_out[0])) + " (m)");
                    _txtY.setText(getResources().getString(R.string.prj_y) + ": " + ((int) (_out[1])) + " (m)");
                } else if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_VN2000) {
                    double[] _out = Global.geoTransformer.Trans_WGS84_LL_To_VN2000_UTM(wgsLLA[0], wgsLLA[1], Global.mapProjection.getF_meridian(), Global.mapProjection.getF_k());
                    _txtX.setText(getResources().getString(R.string.prj_x) + ": " + ((int) (_out[0])) + " (m)");
                    _txtY.setText(getResources().getString(R.string.prj_y) + ": " + ((int) (_out[1])) + " (m)");
                } else if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84UTM) {
                    String[] _out = Global.mapProjection.toWGS84UTM(location);
                    _txtX.setText(getResources().getString(R.string.prj_x) + ": " + _out[0] + " (m)");
                    _txtY.setText(getResources().getString(R.string.prj_y) + ": " + _out[1] + " (m)");
                } else if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84LL) {
                    _txtX.setText(getResources().getString(R.string.prj_lat) + ": " + Global.mathUtils.onDround(location.getLatitude(), 7) + "°");
                    _txtY.setText(getResources().getString(R.string.prj_lng) + ": " + Global.mathUtils.onDround(location.getLongitude(), 7) + "°");
                }
            } catch (Exception e) {
            }
        }
    }


    /*Dialog*/
    MaterialStyledDialog _dialogWaitInit;

    /**
     * Modal alert that can only be closed with OK; the activity finishes afterwards only when
     * _isFinished is true.
     */
    public void onAlert(String message, int _color, final boolean _isFinished) {
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(_color)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(message)
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (_isFinished) finish();
                    }
                }).build().show();
    }

    /**
     * Cancels queued messages first, so only the latest one is on screen.
     */
    public void onMessage(String msg, AppMsg.Style style) {
        AppMsg.cancelAll();
        AppMsg.makeText(this, msg, style).show();
    }

    /**
     * The exit button starts disabled and grey and is enabled only while the checkbox is ticked;
     * the dialog's own positive button, labelled cancel, just closes it. Confirming deletes every
     * photo file captured this session and finishes without setting a result.
     */
    public void onExit() {
        LayoutInflater _layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View _itemConfirm = _layoutInflater.inflate(R.layout.item_confirm, null);
        final CheckBox chbConfirm = (CheckBox) _itemConfirm.findViewById(R.id.chbConfirm);
        final RippleView btnConfirm = (RippleView) _itemConfirm.findViewById(R.id.btnConfirm);
        btnConfirm.setText(getResources().getString(R.string.app_exit));
        btnConfirm.setEnabled(false);
        btnConfirm.setTextColor(ContextCompat.getColor(this, R.color.grey_300));
        Global.fontManagerApp.markAsIconContainer(_itemConfirm, Global.typefaceApp);
        final MaterialStyledDialog _materialStyledDialog = new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_warning)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_confirm))
                .setDescription(getResources().getString(R.string.app_surveying_exit_msg))
                .setCustomView(_itemConfirm)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        _materialStyledDialog.show();
        chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Surveying.this, R.color.red_500));
                } else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Surveying.this, R.color.grey_300));
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _materialStyledDialog.dismiss();
                // Photos are deleted only on exit; on finish their paths are returned instead.
                for (String item : _photoMarkings) {
                    File removeFile = new File(item);
                    if (removeFile.exists()) {
                        removeFile.delete();
                    }
                }
                Activity_Surveying.this.finish();
            }
        });
    }

    /*Dialog waiting for GPS*/
    public void onWaitInit() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogProgress = layoutInflater.inflate(R.layout.dialog_logging, null);
        _dialogWaitInit = new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getString(R.string.please_wait_gps))
                .setCustomView(dialogProgress)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        Activity_Surveying.this.finish();
                    }
                })
                .build();
        _dialogWaitInit.show();
    }


    /**
     * Applies base map and offline layers from preferences. Existing tile overlays are removed
     * first, so repeated calls from onResume and onZoomInit do not stack duplicates.
     */
    public void onSettingMap() {
        if (_googleMap != null) {
            for (TileOverlay item : _googleMap.getTileOverlays()) {
                item.remove();
            }
            // The Viet Nam base map choice turns Google tiles off; if its file is missing, the
            // normal map is used instead and a message is shown.
            if (PreferencesManager.getInt("PRE_KEY_BASE_MAP") == BaseMap.BASE_MAP_VIET_NAM) {
                _googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                File file = new File(Global.pathVietnamMap);
                if (!file.exists()) {
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    onMessage(getResources().getString(R.string.layer_err_vietnammap), AppMsg.STYLE_DANGER_MEDIUM);
                }
            } else {
                // Any other choice is used directly as the map type, hybrid when unset.
                _googleMap.setMapType(PreferencesManager.getInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_HYBRID));
            }
            _locationCircleRadius = PreferencesManager.getInt("PRE_KEY_LOCATION_RADIUS", 50);
            _txtRadius.setText(getResources().getString(R.string.prj_radius) + ": " + _locationCircleRadius + " (m)");
            try {
                // Offline layers are a JSON array in preferences, defaulting to "[]" so that no
                // layers are added when unset.
                JSONArray jsonArray = new JSONArray(PreferencesManager.getString("PRE_KEY_OFFLINE_MAP", "[]"));
                int _z = 1;
                // The array is walked from the end and z starts at 1, so earlier entries end up on
                // top: active layers A, B and C get z 3, 2 and 1. z rises only for layers that are
                // actually added.
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getBoolean(ObjectLayer.KEY_LAYER_ACTIVE) == true) {
                        String mbtilePath = jsonObject.getString(ObjectLayer.KEY_LAYER_PATH);
                        File file = new File(mbtilePath);
                        if (file.exists()) {
                            try {
                                // Each file is opened read-only once to check it is a readable
                                // SQLite database, then closed before MBTileProvider is given the
                                // path.
                                SQLiteDatabase database = SQLiteDatabase.openDatabase(mbtilePath, null,
                                        SQLiteDatabase.OPEN_READONLY);
                                if (database != null) {
                                    database.close();
                                    _googleMap.addTileOverlay(new TileOverlayOptions()
                                            .zIndex(_z)
                                            .tileProvider(new MBTileProvider(mbtilePath))
                                    );
                                    _z++;
                                } else {
                                    // A missing or unreadable layer file gets an alert, and the
                                    // loop goes on with the remaining layers.
                                    onAlert(getResources().getString(R.string.err_format) + "\n\n\"" + mbtilePath + "\"", R.color.alert_danger, false);
                                }
                            } catch (Exception exception) {
                                onAlert(getResources().getString(R.string.err_format) + "\n\n\"" + mbtilePath + "\"", R.color.alert_danger, false);
                            }
                        } else {
                            onAlert(getResources().getString(R.string.err_format) + "\n\n\"" + mbtilePath + "\"", R.color.alert_danger, false);
                        }
                    }
                }
            } catch (JSONException exception) {
                // A malformed layer config stops all layer loading, and an alert shows the parse
                // message.
                onAlert(getResources().getString(R.string.layer_err_config) + "\n\n\"" + exception.getMessage() + "\"", R.color.alert_danger, false);
            }
        }
    }

    /*Tracking*/
    public void onTrackingStarting() {
        // Starts the background service that collects the track; its static fields are what this
        // screen draws from.
        _global.onVibrate(this, 200);
        Intent _service = new Intent(this, Tracking.class);
        startService(_service);
    }

    public void onTrackingStopping() {
        // The stop request is sent only when the service reports it is tracking.
        if (Tracking._isTracking) {
            Intent _service = new Intent(this, Tracking.class);
            stopService(_service);
        }
    }

    /**
     * Called on every fix. It creates the live polyline lazily and copies the service's current
     * segment into it once the segment has at least 2 points. Track length is shown in whole
     * metres below 1000, otherwise in km from length / 1000 with 2 decimals.
     */
    public void onTrackingRunning() {
        if (Tracking._isTracking) {
            if (_trackLog == null)
                _trackLog = _googleMap.addPolyline(new PolylineOptions()
                        .color(Color.GREEN)
                        .width(getResources().getDimensionPixelSize(R.dimen.tracklog_width))
                        .zIndex(50000f)
                        .data(TRACK_SEGMENT));
            if (Tracking._tracklogSegment.size() > 1) {
                // When the shared segment has become shorter than what is drawn, a new polyline is
                // added and the old one is left on the map, so earlier points are not overwritten
                // by the shorter list.
                if (_trackLog.getPoints().size() > Tracking._tracklogSegment.size()) {
                    _trackLog = _googleMap.addPolyline(new PolylineOptions()
                            .color(Color.GREEN)
                            .width(getResources().getDimensionPixelSize(R.dimen.tracklog_width))
                            .zIndex(50000f)
                            .data(TRACK_SEGMENT));
                }
                _trackLog.setPoints(Tracking._tracklogSegment);
            }
            if (Tracking._trackLength < 1000) {
                _txtTrackLarge.setText(getString(R.string.track_length) + ": " + ((int) Tracking._trackLength) + " (m)");
            } else {
                _txtTrackLarge.setText(getString(R.string.track_length) + ": " + Global.mathUtils.onDround((Tracking._trackLength / 1000), 2) + " (km)");
            }
        }
    }

    /**
     * Removes every polyline tagged TRACK_SEGMENT, then redraws all of the service's stored lists
     * as tagged polylines, plus an empty live polyline that onTrackingRunning fills on later
     * fixes.
     */
    public void onTrackingResume() {
        if (_googleMap != null) {
            for (Polyline item : _googleMap.getPolylines()) {
                if (item.getData() instanceof String) {
                    String _data = (String) item.getData();
                    if (_data.equals(TRACK_SEGMENT)) {
                        item.remove();
                    }
                }
            }
            if (Tracking._isTracking) {
                int _trackLogWidth = getResources().getDimensionPixelSize(R.dimen.tracklog_width);
                _trackLog = _googleMap.addPolyline(new PolylineOptions()
                        .color(Color.GREEN)
                        .width(_trackLogWidth).zIndex(5000f)
                        .data(TRACK_SEGMENT));

                if (Tracking._trackListAll.size() > 0) {
                    // Each stored list in _trackListAll becomes its own polyline, so separate
                    // pieces are not joined by a line.
                    for (List<LatLng> item : Tracking._trackListAll) {
                        _googleMap.addPolyline(new PolylineOptions()
                                .color(Color.GREEN)
                                .width(_trackLogWidth)
                                .addAll(item)
                                .zIndex(5000f)
                                .data(TRACK_SEGMENT));
                    }
                }
                if (Tracking._tracklogData.size() > 0) {
                    _googleMap.addPolyline(new PolylineOptions()
                            .color(Color.GREEN)
                            .width(_trackLogWidth)
                            .addAll(Tracking._tracklogData)
                            .zIndex(5000f)
                            .data(TRACK_SEGMENT));
                }
                if (Tracking._tracklogSmooth.size() > 0) {
                    _googleMap.addPolyline(new PolylineOptions()
                            .color(Color.GREEN)
                            .width(_trackLogWidth)
                            .addAll(Tracking._tracklogSmooth)
                            .zIndex(5000f)
                            .data(TRACK_SEGMENT));
                }
                if (Tracking._tracklogSegment.size() > 0) {
                    _googleMap.addPolyline(new PolylineOptions()
                            .color(Color.GREEN)
                            .width(_trackLogWidth)
                            .addAll(Tracking._tracklogSegment)
                            .zIndex(5000f)
                            .data(TRACK_SEGMENT));
                }
            }
        }
    }

    /**
     * Path of the photo the camera is writing; set before each capture and read in
     * onActivityResult.
     */
    String _trackPhotoPathTemp = "";
    /**
     * Paths of accepted photos in capture order; returned as a JSON array on finish, deleted on
     * exit.
     */
    ArrayList<String> _photoMarkings = new ArrayList<String>();

    /**
     * The photo file is named with getPhotoNow plus ".jpg" in the temp directory and passed to the
     * camera as a FileProvider URI. The authority, package name plus ".MyFileProvider", must match
     * the provider declared for the app, or getUriForFile throws.
     */
    public void onMarkingPhoto() {
        _trackPhotoPathTemp = "";
        File _file = new File(Global.pathDirTemp, Global.wizardUtils.getPhotoNow() + ".jpg");
        _trackPhotoPathTemp = _file.getAbsolutePath();
        Intent _camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        _camera.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".MyFileProvider", _file));
        startActivityForResult(_camera, REQUEST_CODE_TRACK_PHOTO);
    }

    /**
     * The same capture flow as onMarkingPhoto, behind a yes/no dialog; choosing cancel does
     * nothing.
     */
    public void onMarkingPhotoDialog() {
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getString(R.string.do_you_want_to_take_photo))
                .setPositive(getString(R.string.take_photo), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //файл для сохранения камеры
                        _trackPhotoPathTemp = "";
                        File _file = new File(Global.pathDirTemp, Global.wizardUtils.getPhotoNow() + ".jpg");
                        _trackPhotoPathTemp = _file.getAbsolutePath();
                        Intent _camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        _camera.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".MyFileProvider", _file));
                        startActivityForResult(_camera, REQUEST_CODE_TRACK_PHOTO);
                    }
                })
                .setNeutral(getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .build().show();
    }

    /**
     * Records a waypoint at the map's current fix only when reported accuracy is under 30 m.
     * Without a map, without a fix, or with a less accurate fix, it only shows a message.
     */
    public void onMarkingPoint() {
        if (_googleMap != null) {
            if (_googleMap.getMyLocation() != null) {
                Location _location = _googleMap.getMyLocation();
                if (_location.getAccuracy() < 30f) {
                    LatLng _latLng = new LatLng(_location.getLatitude(), _location.getLongitude());
                    ObjectWaypoint _waypoint = new ObjectWaypoint();
                    // The gid is provisional; onDrawDisplay renumbers all waypoints 1..n in list
                    // order.
                    _waypoint.setGid(_waypointMarkings.size() + 1);
                    _waypoint.setName(getString(R.string.waypoint));
                    _waypoint.setAlt(0d);
                    _waypoint.setDate(_global.getNow());
                    _waypoint.setJson("");
                    _waypoint.setLat(_latLng.latitude);
                    _waypoint.setLng(_latLng.longitude);
                    // The title "#" + size is also provisional and is replaced by onDrawDisplay.
                    Marker _marker = _googleMap.addMarker(new MarkerOptions()
                            .position(_latLng)
                            .title("#" + _waypointMarkings.size())
                            .data(_waypoint)
                            .icon(_icMarkerWaypoint)
                            .draggable(true));
                    // All earlier markers become green and draggable, and a new marker that is not
                    // the first turns red. onDrawDisplay then makes the first one blue. For
                    // example, adding a third waypoint gives #1 blue, #2 green and #3 red.
                    for (Marker item : _waypointMarkings) {
                        item.setIcon(_icMarkerWaypoint);
                        item.setDraggable(true);
                    }
                    if (_waypointMarkings.size() > 0) {
                        _marker.setDraggable(true);
                        _marker.setIcon(_icMarkerWaypointLast);
                    }
                    _waypointMarkings.add(_marker);

                    _txtWaypointCount.setText(getString(R.string.total_waypoint) + ": " + (_waypointMarkings.size()));
                    // Shares the newest waypoint with the Tracking service through its static
                    // field.
                    Tracking.lastWaypointPosition = _waypoint.toLatLng();
                    onDrawDisplay();
                    // Zooms to the new marker and opens its info window.
                    onZoomMarker(_marker);
                    // The done button is visible only with 3 or more waypoints, the minimum for a
                    // polygon.
                    if (_waypointMarkings.size() >= 3) {
                        findViewById(R.id.fabDone).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.fabDone).setVisibility(View.GONE);
                    }
                } else {
                    onAlert(getString(R.string.gps_accuracy_warning), R.color.alert_warning, false);
                }
            } else {
                onMessage(getResources().getString(R.string.msg_gps_not_available), AppMsg.STYLE_DANGER_MEDIUM);
            }
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }

    }

    /**
     * Waypoint markers in recording order; this order is the vertex order of the outline, the
     * polygon and the returned waypoint polyline.
     */
    ArrayList<Marker> _waypointMarkings = new ArrayList<Marker>();

    /**
     * After confirmation, removes the marker from the list and the map, then updates the count,
     * the done button and the drawing. When the last waypoint is gone, the service's last-waypoint
     * field is cleared.
     */
    public void onMarkerDelete(final Marker marker) {
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_warning)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getString(R.string.do_you_want_to_delete_waypoint))
                .setPositive(getString(R.string.delete_waypoint), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        _waypointMarkings.remove(marker);
                        marker.remove();
                        _txtWaypointCount.setText(getString(R.string.total_waypoint) + ": " + (_waypointMarkings.size()));
                        if (_waypointMarkings.size() >= 3) {
                            findViewById(R.id.fabDone).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.fabDone).setVisibility(View.GONE);
                        }
                        if (_waypointMarkings.size() == 0) Tracking.lastWaypointPosition = null;
                        onDrawDisplay();
                    }
                })
                .setNeutral(getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .build().show();
    }

    /**
     * Finish dialog with the same checkbox gating as onExit. Confirming returns the encoded full
     * track, the encoded waypoint positions and the photo paths, and finishes. The photo files are
     * kept for the caller.
     */
    public void onTrackingDone() {
        LayoutInflater _layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View _itemConfirm = _layoutInflater.inflate(R.layout.item_confirm, null);
        final CheckBox chbConfirm = (CheckBox) _itemConfirm.findViewById(R.id.chbConfirm);
        final RippleView btnConfirm = (RippleView) _itemConfirm.findViewById(R.id.btnConfirm);
        btnConfirm.setText(getString(R.string.finish_tracklog));
        btnConfirm.setEnabled(false);
        btnConfirm.setTextColor(ContextCompat.getColor(this, R.color.grey_300));
        Global.fontManagerApp.markAsIconContainer(_itemConfirm, Global.typefaceApp);
        final MaterialStyledDialog _materialStyledDialog = new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_warning)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_confirm))
                .setDescription(getResources().getString(R.string.app_surveying_done_msg))
                .setCustomView(_itemConfirm)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        _materialStyledDialog.show();
        chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Surveying.this, R.color.red_500));
                } else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Surveying.this, R.color.grey_300));
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _materialStyledDialog.dismiss();
                Intent _intent = new Intent();
                // The track comes from the service's static _trackDataAll, not from the polylines
                // on the map.
                String _encodedTrack = Global.polyUtils.encode(Tracking._trackDataAll);
                _intent.putExtra(KEY_OUTPUT_TRACKLOG, _encodedTrack);
                List<LatLng> _waypoints = new ArrayList<>();
                // Each marker's current position is returned, so dragged waypoints return where
                // they were dropped, not where they were recorded.
                for (Marker item : _waypointMarkings) _waypoints.add(item.getPosition());
                _intent.putExtra(KEY_OUTPUT_WAYPOINT, Global.polyUtils.encode(_waypoints));
                _intent.putExtra(KEY_OUTPUT_PHOTO, new JSONArray(_photoMarkings).toString());
                setResult(RESULT_CODE, _intent);
                Activity_Surveying.this.finish();
            }
        });
    }

    /**
     * Walks the waypoints in list order, retitling each "#1", "#2", … and rewriting its gid to
     * match, then redraws. Two or more points give the orange outline; three or more give the
     * filled polygon and its perimeter and area. Fewer remove those overlays and reset the texts
     * to 0.
     */
    public void onDrawDisplay() {
        List<LatLng> _points = new ArrayList<>();
        int _index = 0;
        for (Marker item : _waypointMarkings) {
            _index++;
            _points.add(item.getPosition());
            item.setTitle("#" + _index);
            // Only the first waypoint's icon is set here; the others keep what onMarkingPoint gave
            // them.
            if (_index == 1) {
                item.setIcon(_icMarkerWaypointFirst);
            }
            ObjectWaypoint _waypoint = (ObjectWaypoint) item.getData();
            _waypoint.setGid(_index);
            item.setData(_waypoint);
        }
        if (_points.size() > 1) {
            if (_trackDraw == null) {
                // The outline sits at z 500001, above the polygon (50000) and below the yellow
                // drag segment (500002).
                _trackDraw = _googleMap.addPolyline(new PolylineOptions()
                        .color(ContextCompat.getColor(this, R.color.orange_500))
                        .width(getResources().getDimensionPixelSize(R.dimen.tracklog_width))
                        .visible(true)
                        .zIndex(500001f)
                        .addAll(_points));
            } else {
                _trackDraw.setPoints(_points);
            }
        } else {
            if (_trackDraw != null) {
                _trackDraw.remove();
                _trackDraw = null;
            }
        }
        if (_points.size() > 2) {
            if (_plotDraw == null) {
                _plotDraw = _googleMap.addPolygon(new PolygonOptions()
                        .fillColor(ContextCompat.getColor(this, R.color.plot_fill_color))
                        .strokeWidth(0f)
                        .visible(true)
                        .zIndex(50000f)
                        .addAll(_points));
            } else {
                _plotDraw.setPoints(_points);
            }
            // Perimeter under 1000 m is shown in whole metres, otherwise in km from perimeter /
            // 1000 with 2 decimals.
            double _perimeter = Global.sphericalUtils.computeLength(_plotDraw.getPoints());
            if (_perimeter < 1000) {
                _txtPerimeterDraw.setText(getString(R.string.perimeter) + ": " + ((int) _perimeter) + " (m)");
            } else {
                _txtPerimeterDraw.setText(getString(R.string.perimeter) + ": " + Global.mathUtils.onDround((_perimeter / 1000), 2) + " (km)");
            }
            // Area under 5000 m² is shown in whole m², otherwise in hectares from area / 10000:
            // 12345 m² is passed as 1.2345 with 2 decimals.
            double _area = Global.sphericalUtils.computeArea(_plotDraw.getPoints());
            if (_area < 5000) {
                _txtAreaDraw.setText(getString(R.string.area) + ": " + ((int) _area) + " (m²)");
            } else {
                _txtAreaDraw.setText(getString(R.string.area) + ": " + Global.mathUtils.onDround((_area / 10000), 2) + " (ha)");
            }
        } else {
            if (_plotDraw != null) {
                _plotDraw.remove();
                _plotDraw = null;
            }
            _txtPerimeterDraw.setText(getString(R.string.perimeter) + ": 0");
            _txtAreaDraw.setText(getString(R.string.area) + ": 0");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed captures are ignored, and the temp path is left as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TRACK_PHOTO:
                    File _file = new File(_trackPhotoPathTemp);
                    if (_file.exists()) {
                        long fileSize = _file.length();
                        // Size check in whole KiB by integer division: 1,100,000 bytes is 1074 >
                        // 1024 and is rejected with the file deleted, while 1,048,576 bytes is
                        // exactly 1024 and is kept.
                        if (fileSize / 1024 > 1024) {
                            onAlert("Image size is too large. Please reduce the camera resolution ! (max size = 1 MB)", R.color.alert_warning, false);
                            _file.delete();
                        } else {
                            _photoMarkings.add(_trackPhotoPathTemp);
                            _txtPhotoCount.setText(getString(R.string.total_photo) + ": " + (_photoMarkings.size()));
                        }
                    } else {
                        // The camera reported success but no file exists at the expected path.
                        onAlert(getResources().getString(R.string.form_browser_photo_error), R.color.alert_warning, false);
                    }
                    break;

            }

        }
    }

    /**
     * Draws cross-hair axes centred on a waypoint's recorded position for a drag. It resets the
     * camera rotation first and replaces any existing axes, so only one set is on the map.
     */
    public void onDrawAxisXY(LatLng _center) {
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
        // Half-length of each axis in screen pixels, turned into ground metres below.
        int SPAN = 250;
        int _color = ContextCompat.getColor(this, R.color.yellow_500);
        int _colorLine = ContextCompat.getColor(this, R.color.blue_500);
        // White axis lines on satellite and hybrid maps, yellow on the others.
        if (_googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || _googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            _color = ContextCompat.getColor(this, R.color.white);
        }
        // Icons are built only on the first call; later calls reuse them.
        onCreateIconAxis(ContextCompat.getColor(this, R.color.white_alpha), _colorLine, Global.typefaceApp);
        // axis half-length: ground distance covered by SPAN screen pixels
        Point _point = _googleMap.getProjection().toScreenLocation(_center);
        // The point 250 px below the centre on screen is mapped back to the ground, and its
        // distance from the centre becomes the axis half-length. If 250 px covers 40 m at the
        // current zoom, each arm reaches 40 m from the waypoint.
        Point pt = new Point(_point.x, _point.y + SPAN);
        LatLng _offsetPoint = _googleMap.getProjection().fromScreenLocation(pt);
        double _offsetDistance = Global.sphericalUtils.computeDistanceBetween(_offsetPoint, _center);
        List<LatLng> _posVertical = new ArrayList<LatLng>();
        // End points are placed at headings 0, 180, 90 and 270 at that same distance, so the arms
        // point north, south, east and west.
        LatLng _posTop = Global.sphericalUtils.computeOffset(_center, _offsetDistance, 0);
        LatLng _posBottom = Global.sphericalUtils.computeOffset(_center, _offsetDistance, 180);
        _posVertical.add(_posTop);
        _posVertical.add(_center);
        _posVertical.add(_posBottom);
        List<LatLng> _posHorizontal = new ArrayList<LatLng>();
        LatLng _posRight = Global.sphericalUtils.computeOffset(_center, _offsetDistance, 90);
        LatLng _posLeft = Global.sphericalUtils.computeOffset(_center, _offsetDistance, 270);
        _posHorizontal.add(_posRight);
        _posHorizontal.add(_center);
        _posHorizontal.add(_posLeft);
        // North keeps the default bottom-centre anchor, so its label sits above the top end. South
        // is anchored at its top, east at its left and west at its right, so every label sits just
        // outside its end.
        _mAxisNorth = _googleMap.addMarker(new MarkerOptions()
                .position(_posTop)
                .flat(true)
                .icon(_icMarkerNorth));
        _mAxisSouth = _googleMap.addMarker(new MarkerOptions()
                .position(_posBottom)
                .flat(true)
                .anchor(0.5f, 0.0f)
                .icon(_icMarkerSouth));
        _mAxisEast = _googleMap.addMarker(new MarkerOptions()
                .position(_posRight)
                .flat(true)
                .anchor(0.0f, 0.5f)
                .icon(_icMarkerEast));
        _mAxisWest = _googleMap.addMarker(new MarkerOptions()
                .position(_posLeft)
                .flat(true)
                .anchor(1.0f, 0.5f)
                .icon(_icMarkerWest));
        // Both axes are polylines through the centre at z 10000, recorded so onMarkerDragEnd and
        // the next onDrawAxisXY can remove them.
        _axisXTemp = _googleMap.addPolyline(new PolylineOptions().addAll(_posHorizontal).color(_color).width(getResources().getDimensionPixelSize(R.dimen.axis_line_width)).zIndex(10000f));
        _axisYTemp = _googleMap.addPolyline(new PolylineOptions().addAll(_posVertical).color(_color).width(getResources().getDimensionPixelSize(R.dimen.axis_line_width)).zIndex(10000f));
    }

    /**
     * Cached compass label icons, created once by onCreateIconAxis.
     */
    BitmapDescriptor _icMarkerSouth, _icMarkerEast, _icMarkerWest, _icMarkerNorth;

    /**
     * Builds each round label icon only while its field is null, so colours passed after the first
     * call have no effect. North always uses white text on red_alpha; south, east and west use the
     * given text and background colours.
     */
    public void onCreateIconAxis(int _bgColor, int _color, Typeface _typeface) {
        // Circle diameter and font size come from dimension resources, so the labels scale with
        // screen density.
        int CIRLCLE_SIZE = getResources().getDimensionPixelSize(R.dimen.axis_circle_size);
        int FONT_SIZE = getResources().getDimensionPixelSize(R.dimen.axis_font_size);
        if (_icMarkerNorth == null) {
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(ContextCompat.getColor(this, R.color.white))
                    .useFont(_typeface)
                    .width(CIRLCLE_SIZE)
                    .height(CIRLCLE_SIZE)
                    .fontSize(FONT_SIZE)
                    .endConfig()
                    .buildRound(getResources().getString(R.string.axis_north).toUpperCase(), ContextCompat.getColor(this, R.color.red_alpha));
            _icMarkerNorth = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromDrawable(drawable));
        }
        if (_icMarkerSouth == null) {
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(_color)
                    .useFont(_typeface)
                    .width(CIRLCLE_SIZE)
                    .height(CIRLCLE_SIZE)
                    .fontSize(FONT_SIZE)
                    .endConfig()
                    .buildRound(getResources().getString(R.string.axis_south).toUpperCase(), _bgColor);
            _icMarkerSouth = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromDrawable(drawable));
        }
        if (_icMarkerEast == null) {
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(_color)
                    .useFont(_typeface)
                    .width(CIRLCLE_SIZE)
                    .height(CIRLCLE_SIZE)
                    .fontSize(FONT_SIZE)
                    .endConfig()
                    .buildRound(getResources().getString(R.string.axis_east).toUpperCase(), _bgColor);
            _icMarkerEast = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromDrawable(drawable));
        }
        if (_icMarkerWest == null) {
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(_color)
                    .useFont(_typeface)
                    .width(CIRLCLE_SIZE)
                    .height(CIRLCLE_SIZE)
                    .fontSize(FONT_SIZE)
                    .endConfig()
                    .buildRound(getResources().getString(R.string.axis_west).toUpperCase(), _bgColor);
            _icMarkerWest = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromDrawable(drawable));
        }
    }
}
