/*
 * Runs the main map screen of a field survey app: stored survey objects appear as markers whose
 * data holds an ObjectWaypoint, ObjectPoint, ObjectPolygon or ObjectPolyline, and tapping one
 * opens a bottom-sheet menu for its type to edit, sync-toggle, rename, delete or navigate. Startup
 * runs onCreate, then onMapReady, then onZoomInit or onRestoreMapState, whose camera callback
 * opens onAlertInit. Its OK button reveals the controls, creates the clustering settings and
 * starts TaskLoadData. GPS and compass callbacks drive onLocationDisplay and onSensorChange, which
 * redraw overlays from shared fields such as _navigationTarget. New objects come from other
 * screens through onActivityResult and the MarkerSave methods, which write the database before
 * changing markers.
 */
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
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import com.velbedex.apps.GeoFormSurvey.Utility.Marker.AnimationExecutor;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.github.clans.fab.FloatingActionButton;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import org.json.JSONException;
import org.json.JSONObject;
import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import com.androidmapsextensions.Polygon;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.Point;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.velbedex.libs.FormWizard.Utility.Fonts.FlatTypefaceSpan;
import com.velbedex.apps.GeoFormSurvey.Utility.Icons.IconGenerator;
import com.velbedex.apps.GeoFormSurvey.Utility.Marker.ClusterProvider;
import com.velbedex.libs.FormWizard.Activity_File;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import android.Manifest;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import androidx.core.app.ActivityCompat;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.gms.maps.CameraUpdateFactory;
import java.util.Iterator;
import android.animation.IntEvaluator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.CircleOptions;
import com.androidmapsextensions.ClusterGroup;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import android.database.sqlite.SQLiteDatabase;
import com.androidmapsextensions.TileOverlay;
import com.androidmapsextensions.TileOverlayOptions;
import com.velbedex.apps.GeoFormSurvey.Fragment.BaseMap;
import com.velbedex.apps.GeoFormSurvey.Utility.Titles.MBTileProvider;
import com.velbedex.apps.GeoFormSurvey.Utility.Titles.ObjectLayer;
import java.io.File;
import org.json.JSONArray;
import androidx.annotation.NonNull;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.FormType;
import com.velbedex.libs.FormWizard.Activity_Wizard;
import android.text.Spanned;
import com.androidmapsextensions.PolygonOptions;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import com.velbedex.apps.GeoFormSurvey.Utility.Icons.TextDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;
import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.cocoahero.android.geojson.Geometry;
import com.cocoahero.android.geojson.MultiLineString;
import com.cocoahero.android.geojson.MultiPoint;
import com.cocoahero.android.geojson.MultiPolygon;
import com.cocoahero.android.geojson.Position;
import com.cocoahero.android.geojson.Ring;
import com.velbedex.apps.GeoFormSurvey.Utility.Marker.MarkerAdapter;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements LocationSource and the map, sensor, location, coordinate-dialog and layer-manager
 * listener interfaces itself, so every callback lands in this one activity and shares its fields.
 * Because onMapReady passes this activity as the location source, the map's my-location dot moves
 * only when GeoLocationManager reports through onLocationChange.
 */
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
    /**
     * White and yellow versions of the navigation arrow. onLocationDisplay uses white when the
     * heading to the target is within 10 degrees of the travel bearing, and yellow otherwise.
     */
    IconDrawable _iconImgNavGood, _iconImgNavWarning;
    /**
     * Holds the latest compass rotation. onSensorChange builds a new one for each reading instead
     * of reusing it.
     */
    Animation _animationComapss;
    /*
    - google map view object
    * */
    GoogleMap _googleMap;
    /**
     * Fragment looked up in onInitMapView. onMapReady checks the width of its view to decide
     * whether the first camera move can run at once.
     */
    MapFragment _mapFragment;
    /**
     * Set in onMapReady. It is true when the fragment view already had a width and onZoomInit ran
     * there, and false when onMapLoaded must call onZoomInit instead. Either way the first zoom
     * runs only once.
     */
    boolean _mapInitialised;
    /*
    - event Location Change
    * */
    OnLocationChangedListener _onLocationChangedListener;
    /*
    - nearby location distance
    * */
    Circle _locationCircle;
    /**
     * Radius in metres of the circle drawn around each fix. onSettingMap reads it from
     * PRE_KEY_LOCATION_RADIUS, defaulting to 50, and onLocationDisplay applies it on every fix, so
     * a changed preference shows on the next fix.
     */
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

    /**
     * _activeWaypoint keeps the marker being relocated between opening the coordinate dialog and
     * onFindDone. The four axis markers and _markerTemp exist only while a waypoint is dragged;
     * onMarkerDragEnd removes them and sets them to null.
     */
    Marker _activeWaypoint, _mAxisNorth, _mAxisSouth, _mAxisEast, _mAxisWest, _markerTemp;
    /**
     * Temporary overlays of a drag: the two axis arms drawn by onDrawAxisXY and the line from the
     * stored position to the dragged marker. Each is null whenever no drag is in progress.
     */
    Polyline _axisXTemp, _axisYTemp, _lineTemp;
    /**
     * Text colours for the info panel. onLocationDisplay picks one of them on every fix from the
     * reported accuracy.
     */
    int _colorGood, _colorWarning, _colorBad;

    /*
    - views object and show life cycle gps & compass
    * */
    ImageView _imgCompass, _imgNavigation;
    ImageView _imgFocus;
    TextView _txtNavigation;
    TextView _txtRadius;
    TextView _txtCompass, _txtSatelliteDesc;
    TextView _txtProjection, _txtElevation, _txtAccuracy, _txtSpeed, _txtAziuth, _txtSatellite;
    /**
     * Panel showing distance, azimuth and new coordinates. onMarkerDrag makes it visible and
     * onMarkerDragEnd hides it again.
     */
    View _layoutExtend;
    /**
     * Filled during a waypoint drag. onWaypointDragDrop copies their current text into its
     * confirmation message, so they must be written before the drag ends.
     */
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
    /**
     * Navigation overlays. onLocationDisplay creates each one lazily while _navigationTarget is
     * set, and removes and nulls it once the target is cleared. _navigationRadius is in metres and
     * onCameraChange also refreshes it.
     */
    Marker _navigationMarker;
    Circle _navigationCircle;
    int _navigationRadius;
    Polyline _navigationLine;
    /**
     * Endless animator that pulses _navigationCircle between zero and _navigationRadius. It is
     * created once, and later only cancelled and restarted, never set back to null.
     */
    ValueAnimator _navigationAnimator;

    /**
     * Heading marker kept at each fix. It is created hidden on the first fix, and only if the
     * device has a compass. The bottom menu toggles it and onSensorChange turns it.
     */
    Marker _directionMarker;
    /*
    - layout/cardview utility
    * */
    LinearLayout _layoutScale;

    /**
     * Tags given to the FindCoordinate dialogs and compared in onFindDone to route the chosen
     * coordinate. The values must stay distinct from one another.
     */
    String FC_TAG_WAYPOINT = "FC_TAG_WAYPOINT";
    String FC_TAG_WAYPOINT_RELOCATION = "FC_TAG_WAYPOINT_RELOCATION", FC_TAG_NEWPOINT = "FC_TAG_NEWPOINT";

    /**
     * Full-screen backdrop shown while the floating menu is open. Tapping it closes the menu.
     */
    View _fabMenusBackground;

        /**
         * Iconify modules are registered before the init methods build any IconDrawable. The views
         * are bound before onInitMapView so that _layoutScale already exists when onMapReady adds
         * the scale bar. The sensor and location managers are only created here; onResume starts
         * them.
         */
        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Iconify
                .with(new MaterialModule())
                .with(new MaterialCommunityModule())
                .with(new MaterialCustomModule());
        // Instance helper used for sounds, vibration, bitmaps, the keyboard and coordinate
        // conversion. Shared settings such as the projection and database paths are static members
        // of Global.
        _global = new Global();

        onInitSlidingMenu();
        onInitFloatMenu();
        onInitViewControl();
        onInitMapView();

        // Applies the app typeface to every view under the window, then gives the title its own
        // thin Roboto face.
        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView().getRootView(), Global.typefaceApp);
        Global.fontManagerApp.markAsIconContainer(findViewById(R.id.txtAppNameTitle), Global.fontManagerApp.getTypeface(this, "fonts/Roboto-Thin.ttf"));

        // Both managers call back into this activity through onSensorChange, onLocationChange,
        // onSatelliteStatus and the error callbacks.
        _geoSensorManager = new GeoSensorManager(this, this);
        _geoLocationManager = new GeoLocationManager(this, this);
    }

    /**
     * Starts the sensors and location updates each time the screen returns. It resets the info
     * panel to placeholder text until the next fix, and reapplies map preferences that the options
     * or projection screens may have changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        _geoSensorManager.start();
        _geoLocationManager.start();

        // The stored projection name has every ": " removed before it is shown after the label.
        _txtProjection.setText(getResources().getString(R.string.prj_name) + ": " + Global.mapProjection.getF_name().replace(": ", ""));
        _txtElevation.setText(getResources().getString(R.string.prj_elevation) + ": ... (m)");
        _txtAccuracy.setText(getResources().getString(R.string.prj_accuracy) + ": ... (m)");
        _txtSpeed.setText(getResources().getString(R.string.prj_speed) + ": ... (m/s)");
        _txtX.setText(getResources().getString(R.string.prj_x) + ": ... (m)");
        _txtY.setText(getResources().getString(R.string.prj_y) + ": ... (m)");

        // onSettingMap does nothing until the map exists. On the first resume, before onMapReady,
        // it is skipped and onAlertInit applies the settings later.
        onSettingMap();
        // When PRE_KEY_SYNCED_FLAG is set and the map exists, every marker holding an ObjectSurvey
        // is removed and the database is read again. The flag is then cleared so the reload
        // happens only once. Markers whose data is a String, such as the direction and navigation
        // markers, stay.
        if (PreferencesManager.getBoolean("PRE_KEY_SYNCED_FLAG", false) && _googleMap != null) {
            for (Marker _hMarker : _googleMap.getMarkers()) {
                if (_hMarker.getData() instanceof ObjectSurvey) {
                    _hMarker.remove();
                }
            }
            // A new task is created each time because an AsyncTask instance can only be executed
            // once.
            new TaskLoadData().execute();
            PreferencesManager.putBoolean("PRE_KEY_SYNCED_FLAG", false);
        }
    }

    /**
     * Stops the sensors and location updates while the screen is not in front; onResume starts
     * them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        _geoSensorManager.stop();
        _geoLocationManager.stop();
    }

    /**
     * Saves the camera before calling super, so that onRestoreMapState can reopen the same view on
     * the next start.
     */
    @Override
    protected void onStop() {
        onSaveMapState();
        super.onStop();
    }

    /**
     * Back never closes the screen directly; onExit asks for a ticked confirmation first.
     */
    @Override
    public void onBackPressed() {
        onExit();
    }

    /**
     * Both keys are consumed by returning true. The menu key toggles the sliding menu. Back first
     * closes whichever sliding menu is open, and asks to exit only when neither is showing.
     */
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
        // Requests the extended map asynchronously; the map arrives in onMapReady. If the fragment
        // is missing from the layout, no map is requested and every map-dependent path stays
        // inactive.
        _mapFragment = (MapFragment) this.getFragmentManager().findFragmentById(R.id.mapFragment);
        if (_mapFragment != null) _mapFragment.getExtendedMapAsync(this);
    }

    /**
     * Called after every camera move, including animated ones.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The reset-rotation button appears only when the map is rotated or tilted, and it is
        // turned to the current bearing. For example, a bearing of 45 shows the button rotated by
        // 45 degrees.
        findViewById(R.id.imgRotate).setVisibility(cameraPosition.bearing == 0 && cameraPosition.tilt == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.imgRotate).setRotation(cameraPosition.bearing);
        // The pulse radius depends on the current view, so it is recomputed after each move while
        // navigating. The running animator reads the new value on its next frame.
        if (_navigationTarget != null) {
            _navigationRadius = _global.getNavigationRadius(Global.sphericalUtils, _googleMap.getProjection(), _googleMap.getCameraPosition().target);
        }
        // The scale bar is redrawn only when visible, since its length label depends on zoom and
        // latitude.
        if (_layoutScale.getVisibility() == View.VISIBLE) _mapScaleBar.invalidate();
    }

    /**
     * For a cluster, zooms to the bounds of all its members so they separate. For a single marker,
     * opens the bottom menu for the type held in its data. Vertex markers are reachable only here,
     * because onMarkerClick has no vertex branch.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // isCluster and getMarkers come from the extensions library's clustering, which wraps
        // grouped markers in one cluster marker.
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

    /**
     * Taps on empty map area are ignored.
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Runs the first zoom only when onMapReady could not, that is, when the fragment view had no
     * width yet.
     */
    @Override
    public void onMapLoaded() {
        if (!_mapInitialised) onZoomInit();
    }

    /**
     * Receives the map once. Icons are created first because every later addMarker call uses those
     * descriptors.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        _googleMap = googleMap;
        onInitAppIcon();
        // Hybrid is only a starting type; onSettingMap later replaces it from PRE_KEY_BASE_MAP.
        _googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        _googleMap.setMyLocationEnabled(true);
        // The map's own location button, zoom controls, compass and toolbar are turned off because
        // the layout supplies its own controls. Rotate and tilt gestures are off too, so a rotated
        // or tilted view can only come from a restored camera state or a programmatic camera
        // update.
        _googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        _googleMap.getUiSettings().setZoomControlsEnabled(false);
        _googleMap.getUiSettings().setCompassEnabled(false);
        _googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        _googleMap.getUiSettings().setRotateGesturesEnabled(false);
        _googleMap.getUiSettings().setTiltGesturesEnabled(false);
        _googleMap.getUiSettings().setMapToolbarEnabled(false);
        _googleMap.setBuildingsEnabled(true);
        // Makes the map obtain fixes from this activity. It calls activate, which stores the
        // listener that onLocationChange feeds.
        _googleMap.setLocationSource(this);

        // Every listener points back to this activity. The InfoWindow adapter supplies the content
        // of marker info windows.
        _googleMap.setInfoWindowAdapter(new InfoWindow(this));
        _googleMap.setOnMapLoadedCallback(this);
        _googleMap.setOnMyLocationChangeListener(this);
        _googleMap.setOnCameraChangeListener(this);
        _googleMap.setOnInfoWindowClickListener(this);
        _googleMap.setOnMarkerClickListener(this);
        _googleMap.setOnMapClickListener(this);
        _googleMap.setOnMarkerDragListener(this);
        _googleMap.setOnMapLoadedCallback(this);

        // The scale bar needs the map, so it is created here. It fills _layoutScale, which stays
        // hidden until the bottom menu shows it.
        _mapScaleBar = new ScaleBar(this, _googleMap);
        _mapScaleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _mapScaleBar.setmTypeface(Global.typefaceApp);
        _mapScaleBar.setmTextSize(getResources().getDimensionPixelSize(R.dimen.scale_bar_text_size));
        _mapScaleBar.setmLineWidth(getResources().getDimensionPixelSize(R.dimen.scale_bar_line_width));
        _layoutScale.addView(_mapScaleBar);
        _mapScaleBar.invalidate();

        // A LatLngBounds camera update fails before the map view has been laid out. The first zoom
        // therefore runs here only when the fragment view already has a width; otherwise
        // onMapLoaded does it.
        if (_mapFragment != null && _mapFragment.getView() != null && _mapFragment.getView().getRight() > 0) {
            onZoomInit();
            _mapInitialised = true;
        } else {
            _mapInitialised = false;
        }
    }

    /**
     * Returning true for the direction and navigation markers consumes the tap, so no info window
     * or camera move follows. Survey markers open their bottom menu and return false, so the map
     * still centres the marker and shows its info window. Other strings, such as the "VN" labels,
     * fall through untouched.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getData() instanceof String) {
            if (((String) marker.getData()).equals("DIRECTION_VIEW")) {
                return true;
            } else if (((String) marker.getData()).equals("NAVIGATION_VIEW")) {
                return true;
            }
        } else if (marker.getData() instanceof ObjectWaypoint) {
            // Only unsynced waypoints are loaded as draggable, so this hint appears only for
            // waypoints whose position may still change.
            if (marker.isDraggable()) onMessage(getString(R.string.drag_and_drop_to_move_point), AppMsg.STYLE_PRIMARY_MEDIUM);
            onWaypointMenu(marker);
        } else if (marker.getData() instanceof ObjectPoint) {
            onPointMenu(marker);
        } else if (marker.getData() instanceof ObjectPolygon) {
            onPolygonMenu(marker);
        } else if (marker.getData() instanceof ObjectPolyline) {
            onPolylineMenu(marker);
        }
        // The click sound plays for every tap that is not consumed above.
        _global.onSound(this, R.raw.sound_click);
        return false;
    }

    /*
    START : DRAG ONLY MARKER WAYPOINT OBJEK
      */
    @Override
    public void onMarkerDragStart(Marker marker) {
        // Only waypoints react beyond the sound and a 100 ms vibration.
        _global.onSound(this, R.raw.sound_drag);
        _global.onVibrate(this, 100);
        if (marker.getData() instanceof ObjectWaypoint) {
            // The dragged marker leaves clustering so it cannot be merged into a cluster while it
            // moves; onMarkerDragEnd returns it to the default group.
            marker.setClusterGroup(ClusterGroup.NOT_CLUSTERED);
            ObjectWaypoint _mData = (ObjectWaypoint) marker.getData();

            // _markerTemp marks the stored position. That is still the old position, because the
            // waypoint's data object is not updated until the move is confirmed. Any leftover from
            // an earlier drag is removed first.
            if (_markerTemp != null) _markerTemp.remove();
            _markerTemp = _googleMap.addMarker(new MarkerOptions().icon(_icMarkerCenterMove).anchor(0.5f, 0.5f).draggable(false).position(_mData.toLatLng()));

            // Draws the line from the stored position to the marker. zIndex 50000 keeps it above
            // tracks and polygons.
            if (_lineTemp != null) _lineTemp.remove();
            _lineTemp = _googleMap.addPolyline(new PolylineOptions().add(_mData.toLatLng()).add(marker.getPosition()).zIndex(50000).color(ContextCompat.getColor(this, R.color.blue_500)).width(getResources().getDimensionPixelSize(R.dimen.move_line_width)));
            // Draws north–south and east–west arms centred on the stored position.
            onDrawAxisXY(_mData.toLatLng());
        }
    }

    /**
     * Recomputes the move figures on every drag step, always measuring from the stored position in
     * the waypoint data to the marker's current position.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        if (marker.getData() instanceof ObjectWaypoint) {
            ObjectWaypoint _mData = (ObjectWaypoint) marker.getData();
            if (_lineTemp != null) {
                List<LatLng> _list = new ArrayList<LatLng>();
                _list.add(_mData.toLatLng());
                _list.add(marker.getPosition());
                _lineTemp.setPoints(_list);
                // Distances under 1000 m are shown in metres and others in kilometres. For
                // example, 1520 m takes the second branch and 1.52 is passed to onDround.
                double _d = Global.sphericalUtils.computeDistanceBetween(_mData.toLatLng(), marker.getPosition());
                if (_d < 1000) {
                    _txtOffset.setText(getString(R.string.distance) + ": " + Global.mathUtils.onDround(_d, 1d) + " (m)");
                } else {
                    _txtOffset.setText(getString(R.string.distance) + ": " + Global.mathUtils.onDround(_d / 1000, 1d) + " (km)");
                }

                // computeHeading can return negative angles, so 360 is added; for example -30
                // becomes 330. The integer cast then drops the fraction.
                double _head = Global.sphericalUtils.computeHeading(_mData.toLatLng(), marker.getPosition());
                _head = _head < 0 ? (_head + 360) : _head;
                _txtAziuth.setText(getString(R.string.azimuth) + ": " + (int) _head + "\u00B0");
                // The new position is converted into the active projection. A geographic
                // projection labels the values latitude and longitude; a planar one labels them X
                // and Y.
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

    /**
     * On drop, the marker returns to the default cluster group. The confirmation dialog opens
     * next, copying the panel texts while they still hold the drag figures. Then every temporary
     * overlay is removed and nulled so the next drag starts clean.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        _global.onSound(this, R.raw.sound_pop);
        if (marker.getData() instanceof ObjectWaypoint) { /// DRAG DROP MARKER WAYPOINT
            marker.setClusterGroup(ClusterGroup.DEFAULT);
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

            // Hiding the panel leaves its texts in place; the open confirmation dialog has already
            // copied them.
            _layoutExtend.setVisibility(View.GONE);
        }
    }

    /**
     * Each map fix is shown through onLocationDisplay.
     */
    @Override
    public void onMyLocationChange(Location mLocation) {
        onLocationDisplay(mLocation);
    }

    /**
     * Row model for the left sliding menu: icon, title and text colour, drawn by
     * AdapterSlidingMenu.
     */
    public class ItemMenu {
        IconDrawable icon;
        String title;
        int color;

        public ItemMenu(IconDrawable icon, String title, int color) {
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

    /**
     * Builds the left menu of screens and the right search panel on one SlidingMenu, fills the
     * account header and wires up searching. The order of R.array.sliding_menu must match both the
     * icon chain and the position checks in the click handler.
     */
    public void onInitSlidingMenu() {
        /* ----------------------------------------------------------------------------------------
         * 側滑選單-設定與安裝相關
         * ----------------------------------------------------------------------------------------*/
        _slidingMenu = new SlidingMenu(this);
        _slidingMenu.setMode(2);
        // Swiping is disabled until onAlertInit switches to margin touch mode, so neither menu can
        // be opened before the map is ready.
        _slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        _slidingMenu.setShadowWidth(getResources().getDimensionPixelSize(R.dimen.sliding_shadow));
        _slidingMenu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.sliding_padding));
        _slidingMenu.setFadeDegree(0.5f);
        _slidingMenu.setMenu(R.layout.sliding_menu_left);
        _slidingMenu.setSecondaryMenu(R.layout.sliding_menu_right);
        _slidingMenu.setShadowDrawable(R.drawable.sliding_shadow_left);
        _slidingMenu.setSecondaryShadowDrawable(R.drawable.sliding_shadow_right);
        _slidingMenu.attachToActivity(this, 1);
        /* ----------------------------------------------------------------------------------------
         * 側滑選單-元件與功能
         * ----------------------------------------------------------------------------------------*/
        final EditText txtSearchInput = (EditText)_slidingMenu.findViewById(R.id.txtSearchInput);
        final ImageView imgSearchClear = (ImageView)_slidingMenu.findViewById(R.id.imgSearchClear);
        imgSearchClear.setImageDrawable(new IconDrawable(this, MaterialIcons.md_close).colorRes(R.color.grey_800).sizeDp(50));
        // The clear button is shown only while the search box holds text; the watcher below
        // toggles it.
        imgSearchClear.setVisibility(View.GONE);
        final View prbSearching = _slidingMenu.findViewById(R.id.prbSearching);
        View imgAppLogo = _slidingMenu.findViewById(R.id.imgAppLogo);
        // The logo is a second entry point to the About screen, besides menu position 4.
        imgAppLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_Main.this, Activity_About.class);
                startActivity(intent);
            }
        });
        ListView lvSlidingMenu = (ListView)_slidingMenu.findViewById(R.id.lvSlidingMenu);
        // Indexes 0 to 8 choose an icon. Any extra entries keep the map icon assigned just before
        // the chain.
        String itemMenuTitle[] = getResources().getStringArray(R.array.sliding_menu);
        List<ItemMenu> itemMenuList = new ArrayList<>();
        for (int idx = 0; idx<itemMenuTitle.length; idx++) {
            IconDrawable icon = new IconDrawable(this, MaterialIcons.md_map).colorRes(R.color.white).sizeDp(50);
            if (idx == 0) {
                icon = new IconDrawable(this, MaterialIcons.md_map).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 1) {
                icon = new IconDrawable(this, MaterialIcons.md_settings).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 2) {
                icon = new IconDrawable(this, MaterialCustomIcons.mdi_custom_cloud_sync).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 3) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_account_convert).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 4) {
                icon = new IconDrawable(this, MaterialCustomIcons.mdi_custom_info).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 5) {
                icon = new IconDrawable(this, MaterialIcons.md_help_outline).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 6) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_export).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 7) {
                icon = new IconDrawable(this, MaterialIcons.md_system_update).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 8) {
                icon = new IconDrawable(this, MaterialIcons.md_exit_to_app).colorRes(R.color.white).sizeDp(50);
            }
            itemMenuList.add(new ItemMenu(icon, itemMenuTitle[idx], ContextCompat.getColor(this, R.color.green_500)));
        }
        lvSlidingMenu.setAdapter(new AdapterSlidingMenu(this, itemMenuList));
        // Each row first closes the menu and then acts on its position. Positions 3 and 8 go
        // through confirmation dialogs (logout and exit); position 5 opens the help chooser; the
        // others open a screen.
        lvSlidingMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                _slidingMenu.toggle(true); // Close SlidingMenu.
                // --------------------------------------------------------------
                // Sliding Menu Item- Setting
                if (position == 0) { // Data-Projection
                    Intent intent = new Intent(Activity_Main.this, Activity_Projection.class);
                    startActivity(intent);
                }
                // --------------------------------------------------------------
                else if (position == 1) { // Options
                    Intent intent = new Intent(Activity_Main.this, Activity_Options.class);
                    startActivity(intent);
                }
                // --------------------------------------------------------------
                else if (position == 2) { // Data-Sync
                    // The sync flag is cleared before the sync screen opens. onResume will then
                    // reload markers only if the flag is set again while that screen is in front.
                    PreferencesManager.putBoolean("PRE_KEY_SYNCED_FLAG", false);
                    Intent intent = new Intent(Activity_Main.this, Activity_Sync.class);
                    startActivity(intent);
                }
                // --------------------------------------------------------------
                else if (position == 3) { // Logout
                    onLogout();
                }
                // --------------------------------------------------------------
                else if (position == 4) { // About
                    Intent intent = new Intent(Activity_Main.this, Activity_About.class);
                    startActivity(intent);
                }
                else if (position == 5) { // Help
                    openHelpMenu();
                }
                else if (position == 6) { // Export
                    startActivity(new Intent(Activity_Main.this, Activity_Export.class));
                }
                else if (position == 7) { // Update
                    startActivity(new Intent(Activity_Main.this, Activity_Update.class));
                }
                /* ---------------------------------------------------------------------------------
                 * Sliding Menu Item- Exit
                 * ---------------------------------------------------------------------------------*/
                else if (position == 8) {
                    onExit();
                }
            }
        });
        // Account details come from PRE_KEY_ACCOUNT_INFO. Text that is not a JSON object, or that
        // lacks any of the four keys, lands in the catch, which shows N/A in all four fields.
        try {
            JSONObject objectAccount = new JSONObject(PreferencesManager.getString("PRE_KEY_ACCOUNT_INFO", ""));
            ((TextView)_slidingMenu.findViewById(R.id.txtUserFullName)).setText(objectAccount.getString("f_name"));
            ((TextView)_slidingMenu.findViewById(R.id.txtAccount)).setText(getString(R.string.account) + ":" + objectAccount.getString("f_account").toUpperCase());
            ((TextView)_slidingMenu.findViewById(R.id.txtOrgan)).setText(getString(R.string.organ) + ":" + objectAccount.getString("f_organ"));
            ((TextView)_slidingMenu.findViewById(R.id.txtManager)).setText(getString(R.string.manager) + ":" + objectAccount.getString("f_manager"));
        } catch (JSONException ex) {
            ((TextView)_slidingMenu.findViewById(R.id.txtUserFullName)).setText("N/A");
            ((TextView)_slidingMenu.findViewById(R.id.txtAccount))
                    .setText(getString(R.string.account) + ": N/A");
            ((TextView)_slidingMenu.findViewById(R.id.txtOrgan))
                    .setText(getString(R.string.organ) + ": N/A");
            ((TextView)_slidingMenu.findViewById(R.id.txtManager))
                    .setText(getString(R.string.manager) + ": N/A");
        }

        /* ----------------------------------------------------------------------------------------
         * 側滑選單-搜尋結果清單
         * ----------------------------------------------------------------------------------------*/
        final ExpandableStickyListHeadersListView lvSearchSticky = (ExpandableStickyListHeadersListView)findViewById(R.id.lvSlidingSticky);
        // The search list groups results under collapsible, sticky headers, one per survey type.
        lvSearchSticky.setAnimExecutor(new AnimationExecutor());

        lvSearchSticky.setDrawingListUnderStickyHeader(false);
        // Tapping a header expands a collapsed group, or collapses an open one and scrolls to its
        // position so the list does not jump away.
        lvSearchSticky.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                if (lvSearchSticky.isHeaderCollapsed(headerId)) {
                    lvSearchSticky.expand(headerId);
                } else {
                    lvSearchSticky.collapse(headerId);
                    lvSearchSticky.smoothScrollToPosition(itemPosition);
                }
            }
        });
        // Closes the keyboard and search panel, then finds the marker of the same type whose gid
        // equals the row's. It opens that type's menu and zooms to the marker. The search stops at
        // the first match, and a row with no matching marker does nothing.
        lvSearchSticky.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ---------------------------------------------------------------------
                // 關閉軟體鍵盤和側滑選單
                // ---------------------------------------------------------------------
                _global.hideKeyboard(Activity_Main.this); // 軟體鍵盤隱藏
                if (_slidingMenu.isSecondaryMenuShowing()) { // 關閉SlidingMenu
                    _slidingMenu.toggle(true);
                }
                // ---------------------------------------------------------------------
                // 功能-點選GoogleMap的Marker, 顯示中心點及執行操作
                // ---------------------------------------------------------------------
                if (parent.getItemAtPosition(position) instanceof ObjectSurvey) {
                    final ObjectSurvey objectSurvey = (ObjectSurvey)parent.getItemAtPosition(position);
                    // The four branches repeat one lookup. Gids are compared only within the same
                    // type, because each type has its own table and gid sequence.
                    if (objectSurvey instanceof ObjectWaypoint) {
                        ObjectWaypoint objectWaypoint = (ObjectWaypoint)objectSurvey;
                        for (Marker marker : _googleMap.getMarkers()) {
                            if (marker.getData() instanceof ObjectWaypoint) {
                                if (((ObjectWaypoint)marker.getData()).getGid() == objectWaypoint.getGid()) {
                                    onWaypointMenu(marker);
                                    onZoomMarker(marker);
                                    return;
                                }
                            }
                        }
                    }
                    else if (objectSurvey instanceof ObjectPoint) {
                        ObjectPoint objectPoint = (ObjectPoint)objectSurvey;
                        for (Marker marker : _googleMap.getMarkers()) {
                            if (marker.getData() instanceof ObjectPoint) {
                                if (((ObjectPoint)marker.getData()).getGid() == objectPoint.getGid()) {
                                    onPointMenu(marker);
                                    onZoomMarker(marker);
                                    return;
                                }
                            }
                        }
                    }
                    else if (objectSurvey instanceof ObjectPolygon) {
                        ObjectPolygon objectPolygon = (ObjectPolygon)objectSurvey;
                        for (Marker marker : _googleMap.getMarkers()) {
                            if (marker.getData() instanceof ObjectPolygon) {
                                if (((ObjectPolygon)marker.getData()).getGid() == objectPolygon.getGid()) {
                                    onPolygonMenu(marker);
                                    onZoomMarker(marker);
                                    return;
                                }
                            }
                        }
                    }
                    else if (objectSurvey instanceof ObjectPolyline) {
                        ObjectPolyline objectPolyline = (ObjectPolyline)objectSurvey;
                        for (Marker marker : _googleMap.getMarkers()) {
                            if (marker.getData() instanceof ObjectPolyline) {
                                if (((ObjectPolyline)marker.getData()).getGid() == objectPolyline.getGid()) {
                                    onPolylineMenu(marker);
                                    onZoomMarker(marker);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        });
        // Opening the right panel reruns the search with the current text, so the results reflect
        // the markers now on the map.
        _slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                if (_slidingMenu.isSecondaryMenuShowing()) {
                    _global.hideKeyboard(Activity_Main.this); // 軟體鍵盤隱藏
                    _searchTask = new SearchTask(txtSearchInput.getText().toString().trim(), lvSearchSticky, prbSearching);
                    _searchTask.execute();
                }
            }
        });
        // Closing either panel hides the keyboard and cancels a search that is still running.
        _slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                _global.hideKeyboard(Activity_Main.this); // 軟體鍵盤隱藏
                if (_searchTask != null) {
                    _searchTask.cancel(true);
                }
            }
        });
        // Each edit cancels the previous search before the text changes and starts a new one
        // afterwards. A cancelled AsyncTask skips onPostExecute, so an older result cannot replace
        // the newer list.
        txtSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (_searchTask != null) {
                    _searchTask.cancel(true); // 關閉SearchTask
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                _searchTask = new SearchTask(s.toString().trim(), lvSearchSticky, prbSearching);
                _searchTask.execute();
                if (s.length() == 0) {
                    imgSearchClear.setVisibility(View.GONE);
                } else {
                    imgSearchClear.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        // The keyboard's search action starts the same search explicitly and consumes the event.
        // Other actions return false, so default handling applies.
        txtSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    txtSearchInput.clearFocus();
                    _global.hideKeyboard(Activity_Main.this);
                    if (_searchTask != null) {
                        _searchTask.cancel(true);
                    }
                    _searchTask = new SearchTask(textView.getText().toString().trim(), lvSearchSticky, prbSearching);
                    _searchTask.execute();
                    return true;
                }
                return false;
            }
        });
        imgSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which runs a search with an empty keyword
                // and so lists every survey marker.
                txtSearchInput.setText("");
                txtSearchInput.clearFocus();
                _global.hideKeyboard(Activity_Main.this);
            }
        });
    }

    /**
     * Builds the floating action menu: one button per entry of R.array.float_menu, each calling a
     * creation method chosen by index, with a backdrop shown while the menu is open.
     */
    public void onInitFloatMenu() {
        _fabMenusBackground = findViewById(R.id.fabMenusBackground);
        _fabMenusBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_fabMenus != null && _fabMenus.isOpened()) {
                    _fabMenus.close(true);
                }
            }
        });
        _fabMenus = (FloatingActionMenu)findViewById(R.id.fabMenus);
        _fabMenus.getMenuIconView().setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_plus).colorRes(R.color.white).actionBarSize());
        // The backdrop follows the open state, so a tap anywhere outside the buttons closes the
        // menu.
        _fabMenus.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    _fabMenusBackground.setVisibility(View.VISIBLE);
                } else {
                    _fabMenusBackground.setVisibility(View.GONE);
                }
            }
        });
        // Button order follows the string array: 0 site point, 1 tracked polygon, 2 tracked
        // polyline, 3 change point, 4 OTC point, 5 waypoint, 6 photo point, 7 hand-drawn polygon.
        // Extra entries get a plus icon and no listener.
        String itemMenuTitle[] = getResources().getStringArray(R.array.float_menu);
        for (int idx = 0; idx < itemMenuTitle.length; idx++) {
            final FloatingActionButton fabItemMenu = new FloatingActionButton(this);
            fabItemMenu.setColorNormalResId(R.color.white);
            fabItemMenu.setColorPressedResId(R.color.green_500);
            fabItemMenu.setColorRippleResId(R.color.yellow_500);
            fabItemMenu.setButtonSize(FloatingActionButton.SIZE_NORMAL);
            fabItemMenu.setLabelText(itemMenuTitle[idx]);
            IconDrawable icon = new IconDrawable(this, MaterialCommunityIcons.mdi_plus).colorRes(R.color.green_500).actionBarSize();
            // 新增設施物位置點
            if (idx == 0) {
                icon = new IconDrawable(this, MaterialCustomIcons.mdi_custom_map_marker_plus)
                            .colorRes(R.color.green_500)
                            .actionBarSize();
                // ---------------------------------------------------------------------
                // FloatMenu-Item(設施檢查表單), 功能- 新增一個點標記位置
                // ---------------------------------------------------------------------
                fabItemMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_fabMenus.isOpened()) {
                            _fabMenus.close(true);
                        }
                        onPointCreateSite();
                    }
                });
            }
            // 建立多邊形
            else if (idx == 1) {
                icon = new IconDrawable(this, MaterialCustomIcons.mdi_custom_shape_polygon_plus)
                            .colorRes(R.color.green_500)
                            .actionBarSize();
                // ---------------------------------------------------------------------
                // FloatMenu-Item(建立多邊形)
                // ---------------------------------------------------------------------
                fabItemMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_fabMenus.isOpened()) {
                            _fabMenus.close(true);
                        }
                        onPolygonCreate();
                    }
                });
            }
            // 建立線路
            else if (idx == 2) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_vector_polyline)
                            .colorRes(R.color.green_500)
                            .actionBarSize();
                // ---------------------------------------------------------------------
                // FloatMenu-Item(建立線路)
                // ---------------------------------------------------------------------
                fabItemMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_fabMenus.isOpened()) {
                            _fabMenus.close(true);
                        }
                        onPolylineCreate();
                    }
                });
            }
            // 新增設施異動位置點
            else if (idx == 3) {
                icon = new IconDrawable(this, MaterialCustomIcons.mdi_custom_map_marker_plus)
                            .colorRes(R.color.green_500)
                            .actionBarSize();
                // ---------------------------------------------------------------------
                // FloatMenu-Item(設施異動表單)
                // ---------------------------------------------------------------------
                fabItemMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_fabMenus.isOpened()) {
                            _fabMenus.close(true);
                        }
                        onPointCreateChange();
                    }
                });
            }
            // 新增施打點
            else if (idx == 4) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_adjust)
                            .colorRes(R.color.red_500)
                            .actionBarSize();
                // ---------------------------------------------------------------------
                // FloatMenu-Item(施打點)
                // ---------------------------------------------------------------------
                fabItemMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_fabMenus.isOpened()) {
                            _fabMenus.close(true);
                        }
                        onPointCreateOTC();
                    }
                });
            }
            // waypoint, point by photos, polygon drawn by hand
            else if (idx >= 5 && idx <= 7) {
                icon = new IconDrawable(this, idx == 5 ? MaterialCommunityIcons.mdi_pin : idx == 6 ? MaterialCommunityIcons.mdi_camera : MaterialCommunityIcons.mdi_vector_polygon)
                            .colorRes(R.color.green_500)
                            .actionBarSize();
                // The index is copied into a final local so the shared listener can tell the
                // waypoint, photo-point and drawn-polygon buttons apart.
                final int item = idx;
                fabItemMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_fabMenus.isOpened()) {
                            _fabMenus.close(true);
                        }
                        if (item == 5) onWaypointCreate(); else if (item == 6) onPointCreateDialog(); else onPolygonManualCreate();
                    }
                });
            }
            // Every button closes the menu before starting its action, so the backdrop is gone
            // when a dialog or new screen appears.
            fabItemMenu.setImageDrawable(icon);
            _fabMenus.addMenuButton(fabItemMenu);
        }
    }
    // ----------------------------------------------------------------------------------------


    private void onInitBottomMenu(MenuSheetView.MenuType menuType) {
        // Builds a fresh bottom sheet on each call, so captions and icons match the current state
        // of every toggle. Item ids equal the index in R.array.bottom_menu, and the click handler
        // switches on those ids.
        final BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.rootFrame);
        MenuSheetView menuSheetView =
                new MenuSheetView(this, menuType, null, new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The sheet is dismissed before any action runs, so dialogs and screens
                        // opened by an item are not covered.
                        if (bottomSheetLayout.isSheetShowing()) {
                            bottomSheetLayout.dismissSheet();
                        }

                         // Item 0 only clears the target. onLocationDisplay removes the line,
                         // circle and marker on the next fix.
                         if (item.getItemId() == 0) {
                            // Navigation
                            _navigationTarget = null;
                            _imgNavigation.setVisibility(View.GONE);
                            onMessage(getString(R.string.navigation_off), AppMsg.STYLE_PRIMARY_SHORT);
                        }
                        else if (item.getItemId() == 1) {
                            // Clear GeoJSON
                            if (_googleMap != null) {
                                // Removes only overlays whose data is a GeoJSON geometry, which is
                                // how LoadGeoJSON tags them. Survey markers hold other types and
                                // stay on the map.
                                for (Marker m : _googleMap.getMarkers()) {
                                    if (m.getData() instanceof Point) {
                                        m.remove();
                                    }
                                }

                                for (Polyline pl : _googleMap.getPolylines()) {
                                    if (pl.getData() instanceof LineString) {
                                        pl.remove();
                                    }
                                }

                                for (Polygon pg : _googleMap.getPolygons()) {
                                    if (pg.getData() instanceof com.cocoahero.android.geojson.Polygon) {
                                        pg.remove();
                                    }
                                }
                            }
                        }
                         else if (item.getItemId() == 2) {
                             // Reset rotation
                             onZoomRefresh();
                        }
                        else if (item.getItemId() == 3) {
                             // Direction Marker
                             if (_directionMarker != null){
                                 if (_directionMarker.isVisible()) {
                                     _directionMarker.setVisible(false);
                                     onMessage(getResources().getString(R.string.msg_direction_off), AppMsg.STYLE_PRIMARY_MEDIUM);
                                 }
                                 else {
                                     _directionMarker.setVisible(true);
                                     onMessage(getResources().getString(R.string.msg_direction_on), AppMsg.STYLE_PRIMARY_MEDIUM);
                                 }
                             }
                        }
                        else if (item.getItemId() == 4) {
                            // Compass
                            if (_imgCompass != null && _txtCompass != null) {
                                if (_imgCompass.getVisibility() == View.VISIBLE) {
                                    _imgCompass.setVisibility(View.GONE);
                                    _txtCompass.setVisibility(View.GONE);
                                    onMessage(getResources().getString(R.string.msg_compass_off), AppMsg.STYLE_PRIMARY_MEDIUM);
                                }
                                else {
                                    _imgCompass.setVisibility(View.VISIBLE);
                                    _txtCompass.setVisibility(View.VISIBLE);
                                    onMessage(getResources().getString(R.string.msg_compass_on), AppMsg.STYLE_PRIMARY_MEDIUM);
                                }
                            }
                        }
                        else if (item.getItemId() == 5) {
                            // Cluster
                             if (_clusteringSettings.isEnabled()) {

                                 // onMarkerClusterSettings builds a new settings object on every
                                 // call, so _clusteringSettings always reflects the latest choice.
                                 onMarkerClusterSettings(_googleMap, false);

                                 onMessage(getResources().getString(R.string.msg_cluster_off), AppMsg.STYLE_PRIMARY_MEDIUM);
                             }
                             else {

                                 onMarkerClusterSettings(_googleMap, true);

                                 onMessage(getResources().getString(R.string.msg_cluster_on), AppMsg.STYLE_PRIMARY_MEDIUM);

                             }
                        }
                        else if (item.getItemId() == 6) {
                             // Monitor satellite
                             View monitor = findViewById(R.id.layoutSatellite);
                             if (monitor.getVisibility() == View.VISIBLE) {
                                 monitor.setVisibility(View.GONE);
                             } else monitor.setVisibility(View.VISIBLE);
                        }
                        else if (item.getItemId() == 7) {
                             // Location circle
                             if (_locationCircle != null) {
                                 if (_locationCircle.isVisible()) {
                                     _locationCircle.setVisible(false);
                                     _txtRadius.setVisibility(View.GONE);
                                     onMessage(getResources().getString(R.string.msg_location_circle_off), AppMsg.STYLE_PRIMARY_MEDIUM);
                                 }
                                 else {
                                     _locationCircle.setVisible(true);
                                     _txtRadius.setVisibility(View.VISIBLE);
                                     onMessage(getResources().getString(R.string.msg_location_circle_on), AppMsg.STYLE_PRIMARY_MEDIUM);
                                 }
                             }
                        }
                        else if (item.getItemId() == 8) {
                             // Zoom tool
                             if (findViewById(R.id.imgZoomIn).getVisibility() == View.VISIBLE) {
                                 findViewById(R.id.imgZoomIn).setVisibility(View.GONE);
                                 findViewById(R.id.imgZoomOut).setVisibility(View.GONE);
                             } else {
                                 findViewById(R.id.imgZoomIn).setVisibility(View.VISIBLE);
                                 findViewById(R.id.imgZoomOut).setVisibility(View.VISIBLE);
                             }
                        }
                        else if (item.getItemId() == 9) {
                             // Scale bar
                             if (_layoutScale.getVisibility() == View.VISIBLE) {
                                 _layoutScale.setVisibility(View.GONE);
                             } else {
                                 _layoutScale.setVisibility(View.VISIBLE);
                             }
                        }
                        else if (item.getItemId() == 10) {
                            // Location GPS setting
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                         else if (item.getItemId() == 11) {
                            // Network setting
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        }

                        return true;
                    }

                });


        // Items are added here, after the listener exists, and shown with updateMenu below.
        Menu menu = menuSheetView.getMenu();

        // A toggle's caption starts with the word for the action a tap performs. For example,
        // while the compass is visible the item reads "off" plus its title and shows the off icon.
        String[] menuArray = getResources().getStringArray(R.array.bottom_menu);
        for (int i = 0; i < menuArray.length; i++) {

            // Default icon and empty caption for indexes without their own branch.
            IconDrawable ic = icDots;
            String Caption = "";

            // Group ids: 0 for map tools, 1 for the two settings shortcuts, 2 for close.
            int group = 0;
            // Navigation
            if (i == 0) {
                ic = icNavigationOff;
            }
            // Clear GeoJSON
            else if (i == 1) {
                ic = icClearGeoJSON;
            }
            // Rotate default
            else if (i == 2) {
                ic = icRotateDefault;
            }
            // Direction
            else if (i == 3) {
                // Before the first fix the direction marker does not exist, so the item is
                // captioned as if the marker were visible.
                if (_directionMarker != null) {
                    if (_directionMarker.isVisible()) {
                        Caption = getResources().getString(R.string.menu_off) + " ";
                        ic = icDirectionEyeOff;
                    } else {
                        Caption = getResources().getString(R.string.menu_on) + " ";
                        ic = icDirectionEyeOn;
                    }
                }
                else {
                    Caption = getResources().getString(R.string.menu_off) + " ";
                    ic = icDirectionEyeOff;
                }
            }
            // Compass
            else if (i == 4) {
                if (_imgCompass != null && _txtCompass != null) {
                    if (_imgCompass.getVisibility() == View.VISIBLE) {
                        Caption = getResources().getString(R.string.menu_off) + " ";
                        ic = icCompassOff;
                    }
                    else {
                        Caption = getResources().getString(R.string.menu_on) + " ";
                        ic = icCompassOn;
                    }
                }
                else {
                    Caption = getResources().getString(R.string.menu_off) + " ";
                    ic = icCompassOff;
                }
            }
            // Cluster
            else if (i == 5) {

                // _clusteringSettings is read here, so this sheet relies on onAlertInit having
                // created it.
                if (_clusteringSettings.isEnabled()) {
                    Caption = getResources().getString(R.string.menu_off) + " ";
                    ic = icClusterOff;
                }
                else {
                    Caption = getResources().getString(R.string.menu_on) + " ";
                    ic = icClusterOn;
                }
            }
            // Monitor satellite
            else if (i == 6) {

                View ll = findViewById(R.id.layoutSatellite);
                if (ll.getVisibility() == View.VISIBLE) {
                    Caption = getResources().getString(R.string.menu_off) + " ";
                    ic = icMonitorSatelliteOff;
                }
                else {
                    Caption = getResources().getString(R.string.menu_on) + " ";
                    ic = icMonitorSatelliteOn;
                }
            }
            // Location & radius
            else if (i == 7) {

                if (_locationCircle != null) {
                    if (_locationCircle.isVisible()) {
                        Caption = getResources().getString(R.string.menu_off) + " ";
                        ic = icLocationCircleOff;
                    } else {
                        Caption = getResources().getString(R.string.menu_on) + " ";
                        ic = icLocationCircleOn;
                    }
                }
                else {
                    Caption = getResources().getString(R.string.menu_off) + " ";
                    ic = icLocationCircleOff;
                }
            }
            // Zoom tool
            else if (i == 8) {

                View ll = findViewById(R.id.imgZoomIn);
                if (ll.getVisibility() == View.VISIBLE) {
                    Caption = getResources().getString(R.string.menu_off) + " ";
                    ic = icZoomToolOff;
                }
                else {
                    Caption = getResources().getString(R.string.menu_on) + " ";
                    ic = icZoomToolOn;
                }
            }
            // Scale bar
            else if (i == 9) {
                if (_layoutScale.getVisibility() == View.VISIBLE) {
                    Caption = getResources().getString(R.string.menu_off) + " ";
                    ic = icScaleBarOff;
                }
                else {
                    Caption = getResources().getString(R.string.menu_on) + " ";
                    ic = icScaleBarOn;
                }
            }
            // GPS setting
            else if (i == 10) {
                // Items 10 and 11 open the system location and Wi-Fi settings screens.
                ic = icLocationSetting;
                group = 1;
            }
            // Network setting
            else if (i == 11) {
                ic = icNetworkSetting;
                group = 1;
            }
            // close
            else if (i == 12) {
                ic = icClose;
                group = 2;
            }

            // Both the id and the order of each item equal its index, matching the click handler.
            MenuItem itm = menu.add(group, i, i, Caption + menuArray[i]);
            itm.setIcon(ic);

            // Applies the app typeface to each title through a span covering the whole text.
            SpannableString s = new SpannableString(itm.getTitle());
            s.setSpan(new FlatTypefaceSpan("", Global.typefaceApp), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            itm.setTitle(s);


            // GPS navigation
            if (i == 0) {
                // Visibility rules: navigation shows only while a target is set; reset rotation
                // only when the camera is rotated or tilted, and never before the map exists;
                // direction and compass only on devices with a compass.
                if (_navigationTarget == null) itm.setVisible(false);
                else itm.setVisible(true);
            }
            // Reset rotation, only shown when the map is rotated or tilted
            if (i == 2) {
                if (_googleMap != null){
                    if (_googleMap.getCameraPosition().bearing == 0 && _googleMap.getCameraPosition().tilt == 0)
                        itm.setVisible(false);
                    else itm.setVisible(true);
                }
                else itm.setVisible(false);
            }

            // Direction eye
            if (i == 3) {
                if (_geoSensorManager.isHasCompass()) itm.setVisible(true);
                else itm.setVisible(false);
            }
            // Compass
            if (i == 4) {
                if (_geoSensorManager.isHasCompass()) itm.setVisible(true);
                else itm.setVisible(false);
            }

        }
        // Refreshes the sheet after items were added and hidden.
        menuSheetView.updateMenu();

        // Fix icon
        Global.fontManagerApp.markAsIconContainer(menuSheetView.getRootView(), Global.typefaceApp);
        // The sheet appears over the rootFrame layout.
        bottomSheetLayout.showWithSheetView(menuSheetView);

    }

    /**
     * Hides all map controls until onAlertInit reveals them. It binds the top and bottom bar icons
     * to onClick, and sets up the satellite chart and info panel views used by the location and
     * satellite callbacks.
     */
    public void onInitViewControl() {
        findViewById(R.id.layoutTop).setVisibility(View.GONE);
        findViewById(R.id.layoutBottom).setVisibility(View.GONE);
        findViewById(R.id.layoutInfo).setVisibility(View.GONE);
        findViewById(R.id.layoutSatellite).setVisibility(View.GONE);
        findViewById(R.id.fabMenus).setVisibility(View.GONE);
        findViewById(R.id.imgFocus).setVisibility(View.GONE);

        _bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.rootFrame);

        ImageView imgMenu = (ImageView) findViewById(R.id.imgMenu);
        imgMenu.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_menu).colorRes(R.color.white).sizeDp(50));
        imgMenu.setOnClickListener(this);

        ImageView imgSearch = (ImageView) findViewById(R.id.imgSearch);
        imgSearch.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_magnify).colorRes(R.color.white).sizeDp(50));
        imgSearch.setOnClickListener(this);

        ImageView imgRotate = (ImageView) findViewById(R.id.imgRotate);
        imgRotate.setImageDrawable(new IconDrawable(this, MaterialIcons.md_3d_rotation).colorRes(R.color.white).sizeDp(50));
        imgRotate.setOnClickListener(this);
        // The rotate button stays hidden until onCameraChange sees a bearing or tilt.
        imgRotate.setVisibility(View.GONE);

        // Both navigation icons are built once here and only swapped later by onLocationDisplay.
        _iconImgNavGood = new IconDrawable(this, MaterialIcons.md_navigation).colorRes(R.color.white).sizeDp(50);
        _iconImgNavWarning = new IconDrawable(this, MaterialIcons.md_navigation).colorRes(R.color.yellow_700).sizeDp(50);

        // The navigation arrow stays hidden until a target exists; tapping it stops navigation.
        _imgNavigation = (ImageView) findViewById(R.id.imgNavigation);
        _imgNavigation.setImageDrawable(_iconImgNavGood);
        _imgNavigation.setOnClickListener(this);
        _imgNavigation.setVisibility(View.GONE);

        ImageView imgManager = (ImageView) findViewById(R.id.imgManager);
        imgManager.setImageDrawable(new IconDrawable(this, MaterialCustomIcons.mdi_custom_map_layers).colorRes(R.color.white).sizeDp(50));
        imgManager.setOnClickListener(this);
        imgManager.setVisibility(View.VISIBLE);

        ImageView imgGeoJSON = (ImageView) findViewById(R.id.imgGeoJSON);
        imgGeoJSON.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_database_plus).colorRes(R.color.white).sizeDp(50));
        imgGeoJSON.setOnClickListener(this);
        imgGeoJSON.setVisibility(View.VISIBLE);

        ImageView imgInfo = (ImageView) findViewById(R.id.imgInfo);
        imgInfo.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_down_bold_circle_outline).colorRes(R.color.white).sizeDp(50));
        imgInfo.setOnClickListener(this);

        ImageView imgAction = (ImageView) findViewById(R.id.imgAction);
        imgAction.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_dots_horizontal).colorRes(R.color.white).sizeDp(50));
        imgAction.setOnClickListener(this);

        ImageView imgZoomIn = (ImageView) findViewById(R.id.imgZoomIn);
        imgZoomIn.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_plus).colorRes(R.color.white).sizeDp(50));
        imgZoomIn.setOnClickListener(this);

        ImageView imgZoomOut = (ImageView) findViewById(R.id.imgZoomOut);
        imgZoomOut.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_minus).colorRes(R.color.white).sizeDp(50));
        imgZoomOut.setOnClickListener(this);

        ImageView imgLocation = (ImageView) findViewById(R.id.imgLocation);
        imgLocation.setImageDrawable(new IconDrawable(this, MaterialIcons.md_my_location).colorRes(R.color.white).sizeDp(50));
        imgLocation.setOnClickListener(this);

        ImageView imgSatelliteClose = (ImageView) findViewById(R.id.imgSatelliteClose);
        imgSatelliteClose.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_close_circle).colorRes(R.color.white).sizeDp(50));
        imgSatelliteClose.setOnClickListener(this);


        _txtCompass = (TextView) findViewById(R.id.txtCompass);
        _txtCompass.setVisibility(View.GONE);

        _imgCompass = (ImageView) findViewById(R.id.imgCompass);
        _imgCompass.setVisibility(View.GONE);

        _imgFocus = (ImageView) findViewById(R.id.imgFocus);

        _satelliteChart = (BarChart) findViewById(R.id.satelliteChart);
        // The chart is display only: touch, pinch and double-tap zoom are off, and axes, grid and
        // labels are hidden or transparent, so only bars, values and the legend show.
        _satelliteChart.setTouchEnabled(false);
        _satelliteChart.setPinchZoom(false);
        _satelliteChart.setDoubleTapToZoomEnabled(false);
        _satelliteChart.getAxisRight().setDrawLabels(false);
        _satelliteChart.getAxisRight().setTextColor(ContextCompat.getColor(this, R.color.white));
        _satelliteChart.getAxisRight().setGridColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.getAxisRight().setDrawAxisLine(false);
        _satelliteChart.getAxisLeft().setTextColor(ContextCompat.getColor(this, R.color.white));
        _satelliteChart.getAxisLeft().setGridColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.getAxisLeft().setDrawAxisLine(false);
        _satelliteChart.getAxisLeft().setDrawLabels(false);
        _satelliteChart.getXAxis().setTextColor(ContextCompat.getColor(this, R.color.white));
        _satelliteChart.getXAxis().setGridColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.getXAxis().setDrawAxisLine(false);
        _satelliteChart.getXAxis().setDrawLabels(false);
        _satelliteChart.getLegend().setTextColor(ContextCompat.getColor(this, R.color.white));
        _satelliteChart.getLegend().setTextSize(getResources().getDimensionPixelSize(R.dimen.satellite_legend_text_size));
        _satelliteChart.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.setBorderColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.setDescriptionColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.setGridBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.setDrawingCacheBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.setDescription("");
        _satelliteChart.setDescriptionTypeface(Global.typefaceApp);
        _satelliteChart.setNoDataText(getResources().getString(R.string.satellite_nodata_title));
        _satelliteChart.setNoDataTextDescription(getResources().getString(R.string.satellite_nodata_description));
        // Paint 7 draws the chart's info (no data) text
        _satelliteChart.getPaint(BarChart.PAINT_INFO).setTextSize(getResources().getDimensionPixelSize(R.dimen.satellite_chart_text_size));
        _satelliteChart.getPaint(BarChart.PAINT_INFO).setTypeface(Global.typefaceApp);
        _satelliteChart.getPaint(BarChart.PAINT_INFO).setColor(ContextCompat.getColor(this, R.color.white));

        /**
         * Force invalidate with empty chart
         */
        _satelliteChart.invalidate();

        _txtSatelliteDesc = (TextView) findViewById(R.id.txtSatelliteDesc);
        _txtProjection = (TextView) findViewById(R.id.txtProjection);
        _txtX = (TextView) findViewById(R.id.txtX);
        _txtY = (TextView) findViewById(R.id.txtY);
        _txtElevation = (TextView) findViewById(R.id.txtElevation);
        _txtAccuracy = (TextView) findViewById(R.id.txtAccuracy);
        _txtSpeed = (TextView) findViewById(R.id.txtSpeed);
        _txtSatellite = (TextView) findViewById(R.id.txtSatellite);
        _txtSatellite.setVisibility(View.GONE);
        _txtRadius = (TextView) findViewById(R.id.txtRadius);
        _txtNavigation = (TextView) findViewById(R.id.txtNavigation);
        _txtNavigation.setVisibility(View.GONE);

        _txtOffset = (TextView) findViewById(R.id.txtOffset);
        _txtAziuth = (TextView) findViewById(R.id.txtAzimuth);
        _txtXNew = (TextView) findViewById(R.id.txtXnew);
        _txtYNew = (TextView) findViewById(R.id.txtYNew);

        // The drag panel and scale bar start hidden; a waypoint drag and the bottom menu show
        // them.
        _layoutExtend = findViewById(R.id.layoutExtend);
        _layoutExtend.setVisibility(View.GONE);

        _layoutScale = (LinearLayout) findViewById(R.id.layoutScale);
        _layoutScale.setVisibility(View.GONE);

        // Colours for the three accuracy bands used in onLocationDisplay.
        _colorGood = ContextCompat.getColor(this, R.color.white);
        _colorWarning = ContextCompat.getColor(this, R.color.yellow_500);
        _colorBad = ContextCompat.getColor(this, R.color.red_500);

    }

    @Override
    public void onClick(View view) {
        // Dispatches taps from the bar buttons registered in onInitViewControl.
        switch (view.getId()) {
            case R.id.imgMenu:
                if (_slidingMenu != null) {
                    _slidingMenu.showMenu(true);
                }
                break;
            case R.id.imgSearch:
                if (_slidingMenu != null) {
                    _slidingMenu.showSecondaryMenu(true);
                }
                break;
            // Tapping the navigation arrow stops navigation, like bottom-menu item 0.
            case R.id.imgNavigation:
                _navigationTarget = null;
                _imgNavigation.setVisibility(View.GONE);
                onMessage(getString(R.string.navigation_off), AppMsg.STYLE_PRIMARY_SHORT);
                break;
            case R.id.imgManager:
                onLayerManager();
                break;
            case R.id.imgRotate:
                onZoomRefresh();
                break;
            case R.id.imgZoomIn:
                // The zoom buttons step one level while keeping bearing and tilt; moveCamera
                // applies the change without animation.
                onZoomLevel(_googleMap.getCameraPosition().zoom + 1);
                break;
            case R.id.imgZoomOut:
                onZoomLevel(_googleMap.getCameraPosition().zoom - 1);
                break;
            case R.id.imgLocation:
                onZoomLocation();
                break;
            case R.id.imgSatelliteClose:
                findViewById(R.id.layoutSatellite).setVisibility(View.GONE);
                break;
            case R.id.imgInfo:
                // Toggles the info panel and flips the arrow icon to point the way the next tap
                // will move the panel.
                View layout = findViewById(R.id.layoutInfo);
                if (layout.getVisibility() == View.VISIBLE) {
                    layout.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imgInfo))
                            .setImageDrawable(
                                    new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_up_bold_circle_outline)
                                            .colorRes(R.color.white)
                                            .sizeDp(50)
                            );
                } else {
                    layout.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.imgInfo))
                            .setImageDrawable(
                                    new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_down_bold_circle_outline)
                                            .colorRes(R.color.white)
                                            .sizeDp(50)
                            );
                }
                break;
            case R.id.imgAction:
                onInitBottomMenu(MenuSheetView.MenuType.LIST);
                break;
            // Opens the file picker for GeoJSON files. The chosen paths come back in
            // onActivityResult under Activity_File.REQUEST_CODE_INPUT.
            case R.id.imgGeoJSON:
                Intent intentOpenFile = new Intent(this, Activity_File.class);
                intentOpenFile.putExtra("KEY_TITLE", "Mở tệp dữ liệu (*.geojson)");
                intentOpenFile.putExtra("KEY_TYPE", "geojson");
                startActivityForResult(intentOpenFile, Activity_File.REQUEST_CODE_INPUT);
                break;
            default:
                break;
        }
    }

    /**
     * Adds two fixed, unclustered, non-draggable label markers with generated text icons. Their
     * data is the string "VN", which matches no click branch, so tapping them only shows their
     * titles. onAlertInit calls this once.
     */
    private void onMarkerDefaultCreate() {
        if (_googleMap != null) {
            IconGenerator iconGenerator = new IconGenerator(this, IconGenerator.LAYOUT_VN);

            /**
             * Quần đảo Hoàng Sa
             */
            _googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(16.3412256, 112.0605468))
                    .title("Quần Đảo Hoàng Sa\n(Đà Nẵng - Việt Nam)")
                    .anchor(0.5f, 0.5f)
                    .draggable(false)
                    .clusterGroup(ClusterGroup.NOT_CLUSTERED)
                    .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("Hoàng Sa\nViệt Nam")))
                    .data("VN"));

            /**
             * Quần đảo Trường Sa
             */
            _googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(9.6873985, 115.0048828))
                    .title("Quần Đảo Trường Sa\n(Khánh Hòa - Việt Nam)")
                    .anchor(0.5f, 0.5f)
                    .draggable(false)
                    .clusterGroup(ClusterGroup.NOT_CLUSTERED)
                    .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("Trường Sa\nViệt Nam")))
                    .data("VN"));
        }
    }

    /**
     * Replaces _clusteringSettings with a new object enabled according to isAll, and applies it to
     * the map when one is given. ClusterProvider supplies cluster icons, and markers are clustered
     * dynamically as they are added. With a null map the settings are only stored.
     */
    private void onMarkerClusterSettings(GoogleMap gmap, boolean isAll) {
        _clusteringSettings = new ClusteringSettings();
        _clusteringSettings.clusterOptionsProvider(new ClusterProvider(getResources()));
        _clusteringSettings.addMarkersDynamically(true);
        _clusteringSettings.enabled(isAll);
        if (gmap != null) {
            gmap.setClustering(_clusteringSettings);
        }
    }


    /**
     * Creates every marker bitmap and menu icon. It runs at the start of onMapReady, before any
     * marker is added, because every marker and sheet menu uses these objects.
     */
    private void onInitAppIcon() {
        _icFocusYellow = BitmapDescriptorFactory.fromResource(R.drawable.ic_direction_view);
        _icFocusWhite = BitmapDescriptorFactory.fromResource(R.drawable.ic_direction_view_white);
        _icMarkerWaypoint = BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_blue);
        _icMarkerPolyline = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_red);
        _icMarkerPoint = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_blue);
        _icMarkerPolygon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_green);
        // Vertex and drag-centre icons are drawn from shape drawables at the sizes given by their
        // dimension resources.
        _icVertexPolygon = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromShape(this, R.dimen.vertex_polygon, R.drawable.ic_polygon_vertex));
        _icVertexPolygonStart = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromShape(this, R.dimen.vertex_polygon, R.drawable.ic_polygon_vertex_start));
        _icVertexPolygonEnd = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromShape(this, R.dimen.vertex_polygon, R.drawable.ic_polygon_vertex_end));
        _icMarkerCenterMove = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromShape(this, R.dimen.vertex_center_axis, R.drawable.ic_center_axis));

        // Menu icons follow one scheme: blue for an item that turns something on, red or grey for
        // one that turns something off or is not available for the current object.
        icNetworkSetting = new IconDrawable(this, MaterialIcons.md_wifi).colorRes(R.color.green_500).sizeDp(50);
        icLocationSetting = new IconDrawable(this, MaterialIcons.md_gps_fixed).colorRes(R.color.green_500).sizeDp(50);
        icScaleBarOn = new IconDrawable(this, MaterialCommunityIcons.mdi_relative_scale).colorRes(R.color.blue_500).sizeDp(50);
        icScaleBarOff = new IconDrawable(this, MaterialCommunityIcons.mdi_relative_scale).colorRes(R.color.red_500).sizeDp(50);
        icZoomToolOn = new IconDrawable(this, MaterialCommunityIcons.mdi_contrast).colorRes(R.color.blue_500).sizeDp(50);
        icZoomToolOff = new IconDrawable(this, MaterialCommunityIcons.mdi_contrast).colorRes(R.color.red_500).sizeDp(50);
        icLocationCircleOff = new IconDrawable(this, MaterialCommunityIcons.mdi_map_marker).colorRes(R.color.red_500).sizeDp(50);
        icLocationCircleOn = new IconDrawable(this, MaterialCommunityIcons.mdi_map_marker_circle).colorRes(R.color.blue_500).sizeDp(50);
        icMonitorSatelliteOn = new IconDrawable(this, MaterialCommunityIcons.mdi_satellite).colorRes(R.color.blue_500).sizeDp(50);
        icMonitorSatelliteOff = new IconDrawable(this, MaterialCommunityIcons.mdi_satellite_variant).colorRes(R.color.red_500).sizeDp(50);
        icCompassOff = new IconDrawable(this, MaterialCommunityIcons.mdi_compass).colorRes(R.color.red_500).sizeDp(50);
        icCompassOn = new IconDrawable(this, MaterialCommunityIcons.mdi_compass_outline).colorRes(R.color.blue_500).sizeDp(50);
        icClusterOn = new IconDrawable(this, MaterialCommunityIcons.mdi_image_filter_tilt_shift).colorRes(R.color.blue_500).sizeDp(50);
        icClusterOff = new IconDrawable(this, MaterialCommunityIcons.mdi_google_circles_communities).colorRes(R.color.red_500).sizeDp(50);
        icDirectionEyeOff = new IconDrawable(this, MaterialCommunityIcons.mdi_eye_off).colorRes(R.color.red_500).sizeDp(50);
        icDirectionEyeOn = new IconDrawable(this, MaterialCommunityIcons.mdi_eye).colorRes(R.color.blue_500).sizeDp(50);
        icRotateDefault = new IconDrawable(this, MaterialIcons.md_3d_rotation).colorRes(R.color.orange_500).sizeDp(50);
        icClearGeoJSON = new IconDrawable(this, MaterialIcons.md_clear_all).colorRes(R.color.orange_500).sizeDp(50);
        icEditOn = new IconDrawable(this, MaterialCommunityIcons.mdi_table_edit).colorRes(R.color.green_500).sizeDp(50);
        icEditOff = new IconDrawable(this, MaterialCommunityIcons.mdi_table_edit).colorRes(R.color.grey_500).sizeDp(50);
        icSynced = new IconDrawable(this, MaterialCustomIcons.mdi_custom_cloud_check).colorRes(R.color.green_500).sizeDp(50);
        icSyncOff = new IconDrawable(this, MaterialCustomIcons.mdi_custom_cloud_off).colorRes(R.color.grey_500).sizeDp(50);
        icSyncNot = new IconDrawable(this, MaterialCustomIcons.mdi_custom_cloud_sync).colorRes(R.color.red_500).sizeDp(50);
        icRelocationOn = new IconDrawable(this, MaterialCommunityIcons.mdi_map_marker_multiple).colorRes(R.color.blue_500).sizeDp(50);
        icRelocationOff = new IconDrawable(this, MaterialCommunityIcons.mdi_map_marker_multiple).colorRes(R.color.grey_500).sizeDp(50);
        icNavigationOn = new IconDrawable(this, MaterialCommunityIcons.mdi_navigation).colorRes(R.color.blue_500).sizeDp(50);
        icNavigationOff = new IconDrawable(this, MaterialIcons.md_navigation).colorRes(R.color.orange_500).sizeDp(50);
        icZoomTo = new IconDrawable(this, MaterialCommunityIcons.mdi_map_marker).colorRes(R.color.blue_500).sizeDp(50);
        icRename = new IconDrawable(this, MaterialCommunityIcons.mdi_rename_box).colorRes(R.color.blue_500).sizeDp(50);
        icDelete = new IconDrawable(this, MaterialCustomIcons.mdi_custom_delete_forever).colorRes(R.color.red_500).sizeDp(50);
        icClose = new IconDrawable(this, MaterialCommunityIcons.mdi_close).colorRes(R.color.grey_500).sizeDp(50);
        icDots = new IconDrawable(this, MaterialCommunityIcons.mdi_dots_vertical).colorRes(R.color.red_500).sizeDp(50);
        icBoundingOn = new IconDrawable(this, MaterialCommunityIcons.mdi_select).colorRes(R.color.blue_500).sizeDp(50);
        icBoundingOff = new IconDrawable(this, MaterialCommunityIcons.mdi_select_off).colorRes(R.color.grey_500).sizeDp(50);
        icPolylineOn = new IconDrawable(this, MaterialCommunityIcons.mdi_vector_polyline).colorRes(R.color.blue_500).sizeDp(50);
        icPolylineOff = new IconDrawable(this, MaterialCommunityIcons.mdi_vector_polyline).colorRes(R.color.grey_500).sizeDp(50);
    }


    /**
     * Places the camera for the first time. A saved state is restored if present; otherwise the
     * camera fits a fixed box from 6N 101E to 24N 118E with no padding. Both the finish and cancel
     * callbacks open onAlertInit, so the ready dialog appears even when the animation is
     * interrupted.
     */
    private void onZoomInit() {
        if (_googleMap != null) {
            // Without a saved map state, zoom to the default region
            if (!onRestoreMapState()) {
                LatLng southwest = new LatLng(6.0, 101.0);
                LatLng northeast = new LatLng(24.0, 118.0);

                _googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest, northeast), 0),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                onAlertInit();
                            }

                            @Override
                            public void onCancel() {
                                onAlertInit();
                            }
                        });
            }
        }
    }


    /**
     * Centres on the current fix and zooms in to at least level 18, keeping any closer zoom,
     * bearing and tilt. For example, zoom 15 becomes 18 and 19.5 stays. With no fix or no map it
     * only shows a message.
     */
    private void onZoomLocation() {
        if (_googleMap != null) {
            if (_googleMap.getMyLocation() != null) {

                float zoomLevel = _googleMap.getCameraPosition().zoom;
                if (zoomLevel < 18) zoomLevel = 18;

                _googleMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                .target(new LatLng(_googleMap.getMyLocation().getLatitude(), _googleMap.getMyLocation().getLongitude()))
                                .zoom(zoomLevel)
                                .bearing(_googleMap.getCameraPosition().bearing)
                                .tilt(_googleMap.getCameraPosition().tilt)
                                .build()));
            } else {
                onMessage(getResources().getString(R.string.msg_gps_not_available), AppMsg.STYLE_DANGER_MEDIUM);
            }
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_DANGER_MEDIUM);
        }
    }


    /**
     * Animates back to north-up and flat at the same target and zoom, and resets the rotate
     * button's rotation at once instead of waiting for onCameraChange.
     */
    private void onZoomRefresh() {
        if (_googleMap != null) {
            _googleMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(_googleMap.getCameraPosition().target)
                            .zoom(_googleMap.getCameraPosition().zoom)
                            .bearing(0f)
                            .tilt(0f)
                            .build()));
            findViewById(R.id.imgRotate).setRotation(0f);
            onMessage(getResources().getString(R.string.msg_map_rotated_default), AppMsg.STYLE_PRIMARY_MEDIUM);
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }


    /**
     * Pans to the point with animation, keeping zoom, bearing and tilt.
     */
    private void onZoomLatLng(LatLng latLng) {
        if (_googleMap != null) {
            _googleMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(_googleMap.getCameraPosition().zoom)
                            .bearing(_googleMap.getCameraPosition().bearing)
                            .tilt(_googleMap.getCameraPosition().tilt)
                            .build()));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }


    /**
     * Jumps without animation to the point at the given zoom, resetting bearing and tilt to zero.
     */
    private void onZoomLatLng(LatLng latLng, float zoomLevel) {
        if (_googleMap != null) {
            _googleMap.moveCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(zoomLevel)
                            .bearing(0f)
                            .tilt(0f)
                            .build()));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }


    /**
     * Sets the zoom at the current target instantly, keeping bearing and tilt; the zoom buttons
     * pass the current level plus or minus one.
     */
    private void onZoomLevel(float zoomLevel) {
        if (_googleMap != null) {
            _googleMap.moveCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(_googleMap.getCameraPosition().target)
                            .zoom(zoomLevel)
                            .bearing(_googleMap.getCameraPosition().bearing)
                            .tilt(_googleMap.getCameraPosition().tilt)
                            .build()));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }


    /**
     * Fits all points with 80 dp of padding, converted to pixels by getDpi. The list must hold at
     * least one point, because building LatLngBounds from an empty builder throws.
     */
    private void onZoomBound(List<LatLng> points) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < points.size(); i++) {
            builder.include(points.get(i));
        }
        if (_googleMap != null) {
            _googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Global.wizardUtils.getDpi(this, 80)));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }


    /**
     * The same fit for ready-made bounds, used when a cluster's info window is tapped.
     */
    private void onZoomBound(LatLngBounds latLngBounds) {
        if (_googleMap != null) {
            _googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, Global.wizardUtils.getDpi(this, 80)));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }


    /**
     * Zooms to the maximum level on the marker and then shows its info window. It needs a ready
     * map and an existing _clusteringSettings. The same steps run on finish and on cancel, so an
     * interrupted animation still opens the window.
     */
    private void onZoomMarker(final Marker marker) {

        final CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(marker.getPosition())
                .zoom(_googleMap.getMaxZoomLevel())
                .bearing(_googleMap.getCameraPosition().bearing)
                .tilt(_googleMap.getCameraPosition().tilt)
                .build();

        _googleMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(cameraPosition),
                new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // The marker is forced visible and its info window reopened, so updated
                        // data is shown. While clustering is on, clustering is switched off before
                        // showInfoWindow so the marker stands alone rather than inside a cluster,
                        // then switched on again.
                        marker.setVisible(true);
                        marker.hideInfoWindow();
                        if (_clusteringSettings.isEnabled()) {
                            onMarkerClusterSettings(_googleMap, false);
                            marker.showInfoWindow();
                            onMarkerClusterSettings(_googleMap, true);
                        } else {
                            marker.showInfoWindow();
                        }
                    }

                    @Override
                    public void onCancel() {
                        marker.setVisible(true);
                        marker.hideInfoWindow();
                        if (_clusteringSettings.isEnabled()) {
                            onMarkerClusterSettings(_googleMap, false);
                            marker.showInfoWindow();
                            onMarkerClusterSettings(_googleMap, true);
                        } else {
                            marker.showInfoWindow();
                        }
                    }
                });
    }


    /**
     * Forwards each fix from GeoLocationManager to the map's my-location layer, but only between
     * activate and deactivate.
     */
    @Override
    public void onLocationChange(final Location location) {
        if (_onLocationChangedListener != null) {
            _onLocationChangedListener.onLocationChanged(location);
        }
    }


    /**
     * A location error shows a dialog that does not close the screen.
     */
    @Override
    public void onLocationError() {
        onAlert(getString(R.string.location_access_error), R.color.alert_danger, false);
    }


    /**
     * Builds the satellite chart and the used/visible count from the current GPS status. Without
     * fine-location permission it shows an alert and stops. Satellites are always counted, but the
     * chart and text are updated only while their panels are visible.
     */
    @Override
    public void onSatelliteStatus(LocationManager locationManager) {


        if (locationManager != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                onAlert("App can't access location service !", R.color.alert_danger, false);
                return;
            }
            // Passing null asks the LocationManager for a fresh status object.
            GpsStatus status = locationManager.getGpsStatus(null);

            if (status != null) {

                ArrayList<BarEntry> entriesGPS = new ArrayList<>();
                ArrayList<BarEntry> entriesGlonass = new ArrayList<>();
                ArrayList<String> labelsGPS = new ArrayList<>();
                ArrayList<String> labelsGlonass = new ArrayList<>();

                // count is the number of satellites used in the fix. satellite is the number seen
                // so far and also serves as each bar's x position, in iteration order.
                Iterator<GpsSatellite> iterator = status.getSatellites().iterator();
                int count = 0;
                int satellite = 0;
                while (iterator.hasNext()) {
                    GpsSatellite gpsSatellite = iterator.next();
                    // Used satellites are split between the two data sets by PRN. Satellites not
                    // used in the fix all go to the GPS set, whatever their PRN.
                    if (gpsSatellite.usedInFix()) {
                        count++;
                        // PRNs 66 to 87 are GLONASS satellites
                        if (gpsSatellite.getPrn() > 65 && gpsSatellite.getPrn() < 88) {
                            entriesGlonass.add(new BarEntry(gpsSatellite.getSnr(), satellite));
                            labelsGlonass.add("#" + gpsSatellite.getPrn());
                        } else {
                            entriesGPS.add(new BarEntry(gpsSatellite.getSnr(), satellite));
                            labelsGPS.add("#" + gpsSatellite.getPrn());
                        }
                    } else {

                        entriesGPS.add(new BarEntry(gpsSatellite.getSnr(), satellite));
                        labelsGPS.add("#" + gpsSatellite.getPrn());
                    }
                    satellite++;

                }

                if (findViewById(R.id.layoutSatellite).getVisibility() == View.VISIBLE) {

                    BarDataSet setGPS = new BarDataSet(entriesGPS, "GPS");
                    setGPS.setValueTypeface(Global.typefaceApp);
                    setGPS.setColor(ContextCompat.getColor(this, R.color.yellow_300));
                    setGPS.setValueTextColor(ContextCompat.getColor(this, R.color.yellow_300));

                    BarDataSet setGlonass = new BarDataSet(entriesGlonass, "Glonass");
                    setGlonass.setColor(ContextCompat.getColor(this, R.color.green_300));
                    setGlonass.setValueTextColor(ContextCompat.getColor(this, R.color.green_300));

                    List<IBarDataSet> dataSets = new ArrayList<>();
                    dataSets.add(setGPS);
                    dataSets.add(setGlonass);

                    List<String> combinedLabel = new ArrayList<>();
                    combinedLabel.addAll(labelsGPS);
                    combinedLabel.addAll(labelsGlonass);

                    // The combined labels list the GPS labels first and the GLONASS labels after
                    // them.
                    BarData data = new BarData(combinedLabel, dataSets);
                    _satelliteChart.setData(data);
                    _satelliteChart.invalidate();

                    // For example, 12 visible satellites with 8 used read as 12 and 8 in the chart
                    // panel, and as "8/12" in the info panel.
                    _txtSatelliteDesc.setText(getResources().getString(R.string.satellite_view) + ": " + satellite + ",  " + getResources().getString(R.string.satellite_use) + ": " + count);
                }
                if (findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE) {
                    _txtSatellite.setText(getResources().getString(R.string.satellite_view) + ": " + count + "/" + satellite);
                    _txtSatellite.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onLocationDisabled() {
        onCheckLocationService();
    }

    /**
     * The map hands over its listener when the location layer starts; onLocationChange forwards
     * fixes to it until deactivate clears it.
     */
    @Override
    public void activate(OnLocationChangedListener locationChangedListener) {
        _onLocationChangedListener = locationChangedListener;
    }

    @Override
    public void deactivate() {
        _onLocationChangedListener = null;
    }

    /**
     * Refreshes every overlay and text that depends on a fix: the navigation line, distance, pulse
     * circle and arrow when a target is set; the direction marker; the range circle; and the info
     * panel values in the active projection.
     */
    private void onLocationDisplay(Location location) {
        LatLng _latLng = new LatLng(location.getLatitude(), location.getLongitude());

        //<editor-fold desc="Navigation">
        if (_navigationTarget != null) {
            // The line from the fix to the target is created on the first fix after a target is
            // set and only moved afterwards. zIndex 10000 keeps it above most overlays.
            if (_navigationLine == null) {
                _navigationLine = _googleMap.addPolyline(new PolylineOptions()
                        .add(_latLng)
                        .add(_navigationTarget)
                        .color(ContextCompat.getColor(this, R.color.green_a400))
                        .width(getResources().getDimensionPixelSize(R.dimen.navigation_width))
                        .zIndex(10000));
            } else {
                List<LatLng> _points = new ArrayList<>();
                _points.add(new LatLng(location.getLatitude(), location.getLongitude()));
                _points.add(new LatLng(_navigationTarget.latitude, _navigationTarget.longitude));

                _navigationLine.setPoints(_points);
            }

            _txtNavigation.setVisibility(View.VISIBLE);
            _imgNavigation.setVisibility(View.VISIBLE);

            // The target is passed first and the fix second; only the distance between them is
            // used.
            onWaypointNavigationCalculator(_navigationTarget, _latLng);

            // The circle and animator are created on the first navigation fix. Later fixes only
            // recentre the circle and restart the animator if it has stopped.
            if (_navigationCircle == null) {
                _navigationRadius = _global.getNavigationRadius(Global.sphericalUtils, _googleMap.getProjection(), _googleMap.getCameraPosition().target);

                _navigationCircle = _googleMap.addCircle(new CircleOptions()
                        .center(_navigationTarget)
                        .fillColor(ContextCompat.getColor(this, R.color.circle_navigation))
                        .radius(_navigationRadius)
                        .strokeWidth(0f)
                        .zIndex(100000f));

                if (_navigationAnimator == null) {
                    _navigationAnimator = new ValueAnimator();
                    _navigationAnimator.setRepeatCount(ValueAnimator.INFINITE); //loop forever this animate value
                    _navigationAnimator.setRepeatMode(ValueAnimator.REVERSE);   //reverse direction on each repeat
                    _navigationAnimator.setIntValues(1, 100);
                    _navigationAnimator.setDuration(5000);
                    _navigationAnimator.setEvaluator(new IntEvaluator());
                    _navigationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    // Each frame sets the radius to the animated fraction times _navigationRadius;
                    // for example, fraction 0.5 with a 200 m radius gives 100 m. Reading the field
                    // on every frame picks up the values set by onCameraChange.
                    _navigationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            //calculation animate radius circle
                            float animatedFraction = valueAnimator.getAnimatedFraction();
                            if (_navigationCircle != null)
                                _navigationCircle.setRadius(animatedFraction * _navigationRadius);
                        }
                    });

                    _navigationAnimator.start();
                }
            } else {
                _navigationCircle.setCenter(_navigationTarget);

                if (_navigationAnimator != null && !_navigationAnimator.isRunning())
                    _navigationAnimator.start();
            }

            // The navigation marker stays unclustered at the fix and turns to the travel bearing
            // when the fix has one.
            if (_navigationMarker == null) {
                _navigationMarker = _googleMap.addMarker(new MarkerOptions()
                        .position(_latLng)
                        .draggable(false)
                        .flat(true)
                        .clusterGroup(ClusterGroup.NOT_CLUSTERED)
                        .data("NAVIGATION_VIEW")
                        .icon(BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromDrawable
                                (new IconDrawable(this, MaterialIcons.md_navigation)
                                        .colorRes(R.color.green_a400).sizeDp(50)))));
            } else {
                _navigationMarker.setPosition(_latLng);

                if (location.hasBearing())
                    _navigationMarker.setRotation(location.getBearing());
            }

            // The arrow shows how far the direction to the target differs from the direction of
            // travel. For example, a heading of 350 and a bearing of 10 differ by 340, which wraps
            // to -20. That is outside ±10, so the yellow icon is used and the arrow turns -20
            // degrees.
            if (location.hasBearing()) {
                double _locationHeading = _global.sphericalUtils.computeHeading(_latLng, _navigationTarget);
                if (_locationHeading < 0f) {
                    _locationHeading += 360f;
                }
                float _value = (float) (_locationHeading - location.getBearing());
                if (_value > 180f) _value -= 360f; else if (_value < -180f) _value += 360f;

                if (_value > -10f && _value < 10f) {
                    _imgNavigation.setImageDrawable(_iconImgNavGood);
                } else {
                    _imgNavigation.setImageDrawable(_iconImgNavWarning);
                }

                _imgNavigation.setRotation(_value);
            }
        } else {
            // Without a target, the animator is stopped and every navigation overlay is removed
            // and nulled, so a new target rebuilds them from scratch.
            if (_navigationAnimator != null) {
                _navigationAnimator.cancel();
                _navigationAnimator.end();
            }
            if (_navigationLine != null) {
                _navigationLine.remove();
                _navigationLine = null;
            }
            if (_navigationCircle != null) {
                _navigationCircle.remove();
                _navigationCircle = null;
            }
            if (_navigationMarker != null) {
                _navigationMarker.remove();
                _navigationMarker = null;
            }

            _txtNavigation.setVisibility(View.GONE);
            _imgNavigation.setVisibility(View.GONE);
        }
        //</editor-fold>

        //<editor-fold desc="Direction">
        if (_directionMarker == null) {
            // Created hidden once a compass is known to exist. The bottom menu shows it and
            // onSensorChange turns it.
            if (_geoSensorManager.isHasCompass()) {
                _directionMarker = _googleMap.addMarker(new MarkerOptions()
                        .draggable(false)
                        .data("DIRECTION_VIEW")
                        .icon(_icFocusYellow)
                        .clusterGroup(ClusterGroup.NOT_CLUSTERED)
                        .flat(true)
                        .position(_latLng)
                        .visible(false));
            }
        } else {
            _directionMarker.setPosition(_latLng);
        }
        //</editor-fold>

        if (_locationCircle != null) {
            // The first fix creates the range circle in blue. Later fixes recentre it, colour it
            // yellow over satellite or hybrid imagery and green otherwise, and apply any radius
            // set by onSettingMap.
            int color = ContextCompat.getColor(this, R.color.green_500);

            if (_googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || _googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
                color = ContextCompat.getColor(this, R.color.yellow_500);

            _locationCircle.setCenter(_latLng);
            _locationCircle.setStrokeColor(color);
            _locationCircle.setRadius(_locationCircleRadius);
            _locationCircle.setZIndex(10000);
        } else {
            _locationCircle = _googleMap.addCircle(new CircleOptions()
                    .center(_latLng)
                    .data("CIRCLE_MAP")
                    .radius(_locationCircleRadius)
                    .strokeWidth(getResources().getDimensionPixelSize(R.dimen.location_circle_width))
                    .strokeColor(ContextCompat.getColor(this, R.color.blue_500))
                    .visible(true));
        }

        // Panel values are updated only while the panel is visible.
        if (findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE) {
            if (_txtProjection != null && _txtX != null && _txtY != null && _txtElevation != null && _txtAccuracy != null && _txtSpeed != null) {
                // Accuracy bands: up to 10 m is good, over 10 and under 30 is a warning, and 30 or
                // more is bad. For example, 25 m is a warning and exactly 30 m is bad.
                if (location.getAccuracy() <= 10) {
                    _txtProjection.setTextColor(_colorGood);
                    _txtX.setTextColor(_colorGood);
                    _txtY.setTextColor(_colorGood);
                    _txtElevation.setTextColor(_colorGood);
                    _txtAccuracy.setTextColor(_colorGood);
                    _txtSpeed.setTextColor(_colorGood);
                    _txtSatellite.setTextColor(_colorGood);
                    _txtRadius.setTextColor(_colorGood);
                    _txtNavigation.setTextColor(_colorGood);
                } else if (location.getAccuracy() > 10 && location.getAccuracy() < 30) {
                    _txtProjection.setTextColor(_colorWarning);
                    _txtX.setTextColor(_colorWarning);
                    _txtY.setTextColor(_colorWarning);
                    _txtElevation.setTextColor(_colorWarning);
                    _txtAccuracy.setTextColor(_colorWarning);
                    _txtSpeed.setTextColor(_colorWarning);
                    _txtSatellite.setTextColor(_colorWarning);
                    _txtRadius.setTextColor(_colorWarning);
                    _txtNavigation.setTextColor(_colorWarning);

                } else {
                    _txtProjection.setTextColor(_colorBad);
                    _txtX.setTextColor(_colorBad);
                    _txtY.setTextColor(_colorBad);
                    _txtElevation.setTextColor(_colorBad);
                    _txtAccuracy.setTextColor(_colorBad);
                    _txtSpeed.setTextColor(_colorBad);
                    _txtSatellite.setTextColor(_colorBad);
                    _txtRadius.setTextColor(_colorBad);
                    _txtNavigation.setTextColor(_colorBad);
                }

                // Altitude, accuracy and speed are truncated to integers. Any exception in the
                // conversions below is caught and ignored, leaving the later texts with their
                // previous values.
                try {
                    _txtElevation.setText(getResources().getString(R.string.prj_elevation) + ": "
                            + (int) location.getAltitude() + " (m)");

                    _txtAccuracy.setText(getResources().getString(R.string.prj_accuracy) + ": "
                            + (int) location.getAccuracy() + " (m)");

                    _txtSpeed.setText(getResources().getString(R.string.prj_speed) + ": "
                            + (int) location.getSpeed() + " (m/s)");

                    double[] _fromA = new double[3];
                    _fromA[0] = location.getLatitude();
                    _fromA[1] = location.getLongitude();
                    _fromA[2] = location.getAltitude();

                    // X and Y depend on the projection type. Both VN2000 variants pass the
                    // projection's meridian and scale factor and truncate to whole metres. UTM
                    // uses the strings returned by the projection. WGS84LL shows latitude and
                    // longitude through onDround with 7.
                    if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_NB2000) {
                        //doi toa do WGS84 LL sang He toa do NB2000
                        double[] _nb2000 = _global.geoTransformer.Trans_WGS84_LL_To_VN2000_UTM_He_Noi_Bo(_fromA[0], _fromA[1],
                                Global.mapProjection.getF_meridian(),
                                Global.mapProjection.getF_k());

                        _txtX.setText(getResources().getString(R.string.prj_x) + ": "
                                + (int) _nb2000[0] + " (m)");
                        _txtY.setText(getResources().getString(R.string.prj_y) + ": "
                                + (int) _nb2000[1] + " (m)");
                    } else if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_VN2000) {
                        //doi toa do WGS84 LL sang He toa do VN2000
                        double[] _vn2000 = _global.geoTransformer.Trans_WGS84_LL_To_VN2000_UTM(_fromA[0], _fromA[1],
                                Global.mapProjection.getF_meridian(),
                                Global.mapProjection.getF_k());

                        _txtX.setText(getResources().getString(R.string.prj_x) + ": "
                                + (int) _vn2000[0] + " (m)");
                        _txtY.setText(getResources().getString(R.string.prj_y) + ": "
                                + (int) _vn2000[1] + " (m)");
                    } else if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84UTM) {
                        //doi toa do WGS84 LL sang He toa do WGS84UTM
                        String[] _wgs84 = Global.mapProjection.toWGS84UTM(location);

                        _txtX.setText(getResources().getString(R.string.prj_x) + ": "
                                + _wgs84[0] + " (m)");
                        _txtY.setText(getResources().getString(R.string.prj_y) + ": "
                                + _wgs84[1] + " (m)");
                    } else if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84LL) {
                        //hien thi toa do WGS84LL
                        _txtX.setText(getResources().getString(R.string.prj_lat) + ": "
                                + _global.mathUtils.onDround(location.getLatitude(), 7) + "°");

                        _txtY.setText(getResources().getString(R.string.prj_lng) + ": "
                                + _global.mathUtils.onDround(location.getLongitude(), 7) + "°");
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Rotates the compass image and updates its text and the direction marker for each new azimuth
     * in degrees. The synchronized block keeps the updates from one reading together.
     */
    @Override
    public void onSensorChange(int azimuth) {
        synchronized (this) {
            if (_imgCompass != null && _txtCompass != null) {
                if (_imgCompass.getVisibility() == View.VISIBLE) {
                    // The compass image turns by minus the azimuth so that its north keeps
                    // pointing north. The animation starts from the previously shown angle; for
                    // example, it runs from -30 to -45 when the azimuth goes from 30 to 45.
                    _animationComapss = new RotateAnimation(
                            -_currectAzimuth,
                            -azimuth,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f
                    );

                    // Stored only while the image is visible, so after it is shown again the first
                    // animation starts from the last angle it displayed.
                    _currectAzimuth = azimuth;

                    // fillAfter keeps the final angle once the 100 ms animation ends; without it
                    // the image would snap back.
                    _animationComapss.setDuration(100);
                    _animationComapss.setRepeatCount(0);
                    _animationComapss.setFillAfter(true);

                    _imgCompass.startAnimation(_animationComapss);
                }

                // The text is updated even while the image is hidden.
                _txtCompass.setText(azimuth + "°");
            }

            // Compass text is white over imagery and red on drawn maps, for contrast. The
            // direction marker turns only while it is visible.
            if (_googleMap != null) {
                if (_googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE
                        || _googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                    _txtCompass.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    _txtCompass.setTextColor(ContextCompat.getColor(this, R.color.red_500));
                }

                if (_directionMarker != null && _directionMarker.isVisible())
                    _directionMarker.setRotation(azimuth);
            }
        }
    }

    @Override
    public void onSensorError() {
        onMessage(getString(R.string.msg_compass_error), AppMsg.STYLE_DANGER_MEDIUM);
    }

    /**
     * Final step of startup, reached from the camera callbacks of onZoomInit or onRestoreMapState.
     * The dialog cannot be cancelled. Its OK button reveals the hidden controls, enables menu
     * swiping, creates clustering switched off, adds the fixed markers, applies map settings,
     * loads survey data and checks the network.
     */
    public void onAlertInit() {
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getResources().getString(R.string.app_ready_msg))
                .setPositive(getResources().getString(R.string.app_ok),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                findViewById(R.id.layoutTop).setVisibility(View.VISIBLE);
                                findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
                                findViewById(R.id.layoutInfo).setVisibility(View.VISIBLE);
                                findViewById(R.id.fabMenus).setVisibility(View.VISIBLE);
                                findViewById(R.id.imgFocus).setVisibility(View.VISIBLE);
                                // The loading spinner disappears once the controls are revealed.
                                findViewById(R.id.prbLoading).setVisibility(View.GONE);

                                if (_slidingMenu != null) {
                                    _slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                                }

                                if (_googleMap != null) {
                                    // _clusteringSettings is first created here; the bottom menu
                                    // and onZoomMarker read it and rely on this having run.
                                    onMarkerClusterSettings(_googleMap, false);
                                    onMarkerDefaultCreate();
                                    onSettingMap();

                                    // Survey markers are added only now, after the map settings
                                    // and fixed markers are in place.
                                    new TaskLoadData().execute();
                                }

                                onCheckNetworkService();

                                // Without a compass the compass views stay hidden and a long
                                // warning is shown.
                                if (!_geoSensorManager.isHasCompass()) {
                                    _txtCompass.setVisibility(View.GONE);
                                    _imgCompass.setVisibility(View.GONE);

                                    onMessage(getString(R.string.msg_compass_error), AppMsg.STYLE_WARNING_LONG);
                                }
                            }
                        }).build().show();
    }

    /**
     * Shows a non-cancelable message dialog with the given header colour. When finish is set, OK
     * also closes the activity.
     */
    public void onAlert(final String message, int header, final boolean finish) {
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(header)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(message)
                .setPositive(getResources().getString(R.string.app_ok),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                if (finish)
                                    finish();
                            }
                        }).build().show();
    }

    public void onMessage(String msg, AppMsg.Style style) {
        // Cancels queued messages so only the newest one appears.
        AppMsg.cancelAll();
        AppMsg.makeText(this, msg, style).show();
    }

    /**
     * Exit confirmation. The custom exit button stays disabled and grey until the checkbox is
     * ticked; the dialog's own positive button only cancels.
     */
    public void onExit() {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        View _view = inflater.inflate(R.layout.item_confirm, null);

        final CheckBox _chbConfirm = (CheckBox) _view.findViewById(R.id.chbConfirm);
        final RippleView _btnConfirm = (RippleView) _view.findViewById(R.id.btnConfirm);
        _btnConfirm.setText(getResources().getString(R.string.app_exit));
        _btnConfirm.setEnabled(false);
        _btnConfirm.setTextColor(ContextCompat.getColor(this, R.color.grey_300));

        Global.fontManagerApp.markAsIconContainer(_view, Global.typefaceApp);

        final MaterialStyledDialog _dialog = new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_warning)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_confirm))
                .setDescription(getResources().getString(R.string.app_exit_msg))
                .setCustomView(_view)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        _dialog.show();

        // Ticking enables the red exit button; unticking disables it and greys it out again.
        _chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    _btnConfirm.setEnabled(true);
                    _btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.red_500));
                } else {
                    _btnConfirm.setEnabled(false);
                    _btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
                }
            }
        });

        _btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dialog.dismiss();
                finish();
            }
        });
    }


    //Event*************************

    //Dialog menu
    public void onLogout() {
        // Logout uses the same ticked-confirmation dialog. Confirming closes this screen, clears
        // the stored account and passcode, and opens the login screen.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = li.inflate(R.layout.item_confirm, null);
        final CheckBox ckbConfirm = (CheckBox) dlgView.findViewById(R.id.chbConfirm);
        final RippleView rv_btnConfirm = (RippleView) dlgView.findViewById(R.id.btnConfirm);
        rv_btnConfirm.setText(getResources().getString(R.string.app_logout));
        rv_btnConfirm.setEnabled(false);
        rv_btnConfirm.setTextColor(ContextCompat.getColor(this, R.color.grey_300));
        Global.fontManagerApp.markAsIconContainer(dlgView, Global.typefaceApp);
        final MaterialStyledDialog alertBox = new MaterialStyledDialog(Activity_Main.this)
                .setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_warning)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_confirm))
                .setDescription(getResources().getString(R.string.app_logout_confirm))
                .setCustomView(dlgView)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        alertBox.show();

        ckbConfirm.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    rv_btnConfirm.setEnabled(true);
                    rv_btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.red_500));
                } else {
                    rv_btnConfirm.setEnabled(false);
                    rv_btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
                }
            }
        });
        rv_btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertBox.dismiss();
                finish();
                PreferencesManager.putString("PRE_KEY_ACCOUNT_INFO", "");
                PreferencesManager.putString("PRE_KEY_PASSCODE", "");
                Intent i = new Intent(Activity_Main.this, Activity_Login.class);
                startActivity(i);
            }
        });
    }

    //Map
    private void onSettingMap() {
        // Reapplies all map preferences; onResume, onAlertInit and onLayerChange call it. It needs
        // _googleMap and therefore _mapScaleBar, which onMapReady creates along with it.
        if (_googleMap != null) {
            //Refresh the shown info window
            if (_googleMap.getMarkerShowingInfoWindow() != null) {
                // Hiding and reopening the current info window refreshes its content.
                Marker marker = _googleMap.getMarkerShowingInfoWindow();
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }

            //remove all overlay
            for (TileOverlay overlay : _googleMap.getTileOverlays()) {
                // All tile overlays are removed before the active layers are added again, so
                // repeated calls do not stack layers.
                overlay.remove();
            }

            //Add base map
            if (PreferencesManager.getInt("PRE_KEY_BASE_MAP") == BaseMap.BASE_MAP_VIET_NAM) {
                // This base-map setting clears the Google base map. If its file is missing, the
                // normal map is used and an error is shown.
                _googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                if (!new File(Global.pathVietnamMap).exists()) {
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    onMessage(getResources().getString(R.string.layer_err_vietnammap), AppMsg.STYLE_DANGER_MEDIUM);
                }
            } else {
                // Any other setting is used directly as a map type, with hybrid as the default.
                _googleMap.setMapType(PreferencesManager.getInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_HYBRID));
            }

            //Set focus image
            if (_googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || _googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                // The centre crosshair is white over imagery and dark otherwise.
                _imgFocus.setImageResource(R.drawable.ic_focus_white);
            } else {
                _imgFocus.setImageResource(R.drawable.ic_focus);
            }

            //Add offline layer
            try {
                int _order = 1;
                JSONArray jsonLayers = new JSONArray(PreferencesManager.getString("PRE_KEY_OFFLINE_MAP", "[]"));
                // The layer list is walked from last to first with a rising zIndex, so the first
                // entry of PRE_KEY_OFFLINE_MAP draws on top. For example, three active layers give
                // the last one z 1, the middle z 2 and the first z 3.
                for (int i = (jsonLayers.length() - 1); i >= 0; i = i - 1) {
                    JSONObject ol = jsonLayers.getJSONObject(i);
                    if (ol.getBoolean(ObjectLayer.KEY_LAYER_ACTIVE)) {
                        String path = ol.getString(ObjectLayer.KEY_LAYER_PATH);
                        if (new File(path).exists()) {
                            try {
                                // Each file is opened read-only and closed at once, only to check
                                // that it is a readable SQLite database before MBTileProvider
                                // serves tiles from it. A failure shows an alert for that path and
                                // the loop continues with the next layer.
                                SQLiteDatabase mbdb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                                if (mbdb != null) {
                                    mbdb.close();
                                    _googleMap.addTileOverlay(new TileOverlayOptions()
                                            .zIndex(_order)
                                            .tileProvider(new MBTileProvider(path)));
                                    // The order counter only advances for layers actually added,
                                    // so the z values stay consecutive.
                                    _order = _order + 1;
                                } else {
                                    onAlert(getResources().getString(R.string.err_format) + "\n\n" + "\"" + path + "\"", R.color.alert_danger, false);
                                }
                            } catch (Exception ex) {
                                onAlert(getResources().getString(R.string.err_format) + "\n\n" + "\"" + path + "\"" + "\n" + ex.getMessage(), R.color.alert_danger, false);
                            }
                        } else {
                            onAlert(getResources().getString(R.string.file_not_exist) + "\n\n" + "\"" + path + "\"", R.color.alert_danger, false);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed layer list stops adding layers and shows the parse error.
                onAlert(getResources().getString(R.string.layer_err_config) + "\n\n" + "\"" + e.getMessage() + "\"", R.color.alert_danger, false);
            }

            //Refresh scale bar
            _mapScaleBar.invalidate();

            //Setting range
            _locationCircleRadius = PreferencesManager.getInt("PRE_KEY_LOCATION_RADIUS", 50);
            // The range label is refreshed here; the circle picks up the new radius on the next
            // fix.
            _txtRadius.setText(getResources().getString(R.string.prj_radius) + ": " + _locationCircleRadius + " (m)");
        }
    }

    /**
     * When location services are off, shows a non-cancelable dialog whose OK opens the system
     * location settings.
     */
    public void onCheckLocationService() {
        if (!_global.isLocationServiceAvailable(Activity_Main.this)) {
            MaterialStyledDialog dlgInformation = new MaterialStyledDialog(Activity_Main.this)
                    .setIcon(R.drawable.ic_geosurvey)
                    .setHeaderColor(R.color.alert_warning)
                    .setCancelable(false)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription(getString(R.string.msg_location_service_not_available))
                    .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }).build();
            dlgInformation.show();

        }
    }

    /**
     * When the network is unavailable, offers the Wi-Fi settings or Cancel; called once from
     * onAlertInit.
     */
    public void onCheckNetworkService() {
        if (!_global.isNetworkServiceAvailable(Activity_Main.this)) {
            MaterialStyledDialog dlgInformation = new MaterialStyledDialog(Activity_Main.this)
                    .setIcon(R.drawable.ic_geosurvey)
                    .setHeaderColor(R.color.alert_warning)
                    .setCancelable(false)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription(getString(R.string.msg_internet_service_not_available))
                    .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        }
                    }).setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();
            dlgInformation.show();
        }
    }

    //LayerManger
    public void onLayerManager() {
        // Opens the LayerManager dialog only when at least one offline layer is saved. An empty or
        // unparsable list shows an alert offering the options screen instead. Changes come back
        // through onLayerChange and onLayerZoom.
        try {
            JSONArray jsonLayers = new JSONArray(PreferencesManager.getString("PRE_KEY_OFFLINE_MAP", "[]"));
            if (jsonLayers.length() > 0) {
                //Show list layer
                LayerManager _dialogLayer = new LayerManager();
                _dialogLayer.show(Activity_Main.this.getFragmentManager(), "LayerManager");
            } else {
                MaterialStyledDialog dlgAlert = new MaterialStyledDialog(Activity_Main.this)
                        .setIcon(R.drawable.ic_geosurvey)
                        .setCancelable(false)
                        .withDialogAnimation(true, Duration.FAST)
                        .withDivider(true)
                        .setHeaderColor(R.color.alert_warning)
                        .setTitle(getResources().getString(R.string.app_alert))
                        .setDescription(getResources().getString(R.string.layer_not_available))
                        .setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositive(getResources().getString(R.string.app_open_setting), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Activity_Main.this, Activity_Options.class);
                                startActivity(intent);
                            }
                        })
                        .build();
                dlgAlert.show();
            }
        } catch (JSONException e) {
            MaterialStyledDialog dlgAlert = new MaterialStyledDialog(Activity_Main.this)
                    .setIcon(R.drawable.ic_geosurvey)
                    .setCancelable(false)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setHeaderColor(R.color.alert_warning)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription(getResources().getString(R.string.layer_not_available))
                    .setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositive(getResources().getString(R.string.app_open_setting), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Activity_Main.this, Activity_Options.class);
                            startActivity(intent);
                        }
                    })
                    .build();
            dlgAlert.show();
        }
    }
    /**
     * A layer edit redraws every overlay through onSettingMap.
     */
    @Override
    public void onLayerChange() {
        //Draw map again
        onSettingMap();
    }
    /**
     * Fits the layer bounds with 20 dp padding, then zooms in further if the whole-number zoom
     * reached is below the requested level. For example, a fit at 12.7 counts as 12 and then
     * animates to 14 when 14 is requested. Null bounds only show a message.
     */
    @Override
    public void onLayerZoom(LatLngBounds latLngBounds, final int zoomLevel) {
        if (_googleMap != null) {
            if (latLngBounds != null) {
                _googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, Global.wizardUtils.getDpi(this, 20)), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        int curZoom = (int) _googleMap.getCameraPosition().zoom;
                        if (curZoom < zoomLevel) {
                            _googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                                    new CameraPosition.Builder()
                                            .target(_googleMap.getCameraPosition().target)
                                            .zoom(zoomLevel)
                                            .bearing(_googleMap.getCameraPosition().bearing)
                                            .tilt(_googleMap.getCameraPosition().tilt)
                                            .build()
                            ));
                        }
                    }
                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                onMessage(getString(R.string.no_data_bounding), AppMsg.STYLE_WARNING_MEDIUM);
            }
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }

    //Help
    public void openHelpMenu() {
        // Help chooser with two buttons; each closes the dialog before opening its guide screen.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = li.inflate(R.layout.dialog_help_menu, null);
        RippleView rv_btnSoftGuide = (RippleView) dlgView.findViewById(R.id.btnSoftGuide);
        RippleView rv_btnFieldGuide = (RippleView) dlgView.findViewById(R.id.btnFieldGuide);
        Global.fontManagerApp.markAsIconContainer(dlgView, Global.typefaceApp);
        final MaterialStyledDialog alertBox = new MaterialStyledDialog(Activity_Main.this)
                .setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_success)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle("Help menu")
                .setDescription("Please select...")
                .setCustomView(dlgView)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        alertBox.show();

        rv_btnSoftGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertBox.dismiss();
                Intent i = new Intent(Activity_Main.this, Activity_Help.class);
                startActivity(i);
            }
        });

        rv_btnFieldGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertBox.dismiss();
                Intent i = new Intent(Activity_Main.this, Activity_How.class);
                startActivity(i);
            }
        });
    }

    //Waypoint
    public void onWaypointCreate() {
        // Asks how to place a new waypoint: by typed coordinate, at the screen centre, or at the
        // current fix. All three end in onWaypointMarker; the typed choice goes through
        // FindCoordinate and onFindDone with FC_TAG_WAYPOINT.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = li.inflate(R.layout.dialog_coordinate_input, null);
        RippleView rv_btnWpHandInput = (RippleView) dlgView.findViewById(R.id.btnWpHandInput);
        rv_btnWpHandInput.setCompoundDrawables(null, new IconDrawable(this, MaterialCommunityIcons.mdi_cursor_pointer)
                        .colorRes(R.color.blue_500).sizeDp(25),
                null,
                null);
        RippleView rv_btnWpCenterSrceen = (RippleView) dlgView.findViewById(R.id.btnWpCenterSrceen);
        rv_btnWpCenterSrceen.setCompoundDrawables(null, new IconDrawable(this, MaterialCommunityIcons.mdi_image_filter_center_focus)
                        .colorRes(R.color.blue_500).sizeDp(25),
                null,
                null);
        RippleView rv_btnWpFromGPS = (RippleView) dlgView.findViewById(R.id.btnWpFromGPS);
        rv_btnWpFromGPS.setCompoundDrawables(null, new IconDrawable(this, MaterialCommunityIcons.mdi_crosshairs_gps)
                        .colorRes(R.color.blue_500).sizeDp(25),
                null,
                null);
        ImageView imgIcon = (ImageView) dlgView.findViewById(R.id.imgIcon);
        imgIcon.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_pin)
                .colorRes(R.color.green_500).sizeDp(100));
        Global.fontManagerApp.markAsIconContainer(dlgView, Global.typefaceApp);
        final MaterialStyledDialog alertBox = new MaterialStyledDialog(Activity_Main.this)
                .setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_success)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getResources().getString(R.string.wp_create_new))
                .setCustomView(dlgView)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        alertBox.show();

        rv_btnWpHandInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertBox.dismiss();
                FindCoordinate findCoor;
                // When a fix is available, the coordinate dialog gets the current position as its
                // starting value.
                if (_googleMap.getMyLocation() != null) {
                    LatLng geocode = new LatLng(_googleMap.getMyLocation().getLatitude(), _googleMap.getMyLocation().getLongitude());
                    findCoor = FindCoordinate.newInstance(Global.mapProjection, FC_TAG_WAYPOINT, getResources().getString(R.string.wp_input_coordinate), geocode);
                } else {
                    findCoor = FindCoordinate.newInstance(Global.mapProjection, FC_TAG_WAYPOINT, getResources().getString(R.string.wp_input_coordinate));
                }
                findCoor.show(getFragmentManager(), FC_TAG_WAYPOINT);
            }
        });
        rv_btnWpCenterSrceen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertBox.dismiss();
                if (_googleMap != null) {
                    onWaypointMarker(_googleMap.getCameraPosition().target);
                }
            }
        });
        rv_btnWpFromGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertBox.dismiss();
                if (_googleMap != null) {
                    // The GPS choice takes the fix as it is, with no accuracy limit, unlike point
                    // creation.
                    if (_googleMap.getMyLocation() != null) {
                        LatLng _location = new LatLng(_googleMap.getMyLocation().getLatitude(), _googleMap.getMyLocation().getLongitude());
                        onWaypointMarker(_location);
                    } else {
                        onMessage(getResources().getString(R.string.msg_gps_not_available), AppMsg.STYLE_DANGER_MEDIUM);
                    }
                } else {
                    onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_DANGER_MEDIUM);
                }
            }
        });
    }


    /**
     * Asks for a name, stores a new waypoint at latLng and adds its marker. A blank name uses the
     * default waypoint string.
     */
    public void onWaypointMarker(final LatLng latLng) {

        final LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflate the waypoint name input view
        final View v = inflater.inflate(R.layout.dialog_waypoint_name, null);

        final EditText txtWpName = (EditText) v.findViewById(R.id.txtWpName);

        Global.fontManagerApp.markAsIconContainer(v, Global.typefaceApp);

        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_warning)
                .setCancelable(true).withDialogAnimation(true, Duration.FAST)
                .withDivider(true).setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getResources().getString(R.string.wp_input_name))
                .setCustomView(v)
                .setNeutral(getResources().getString(R.string.app_cancel),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).setPositive(getResources().getString(R.string.app_ok),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        String WpNew = txtWpName.getText().toString().trim();

                        if(txtWpName.getText().toString().trim().length() == 0){
                            WpNew = getResources().getString(R.string.wp_no_name);
                        }


                        // The new record starts with gid -1, altitude 0, the current time and the
                        // not-synced flag.
                        ObjectWaypoint objectWaypoint = new ObjectWaypoint();
                        objectWaypoint.setName(WpNew);
                        objectWaypoint.setDate(_global.getNow());
                        objectWaypoint.setAlt(0);
                        objectWaypoint.setLat(latLng.latitude);
                        objectWaypoint.setLng(latLng.longitude);
                        objectWaypoint.setGid(-1);
                        objectWaypoint.setSync(ObjectSurvey.FLAG_NOT_SYNC);

                        // After the insert, the row with the largest gid in the waypoint table is
                        // taken as the new one, and its gid is copied into the object so later
                        // updates and deletes find the row. A failed insert or lookup adds no
                        // marker.
                        if (Global.databaseUtils.onInsertObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)
                                , objectWaypoint, DatabaseUtils.tbl_waypoint)) {

                            ObjectSurvey objectSurvey = Global.databaseUtils.getObjectSurveyByMaxGid(
                                    Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)
                                    , DatabaseUtils.tbl_waypoint);

                            if(objectSurvey != null){
                                objectWaypoint.setGid(objectSurvey.getGid());

                                // The marker is draggable because a new waypoint is never synced;
                                // it joins the default cluster group.
                                Marker marker = _googleMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .data(objectWaypoint)
                                        .draggable(true).clusterGroup(ClusterGroup.DEFAULT)
                                        .icon(_icMarkerWaypoint).title(objectWaypoint.getName())
                                        .visible(true));

                                onZoomMarker(marker);

                            } else {

                                onMessage(getString(R.string.error_to_get_record)
                                        , AppMsg.STYLE_DANGER_MEDIUM);
                            }


                        } else {

                            onAlert(getString(R.string.error_to_insert_db),
                                    R.color.alert_danger, false);
                        }
                    }
                }
        ).build().show();
    }

    /**
     * Bottom-sheet menu for a waypoint marker. Item ids equal the index in R.array.waypoint_menu:
     * 1 sync toggle, 2 relocate by coordinate, 3 navigate, 4 zoom, 5 rename, 6 delete, 7 close.
     * Every branch changes the marker's own data object.
     */
    public void onWaypointMenu(final Marker mWaypoint) {

        // This is the same instance the marker holds, so changes made before a database call are
        // visible on the marker at once.
        final ObjectWaypoint objWp = (ObjectWaypoint) mWaypoint.getData();

        MenuSheetView menuSheetView =
                new MenuSheetView(this,
                        MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        if (_bottomSheetLayout.isSheetShowing()) {
                            _bottomSheetLayout.dismissSheet();
                        }

                        if (menuItem.getItemId() == 0) {

                            if (objWp.getSync() == ObjectSurvey.FLAG_SYNCED) {

                                onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
                            }

                        } else  if (menuItem.getItemId() == 1) {

                            // Item 1: a synced waypoint cannot change. After confirmation, a
                            // not-synced waypoint is switched to FLAG_OFF_SYNC and any other state
                            // back to FLAG_NOT_SYNC. The flag is set before the update and
                            // restored if the database update fails, so object and row stay equal.
                            if(objWp.getSync() == ObjectSurvey.FLAG_SYNCED){

                                onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);

                            } else if (objWp.getSync() == ObjectSurvey.FLAG_NOT_SYNC){

                                new MaterialStyledDialog(Activity_Main.this)
                                        .setIcon(R.drawable.ic_geosurvey)
                                        .setHeaderColor(R.color.alert_warning)
                                        .setCancelable(true)
                                        .withDialogAnimation(true, Duration.FAST)
                                        .withDivider(true)
                                        .setTitle(getResources().getString(R.string.app_alert))
                                        .setDescription(getString(R.string.msg_sync_turn_off))
                                        .setNeutral(getResources().getString(R.string.app_cancel),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setPositive(getResources().getString(R.string.app_ok),
                                        new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                dialog.dismiss();

                                                objWp.setSync(ObjectSurvey.FLAG_OFF_SYNC);

                                                if(Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)
                                                        , objWp, DatabaseUtils.tbl_waypoint)){

                                                    mWaypoint.setData(objWp);

                                                    onZoomMarker(mWaypoint);

                                                    onMessage(getString(R.string.msg_sync_off), AppMsg.STYLE_PRIMARY_MEDIUM);
                                                } else {

                                                    objWp.setSync(ObjectSurvey.FLAG_NOT_SYNC);

                                                    mWaypoint.setData(objWp);

                                                    onAlert(getString(R.string.msg_sync_off_error), R.color.alert_danger, false);
                                                }

                                            }
                                        }
                                ).build().show();


                            } else {

                                new MaterialStyledDialog(Activity_Main.this)
                                        .setIcon(R.drawable.ic_geosurvey)
                                        .setHeaderColor(R.color.alert_warning)
                                        .setCancelable(true)
                                        .withDialogAnimation(true, Duration.FAST)
                                        .withDivider(true)
                                        .setTitle(getResources().getString(R.string.app_alert))
                                        .setDescription(getString(R.string.msg_sync_turn_on))
                                        .setNeutral(getResources().getString(R.string.app_cancel),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setPositive(getResources().getString(R.string.app_ok),
                                        new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                dialog.dismiss();

                                                objWp.setSync(ObjectSurvey.FLAG_NOT_SYNC);

                                                if(Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)
                                                        , objWp, DatabaseUtils.tbl_waypoint)){

                                                    mWaypoint.setData(objWp);

                                                    onZoomMarker(mWaypoint);

                                                    onMessage(getString(R.string.msg_sync_on), AppMsg.STYLE_PRIMARY_MEDIUM);
                                                } else {

                                                    objWp.setSync(ObjectSurvey.FLAG_OFF_SYNC);

                                                    mWaypoint.setData(objWp);

                                                    onAlert(getString(R.string.msg_sync_on_error), R.color.alert_danger, false);
                                                }

                                            }
                                        }
                                ).build().show();
                            }


                        } else if (menuItem.getItemId() == 2) {

                            if(objWp.getSync() == ObjectSurvey.FLAG_SYNCED){

                                onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);

                            } else {

                                // Item 2 stores the marker in _activeWaypoint and opens the
                                // coordinate dialog at its position. The answer returns through
                                // onFindDone to onWaypointRelocation.
                                _activeWaypoint = mWaypoint;

                                _activeWaypoint.hideInfoWindow();

                                FindCoordinate.newInstance(Global.mapProjection
                                        , FC_TAG_WAYPOINT_RELOCATION, getResources()
                                                .getString(R.string.wp_input_recoordinate)
                                        , mWaypoint.getPosition()).show(getFragmentManager()
                                        , FC_TAG_WAYPOINT_RELOCATION);
                            }
                        }


                        // Items 3 to 7 are checked in a second chain. The ids are distinct, so at
                        // most one branch of either chain runs.
                        if (menuItem.getItemId() == 3) {

                            // Setting the target is enough; onLocationDisplay draws the navigation
                            // on the next fix.
                            _navigationTarget = mWaypoint.getPosition();

                            onMessage(getString(R.string.navigation_on), AppMsg.STYLE_PRIMARY_MEDIUM);

                        } else if (menuItem.getItemId() == 4) {

                            onZoomMarker(mWaypoint);

                        } else if (menuItem.getItemId() == 5) {

                            // Item 5 renames. A blank entry falls back to the generic waypoint
                            // string, and the marker is refreshed only after the database update
                            // succeeds.
                            mWaypoint.hideInfoWindow();

                            final LayoutInflater inflaterName = (LayoutInflater)
                                    getSystemService(LAYOUT_INFLATER_SERVICE);

                            // Inflate the waypoint name input view, prefilled with the current name
                            final View vName = inflaterName.inflate(R.layout.dialog_waypoint_name, null);

                            final EditText txtWpName = (EditText) vName.findViewById(R.id.txtWpName);

                            txtWpName.setText(objWp.getName());

                            Global.fontManagerApp.markAsIconContainer(vName, Global.typefaceApp);

                            new MaterialStyledDialog(Activity_Main.this)
                                    .setIcon(R.drawable.ic_geosurvey)
                                    .setHeaderColor(R.color.alert_warning)
                                    .setCancelable(true).withDialogAnimation(true, Duration.FAST)
                                    .withDivider(true).setTitle(getResources().getString(R.string.app_alert))
                                    .setDescription(getString(R.string.rename_waypoint))
                                    .setCustomView(vName)
                                    .setNeutral(getResources().getString(R.string.app_cancel),
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            }).setPositive(getResources().getString(R.string.app_ok),
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            dialog.dismiss();

                                            String WpNew = txtWpName.getText().toString().trim();

                                            if(txtWpName.getText().toString().trim().length() == 0){
                                                WpNew = getString(R.string.waypoint);
                                            }

                                            objWp.setName(WpNew);

                                            if(Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)
                                                    , objWp, DatabaseUtils.tbl_waypoint)){

                                                mWaypoint.setData(objWp);

                                                onZoomMarker(mWaypoint);

                                            } else {

                                                onAlert(getString(R.string.rename_waypoint_error), R.color.alert_danger, false);
                                            }
                                        }
                                    }
                            ).build().show();

                        } else if (menuItem.getItemId() == 6) {

                            // Item 6 deletes after a ticked confirmation. The marker is removed
                            // only when the database delete succeeds.
                            final LayoutInflater inflaterDelete = (LayoutInflater)
                                    getSystemService(LAYOUT_INFLATER_SERVICE);

                            // Inflate the delete confirmation view
                            final View vDelete = inflaterDelete.inflate(R.layout.item_confirm, null);

                            final CheckBox box = (CheckBox) vDelete.findViewById(R.id.chbConfirm);

                            final RippleView btnConfirm = (RippleView) vDelete.findViewById(R.id.btnConfirm);

                            btnConfirm.setText(getString(R.string.delete_waypoint));
                            btnConfirm.setEnabled(false);
                            btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));

                            Global.fontManagerApp.markAsIconContainer(vDelete, Global.typefaceApp);

                            final MaterialStyledDialog dialog =
                                    new MaterialStyledDialog(Activity_Main.this)
                                            .setIcon(R.drawable.ic_geosurvey)
                                            .setHeaderColor(R.color.alert_warning)
                                            .setCancelable(true).withDialogAnimation(true, Duration.FAST)
                                            .withDivider(true).setTitle(getResources().getString(R.string.app_confirm))
                                            .setDescription(getString(R.string.delete_waypoint_confirm))
                                            .setCustomView(vDelete)
                                            .setPositive(getResources().getString(R.string.app_cancel),
                                                    new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).build().show();

                            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if(isChecked){

                                        btnConfirm.setEnabled(true);
                                        btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.red_500));

                                    }else{

                                        btnConfirm.setEnabled(false);
                                        btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
                                    }
                                }
                            });


                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();

                                    if(Global.databaseUtils.onDeleteObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)
                                            , objWp, DatabaseUtils.tbl_waypoint)){

                                        mWaypoint.remove();

                                        onMessage(getString(R.string.delete_waypoint_sucess), AppMsg.STYLE_SUCCESS_MEDIUM);

                                    } else {

                                        onAlert(getString(R.string.delete_waypoint_error), R.color.alert_danger, false);
                                    }
                                }
                            });

                        }
                        return true;
                    }
                });


        Menu menu = menuSheetView.getMenu();

        // Captions and icons follow the sync flag: relocation looks disabled when synced, and the
        // sync item shows the synced text or the word for the action it will take.
        String arr[] = getResources().getStringArray(R.array.waypoint_menu);

        for (int i = 0; i < arr.length; i++) {

            IconDrawable icon = icDots;

            if (i == 0) {

                if (objWp.getSync() == ObjectSurvey.FLAG_SYNCED) {

                    icon = icEditOff;

                } else {

                    icon = icEditOn;
                }

            } else if (i == 1) {

                if(objWp.getSync() == ObjectSurvey.FLAG_SYNCED){
                    icon = icSynced;
                    // The array entry is replaced in place, so the caption built here is what
                    // menu.add receives below.
                    arr[i] = getString(R.string.synced);
                } else if(objWp.getSync() == ObjectSurvey.FLAG_NOT_SYNC){
                    icon = icSyncOff;
                    arr[i] = getResources().getString(R.string.menu_off) + " " + arr[i];
                } else {
                    icon = icSyncNot;
                    arr[i] = getResources().getString(R.string.menu_on) + " " + arr[i];
                }

            } else if (i == 2) {

                if (objWp.getSync() == ObjectSurvey.FLAG_SYNCED) {

                    icon = icRelocationOff;

                } else {

                    icon = icRelocationOn;
                }

            } else if (i == 3) {

               icon = icNavigationOn;

            } else if (i == 4) {

                icon = icZoomTo;

            }  else if (i == 5) {

                icon = icRename;

            } else if (i == 6) {

                icon = icDelete;

            } else if (i == 7) {

                icon = icClose;
            }

            // Group, id and order all use the index.
            MenuItem mi = menu.add(i, i, i, arr[i]);

            mi.setIcon(icon);

            SpannableString s = new SpannableString(mi.getTitle());
            s.setSpan(new FlatTypefaceSpan("", Global.typefaceApp), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mi.setTitle(s);
        }

        menuSheetView.updateMenu();

        Global.fontManagerApp.markAsIconContainer(menuSheetView.getRootView(), Global.typefaceApp);

        _bottomSheetLayout.showWithSheetView(menuSheetView);

    }

    /**
     * Writes the distance between the two points into the navigation text: whole metres under 1000
     * m, otherwise kilometres through onDround with 2. For example, 2345.6 m passes 2.3456.
     */
    public void onWaypointNavigationCalculator(LatLng source, LatLng target) {

        double distance = Global.sphericalUtils.computeDistanceBetween(source, target);

        if (distance < 1000) {
            _txtNavigation.setText(getResources()
                    .getString(R.string.prj_navigation)
                    + ": " + (int) distance + " (m)");
        } else {
            _txtNavigation.setText(getResources()
                    .getString(R.string.prj_navigation)
                    + ": " + Global.mathUtils.onDround(distance / 1000, 2) + " (km)");
        }

    }

    /**
     * Confirms or undoes a waypoint drag. The marker already sits at the drop point while its data
     * still holds the old coordinates. The message repeats the drag panel figures.
     */
    public void onWaypointDragDrop(final Marker mWaypoint) {
        mWaypoint.hideInfoWindow();
        final ObjectWaypoint objWp = (ObjectWaypoint) mWaypoint.getData();
        // Xây dựng nội dung hiện thị khi kéo-thả điểm mốc
        final View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_confirm, null);
        CheckBox chbConfirm = (CheckBox) view.findViewById(R.id.chbConfirm);
        final RippleView btnConfirm = (RippleView) view.findViewById(R.id.btnConfirm);
        btnConfirm.setText("Cập nhật vị trí mới");
        btnConfirm.setEnabled(false);
        btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
        Global.fontManagerApp.markAsIconContainer(view, Global.typefaceApp);
        final MaterialStyledDialog dialog = new MaterialStyledDialog(Activity_Main.this)
                .setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_warning)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_confirm))
                .setDescription("Bạn chắc chắn muốn cập nhật vị trí mới cho điểm mốc với thông số sau ?" + "\n\n" + _txtOffset.getText() + "\n" + _txtAziuth.getText() + "\n" + _txtXNew.getText() + "\n" + _txtYNew.getText())
                .setCustomView(view)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // Cancel moves the marker back to the position stored in its data.
                        mWaypoint.setPosition(objWp.toLatLng());
                        mWaypoint.showInfoWindow();
                    }
                }).build();
        dialog.show();
        chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.red_500));
                } else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirm writes the new position into the object first. If the update fails, the
                // old coordinates and marker position are restored, so map, object and row agree
                // either way.
                LatLng oldPosition = objWp.toLatLng();
                // kiểm tra CSDL thành công mới cập nhật vị trí mới
                objWp.setLat(mWaypoint.getPosition().latitude);
                objWp.setLng(mWaypoint.getPosition().longitude);
                if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objWp, DatabaseUtils.tbl_waypoint)) {
                    mWaypoint.setData(objWp);
                    onMessage("Đã cập nhật vị trí điểm mốc thành công !", AppMsg.STYLE_SUCCESS_MEDIUM);
                } else {
                    objWp.setLat(oldPosition.latitude);
                    objWp.setLng(oldPosition.longitude);
                    mWaypoint.setPosition(oldPosition);
                    mWaypoint.setData(objWp);
                    onAlert("Đã xảy ra lỗi khi cập nhật vị trí điểm mốc. Vui lòng khởi động lại ứng dụng", R.color.alert_danger, false);
                }
                // The camera zooms to the marker whether or not the update succeeded.
                onZoomMarker(mWaypoint);
            }
        });
    }

    /**
     * Same confirmation as onWaypointDragDrop, but for a typed coordinate. Distance, azimuth and
     * projected coordinates are computed here from the marker's current position, and the marker
     * moves only after the database accepts the new position.
     */
    public void onWaypointRelocation(final Marker mWaypoint, final LatLng newPosition) {
        String sOffset, sAziuth, sXNew, sYNew;
        // The figures follow onMarkerDrag: metres under 1000, kilometres otherwise, and negative
        // headings raised by 360.
        double offset = Global.sphericalUtils.computeDistanceBetween(mWaypoint.getPosition(), newPosition);
        if (offset < 1000) {
            sOffset = "Khoảng cách: " + Global.mathUtils.onDround(offset, 1.0) + " (m)";
        } else {
            sOffset = "Khoảng cách: " + Global.mathUtils.onDround(offset / 1000, 1.0) + " (km)";
        }
        double aziuth = Global.sphericalUtils.computeHeading(mWaypoint.getPosition(), newPosition);
        if (aziuth < 0.0) {
            aziuth += 360.0;
        }
        sAziuth = "Phương vị: " + ((int) aziuth) + "°";
        String[] xy = _global.onTranformsXY(Global.mapProjection, newPosition.latitude, newPosition.longitude);
        if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84LL) {
            sXNew = "Vỹ độ mới: " + xy[0];
            sYNew = "Kinh độ mới: " + xy[1];
        } else {
            sXNew = "Tọa độ X mới: " + xy[0];
            sYNew = "Tọa độ Y mới: " + xy[1];
        }
        mWaypoint.hideInfoWindow();
        final ObjectWaypoint objWp = (ObjectWaypoint) mWaypoint.getData();
        // Xây dựng nội dung hiện thị khi chuyển điểm mốc đến vị trí mới
        final View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_confirm, null);
        CheckBox chbConfirm = (CheckBox) view.findViewById(R.id.chbConfirm);
        final RippleView btnConfirm = (RippleView) view.findViewById(R.id.btnConfirm);
        btnConfirm.setText("Cập nhật vị trí mới");
        btnConfirm.setEnabled(false);
        btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
        Global.fontManagerApp.markAsIconContainer(view, Global.typefaceApp);
        final MaterialStyledDialog dialog = new MaterialStyledDialog(Activity_Main.this)
                .setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_warning)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_confirm))
                .setDescription("Bạn chắc chắn muốn cập nhật vị trí mới cho điểm mốc với thông số sau ?" + "\n\n" + sOffset + "\n" + sAziuth + "\n" + sXNew + "\n" + sYNew)
                .setCustomView(view)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Cancel only reopens the info window; the marker has not moved yet.
                        dialog.dismiss();
                        mWaypoint.showInfoWindow();
                    }
                }).build();
        dialog.show();
        chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.red_500));
                } else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LatLng oldPosition = objWp.toLatLng();
                // kiểm tra CSDL thành công mới cập nhật vị trí mới
                objWp.setLat(newPosition.latitude);
                objWp.setLng(newPosition.longitude);
                if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objWp, DatabaseUtils.tbl_waypoint)) {
                    mWaypoint.setData(objWp);
                    mWaypoint.setPosition(newPosition);
                    onMessage("Đã cập nhật vị trí điểm mốc thành công !", AppMsg.STYLE_SUCCESS_MEDIUM);
                } else {
                    objWp.setLat(oldPosition.latitude);
                    objWp.setLng(oldPosition.longitude);
                    mWaypoint.setPosition(oldPosition);
                    mWaypoint.setData(objWp);
                    onAlert("Đã xảy ra lỗi khi cập nhật vị trí điểm mốc. Vui lòng khởi động lại ứng dụng", R.color.alert_danger, false);
                }
                onZoomMarker(mWaypoint);
            }
        });
    }

    /**
     * After confirmation, opens the surveying screen with the visible bounds. Its tracklog result
     * returns under REQUEST_POLYLINE_TRACKLOG_CODE and goes on to onPolylineWizardNew.
     */
    public void onPolylineCreate() {
        MaterialStyledDialog dialog = new MaterialStyledDialog(Activity_Main.this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getResources().getString(R.string.start_tracklog_alert))
                .setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        Intent i = new Intent(Activity_Main.this, Activity_Surveying.class);
                        Bundle b = new Bundle();
                        b.putParcelable(Activity_Surveying.KEY_BUNDLE_BOUNDING_INIT, _googleMap.getProjection().getVisibleRegion().latLngBounds);
                        i.putExtra(Activity_Surveying.KEY_BUNDLE, b);
                        i.putExtra(Activity_Surveying.KEY_TITLE, getResources().getString(R.string.app_create_polyline));
                        startActivityForResult(i, Activity_Surveying.REQUEST_POLYLINE_TRACKLOG_CODE);
                    }
                }).build();
        dialog.show();
    }

    /**
     * Starts the form wizard for a new polyline. The change form is read from assets once and
     * cached in _formChange. FORM_TYPE is set to POLYLINE_CHANGE, so onActivityResult builds an
     * ObjectPolyline from the result.
     */
    public void onPolylineWizardNew(String encodedOutput, String encodedInput, String photoData) {
        if (_formChange == null) {
            _formChange = Global.wizardUtils.getContentFromAssets(Activity_Main.this, "forms/form_change.json");
            if (_formChange == null) {
                onAlert(getString(R.string.form_error), R.color.alert_danger, false);
                return;
            }
        }
        try {
            JSONObject json = new JSONObject(_formChange);
            json.put("FORM_TYPE", FormType.POLYLINE_CHANGE);
            Intent i = new Intent(Activity_Main.this, Activity_Wizard.class);
            i.putExtra("KEY_JSON_FORM_INPUT", json.toString());
            JSONObject config = new JSONObject();
            config.put("KEY_CONFIG_DIRECTORY_TEMP", Global.pathDirTemp);
            config.put("KEY_CONFIG_INFO_DATABASE", Global.pathInfoDatabase);
            config.put("KEY_CONFIG_INPUT_TRACKLOG_DATA", encodedOutput);
            config.put("KEY_CONFIG_INPUT_PHOTO_DATA", photoData);
            // The form's coordinate is the centre of both decoded paths taken together.
            List<LatLng> latLngs = new ArrayList<>();
            latLngs.addAll(Global.polyUtils.decode(encodedOutput));
            latLngs.addAll(Global.polyUtils.decode(encodedInput));
            LatLng center = Global.sphericalUtils.getCenterPoint(latLngs);
            config.put("KEY_CONFIG_INPUT_LAT", center.latitude);
            config.put("KEY_CONFIG_INPUT_LNG", center.longitude);
            i.putExtra("JSON_FORM_CONFIG", config.toString());
            startActivityForResult(i, Activity_Wizard.REQUEST_CODE);
        } catch (JSONException ex) {
            onAlert(getString(R.string.form_error), R.color.alert_danger, false);
        }
    }

    /**
     * Reopens the wizard on the stored form JSON. Passing KEY_CONFIG_GID makes the result carry
     * the existing gid, so onPolylineMarkerSave updates instead of inserting.
     */
    public void onPolylineWizardEdit(ObjectPolyline objPl) {
        Intent i = new Intent(Activity_Main.this, Activity_Wizard.class);
        i.putExtra("KEY_JSON_FORM_INPUT", objPl.getJson());
        try {
            JSONObject data = new JSONObject();
            data.put("KEY_CONFIG_GID", objPl.getGid());
            data.put("KEY_CONFIG_DIRECTORY_TEMP", Global.pathDirTemp);
            data.put("KEY_CONFIG_INFO_DATABASE", Global.pathInfoDatabase);
            i.putExtra("JSON_FORM_CONFIG", data.toString());
            startActivityForResult(i, Activity_Wizard.REQUEST_CODE);
        } catch (JSONException ex) {
            onAlert(getString(R.string.form_error), R.color.alert_danger, false);
        }
    }

    /**
     * Stores a polyline returned by the wizard. A negative gid means a new record: it is inserted,
     * given the largest gid in the table, and a marker is added. Otherwise the stored row's name
     * and sync flag are kept, the row is updated, and the first marker with that gid gets the new
     * data.
     */
    public void onPolylineMarkerSave(ObjectPolyline objPl) {
        if (objPl.getGid() < 0) { // insert
            if (Global.databaseUtils.onInsertObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPl, DatabaseUtils.tbl_polyline)) {
                ObjectSurvey objSurvey = Global.databaseUtils.getObjectSurveyByMaxGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), DatabaseUtils.tbl_polyline);
                if (objSurvey != null) {
                    // Thêm marker vào map
                    objPl.setGid(objSurvey.getGid());
                    Marker mPolyline = _googleMap.addMarker(new MarkerOptions()
                            .position(objPl.toLatLng())
                            .data(objPl)
                            .title(objPl.getName())
                            .draggable(false)
                            .visible(true)
                            .icon(_icMarkerPolyline));
                    onZoomMarker(mPolyline);
                }
            }
        } else { // update
            ObjectSurvey objSurvey = Global.databaseUtils.getObjectSurveyByGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), DatabaseUtils.tbl_polyline, objPl.getGid());
            // Copying the stored name and flag keeps a rename or sync choice made from the menu;
            // the wizard result carries only the default name and the not-synced flag.
            objPl.setName(objSurvey.getName());
            objPl.setSync(objSurvey.getSync());
            if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPl, DatabaseUtils.tbl_polyline)) {
                for (final Marker m : _googleMap.getMarkers()) {
                    if (m.getData() instanceof ObjectPolyline && ((ObjectPolyline) m.getData()).getGid() == objPl.getGid()) {
                        m.setData(objPl);
                        onZoomMarker(m);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Bottom-sheet menu for a polyline marker. Ids follow R.array.polyline_menu: 0 edit, 1 sync
     * toggle, 2 show or hide track, 3 navigate, 4 zoom, 5 rename, 6 delete, 7 close.
     */
    public void onPolylineMenu(final Marker marker) {
        final ObjectPolyline objPolyline = (ObjectPolyline) marker.getData();
        MenuSheetView menuPolyline = new MenuSheetView(this, MenuSheetView.MenuType.LIST, null,
                new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (_bottomSheetLayout.isSheetShowing())
                            _bottomSheetLayout.dismissSheet();

                        // Edit and sync toggle are refused for synced polylines. The toggle works
                        // like the waypoint one but shows no message.
                        if (item.getItemId() == 0) {
                            if (objPolyline.getSync() == ObjectSurvey.FLAG_SYNCED) {
                                onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
                                return true;
                            }
                            onPolylineWizardEdit(objPolyline);
                        } else if (item.getItemId() == 1) {
                            if (objPolyline.getSync() == ObjectSurvey.FLAG_SYNCED) {
                                onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
                            } else if (objPolyline.getSync() == ObjectSurvey.FLAG_NOT_SYNC) {
                                new MaterialStyledDialog(Activity_Main.this)
                                        .setIcon(R.drawable.ic_geosurvey)
                                        .setHeaderColor(R.color.alert_warning)
                                        .setCancelable(true)
                                        .withDialogAnimation(true, Duration.FAST)
                                        .withDivider(true)
                                        .setTitle(getResources().getString(R.string.app_alert))
                                        .setDescription(getString(R.string.msg_sync_turn_off))
                                        .setNeutral(getResources().getString(R.string.app_cancel),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setPositive(getResources().getString(R.string.app_ok),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        objPolyline.setSync(ObjectSurvey.FLAG_OFF_SYNC);
                                                        if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase),
                                                                objPolyline,
                                                                DatabaseUtils.tbl_polyline)) {
                                                            marker.setData(objPolyline);
                                                            onZoomMarker(marker);
                                                        } else {
                                                            objPolyline.setSync(ObjectSurvey.FLAG_NOT_SYNC);
                                                            marker.setData(objPolyline);
                                                        }
                                                    }
                                                })
                                        .build().show();
                            } else {
                                new MaterialStyledDialog(Activity_Main.this)
                                        .setIcon(R.drawable.ic_geosurvey)
                                        .setHeaderColor(R.color.alert_warning)
                                        .setCancelable(true)
                                        .withDialogAnimation(true, Duration.FAST)
                                        .withDivider(true)
                                        .setTitle(getResources().getString(R.string.app_alert))
                                        .setDescription(getString(R.string.msg_sync_turn_on))
                                        .setNeutral(getResources().getString(R.string.app_cancel),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setPositive(getResources().getString(R.string.app_ok),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        objPolyline.setSync(ObjectSurvey.FLAG_NOT_SYNC);
                                                        if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase),
                                                                objPolyline,
                                                                DatabaseUtils.tbl_polyline)) {
                                                            marker.setData(objPolyline);
                                                            onZoomMarker(marker);
                                                        } else {
                                                            objPolyline.setSync(ObjectSurvey.FLAG_OFF_SYNC);
                                                            marker.setData(objPolyline);
                                                        }
                                                    }
                                                })
                                        .build().show();
                            }
                        } else if (item.getItemId() == 2) {
                            // Item 2 removes every drawn track with this gid. If none existed, the
                            // track is decoded from DATA_TRACKLOG in the stored JSON, drawn above
                            // other overlays, and the camera fits it. Unreadable JSON draws
                            // nothing.
                            boolean found = false;
                            for (Polyline polyline : _googleMap.getPolylines()) {
                                if (polyline.getData() instanceof ObjectPolyline) {
                                    if (((ObjectPolyline) polyline.getData()).getGid() == objPolyline.getGid()) {
                                        polyline.remove();
                                        found = true;
                                    }
                                }
                            }
                            if (!found) {
                                try {
                                    JSONObject json = new JSONObject(objPolyline.getJson());
                                    List<LatLng> decodedPath = Global.polyUtils.decode(json.getString("DATA_TRACKLOG"));

                                    _googleMap.addPolyline(new PolylineOptions()
                                            .color(ContextCompat.getColor(Activity_Main.this, R.color.cyan_a200))
                                            .width(getResources().getDimensionPixelSize(R.dimen.tracklog_width))
                                            .zIndex(50000.0f)
                                            .addAll(decodedPath)
                                            .data(objPolyline));

                                    onZoomBound(decodedPath);
                                } catch (JSONException ignored) {
                                }
                            }
                        } else if (item.getItemId() == 3) {
                            // Navigation starts here without a message.
                            _navigationTarget = marker.getPosition();
                        } else if (item.getItemId() == 4) {
                            onZoomMarker(marker);
                        } else if (item.getItemId() == 5) {
                            marker.hideInfoWindow();

                            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialog = factory.inflate(R.layout.dialog_waypoint_name, null);

                            final EditText txtWpName = (EditText) dialog.findViewById(R.id.txtWpName);
                            txtWpName.setText(objPolyline.getName());
                            Global.fontManagerApp.markAsIconContainer(dialog, Global.typefaceApp);

                            new MaterialStyledDialog(Activity_Main.this)
                                    .setIcon(R.drawable.ic_geosurvey)
                                    .setHeaderColor(R.color.alert_warning)
                                    .setCancelable(true)
                                    .withDialogAnimation(true, Duration.FAST)
                                    .withDivider(true)
                                    .setTitle(getResources().getString(R.string.app_alert))
                                    .setDescription("(#" + objPolyline.getGid() + ")")
                                    .setCustomView(dialog)
                                    .setNeutral(getResources().getString(R.string.app_cancel),
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositive(getResources().getString(R.string.app_ok),
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                    String name = txtWpName.getText().toString().trim();
                                                    // A blank rename falls back to "Polyline".
                                                    if (txtWpName.getText().toString().trim().length() == 0)
                                                        name = "Polyline";
                                                    objPolyline.setName(name);
                                                    if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase),
                                                            objPolyline,
                                                            DatabaseUtils.tbl_polyline)) {
                                                        marker.setData(objPolyline);
                                                        onZoomMarker(marker);
                                                    }
                                                }
                                            })
                                    .build().show();
                        } else if (item.getItemId() == 6) {
                            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogLayout = factory.inflate(R.layout.item_confirm, null);
                            final CheckBox chbYes = (CheckBox) dialogLayout.findViewById(R.id.chbConfirm);
                            final RippleView btnConfirm = (RippleView) dialogLayout.findViewById(R.id.btnConfirm);
                            btnConfirm.setText(getString(R.string.delete_polyline));
                            btnConfirm.setEnabled(false);
                            btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
                            Global.fontManagerApp.markAsIconContainer(dialogLayout, Global.typefaceApp);
                            final MaterialStyledDialog dialog = new MaterialStyledDialog(Activity_Main.this)
                                    .setIcon(R.drawable.ic_geosurvey)
                                    .setHeaderColor(R.color.alert_warning)
                                    .setCancelable(true)
                                    .withDialogAnimation(true, Duration.FAST)
                                    .withDivider(true)
                                    .setTitle(getResources().getString(R.string.app_confirm))
                                    .setDescription(getString(R.string.are_you_sure_delete_this_polyline))
                                    .setCustomView(dialogLayout)
                                    .setPositive(getResources().getString(R.string.app_cancel),
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .build().show();
                            chbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                                    if (value) {
                                        btnConfirm.setEnabled(true);
                                        btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.red_500));
                                    } else {
                                        btnConfirm.setEnabled(false);
                                        btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
                                    }
                                }
                            });
                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Delete removes the marker and any drawn track with this gid,
                                    // but only after the database delete succeeds.
                                    if (Global.databaseUtils.onDeleteObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase),
                                            objPolyline,
                                            DatabaseUtils.tbl_polyline)) {
                                        marker.remove();
                                        //Delete Polyline
                                        for (Polyline polyline : _googleMap.getPolylines()) {
                                            if (polyline.getData() instanceof ObjectPolyline && ((ObjectPolyline) polyline.getData()).getGid() == objPolyline.getGid()) {
                                                polyline.remove();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        return true;
                    }
                });

        Menu menuList = menuPolyline.getMenu();
        String items[] = getResources().getStringArray(R.array.polyline_menu);
        for (int i = 0; i < items.length; i++) {
            IconDrawable icon = icDots;
            if (i == 0) {
                icon = objPolyline.getSync() == ObjectSurvey.FLAG_SYNCED ? icEditOff : icEditOn;
            } else if (i == 1) {
                if (objPolyline.getSync() == ObjectSurvey.FLAG_SYNCED) {
                    icon = icSynced;
                    items[i] = getString(R.string.synced);
                } else if (objPolyline.getSync() == ObjectSurvey.FLAG_NOT_SYNC) {
                    icon = icSyncOff;
                    items[i] = getResources().getString(R.string.menu_off) + " " + items[i];
                } else {
                    icon = icSyncNot;
                    items[i] = getResources().getString(R.string.menu_on) + " " + items[i];
                }
            } else if (i == 2) {
                // The show or hide caption and icon depend on whether a track with this gid is
                // currently drawn.
                icon = icPolylineOn;
                String menuTitle = items[i];
                items[i] = getResources().getString(R.string.menu_show) + " " + menuTitle;
                for (Polyline polyline : _googleMap.getPolylines()) {
                    if (polyline.getData() instanceof ObjectPolyline && ((ObjectPolyline) polyline.getData()).getGid() == objPolyline.getGid()) {
                        icon = icBoundingOff;
                        items[i] = getResources().getString(R.string.menu_hide) + " " + menuTitle;
                    }
                }
            } else if (i == 3) {
                icon = icNavigationOn;
            } else if (i == 4) {
                icon = icZoomTo;
            } else if (i == 5) {
                icon = icRename;
            } else if (i == 6) {
                icon = icDelete;
            } else if (i == 7) {
                icon = icClose;
            }
            final MenuItem item = menuList.add(i, i, i, items[i]);
            item.setIcon(icon);

            final SpannableString spannableString = new SpannableString(item.getTitle());
            spannableString.setSpan(new FlatTypefaceSpan("", Global.typefaceApp), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(spannableString);
        }
        menuPolyline.updateMenu();
        Global.fontManagerApp.markAsIconContainer(menuPolyline.getRootView(), Global.typefaceApp);
        _bottomSheetLayout.showWithSheetView(menuPolyline);
    }

    /**
     * Starts the OTC form at the current fix. A fix without an accuracy value, or with accuracy
     * over 30 m, is refused, so exactly 30 m passes. No map or no fix only shows a message. The
     * form is read from assets once and cached, and photo data starts as an empty JSON array.
     */
    public void onPointCreateOTC() {
        if (_googleMap != null) {
            Location location = _googleMap.getMyLocation();
            if (location != null) {
                if (location.hasAccuracy()) {
                    if (location.getAccuracy() > 30) {
                        onAlert(getString(R.string.create_new_point_warning_gps_accuracy), R.color.alert_warning, false);
                    } else {
                        //0.Check Form
                        if (_formOTC == null) {
                            _formOTC = Global.wizardUtils.getContentFromAssets(this, "forms/form_otc.json");
                            if (_formOTC == null) {
                                onAlert(getString(R.string.form_error), R.color.alert_danger, false);
                                return;
                            }
                        }
                        //1.Create Data
                        onPointWizardNew(_formOTC, FormType.POINT_OTC, new LatLng(location.getLatitude(), location.getLongitude()), "[]");
                    }
                } else {
                    onAlert(getString(R.string.create_new_point_warning_gps_accuracy), R.color.alert_warning, false);
                }
            } else {
                onMessage(getResources().getString(R.string.msg_gps_not_available), AppMsg.STYLE_DANGER_MEDIUM);
            }
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_DANGER_MEDIUM);
        }
    }

    /**
     * Same checks as onPointCreateOTC, with the site form cached in _formSite and FORM_TYPE
     * POINT_SITE.
     */
    public void onPointCreateSite() {
        if (_googleMap != null) {
            Location location = _googleMap.getMyLocation();
            if (location != null) {
                if (location.hasAccuracy()) {
                    if (location.getAccuracy() > 30) {
                        onAlert(getString(R.string.create_new_point_warning_gps_accuracy), R.color.alert_warning, false);
                    } else {
                        //0.Check Form
                        if (_formSite == null) {
                            _formSite = Global.wizardUtils.getContentFromAssets(this, "forms/form_site.json");
                            if (_formSite == null) {
                                onAlert(getString(R.string.form_error), R.color.alert_danger, false);
                                return;
                            }
                        }
                        //1.Create Data
                        onPointWizardNew(_formSite, FormType.POINT_SITE, new LatLng(location.getLatitude(), location.getLongitude()), "[]");
                    }
                } else {
                    onAlert(getString(R.string.create_new_point_warning_gps_accuracy), R.color.alert_warning, false);
                }
            } else {
                onMessage(getResources().getString(R.string.msg_gps_not_available), AppMsg.STYLE_DANGER_MEDIUM);
            }
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_DANGER_MEDIUM);
        }
    }

    /**
     * Same checks, using the change form shared with polylines and polygons and FORM_TYPE
     * POINT_CHANGE.
     */
    public void onPointCreateChange() {
        if (_googleMap != null) {
            Location location = _googleMap.getMyLocation();
            if (location != null) {
                if (location.hasAccuracy()) {
                    if (location.getAccuracy() > 30) {
                        onAlert(getString(R.string.create_new_point_warning_gps_accuracy), R.color.alert_warning, false);
                    } else {
                        //0.Check Form
                        if (_formChange == null) {
                            _formChange = Global.wizardUtils.getContentFromAssets(this, "forms/form_change.json");
                            if (_formChange == null) {
                                onAlert(getString(R.string.form_error), R.color.alert_danger, false);
                                return;
                            }
                        }
                        //1.Create Data
                        onPointWizardNew(_formChange, FormType.POINT_CHANGE, new LatLng(location.getLatitude(), location.getLongitude()), "[]");
                    }
                } else {
                    onAlert(getString(R.string.create_new_point_warning_gps_accuracy), R.color.alert_warning, false);
                }
            } else {
                onMessage(getResources().getString(R.string.msg_gps_not_available), AppMsg.STYLE_DANGER_MEDIUM);
            }
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_DANGER_MEDIUM);
        }
    }

    /**
     * Asks where to place a photo point: typed coordinate, screen centre or current fix, each
     * ending in onPointCapturing. The screen-centre choice has no accuracy check; the GPS choice
     * uses the same 30 m limit as the other point creators.
     */
    public void onPointCreateDialog() {
        // load layout
        View _vLayout = ((LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_coordinate_input, null);
        // set icon to layout
        RippleView wp_hand_input = (RippleView) _vLayout.findViewById(R.id.btnWpHandInput);
        wp_hand_input.setCompoundDrawables(null, new IconDrawable(this, MaterialCommunityIcons.mdi_cursor_pointer).colorRes(R.color.blue_500).sizeDp(25), null, null);

        RippleView wp_center_screen = (RippleView) _vLayout.findViewById(R.id.btnWpCenterSrceen);
        wp_center_screen.setCompoundDrawables(null, new IconDrawable(this, MaterialCommunityIcons.mdi_image_filter_center_focus).colorRes(R.color.blue_500).sizeDp(25), null, null);

        RippleView wp_from_gps = (RippleView) _vLayout.findViewById(R.id.btnWpFromGPS);
        wp_from_gps.setCompoundDrawables(null, new IconDrawable(this, MaterialCommunityIcons.mdi_crosshairs_gps).colorRes(R.color.blue_500).sizeDp(25), null, null);

        ImageView imgIcon = (ImageView) _vLayout.findViewById(R.id.imgIcon);
        imgIcon.setImageDrawable(new IconDrawable(this, MaterialCustomIcons.mdi_custom_map_marker_plus).colorRes(R.color.green_500).sizeDp(100));
        // apply icon font to layout
        Global.fontManagerApp.markAsIconContainer(_vLayout, Global.typefaceApp);
        // dialog
        final MaterialStyledDialog dialog = new MaterialStyledDialog(this).setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_success)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getString(R.string.create_new_point))
                .setCustomView(_vLayout)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).build().show();

        // A typed coordinate returns through onFindDone with FC_TAG_NEWPOINT.
        wp_hand_input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FindCoordinate _fc;
                if (_googleMap.getMyLocation() != null) {
                    LatLng _loc = new LatLng(_googleMap.getMyLocation().getLatitude(), _googleMap.getMyLocation().getLongitude());
                    _fc = FindCoordinate.newInstance(Global.mapProjection, FC_TAG_NEWPOINT, getString(R.string.create_new_point_input_coordinate), _loc);
                } else {
                    _fc = FindCoordinate.newInstance(Global.mapProjection, FC_TAG_NEWPOINT, getString(R.string.create_new_point_input_coordinate));
                }
                _fc.show(getFragmentManager(), FC_TAG_NEWPOINT);
            }
        });

        wp_center_screen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (_googleMap != null) {
                    onPointCapturing(_googleMap.getCameraPosition().target);
                }
            }
        });

        wp_from_gps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (_googleMap != null) {
                    Location _loc = _googleMap.getMyLocation();
                    if (_loc != null) {
                        if (_loc.hasAccuracy()) {
                            if (_loc.getAccuracy() > 30) {
                                onAlert(getString(R.string.create_new_point_warning_gps_accuracy), R.color.alert_warning, false);
                            } else {
                                onPointCapturing(new LatLng(_loc.getLatitude(), _loc.getLongitude()));
                            }
                        } else {
                            onAlert(getString(R.string.create_new_point_warning_gps_accuracy), R.color.alert_warning, false);
                        }
                    } else {
                        onMessage(getResources().getString(R.string.msg_gps_not_available), AppMsg.STYLE_DANGER_MEDIUM);
                    }
                } else {
                    onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_DANGER_MEDIUM);
                }
            }
        });
    }

    /**
     * Opens the capture screen at the location. Its photos and coordinates come back under
     * Activity_Capture.REQUEST_CODE and start the change form.
     */
    public void onPointCapturing(LatLng location) {
        Intent _intent = new Intent(this, Activity_Capture.class);
        _intent.putExtra(Activity_Capture.KEY_LAT, location.latitude);
        _intent.putExtra(Activity_Capture.KEY_LNG, location.longitude);
        this.startActivityForResult(_intent, Activity_Capture.REQUEST_CODE);
    }

    /**
     * Starts the wizard for a new point. FORM_TYPE is written into the form so onActivityResult
     * can choose the object class. The config carries the temp folder, info database, position and
     * photo JSON.
     */
    public void onPointWizardNew(String formJson, String formType, LatLng location, String photoData) {
        try {
            // JSONObject jOptions
            JSONObject jOptions = new JSONObject(formJson);
            jOptions.put("FORM_TYPE", formType);
            // Activity_Wizard
            Intent _intent = new Intent(this, Activity_Wizard.class);
            _intent.putExtra("KEY_JSON_FORM_INPUT", jOptions.toString());
            // JSONObject jConfig
            JSONObject jConfig = new JSONObject();
            // addition params
            jConfig.put("KEY_CONFIG_DIRECTORY_TEMP", Global.pathDirTemp);
            jConfig.put("KEY_CONFIG_INFO_DATABASE", Global.pathInfoDatabase);
            // addition params
            jConfig.put("KEY_CONFIG_INPUT_LAT", location.latitude);
            jConfig.put("KEY_CONFIG_INPUT_LNG", location.longitude);
            jConfig.put("KEY_CONFIG_INPUT_PHOTO_DATA", photoData);
            // putExtra
            _intent.putExtra("JSON_FORM_CONFIG", jConfig.toString());
            // startActivityForResult
            this.startActivityForResult(_intent, Activity_Wizard.REQUEST_CODE);
        } catch (JSONException ex) {
            onAlert(getString(R.string.form_error), R.color.alert_danger, false);
        }
    }

    /**
     * Reopens the wizard on a stored point; the gid in the config marks the result as an update.
     */
    public void onPointWizardEdit(ObjectPoint objPoint) {
        // Activity_Wizard
        Intent _intent = new Intent(this, Activity_Wizard.class);
        // input object [point]
        _intent.putExtra("KEY_JSON_FORM_INPUT", objPoint.getJson());

        try {
            // JSONObject jConfig
            JSONObject jConfig = new JSONObject();
            jConfig.put("KEY_CONFIG_GID", objPoint.getGid());
            // addition params
            jConfig.put("KEY_CONFIG_DIRECTORY_TEMP", Global.pathDirTemp);
            jConfig.put("KEY_CONFIG_INFO_DATABASE", Global.pathInfoDatabase);
            // putExtra
            _intent.putExtra("JSON_FORM_CONFIG", jConfig.toString());
            // startActivityForResult
            this.startActivityForResult(_intent, Activity_Wizard.REQUEST_CODE);
        } catch (JSONException ex) {
            onAlert(getString(R.string.form_error), R.color.alert_danger, false);
        }
    }

    /**
     * Same insert-or-update rule as onPolylineMarkerSave, with messages on failure. A negative gid
     * inserts and takes the largest gid; otherwise the stored name and sync flag are kept before
     * updating, and the matching marker is refreshed.
     */
    public void onPointMarkerSave(ObjectPoint objPoint) {
        if (objPoint.getGid() < 0) {
            if (Global.databaseUtils.onInsertObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPoint, DatabaseUtils.tbl_point)) {
                ObjectSurvey _objS = Global.databaseUtils.getObjectSurveyByMaxGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), DatabaseUtils.tbl_point);
                if (_objS != null) {
                    objPoint.setGid(_objS.getGid());
                    Marker marker = _googleMap.addMarker(new MarkerOptions()
                            .position(objPoint.toLatLng())
                            .data(objPoint)
                            .title(objPoint.getName())
                            .draggable(false)
                            .visible(true)
                            .icon(_icMarkerPoint));
                    onZoomMarker(marker);
                } else {
                    onMessage(getString(R.string.error_to_get_record), AppMsg.STYLE_DANGER_MEDIUM);
                }
            } else {
                onAlert(getString(R.string.error_to_insert_db), R.color.alert_danger, false);
            }
        } else {
            // get single point by GID
            ObjectSurvey _objS = Global.databaseUtils.getObjectSurveyByGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), DatabaseUtils.tbl_point, objPoint.getGid());
            objPoint.setName(_objS.getName());
            objPoint.setSync(_objS.getSync());
            // update to database
            if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPoint, DatabaseUtils.tbl_point)) {
                for (Marker markerPoint : _googleMap.getMarkers()) {
                    if (markerPoint.getData() instanceof ObjectPoint) {
                        if (((ObjectPoint) markerPoint.getData()).getGid() == objPoint.getGid()) {
                            markerPoint.setData(objPoint);
                            onZoomMarker(markerPoint);
                            break;
                        }
                    }
                }
            } else {
                onAlert(getString(R.string.error_to_update_location), R.color.alert_danger, false);
            }
        }
    }

	/**
	 * Bottom-sheet menu for a point marker. Ids follow R.array.point_menu: 0 edit, 1 sync toggle,
	 * 2 navigate, 3 zoom, 4 rename, 5 delete, 6 close.
	 */
	public void onPointMenu(final com.androidmapsextensions.Marker mPoint) {
		final ObjectPoint objPoint = (ObjectPoint) mPoint.getData();

		MenuSheetView bottomSheetView = new MenuSheetView(this, MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(android.view.MenuItem item) {
				if (_bottomSheetLayout.isSheetShowing()) {
					_bottomSheetLayout.dismissSheet();
				}
				if (item.getItemId() == 0) {
					if (objPoint.getSync() == ObjectSurvey.FLAG_SYNCED) {
						onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
					} else {
						onPointWizardEdit(objPoint);
					}

				} else if (item.getItemId() == 1) {
					// Synced points cannot change. The sync toggle works as for waypoints:
					// not-synced becomes off and anything else becomes not-synced, with the flag
					// restored when the update fails.
					if (objPoint.getSync() == ObjectSurvey.FLAG_SYNCED) {
						onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
					} else {
						if (objPoint.getSync() == ObjectSurvey.FLAG_NOT_SYNC) {
							new MaterialStyledDialog(Activity_Main.this)
									.setIcon(R.drawable.ic_geosurvey)
									.setHeaderColor(R.color.alert_warning)
									.setCancelable(true)
									.withDialogAnimation(true, Duration.FAST)
									.withDivider(true)
									.setTitle(getResources().getString(R.string.app_alert))
									.setDescription(getString(R.string.msg_sync_turn_off))
									.setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(MaterialDialog dialog, DialogAction which) {
											dialog.dismiss();
										}
									})
									.setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(MaterialDialog dialog, DialogAction which) {
											dialog.dismiss();
											objPoint.setSync(ObjectSurvey.FLAG_OFF_SYNC);
											if (!Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPoint, DatabaseUtils.tbl_point)) {
												objPoint.setSync(ObjectSurvey.FLAG_NOT_SYNC);
												mPoint.setData(objPoint);
												onAlert(getString(R.string.msg_sync_off_error), R.color.alert_danger, false);
											} else {
												mPoint.setData(objPoint);
												onZoomMarker(mPoint);
												onMessage(getString(R.string.msg_sync_off), AppMsg.STYLE_PRIMARY_MEDIUM);
											}
										}
									})
									.build()
									.show();
						} else {
							new MaterialStyledDialog(Activity_Main.this)
									.setIcon(R.drawable.ic_geosurvey)
									.setHeaderColor(R.color.alert_warning)
									.setCancelable(true)
									.withDialogAnimation(true, Duration.FAST)
									.withDivider(true)
									.setTitle(getResources().getString(R.string.app_alert))
									.setDescription(getString(R.string.msg_sync_turn_on))
									.setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(MaterialDialog dialog, DialogAction which) {
											dialog.dismiss();
										}
									})
									.setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(MaterialDialog dialog, DialogAction which) {
											dialog.dismiss();
											objPoint.setSync(ObjectSurvey.FLAG_NOT_SYNC);
											if (!Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPoint, DatabaseUtils.tbl_point)) {
												objPoint.setSync(ObjectSurvey.FLAG_OFF_SYNC);
												mPoint.setData(objPoint);
												onAlert(getString(R.string.msg_sync_on_error), R.color.alert_danger, false);
											} else {
												mPoint.setData(objPoint);
												onZoomMarker(mPoint);
												onMessage(getString(R.string.msg_sync_on), AppMsg.STYLE_PRIMARY_MEDIUM);
											}
										}
									})
									.build()
									.show();
						}
					}
				} else if (item.getItemId() == 2) {
					_navigationTarget = mPoint.getPosition();
					onMessage(getString(R.string.navigation_on), AppMsg.STYLE_PRIMARY_MEDIUM);
				} else if (item.getItemId() == 3) {
					onZoomMarker(mPoint);
				} else if (item.getItemId() == 4) {
					mPoint.hideInfoWindow();
					LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewMarkerDialog = li.inflate(R.layout.dialog_waypoint_name, null);
					final EditText txtWpName = (EditText) viewMarkerDialog.findViewById(R.id.txtWpName);
					txtWpName.setText(objPoint.getName());

					Global.fontManagerApp.markAsIconContainer(viewMarkerDialog, Global.typefaceApp);
					new MaterialStyledDialog(Activity_Main.this)
							.setIcon(R.drawable.ic_geosurvey)
							.setHeaderColor(R.color.alert_warning)
							.setCancelable(true)
							.withDialogAnimation(true, Duration.FAST)
							.withDivider(true)
							.setTitle(getResources().getString(R.string.app_alert))
							.setDescription("(#" + objPoint.getGid() + ")")
							.setCustomView(viewMarkerDialog)
							.setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									dialog.dismiss();
								}
							})
							.setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									dialog.dismiss();
									String renameWp = txtWpName.getText().toString().trim();
									// A blank rename falls back to "Point"; the marker data
									// changes only if the update succeeds.
									if (txtWpName.getText().toString().trim().length() == 0) {
										renameWp = "Point";
									}
									objPoint.setName(renameWp);
									if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPoint, DatabaseUtils.tbl_point)) {
										mPoint.setData(objPoint);
										onZoomMarker(mPoint);
									}
								}
							})
							.build()
							.show();
				} else if (item.getItemId() == 5) {
					LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewConfirm = li.inflate(R.layout.item_confirm, null);
					CheckBox chbConfirm = (CheckBox) viewConfirm.findViewById(R.id.chbConfirm);
					final RippleView btnConfirm = (RippleView) viewConfirm.findViewById(R.id.btnConfirm);
					btnConfirm.setText(getString(R.string.delete_point));
					btnConfirm.setEnabled(false);
					btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));

					Global.fontManagerApp.markAsIconContainer(viewConfirm, Global.typefaceApp);
					final MaterialStyledDialog dialog = new MaterialStyledDialog(Activity_Main.this)
							.setIcon(R.drawable.ic_geosurvey)
							.setHeaderColor(R.color.alert_warning)
							.setCancelable(true)
							.withDialogAnimation(true, Duration.FAST)
							.withDivider(true)
							.setTitle(getResources().getString(R.string.app_confirm))
							.setDescription(getString(R.string.are_you_sure_delete_this_point))
							.setCustomView(viewConfirm)
							.setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									dialog.dismiss();
								}
							})
							.build();

					dialog.show();

					chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								btnConfirm.setEnabled(true);
								btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.red_500));
							} else {
								btnConfirm.setEnabled(false);
								btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
							}
						}
					});

					btnConfirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// After the row is deleted, the marker is removed and each photo file
							// listed on the point is deleted if it still exists.
							if (Global.databaseUtils.onDeleteObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPoint, DatabaseUtils.tbl_point)) {
								mPoint.remove();
								for (String photoPath : objPoint.getPhotos()) {
									File file = new File(photoPath);
									if (file.exists()) {
										file.delete();
									}
								}
							}
						}
					});
				}
				return true;
			}
		});
		Menu menu = bottomSheetView.getMenu();

		String[] menuList = getResources().getStringArray(R.array.point_menu);
		for (int i = 0; i < menuList.length; i++) {
			IconDrawable iconDrawable = icDots;
			if (i == 0) {
				// Edit shows the disabled icon for synced points. The sync caption follows the
				// three-way flag, as in the other menus.
				iconDrawable = (objPoint.getSync() == ObjectSurvey.FLAG_SYNCED ? icEditOff : icEditOn);
			} else if (i == 1) {
				if (objPoint.getSync() == ObjectSurvey.FLAG_SYNCED) {
					iconDrawable = icSynced;
					menuList[i] = getString(R.string.synced);
				} else if (objPoint.getSync() == ObjectSurvey.FLAG_NOT_SYNC) {
					iconDrawable = icSyncOff;
					menuList[i] = getResources().getString(R.string.menu_off) + " " + menuList[i];
				} else {
					iconDrawable = icSyncNot;
					menuList[i] = getResources().getString(R.string.menu_on) + " " + menuList[i];
				}
			} else if (i == 2) {
				iconDrawable = icNavigationOn;
			} else if (i == 3) {
				iconDrawable = icZoomTo;
			} else if (i == 4) {
				iconDrawable = icRename;
			} else if (i == 5) {
				iconDrawable = icDelete;
			} else if (i == 6) {
				iconDrawable = icClose;
			}
			//Item index is redundant, using same as the id
			MenuItem item = menu.add(i, i, i, menuList[i]);
			item.setIcon(iconDrawable);
			SpannableString s = new SpannableString(item.getTitle());
			s.setSpan(new FlatTypefaceSpan("", Global.typefaceApp), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			item.setTitle(s);
		}
		bottomSheetView.updateMenu();

		Global.fontManagerApp.markAsIconContainer(bottomSheetView.getRootView(), Global.typefaceApp);

		_bottomSheetLayout.showWithSheetView(bottomSheetView);
	}

	/**
	 * Same as onPolylineCreate, but the result comes back under REQUEST_POLYGON_TRACKLOG_CODE and
	 * leads to onPolygonWizardNew.
	 */
	public void onPolygonCreate() {
		new MaterialStyledDialog(Activity_Main.this)
				.setIcon(R.drawable.ic_geosurvey)
				.setCancelable(false)
				.withDialogAnimation(true, Duration.FAST)
				.withDivider(true)
				.setHeaderColor(R.color.alert_success)
				.setTitle(getResources().getString(R.string.app_alert))
				.setDescription(getResources().getString(R.string.start_tracklog_alert))
				.setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
						Intent i = new Intent(Activity_Main.this, Activity_Surveying.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable(Activity_Surveying.KEY_BUNDLE_BOUNDING_INIT, _googleMap.getProjection().getVisibleRegion().latLngBounds);
						i.putExtra(Activity_Surveying.KEY_BUNDLE, bundle);
						i.putExtra(Activity_Surveying.KEY_TITLE, getResources().getString(R.string.app_create_polygon));
						startActivityForResult(i, Activity_Surveying.REQUEST_POLYGON_TRACKLOG_CODE);
					}
				})
				.build()
				.show();
	}

	/**
	 * Opens the drawing screen over the visible bounds, reusing the surveying screen's bundle
	 * keys, with Activity_Drawing.REQUEST_CODE.
	 */
	public void onPolygonManualCreate() {
		Intent i = new Intent(Activity_Main.this, Activity_Drawing.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(Activity_Surveying.KEY_BUNDLE_BOUNDING_INIT, _googleMap.getProjection().getVisibleRegion().latLngBounds);
		i.putExtra(Activity_Surveying.KEY_BUNDLE, bundle);
		startActivityForResult(i, Activity_Drawing.REQUEST_CODE);
	}

	/**
	 * Polygon counterpart of onPolylineWizardNew. It shares the cached change form, sets FORM_TYPE
	 * to POLYGON_CHANGE and centres the form on both decoded paths.
	 */
	public void onPolygonWizardNew(String encodedOutput, String encodedInput, String photoData) {
		if (_formChange == null) {
			_formChange = Global.wizardUtils.getContentFromAssets(this, "forms/form_change.json");
			if (_formChange == null) {
				onAlert(getString(R.string.form_error), R.color.alert_danger, false);
				return;
			}
		}
		try {
			JSONObject formChange = new JSONObject(_formChange);
			formChange.put("FORM_TYPE", FormType.POLYGON_CHANGE);

			Intent i = new Intent(Activity_Main.this, Activity_Wizard.class);
			i.putExtra("KEY_JSON_FORM_INPUT", formChange.toString());
			JSONObject config = new JSONObject();
			config.put("KEY_CONFIG_DIRECTORY_TEMP", Global.pathDirTemp);
			config.put("KEY_CONFIG_INFO_DATABASE", Global.pathInfoDatabase);
			config.put("KEY_CONFIG_INPUT_TRACKLOG_DATA", encodedOutput);
			config.put("KEY_CONFIG_INPUT_PHOTO_DATA", photoData);

			List<LatLng> listForCenter = new ArrayList<>();
			listForCenter.addAll(Global.polyUtils.decode(encodedOutput));
			listForCenter.addAll(Global.polyUtils.decode(encodedInput));
			LatLng center = Global.sphericalUtils.getCenterPoint(listForCenter);
			config.put("KEY_CONFIG_INPUT_LAT", center.latitude);
			config.put("KEY_CONFIG_INPUT_LNG", center.longitude);

			i.putExtra("JSON_FORM_CONFIG", config.toString());
			startActivityForResult(i, Activity_Wizard.REQUEST_CODE);
		} catch (JSONException e) {
			onAlert(getString(R.string.form_error), R.color.alert_danger, false);
		}
	}

	/**
	 * Reopens the wizard on a stored polygon with its gid, so the result updates that polygon.
	 */
	public void onPolygonWizardEdit(ObjectPolygon objPolygon) {
		Intent i = new Intent(Activity_Main.this, Activity_Wizard.class);
		i.putExtra("KEY_JSON_FORM_INPUT", objPolygon.getJson());
		try {
			JSONObject config = new JSONObject();
			config.put("KEY_CONFIG_GID", objPolygon.getGid());
			config.put("KEY_CONFIG_DIRECTORY_TEMP", Global.pathDirTemp);
			config.put("KEY_CONFIG_INFO_DATABASE", Global.pathInfoDatabase);
			i.putExtra("JSON_FORM_CONFIG", config.toString());
			startActivityForResult(i, Activity_Wizard.REQUEST_CODE);
		} catch (JSONException e) {
			onAlert(getString(R.string.form_error), R.color.alert_danger, false);
		}
	}

    /**
     * Same insert-or-update rule as the other save methods, applied to the polygon table and
     * marker icon.
     */
    public void onPolygonMarkerSave(ObjectPolygon obj){
        if (obj.getGid() < 0) {
            if (Global.databaseUtils.onInsertObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), obj, DatabaseUtils.tbl_polygon)){
                ObjectSurvey objMax = Global.databaseUtils.getObjectSurveyByMaxGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), DatabaseUtils.tbl_polygon);
                if (objMax != null) {
                    obj.setGid(objMax.getGid());
                    onZoomMarker(_googleMap.addMarker(new MarkerOptions().position(obj.toLatLng()).data(obj).title(obj.getName()).draggable(false).visible(true).icon(_icMarkerPolygon)));
                }
            }
        } else {
            ObjectSurvey objStored = Global.databaseUtils.getObjectSurveyByGid(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), DatabaseUtils.tbl_polygon, obj.getGid());
            obj.setName(objStored.getName());
            obj.setSync(objStored.getSync());
            if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), obj, DatabaseUtils.tbl_polygon)) {
                for (Marker marker : _googleMap.getMarkers()) {
                    if (marker.getData() instanceof ObjectPolygon) {
                        if (((ObjectPolygon) marker.getData()).getGid() == obj.getGid()) {
                            marker.setData(obj);
                            onZoomMarker(marker);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Bottom-sheet menu for a polygon marker, with the same items and id order as the polyline
     * menu.
     */
    public void onPolygonMenu(final Marker mPolygon){
        final ObjectPolygon objPolygon = (ObjectPolygon) mPolygon.getData();
        // Item ids follow the order of R.array.polygon_menu
        MenuSheetView menuSheetView = new MenuSheetView(this, MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (_bottomSheetLayout.isSheetShowing()) {
                    _bottomSheetLayout.dismissSheet();
                }
                if (menuItem.getItemId() == 0){
                    if (objPolygon.getSync() == ObjectSurvey.FLAG_SYNCED){
                        onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
                    } else {
                        onPolygonWizardEdit(objPolygon);
                    }
                } else if (menuItem.getItemId() == 1){
                    if (objPolygon.getSync() == ObjectSurvey.FLAG_SYNCED){
                        onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
                    } else if (objPolygon.getSync() == ObjectSurvey.FLAG_NOT_SYNC){
                        new MaterialStyledDialog(Activity_Main.this)
                                .setIcon(R.drawable.ic_geosurvey)
                                .setHeaderColor(R.color.alert_warning)
                                .setCancelable(true)
                                .withDialogAnimation(true, Duration.FAST)
                                .withDivider(true)
                                .setTitle(getResources().getString(R.string.app_alert))
                                .setDescription(getString(R.string.msg_sync_turn_off))
                                .setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();

                                        objPolygon.setSync(ObjectSurvey.FLAG_OFF_SYNC);
                                        if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPolygon, DatabaseUtils.tbl_polygon)) {
                                            mPolygon.setData(objPolygon);
                                            onZoomMarker(mPolygon);
                                        } else {
                                            objPolygon.setSync(ObjectSurvey.FLAG_NOT_SYNC);
                                            mPolygon.setData(objPolygon);
                                        }
                                    }
                                })
                                .build().show();
                    } else {
                        new MaterialStyledDialog(Activity_Main.this)
                                .setIcon(R.drawable.ic_geosurvey)
                                .setHeaderColor(R.color.alert_warning)
                                .setCancelable(true)
                                .withDialogAnimation(true, Duration.FAST)
                                .withDivider(true)
                                .setTitle(getResources().getString(R.string.app_alert))
                                .setDescription(getString(R.string.msg_sync_turn_on))
                                .setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();

                                        objPolygon.setSync(ObjectSurvey.FLAG_NOT_SYNC);
                                        if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPolygon, DatabaseUtils.tbl_polygon)) {
                                            mPolygon.setData(objPolygon);
                                            onZoomMarker(mPolygon);
                                        } else {
                                            objPolygon.setSync(ObjectSurvey.FLAG_OFF_SYNC);
                                            mPolygon.setData(objPolygon);
                                        }
                                    }
                                })
                                .build().show();
                    }
                } else if (menuItem.getItemId() == 2){
                    // Item 2 hides the polygon when it is drawn. Vertex markers carry no polygon
                    // id, so hiding removes every vertex marker on the map.
                    boolean found = false;
                    for (Polygon polygon : _googleMap.getPolygons()) {
                        if (polygon.getData() instanceof ObjectPolygon) {
                            if (((ObjectPolygon) polygon.getData()).getGid() == objPolygon.getGid()) {
                                polygon.remove();
                                found = true;
                            }
                        }
                    }
                    if (found) for (Marker objVer : _googleMap.getMarkers()) if (objVer.getData() instanceof ObjectVertex) objVer.remove();

                    // Otherwise the polygon is drawn from DATA_TRACKLOG, with a vertex marker at
                    // each point. The first and last vertices get distinct icons, and all are
                    // unclustered so each stays visible.
                    if (!found){
                        try{
                            JSONObject jsonObj = new JSONObject(objPolygon.getJson());
                            List<LatLng> polyPoints = Global.polyUtils.decode(jsonObj.getString("DATA_TRACKLOG"));
                        _googleMap.addPolygon(new PolygonOptions()
                                .addAll(polyPoints)
                                .strokeWidth(getResources().getDimensionPixelSize(R.dimen.polygon_stroke_width)).strokeColor(ContextCompat.getColor(Activity_Main.this, R.color.polygon_stroke_color)).fillColor(ContextCompat.getColor(Activity_Main.this, R.color.polygon_fill_color))
                                .data(objPolygon).zIndex(20000.0F));
                        for (int v = 0; v < polyPoints.size(); v++) { // the vertices, each with its menu (onVertexMenu)
                            ObjectVertex vertex = new ObjectVertex();
                            // Vertex titles number the points from 1; for example, the third point
                            // of polygon A is titled "A (3)".
                            vertex.setTitle(objPolygon.getName() + " (" + (v + 1) + ")");
                            vertex.setLat(polyPoints.get(v).latitude);
                            vertex.setLng(polyPoints.get(v).longitude);
                            _googleMap.addMarker(new MarkerOptions().position(polyPoints.get(v)).data(vertex).anchor(0.5f, 0.5f).clusterGroup(ClusterGroup.NOT_CLUSTERED)
                                    .icon(v == 0 ? _icVertexPolygonStart : v == polyPoints.size() - 1 ? _icVertexPolygonEnd : _icVertexPolygon));
                        }
                        // The camera then fits all the vertices.
                        onZoomBound(polyPoints);
                        } catch (JSONException e) {
                        }
                    }
                } else if (menuItem.getItemId() == 3){
                    // Navigation starts here without a message.
                    _navigationTarget = mPolygon.getPosition();
                } else if (menuItem.getItemId() == 4){
                    onZoomMarker(mPolygon);
                } else if (menuItem.getItemId() == 5){
                    mPolygon.hideInfoWindow();

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogLayout = inflater.inflate(R.layout.dialog_waypoint_name, null);
                    final EditText txtWpName = (EditText) dialogLayout.findViewById(R.id.txtWpName);
                    txtWpName.setText(objPolygon.getName());

                    Global.fontManagerApp.markAsIconContainer(dialogLayout, Global.typefaceApp);

                    new MaterialStyledDialog(Activity_Main.this)
                            .setIcon(R.drawable.ic_geosurvey)
                            .setHeaderColor(R.color.alert_warning)
                            .setCancelable(true)
                            .withDialogAnimation(true, Duration.FAST)
                            .withDivider(true)
                            .setTitle(getResources().getString(R.string.app_alert))
                            .setDescription("(#" + objPolygon.getGid() + ")")
                            .setCustomView(dialogLayout)
                            .setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();

                                    String polygonName = txtWpName.getText().toString().trim();
                                    // A blank rename falls back to "Polygon".
                                    if (txtWpName.getText().toString().trim().length() == 0) {
                                        polygonName = "Polygon";
                                    }
                                    objPolygon.setName(polygonName);

                                    if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPolygon, DatabaseUtils.tbl_polygon)) {
                                        mPolygon.setData(objPolygon);
                                        onZoomMarker(mPolygon);
                                    }
                                }
                            })
                            .build().show();
                } else if (menuItem.getItemId() == 6){
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogLayout = inflater.inflate(R.layout.item_confirm, null);

                    final CheckBox chbConfirm = (CheckBox) dialogLayout.findViewById(R.id.chbConfirm);
                    final RippleView btnConfirm = (RippleView) dialogLayout.findViewById(R.id.btnConfirm);
                    btnConfirm.setText(getString(R.string.delete_polygon));
                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));

                    Global.fontManagerApp.markAsIconContainer(dialogLayout, Global.typefaceApp);

                    final MaterialStyledDialog dialog = new MaterialStyledDialog(Activity_Main.this)
                            .setIcon(R.drawable.ic_geosurvey)
                            .setHeaderColor(R.color.alert_warning)
                            .setCancelable(true)
                            .withDialogAnimation(true, Duration.FAST)
                            .withDivider(true)
                            .setTitle(getResources().getString(R.string.app_confirm))
                            .setDescription(getString(R.string.are_you_sure_delete_this_polygon))
                            .setCustomView(dialogLayout)
                            .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .build();
                    dialog.show();

                    chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                btnConfirm.setEnabled(true);
                                btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.red_500));
                            } else {
                                btnConfirm.setEnabled(false);
                                btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
                            }
                        }
                    });

                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            // After the row is deleted, removes drawn polygons and polylines
                            // tagged with this polygon, every vertex marker, the marker itself,
                            // and the photo files listed on the polygon.
                            if (Global.databaseUtils.onDeleteObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPolygon, DatabaseUtils.tbl_polygon)) {
                                for (Polygon polygon : _googleMap.getPolygons()) {
                                    if (polygon.getData() instanceof ObjectPolygon) {
                                        if (((ObjectPolygon) polygon.getData()).getGid() == objPolygon.getGid()) {
                                            polygon.remove();
                                        }
                                    }
                                }

                                for (Polyline objPolyline : _googleMap.getPolylines()) {
                                    if (objPolyline.getData() instanceof ObjectPolygon) {
                                        if (((ObjectPolygon) objPolyline.getData()).getGid() == objPolygon.getGid()) {
                                            objPolyline.remove();
                                        }
                                    }
                                }

                                for (Marker objVer : _googleMap.getMarkers()) {
                                    if (objVer.getData() instanceof ObjectVertex) {
                                        objVer.remove();
                                    }
                                }

                                mPolygon.remove();

                                for (String imgFile : objPolygon.getPhotos()){
                                    File file = new File(imgFile);
                                    if (file.exists()){
                                        file.delete();
                                    }
                                }
                            }
                        }
                    });
                }
                return true;
            }
        });
        Menu menuS = menuSheetView.getMenu();
        String[] menuPolygon = getResources().getStringArray(R.array.polygon_menu);
        for (int i = 0; i < menuPolygon.length; i++){
            IconDrawable iconDraw = icDots;
            if (i == 0){
                iconDraw = (objPolygon.getSync() == ObjectSurvey.FLAG_SYNCED) ? icEditOff : icEditOn;
            } else if (i == 1){
                if (objPolygon.getSync() == ObjectSurvey.FLAG_SYNCED){
                    iconDraw = icSynced;
                    menuPolygon[i] = getString(R.string.synced);
                } else if (objPolygon.getSync() == ObjectSurvey.FLAG_NOT_SYNC){
                    iconDraw = icSyncOff;
                    menuPolygon[i] = getResources().getString(R.string.menu_off) + " " + menuPolygon[i];
                } else {
                    iconDraw = icSyncNot;
                    menuPolygon[i] = getResources().getString(R.string.menu_on) + " " + menuPolygon[i];
                }
            } else if (i == 2){
                // The show or hide caption depends on whether this polygon is drawn.
                String menuTitle = menuPolygon[i];
                iconDraw = icBoundingOn;
                menuPolygon[i] = getResources().getString(R.string.menu_show) + " " + menuTitle;

                for (Polygon polygon : _googleMap.getPolygons()) {
                    if (polygon.getData() instanceof ObjectPolygon) {
                        if (((ObjectPolygon) polygon.getData()).getGid() == objPolygon.getGid()) {
                            iconDraw = icBoundingOff;
                            menuPolygon[i] = getResources().getString(R.string.menu_hide) + " " + menuTitle;
                        }
                    }
                }
            } else if (i == 3){
                iconDraw = icNavigationOn;
            } else if (i == 4){
                iconDraw = icZoomTo;
            } else if (i == 5){
                iconDraw = icRename;
            } else if (i == 6){
                iconDraw = icDelete;
            } else if (i == 7){
                iconDraw = icClose;
            }
            MenuItem menuItem = menuS.add(i, i, i, menuPolygon[i]);
            menuItem.setIcon(iconDraw);

            Spannable spanStr = new SpannableString(menuItem.getTitle());
            spanStr.setSpan(new FlatTypefaceSpan("", Global.typefaceApp), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            menuItem.setTitle(spanStr);
        }
        menuSheetView.updateMenu();
        Global.fontManagerApp.markAsIconContainer(menuSheetView.getRootView(), Global.typefaceApp);

        _bottomSheetLayout.showWithSheetView(menuSheetView);
    }

    /**
     * Routes a coordinate chosen in FindCoordinate by the tag given when the dialog opened: a new
     * photo point, a new waypoint, or relocation of _activeWaypoint. Relocation is ignored when no
     * waypoint marker is stored.
     */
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

    /**
     * Menu for a polygon vertex marker, opened from its info window. Id 0 starts navigation and id
     * 2 zooms; each click first dismisses the sheet.
     */
    public void onVertexMenu(final Marker mVertex) {
        // Khởi tạo kiểu menu dạng List
        String[] items = getResources().getStringArray(R.array.vertex_menu);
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
            // Each of the first four items gets its own group id; any item past index 3 falls into
            // group 0.
            int group = 3;

            if (i == 0) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_navigation).colorRes(R.color.green_500).sizeDp(50);
                group = 0;
            } else if (i == 1) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_pin).colorRes(R.color.blue_500).sizeDp(50);
                group = 1;
            } else if (i == 2) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_map_marker).colorRes(R.color.blue_500).sizeDp(50);
                group = 2;
            } else if (i == 3) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_close).colorRes(R.color.grey_500).sizeDp(50);
                group = 3;
            } else {
                group = 0;
            }

            MenuItem menuItem = menu.add(group, i, i, items[i]);
            menuItem.setIcon(icon);
            SpannableString spanString = new SpannableString(menuItem.getTitle());
            spanString.setSpan(new FlatTypefaceSpan("", Global.typefaceApp), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            menuItem.setTitle(spanString);
        }
        vertexActionsSheetView.updateMenu();
        Global.fontManagerApp.markAsIconContainer(vertexActionsSheetView.getRootView(), Global.typefaceApp);
        ((BottomSheetLayout) findViewById(R.id.rootFrame)).showWithSheetView(vertexActionsSheetView);
    }

    /**
     * Routes results from every screen launched here. Surveying results need waypoint, tracklog
     * and photo extras, and start the wizard with the tracklog as the main path. Capture results
     * always start the change form. Wizard results become stored objects according to FORM_TYPE.
     * File-picker results load GeoJSON.
     */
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
                String photoData = data.getStringExtra(Activity_Capture.KEY_OUTPUT_PHOTO);
                // The change form is loaded here if no earlier creation cached it.
                if (_formChange == null) _formChange = Global.wizardUtils.getContentFromAssets(this, "forms/form_change.json");
                onPointWizardNew(_formChange, FormType.POINT_CHANGE, new LatLng(lat, lng), photoData);
            }
        }

        // DATA_GID, DATA_LAT and DATA_LNG must all be present. A missing key or bad JSON lands in
        // the catch, which shows the error text.
        if (requestCode == Activity_Wizard.REQUEST_CODE && resultCode == Activity_Wizard.RESULT_CODE && data.hasExtra("KEY_JSON_FORM_OUTPUT")) {
            try {
                JSONObject fJson = new JSONObject(data.getStringExtra("KEY_JSON_FORM_OUTPUT"));
                int fGid = fJson.getInt("DATA_GID");
                double fLat = fJson.getDouble("DATA_LAT");
                double fLng = fJson.getDouble("DATA_LNG");

                // Each FORM_TYPE builds its object class with a fixed default name, the current
                // time, altitude 0, the returned position and JSON, and the not-synced flag. For
                // an existing gid, the save method replaces that name and flag with the stored
                // ones.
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
                        polygon_object.setSync(ObjectSurvey.FLAG_NOT_SYNC);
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
                        polyline_object.setSync(ObjectSurvey.FLAG_NOT_SYNC);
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
                        point_object.setSync(ObjectSurvey.FLAG_NOT_SYNC);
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
                        point_object.setSync(ObjectSurvey.FLAG_NOT_SYNC);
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
                        point_object.setSync(ObjectSurvey.FLAG_NOT_SYNC);
                        // Cập nhật
                        onPointMarkerSave(point_object);
                    }
                }
            } catch (JSONException e) {
                onAlert("An error occurred: \"" + e.getMessage() + "\n", R.color.alert_danger, false);
            }
        }

        // Load the selected GeoJSON files
        if (requestCode == Activity_File.REQUEST_CODE_INPUT && resultCode == Activity_File.REQUEST_CODE_OUTPUT && data != null) {
            // The chosen paths are parsed off the main thread by LoadGeoJSON and drawn on the
            // current map.
            ArrayList<String> outputs = data.getStringArrayListExtra("KEY_OUTPUT");
            new LoadGeoJSON(_googleMap, outputs).execute();
        }
    }

    /**
     * Draws a compass cross centred on the coordinate during a drag. The view is first reset to
     * north-up, then old axis overlays are removed, so each call leaves exactly one cross.
     */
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

        // Arms are white over imagery and yellow otherwise; the label colours are fixed.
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
        // The arm length is the ground distance covered by 250 screen pixels downwards at the
        // current zoom, so the cross keeps roughly the same on-screen size at any zoom.
        android.graphics.Point offsetChange = new android.graphics.Point(offset.x, offset.y + 250);
        LatLng latLngOffset = _googleMap.getProjection().fromScreenLocation(offsetChange);

        // Tính toán khoảng cách giữa tọa độ và vị trí dịch chuyển
        double distance = Global.sphericalUtils.computeDistanceBetween(latLngOffset, coordinate);

        // Tính toán các điểm xy lấy tọa độ làm gốc
        List<LatLng> lineVertical = new ArrayList<LatLng>();
        // Arms end at that distance to the north, south, east and west, at bearings 0, 180, 90 and
        // 270 degrees.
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
        // Anchors place each label outside its arm end. North keeps the default bottom-centre
        // anchor, so it sits above. South hangs below from top-centre, east extends right from
        // left-centre, and west extends left from right-centre.
        _mAxisSouth = _googleMap.addMarker(new MarkerOptions().position(axisSouth).flat(true).anchor(0.5f, 0.0f).icon(_icMarkerSouth));
        _mAxisEast = _googleMap.addMarker(new MarkerOptions().position(axisEast).flat(true).anchor(0.0f, 0.5f).icon(_icMarkerEast));
        _mAxisWest = _googleMap.addMarker(new MarkerOptions().position(axisWest).flat(true).anchor(1.0f, 0.5f).icon(_icMarkerWest));

        // Vẽ đường trục X, Y
        _axisXTemp = _googleMap.addPolyline(new PolylineOptions().addAll(lineHorizon)
                .color(lineColor).width(getResources().getDimensionPixelSize(R.dimen.axis_line_width)).zIndex(10000f));

        // Both arms share width, colour and zIndex 10000.
        _axisYTemp = _googleMap.addPolyline(new PolylineOptions().addAll(lineVertical)
                .color(lineColor).width(getResources().getDimensionPixelSize(R.dimen.axis_line_width)).zIndex(10000f));
    }

    /**
     * Builds the four round axis-label icons once and caches them in the fields, so later crosses
     * reuse them. North has white text on red; the others use the given text and background
     * colours.
     */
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

    /**
     * Stores target, bearing, tilt and zoom as JSON in PRE_KEY_MAP_STATE. Nothing is saved before
     * the map exists.
     */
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

    /**
     * Animates the camera to the saved state and returns true, or returns false without moving.
     * With nothing saved, the default "{}" lacks the keys, getDouble throws, and the result is
     * false, so onZoomInit falls back to the default region. Both camera callbacks open
     * onAlertInit.
     */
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
                // True only when every value parsed and the map exists.
                canRestoreState = true;
            }
        } catch (JSONException e) {
            canRestoreState = false;
        }
        return canRestoreState;
    }
    /**
     * Background loader for GeoJSON files. It parses each file off the main thread, sorts every
     * geometry into points, lines and polygons, then adds all overlays in one batch on the main
     * thread while a non-cancelable progress dialog shows.
     */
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

            // Missing files are skipped silently. A file that fails to read or parse shows a
            // toast, and the loop continues with the next file.
            for(String path : fileList){
                File file = new File(path);
                if (file.exists()){
                    try {
                        FileInputStream fileInputStream = new FileInputStream(file);
                        GeoJSONObject geoJSONObject;
                        // The stream is closed even when parsing throws.
                        try {
                            geoJSONObject = GeoJSON.parse(fileInputStream);
                        } finally {
                            fileInputStream.close();
                        }

                        // Feature collections are flattened. Multi-geometries are split into
                        // single ones, and each position of a multipoint becomes its own Point.
                        // Other geometry types are ignored.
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
            // Per-type counts are logged under the tag "ZXC".
            Log.i("ZXC","Point: " +points.size());
            Log.i("ZXC","Line: " +lines.size());
            Log.i("ZXC","Polygon: " +polys.size());

            // Map objects are added on the UI thread. Each overlay keeps its GeoJSON geometry as
            // data, which is how the bottom menu's clear item finds them later.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Points use the waypoint icon and join the default cluster group.
                    for(com.cocoahero.android.geojson.Point point:points){
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(point.getPosition().getLatitude(), point.getPosition().getLongitude()))
                                .draggable(false)
                                .visible(true)
                                .clusterGroup(ClusterGroup.DEFAULT)
                                .icon(_icMarkerWaypoint)
                                .data(point)
                        );

                    }
                    // Lines are drawn in purple at zIndex 500, above polygon fills at 200.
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
                    
                    // Each ring, holes included, is drawn as its own filled polygon.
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
    /**
     * Loads all stored waypoints, points, polygons and polylines off the main thread and posts one
     * marker addition per object to the UI thread, while a loading dialog shows.
     */
    public class TaskLoadData extends AsyncTask<Void, Void, Void> {
        MaterialStyledDialog dialog;
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<ObjectWaypoint> waypoints = Global.databaseUtils.getAllRecordObjectWaypoint(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
            ArrayList<ObjectPoint> points = Global.databaseUtils.getAllRecordObjectPoint(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
            ArrayList<ObjectPolygon> polygons = Global.databaseUtils.getAllRecordObjectPolygon(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));
            ArrayList<ObjectPolyline> polylines = Global.databaseUtils.getAllRecordObjectPolyline(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase));

            // Waypoints are draggable only while not synced, which is what lets onMarkerDragStart
            // act on them.
            for(final ObjectWaypoint wp:waypoints){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isDraggable;
                        isDraggable = wp.getSync() != ObjectSurvey.FLAG_SYNCED;

                        _googleMap.addMarker(new MarkerOptions()
                                .position(wp.toLatLng())
                                .draggable(isDraggable)
                                .visible(true)
                                .clusterGroup(ClusterGroup.DEFAULT)
                                .icon(_icMarkerWaypoint)
                                .title(wp.getName())
                                .data(wp)
                        );

                    }
                });

            }
            // Points, polygons and polylines appear as single non-draggable markers with
            // type-specific icons. Tracks and shapes are drawn only on request from their menus.
            for(final ObjectPoint point:points){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _googleMap.addMarker(new MarkerOptions()
                                .position(point.toLatLng())
                                .draggable(false)
                                .visible(true)
                                .clusterGroup(ClusterGroup.DEFAULT)
                                .icon(_icMarkerPoint)
                                .title(point.getName())
                                .data(point)
                        );

                    }
                });

            }
            for(final ObjectPolygon polygon:polygons){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _googleMap.addMarker(new MarkerOptions()
                                .position(polygon.toLatLng())
                                .draggable(false)
                                .visible(true)
                                .clusterGroup(ClusterGroup.DEFAULT)
                                .icon(_icMarkerPolygon)
                                .title(polygon.getName())
                                .data(polygon)
                        );

                    }
                });

            }
            for(final ObjectPolyline polyline:polylines){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _googleMap.addMarker(new MarkerOptions()
                                .position(polyline.toLatLng())
                                .draggable(false)
                                .visible(true)
                                .clusterGroup(ClusterGroup.DEFAULT)
                                .icon(_icMarkerPolyline)
                                .title(polyline.getName())
                                .data(polyline)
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
    /**
     * Builds search results from the survey markers now on the map and hands a MarkerAdapter to
     * the list. A progress view shows while the search runs.
     */
    public class SearchTask extends AsyncTask<Void, Void, MarkerAdapter> {
        String keyword;
        View prbSearching;
        ExpandableStickyListHeadersListView lvSearchSticky;

        public SearchTask(String keyword, ExpandableStickyListHeadersListView lvSearchSticky, View prbSearching){
            // The keyword is converted with getUnicodeConvert and lower-cased here, on the calling
            // thread. onCheckSurvey applies the same conversion to names and JSON, so both sides
            // compare in one form.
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

            // Only markers whose data is one of the four survey types count; an empty keyword
            // keeps them all.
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
            // Each list is sorted by gid, highest first. Equal gids keep their order because
            // Collections.sort is stable.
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


            return new MarkerAdapter(Activity_Main.this,
                    listPolygon, listPoint, listPolyline, listWaypoint);
        }

        @Override
        protected void onPreExecute() {
            prbSearching.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the UI thread only for searches that were not cancelled, then hides the progress
         * view.
         */
        @Override
        protected void onPostExecute(MarkerAdapter result) {
            lvSearchSticky.setAdapter(result);
            prbSearching.setVisibility(View.GONE);
        }
        /**
         * True when the keyword appears in the gid, in "#" plus the gid, in the converted name, in
         * the date, or in the converted form JSON. For example, "#12" matches gids 12 and 120 but
         * not 312, while "12" matches all three.
         */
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

    /**
     * Adapter for the left menu rows. A new row is inflated for every position; convertView is not
     * used.
     */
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
            // Titles are shown in upper case, in the app typeface and the item's colour.
            txtItemName.setText(itemLeftMenu.getTitle().toUpperCase());
            txtItemName.setTypeface(Global.typefaceApp);
            txtItemName.setTextColor(itemLeftMenu.getColor());
            // Even and odd rows get alternating backgrounds.
            if (position % 2 == 0) {
                itemView.setBackgroundResource(R.drawable.ic_item_list_2);
            } else {
                itemView.setBackgroundResource(R.drawable.ic_item_list_1);
            }
            return itemView;
        }

    }
}
