package com.velbedex.apps.GeoFormSurvey;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.Polygon;
import com.androidmapsextensions.PolygonOptions;
import com.androidmapsextensions.Polyline;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectVertex;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Utility.Fonts.FlatTypefaceSpan;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;

import java.io.File;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Main extends Activity implements View.OnClickListener,
        LocationSource, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener,
        GeoSensorManager.SensorEventListener, GeoLocationManager.LocationEventListener,
        FindCoordinate.OnFindCoordinate, LayerManager.OnLayerManager {
    GoogleMap _googleMap;
    BottomSheetLayout _bottomSheetLayout;
    LatLng _navigationTarget;

    BitmapDescriptor _icMarkerPolygon;
    IconDrawable icZoomTo, icDots, icRename, icDelete, icClose, icSyncOff, icSyncNot, icSynced, icEditOff, icEditOn, icBoundingOn, icBoundingOff, icNavigationOn;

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
                for (Marker objVer : _googleMap.getMarkers()) {
                    if (objVer.getData() instanceof ObjectPolygon) {
                        if (((ObjectPolygon) objVer.getData()).getGid() == obj.getGid()) {
                            objVer.setData(obj);
                            onZoomMarker(objVer);
                            break;
                        }
                    }
                }
            }
        }
    }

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
                    if (objPolygon.getSync() == 1){
                        onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
                    } else {
                        onPolygonWizardEdit(objPolygon);
                    }
                } else if (menuItem.getItemId() == 1){
                    if (objPolygon.getSync() == 1){
                        onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
                    } else if (objPolygon.getSync() == 0){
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

                                        objPolygon.setSync(-1);
                                        if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPolygon, DatabaseUtils.tbl_polygon)) {
                                            mPolygon.setData(objPolygon);
                                            onZoomMarker(mPolygon);
                                        } else {
                                            objPolygon.setSync(0);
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

                                        objPolygon.setSync(0);
                                        if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPolygon, DatabaseUtils.tbl_polygon)) {
                                            mPolygon.setData(objPolygon);
                                            onZoomMarker(mPolygon);
                                        } else {
                                            objPolygon.setSync(-1);
                                            mPolygon.setData(objPolygon);
                                        }
                                    }
                                })
                                .build().show();
                    }
                } else if (menuItem.getItemId() == 2){
                    boolean flag = false;
                    for (Polygon objPolyline : _googleMap.getPolygons()) {
                        if (objPolyline.getData() instanceof ObjectPolygon) {
                            if (((ObjectPolygon) objPolyline.getData()).getGid() == objPolygon.getGid()) {
                                objPolyline.remove();
                                flag = true;
                            }
                        }
                    }

                    if (!flag){
                        try{
                            JSONObject jsonObj = new JSONObject(objPolygon.getJson());
                            List<LatLng> polyPoints = Global.polyUtils.decode(jsonObj.getString("DATA_TRACKLOG"));
                        _googleMap.addPolygon(new PolygonOptions()
                                .addAll(polyPoints)
                                .strokeWidth(getResources().getDimensionPixelSize(R.dimen.polygon_stroke_width)).strokeColor(ContextCompat.getColor(Activity_Main.this, R.color.polygon_stroke_color)).fillColor(ContextCompat.getColor(Activity_Main.this, R.color.polygon_fill_color))
                                .data(objPolygon).zIndex(20000.0F));
                        onZoomBound(polyPoints);
                        } catch (JSONException e) {
                        }
                    }
                } else if (menuItem.getItemId() == 3){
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

                            if (Global.databaseUtils.onDeleteObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPolygon, DatabaseUtils.tbl_polygon)) {
                                for (Polygon objPolyline : _googleMap.getPolygons()) {
                                    if (objPolyline.getData() instanceof ObjectPolygon) {
                                        if (((ObjectPolygon) objPolyline.getData()).getGid() == objPolygon.getGid()) {
                                            objPolyline.remove();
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
                iconDraw = (objPolygon.getSync() == 1) ? icEditOff : icEditOn;
            } else if (i == 1){
                if (objPolygon.getSync() == 1){
                    iconDraw = icSynced;
                    menuPolygon[i] = getString(R.string.synced);
                } else if (objPolygon.getSync() == 0){
                    iconDraw = icSyncOff;
                    menuPolygon[i] = getResources().getString(R.string.menu_off) + " " + menuPolygon[i];
                } else {
                    iconDraw = icSyncNot;
                    menuPolygon[i] = getResources().getString(R.string.menu_on) + " " + menuPolygon[i];
                }
            } else if (i == 2){
                String menuTitle = menuPolygon[i];
                iconDraw = icBoundingOn;
                menuPolygon[i] = getResources().getString(R.string.menu_show) + " " + menuTitle;

                for (Polygon objPolyline : _googleMap.getPolygons()) {
                    if (objPolyline.getData() instanceof ObjectPolygon) {
                        if (((ObjectPolygon) objPolyline.getData()).getGid() == objPolygon.getGid()) {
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
}
