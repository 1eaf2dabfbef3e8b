package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Marker.AnimationExecutor;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.velbedex.libs.SlidingMenu.SlidingMenu;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.LocationSource;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.shawnlin.preferencesmanager.PreferencesManager;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class Activity_Main extends Activity
        implements View.OnClickListener, LocationSource, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
                    GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GeoSensorManager.SensorEventListener, GeoLocationManager.LocationEventListener, FindCoordinate.OnFindCoordinate, LayerManager.OnLayerManager {
    Global _global;
    GoogleMap _googleMap;

    FloatingActionMenu _fabMenus;
    View _fabMenusBackground;
    SearchTask _searchTask;
    SlidingMenu _slidingMenu;

    public class ItemMenu {
        IconDrawable icon;
        String title;
        int color;

        public ItemMenu(IconDrawable icon, String title, int color) {
            this.icon = icon;
            this.title = title;
            this.color = color;
        }

        public IconDrawable getIcon() {
            return icon;
        }

        public void setIcon(IconDrawable icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    public void onInitSlidingMenu() {
        /* ----------------------------------------------------------------------------------------
         * 側滑選單-設定與安裝相關
         * ----------------------------------------------------------------------------------------*/
        _slidingMenu = new SlidingMenu(this);
        _slidingMenu.setMode(2);
        _slidingMenu.setTouchModeAbove(2);
        _slidingMenu.setShadowWidth(getResources().getDimensionPixelSize(R.dimen.sliding_shadow));
        _slidingMenu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.sliding_padding));
        _slidingMenu.setFadeDegree(0.5f);
        _slidingMenu.setMenu(R.layout.sliding_menu_left);
        _slidingMenu.setSecondaryMenu(R.layout.sliding_menu_right);
        _slidingMenu.setShadowDrawable(R.drawable.sliding_shadow_left);
        _slidingMenu.setSecondaryShadowDrawable(R.drawable.sliding_shadow_right);
        _slidingMenu.attachToActivity(this, 1);
        /* ----------------------------------------------------------------------------------------
         * 側滑選單-元件與功能
         * ----------------------------------------------------------------------------------------*/
        final EditText txtSearchInput = (EditText)_slidingMenu.findViewById(R.id.txtSearchInput);
        final ImageView imgSearchClear = (ImageView)_slidingMenu.findViewById(R.id.imgSearchClear);
        imgSearchClear.setImageDrawable(new IconDrawable(this, MaterialIcons.md_close).colorRes(R.color.grey_800).sizeDp(50));
        imgSearchClear.setVisibility(View.GONE);
        final View prbSearching = _slidingMenu.findViewById(R.id.prbSearching);
        View imgAppLogo = _slidingMenu.findViewById(R.id.imgAppLogo);
        imgAppLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_Main.this, Activity_About.class);
                startActivity(intent);
            }
        });
        ListView lvSlidingMenu = (ListView)_slidingMenu.findViewById(R.id.lvSlidingMenu);
        String itemMenuTitle[] = getResources().getStringArray(R.array.sliding_menu);
        List<ItemMenu> itemMenuList = new ArrayList<>();
        for (int idx = 0; idx<itemMenuTitle.length; idx++) {
            IconDrawable icon = new IconDrawable(this, MaterialIcons.md_map).colorRes(R.color.white).sizeDp(50);
            if (idx == 0) {
                icon = new IconDrawable(this, MaterialIcons.md_map).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 1) {
                icon = new IconDrawable(this, MaterialIcons.md_settings).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 2) {
                icon = new IconDrawable(this, MaterialCustomIcons.mdi_custom_cloud_sync).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 3) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_account_convert).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 4) {
                icon = new IconDrawable(this, MaterialCustomIcons.mdi_custom_info).colorRes(R.color.white).sizeDp(50);
            } else if (idx == 5) {
                icon = new IconDrawable(this, MaterialIcons.md_help_outline).colorRes(R.color.white).sizeDp(50);
            }
            itemMenuList.add(new ItemMenu(icon, itemMenuTitle[idx], ContextCompat.getColor(this, R.color.green_500)));
        }
        lvSlidingMenu.setAdapter(new AdapterSlidingMenu(this, itemMenuList));
        lvSlidingMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                _slidingMenu.toggle(true); // Close SlidingMenu.
                // --------------------------------------------------------------
                // Sliding Menu Item- Setting
                if (position == 0) { // Data-Projection
                    Intent intent = new Intent(Activity_Main.this, Activity_Projection.class);
                    startActivity(intent);
                }
                // --------------------------------------------------------------
                else if (position == 1) { // Options
                    Intent intent = new Intent(Activity_Main.this, Activity_Options.class);
                    startActivity(intent);
                }
                // --------------------------------------------------------------
                else if (position == 2) { // Data-Sync
                    PreferencesManager.putBoolean("PRE_KEY_SYNCED_FLAG", false);
                    Intent intent = new Intent(Activity_Main.this, Activity_Sync.class);
                    startActivity(intent);
                }
                // --------------------------------------------------------------
                else if (position == 3) { // Logout
                    onLogout();
                }
                // --------------------------------------------------------------
                else if (position == 4) { // About
                    Intent intent = new Intent(Activity_Main.this, Activity_About.class);
                    startActivity(intent);
                }
                /* ---------------------------------------------------------------------------------
                 * Sliding Menu Item- Exit
                 * ---------------------------------------------------------------------------------*/
                else if (position == 5) {
                    onExit();
                }
            }
        });
        try {
            JSONObject objectAccount = new JSONObject(PreferencesManager.getString("PRE_KEY_ACCOUNT_INFO", ""));
            ((TextView)_slidingMenu.findViewById(R.id.txtUserFullName)).setText(objectAccount.getString("f_name"));
            ((TextView)_slidingMenu.findViewById(R.id.txtAccount)).setText(getString(R.string.account) + ":" + objectAccount.getString("f_account").toUpperCase());
            ((TextView)_slidingMenu.findViewById(R.id.txtOrgan)).setText(getString(R.string.organ) + ":" + objectAccount.getString("f_organ"));
            ((TextView)_slidingMenu.findViewById(R.id.txtManager)).setText(getString(R.string.manager) + ":" + objectAccount.getString("f_manager"));
        } catch (JSONException ex) {
            ((TextView)_slidingMenu.findViewById(R.id.txtUserFullName)).setText("N/A");
            ((TextView)_slidingMenu.findViewById(R.id.txtAccount))
                    .setText(getString(R.string.account) + ": N/A");
            ((TextView)_slidingMenu.findViewById(R.id.txtOrgan))
                    .setText(getString(R.string.organ) + ": N/A");
            ((TextView)_slidingMenu.findViewById(R.id.txtManager))
                    .setText(getString(R.string.manager) + ": N/A");
        }

        /* ----------------------------------------------------------------------------------------
         * 側滑選單-搜尋結果清單
         * ----------------------------------------------------------------------------------------*/
        final ExpandableStickyListHeadersListView lvSearchSticky = (ExpandableStickyListHeadersListView)findViewById(R.id.lvSlidingSticky);
        lvSearchSticky.setAnimExecutor(new AnimationExecutor());

        lvSearchSticky.setDrawingListUnderStickyHeader(false);
        lvSearchSticky.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                if (lvSearchSticky.isHeaderCollapsed(headerId)) {
                    lvSearchSticky.expand(headerId);
                } else {
                    lvSearchSticky.collapse(headerId);
                    lvSearchSticky.smoothScrollToPosition(itemPosition);
                }
            }
        });
        lvSearchSticky.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ---------------------------------------------------------------------
                // 關閉軟體鍵盤和側滑選單
                // ---------------------------------------------------------------------
                _global.hideKeyboard(Activity_Main.this); // 軟體鍵盤隱藏
                if (_slidingMenu.isSecondaryMenuShowing()) { // 關閉SlidingMenu
                    _slidingMenu.toggle(true);
                }
                // ---------------------------------------------------------------------
                // 功能-點選GoogleMap的Marker, 顯示中心點及執行操作
                // ---------------------------------------------------------------------
                if (parent.getItemAtPosition(position) instanceof ObjectSurvey) {
                    final ObjectSurvey objectSurvey = (ObjectSurvey)parent.getItemAtPosition(position);
                    if (objectSurvey instanceof ObjectWaypoint) {
                        ObjectWaypoint objectWaypoint = (ObjectWaypoint)objectSurvey;
                        for (Marker marker : _googleMap.getMarkers()) {
                            if (marker.getData() instanceof ObjectWaypoint) {
                                if (((ObjectWaypoint)marker.getData()).getGid() == objectWaypoint.getGid()) {
                                    onWaypointMenu(marker);
                                    onZoomMarker(marker);
                                    return;
                                }
                            }
                        }
                    }
                    else if (objectSurvey instanceof ObjectPoint) {
                        ObjectPoint objectPoint = (ObjectPoint)objectSurvey;
                        for (Marker marker : _googleMap.getMarkers()) {
                            if (marker.getData() instanceof ObjectPoint) {
                                if (((ObjectPoint)marker.getData()).getGid() == objectPoint.getGid()) {
                                    onPointMenu(marker);
                                    onZoomMarker(marker);
                                    return;
                                }
                            }
                        }
                    }
                    else if (objectSurvey instanceof ObjectPolygon) {
                        ObjectPolygon objectPolygon = (ObjectPolygon)objectSurvey;
                        for (Marker marker : _googleMap.getMarkers()) {
                            if (marker.getData() instanceof ObjectPolygon) {
                                if (((ObjectPolygon)marker.getData()).getGid() == objectPolygon.getGid()) {
                                    onPolygonMenu(marker);
                                    onZoomMarker(marker);
                                    return;
                                }
                            }
                        }
                    }
                    else if (objectSurvey instanceof ObjectPolyline) {
                        ObjectPolyline objectPolyline = (ObjectPolyline)objectSurvey;
                        for (Marker marker : _googleMap.getMarkers()) {
                            if (marker.getData() instanceof ObjectPolyline) {
                                if (((ObjectPolyline)marker.getData()).getGid() == objectPolyline.getGid()) {
                                    onPolylineMenu(marker);
                                    onZoomMarker(marker);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        });
        _slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                if (_slidingMenu.isSecondaryMenuShowing()) {
                    _global.hideKeyboard(Activity_Main.this); // 軟體鍵盤隱藏
                    _searchTask = new SearchTask(txtSearchInput.getText().toString().trim(), lvSearchSticky, prbSearching);
                    _searchTask.execute();
                }
            }
        });
        _slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                _global.hideKeyboard(Activity_Main.this); // 軟體鍵盤隱藏
                if (_searchTask != null) {
                    _searchTask.cancel(true);
                }
            }
        });
        txtSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (_searchTask != null) {
                    _searchTask.cancel(true); // 關閉SearchTask
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                _searchTask = new SearchTask(s.toString().trim(), lvSearchSticky, prbSearching);
                _searchTask.execute();
                if (s.length() == 0) {
                    imgSearchClear.setVisibility(View.GONE);
                } else {
                    imgSearchClear.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        txtSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    txtSearchInput.clearFocus();
                    _global.hideKeyboard(Activity_Main.this);
                    if (_searchTask != null) {
                        _searchTask.cancel(true);
                    }
                    _searchTask = new SearchTask(textView.getText().toString().trim(), lvSearchSticky, prbSearching);
                    _searchTask.execute();
                    return true;
                }
                return false;
            }
        });
        imgSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearchInput.setText("");
                txtSearchInput.clearFocus();
                _global.hideKeyboard(Activity_Main.this);
            }
        });
    }

    public void onInitFloatMenu() {
        _fabMenusBackground = findViewById(R.id.fabMenusBackground);
        _fabMenusBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_fabMenus != null && _fabMenus.isOpened()) {
                    _fabMenus.close(true);
                }
            }
        });
        _fabMenus = (FloatingActionMenu)findViewById(R.id.fabMenus);
        _fabMenus.getMenuIconView().setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_plus).colorRes(R.color.white).actionBarSize());
        _fabMenus.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    _fabMenusBackground.setVisibility(View.VISIBLE);
                } else {
                    _fabMenusBackground.setVisibility(View.GONE);
                }
            }
        });
        String itemMenuTitle[] = getResources().getStringArray(R.array.float_menu);
        for (int idx = 0; idx < itemMenuTitle.length; idx++) {
            final FloatingActionButton fabItemMenu = new FloatingActionButton(this);
            fabItemMenu.setColorNormalResId(R.color.white);
            fabItemMenu.setColorPressedResId(R.color.green_500);
            fabItemMenu.setColorRippleResId(R.color.yellow_500);
            fabItemMenu.setButtonSize(FloatingActionButton.SIZE_NORMAL);
            fabItemMenu.setLabelText(itemMenuTitle[idx]);
            IconDrawable icon = new IconDrawable(this, MaterialCommunityIcons.mdi_plus).colorRes(R.color.green_500).actionBarSize();
            // 新增設施物位置點
            if (idx == 0) {
                icon = new IconDrawable(this, MaterialCustomIcons.mdi_custom_map_marker_plus)
                            .colorRes(R.color.green_500)
                            .actionBarSize();
                // ---------------------------------------------------------------------
                // FloatMenu-Item(設施檢查表單), 功能- 新增一個點標記位置
                // ---------------------------------------------------------------------
                fabItemMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_fabMenus.isOpened()) {
                            _fabMenus.close(true);
                        }
                        onPointCreateSite();
                    }
                });
            }
            // 建立多邊形
            else if (idx == 1) {
                icon = new IconDrawable(this, MaterialCustomIcons.mdi_custom_shape_polygon_plus)
                            .colorRes(R.color.green_500)
                            .actionBarSize();
                // ---------------------------------------------------------------------
                // FloatMenu-Item(建立多邊形)
                // ---------------------------------------------------------------------
                fabItemMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_fabMenus.isOpened()) {
                            _fabMenus.close(true);
                        }
                        onPolygonCreate();
                    }
                });
            }
            // 建立線路
            else if (idx == 2) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_vector_polyline)
                            .colorRes(R.color.green_500)
                            .actionBarSize();
                // ---------------------------------------------------------------------
                // FloatMenu-Item(建立線路)
                // ---------------------------------------------------------------------
                fabItemMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_fabMenus.isOpened()) {
                            _fabMenus.close(true);
                        }
                        onPolylineCreate();
                    }
                });
            }
            // 新增設施異動位置點
            else if (idx == 3) {
                icon = new IconDrawable(this, MaterialCustomIcons.mdi_custom_map_marker_plus)
                            .colorRes(R.color.green_500)
                            .actionBarSize();
                // ---------------------------------------------------------------------
                // FloatMenu-Item(設施異動表單)
                // ---------------------------------------------------------------------
                fabItemMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_fabMenus.isOpened()) {
                            _fabMenus.close(true);
                        }
                        onPointCreateChange();
                    }
                });
            }
            // 新增施打點
            else if (idx == 4) {
                icon = new IconDrawable(this, MaterialCommunityIcons.mdi_adjust)
                            .colorRes(R.color.red_500)
                            .actionBarSize();
                // ---------------------------------------------------------------------
                // FloatMenu-Item(施打點)
                // ---------------------------------------------------------------------
                fabItemMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_fabMenus.isOpened()) {
                            _fabMenus.close(true);
                        }
                        onPointCreateOTC();
                    }
                });
            }
            fabItemMenu.setImageDrawable(icon);
            _fabMenus.addMenuButton(fabItemMenu);
        }
    }
}
