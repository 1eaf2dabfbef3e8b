package com.velbedex.apps.GeoFormSurvey;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.TileOverlay;
import com.androidmapsextensions.TileOverlayOptions;
import com.velbedex.apps.GeoFormSurvey.Fragment.BaseMap;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Titles.MBTileProvider;
import com.velbedex.apps.GeoFormSurvey.Utility.Titles.ObjectLayer;
import com.velbedex.apps.GeoFormSurvey.Utility.Views.ScaleBar;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.shawnlin.preferencesmanager.PreferencesManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    Global _global;
    GoogleMap _googleMap;
    ImageView _imgFocus;
    int _locationCircleRadius;
    ScaleBar _mapScaleBar;
    TextView _txtRadius;

    String FC_TAG_WAYPOINT = "FC_TAG_WAYPOINT";


    //Event*************************

    //Dialog menu
    public void onLogout() {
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
        if (_googleMap != null) {
            //Refresh the shown info window
            if (_googleMap.getMarkerShowingInfoWindow() != null) {
                Marker marker = _googleMap.getMarkerShowingInfoWindow();
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }

            //remove all overlay
            for (TileOverlay overlay : _googleMap.getTileOverlays()) {
                overlay.remove();
            }

            //Add base map
            if (PreferencesManager.getInt("PRE_KEY_BASE_MAP") == BaseMap.BASE_MAP_VIET_NAM) {
                _googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                if (!new File(Global.pathVietnamMap).exists()) {
                    _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    onMessage(getResources().getString(R.string.layer_err_vietnammap), AppMsg.STYLE_DANGER_MEDIUM);
                }
            } else {
                _googleMap.setMapType(PreferencesManager.getInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_HYBRID));
            }

            //Set focus image
            if (_googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || _googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                _imgFocus.setImageResource(R.drawable.ic_focus_white);
            } else {
                _imgFocus.setImageResource(R.drawable.ic_focus);
            }

            //Add offline layer
            try {
                int _order = 1;
                JSONArray jsonLayers = new JSONArray(PreferencesManager.getString("PRE_KEY_OFFLINE_MAP", "[]"));
                for (int i = (jsonLayers.length() - 1); i >= 0; i = i - 1) {
                    JSONObject ol = jsonLayers.getJSONObject(i);
                    if (ol.getBoolean(ObjectLayer.KEY_LAYER_ACTIVE)) {
                        String path = ol.getString(ObjectLayer.KEY_LAYER_PATH);
                        if (new File(path).exists()) {
                            try {
                                SQLiteDatabase mbdb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                                if (mbdb != null) {
                                    mbdb.close();
                                    _googleMap.addTileOverlay(new TileOverlayOptions()
                                            .zIndex(_order)
                                            .tileProvider(new MBTileProvider(path)));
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
                onAlert(getResources().getString(R.string.layer_err_config) + "\n\n" + "\"" + e.getMessage() + "\"", R.color.alert_danger, false);
            }

            //Refresh scale bar
            _mapScaleBar.invalidate();

            //Setting range
            _locationCircleRadius = PreferencesManager.getInt("PRE_KEY_LOCATION_RADIUS", 50);
            _txtRadius.setText(getResources().getString(R.string.prj_radius) + ": " + _locationCircleRadius + " (m)");
        }
    }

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
    @Override
    public void onLayerChange() {
        //Draw map again
        onSettingMap();
    }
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

}
