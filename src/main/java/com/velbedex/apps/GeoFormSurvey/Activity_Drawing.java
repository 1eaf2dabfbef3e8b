/*
 * Lets the user mark plot vertices on a map, photograph the site and hand the result back to the
 * calling activity, while showing the live GPS position and the track recorded by the Tracking
 * service. Location fixes flow from GeoLocationManager through onLocationChange into the listener
 * the map registers via activate, and the map then calls onMyLocationChange. That callback redraws
 * the position marker, accuracy circle and coordinate panel, and mirrors the static track lists
 * kept by Tracking. Each waypoint is placed at the camera centre and kept as a Marker in
 * _waypointMarkings, whose order fixes the vertex order; onDrawDisplay turns that list into an
 * outline, a filled polygon, a perimeter and an area after every add, drag or delete. Confirming
 * completion encodes the vertex positions and serialises the photo paths into the result Intent,
 * while confirming exit deletes the photos taken in this session and finishes with no result.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.GpsSatellite;
import android.location.GpsStatus;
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

import androidx.core.app.ActivityCompat;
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
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps map objects, drawing state and panel views in fields so the map, location and click
 * callbacks registered on this instance can share them.
 */
public class Activity_Drawing extends Activity implements View.OnClickListener, LocationSource, OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GeoLocationManager.LocationEventListener {

    // region VARIABLE DECLARATION
    public static String KEY_BUNDLE = "KEY_BUNDLE";
    /**
     * Key inside the KEY_BUNDLE bundle for the LatLngBounds that onZoomInit frames first; without
     * that bundle a fixed default box is used.
     */
    public static String KEY_BUNDLE_BOUNDING_INIT = "KEY_BUNDLE_BOUNDING_INIT";
    /**
     * Extra holding the encoded vertex positions; onTrackingDone fills KEY_OUTPUT_TRACKLOG with
     * the same encoded string.
     */
    public static String KEY_OUTPUT_WAYPOINT = "KEY_OUTPUT_WAYPOINT";
    /**
     * Extra holding a JSON array string of absolute photo paths.
     */
    public static String KEY_OUTPUT_PHOTO = "KEY_OUTPUT_PHOTO";
    public static String KEY_OUTPUT_TRACKLOG = "KEY_OUTPUT_TRACKLOG";
    public static int REQUEST_CODE = 5432;
    /**
     * onTrackingDone sets this custom code instead of RESULT_OK, so a caller must compare
     * resultCode against this value; the exit path finishes without setting any result.
     */
    public static int RESULT_CODE = 2345;
    /**
     * Data tag set on track polylines so onTrackingResume can pick them out from the other
     * polylines on the map and remove them.
     */
    String TRACK_SEGMENT = "TRACK_SEGMENT";
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    int REQUEST_CODE_TRACK_PHOTO = 25251325;
    /**
     * _mapInitialised becomes true only when onMapReady finds the fragment view already laid out.
     */
    GoogleMap _googleMap; MapFragment _mapFragment; boolean _mapInitialised = false;
    /**
     * Listener handed over by the map in activate and cleared in deactivate; fixes from
     * _geoLocationManager are forwarded to it.
     */
    LocationSource.OnLocationChangedListener _onLocationChangedListener; GeoLocationManager _geoLocationManager;
    /**
     * _markerTemp and the four axis markers exist only while a waypoint is dragged and are removed
     * and nulled in onMarkerDragEnd.
     */
    Marker _directionMarker, _navigationMarker, _markerTemp, _mAxisNorth, _mAxisSouth, _mAxisEast, _mAxisWest;
    Circle _locationCircle; int _locationCircleRadius; Global _global; Circle _circleTemp;
    /**
     * _trackLog is the live track segment, _trackDraw the outline joining waypoints, and _lineTemp
     * and _trackDragDrop are guides shown during a drag.
     */
    Polyline _trackLog, _lineTemp, _trackDraw, _axisXTemp, _axisYTemp, _trackDragDrop; // DRAWING
    TextView _txtCompass, _txtProjection, _txtX, _txtY, _txtElevation, _txtAccuracy, _txtSpeed, _txtSatellite, _txtRadius, _txtTrackLarge;
    TextView _txtAreaDraw, _txtOffsetInfo, _txtPerimeterDraw, _txtPhotoCount, _txtWaypointCount; // DRAWING
    ImageView _imgCompass; View _layoutInfo, _layoutTracking; // DRAWING
    BitmapDescriptor _icMarkerNorth, _icMarkerSouth, _icMarkerEast, _icMarkerWest, _icMarkerWaypoint, _icMarkerWaypointFirst, _icMarkerWaypointLast, _icMarkerCenterMove, _icMarkerCapturePhoto; // DRAWING
    MaterialStyledDialog _dialogWaitInit; // DRAWING
    Polygon _plotDraw; // DRAWING
    /**
     * Absolute path the camera is told to write to; onActivityResult reads it back to confirm the
     * file exists.
     */
    String _trackPhotoPathTemp = "";
    int _colorGood, _colorWarning, _colorBad;
    /**
     * Absolute paths of photos confirmed on disk after capture; finishing needs at least one, and
     * a confirmed exit deletes them all.
     */
    ArrayList<String> _photoMarkings = new ArrayList<>(); // DRAWING
    /**
     * Waypoint markers in vertex order; list position, not creation order, sets the polygon order,
     * titles and gids once onDrawDisplay runs.
     */
    ArrayList<Marker> _waypointMarkings = new ArrayList<>(); // DRAWING

    // endregion

    // region OVERRIDE METHOD
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);
        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView().getRootView(), Global.typefaceApp);
        _global = new Global();
        // Views are bound first because later location and map callbacks write to these fields.
        onInitViewControl();
        onInitMapView();
        // Registers this activity as both Context and LocationEventListener; fixes begin only when
        // onResume calls start.
        _geoLocationManager = new GeoLocationManager(this, this);
        // Stops a Tracking service left running by an earlier session; tracking is started again
        // only through onTrackingStarting.
        onTrackingStopping();
    }

    @Override protected void onResume() {
        super.onResume();
        // Paired with stop in onPause so location updates run only while the activity is in the
        // foreground.
        _geoLocationManager.start();
        // Reapplies base map, tile layers and radius from preferences on every resume, so changes
        // made on other screens take effect on return; it does nothing until the map is ready.
        onSettingMap();
        // Rebuilds the whole recorded track from the service's static lists, since the map lines
        // may be stale after the activity was away.
        if (Tracking._isTracking) onTrackingResume();
        // Strips ": " from the projection name because the label already adds its own ": "
        // separator.
        _txtProjection.setText(getResources().getString(R.string.prj_name) + ": " + Global.mapProjection.getF_name().replace(": ", ""));
    }

    @Override protected void onPause() {
        super.onPause();
        _geoLocationManager.stop();
    }

    @Override protected void onDestroy() {
        // Stops background tracking before the activity is torn down.
        onTrackingStopping();
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        // Back goes through the same confirmation as the toolbar arrow instead of finishing at
        // once.
        onExit();
    }

    /**
     * Only the camera request is handled; a cancelled capture or any other request code is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TRACK_PHOTO) {
            // Check Photo Exists...
            if (new File(_trackPhotoPathTemp).exists()) {
                // The camera can report success without writing the file, so the path is kept only
                // when the file exists, and the shown count is the list size.
                _photoMarkings.add(_trackPhotoPathTemp);
                _txtPhotoCount.setText(getString(R.string.total_photo) + ": " + _photoMarkings.size());
            } else
                onAlert(getResources().getString(R.string.form_browser_photo_error), R.color.alert_warning, false);
        }
    }
    // endregion

    // region MAP VIEW INITIALIZATION
    public void onInitMapView() {
        // If the fragment is absent, onMapReady never runs and _googleMap stays null, which the
        // zoom helpers report as map not ready.
        _mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment);
        if (_mapFragment != null) _mapFragment.getExtendedMapAsync(this);
    }
    // endregion

    // region VIEW CONTROL INITIALIZATION
    public void onInitViewControl() {
        // 1. Toolbar & Map Control
        ImageView _imgBack = (ImageView) findViewById(R.id.imgBack);
        // Each toolbar control gets a 50 dp white icon and routes its clicks to onClick.
        _imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.white).sizeDp(50));
        _imgBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText(getResources().getString(R.string.app_name_drawing));
        ImageView _imgInfo = (ImageView) findViewById(R.id.imgInfo);
        _imgInfo.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_down_bold_circle_outline).colorRes(R.color.white).sizeDp(50));
        _imgInfo.setOnClickListener(this);
        ImageView _imgRotate = (ImageView) findViewById(R.id.imgRotate);
        _imgRotate.setImageDrawable(new IconDrawable(this, MaterialIcons.md_3d_rotation).colorRes(R.color.white).sizeDp(50));
        _imgRotate.setOnClickListener(this);
        // Hidden until the camera is rotated or tilted; onCameraChange shows it.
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

        // 2. Location Info
        _txtCompass = (TextView) findViewById(R.id.txtCompass);
        // The compass views stay hidden; the satellite text is shown only after onSatelliteStatus
        // has counts to report.
        _txtCompass.setVisibility(View.GONE);
        _imgCompass = (ImageView) findViewById(R.id.imgCompass);
        _imgCompass.setVisibility(View.GONE);
        _txtProjection = (TextView) findViewById(R.id.txtProjection);
        _txtX = (TextView) findViewById(R.id.txtX);
        _txtY = (TextView) findViewById(R.id.txtY);
        _txtElevation = (TextView) findViewById(R.id.txtElevation);
        _txtAccuracy = (TextView) findViewById(R.id.txtAccuracy);
        _txtSpeed = (TextView) findViewById(R.id.txtSpeed);
        _txtSatellite = (TextView) findViewById(R.id.txtSatellite);
        _txtSatellite.setVisibility(View.GONE);
        _txtRadius = (TextView) findViewById(R.id.txtRadius);
        _layoutInfo = findViewById(R.id.layoutInfo);

        // 3. Drawing Info
        _txtTrackLarge = (TextView) findViewById(R.id.txtTrackLarge);
        _txtWaypointCount = (TextView) findViewById(R.id.txtWaypointCount);
        // Counters start at zero and are rewritten by onMarkingPoint, onMarkerDelete,
        // onActivityResult and onDrawDisplay.
        _txtWaypointCount.setText(getString(R.string.total_waypoint) + ": 0");
        _txtPhotoCount = (TextView) findViewById(R.id.txtPhotoCount);
        _txtPhotoCount.setText(getString(R.string.total_photo) + ": 0");
        _txtPerimeterDraw = (TextView) findViewById(R.id.txtPerimeterDraw);
        _txtPerimeterDraw.setText(getString(R.string.perimeter) + ": 0");
        _txtAreaDraw = (TextView) findViewById(R.id.txtAreaDraw);
        _txtAreaDraw.setText(getString(R.string.area) + ": 0");
        // Shown only while a waypoint is being dragged.
        _txtOffsetInfo = (TextView) findViewById(R.id.txtOffsetInfo);
        _layoutTracking = findViewById(R.id.layoutTracking);

        // 4. Action Buttons
        FloatingActionButton _fabMarking = (FloatingActionButton) findViewById(R.id.fabMarking);
        // The three action buttons send marking, photo capture and done clicks to onClick.
        _fabMarking.setImageDrawable(new IconDrawable(this, MaterialCustomIcons.mdi_custom_map_marker_plus).colorRes(R.color.red_500).actionBarSize());
        _fabMarking.setOnClickListener(this);
        FloatingActionButton _fabCapturing = (FloatingActionButton) findViewById(R.id.fabCapturing);
        _fabCapturing.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_camera).colorRes(R.color.blue_500).actionBarSize());
        _fabCapturing.setOnClickListener(this);
        FloatingActionButton _fabDone = (FloatingActionButton) findViewById(R.id.fabDone);
        _fabDone.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_checkbox_marked_circle_outline).colorRes(R.color.green_500).actionBarSize());
        _fabDone.setOnClickListener(this);

        // 5. Accuracy Colors
        _colorGood = ContextCompat.getColor(this, R.color.white);
        // Colours for the accuracy bands used in onLocationDisplay: white up to 10 m, yellow above
        // 10 and below 30 m, red otherwise.
        _colorWarning = ContextCompat.getColor(this, R.color.yellow_500);
        _colorBad = ContextCompat.getColor(this, R.color.red_500);
    }
    // endregion

    // region MAP VIEW EVENT
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Runs on every camera move; the rotate button is visible while bearing or tilt is
        // non-zero, and its icon turns with the bearing, so a bearing of 45 turns it 45 degrees.
        View _viewRotate = findViewById(R.id.imgRotate);
        if (cameraPosition.bearing != 0 || cameraPosition.tilt != 0) _viewRotate.setVisibility(View.VISIBLE);
        else _viewRotate.setVisibility(View.GONE);
        _viewRotate.setRotation(cameraPosition.bearing);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only waypoint markers open the delete confirmation; taps on other markers' info windows
        // do nothing.
        if (marker.getData() instanceof ObjectWaypoint) onMarkerDelete(marker);
    }

    @Override
    public void onMapLoaded() {
        // The two fixed label markers are added once the map has finished loading.
        onMarkerDefaultCreate();
    }

    /**
     * Builds the waypoint and vertex icons first because the drag and marking handlers use them,
     * then configures the map and registers this activity for each map event; the built-in
     * location button, zoom controls and compass are off because toolbar icons replace them.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // 1. Waypoint Icon
        _icMarkerWaypointFirst = BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_blue);
        _icMarkerWaypoint = BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_green);
        _icMarkerWaypointLast = BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_red);
        // The vertex bitmap marks a dragged waypoint's stored position; the photo-capture bitmap
        // is built here as well.
        Bitmap bmpVertex = _global.createBitmapFromShape(this, R.dimen.vertex_polygon, R.drawable.ic_polygon_vertex);
        _icMarkerCenterMove = BitmapDescriptorFactory.fromBitmap(bmpVertex);
        bmpVertex = _global.createBitmapFromShape(this, R.dimen.vertex_capture_photo, R.drawable.ic_capture_waypoint);
        _icMarkerCapturePhoto = BitmapDescriptorFactory.fromBitmap(bmpVertex);

        // 2. Setting GoogleMap
        _googleMap = googleMap;
        _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        _googleMap.setMyLocationEnabled(true);
        _googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        _googleMap.getUiSettings().setZoomControlsEnabled(false);
        _googleMap.getUiSettings().setCompassEnabled(false);
        _googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        _googleMap.getUiSettings().setAllGesturesEnabled(true);
        _googleMap.getUiSettings().setMapToolbarEnabled(false);
        _googleMap.setBuildingsEnabled(true);

        // 3. Event...
        _googleMap.setLocationSource(this);
        // With this activity as LocationSource, the blue dot and onMyLocationChange are driven by
        // GeoLocationManager fixes instead of the map's own provider.
        _googleMap.setInfoWindowAdapter(new InfoWindow(this));
        _googleMap.setOnMapLoadedCallback(this);
        _googleMap.setOnMyLocationChangeListener(this);
        _googleMap.setOnCameraChangeListener(this);
        _googleMap.setOnInfoWindowClickListener(this);
        _googleMap.setOnMarkerClickListener(this);
        _googleMap.setOnMapClickListener(this);
        _googleMap.setOnMarkerDragListener(this);

        // 4. Initial camera position
        _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(32.051600, -78.925000), 3.0f));
        _googleMap.setOnMapLoadedCallback(this);

        // 5. Setting Map View Initialised
        if (_mapFragment != null && _mapFragment.getView() != null && _mapFragment.getView().getRight() > 0) {
            // newLatLngBounds with padding throws on a map that has no size yet, so the initial
            // framing runs only when the fragment view already has a width.
            onZoomInit();
            _mapInitialised = true;
        } else {
            _mapInitialised = false;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true for the position markers consumes the tap, so the map neither centres on
        // them nor opens an info window; other markers return false and get the default behaviour.
        if (marker.getData() instanceof String) {
            String markerData = (String) marker.getData();
            if (markerData.equals("DIRECTION_VIEW"))
                return true;
            else if (markerData.equals("NAVIGATION_VIEW"))
                return true;
        }
        else if (marker.getData() instanceof ObjectWaypoint && marker.isDraggable())
            onMessage(getString(R.string.drag_and_drop_to_move_point), AppMsg.STYLE_PRIMARY_LONG);
        // Position-marker taps return before this point, so they play no click sound.
        _global.onSound(this, R.raw.sound_click);
        return false;
    }
    // endregion

    // region MARKER DRAG
    @Override
    public void onMarkerDragStart(Marker marker) {
        // Sound and vibration play for any dragged marker, but guides are drawn only for
        // waypoints.
        _global.onSound(this, R.raw.sound_drag);
        _global.onVibrate(this, 100);
        if (marker.getData() instanceof ObjectWaypoint) {
            ObjectWaypoint waypointObj = (ObjectWaypoint) marker.getData();
            // 1. Vẽ marker point tại vị trí vertex
            if (_markerTemp != null) _markerTemp.remove();
            // Centre-anchored on the position stored in the waypoint object, which dragging does
            // not change, so it stays put as the marker moves.
            MarkerOptions Markerst = new MarkerOptions().icon(_icMarkerCenterMove).anchor(0.5f, 0.5f).draggable(false).position(waypointObj.toLatLng());
            _markerTemp = _googleMap.addMarker(Markerst);
            // 2. Vẽ line direction increase tại vị trí vertex
            if (_lineTemp != null) _lineTemp.remove();
            // Blue line from that stored position to the marker; onMarkerDrag stretches it to show
            // the offset.
            _lineTemp = _googleMap.addPolyline(new PolylineOptions().add(waypointObj.toLatLng()).add(marker.getPosition()).zIndex(50000f)
                    .color(ContextCompat.getColor(this, R.color.blue_500))
                    .width(getResources().getDimensionPixelSize(R.dimen.tracklog_width)));

            // 3. Draw line from the previous waypoint
            if (_trackDragDrop != null) _trackDragDrop.remove();
            // With a single waypoint there is no neighbour, so no yellow line is drawn.
            if (_waypointMarkings.size() > 1) {
                List<LatLng> pts = new ArrayList<>();
                // Takes the previous marker in list order; for the first marker, 0 minus 1 is
                // clamped to 0, so the line starts and ends on the marker itself.
                LatLng latlngSelected = _waypointMarkings.get(Math.max(_waypointMarkings.indexOf(marker) - 1, 0)).getPosition();
                pts.add(latlngSelected);
                pts.add(marker.getPosition());
                _trackDragDrop = _googleMap.addPolyline(new PolylineOptions().color(ContextCompat.getColor(this, R.color.yellow_500))
                        .width(getResources().getDimensionPixelSize(R.dimen.tracklog_width)).zIndex(500002f).visible(true).addAll(pts));
            }
            // Draws a compass cross centred on the stored waypoint position.
            onDrawAxisXY(waypointObj.toLatLng());
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // Runs on each drag step; lines are updated in place with setPoints rather than added
        // again, and onDrawDisplay reads live marker positions so the polygon follows the drag.
        if (marker.getData() instanceof ObjectWaypoint) {

            // 3. Draw line from the previous waypoint
            if (_waypointMarkings.size() > 1) {
                // Skipped when drag start created no yellow line.
                if (_trackDragDrop != null) {
                    List<LatLng> pts = new ArrayList<>();
                    LatLng latlngSelected = _waypointMarkings.get(Math.max(_waypointMarkings.indexOf(marker) - 1, 0)).getPosition();
                    pts.add(latlngSelected);
                    pts.add(marker.getPosition());
                    _trackDragDrop.setPoints(pts);
                }
            }

            // 2. Cap nhat Polyline Draw with Marker Drag
            ObjectWaypoint waypointObj = (ObjectWaypoint) marker.getData();
            if (_lineTemp != null) {
                List<LatLng> pts = new ArrayList<>();
                pts.add(waypointObj.toLatLng());
                pts.add(marker.getPosition());
                _lineTemp.setPoints(pts);
                // Offset of the marker from its stored position, in metres, together with its
                // heading in degrees.
                double distanceOffset = Global.sphericalUtils.computeDistanceBetween(waypointObj.toLatLng(), marker.getPosition());
                double headingOffset = Global.sphericalUtils.computeHeading(waypointObj.toLatLng(), marker.getPosition());
                // computeHeading returns -180 to 180; adding 360 to negatives gives a 0 to 360
                // azimuth, so -90 becomes 270.
                if (headingOffset < 0.0) headingOffset += 360.0;
                _txtOffsetInfo.setVisibility(View.VISIBLE);
                // Below 1000 m the distance is shown in metres; otherwise it is divided by 1000,
                // so 1534 m becomes 1.534 before onDround to one place with a km label, and the
                // azimuth is truncated to whole degrees.
                if (distanceOffset < 1000)
                    _txtOffsetInfo.setText(getString(R.string.distance) + ": " + Global.mathUtils.onDround(distanceOffset, 1) + " (m), " + getString(R.string.azimuth) + ": " + (int) headingOffset + "°");
                else
                    _txtOffsetInfo.setText(getString(R.string.distance) + ": " + Global.mathUtils.onDround(distanceOffset / 1000.0, 1) + " (km), " + getString(R.string.azimuth) + ": " + (int) headingOffset + "°");


            }

            // 1. Cap nhat Polygon Draw with Drag Marker
            onDrawDisplay();
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The pop sound plays for any marker; cleanup runs only for waypoints.
        _global.onSound(this, R.raw.sound_pop);
        if (marker.getData() instanceof ObjectWaypoint) {
            // 1. Remove Polyline Drag Drop
            if (_trackDragDrop != null) {
                // Every temporary object is removed and its field nulled so the next drag start
                // and onDrawAxisXY begin from empty.
                _trackDragDrop.remove();
                _trackDragDrop = null;
            }
            // 2. Xoa Marker Temp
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
            // 3. Xoa Axis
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
            //4. Xoa offset display
            _txtOffsetInfo.setVisibility(View.GONE);
            _txtOffsetInfo.setText("");
            //5. Refresh Display Info
            onDrawDisplay();
        }
    }
    // endregion

    // region MAP/LOCATION CONTROL EVENT
    @Override
    public void onMyLocationChange(Location location){
        // 1. Hiển thị vị trí hiện tại
        onLocationDisplay(location);

        // 2. Cập nhật Tracking
        onTrackingRunning();
        // Once a fix reports accuracy under 30 m while the wait dialog is showing, the dialog
        // closes and the tracking service starts; for example, 28 m starts it and 30 m keeps
        // waiting. With no dialog showing, tracking is not started here.
        if (location.hasAccuracy() && location.getAccuracy() < 30.0f && _dialogWaitInit != null) {
            _dialogWaitInit.dismiss();
            _dialogWaitInit = null;
            onTrackingStarting();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 1.1 OnClick - Kết thúc form & return data...
            case R.id.imgBack: onExit(); break;
            // Toggles the info panel, and the arrow icon flips to show which way the panel will
            // move next.
            case R.id.imgInfo:
                View _viewInfo = findViewById(R.id.layoutInfo);
                if (_viewInfo.getVisibility() == View.VISIBLE) {
                    _viewInfo.setVisibility(View.GONE);
                    ImageView _imgInfo = (ImageView) findViewById(R.id.imgInfo);
                    _imgInfo.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_up_bold_circle_outline).colorRes(R.color.white).sizeDp(50));
                } else {
                    _viewInfo.setVisibility(View.VISIBLE);
                    ImageView _imgInfo = (ImageView) findViewById(R.id.imgInfo);
                    _imgInfo.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_down_bold_circle_outline).colorRes(R.color.white).sizeDp(50));
                }
                break;
            // 1.2 OnClick - Điều khiển Map
            case R.id.imgZoomIn: onZoomLevel(_googleMap.getCameraPosition().zoom + 1.0f); break;
            // Zoom buttons step one level from the current zoom through onZoomLevel, keeping
            // bearing and tilt.
            case R.id.imgZoomOut: onZoomLevel(_googleMap.getCameraPosition().zoom - 1.0f); break;
            case R.id.imgLocation: onZoomLocation(); break;
            case R.id.imgRotate: onZoomRefresh(); break;
            // 1.3 OnClick - tracking
            case R.id.fabMarking: onMarkingPoint(); break;
            case R.id.fabCapturing: onMarkingPhoto(); break;
            case R.id.fabDone:
                // Finishing needs at least one photo; the Done button itself is shown only once
                // three waypoints exist.
                if (_photoMarkings.size() > 0) onTrackingDone();
                else onAlert(getString(R.string.min_photo_requirement), R.color.alert_warning, false);
                break;
        }
    }
    // endregion

    // region CUSTOM METHOD
    private void onMarkerDefaultCreate(){
        // Adds two non-draggable, unclustered text markers at fixed coordinates, tagged with the
        // string "VN"; tapping them falls through onMarkerClick with the default behaviour.
        if (_googleMap != null) {
            IconGenerator gen = new IconGenerator(this, IconGenerator.LAYOUT_VN);
            _googleMap.addMarker(new MarkerOptions().position(new LatLng(16.3412256, 112.0605468)).title("Quần Đảo Hoàng Sa\n(Đà Nẵng - Việt Nam)").anchor(0.5f, 0.5f).draggable(false).clusterGroup(ClusterGroup.NOT_CLUSTERED).icon(BitmapDescriptorFactory.fromBitmap(gen.makeIcon("Hoàng Sa\nViệt Nam"))).data("VN"));
            _googleMap.addMarker(new MarkerOptions().position(new LatLng(9.6873985, 115.0048828)).title("Quần Đảo Trường Sa\n(Khánh Hòa - Việt Nam)").anchor(0.5f, 0.5f).draggable(false).clusterGroup(ClusterGroup.NOT_CLUSTERED).icon(BitmapDescriptorFactory.fromBitmap(gen.makeIcon("Trường Sa\nViệt Nam"))).data("VN"));
        }
    }

    /**
     * Frames the start area with no padding, using the caller's bounds when a KEY_BUNDLE bundle is
     * supplied and the fixed box otherwise; both finish and cancel call onSettingMap, so layers
     * are applied after the animation.
     */
    private void onZoomInit() {
        LatLng southwest = new LatLng(6f, 101f);
        LatLng northeast = new LatLng(24f, 118f);
        Bundle _bundle = getIntent().getParcelableExtra(KEY_BUNDLE);
        LatLngBounds boundBoundingInit = new LatLngBounds(southwest, northeast);
        if (_bundle != null) boundBoundingInit = _bundle.getParcelable(KEY_BUNDLE_BOUNDING_INIT);
        if (_googleMap != null)
            _googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundBoundingInit, 0), new GoogleMap.CancelableCallback() {
                @Override public void onCancel() { onSettingMap(); } @Override public void onFinish() { onSettingMap(); }
            });
    }

    private void onZoomLocation() {
        // Needs both the map and a my-location fix; the zoom is raised to at least 18 and a deeper
        // zoom is kept, so 12 becomes 18 and 20 stays 20.
        if (_googleMap != null) {
            if (_googleMap.getMyLocation() != null) {
                // ZoomLevel: 1: Thế Giới; 5: Lục địa; 10: Thành phố; 15: Đường.; 20: Tòa nhà
                float _zoomLevel = _googleMap.getCameraPosition().zoom;
                if (_zoomLevel < 18f) _zoomLevel = 18f;
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(_googleMap.getMyLocation().getLatitude(), _googleMap.getMyLocation().getLongitude())).zoom(_zoomLevel).bearing(_googleMap.getCameraPosition().bearing).tilt(_googleMap.getCameraPosition().tilt).build();
                _googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            else onMessage(getResources().getString(R.string.msg_gps_not_available), AppMsg.STYLE_DANGER_MEDIUM);
        }
        else onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_DANGER_MEDIUM);
    }

    /**
     * Keeps target and zoom, zeroes bearing and tilt, and resets the button rotation at once
     * instead of waiting for onCameraChange.
     */
    private void onZoomRefresh() {
        if (_googleMap != null) {
            CameraPosition cp =new CameraPosition.Builder().target(_googleMap.getCameraPosition().target).zoom(_googleMap.getCameraPosition().zoom).bearing(0.0f).tilt(0.0f).build();
            _googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
            findViewById(R.id.imgRotate).setRotation(0.0f);
            onMessage(getResources().getString(R.string.msg_map_rotated_default), AppMsg.STYLE_PRIMARY_MEDIUM);
        }
        else onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
    }

    /**
     * Animated pan to the point that keeps zoom, bearing and tilt.
     */
    private void onZoomLatLng(LatLng latLng) {
        if (_googleMap != null) {
            CameraPosition _cameraPosition = new CameraPosition.Builder().target(latLng).zoom(_googleMap.getCameraPosition().zoom).bearing(_googleMap.getCameraPosition().bearing).tilt(_googleMap.getCameraPosition().tilt).build();
            _googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(_cameraPosition));
        }
        else onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
    }

    /**
     * This overload jumps without animation and also resets bearing and tilt.
     */
    private void onZoomLatLng(LatLng latLng, float zoomLevel) {
        if (_googleMap != null) {
            CameraPosition _cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoomLevel).bearing(0f).tilt(0f).build();
            _googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(_cameraPosition));
        }
        else onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
    }

    /**
     * Jumps without animation; the requested level is passed through unchanged, so any clamping is
     * done by the map.
     */
    private void onZoomLevel(float zoomLevel) {
        // 1: Thế Giới; 5: Lục địa; 10: Thành phố; 15: Đường.; 20: Tòa nhà
        if (_googleMap != null) {
            CameraPosition _cameraPosition = new CameraPosition.Builder().
                    target(_googleMap.getCameraPosition().target).
                    zoom(zoomLevel).
                    bearing(_googleMap.getCameraPosition().bearing).
                    tilt(_googleMap.getCameraPosition().tilt).build();
            _googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(_cameraPosition));
        }
        else onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
    }

    /**
     * Fits every given point with 80 dp of padding converted by getDpi; it needs at least one
     * point, since LatLngBounds.Builder.build throws on an empty builder.
     */
    private void onZoomBound(List<LatLng> latLngs) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : latLngs) builder.include(latLng);
        if (_googleMap != null) _googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Global.wizardUtils.getDpi(this, 80)));
        else onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
    }

    private void onZoomBound(LatLngBounds latLngBounds) {
        if (_googleMap != null) _googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, Global.wizardUtils.getDpi(this, 80)));
        else onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
    }

    /**
     * Centres on the marker at zoom 18 or deeper over 150 ms; both callbacks make the marker
     * visible and open its info window, so the window appears on the new view whether the move
     * finished or was cancelled.
     */
    private void onZoomMarker(final Marker marker) {
        if (_googleMap == null) return;
        float _zoomLevel = _googleMap.getCameraPosition().zoom;
        if (_zoomLevel < 18f) _zoomLevel = 18f;
        CameraPosition cameraPosition = new CameraPosition.Builder().target(marker.getPosition()).zoom(_zoomLevel).bearing(_googleMap.getCameraPosition().bearing).tilt(_googleMap.getCameraPosition().tilt).build();
        _googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 150, new GoogleMap.CancelableCallback() {
            @Override public void onCancel() { marker.setVisible(true); marker.showInfoWindow();} @Override public void onFinish() { marker.setVisible(true); marker.showInfoWindow(); }
        });
    }

    // endregion

    // region GEO LOCATION EVENT
    @Override
    public void onLocationChange(Location location) {
        // Fixes reach the map only between activate and deactivate; outside that window they are
        // dropped.
        if (_onLocationChangedListener != null) _onLocationChangedListener.onLocationChanged(location);
    }

    @Override
    public void onLocationError() {

    }

    @Override
    public void onLocationDisabled() {

    }

    @Override
    public void onSatelliteStatus(LocationManager locationManager) {
        // Counts every reported satellite and those used in the fix, so 7/12 means 7 of 12 in use;
        // the text is updated only while the info panel is open.
        if (locationManager != null) {
            // getGpsStatus needs fine-location permission, so without it an alert is shown and
            // nothing is counted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                onAlert(getString(R.string.location_permission), R.color.alert_danger, false);
                return;
            }
            GpsStatus status = locationManager.getGpsStatus(null);
            if (status == null) return;
            int _fixedSats = 0; int _maxSats = 0;
            for (GpsSatellite satellite : status.getSatellites()) {
                if (satellite.usedInFix()) _fixedSats++;
                _maxSats++;
            }
            View _viewInfo = findViewById(R.id.layoutInfo);
            if (_viewInfo.getVisibility() == View.VISIBLE) {
                _txtSatellite.setText(getResources().getString(R.string.satellite_view) + ": " + _fixedSats + "/" + _maxSats);
                _txtSatellite.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // The map calls this after setLocationSource, which enables the forwarding in
        // onLocationChange.
        _onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        _onLocationChangedListener = null;
    }
    // endregion

    // region MAP DISPLAY CONTROL EVENT
    private void onLocationDisplay(Location location) {
        // Creates the navigation marker and accuracy circle on the first fix and moves them
        // afterwards; the marker turns with the fix's bearing only when the fix has one.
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
            if (location.hasBearing()) _navigationMarker.setRotation(location.getBearing());
        }
        // The first circle has a blue stroke; later updates recolour it green on plain maps and
        // yellow on satellite or hybrid, and its radius comes from preferences, not from fix
        // accuracy.
        if (_locationCircle == null) {
            _locationCircle = _googleMap.addCircle(new CircleOptions()
            .center(_latLng).data("CIRCLE_MAP").radius(_locationCircleRadius)
            .strokeWidth(getResources().getDimensionPixelSize(R.dimen.location_circle_width))
            .strokeColor(ContextCompat.getColor(this, R.color.blue_500)).visible(true));
        } else {
            int _statusColor = ContextCompat.getColor(this, R.color.green_500);
            if (_googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || _googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
                _statusColor = ContextCompat.getColor(this, R.color.yellow_500);
            _locationCircle.setCenter(_latLng);
            _locationCircle.setStrokeColor(_statusColor);
            _locationCircle.setRadius(_locationCircleRadius);
            _locationCircle.setZIndex(10000f);
        }

        // Panel text is skipped while the panel is hidden, but the marker and circle above are
        // still updated.
        if (_layoutInfo.getVisibility() != View.VISIBLE) return;

        if (_txtProjection == null || _txtX == null || _txtY == null || _txtElevation == null || _txtAccuracy == null || _txtSpeed == null)
            return;

        // Bands: 10 m or better is good, above 10 and below 30 is a warning, 30 m or worse is bad;
        // for example, 12 m is a warning and 30 m is bad.
        if (location.getAccuracy() <= 10f) {
            _txtProjection.setTextColor(_colorGood);
            _txtX.setTextColor(_colorGood);
            _txtY.setTextColor(_colorGood);
            _txtElevation.setTextColor(_colorGood);
            _txtAccuracy.setTextColor(_colorGood);
            _txtSpeed.setTextColor(_colorGood);
            _txtSatellite.setTextColor(_colorGood);
            _txtRadius.setTextColor(_colorGood);
        } else  if (location.getAccuracy() > 10f && location.getAccuracy() < 30f) {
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

        // Values are truncated to whole units; the catch leaves the earlier text in place if a
        // conversion throws.
        try {
            // 1. Độ cao Altitude
            _txtElevation.setText(getResources().getString(R.string.prj_elevation) + ": " + (int)location.getAltitude() + " (m)");
            // 2. Độ chính xác Accuracy
            _txtAccuracy.setText(getResources().getString(R.string.prj_accuracy) + ": " + (int)location.getAccuracy() + " (m)");
            // 3. Tốc độ
            _txtSpeed.setText(getResources().getString(R.string.prj_speed) + ": " + (int)location.getSpeed() + " (m/s)");
            // 4. Toạ độ X, Y
            double[] wgsLLA = new double[3];
            wgsLLA[0] = location.getLatitude(); wgsLLA[1] = location.getLongitude();
            wgsLLA[2] = location.getAltitude();
            // The branch follows the projection type in Global.mapProjection: both VN2000 variants
            // return metre arrays truncated to int, UTM returns preformatted strings, and lat/lng
            // goes through onDround to 7 places; any other type leaves X and Y unchanged.
            if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_NB2000) {
                double[] _result = Global.geoTransformer.Trans_WGS84_LL_To_VN2000_UTM_He_Noi_Bo(wgsLLA[0], wgsLLA[1], Global.mapProjection.getF_meridian(), Global.mapProjection.getF_k());
                _txtX.setText(getResources().getString(R.string.prj_x) + ": " + (int)_result[0] + " (m)");
                _txtY.setText(getResources().getString(R.string.prj_y) + ": " + (int)_result[1] + " (m)");
            }
            else if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_VN2000) {
                double[] _result = Global.geoTransformer.Trans_WGS84_LL_To_VN2000_UTM(wgsLLA[0], wgsLLA[1], Global.mapProjection.getF_meridian(), Global.mapProjection.getF_k());
                _txtX.setText(getResources().getString(R.string.prj_x) + ": " + (int)_result[0] + " (m)");
                _txtY.setText(getResources().getString(R.string.prj_y) + ": " + (int)_result[1] + " (m)");
            }
            else if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84UTM) {
                String[] _utm = Global.mapProjection.toWGS84UTM(location);
                _txtX.setText(getResources().getString(R.string.prj_x) + ": " + _utm[0] + " (m)");
                _txtY.setText(getResources().getString(R.string.prj_y) + ": " + _utm[1] + " (m)");
            }
            else if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84LL) {
                _txtX.setText(getResources().getString(R.string.prj_lat) + ": " + Global.mathUtils.onDround(location.getLatitude(), 7)+ "°");
                _txtY.setText(getResources().getString(R.string.prj_lng) + ": " + Global.mathUtils.onDround(location.getLongitude(), 7) + "°");
            }
        } catch (Exception ex){ }
    }
    // endregion

    // region CUSTOM DIALOG & MSG
    public void onAlert(String msg, final int headerColor, final boolean _isFinish) {
        // Not cancellable; its single button closes it and, when _isFinish is true, also finishes
        // the activity.
        MaterialStyledDialog _alertError = new MaterialStyledDialog(this).setIcon(R.drawable.ic_geosurvey).setCancelable(false)
                .withDialogAnimation(true, Duration.FAST).withDivider(true)
                .setHeaderColor(headerColor)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(msg)
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (_isFinish)
                            finish();
                    }
                }).build();
        _alertError.show();
    }
    public void onMessage(final String msg, AppMsg.Style msgStyle) {
        // Cancels queued messages first so the newest one replaces any still showing.
        AppMsg.cancelAll();
        AppMsg.makeText(this, msg, msgStyle).show();
    }

    /**
     * The exit button is enabled only while the checkbox is ticked; confirming deletes each photo
     * file from this session and finishes without setResult, so the caller receives
     * RESULT_CANCELED.
     */
    public void onExit() {
        LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View _view = factory.inflate(R.layout.item_confirm, null);
        final CheckBox _chkConfirm = (CheckBox) _view.findViewById(R.id.chbConfirm);
        final RippleView _btnConfirm = (RippleView) _view.findViewById(R.id.btnConfirm);
        _btnConfirm.setText(getResources().getString(R.string.app_exit));
        // Starts disabled and grey; ticking enables it in red, and unticking disables it again.
        _btnConfirm.setEnabled(false);
        _btnConfirm.setTextColor(ContextCompat.getColor(Activity_Drawing.this, R.color.grey_300));
        Global.fontManagerApp.markAsIconContainer(_view, Global.typefaceApp);
        final MaterialStyledDialog dialog = new MaterialStyledDialog(Activity_Drawing.this)
                .setIcon(R.drawable.ic_geosurvey).setHeaderColor(R.color.alert_warning).setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_confirm))
                .setDescription(getResources().getString(R.string.app_surveying_exit_msg))
                .setCustomView(_view)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    // The positive button carries the cancel label and only dismisses the dialog.
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();
        dialog.show();
        _chkConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    _btnConfirm.setEnabled(true);
                    _btnConfirm.setTextColor(ContextCompat.getColor(Activity_Drawing.this, R.color.red_500));
                } else {
                    _btnConfirm.setEnabled(false);
                    _btnConfirm.setTextColor(ContextCompat.getColor(Activity_Drawing.this, R.color.grey_300));
                }
            }
        });
        _btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Xoá hình ảnh không sử dụng
                for (String photoPath: _photoMarkings) {
                    // Missing files are skipped, and the return value of delete is ignored.
                    File photoFile = new File(photoPath);
                    if (photoFile.exists())
                        photoFile.delete();
                }
                finish();
            }
        });
    }

    /**
     * Stores a non-cancellable wait dialog in _dialogWaitInit; onMyLocationChange closes it and
     * starts tracking once accuracy is under 30 m, and its button closes the activity.
     */
    public void onWaitInit() {
        LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View _viewDialog = factory.inflate(R.layout.dialog_logging, null);
        _dialogWaitInit = new MaterialStyledDialog(this).setIcon(R.drawable.ic_geosurvey).setCancelable(false)
                .withDialogAnimation(true, Duration.FAST).withDivider(true).setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription("Đang khởi tạo chế độ khoanh vùng. Vui lòng chờ ít phút cho GPS ổn định...")
                .setCustomView(_viewDialog)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) { dialog.dismiss(); finish(); }
                }).build();
        _dialogWaitInit.show();
    }
    // endregion

    // region MAP EVENT
    public void onSettingMap() {
        // Rebuilds the map's appearance from preferences; existing tile overlays are removed first
        // so repeated calls from onResume and onZoomInit do not stack duplicates.
        if (_googleMap != null) {
            // 1. Setting XOA TOAN BO Offline MAP
            Collection<TileOverlay> tileOverlays = _googleMap.getTileOverlays();
            for (TileOverlay tileOverlay: tileOverlays) tileOverlay.remove();

            // 2. Setting Base Map, Hiển thị bản đồ số Việt Nam
            int _baseMap = PreferencesManager.getInt("PRE_KEY_BASE_MAP");
            // For the local base map the map's own tiles are turned off; if its file is missing,
            // it falls back to normal tiles and shows a message.
            if (_baseMap == BaseMap.BASE_MAP_VIET_NAM) {
                _googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                if (!new File(Global.pathVietnamMap).exists()) { _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); onMessage(getResources().getString(R.string.layer_err_vietnammap), AppMsg.STYLE_DANGER_MEDIUM); }
            } else {
                // Any other preference value is used directly as a map type, with hybrid when the
                // value is unset.
                _googleMap.setMapType(PreferencesManager.getInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_HYBRID));
            }

            // 3. Setting Offline Map, đường dẫn Layer file, cap nhat lai Offline Map
            _locationCircleRadius = PreferencesManager.getInt("PRE_KEY_LOCATION_RADIUS", 50);
            // The radius defaults to 50 m and is applied to the circle on the next fix.
            _txtRadius.setText(getResources().getString(R.string.prj_radius) + ": " + _locationCircleRadius + " (m)");
            try {
                // The layer config is a JSON array string that defaults to empty, which adds no
                // overlays.
                JSONArray _layers = new JSONArray(PreferencesManager.getString("PRE_KEY_OFFLINE_MAP", "[]"));
                int _zIndex = 1;
                // Walks the list backwards with z starting at 1, so earlier entries draw on top;
                // active layers A, B, C get z 3, 2, 1, and only layers actually added use up a z
                // value.
                for (int i = _layers.length() - 1; i >= 0; i--) {
                    JSONObject _jsonObject = _layers.getJSONObject(i);
                    if (_jsonObject.getBoolean(ObjectLayer.KEY_LAYER_ACTIVE)) {
                        String _layerPath = _jsonObject.getString(ObjectLayer.KEY_LAYER_PATH);
                        if (new File(_layerPath).exists()) {
                            try {
                                // Opening read-only and closing at once checks that the file is a
                                // readable SQLite database before MBTileProvider uses it; a
                                // failure shows the format alert and skips that layer.
                                SQLiteDatabase sqlDatabase = SQLiteDatabase.openDatabase(_layerPath, null, SQLiteDatabase.OPEN_READONLY);
                                if (sqlDatabase != null) {
                                    sqlDatabase.close();
                                    _googleMap.addTileOverlay(new TileOverlayOptions().zIndex(_zIndex).tileProvider(new MBTileProvider(_layerPath)));
                                    _zIndex++;
                                }
                                else onAlert(getResources().getString(R.string.err_format) + "\n\n\"" + _layerPath + "\"", R.color.alert_danger, false);
                            } catch (Exception ex) { onAlert(getResources().getString(R.string.err_format) + "\n\n\"" + _layerPath + "\"", R.color.alert_danger, false); }
                        }
                        else onAlert(getResources().getString(R.string.err_format) + "\n\n\"" + _layerPath + "\"", R.color.alert_danger, false);
                    }
                }
            } catch (JSONException e) { onAlert(getResources().getString(R.string.layer_err_config) + "\n\n\"" + e.getMessage() + "\"", R.color.alert_danger, false); }
        }
    }
    // endregion

    // region TRACKING
    public void onTrackingStarting() {
        // Vibrates, then starts the service; from then on its progress is read through static
        // fields of Tracking.
        _global.onVibrate(this, 200);
        startService(new Intent(this, Tracking.class));
    }

    public void onTrackingStopping() {
        // A stop is sent only when the service reports that it is tracking.
        if (Tracking._isTracking) stopService(new Intent(this, Tracking.class));
    }

    /**
     * Called on every fix; the live polyline is created lazily on first use.
     */
    public void onTrackingRunning() {
        if (Tracking._isTracking) {
            if (_trackLog == null) _trackLog = _googleMap.addPolyline(new PolylineOptions().color(Color.GREEN).width(getResources().getDimensionPixelSize(R.dimen.tracklog_width)).zIndex(50000f).data(TRACK_SEGMENT));
            // At least two points are needed to draw a segment.
            if (Tracking._tracklogSegment.size() > 1) {
                // Having more points drawn than the segment holds means the service began a new
                // segment, so a fresh polyline is started and the old one stays on the map; for
                // example, 40 drawn against 2 in the segment starts a new line.
                if (_trackLog.getPoints().size() > Tracking._tracklogSegment.size())
                    _trackLog = _googleMap.addPolyline(new PolylineOptions().color(Color.GREEN).width(getResources().getDimensionPixelSize(R.dimen.tracklog_width)).zIndex(50000f).data(TRACK_SEGMENT));
                _trackLog.setPoints(Tracking._tracklogSegment);
            }
            // Below 1000 m the length is shown in truncated metres; otherwise it is in km through
            // onDround to 2 places, so 2345 m gives 2.345 before rounding.
            if (Tracking._trackLength < 1000) _txtTrackLarge.setText(getString(R.string.track_length) + ": " + (int)Tracking._trackLength + " (m)");
            else _txtTrackLarge.setText(getString(R.string.track_length) + ": " + Global.mathUtils.onDround(Tracking._trackLength / 1000.0, 2) + " (km)");
        }
    }

    /**
     * Removes every polyline tagged TRACK_SEGMENT, then redraws finished segments, raw data,
     * smoothed data and the current segment from Tracking, and gives _trackLog a fresh empty line
     * for onTrackingRunning to fill; does nothing before the map is ready.
     */
    public void onTrackingResume() {
        if (_googleMap != null) {
            // 1. Reset toan bo track
            Collection<Polyline> polylines = _googleMap.getPolylines();
            for (Polyline polyline: polylines) {
                if (polyline.getData() instanceof String) {
                    String polylineData = (String) polyline.getData();
                    if (polylineData.equals(TRACK_SEGMENT))
                        polyline.remove();
                }
            }

            // 2. Ve lai toan bo map
            if (Tracking._isTracking) {
                int trackWidth = getResources().getDimensionPixelSize(R.dimen.tracklog_width);
                // Redrawn lines use z 5000, below the 50000 used for lines created in
                // onTrackingRunning.
                _trackLog = _googleMap.addPolyline(new PolylineOptions().color(Color.GREEN).width(trackWidth).zIndex(5000).data(TRACK_SEGMENT));
                if (Tracking._trackListAll.size() > 0) {
                    for (List<LatLng> pts: Tracking._trackListAll)
                        _googleMap.addPolyline(new PolylineOptions().color(Color.GREEN).width(trackWidth).addAll(pts).zIndex(5000).data(TRACK_SEGMENT));
                }
                if (Tracking._tracklogData.size() > 0)
                    _googleMap.addPolyline(new PolylineOptions().color(Color.GREEN).width(trackWidth).addAll(Tracking._tracklogData).zIndex(5000).data(TRACK_SEGMENT));
                if (Tracking._tracklogSmooth.size() > 0)
                    _googleMap.addPolyline(new PolylineOptions().color(Color.GREEN).width(trackWidth).addAll(Tracking._tracklogSmooth).zIndex(5000).data(TRACK_SEGMENT));
                if (Tracking._tracklogSegment.size() > 0)
                    _googleMap.addPolyline(new PolylineOptions().color(Color.GREEN).width(trackWidth).addAll(Tracking._tracklogSegment).zIndex(5000).data(TRACK_SEGMENT));
            }
        }
    }

    /**
     * Asks first; on confirm the camera writes to a time-named file in Global.pathDirTemp shared
     * through FileProvider, whose authority string must match the provider declared for the
     * package.
     */
    public void onMarkingPhoto() {
        final MaterialStyledDialog dialog = new MaterialStyledDialog(Activity_Drawing.this).setIcon(R.drawable.ic_geosurvey).setCancelable(false)
                .withDialogAnimation(true, Duration.FAST).withDivider(true).setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getString(R.string.do_you_want_to_take_photo))
                .setPositive(getString(R.string.take_photo), new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                        // 1. Reset
                        _trackPhotoPathTemp = "";
                        // 2. Up Hinh anh
                        File photoFile = new File(Global.pathDirTemp, Global.wizardUtils.getPhotoNow() + ".jpg");
                        _trackPhotoPathTemp = photoFile.getAbsolutePath(); // path where the captured photo will be saved
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".MyFileProvider", photoFile));
                        // The outcome arrives in onActivityResult under REQUEST_CODE_TRACK_PHOTO.
                        startActivityForResult(intent, REQUEST_CODE_TRACK_PHOTO);
                    }
                }).setNeutral(getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) { }
                }).build();
        dialog.show();
    }

    /**
     * Places a waypoint at the camera centre, not at the GPS fix, so the user pans the map to the
     * spot first.
     */
    public void onMarkingPoint() {
        if (_googleMap != null) {
            LatLng currentPoint = _googleMap.getCameraPosition().target;
            // 1.1 Tạo waypoint
            ObjectWaypoint waypointObj = new ObjectWaypoint();
            // The gid and title are provisional; onDrawDisplay renumbers both from list position
            // right after.
            waypointObj.setGid(_waypointMarkings.size() + 1);
            waypointObj.setName(getString(R.string.waypoint));
            waypointObj.setAlt(0);
            waypointObj.setDate(_global.getNow());
            waypointObj.setJson("");
            waypointObj.setLat(currentPoint.latitude);
            waypointObj.setLng(currentPoint.longitude);
            // 1.2 Ve lai marker
            MarkerOptions markerst = new MarkerOptions().draggable(true).icon(_icMarkerWaypoint)
                    .position(currentPoint).title("#" + _waypointMarkings.size()).data(waypointObj);
            Marker markerPoint = _googleMap.addMarker(markerst);
            // 1.3 Setting lai Icon
            for(Marker waypoint : _waypointMarkings) waypoint.setIcon(_icMarkerWaypoint);
            if (_waypointMarkings.size() > 0) markerPoint.setIcon(_icMarkerWaypointLast);
            _waypointMarkings.add(markerPoint);
            // 1.4 Update total waypoint
            _txtWaypointCount.setText(getString(R.string.total_waypoint) + ": " + _waypointMarkings.size());
            // 1.5 Refresh Polygon
            onDrawDisplay();
            // 1.6 Thong Bao diem da tao...
            onZoomMarker(markerPoint);
            // Done appears only at three waypoints, the fewest that form a polygon.
            if (_waypointMarkings.size() >= 3) findViewById(R.id.fabDone).setVisibility(View.VISIBLE);
            else findViewById(R.id.fabDone).setVisibility(View.GONE);
        } else onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
    }

    /**
     * On confirm the marker leaves both the list and the map, the counter and Done visibility are
     * refreshed, and onDrawDisplay renumbers the remaining vertices.
     */
    public void onMarkerDelete(final Marker marker){
        final MaterialStyledDialog dialog = new MaterialStyledDialog(Activity_Drawing.this).setIcon(R.drawable.ic_geosurvey).setCancelable(false)
                .withDialogAnimation(true, Duration.FAST).withDivider(true).setHeaderColor(R.color.alert_warning)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getString(R.string.do_you_want_to_delete_waypoint))
                .setPositive(getString(R.string.delete_waypoint), new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                        _waypointMarkings.remove(marker); // 1. Xoá points
                        marker.remove();
                        _txtWaypointCount.setText(getString(R.string.total_waypoint) + ": " + _waypointMarkings.size()); // 2. Update total waypoint
                        if (_waypointMarkings.size() >= 3) findViewById(R.id.fabDone).setVisibility(View.VISIBLE); // 3. Hien thi do hoan thanh
                        else findViewById(R.id.fabDone).setVisibility(View.GONE);
                        // Clears the service's last waypoint position once no waypoints remain.
                        if (_waypointMarkings.size() == 0) Tracking.lastWaypointPosition = null;
                        onDrawDisplay(); // 4. Refresh Polygon
                    }
                }).setNeutral(getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) { }
                }).build();
        dialog.show();
    }

    /**
     * Uses the same checkbox-gated confirmation as onExit, but the confirm button returns the
     * drawing to the caller.
     */
    public void onTrackingDone() {
        LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View _view = factory.inflate(R.layout.item_confirm, null);
        final CheckBox _chkConfirm = (CheckBox) _view.findViewById(R.id.chbConfirm);
        final RippleView _btnConfirm = (RippleView) _view.findViewById(R.id.btnConfirm);
        _btnConfirm.setText(getString(R.string.finish_tracklog));
        _btnConfirm.setEnabled(false);
        _btnConfirm.setTextColor(ContextCompat.getColor(Activity_Drawing.this, R.color.grey_300));
        Global.fontManagerApp.markAsIconContainer(_view, Global.typefaceApp);
        final MaterialStyledDialog dialog = new MaterialStyledDialog(Activity_Drawing.this)
                .setIcon(R.drawable.ic_geosurvey).setHeaderColor(R.color.alert_warning).setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_confirm))
                .setDescription(getResources().getString(R.string.app_surveying_done_msg))
                .setCustomView(_view)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) { dialog.dismiss(); }
                }).build();
        dialog.show();
        _chkConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    _btnConfirm.setEnabled(true);
                    _btnConfirm.setTextColor(ContextCompat.getColor(Activity_Drawing.this, R.color.red_500));
                } else {
                    _btnConfirm.setEnabled(false);
                    _btnConfirm.setTextColor(ContextCompat.getColor(Activity_Drawing.this, R.color.grey_300));
                }
            }
        });
        _btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent resultIntent = new Intent();
                List<LatLng> pointsList = new ArrayList<>();
                for (Marker marker: _waypointMarkings)
                    pointsList.add(marker.getPosition());
                // Current marker positions, including dragged ones, are encoded in list order into
                // one string with polyUtils; both the waypoint and tracklog extras receive it.
                String encodePoints = Global.polyUtils.encode(pointsList);
                resultIntent.putExtra(KEY_OUTPUT_WAYPOINT, encodePoints);
                resultIntent.putExtra(KEY_OUTPUT_TRACKLOG, encodePoints);
                // 2.3 Tạo danh sách Photo
                JSONArray photoJson = new JSONArray();
                // Photo paths are packed into a JSON array string.
                for (String photoPath: _photoMarkings) photoJson.put(photoPath);
                resultIntent.putExtra(KEY_OUTPUT_PHOTO, photoJson.toString());
                setResult(Activity_Drawing.RESULT_CODE, resultIntent);
                finish();
            }
        });
    }
    // endregion

    // region DRAWING EVENT
    public void onDrawDisplay(){
        // Numbering restarts at 1 on every call, so after deletions three markers become #1, #2,
        // #3 with gids 1 to 3.
        int index = 0;
        List<LatLng> pointsDraw = new ArrayList<>();
        for (Marker marker: _waypointMarkings) {
            index++;
            pointsDraw.add(marker.getPosition());
            marker.setTitle("#" + index);
            // Only the first marker's icon is set here; the others keep whatever icon
            // onMarkingPoint gave them.
            if (index == 1) marker.setIcon(_icMarkerWaypointFirst);
            // Cập nhật lại data
            ObjectWaypoint objectWaypoint = (ObjectWaypoint) marker.getData();
            objectWaypoint.setGid(index);
            marker.setData(objectWaypoint);
        }
        // 1. Ve Polyline
        if (pointsDraw.size() > 1) {
            // The outline needs two points and draws above the fill at z 500001; with fewer points
            // it is removed.
            if (_trackDraw == null) {
                int colorTrack = ContextCompat.getColor(this, R.color.orange_500);
                _trackDraw = _googleMap.addPolyline(new PolylineOptions().color(colorTrack).width(getResources().getDimensionPixelSize(R.dimen.tracklog_width)).visible(true).zIndex(500001f).addAll(pointsDraw));
            } else _trackDraw.setPoints(pointsDraw);
        } else {
            if (_trackDraw != null) {
                _trackDraw.remove();
                _trackDraw = null;
            }
        }
        // 2. Ve Polygon & Thong Tin
        if (pointsDraw.size() > 2) {
            // The polygon needs three vertices; its fill has no stroke because the outline
            // polyline draws the edges.
            if (_plotDraw == null) {
                int plotColor = ContextCompat.getColor(this, R.color.plot_fill_color);
                _plotDraw = _googleMap.addPolygon(new PolygonOptions().fillColor(plotColor).strokeWidth(0f).visible(true).zIndex(50000f).addAll(pointsDraw));
            } else _plotDraw.setPoints(pointsDraw);

            // Perimeter comes from the polygon's points: below 1000 m it is shown in metres,
            // otherwise in km to 2 places.
            double perimeter = Global.sphericalUtils.computeLength(_plotDraw.getPoints());
            if (perimeter < 1000) _txtPerimeterDraw.setText(getString(R.string.perimeter) + ": " + (int)perimeter + " (m)");
            else _txtPerimeterDraw.setText(getString(R.string.perimeter) + ": " + Global.mathUtils.onDround(perimeter / 1000.0, 2) + " (km)");

            // Area below 5000 m² is shown in m², otherwise in hectares, so 12500 m² shows as 1.25
            // ha.
            double area = Global.sphericalUtils.computeArea(_plotDraw.getPoints());
            if (area < 5000) _txtAreaDraw.setText(getString(R.string.area) + ": " + (int)area + " (m²)");
            else _txtAreaDraw.setText(getString(R.string.area) + ": " + Global.mathUtils.onDround(area / 10000.0, 2) + " (ha)");
        } else {
            if (_plotDraw != null) {
                _plotDraw.remove();
                _plotDraw = null;
            }
            // Below three vertices, both readouts are reset.
            _txtPerimeterDraw.setText(getString(R.string.perimeter) + ": 0");
            _txtAreaDraw.setText(getString(R.string.area) + ": ");
        }
    }

    /**
     * Called at drag start with the waypoint's stored position, and draws a north-south and
     * east-west cross there.
     */
    public void onDrawAxisXY(LatLng ptAxis){
        // 1. Reset lai Map
        onZoomRefresh();

        // 2. Xoa Axis Cu
        if (_axisXTemp != null) { _axisXTemp.remove(); _axisXTemp = null; }
        // The previous cross is cleared so only one exists at a time.
        if (_axisYTemp != null) { _axisYTemp.remove(); _axisYTemp = null; }
        if (_mAxisNorth != null) { _mAxisNorth.remove(); _mAxisNorth = null; }
        if (_mAxisSouth != null) { _mAxisSouth.remove(); _mAxisSouth = null; }
        if (_mAxisEast != null) { _mAxisEast.remove(); _mAxisEast = null; }
        if (_mAxisWest != null) { _mAxisWest.remove(); _mAxisWest = null; }

        // 3. Vẽ lại Axis mới
        int _statusColor = ContextCompat.getColor(this, R.color.yellow_500);
        // Lines are yellow on plain maps and white on satellite or hybrid.
        if (_googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || _googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
            _statusColor = ContextCompat.getColor(this, R.color.white);
        int _statusColorRim = ContextCompat.getColor(this, R.color.blue_500);
        // Label icons are built once and reused afterwards.
        onCreateIconAxis(ContextCompat.getColor(this, R.color.white_alpha), _statusColorRim, Global.typefaceApp);
        // Arm length is the ground distance covered by 250 screen pixels below the point at the
        // current zoom, so the cross keeps about the same screen size at any zoom; if 250 px spans
        // 120 m, each arm is 120 m.
        Point pScreen = _googleMap.getProjection().toScreenLocation(ptAxis);
        Point pAxis = new Point(pScreen.x, pScreen.y + 250) ;
        LatLng pFromOffset = _googleMap.getProjection().fromScreenLocation(pAxis);
        double _offsetDistance = Global.sphericalUtils.computeDistanceBetween(pFromOffset, ptAxis);
        List<LatLng> axisDraw = new ArrayList<>();
        // Arm ends come from computeOffset at headings 0, 180, 90 and 270 from the centre.
        LatLng ptAxisTop = Global.sphericalUtils.computeOffset(ptAxis, _offsetDistance, 0);
        LatLng ptAxisBottom = Global.sphericalUtils.computeOffset(ptAxis, _offsetDistance, 180);
        axisDraw.add(ptAxisTop); axisDraw.add(ptAxis); axisDraw.add(ptAxisBottom);

        List<LatLng> axisDraw90 = new ArrayList<>();
        LatLng ptAxisRight = Global.sphericalUtils.computeOffset(ptAxis, _offsetDistance, 90);
        LatLng ptAxisLeft = Global.sphericalUtils.computeOffset(ptAxis, _offsetDistance, 270);
        axisDraw90.add(ptAxisRight); axisDraw90.add(ptAxis); axisDraw90.add(ptAxisLeft);
        // Anchors put each label beyond its arm end: south by its top edge, east by its left edge,
        // west by its right edge, while north keeps the default bottom-centre anchor.
        _mAxisNorth = _googleMap.addMarker(new MarkerOptions().position(ptAxisTop).flat(true).icon(_icMarkerNorth));
        _mAxisSouth = _googleMap.addMarker(new MarkerOptions().position(ptAxisBottom).flat(true).anchor(0.5f, 0.0f).icon(_icMarkerSouth));
        _mAxisEast = _googleMap.addMarker(new MarkerOptions().position(ptAxisRight).flat(true).anchor(0f, 0.5f).icon(_icMarkerEast));
        _mAxisWest = _googleMap.addMarker(new MarkerOptions().position(ptAxisLeft).flat(true).anchor(1.0f, 0.5f).icon(_icMarkerWest));
        PolylineOptions polylineXOst = new PolylineOptions().addAll(axisDraw90).color(_statusColor).width(getResources().getDimensionPixelSize(R.dimen.axis_line_width)).zIndex(10000f);
        PolylineOptions polylineYOst = new PolylineOptions().addAll(axisDraw).color(_statusColor).width(getResources().getDimensionPixelSize(R.dimen.axis_line_width)).zIndex(10000f);
        _axisXTemp = _googleMap.addPolyline(polylineXOst); _axisYTemp = _googleMap.addPolyline(polylineYOst);
    }

    /**
     * Builds each round text icon only while its field is null, so later calls ignore new colours
     * or typeface; north always uses white text on red_alpha regardless of the parameters.
     */
    public void onCreateIconAxis(int bgColor, int textColor, Typeface typefaceAxis) {
        int _circleSize = getResources().getDimensionPixelSize(R.dimen.axis_circle_size);
        int _fontSize = getResources().getDimensionPixelSize(R.dimen.axis_font_size);
        if (_icMarkerNorth == null) {
            TextDrawable axisNorth = TextDrawable.builder().beginConfig().textColor(ContextCompat.getColor(this, R.color.white)).useFont(typefaceAxis).width(_circleSize).height(_circleSize).fontSize(_fontSize).endConfig().buildRound(getResources().getString(R.string.axis_north).toUpperCase(), ContextCompat.getColor(this, R.color.red_alpha));
            _icMarkerNorth = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromDrawable(axisNorth));
        }
        if (_icMarkerSouth == null) {
            TextDrawable axisSouth = TextDrawable.builder().beginConfig().textColor(textColor).useFont(typefaceAxis).width(_circleSize).height(_circleSize).fontSize(_fontSize).endConfig().buildRound(getResources().getString(R.string.axis_south).toUpperCase(), bgColor);
            _icMarkerSouth = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromDrawable(axisSouth));
        }
        if (_icMarkerEast == null) {
            TextDrawable axisEast = TextDrawable.builder().beginConfig().textColor(textColor).useFont(typefaceAxis).width(_circleSize).height(_circleSize).fontSize(_fontSize).endConfig().buildRound(getResources().getString(R.string.axis_east).toUpperCase(), bgColor);
            _icMarkerEast = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromDrawable(axisEast));
        }
        if (_icMarkerWest == null) {
            TextDrawable axisWest = TextDrawable.builder().beginConfig().textColor(textColor).useFont(typefaceAxis).width(_circleSize).height(_circleSize).fontSize(_fontSize).endConfig().buildRound(getResources().getString(R.string.axis_west).toUpperCase(), bgColor);
            _icMarkerWest = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromDrawable(axisWest));
        }
    }
    // endregion

    @Override
    public void onMapClick(LatLng latLng) {

    }
}
