package com.velbedex.apps.GeoFormSurvey;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.libs.FormWizard.Activity_Wizard;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Main extends Activity implements View.OnClickListener, LocationSource, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GeoSensorManager.SensorEventListener, GeoLocationManager.LocationEventListener, FindCoordinate.OnFindCoordinate, LayerManager.OnLayerManager {


    GoogleMap _googleMap;

    BitmapDescriptor _icMarkerPoint;

    String FC_TAG_NEWPOINT = "FC_TAG_NEWPOINT";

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

    public void onPointCapturing(LatLng location) {
        Intent _intent = new Intent(this, Activity_Capture.class);
        _intent.putExtra(Activity_Capture.KEY_LAT, location.latitude);
        _intent.putExtra(Activity_Capture.KEY_LNG, location.longitude);
        this.startActivityForResult(_intent, Activity_Capture.REQUEST_CODE);
    }

    public void onPointWizardNew(String keyJson, String valueJson, LatLng location, String photoData) {
        try {
            // JSONObject jOptions
            JSONObject jOptions = new JSONObject(keyJson);
            jOptions.put("FORM_TYPE", valueJson);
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

}
