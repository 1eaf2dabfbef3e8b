package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.androidmapsextensions.Circle;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.Polygon;
import com.androidmapsextensions.Polyline;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.Point;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Utility.Fonts.FlatTypefaceSpan;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;

public class Activity_Main extends Activity implements View.OnClickListener,
        LocationSource, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener,
        GeoSensorManager.SensorEventListener, GeoLocationManager.LocationEventListener,
        FindCoordinate.OnFindCoordinate, LayerManager.OnLayerManager {

    // ----------------------------------------------------------------------------------------
    // Location & compass
    GeoSensorManager _geoSensorManager;

    ImageView _imgCompass;
    TextView _txtCompass;
    TextView _txtRadius;
    LinearLayout _layoutScale;

    ImageView _imgNavigation;
    LatLng _navigationTarget;

    //-----------------------------------------------------------------------------------------
    // Google Map
    GoogleMap _googleMap;

    ClusteringSettings _clusteringSettings;

    Circle _locationCircle;
    Marker _directionMarker;

    // ----------------------------------------------------------------------------------------
    // Menu button
    IconDrawable icDots;
    IconDrawable icRotateDefault;
    IconDrawable icNavigationOff;
    IconDrawable icClusterOn, icClusterOff;
    IconDrawable icMonitorSatelliteOn, icMonitorSatelliteOff;
    IconDrawable icLocationCircleOn, icLocationCircleOff;
    IconDrawable icZoomToolOn, icZoomToolOff;

    IconDrawable icLocationSetting;
    IconDrawable icNetworkSetting;

    IconDrawable icDirectionEyeOn, icDirectionEyeOff;
    IconDrawable icCompassOn, icCompassOff;
    IconDrawable icClearGeoJSON;
    IconDrawable icClose;
    IconDrawable icScaleBarOn, icScaleBarOff;
    // ----------------------------------------------------------------------------------------


    private void onInitBottomMenu(MenuSheetView.MenuType menuType) {
        final BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.rootFrame);
        MenuSheetView menuSheetView =
                new MenuSheetView(this, menuType, null, new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (bottomSheetLayout.isSheetShowing()) {
                            bottomSheetLayout.dismissSheet();
                        }

                         if (item.getItemId() == 0) {
                            // Navigation
                            _navigationTarget = null;
                            _imgNavigation.setVisibility(View.GONE);
                            onMessage(getString(R.string.navigation_off), AppMsg.STYLE_PRIMARY_SHORT);
                        }
                        else if (item.getItemId() == 1) {
                            // Clear GeoJSON
                            if (_googleMap != null) {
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


        Menu menu = menuSheetView.getMenu();

        String[] menuArray = getResources().getStringArray(R.array.bottom_menu);
        for (int i = 0; i < menuArray.length; i++) {

            IconDrawable ic = icDots;
            String Caption = "";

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

            MenuItem itm = menu.add(group, i, i, Caption + menuArray[i]);
            itm.setIcon(ic);

            SpannableString s = new SpannableString(itm.getTitle());
            s.setSpan(new FlatTypefaceSpan("", Global.typefaceApp), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            itm.setTitle(s);


            // GPS navigation
            if (i == 0) {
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
        menuSheetView.updateMenu();

        // Fix icon
        Global.fontManagerApp.markAsIconContainer(menuSheetView.getRootView(), Global.typefaceApp);
        bottomSheetLayout.showWithSheetView(menuSheetView);

    }
}
