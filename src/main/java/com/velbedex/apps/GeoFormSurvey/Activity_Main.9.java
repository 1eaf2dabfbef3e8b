package com.velbedex.apps.GeoFormSurvey;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.FormType;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.libs.FormWizard.Activity_Wizard;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Main extends Activity
        implements View.OnClickListener, LocationSource,
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener,
        GeoSensorManager.SensorEventListener, GeoLocationManager.LocationEventListener,
        FindCoordinate.OnFindCoordinate, LayerManager.OnLayerManager {

    Global _global;
    BitmapDescriptor _icMarkerPolyline;
    GoogleMap _googleMap;
    String _formChange;
    TextView _txtAziuth;
    TextView _txtOffset;
    TextView _txtXNew;
    TextView _txtYNew;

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
                onZoomMarker(mWaypoint);
            }
        });
    }

    public void onWaypointRelocation(final Marker mWaypoint, final LatLng newPosition) {
        String sOffset, sAziuth, sXNew, sYNew;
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
                        i.putExtra(Activity_Surveying.KEY_TILE, getResources().getString(R.string.app_create_polyline));
                        startActivityForResult(i, Activity_Surveying.REQUEST_POLYLINE_TRACKLOG_CODE);
                    }
                }).build();
        dialog.show();
    }

    public void onPolylineWizardNew(String content, String path_csdl, String path_photo) {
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
            JSONObject d = new JSONObject();
            d.put("KEY_CONFIG_DIRECTORY_TEMP", Global.pathDirTemp);
            d.put("KEY_CONFIG_INFO_DATABASE", Global.pathInfoDatabase);
            d.put("KEY_CONFIG_INPUT_TRACKLOG_DATA", content);
            d.put("KEY_CONFIG_INPUT_PHOTO_DATA", path_photo);
            List<LatLng> latLngs = new ArrayList<>();
            latLngs.addAll(Global.polyUtils.decode(content));
            latLngs.addAll(Global.polyUtils.decode(path_csdl));
            LatLng c = Global.sphericalUtils.getCenterPoint(latLngs);
            d.put("KEY_CONFIG_INPUT_LAT", c.latitude);
            d.put("KEY_CONFIG_INPUT_LNG", c.longitude);
            i.putExtra("JSON_FORM_CONFIG", d.toString());
            startActivityForResult(i, Activity_Wizard.REQUEST_CODE);
        } catch (JSONException ex) {
            onAlert(getString(R.string.form_error), R.color.alert_danger, false);
        }
    }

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

}
