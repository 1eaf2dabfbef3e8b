package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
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
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.FormType;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Utility.Fonts.FlatTypefaceSpan;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Main extends Activity
        implements
        View.OnClickListener, LocationSource, OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerDragListener, GeoSensorManager.SensorEventListener, GeoLocationManager.LocationEventListener
        , FindCoordinate.OnFindCoordinate, LayerManager.OnLayerManager {
    GoogleMap _googleMap;
    BottomSheetLayout _bottomSheetLayout;
    String _formChange;
    String _formOTC;
    String _formSite;
    LatLng _navigationTarget;
    IconDrawable icClose, icZoomTo, icRename, icDelete, icPolylineOn, icDots, icBoundingOff, icEditOn, icEditOff, icSyncNot, icSyncOff, icNavigationOn, icSynced;

    public void onPolylineMenu(final Marker marker) {
        final ObjectPolyline objPolyline = (ObjectPolyline) marker.getData();
        MenuSheetView menuPolyline = new MenuSheetView(this, MenuSheetView.MenuType.LIST, null,
                new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (_bottomSheetLayout.isSheetShowing())
                            _bottomSheetLayout.dismissSheet();

                        if (item.getItemId() == 0) {
                            if (objPolyline.getSync() == 1) {
                                onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
                                return true;
                            }
                            onPolylineWizardEdit(objPolyline);
                        } else if (item.getItemId() == 1) {
                            if (objPolyline.getSync() == 1) {
                                onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
                            } else if (objPolyline.getSync() == 0) {
                                new MaterialStyledDialog(Activity_Main.this)
                                        .setIcon(R.drawable.ic_geosurvey)
                                        .setHeaderColor(R.color.alert_warning)
                                        .setCancelable(true)
                                        .withDialogAnimation(true, Duration.FAST)
                                        .withDivider(true)
                                        .setTitle(getResources().getString(R.string.app_alert))
                                        .setDescription(getString(R.string.msg_sync_turn_off))
                                        .setNeutral(getResources().getString(R.string.app_cancel),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setPositive(getResources().getString(R.string.app_ok),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        objPolyline.setSync(-1);
                                                        if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase),
                                                                objPolyline,
                                                                DatabaseUtils.tbl_polyline)) {
                                                            marker.setData(objPolyline);
                                                            onZoomMarker(marker);
                                                        } else {
                                                            objPolyline.setSync(0);
                                                            marker.setData(objPolyline);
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
                                        .setNeutral(getResources().getString(R.string.app_cancel),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setPositive(getResources().getString(R.string.app_ok),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        objPolyline.setSync(0);
                                                        if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase),
                                                                objPolyline,
                                                                DatabaseUtils.tbl_polyline)) {
                                                            marker.setData(objPolyline);
                                                            onZoomMarker(marker);
                                                        } else {
                                                            objPolyline.setSync(-1);
                                                            marker.setData(objPolyline);
                                                        }
                                                    }
                                                })
                                        .build().show();
                            }
                        } else if (item.getItemId() == 2) {
                            boolean found = false;
                            for (Polyline polyline : _googleMap.getPolylines()) {
                                if (polyline.getData() instanceof ObjectPolyline) {
                                    if (((ObjectPolyline) polyline.getData()).getGid() == objPolyline.getGid()) {
                                        polyline.remove();
                                        found = true;
                                    }
                                }
                            }
                            if (!found) {
                                try {
                                    JSONObject json = new JSONObject(objPolyline.getJson());
                                    List<LatLng> decodedPath = Global.polyUtils.decode(json.getString("DATA_TRACKLOG"));

                                    _googleMap.addPolyline(new PolylineOptions()
                                            .color(ContextCompat.getColor(Activity_Main.this, R.color.cyan_a200))
                                            .width(getResources().getDimensionPixelSize(R.dimen.tracklog_width))
                                            .zIndex(50000.0f)
                                            .addAll(decodedPath)
                                            .data(objPolyline));

                                    onZoomBound(decodedPath);
                                } catch (JSONException ignored) {
                                }
                            }
                        } else if (item.getItemId() == 3) {
                            _navigationTarget = marker.getPosition();
                        } else if (item.getItemId() == 4) {
                            onZoomMarker(marker);
                        } else if (item.getItemId() == 5) {
                            marker.hideInfoWindow();

                            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialog = factory.inflate(R.layout.dialog_waypoint_name, null);

                            final EditText txtWpName = (EditText) dialog.findViewById(R.id.txtWpName);
                            txtWpName.setText(objPolyline.getName());
                            Global.fontManagerApp.markAsIconContainer(dialog, Global.typefaceApp);

                            new MaterialStyledDialog(Activity_Main.this)
                                    .setIcon(R.drawable.ic_geosurvey)
                                    .setHeaderColor(R.color.alert_warning)
                                    .setCancelable(true)
                                    .withDialogAnimation(true, Duration.FAST)
                                    .withDivider(true)
                                    .setTitle(getResources().getString(R.string.app_alert))
                                    .setDescription("(#" + objPolyline.getGid() + ")")
                                    .setCustomView(dialog)
                                    .setNeutral(getResources().getString(R.string.app_cancel),
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositive(getResources().getString(R.string.app_ok),
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                    String name = txtWpName.getText().toString().trim();
                                                    if (txtWpName.getText().toString().trim().length() == 0)
                                                        name = "Polyline";
                                                    objPolyline.setName(name);
                                                    if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase),
                                                            objPolyline,
                                                            DatabaseUtils.tbl_polyline)) {
                                                        marker.setData(objPolyline);
                                                        onZoomMarker(marker);
                                                    }
                                                }
                                            })
                                    .build().show();
                        } else if (item.getItemId() == 6) {
                            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialog = factory.inflate(R.layout.item_confirm, null);
                            final CheckBox chbYes = (CheckBox) dialog.findViewById(R.id.chbConfirm);
                            final RippleView btnConfirm = (RippleView) dialog.findViewById(R.id.btnConfirm);
                            btnConfirm.setText(getString(R.string.delete_polygon));
                            btnConfirm.setEnabled(false);
                            btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
                            Global.fontManagerApp.markAsIconContainer(dialog, Global.typefaceApp);
                            final MaterialStyledDialog show = new MaterialStyledDialog(Activity_Main.this)
                                    .setIcon(R.drawable.ic_geosurvey)
                                    .setHeaderColor(R.color.alert_warning)
                                    .setCancelable(true)
                                    .withDialogAnimation(true, Duration.FAST)
                                    .withDivider(true)
                                    .setTitle(getResources().getString(R.string.app_confirm))
                                    .setDescription(getString(R.string.are_you_sure_delete_this_polyline))
                                    .setCustomView(dialog)
                                    .setPositive(getResources().getString(R.string.app_cancel),
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .build().show();
                            chbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                                    if (value) {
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
                                    show.dismiss();
                                    if (Global.databaseUtils.onDeleteObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase),
                                            objPolyline,
                                            DatabaseUtils.tbl_polyline)) {
                                        marker.remove();
                                        //Delete Polyline
                                        for (Polyline polyline : _googleMap.getPolylines()) {
                                            if (polyline.getData() instanceof ObjectPolyline && ((ObjectPolyline) polyline.getData()).getGid() == objPolyline.getGid()) {
                                                polyline.remove();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        return true;
                    }
                });

        Menu menuList = menuPolyline.getMenu();
        String items[] = getResources().getStringArray(R.array.polyline_menu);
        for (int i = 0; i < items.length; i++) {
            IconDrawable icon = icDots;
            if (i == 0) {
                icon = objPolyline.getSync() == 1 ? icEditOff : icEditOn;
            } else if (i == 1) {
                if (objPolyline.getSync() == 1) {
                    icon = icSynced;
                    items[i] = getString(R.string.synced);
                } else if (objPolyline.getSync() == 0) {
                    icon = icSyncOff;
                    String capAllSub = getResources().getString(R.string.menu_off) + " " + items[i];
                    items[i] = capAllSub;
                } else {
                    icon = icSyncNot;
                    String capAllSub = getResources().getString(R.string.menu_on) + " " + items[i];
                    items[i] = capAllSub;
                }
            } else if (i == 2) {
                icon = icPolylineOn;
                String capAllSub = items[i];
                items[i] = getResources().getString(R.string.menu_show) + " " + capAllSub;
                for (Polyline polyline : _googleMap.getPolylines()) {
                    if (polyline.getData() instanceof ObjectPolyline && ((ObjectPolyline) polyline.getData()).getGid() == objPolyline.getGid()) {
                        icon = icBoundingOff;
                        items[i] = getResources().getString(R.string.menu_hide) + " " + capAllSub;
                    }
                }
            } else if (i == 3) {
                icon = icNavigationOn;
            } else if (i == 4) {
                icon = icZoomTo;
            } else if (i == 5) {
                icon = icRename;
            } else if (i == 6) {
                icon = icDelete;
            } else if (i == 7) {
                icon = icClose;
            }
            final MenuItem item = menuList.add(i, i, i, items[i]);
            item.setIcon(icon);

            final SpannableString spannableString = new SpannableString(item.getTitle());
            spannableString.setSpan(new FlatTypefaceSpan("", Global.typefaceApp), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(spannableString);
        }
        menuPolyline.updateMenu();
        Global.fontManagerApp.markAsIconContainer(menuPolyline.getRootView(), Global.typefaceApp);
        _bottomSheetLayout.showWithSheetView(menuPolyline);
    }

    public void onPointCreateOTC() {
        if (_googleMap != null) {
            Location location = _googleMap.getMyLocation();
            if (location != null) {
                if (location.hasAccuracy()) {
                    if (location.getAccuracy() > 30) {
                        onAlert(getString(R.string.create_new_point_warning_gps_accuracy), R.color.alert_warning, false);
                    } else {
                        //0.Check Form
                        if (_formOTC == null) {
                            _formOTC = Global.wizardUtils.getContentFromAssets(this, "forms/form_otc.json");
                            if (_formOTC == null) {
                                onAlert(getString(R.string.form_error), R.color.alert_danger, false);
                                return;
                            }
                        }
                        //1.Create Data
                        onPointWizardNew(_formOTC, FormType.POINT_OTC, new LatLng(location.getLatitude(), location.getLongitude()), "[]");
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

    public void onPointCreateSite() {
        if (_googleMap != null) {
            Location location = _googleMap.getMyLocation();
            if (location != null) {
                if (location.hasAccuracy()) {
                    if (location.getAccuracy() > 30) {
                        onAlert(getString(R.string.create_new_point_warning_gps_accuracy), R.color.alert_warning, false);
                    } else {
                        //0.Check Form
                        if (_formSite == null) {
                            _formSite = Global.wizardUtils.getContentFromAssets(this, "forms/form_site.json");
                            if (_formSite == null) {
                                onAlert(getString(R.string.form_error), R.color.alert_danger, false);
                                return;
                            }
                        }
                        //1.Create Data
                        onPointWizardNew(_formSite, FormType.POINT_SITE, new LatLng(location.getLatitude(), location.getLongitude()), "[]");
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

    public void onPointCreateChange() {
        if (_googleMap != null) {
            Location location = _googleMap.getMyLocation();
            if (location != null) {
                if (location.hasAccuracy()) {
                    if (location.getAccuracy() > 30) {
                        onAlert(getString(R.string.create_new_point_warning_gps_accuracy), R.color.alert_warning, false);
                    } else {
                        //0.Check Form
                        if (_formChange == null) {
                            _formChange = Global.wizardUtils.getContentFromAssets(this, "forms/form_change.json");
                            if (_formChange == null) {
                                onAlert(getString(R.string.form_error), R.color.alert_danger, false);
                                return;
                            }
                        }
                        //1.Create Data
                        onPointWizardNew(_formChange, FormType.POINT_CHANGE, new LatLng(location.getLatitude(), location.getLongitude()), "[]");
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
}
