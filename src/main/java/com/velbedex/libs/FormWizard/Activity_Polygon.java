package com.velbedex.libs.FormWizard;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.androidmapsextensions.Circle;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.Polygon;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Projection.Transformers.GeoTransformer;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Activity_Polygon extends Activity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMapLongClickListener, View.OnClickListener {

    //#region Variable of Class
    boolean _mapInit = false;
    GoogleMap _mapView;
    Circle _mapCircle;
    MathUtils _mathUtil = new MathUtils();
    GeoTransformer _geoTransformer = new GeoTransformer();
    ObjectProjection _mapProjection;

    boolean _manualPicker;
    Polygon _polygonNews;
    List<LatLng> _latLngsOld = new ArrayList<>();
    List<LatLng> _latLngsNews = new ArrayList<>();
    BitmapDescriptor _iconNode;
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
    public static final int RESULT_CODE_GEOPOLYGON = 2000;
    //#endregion End Variable of Class

    //#region Function GoogleMap
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMyLocationChange(Location location) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }
    //#endregion

    //#region Function View
    @Override
    public void onClick(View view) {
    }
    //#endregion
}
