package com.velbedex.apps.GeoFormSurvey;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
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
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;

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

    Marker _activeWaypoint;

    Global _global;

    GoogleMap _googleMap;

    BottomSheetLayout _bottomSheetLayout;

    BitmapDescriptor _icMarkerWaypoint;

    LatLng _navigationTarget;

    TextView _txtNavigation;

    IconDrawable icEditOn;
    IconDrawable icEditOff;
    IconDrawable icSyncOff;
    IconDrawable icSyncNot;
    IconDrawable icSynced;
    IconDrawable icDelete;
    IconDrawable icClose;
    IconDrawable icRelocationOff;
    IconDrawable icRelocationOn;
    IconDrawable icNavigationOn;
    IconDrawable icZoomTo;
    IconDrawable icRename;
    IconDrawable icDots;

    String FC_TAG_WAYPOINT_RELOCATION = "FC_TAG_WAYPOINT_RELOCATION";


    public void onWaypointMarker(final LatLng latLng) {

        final LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflate the waypoint name input view
        final View v = inflater.inflate(R.layout.dialog_waypoint_name, null);

        final EditText txtWpName = (EditText) v.findViewById(R.id.txtWpName);

        Global.fontManagerApp.markAsIconContainer(v, Global.typefaceApp);

        new MaterialStyledDialog(this)
                .setIcon(Integer.valueOf(R.drawable.ic_geosurvey))
                .setHeaderColor(R.color.alert_warning)
                .setCancelable(true).withDialogAnimation(true, Duration.FAST)
                .withDivider(true).setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getResources().getString(R.string.wp_input_name))
                .setCustomView(v)
                .setNeutral(getResources().getString(R.string.app_cancel),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).setPositive(getResources().getString(R.string.app_ok),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        String WpNew = txtWpName.getText().toString().trim();

                        if(txtWpName.getText().toString().trim().length() == 0){
                            WpNew = getResources().getString(R.string.wp_no_name);
                        }


                        ObjectWaypoint objectWaypoint = new ObjectWaypoint();
                        objectWaypoint.setName(WpNew);
                        objectWaypoint.setDate(_global.getNow());
                        objectWaypoint.setAlt(0);
                        objectWaypoint.setLat(latLng.latitude);
                        objectWaypoint.setLng(latLng.longitude);
                        objectWaypoint.setGid(-1);
                        objectWaypoint.setSync(0);

                        if (Global.databaseUtils.onInsertObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)
                                , objectWaypoint, DatabaseUtils.tbl_waypoint)) {

                            ObjectSurvey objectSurvey = Global.databaseUtils.getObjectSurveyByMaxGid(
                                    Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)
                                    , DatabaseUtils.tbl_waypoint);

                            if(objectSurvey != null){
                                objectWaypoint.setGid(objectSurvey.getGid());

                                Marker marker = _googleMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .data(objectWaypoint)
                                        .draggable(true).clusterGroup(0)
                                        .icon(_icMarkerWaypoint).title(objectWaypoint.getName())
                                        .visible(true));

                                onZoomMarker(marker);

                            } else {

                                onMessage(getString(R.string.error_to_get_record)
                                        , AppMsg.STYLE_DANGER_MEDIUM);
                            }


                        } else {

                            onAlert(getString(R.string.error_to_insert_db),
                                    R.color.alert_danger, false);
                        }
                    }
                }
        ).build().show();
    }

    public void onWaypointMenu(final Marker mWaypoint) {

        final ObjectWaypoint objWp = (ObjectWaypoint) mWaypoint.getData();

        MenuSheetView menuSheetView =
                new MenuSheetView(this,
                        MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        if (_bottomSheetLayout.isSheetShowing()) {
                            _bottomSheetLayout.dismissSheet();
                        }

                        if (menuItem.getItemId() == 0) {

                            if (objWp.getSync() == 1) {

                                onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
                            }

                        } else  if (menuItem.getItemId() == 1) {

                            if(objWp.getSync() == 1){

                                onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);

                            } else if (objWp.getSync() == 0){

                                new MaterialStyledDialog(Activity_Main.this)
                                        .setIcon(Integer.valueOf(R.drawable.ic_geosurvey))
                                        .setHeaderColor(R.color.alert_warning)
                                        .setCancelable(true)
                                        .withDialogAnimation(true, Duration.FAST)
                                        .withDivider(true)
                                        .setTitle(getResources().getString(R.string.app_alert))
                                        .setDescription(getString(R.string.msg_sync_off))
                                        .setNeutral(getResources().getString(R.string.app_cancel),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setPositive(getResources().getString(R.string.app_ok),
                                        new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                dialog.dismiss();

                                                objWp.setSync(-1);

                                                if(Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)
                                                        , objWp, DatabaseUtils.tbl_waypoint)){

                                                    mWaypoint.setData(objWp);

                                                    onZoomMarker(mWaypoint);

                                                    onMessage(getString(R.string.msg_sync_turn_off), AppMsg.STYLE_PRIMARY_MEDIUM);
                                                } else {

                                                    objWp.setSync(0);

                                                    mWaypoint.setData(objWp);

                                                    onAlert(getString(R.string.msg_sync_off_error), R.color.alert_danger, false);
                                                }

                                            }
                                        }
                                ).build().show();


                            } else {

                                new MaterialStyledDialog(Activity_Main.this)
                                        .setIcon(Integer.valueOf(R.drawable.ic_geosurvey))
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
                                                }).setPositive(getResources().getString(R.string.app_ok),
                                        new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                dialog.dismiss();

                                                objWp.setSync(0);

                                                if(Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)
                                                        , objWp, DatabaseUtils.tbl_waypoint)){

                                                    mWaypoint.setData(objWp);

                                                    onZoomMarker(mWaypoint);

                                                    onMessage(getString(R.string.msg_sync_on), AppMsg.STYLE_PRIMARY_MEDIUM);
                                                } else {

                                                    objWp.setSync(-1);

                                                    mWaypoint.setData(objWp);

                                                    onAlert(getString(R.string.msg_sync_on_error), R.color.alert_danger, false);
                                                }

                                            }
                                        }
                                ).build().show();
                            }


                        } else if (menuItem.getItemId() == 2) {

                            if(objWp.getSync() == 1){

                                onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);

                            } else {

                                _activeWaypoint = mWaypoint;

                                _activeWaypoint.hideInfoWindow();

                                FindCoordinate.newInstance(Global.mapProjection
                                        , FC_TAG_WAYPOINT_RELOCATION, getResources()
                                                .getString(R.string.wp_input_recoordinate)
                                        , mWaypoint.getPosition()).show(getFragmentManager()
                                        , FC_TAG_WAYPOINT_RELOCATION);
                            }
                        }


                        if (menuItem.getItemId() == 3) {

                            _navigationTarget = mWaypoint.getPosition();

                            onMessage(getString(R.string.navigation_on), AppMsg.STYLE_PRIMARY_MEDIUM);

                        } else if (menuItem.getItemId() == 4) {

                            onZoomMarker(mWaypoint);

                        } else if (menuItem.getItemId() == 5) {

                            mWaypoint.hideInfoWindow();

                            final LayoutInflater inflaterName = (LayoutInflater)
                                    getSystemService(LAYOUT_INFLATER_SERVICE);

                            // Inflate the waypoint name input view, prefilled with the current name
                            final View vName = inflaterName.inflate(R.layout.dialog_waypoint_name, null);

                            final EditText txtWpName = (EditText) vName.findViewById(R.id.txtWpName);

                            txtWpName.setText(objWp.getName());

                            Global.fontManagerApp.markAsIconContainer(vName, Global.typefaceApp);

                            new MaterialStyledDialog(Activity_Main.this)
                                    .setIcon(Integer.valueOf(R.drawable.ic_geosurvey))
                                    .setHeaderColor(R.color.alert_warning)
                                    .setCancelable(true).withDialogAnimation(true, Duration.FAST)
                                    .withDivider(true).setTitle(getResources().getString(R.string.app_alert))
                                    .setDescription(getString(R.string.rename_waypoint))
                                    .setCustomView(vName)
                                    .setNeutral(getResources().getString(R.string.app_cancel),
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            }).setPositive(getResources().getString(R.string.app_ok),
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            dialog.dismiss();

                                            String WpNew = txtWpName.getText().toString().trim();

                                            if(txtWpName.getText().toString().trim().length() == 0){
                                                WpNew = getString(R.string.waypoint);
                                            }

                                            objWp.setName(WpNew);

                                            if(Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)
                                                    , objWp, DatabaseUtils.tbl_waypoint)){

                                                mWaypoint.setData(objWp);

                                                onZoomMarker(mWaypoint);

                                            } else {

                                                onAlert(getString(R.string.rename_waypoint_error), R.color.alert_danger, false);
                                            }
                                        }
                                    }
                            ).build().show();

                        } else if (menuItem.getItemId() == 6) {

                            final LayoutInflater inflaterDelete = (LayoutInflater)
                                    getSystemService(LAYOUT_INFLATER_SERVICE);

                            // Inflate the delete confirmation view
                            final View vDelete = inflaterDelete.inflate(R.layout.item_confirm, null);

                            final CheckBox box = (CheckBox) vDelete.findViewById(R.id.chbConfirm);

                            final RippleView btnConfirm = (RippleView) vDelete.findViewById(R.id.btnConfirm);

                            btnConfirm.setText(getString(R.string.delete_waypoint));
                            btnConfirm.setEnabled(false);
                            btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));

                            Global.fontManagerApp.markAsIconContainer(vDelete, Global.typefaceApp);

                            final MaterialStyledDialog dialog =
                                    new MaterialStyledDialog(Activity_Main.this)
                                            .setIcon(Integer.valueOf(R.drawable.ic_geosurvey))
                                            .setHeaderColor(R.color.alert_warning)
                                            .setCancelable(true).withDialogAnimation(true, Duration.FAST)
                                            .withDivider(true).setTitle(getResources().getString(R.string.app_confirm))
                                            .setDescription(getString(R.string.delete_waypoint_confirm))
                                            .setCustomView(vDelete)
                                            .setPositive(getResources().getString(R.string.app_cancel),
                                                    new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).build().show();

                            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if(isChecked){

                                        btnConfirm.setEnabled(true);
                                        btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.red_500));

                                    }else{

                                        btnConfirm.setEnabled(false);
                                        btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
                                    }
                                }
                            });


                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();

                                    if(Global.databaseUtils.onDeleteObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase)
                                            , objWp, DatabaseUtils.tbl_waypoint)){

                                        mWaypoint.remove();

                                        onMessage(getString(R.string.delete_waypoint_sucess), AppMsg.STYLE_SUCCESS_MEDIUM);

                                    } else {

                                        onAlert(getString(R.string.delete_waypoint_error), R.color.alert_danger, false);
                                    }
                                }
                            });

                        }
                        return true;
                    }
                });


        Menu menu = menuSheetView.getMenu();

        String arr[] = getResources().getStringArray(R.array.waypoint_menu);

        for (int i = 0; i < arr.length; i++) {

            IconDrawable icon = icDots;

            if (i == 0) {

                if (objWp.getSync() == 1) {

                    icon = icEditOff;

                } else {

                    icon = icEditOn;
                }

            } else if (i == 1) {

                if(objWp.getSync() == 1){
                    icon = icSynced;
                    arr[i] = getString(R.string.synced);
                } else if(objWp.getSync() == 0){
                    icon = icSyncOff;
                    arr[i] = getResources().getString(R.string.menu_off) + " " + arr[i];
                } else {
                    icon = icSyncNot;
                    arr[i] = getResources().getString(R.string.menu_on) + " " + arr[i];
                }

            } else if (i == 2) {

                if (objWp.getSync() == 1) {

                    icon = icRelocationOff;

                } else {

                    icon = icRelocationOn;
                }

            } else if (i == 3) {

               icon = icNavigationOn;

            } else if (i == 4) {

                icon = icZoomTo;

            }  else if (i == 5) {

                icon = icRename;

            } else if (i == 6) {

                icon = icDelete;

            } else if (i == 7) {

                icon = icClose;
            }

            MenuItem mi = menu.add(i, i, i, arr[i]);

            mi.setIcon(icon);

            SpannableString s = new SpannableString(mi.getTitle());
            s.setSpan(new FlatTypefaceSpan("", Global.typefaceApp), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mi.setTitle(s);
        }

        menuSheetView.updateMenu();

        Global.fontManagerApp.markAsIconContainer(menuSheetView.getRootView(), Global.typefaceApp);

        _bottomSheetLayout.showWithSheetView(menuSheetView);

    }

    public void onWaypointNavigationCalculator(LatLng source, LatLng target) {

        double distance = Global.sphericalUtils.computeDistanceBetween(source, target);

        if (distance < 1000) {
            _txtNavigation.setText(getResources()
                    .getString(R.string.prj_navigation)
                    + ": " + (int) distance + " (m)");
        } else {
            _txtNavigation.setText(getResources()
                    .getString(R.string.prj_navigation)
                    + ": " + Global.mathUtils.onDround(distance / 1000, 2) + " (km)");
        }

    }

}
