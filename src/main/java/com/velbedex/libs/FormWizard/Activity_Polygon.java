/*
 * Lets the user view or draw a polygon on a map and returns it as an encoded string. onCreate
 * decodes the input with PolyUtils into _latLngsOld and copies it into the editable _latLngsNews.
 * onMapLoaded draws the polygon and one marker per vertex, each marker holding its list index. In
 * manual mode, taps append vertices and drags overwrite the vertex at the marker's index, and each
 * change pushes the whole list back into the polygon. Back compares the two lists to decide
 * whether to confirm, and save encodes _latLngsNews.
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
import com.androidmapsextensions.Polygon;
import com.androidmapsextensions.PolygonOptions;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Projection.Transformers.GeoTransformer;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.velbedex.libs.FormWizard.Utility.PolyUtils;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.shawnlin.preferencesmanager.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class Activity_Polygon extends Activity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMapLongClickListener, View.OnClickListener {

    //#region Variable of Class
    boolean _mapInit = false;
    /**
     * Null until onMapReady.
     */
    GoogleMap _mapView;
    Circle _mapCircle;
    MathUtils _mathUtil = new MathUtils();
    GeoTransformer _geoTransformer = new GeoTransformer();
    ObjectProjection _mapProjection;

    boolean _manualPicker;
    /**
     * Null until onMapLoaded; onMapClick ignores taps until then.
     */
    Polygon _polygonNews;
    /**
     * Vertices as they were passed in, kept only to detect edits in onExit.
     */
    List<LatLng> _latLngsOld = new ArrayList<>();
    /**
     * Edited vertices; each marker's data is its index in this list, which holds because vertices
     * are only ever appended.
     */
    List<LatLng> _latLngsNews = new ArrayList<>();
    /**
     * Built once and shared by every vertex marker.
     */
    BitmapDescriptor _iconNode;
    /**
     * Encoded input string, "" when the key is missing from the extras.
     */
    String _dataInput;

    TextView _txtProjection;
    TextView _txtX;
    TextView _txtY;
    TextView _txtElevation;
    TextView _txtAccuracy;
    TextView _txtSpeed;

    public static final String REQUEST_LABEL = "LABEL";
    public static final String REQUEST_MANUAL = "MANUAL";
    public static final String REQUEST_DATA_INPUT = "DATA_INPUT";

    public static final String RESULT_DATA_OUTPUT = "DATA_OUTPUT";
    /**
     * onSave sets this code rather than RESULT_OK.
     */
    public static final int RESULT_CODE_GEOPOLYGON = 2000;
    //#endregion End Variable of Class

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polygon);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ((TextView) findViewById(R.id.txtTitle)).setText(extras.getString(REQUEST_LABEL));
            _manualPicker = extras.getBoolean(REQUEST_MANUAL);
            _dataInput = extras.getString(REQUEST_DATA_INPUT, "");
        }
        // The edit list starts as a copy, so changes to _latLngsNews leave _latLngsOld untouched
        // for the comparison.
        _latLngsOld = new PolyUtils().decode(_dataInput);
        _latLngsNews.addAll(_latLngsOld);
        // A non-empty input counts as already positioned, so the first GPS fix does not move the
        // camera off it.
        _mapInit = _latLngsOld.size() > 0;
        _mapProjection = PreferencesManager.getObject("PRE_KEY_PROJECTION", ObjectProjection.class);
        _iconNode = BitmapDescriptorFactory.fromResource(R.drawable.ic_polygon_vertex);

        ((ImageView) findViewById(R.id.imgBack)).setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.white).actionBarSize());
        ((ImageView) findViewById(R.id.imgSave)).setImageDrawable(new IconDrawable(this, MaterialIcons.md_check).colorRes(R.color.white).actionBarSize());
        ((ImageView) findViewById(R.id.imgLocation)).setImageDrawable(new IconDrawable(this, MaterialIcons.md_my_location).colorRes(R.color.white).actionBarSize());
        ((ImageView) findViewById(R.id.imgInfo)).setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_down_bold_circle_outline).colorRes(R.color.white).actionBarSize());
        // Every toolbar icon routes its clicks to onClick.
        for (int id : new int[]{R.id.imgBack, R.id.imgSave, R.id.imgLocation, R.id.imgInfo}) {
            findViewById(id).setOnClickListener(this);
        }
        _txtProjection = findViewById(R.id.txtProjection);
        _txtX = findViewById(R.id.txtX);
        _txtY = findViewById(R.id.txtY);
        _txtElevation = findViewById(R.id.txtElevation);
        _txtAccuracy = findViewById(R.id.txtAccuracy);
        _txtSpeed = findViewById(R.id.txtSpeed);

        ((MapFragment) getFragmentManager().findFragmentById(R.id.mapView)).getExtendedMapAsync(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same unsaved-changes check as the back icon.
        onExit();
    }

    //#region Function GoogleMap
    @Override
    public void onMapReady(GoogleMap googleMap) {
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
        _mapView = googleMap;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.isDraggable()) {
            onMessage(getResources().getString(R.string.msg_press_and_hold), AppMsg.STYLE_INFO_MEDIUM);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The new vertex's index is size minus one, which becomes its marker data; setPoints then
        // replaces the whole outline.
        if (_manualPicker && _polygonNews != null) {
            _latLngsNews.add(latLng);
            onAddVertex(_latLngsNews.size() - 1);
            _polygonNews.setPoints(_latLngsNews);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Long press adds a vertex just like a tap.
        onMapClick(latLng);
    }

    @Override
    public void onMapLoaded() {
        // Masking with 0x55FFFFFF keeps the RGB and caps the alpha: an opaque 0xFFxxxxxx fill
        // becomes 0x55xxxxxx, about one third opaque.
        _polygonNews = _mapView.addPolygon(new PolygonOptions().addAll(_latLngsNews).strokeWidth(6)
                .strokeColor(ContextCompat.getColor(this, R.color.red_500)).fillColor(ContextCompat.getColor(this, R.color.alert_warning) & 0x55FFFFFF));
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        // One marker per existing vertex, with the same bounds used to frame the polygon.
        for (int i = 0; i < _latLngsNews.size(); i++) {
            onAddVertex(i);
            bounds.include(_latLngsNews.get(i));
        }
        // LatLngBounds.Builder.build throws when no point was included, so framing is skipped for
        // an empty polygon; 50 is the padding in pixels.
        if (_latLngsNews.size() > 0) {
            _mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.isDraggable()) {
            onMessage(getResources().getString(R.string.msg_press_and_hold), AppMsg.STYLE_INFO_MEDIUM);
        }
        return false;
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Zooms to GPS only once, and only when no input polygon framed the view.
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
        // Only vertex markers carry an Integer, so any other marker is ignored; the dragged
        // position replaces that vertex and the outline is redrawn.
        if (marker.getData() instanceof Integer) {
            _latLngsNews.set((Integer) marker.getData(), marker.getPosition());
            _polygonNews.setPoints(_latLngsNews);
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Drag end applies the same update, so the final position is the one kept.
        onMarkerDrag(marker);
    }
    //#endregion

    //#region Function View
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            onExit();
        } else if (id == R.id.imgSave) {
            onSave();
        } else if (id == R.id.imgLocation) {
            onZoomGPS();
        } else if (id == R.id.imgInfo) {
            // The icon points up while the panel is hidden and down while it is shown.
            boolean shown = findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE;
            findViewById(R.id.layoutInfo).setVisibility(shown ? View.GONE : View.VISIBLE);
            ((ImageView) view).setImageDrawable(new IconDrawable(this, shown ? MaterialCommunityIcons.mdi_arrow_up_bold_circle_outline : MaterialCommunityIcons.mdi_arrow_down_bold_circle_outline).colorRes(R.color.white).sizeDp(50));
        }
    }
    //#endregion

    //#region Function Other
    private void onAddVertex(int index) {
        // The title is the 1-based vertex number; the anchor at 0.5,0.5 centres the icon on the
        // vertex.
        _mapView.addMarker(new MarkerOptions()
                .position(_latLngsNews.get(index))
                .title(String.valueOf(index + 1))
                .draggable(_manualPicker)
                .clusterGroup(ClusterGroup.NOT_CLUSTERED)
                .anchor(0.5f, 0.5f)
                .icon(_iconNode)
                .data(index));
    }

    /**
     * Animates to the current fix at zoom 18, or explains why it cannot.
     */
    private void onZoomGPS() {
        if (_mapView == null) {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        } else if (_mapView.getMyLocation() == null) {
            onMessage(getResources().getString(R.string.msg_gps_not_available), AppMsg.STYLE_WARNING_MEDIUM);
        } else {
            _mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(_mapView.getMyLocation().getLatitude(), _mapView.getMyLocation().getLongitude()), 18));
        }
    }

    private void onLocationDisplay(Location location) {
        LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
        // The circle radius is the fix accuracy in metres, so a wider circle means a less precise
        // fix.
        if (_mapCircle == null) {
            _mapCircle = _mapView.addCircle(new CircleOptions().center(center).data("CIRCLE_MAP").radius(location.getAccuracy()).strokeWidth(4).strokeColor(ContextCompat.getColor(this, R.color.blue_500)).visible(true));
        } else {
            _mapCircle.setCenter(center);
            _mapCircle.setRadius(location.getAccuracy());
        }
        // Skips the text work while the panel is hidden or no projection is stored.
        if (findViewById(R.id.layoutInfo).getVisibility() != View.VISIBLE || _mapProjection == null) {
            return;
        }
        _txtProjection.setText(getResources().getString(R.string.prj_name) + ": " + _mapProjection.getF_name().replace(": ", ""));
        _txtElevation.setText(getResources().getString(R.string.prj_elevation) + ": " + (int) location.getAltitude());
        _txtAccuracy.setText(getResources().getString(R.string.prj_accuracy) + ": " + (int) location.getAccuracy());
        _txtSpeed.setText(getResources().getString(R.string.prj_speed) + ": " + (int) location.getSpeed() + " (m/s)");
        // Lat/lng is shown to 7 decimals and skips the transforms below.
        if (_mapProjection.getF_type() == ObjectProjection.TYPE_WGS84LL) {
            _txtX.setText(getResources().getString(R.string.prj_lat) + ": " + _mathUtil.onDround(location.getLatitude(), 7) + "°");
            _txtY.setText(getResources().getString(R.string.prj_lng) + ": " + _mathUtil.onDround(location.getLongitude(), 7) + "°");
            return;
        }
        // The UTM strings are computed first and kept only for WGS84 UTM; NB2000 uses the in-house
        // transform and every other type uses the VN2000 one, truncated to whole units.
        String[] xy = _mapProjection.toWGS84UTM(location);
        if (_mapProjection.getF_type() != ObjectProjection.TYPE_WGS84UTM) {
            double[] val = _mapProjection.getF_type() == ObjectProjection.TYPE_NB2000
                    ? _geoTransformer.Trans_WGS84_LL_To_VN2000_UTM_He_Noi_Bo(location.getLatitude(), location.getLongitude(), _mapProjection.getF_meridian(), _mapProjection.getF_k())
                    : _geoTransformer.Trans_WGS84_LL_To_VN2000_UTM(location.getLatitude(), location.getLongitude(), _mapProjection.getF_meridian(), _mapProjection.getF_k());
            xy = new String[]{String.valueOf((int) val[0]), String.valueOf((int) val[1])};
        }
        _txtX.setText(getResources().getString(R.string.prj_x) + ": " + xy[0]);
        _txtY.setText(getResources().getString(R.string.prj_y) + ": " + xy[1]);
    }

    private void onExit() {
        // List.equals compares vertex by vertex, so any added or moved vertex asks for
        // confirmation before leaving.
        if (_latLngsNews.equals(_latLngsOld)) {
            finish();
            return;
        }
        new MaterialStyledDialog(this)
                .setHeaderColor(R.color.alert_warning)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getResources().getString(R.string.form_exit_confirm))
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .build()
                .show();
    }

    private void onSave() {
        // Fewer than 3 vertices cannot form a polygon, so the save is refused and the screen stays
        // open.
        if (_latLngsNews.size() < 3) {
            onMessage(getResources().getString(R.string.msg_no_data), AppMsg.STYLE_WARNING_MEDIUM);
            return;
        }
        Intent intent = new Intent();
        // Returns the edited vertices encoded by PolyUtils, the same format decoded in onCreate.
        intent.putExtra(RESULT_DATA_OUTPUT, new PolyUtils().encode(_latLngsNews));
        setResult(RESULT_CODE_GEOPOLYGON, intent);
        finish();
    }

    private void onMessage(String message, AppMsg.Style style) {
        // Drops queued messages so only the newest one is shown.
        AppMsg.cancelAll();
        AppMsg.makeText(this, message, style).show();
    }
    //#endregion
}
