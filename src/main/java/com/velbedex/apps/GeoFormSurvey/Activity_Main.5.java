package com.velbedex.apps.GeoFormSurvey;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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

    GoogleMap _googleMap;
    LocationSource.OnLocationChangedListener _onLocationChangedListener;
    Global _global;

    TextView _txtSatellite, _txtSatelliteDesc;
    BarChart _satelliteChart;

    BitmapDescriptor _icFocusYellow, _icFocusWhite, _icMarkerWaypoint, _icMarkerPolyline, _icMarkerPoint, _icMarkerPolygon, _icVertexPolygon, _icVertexPolygonStart, _icVertexPolygonEnd, _icMarkerCenterMove;
    IconDrawable icScaleBarOn, icScaleBarOff, icZoomToolOn, icZoomToolOff, icNetworkSetting, icLocationSetting, icRotateDefault;
    IconDrawable icLocationCircleOn, icLocationCircleOff, icMonitorSatelliteOn, icMonitorSatelliteOff, icClearGeoJSON;
    IconDrawable icCompassOn, icCompassOff, icClusterOn, icClusterOff, icEditOn, icEditOff, icSynced, icSyncOff, icSyncNot;
    IconDrawable icDirectionEyeOff, icDirectionEyeOn, icRelocationOn, icRelocationOff, icNavigationOn, icNavigationOff;
    IconDrawable icZoomTo, icRename, icDelete, icClose, icDots, icBoundingOn, icBoundingOff, icPolylineOn, icPolylineOff;

    ClusteringSettings _clusteringSettings;


    private void onInitAppIcon() {
        _icFocusYellow = BitmapDescriptorFactory.fromResource(R.drawable.ic_direction_view);
        _icFocusWhite = BitmapDescriptorFactory.fromResource(R.drawable.ic_direction_view_white);
        _icMarkerWaypoint = BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_blue);
        _icMarkerPolyline = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_red);
        _icMarkerPoint = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_blue);
        _icMarkerPolygon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_green);
        _icVertexPolygon = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromShape(this, R.dimen.vertex_polygon, R.drawable.ic_polygon_vertex));
        _icVertexPolygonStart = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromShape(this, R.dimen.vertex_polygon, R.drawable.ic_polygon_vertex_start));
        _icVertexPolygonEnd = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromShape(this, R.dimen.vertex_polygon, R.drawable.ic_polygon_vertex_end));
        _icMarkerCenterMove = BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromShape(this, R.dimen.vertex_center_axis, R.drawable.ic_center_axis));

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


    private void onZoomBound(LatLngBounds latLngBounds) {
        if (_googleMap != null) {
            _googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, Global.wizardUtils.getDpi(this, 80)));
        } else {
            onMessage(getResources().getString(R.string.msg_map_not_ready), AppMsg.STYLE_WARNING_MEDIUM);
        }
    }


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


    @Override
    public void onLocationChange(final Location location) {
        if (_onLocationChangedListener != null) {
            _onLocationChangedListener.onLocationChanged(location);
        }
    }


    @Override
    public void onLocationError() {
        onAlert(getString(R.string.location_access_error), R.color.alert_danger, false);
    }


    @Override
    public void onSatelliteStatus(LocationManager locationManager) {


        if (locationManager != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                onAlert("App can't access location service !", R.color.alert_danger, false);
                return;
            }
            GpsStatus status = locationManager.getGpsStatus(null);

            if (status != null) {

                ArrayList<BarEntry> entriesGPS = new ArrayList<>();
                ArrayList<BarEntry> entriesGlonass = new ArrayList<>();
                ArrayList<String> labelsGPS = new ArrayList<>();
                ArrayList<String> labelsGlonass = new ArrayList<>();

                Iterator<GpsSatellite> iterator = status.getSatellites().iterator();
                int count = 0;
                int satellite = 0;
                while (iterator.hasNext()) {
                    GpsSatellite gpsSatellite = iterator.next();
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

                    BarData data = new BarData(combinedLabel, dataSets);
                    _satelliteChart.setData(data);
                    _satelliteChart.invalidate();

                    _txtSatelliteDesc.setText(getResources().getString(R.string.satellite_view) + ": " + satellite + ",  " + getResources().getString(R.string.satellite_use) + ": " + count);
                }
                if (findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE) {
                    _txtSatellite.setText(getResources().getString(R.string.satellite_view) + ": " + count + "/" + satellite);
                    _txtSatellite.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
