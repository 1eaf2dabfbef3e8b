package com.velbedex.apps.GeoFormSurvey;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.Circle;
import com.androidmapsextensions.CircleOptions;
import com.androidmapsextensions.ClusterGroup;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.velbedex.libs.SlidingMenu.SlidingMenu;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;
import java.util.ArrayList;
import java.util.List;

public class Activity_Main extends Activity
        implements View.OnClickListener, LocationSource,
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GeoSensorManager.SensorEventListener,
        GeoLocationManager.LocationEventListener, FindCoordinate.OnFindCoordinate, LayerManager.OnLayerManager {

    ImageView _imgCompass;
    Animation _animationComapss;
    float _currectAzimuth = 0f;

    TextView _txtCompass;
    TextView _txtProjection;
    TextView _txtX;
    TextView _txtY;
    TextView _txtElevation;
    TextView _txtAccuracy;
    TextView _txtSpeed;
    TextView _txtSatellite;
    TextView _txtRadius;
    TextView _txtNavigation;

    ImageView _imgNavigation;
    IconDrawable _iconImgNavGood;
    IconDrawable _iconImgNavWarning;

    int _colorGood;
    int _colorWarning;
    int _colorBad;

    GoogleMap _googleMap;

    Global _global;
    SlidingMenu _slidingMenu;
    GeoSensorManager _geoSensorManager;

    BitmapDescriptor _icFocusYellow;

    LatLng _navigationTarget;

    Polyline _navigationLine;
    Marker _navigationMarker;
    Marker _directionMarker;

    ValueAnimator _navigationAnimator;
    Circle _navigationCircle;
    int _navigationRadius;

    int _locationCircleRadius;
    Circle _locationCircle;

    @Override
    public void onLocationDisabled() {
        onCheckLocationService();
    }

    LocationSource.OnLocationChangedListener _onLocationChangedListener;

    @Override
    public void activate(OnLocationChangedListener locationChangedListener) {
        _onLocationChangedListener = locationChangedListener;
    }

    @Override
    public void deactivate() {
        _onLocationChangedListener = null;
    }

    private void onLocationDisplay(Location location) {
        LatLng _lng = new LatLng(location.getLatitude(), location.getLongitude());

        //<editor-fold desc="Navigation">
        if (_navigationTarget != null) {
            if (_navigationLine == null) {
                _navigationLine = _googleMap.addPolyline(new PolylineOptions()
                        .add(_lng)
                        .add(_navigationTarget)
                        .color(ContextCompat.getColor(this, R.color.green_a400))
                        .width(getResources().getDimensionPixelSize(R.dimen.navigation_width))
                        .zIndex(10000));
            } else {
                List<LatLng> _points = new ArrayList<>();
                _points.add(new LatLng(location.getLatitude(), location.getLongitude()));
                _points.add(new LatLng(_navigationTarget.latitude, _navigationTarget.longitude));

                _navigationLine.setPoints(_points);
            }

            _txtNavigation.setVisibility(View.VISIBLE);
            _imgNavigation.setVisibility(View.VISIBLE);

            onWaypointNavigationCalculator(_navigationTarget, _lng);

            if (_navigationCircle == null) {
                _navigationRadius = _global.getNavigationRadius(Global.sphericalUtils, _googleMap.getProjection(), _googleMap.getCameraPosition().target);

                _navigationCircle = _googleMap.addCircle(new CircleOptions()
                        .center(_navigationTarget)
                        .fillColor(ContextCompat.getColor(this, R.color.circle_navigation))
                        .radius(_navigationRadius)
                        .strokeWidth(0f)
                        .zIndex(100000f));

                if (_navigationAnimator == null) {
                    _navigationAnimator = new ValueAnimator();
                    _navigationAnimator.setRepeatCount(ValueAnimator.INFINITE); //loop forever this animate value
                    _navigationAnimator.setRepeatMode(ValueAnimator.REVERSE);   //reverse direction on each repeat
                    _navigationAnimator.setIntValues(1, 100);
                    _navigationAnimator.setDuration(5000);
                    _navigationAnimator.setEvaluator(new IntEvaluator());
                    _navigationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    _navigationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            //calculation animate radius circle
                            float animatedFraction = valueAnimator.getAnimatedFraction();
                            if (_navigationCircle != null)
                                _navigationCircle.setRadius(animatedFraction * _navigationRadius);
                        }
                    });

                    _navigationAnimator.start();
                }
            } else {
                _navigationCircle.setCenter(_navigationTarget);

                if (_navigationAnimator != null && !_navigationAnimator.isRunning())
                    _navigationAnimator.start();
            }

            if (_navigationMarker == null) {
                _navigationMarker = _googleMap.addMarker(new MarkerOptions()
                        .position(_lng)
                        .draggable(false)
                        .flat(true)
                        .clusterGroup(ClusterGroup.NOT_CLUSTERED)
                        .data("NAVIGATION_VIEW")
                        .icon(BitmapDescriptorFactory.fromBitmap(_global.createBitmapFromDrawable
                                (new IconDrawable(this, MaterialIcons.md_navigation)
                                        .colorRes(R.color.green_a400).sizeDp(50)))));
            } else {
                _navigationMarker.setPosition(_lng);

                if (location.hasBearing())
                    _navigationMarker.setRotation(location.getBearing());
            }

            if (location.hasBearing()) {
                double _locationHeading = _global.sphericalUtils.computeHeading(_lng, _navigationTarget);
                if (_locationHeading < 0f) {
                    _locationHeading += 360f;
                }
                float _value = (float) (_locationHeading - location.getBearing());

                if (_value > -10f && _value < 10f) {
                    _imgNavigation.setImageDrawable(_iconImgNavGood);
                } else {
                    _imgNavigation.setImageDrawable(_iconImgNavWarning);
                }

                _imgNavigation.setRotation(_value);
            }
        } else {
            if (_navigationAnimator != null) {
                _navigationAnimator.cancel();
                _navigationAnimator.end();
            }
            if (_navigationLine != null) {
                _navigationLine.remove();
                _navigationLine = null;
            }
            if (_navigationCircle != null) {
                _navigationCircle.remove();
                _navigationCircle = null;
            }
            if (_navigationMarker != null) {
                _navigationMarker.remove();
                _navigationMarker = null;
            }

            _txtNavigation.setVisibility(View.GONE);
            _imgNavigation.setVisibility(View.GONE);
        }
        //</editor-fold>

        //<editor-fold desc="Direction">
        if (_directionMarker == null) {
            if (_geoSensorManager.isHasCompass()) {
                _directionMarker = _googleMap.addMarker(new MarkerOptions()
                        .draggable(false)
                        .data("DIRECTION_VIEW")
                        .icon(_icFocusYellow)
                        .clusterGroup(ClusterGroup.NOT_CLUSTERED)
                        .flat(true)
                        .position(_lng)
                        .visible(false));
            }
        } else {
            _directionMarker.setPosition(_lng);
        }
        //</editor-fold>

        if (_locationCircle != null) {
            int color = ContextCompat.getColor(this, R.color.green_500);

            if (_googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE || _googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
                color = ContextCompat.getColor(this, R.color.yellow_500);

            _locationCircle.setCenter(_lng);
            _locationCircle.setStrokeColor(color);
            _locationCircle.setRadius(_locationCircleRadius);
            _locationCircle.setZIndex(10000);
        } else {
            _locationCircle = _googleMap.addCircle(new CircleOptions()
                    .center(_lng)
                    .data("CIRCLE_MAP")
                    .radius(_locationCircleRadius)
                    .strokeWidth(getResources().getDimensionPixelSize(R.dimen.location_circle_width))
                    .strokeColor(ContextCompat.getColor(this, R.color.blue_500))
                    .visible(true));
        }

        if (findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE) {
            if (_txtProjection != null && _txtX != null && _txtY != null && _txtElevation != null && _txtAccuracy != null && _txtSpeed != null) {
                if (location.getAccuracy() <= 10) {
                    _txtProjection.setTextColor(_colorGood);
                    _txtX.setTextColor(_colorGood);
                    _txtY.setTextColor(_colorGood);
                    _txtElevation.setTextColor(_colorGood);
                    _txtAccuracy.setTextColor(_colorGood);
                    _txtSpeed.setTextColor(_colorGood);
                    _txtSatellite.setTextColor(_colorGood);
                    _txtRadius.setTextColor(_colorGood);
                    _txtNavigation.setTextColor(_colorGood);
                } else if (location.getAccuracy() > 10 && location.getAccuracy() < 30) {
                    _txtProjection.setTextColor(_colorWarning);
                    _txtX.setTextColor(_colorWarning);
                    _txtY.setTextColor(_colorWarning);
                    _txtElevation.setTextColor(_colorWarning);
                    _txtAccuracy.setTextColor(_colorWarning);
                    _txtSpeed.setTextColor(_colorWarning);
                    _txtSatellite.setTextColor(_colorWarning);
                    _txtRadius.setTextColor(_colorWarning);
                    _txtNavigation.setTextColor(_colorWarning);

                } else {
                    _txtProjection.setTextColor(_colorBad);
                    _txtX.setTextColor(_colorBad);
                    _txtY.setTextColor(_colorBad);
                    _txtElevation.setTextColor(_colorBad);
                    _txtAccuracy.setTextColor(_colorBad);
                    _txtSpeed.setTextColor(_colorBad);
                    _txtSatellite.setTextColor(_colorBad);
                    _txtRadius.setTextColor(_colorBad);
                    _txtNavigation.setTextColor(_colorBad);
                }

                try {
                    _txtElevation.setText(getResources().getString(R.string.prj_elevation) + ": "
                            + (int) location.getAltitude() + " (m)");

                    _txtAccuracy.setText(getResources().getString(R.string.prj_accuracy) + ": "
                            + (int) location.getAccuracy() + " (m)");

                    _txtSpeed.setText(getResources().getString(R.string.prj_speed) + ": "
                            + (int) location.getSpeed() + " (m/s)");

                    double[] _fromA = new double[3];
                    _fromA[0] = location.getLatitude();
                    _fromA[1] = location.getLongitude();
                    _fromA[2] = location.getAltitude();

                    if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_NB2000) {
                        //doi toa do WGS84 LL sang He toa do NB2000
                        double[] _nb2000 = _global.geoTransformer.Trans_WGS84_LL_To_VN2000_UTM_He_Noi_Bo(_fromA[0], _fromA[1],
                                Global.mapProjection.getF_meridian(),
                                Global.mapProjection.getF_k());

                        _txtX.setText(getResources().getString(R.string.prj_x) + ": "
                                + (int) _nb2000[0] + " (m)");
                        _txtY.setText(getResources().getString(R.string.prj_y) + ": "
                                + (int) _nb2000[1] + " (m)");
                    } else if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_VN2000) {
                        //doi toa do WGS84 LL sang He toa do VN2000
                        double[] _vn2000 = _global.geoTransformer.Trans_WGS84_LL_To_VN2000_UTM(_fromA[0], _fromA[1],
                                Global.mapProjection.getF_meridian(),
                                Global.mapProjection.getF_k());

                        _txtX.setText(getResources().getString(R.string.prj_x) + ": "
                                + (int) _vn2000[0] + " (m)");
                        _txtY.setText(getResources().getString(R.string.prj_y) + ": "
                                + (int) _vn2000[1] + " (m)");
                    } else if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84UTM) {
                        //doi toa do WGS84 LL sang He toa do WGS84UTM
                        String[] _wgs84 = Global.mapProjection.toWGS84UTM(location);

                        _txtX.setText(getResources().getString(R.string.prj_x) + ": "
                                + _wgs84[0] + " (m)");
                        _txtY.setText(getResources().getString(R.string.prj_y) + ": "
                                + _wgs84[1] + " (m)");
                    } else if (Global.mapProjection.getF_type() == ObjectProjection.TYPE_WGS84LL) {
                        //hien thi toa do WGS84LL
                        _txtX.setText(getResources().getString(R.string.prj_lat) + ": "
                                + _global.mathUtils.onDround(location.getLatitude(), 7) + "°");

                        _txtY.setText(getResources().getString(R.string.prj_lng) + ": "
                                + _global.mathUtils.onDround(location.getLongitude(), 7) + "°");
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onSensorChange(int azimuth) {
        synchronized (this) {
            if (_imgCompass != null && _txtCompass != null) {
                if (_imgCompass.getVisibility() == View.VISIBLE) {
                    _animationComapss = new RotateAnimation(
                            -_currectAzimuth,
                            -azimuth,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f
                    );

                    _currectAzimuth = azimuth;

                    _animationComapss.setDuration(100);
                    _animationComapss.setRepeatCount(0);
                    _animationComapss.setFillAfter(true);

                    _imgCompass.startAnimation(_animationComapss);
                }

                _txtCompass.setText(azimuth + "°");
            }

            if (_googleMap != null) {
                if (_googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE
                        || _googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                    _txtCompass.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    _txtCompass.setTextColor(ContextCompat.getColor(this, R.color.red_500));
                }

                if (_directionMarker != null && _directionMarker.isVisible())
                    _directionMarker.setRotation(azimuth);
            }
        }
    }

    @Override
    public void onSensorError() {
        onMessage(getString(R.string.msg_compass_error), AppMsg.STYLE_DANGER_MEDIUM);
    }

    public void onAlertInit() {
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_success)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getResources().getString(R.string.app_ready_msg))
                .setPositive(getResources().getString(R.string.app_ok),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                findViewById(R.id.layoutTop).setVisibility(View.VISIBLE);
                                findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
                                findViewById(R.id.layoutInfo).setVisibility(View.VISIBLE);
                                findViewById(R.id.fabMenus).setVisibility(View.VISIBLE);
                                findViewById(R.id.imgFocus).setVisibility(View.VISIBLE);
                                findViewById(R.id.prbLoading).setVisibility(View.GONE);

                                if (_slidingMenu != null) {
                                    _slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                                }

                                if (_googleMap != null) {
                                    onMarkerClusterSettings(_googleMap, false);
                                    onMarkerDefaultCreate();
                                    onSettingMap();

                                    new TaskLoadData().execute();
                                }

                                onCheckNetworkService();

                                if (!_geoSensorManager.isHasCompass()) {
                                    _txtCompass.setVisibility(View.GONE);
                                    _imgCompass.setVisibility(View.GONE);

                                    onMessage(getString(R.string.msg_compass_error), AppMsg.STYLE_WARNING_LONG);
                                }
                            }
                        }).build().show();
    }

    public void onAlert(final String message, int header, final boolean finish) {
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(header)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(message)
                .setPositive(getResources().getString(R.string.app_ok),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                if (finish)
                                    finish();
                            }
                        }).build().show();
    }

    public void onMessage(String msg, AppMsg.Style style) {
        AppMsg.cancelAll();
        AppMsg.makeText(this, msg, style).show();
    }

    public void onExit() {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        View _view = inflater.inflate(R.layout.item_confirm, null);

        final CheckBox _chbConfirm = (CheckBox) _view.findViewById(R.id.chbConfirm);
        final RippleView _btnConfirm = (RippleView) _view.findViewById(R.id.btnConfirm);
        _btnConfirm.setText(getResources().getString(R.string.app_exit));
        _btnConfirm.setEnabled(false);
        _btnConfirm.setTextColor(ContextCompat.getColor(this, R.color.grey_300));

        Global.fontManagerApp.markAsIconContainer(_view, Global.typefaceApp);

        final MaterialStyledDialog _dialog = new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_warning)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_confirm))
                .setDescription(getResources().getString(R.string.app_exit_msg))
                .setCustomView(_view)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        _dialog.show();

        _chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    _btnConfirm.setEnabled(true);
                    _btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.red_500));
                } else {
                    _btnConfirm.setEnabled(false);
                    _btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));
                }
            }
        });

        _btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dialog.dismiss();
                finish();
            }
        });
    }
}
