/*
 * Lets the user view or pick one geographic point on a map and hands it back to the calling
 * activity. onCreate reads a title, a manual-picking flag and an optional starting GeoObject from
 * the intent, then requests the map. onMapReady stores the map and registers this activity for its
 * events, and onMapLoaded places the starting marker. In manual mode, taps, drags and onFindDone
 * move the single marker, whose data holds the GeoObject. Each location fix redraws a circle and,
 * while the info panel is open, shows the position in the projection saved in preferences; onSave
 * returns the marker's GeoObject.
 */
package com.velbedex.libs.FormWizard;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Projection.Transformers.GeoTransformer;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.velbedex.libs.FormWizard.Widget.GeoView.GeoObject;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.shawnlin.preferencesmanager.PreferencesManager;

public class Activity_Point extends Activity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMapLongClickListener, View.OnClickListener, FindCoordinate.OnFindCoordinate {

    //#region Variable of Class
    boolean _mapInit = false;
    /**
     * Null until onMapReady; the map callbacks that use it only arrive after that point.
     */
    GoogleMap _mapView;
    /**
     * Created on the first location fix and then moved on every later fix, so only one circle is
     * ever drawn.
     */
    Circle _mapCircle;
    /**
     * Radius in metres applied to the location circle on every fix.
     */
    int _mapCircleRadius;
    MathUtils _mathUtils = new MathUtils();
    GeoTransformer _geoTransformer = new GeoTransformer();

    /**
     * Projection chosen elsewhere and read from preferences; it decides which coordinate system
     * the info panel shows.
     */
    ObjectProjection _mapProjection;
    /**
     * When true, taps set the point and the marker is draggable; when false, the point can only be
     * viewed.
     */
    boolean _manualPicker;

    /**
     * Point being edited, either passed in through REQUEST_POINT_INPUT or created on the first
     * tap.
     */
    GeoObject _geoLocation;
    /**
     * Stays null until a point exists; its presence makes back ask for confirmation and lets
     * onSave return a result.
     */
    Marker _mGeoLocation;

    TextView _txtProjection;
    TextView _txtX;
    TextView _txtY;
    TextView _txtElevation;
    TextView _txtAccuracy;
    TextView _txtSpeed;
    TextView _txtRadius;

    public static final String REQUEST_TITLE = "TITLE";
    public static final String REQUEST_MANUAL = "MANUAL";
    public static final String REQUEST_POINT_INPUT = "POINT_INPUT";

    public static final String RESULT_POINT_OUTPUT = "POINT_OUTPUT";

    /**
     * onSave sets this code rather than RESULT_OK, so the caller has to compare against 1000.
     */
    public static final int RESULT_CODE_GEOPOINT = 1000;
    //#endregion End Variable of Class

    //#region Extension Function
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            TextView label = findViewById(R.id.txtTitle);
            label.setText(extras.getString(REQUEST_TITLE));

            // Bundle.getBoolean returns false when the key is absent, so picking is off unless the
            // caller enables it.
            _manualPicker = extras.getBoolean(REQUEST_MANUAL);
            _geoLocation = (GeoObject) extras.getSerializable(REQUEST_POINT_INPUT);
            if(_geoLocation != null)
            {
                // Marks the map as already positioned, so the first GPS fix does not pull the
                // camera away from the given point.
                _mapInit = true;
            }
        }
        // Read once here; a projection changed while this screen is open is not picked up.
        _mapProjection = PreferencesManager.getObject("PRE_KEY_PROJECTION", ObjectProjection.class);
        // Views are bound before the map is requested, so the text fields exist before any
        // location callback can fill them.
        this.InitView();
        this.InitMaps();
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when no point was placed; otherwise asks first, because a placed but
        // unsaved point would be lost.
        if (_mGeoLocation != null) {
            onAlert(getResources().getString(R.string.form_exit_confirm), R.color.alert_warning, true);
        } else {
            finish();
        }
    }
    //#endregion

    //#region Function GoogleMap
    public void InitMaps() {
        ((MapFragment) getFragmentManager().findFragmentById(R.id.mapView)).getExtendedMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Turns on the my-location layer, which supplies both onMyLocationChange and
        // getMyLocation; the built-in button is hidden in favour of imgLocation.
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setBuildingsEnabled(true);

        googleMap.setOnMapLoadedCallback(this);
        googleMap.setOnMyLocationChangeListener(this);
        googleMap.setOnCameraChangeListener(this);
        googleMap.setOnInfoWindowClickListener(this);

        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMapLongClickListener(this);
        googleMap.setOnMarkerDragListener(this);
        // Stored last, but the listeners registered above only fire on later main-thread
        // callbacks, so they see it set.
        _mapView = googleMap;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only draggable markers, which exist in manual mode, get the press-and-hold hint.
        if (marker.isDraggable()) {
            onMessage(getResources().getString(R.string.msg_press_and_hold), AppMsg.STYLE_INFO_MEDIUM);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (_manualPicker) {
            // A tap carries no elevation, so -1 is stored as the altitude; drags and onFindDone
            // store 0 instead.
            onChangePoint(latLng.latitude, latLng.longitude, -1);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (_manualPicker) {
            // Long press behaves exactly like a tap, so either gesture places the point.
            onChangePoint(latLng.latitude, latLng.longitude, -1);
        }
    }

    @Override
    public void onMapLoaded() {
        // Runs after tiles have loaded, so the starting marker and its zoom are applied to a fully
        // laid-out map.
        this.MarkerDefault();
        this.onSettingMap();
        findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.isDraggable()) {
            onMessage(getResources().getString(R.string.msg_press_and_hold), AppMsg.STYLE_INFO_MEDIUM);
        }
        // Returning false keeps the map's default reaction: the camera centres on the marker and
        // its info window opens.
        return false;
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Only the first fix with no input point zooms to GPS; setting _mapInit stops later fixes
        // from moving the camera.
        if (_mapView != null && _mapView.getMyLocation() != null && !_mapInit) {
            onZoomGPS();
            _mapInit = true;
        }
        onLocationDisplay(location);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // Writes the dragged position into the GeoObject kept as marker data, because onSave reads
        // the point from there and not from the marker position; altitude is reset to 0.
        if (marker.getData() instanceof GeoObject) {
            GeoObject data = (GeoObject) marker.getData();
            data.setAlt(0);
            data.setLat(marker.getPosition().latitude);
            data.setLng(marker.getPosition().longitude);
            marker.setData(data);
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Repeats the update at drag end so the final resting position is the one stored.
        if (marker.getData() instanceof GeoObject) {
            GeoObject data = (GeoObject) marker.getData();
            data.setAlt(0);
            data.setLat(marker.getPosition().latitude);
            data.setLng(marker.getPosition().longitude);
            marker.setData(data);
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }
    }
    //#endregion

    //#region Function View
    public void InitView() {
        // Binds the toolbar icons and the info text fields and routes every icon click to onClick.
        ImageView imgBackMenu = findViewById(R.id.imgBack);
        imgBackMenu.setOnClickListener(this);
        imgBackMenu.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.white).actionBarSize());

        ImageView imgSubmitMenu = findViewById(R.id.imgSave);
        imgSubmitMenu.setOnClickListener(this);
        imgSubmitMenu.setImageDrawable(new IconDrawable(this, MaterialIcons.md_check).colorRes(R.color.white).actionBarSize());

        ImageView imgLocationMenu = findViewById(R.id.imgLocation);
        imgLocationMenu.setOnClickListener(this);
        imgLocationMenu.setImageDrawable(new IconDrawable(this, MaterialIcons.md_my_location).colorRes(R.color.white).actionBarSize());

        ImageView imgInfoMenu = findViewById(R.id.imgInfo);
        imgInfoMenu.setOnClickListener(this);
        imgInfoMenu.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_down_bold_circle_outline).colorRes(R.color.white).actionBarSize());

        ImageView imgMenu = findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(this);
        // The dashboard icon stays hidden until onMapLoaded shows it.
        imgMenu.setVisibility(View.GONE);
        imgMenu.setImageDrawable(new IconDrawable(this, MaterialIcons.md_dashboard).colorRes(R.color.white).actionBarSize());

        _txtProjection = findViewById(R.id.txtProjection);
        _txtX = findViewById(R.id.txtX);
        _txtY = findViewById(R.id.txtY);
        _txtElevation = findViewById(R.id.txtElevation);
        _txtAccuracy = findViewById(R.id.txtAccuracy);
        _txtSpeed = findViewById(R.id.txtSpeed);
        _txtRadius = findViewById(R.id.txtRadius);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            // Same rule as onBackPressed: confirm only when a point exists.
            if (_mGeoLocation == null) {
                finish();
            } else {
                onAlert(getResources().getString(R.string.form_exit_confirm), R.color.alert_warning, true);
            }
        } else if (id == R.id.imgSave) {
            this.onSave();
        } else if (id == R.id.imgLocation) {
            onZoomGPS();
        } else if (id == R.id.imgInfo) {
            // Toggles the info panel; the icon points up when the panel is hidden and down when it
            // is shown.
            if (findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE) {
                findViewById(R.id.layoutInfo).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imgInfo)).setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_up_bold_circle_outline).colorRes(R.color.white).sizeDp(50));
            } else {
                findViewById(R.id.layoutInfo).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.imgInfo)).setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_down_bold_circle_outline).colorRes(R.color.white).sizeDp(50));
            }
        } else if (id == R.id.imgMenu) {
            onShowBottomSheet();
        }
    }
    //#endregion

    //#region Function Other
    private void MarkerDefault() {
        // Only runs when a starting point was passed in; otherwise the marker appears on the first
        // tap.
        if (_mapView != null && _geoLocation != null) {
            _mGeoLocation = _mapView.addMarker(new MarkerOptions()
                    .position(new LatLng(_geoLocation.getLat(), _geoLocation.getLng()))
                    .title("Point")
                    .draggable(_manualPicker)
                    .clusterGroup(ClusterGroup.NOT_CLUSTERED)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_focus))
                    .data(_geoLocation));
            // Jumps without animation straight to the map's maximum zoom on the given point.
            onZoomToLatLng(_mGeoLocation.getPosition(), _mapView.getMaxZoomLevel());
        }
    }

    private void onSettingMap() {

    }

    /**
     * Animates to the current fix at zoom 18 while keeping bearing and tilt, with separate
     * messages for a map that is not ready and a missing fix.
     */
    private void onZoomGPS() {
        if (_mapView != null) {
            if (_mapView.getMyLocation() != null) {
                CameraPosition position = new CameraPosition.Builder()
                        .target(new LatLng(_mapView.getMyLocation().getLatitude(), _mapView.getMyLocation().getLongitude()))
                        .zoom(18)
                        .bearing(_mapView.getCameraPosition().bearing)
                        .tilt(_mapView.getCameraPosition().tilt)
                        .build();
                _mapView.animateCamera(CameraUpdateFactory.newCameraPosition(position));
            } else {
                onMessage(getResources().getString(R.string.msg_gps_not_available), AppMsg.STYLE_WARNING_MEDIUM);
            }
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }

    /**
     * Animates to a position at the current zoom, so following a tap does not change the zoom
     * level.
     */
    private void onZoomToLatLng(LatLng latLng) {
        if (_mapView != null) {
            CameraPosition newPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(_mapView.getCameraPosition().zoom)
                    .bearing(_mapView.getCameraPosition().bearing)
                    .tilt(_mapView.getCameraPosition().tilt)
                    .build();

            _mapView.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }

    /**
     * Moves instantly to the given zoom; MarkerDefault uses it for the initial view.
     */
    private void onZoomToLatLng(LatLng latLng, float zoom) {
        if (_mapView != null) {
            CameraPosition newPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(zoom)
                    .bearing(_mapView.getCameraPosition().bearing)
                    .tilt(_mapView.getCameraPosition().tilt)
                    .build();

            _mapView.moveCamera(CameraUpdateFactory.newCameraPosition(newPosition));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }

    private void onMessage(String message, AppMsg.Style style) {
        // Drops any queued messages first, so only the newest one is shown.
        AppMsg.cancelAll();
        AppMsg.makeText(this, message, style).show();
    }

    /**
     * headerColor is a color resource id; when finish is true, the OK button also closes the
     * activity.
     */
    private void onAlert(String message, int headerColor, final boolean finish) {
        new MaterialStyledDialog(this)
                .setHeaderColor(headerColor)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(message)
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (finish) {
                            Activity_Point.this.finish();
                        }
                    }
                })
                .build()
                .show();
    }

    //#region Re-Draw CircleMap
    private void onLocationDisplay(Location location) {
        // Keeps the accuracy circle centred on the device and fills the info panel from the same
        // fix.
        int color;
        LatLng CircleUserLocal = new LatLng(location.getLatitude(), location.getLongitude());
        if (_mapCircle != null) {
            // The circle starts blue and turns green on the next fix, or yellow on satellite or
            // hybrid maps so it shows against imagery.
            color = ContextCompat.getColor(this, R.color.green_500);
            if (_mapView.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || _mapView.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                color = ContextCompat.getColor(this, R.color.yellow_500);
            }
            _mapCircle.setCenter(CircleUserLocal);
            _mapCircle.setStrokeColor(color);
            _mapCircle.setRadius(_mapCircleRadius);
            // A very high z-index draws the circle above overlays that have lower z-index values.
            _mapCircle.setZIndex(10000);
        } else {
            color = ContextCompat.getColor(this, R.color.blue_500);
            _mapCircle = _mapView.addCircle(new CircleOptions()
                    .center(CircleUserLocal)
                    .data("CIRCLE_MAP")
                    .radius(_mapCircleRadius)
                    .strokeWidth(4)
                    .strokeColor(color)
                    .visible(true));
        }

        //region Update Info Mapping
        //===== Info Text =====//
        if (findViewById(R.id.layoutInfo).getVisibility() != View.VISIBLE)
            return;
        // Returns while the panel is hidden or the fields are unbound, so no text work is done
        // that nobody can see.
        if (_txtProjection == null || _txtX == null || _txtY == null || _txtElevation == null || _txtAccuracy == null || _txtSpeed == null) {
            return;
        }

        int colorWhile = ContextCompat.getColor(this, R.color.white);
        int colorYellow = ContextCompat.getColor(this, R.color.yellow_500);

        // Accuracy is truncated before the comparison: 10.8 m becomes 10 and stays white, while
        // 11.2 m becomes 11 and turns yellow.
        if ((int) location.getAccuracy() <= 10) {
            _txtProjection.setTextColor(colorWhile);
            _txtX.setTextColor(colorWhile);
            _txtY.setTextColor(colorWhile);
            _txtElevation.setTextColor(colorWhile);
            _txtAccuracy.setTextColor(colorWhile);
            _txtSpeed.setTextColor(colorWhile);
            _txtRadius.setTextColor(colorWhile);
        } else {
            _txtProjection.setTextColor(colorYellow);
            _txtX.setTextColor(colorYellow);
            _txtY.setTextColor(colorYellow);
            _txtElevation.setTextColor(colorYellow);
            _txtAccuracy.setTextColor(colorYellow);
            _txtSpeed.setTextColor(colorYellow);
            _txtRadius.setTextColor(colorYellow);
        }

        // Any exception here, for example from a null projection, ends the remaining text updates
        // without any message.
        try {
            _txtProjection.setText(getResources().getString(R.string.prj_name) + ": " + _mapProjection.getF_name().replace(": ", ""));
            _txtElevation.setText(getResources().getString(R.string.prj_elevation) + ": " + (int) location.getAltitude());
            _txtAccuracy.setText(getResources().getString(R.string.prj_accuracy) + ": " + (int) location.getAccuracy());
            _txtSpeed.setText(getResources().getString(R.string.prj_speed) + ": " + (int) location.getSpeed() + " (m/s)");

            double[] LatLngLocal = new double[]{location.getLatitude(), location.getLongitude(), location.getAltitude()};

            // NB2000 and VN2000 go through GeoTransformer with the projection's meridian and k and
            // are shown truncated to whole units; WGS84 UTM takes strings from the projection;
            // WGS84 lat/lng is shown to 7 decimals. Any other type leaves X and Y unchanged.
            if (_mapProjection.getF_type() == ObjectProjection.TYPE_NB2000) {
                double[] TransVal_NB2000 = _geoTransformer.Trans_WGS84_LL_To_VN2000_UTM_He_Noi_Bo(LatLngLocal[0], LatLngLocal[1], _mapProjection.getF_meridian(), _mapProjection.getF_k());
                _txtX.setText(getResources().getString(R.string.prj_x) + ": " + ((int) TransVal_NB2000[0]));
                _txtY.setText(getResources().getString(R.string.prj_y) + ": " + ((int) TransVal_NB2000[1]));
            } else if (_mapProjection.getF_type() == ObjectProjection.TYPE_VN2000) {
                double[] TransVal_VN2000 = _geoTransformer.Trans_WGS84_LL_To_VN2000_UTM(LatLngLocal[0], LatLngLocal[1], _mapProjection.getF_meridian(), _mapProjection.getF_k());
                _txtX.setText(getResources().getString(R.string.prj_x) + ": " + ((int) TransVal_VN2000[0]));
                _txtY.setText(getResources().getString(R.string.prj_y) + ": " + ((int) TransVal_VN2000[1]));
            } else if (_mapProjection.getF_type() == ObjectProjection.TYPE_WGS84UTM) {
                String[] TransVal_WGS84UTM = _mapProjection.toWGS84UTM(location);
                _txtX.setText(getResources().getString(R.string.prj_x) + ": " + TransVal_WGS84UTM[0]);
                _txtY.setText(getResources().getString(R.string.prj_y) + ": " + TransVal_WGS84UTM[1]);
            } else if (_mapProjection.getF_type() == ObjectProjection.TYPE_WGS84LL) {
                _txtX.setText(getResources().getString(R.string.prj_lat) + ": " + _mathUtils.onDround(location.getLatitude(), 7) + "°");
                _txtY.setText(getResources().getString(R.string.prj_lng) + ": " + _mathUtils.onDround(location.getLongitude(), 7) + "°");
            }
        } catch (Exception ignored) {
        }
        //endregion
    }
    //#endregion End Re-Draw

    private void onShowBottomSheet() {
    }

    /**
     * Reuses the existing GeoObject and marker when they exist and creates them on the first call;
     * it needs _mapView, because a new marker is added directly to it.
     */
    public void onChangePoint(double lat, double lng, double alt) {
        if (_geoLocation == null) {
            _geoLocation = new GeoObject(lat, lng, alt);
        } else {
            _geoLocation.setLat(lat);
            _geoLocation.setLng(lng);
            _geoLocation.setAlt(alt);
        }

        if (_mGeoLocation == null) {
            _mGeoLocation = _mapView.addMarker(new MarkerOptions()
                    .position(new LatLng(_geoLocation.getLat(), _geoLocation.getLng()))
                    .title("Point")
                    .draggable(_manualPicker)
                    .clusterGroup(ClusterGroup.NOT_CLUSTERED)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_focus))
                    .data(_geoLocation));

        } else {
            _mGeoLocation.setPosition(new LatLng(_geoLocation.getLat(), _geoLocation.getLng()));
            _mGeoLocation.setData(_geoLocation);
        }
        // Hiding and then showing the info window forces it to redraw for the new position; the
        // camera then follows at the current zoom.
        _mGeoLocation.hideInfoWindow();
        _mGeoLocation.showInfoWindow();
        onZoomToLatLng(_mGeoLocation.getPosition());
    }

    public void onSave() {
        // Returns the GeoObject stored in the marker data, which drags keep current; with no
        // marker or no such data it shows a message and the screen stays open.
        if (_mGeoLocation != null) {
            if (_mGeoLocation.getData() instanceof GeoObject) {
                _geoLocation = (GeoObject) _mGeoLocation.getData();
                Intent intent = new Intent();
                intent.putExtra(RESULT_POINT_OUTPUT, _geoLocation);
                setResult(RESULT_CODE_GEOPOINT, intent);
                finish();
            } else {
                onMessage(getResources().getString(R.string.msg_no_data), AppMsg.STYLE_WARNING_MEDIUM);
            }
        } else {
            onMessage(getResources().getString(R.string.msg_no_data), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }
    //#endregion

    @Override
    public void onFindDone(LatLng latLng, String name) {
        // A found coordinate is placed like a tap, but with altitude 0.
        onChangePoint(latLng.latitude, latLng.longitude, 0);
    }
}
