package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Icons.IconGenerator;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Marker.ClusterProvider;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.libs.FormWizard.Activity_File;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.velbedex.libs.SlidingMenu.SlidingMenu;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

public class Activity_Main extends Activity
        implements View.OnClickListener,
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

    SlidingMenu _slidingMenu;

    GoogleMap _googleMap;

    ClusteringSettings _clusteringSettings;

    LatLng _navigationTarget;

    View _layoutExtend;

    LinearLayout _layoutScale;

    TextView _txtCompass;
    ImageView _imgCompass;
    ImageView _imgFocus;

    BarChart _satelliteChart;

    TextView _txtNavigation;
    TextView _txtOffset;

    TextView _txtSatelliteDesc;
    TextView _txtSpeed;
    TextView _txtSatellite;
    TextView _txtRadius;

    TextView _txtAziuth;
    TextView _txtProjection;
    TextView _txtX, _txtY;
    TextView _txtXNew, _txtYNew;
    TextView _txtAccuracy;
    TextView _txtElevation;

    ImageView _imgNavigation;
    IconDrawable _iconImgNavGood;
    IconDrawable _iconImgNavWarning;

    BottomSheetLayout _bottomSheetLayout;

    int _colorGood;
    int _colorWarning;
    int _colorBad;

    public void onInitViewControl() {
        findViewById(R.id.layoutTop).setVisibility(View.GONE);
        findViewById(R.id.layoutBottom).setVisibility(View.GONE);
        findViewById(R.id.layoutInfo).setVisibility(View.GONE);
        findViewById(R.id.layoutSatellite).setVisibility(View.GONE);
        findViewById(R.id.fabMenus).setVisibility(View.GONE);
        findViewById(R.id.imgFocus).setVisibility(View.GONE);

        _bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.rootFrame);

        ImageView imgMenu = (ImageView) findViewById(R.id.imgMenu);
        imgMenu.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_menu).colorRes(R.color.white).sizeDp(50));
        imgMenu.setOnClickListener(this);

        ImageView imgSearch = (ImageView) findViewById(R.id.imgSearch);
        imgSearch.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_magnify).colorRes(R.color.white).sizeDp(50));
        imgSearch.setOnClickListener(this);

        ImageView imgRotate = (ImageView) findViewById(R.id.imgRotate);
        imgRotate.setImageDrawable(new IconDrawable(this, MaterialIcons.md_3d_rotation).colorRes(R.color.white).sizeDp(50));
        imgRotate.setOnClickListener(this);
        imgRotate.setVisibility(View.GONE);

        _iconImgNavGood = new IconDrawable(this, MaterialIcons.md_navigation).colorRes(R.color.white).sizeDp(50);
        _iconImgNavWarning = new IconDrawable(this, MaterialIcons.md_navigation).colorRes(R.color.yellow_700).sizeDp(50);

        _imgNavigation = (ImageView) findViewById(R.id.imgNavigation);
        _imgNavigation.setImageDrawable(_iconImgNavGood);
        _imgNavigation.setOnClickListener(this);
        _imgNavigation.setVisibility(View.GONE);

        ImageView imgManager = (ImageView) findViewById(R.id.imgManager);
        imgManager.setImageDrawable(new IconDrawable(this, MaterialCustomIcons.mdi_custom_map_layers).colorRes(R.color.white).sizeDp(50));
        imgManager.setOnClickListener(this);
        imgManager.setVisibility(View.VISIBLE);

        ImageView imgGeoJSON = (ImageView) findViewById(R.id.imgGeoJSON);
        imgGeoJSON.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_database_plus).colorRes(R.color.white).sizeDp(50));
        imgGeoJSON.setOnClickListener(this);
        imgGeoJSON.setVisibility(View.VISIBLE);

        ImageView imgInfo = (ImageView) findViewById(R.id.imgInfo);
        imgInfo.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_down_bold_circle_outline).colorRes(R.color.white).sizeDp(50));
        imgInfo.setOnClickListener(this);

        ImageView imgAction = (ImageView) findViewById(R.id.imgAction);
        imgAction.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_dots_horizontal).colorRes(R.color.white).sizeDp(50));
        imgAction.setOnClickListener(this);

        ImageView imgZoomIn = (ImageView) findViewById(R.id.imgZoomIn);
        imgZoomIn.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_plus).colorRes(R.color.white).sizeDp(50));
        imgZoomIn.setOnClickListener(this);

        ImageView imgZoomOut = (ImageView) findViewById(R.id.imgZoomOut);
        imgZoomOut.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_minus).colorRes(R.color.white).sizeDp(50));
        imgZoomOut.setOnClickListener(this);

        ImageView imgLocation = (ImageView) findViewById(R.id.imgLocation);
        imgLocation.setImageDrawable(new IconDrawable(this, MaterialIcons.md_my_location).colorRes(R.color.white).sizeDp(50));
        imgLocation.setOnClickListener(this);

        ImageView imgSatelliteClose = (ImageView) findViewById(R.id.imgSatelliteClose);
        imgSatelliteClose.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_close_circle).colorRes(R.color.white).sizeDp(50));
        imgSatelliteClose.setOnClickListener(this);


        _txtCompass = (TextView) findViewById(R.id.txtCompass);
        _txtCompass.setVisibility(View.GONE);

        _imgCompass = (ImageView) findViewById(R.id.imgCompass);
        _imgCompass.setVisibility(View.GONE);

        _imgFocus = (ImageView) findViewById(R.id.imgFocus);

        _satelliteChart = (BarChart) findViewById(R.id.satelliteChart);
        _satelliteChart.setTouchEnabled(false);
        _satelliteChart.setPinchZoom(false);
        _satelliteChart.setDoubleTapToZoomEnabled(false);
        _satelliteChart.getAxisRight().setDrawLabels(false);
        _satelliteChart.getAxisRight().setTextColor(ContextCompat.getColor(this, R.color.white));
        _satelliteChart.getAxisRight().setGridColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.getAxisRight().setDrawAxisLine(false);
        _satelliteChart.getAxisLeft().setTextColor(ContextCompat.getColor(this, R.color.white));
        _satelliteChart.getAxisLeft().setGridColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.getAxisLeft().setDrawAxisLine(false);
        _satelliteChart.getAxisLeft().setDrawLabels(false);
        _satelliteChart.getXAxis().setTextColor(ContextCompat.getColor(this, R.color.white));
        _satelliteChart.getXAxis().setGridColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.getXAxis().setDrawAxisLine(false);
        _satelliteChart.getXAxis().setDrawLabels(false);
        _satelliteChart.getLegend().setTextColor(ContextCompat.getColor(this, R.color.white));
        _satelliteChart.getLegend().setTextSize(getResources().getDimensionPixelSize(R.dimen.satellite_legend_text_size));
        _satelliteChart.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.setBorderColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.setDescriptionColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.setGridBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.setDrawingCacheBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        _satelliteChart.setDescription("");
        _satelliteChart.setDescriptionTypeface(Global.typefaceApp);
        _satelliteChart.setNoDataText(getResources().getString(R.string.satellite_nodata_title));
        _satelliteChart.setNoDataTextDescription(getResources().getString(R.string.satellite_nodata_description));
        // Paint 7 draws the chart's info (no data) text
        _satelliteChart.getPaint(7).setTextSize(getResources().getDimensionPixelSize(R.dimen.satellite_chart_text_size));
        _satelliteChart.getPaint(7).setTypeface(Global.typefaceApp);
        _satelliteChart.getPaint(7).setColor(ContextCompat.getColor(this, R.color.white));

        /**
         * Force invalidate with empty chart
         */
        _satelliteChart.invalidate();

        _txtSatelliteDesc = (TextView) findViewById(R.id.txtSatelliteDesc);
        _txtProjection = (TextView) findViewById(R.id.txtProjection);
        _txtX = (TextView) findViewById(R.id.txtX);
        _txtY = (TextView) findViewById(R.id.txtY);
        _txtElevation = (TextView) findViewById(R.id.txtElevation);
        _txtAccuracy = (TextView) findViewById(R.id.txtAccuracy);
        _txtSpeed = (TextView) findViewById(R.id.txtSpeed);
        _txtSatellite = (TextView) findViewById(R.id.txtSatellite);
        _txtSatellite.setVisibility(View.GONE);
        _txtRadius = (TextView) findViewById(R.id.txtRadius);
        _txtNavigation = (TextView) findViewById(R.id.txtNavigation);
        _txtNavigation.setVisibility(View.GONE);

        _txtOffset = (TextView) findViewById(R.id.txtOffset);
        _txtAziuth = (TextView) findViewById(R.id.txtAzimuth);
        _txtXNew = (TextView) findViewById(R.id.txtXnew);
        _txtYNew = (TextView) findViewById(R.id.txtYNew);

        _layoutExtend = findViewById(R.id.layoutExtend);
        _layoutExtend.setVisibility(View.GONE);

        _layoutScale = (LinearLayout) findViewById(R.id.layoutScale);
        _layoutScale.setVisibility(View.GONE);

        _colorGood = ContextCompat.getColor(this, R.color.white);
        _colorWarning = ContextCompat.getColor(this, R.color.yellow_500);
        _colorBad = ContextCompat.getColor(this, R.color.red_500);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgMenu:
                if (_slidingMenu != null) {
                    _slidingMenu.showMenu(true);
                }
                break;
            case R.id.imgSearch:
                if (_slidingMenu != null) {
                    _slidingMenu.showSecondaryMenu(true);
                }
                break;
            case R.id.imgNavigation:
                _navigationTarget = null;
                _imgNavigation.setVisibility(View.GONE);
                onMessage(getString(R.string.navigation_off), AppMsg.STYLE_PRIMARY_SHORT);
                break;
            case R.id.imgManager:
                onLayerManager();
                break;
            case R.id.imgRotate:
                onZoomRefresh();
                break;
            case R.id.imgZoomIn:
                onZoomLevel(_googleMap.getCameraPosition().zoom + 1);
                break;
            case R.id.imgZoomOut:
                onZoomLevel(_googleMap.getCameraPosition().zoom - 1);
                break;
            case R.id.imgLocation:
                onZoomLocation();
                break;
            case R.id.imgSatelliteClose:
                findViewById(R.id.layoutSatellite).setVisibility(View.GONE);
                break;
            case R.id.imgInfo:
                View layout = findViewById(R.id.layoutInfo);
                if (layout.getVisibility() == View.VISIBLE) {
                    layout.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.imgInfo))
                            .setImageDrawable(
                                    new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_up_bold_circle_outline)
                                            .colorRes(R.color.white)
                                            .sizeDp(50)
                            );
                } else {
                    layout.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.imgInfo))
                            .setImageDrawable(
                                    new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_down_bold_circle_outline)
                                            .colorRes(R.color.white)
                                            .sizeDp(50)
                            );
                }
                break;
            case R.id.imgAction:
                onInitBottomMenu(MenuSheetView.MenuType.LIST);
                break;
            case R.id.imgGeoJSON:
                Intent intentOpenFile = new Intent(this, Activity_File.class);
                intentOpenFile.putExtra("KEY_TITLE", "Mở tệp dữ liệu (*.geojson)");
                intentOpenFile.putExtra("KEY_TYPE", "geojson");
                startActivityForResult(intentOpenFile, 1111);
                break;
            default:
                break;
        }
    }

    private void onMarkerDefaultCreate() {
        if (_googleMap != null) {
            IconGenerator iconGenerator = new IconGenerator(this, IconGenerator.LAYOUT_VN);

            /**
             * Quần đảo Hoàng Sa
             */
            _googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(16.3412256, 112.0605468))
                    .title("Quần Đảo Hoàng Sa\n(Đà Nẵng - Việt Nam)")
                    .anchor(0.5f, 0.5f)
                    .draggable(false)
                    .clusterGroup(-1)
                    .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("Hoàng Sa\nViệt Nam")))
                    .data("VN"));

            /**
             * Quần đảo Trường Sa
             */
            _googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(9.6873985, 115.0048828))
                    .title("Quần Đảo Trường Sa\n(Khánh Hòa - Việt Nam)")
                    .anchor(0.5f, 0.5f)
                    .draggable(false)
                    .clusterGroup(-1)
                    .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("Trường Sa\nViệt Nam")))
                    .data("VN"));
        }
    }

    private void onMarkerClusterSettings(GoogleMap gmap, boolean isAll) {
        _clusteringSettings = new ClusteringSettings();
        _clusteringSettings.clusterOptionsProvider(new ClusterProvider(getResources()));
        _clusteringSettings.addMarkersDynamically(true);
        _clusteringSettings.enabled(isAll);
        if (gmap != null) {
            gmap.setClustering(_clusteringSettings);
        }
    }

}
