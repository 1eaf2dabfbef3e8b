package com.velbedex.libs.FormWizard;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.androidmapsextensions.Circle;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Projection.Transformers.GeoTransformer;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Activity_Polyline extends Activity implements
        OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationChangeListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMapLongClickListener,
        View.OnClickListener {

    public static final String REQUEST_DATA_INPUT = "DATA_INPUT";
    public static final String REQUEST_LABEL = "LABEL";
    public static final String REQUEST_MANUAL = "MANUAL";

    public static final String RESULT_DATA_OUTPUT = "DATA_OUTPUT";
    public static final int RESULT_CODE_GEOPOLYLINE = 3000;

    GoogleMap _mapView;

    boolean _mapInit = false;

    MathUtils _mathUtil = new MathUtils();

    TextView _txtX;
    TextView _txtY;
    TextView _txtElevation;
    TextView _txtAccuracy;
    TextView _txtSpeed;
    TextView _txtProjection;

    ObjectProjection _mapProjection;
    Circle _mapCircle;
    GeoTransformer _geoTransformer = new GeoTransformer();

    List<LatLng> _latLngs;
    String _dataInput;
    boolean _manualPicker;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMyLocationChange(Location location) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    @Override
    public void onMapLoaded() {

    }
}
