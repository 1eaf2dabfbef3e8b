package com.velbedex.apps.GeoFormSurvey;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.apps.GeoFormSurvey.Database.FormType;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Fragment.LayerManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Location.GeoLocationManager;
import com.velbedex.apps.GeoFormSurvey.Utility.Sensor.GeoSensorManager;
import com.velbedex.libs.FormWizard.Activity_Wizard;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Utility.Fonts.FlatTypefaceSpan;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Main extends Activity
		implements View.OnClickListener
		, LocationSource
		, OnMapReadyCallback
		, GoogleMap.OnMapLoadedCallback
		, GoogleMap.OnCameraChangeListener
		, GoogleMap.OnInfoWindowClickListener
		, GoogleMap.OnMarkerClickListener
		, GoogleMap.OnMyLocationChangeListener
		, GoogleMap.OnMapClickListener
		, GoogleMap.OnMarkerDragListener
		, GeoSensorManager.SensorEventListener
		, GeoLocationManager.LocationEventListener
		, FindCoordinate.OnFindCoordinate
		, LayerManager.OnLayerManager {

	GoogleMap _googleMap;
	BottomSheetLayout _bottomSheetLayout;

	IconDrawable icEditOn;
	IconDrawable icEditOff;
	IconDrawable icSyncOff;
	IconDrawable icSynced;
	IconDrawable icSyncNot;
	IconDrawable icNavigationOn;
	IconDrawable icZoomTo;
	IconDrawable icRename;
	IconDrawable icDelete;
	IconDrawable icClose;
	IconDrawable icDots;

	String _formChange;

	LatLng _navigationTarget;

	public void onPointMenu(final com.androidmapsextensions.Marker mPoint) {
		final ObjectPoint objPoint = (ObjectPoint) mPoint.getData();

		MenuSheetView bottomSheetView = new MenuSheetView(this, MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(android.view.MenuItem item) {
				if (_bottomSheetLayout.isSheetShowing()) {
					_bottomSheetLayout.dismissSheet();
				}
				if (item.getItemId() == 0) {
					if (objPoint.getSync() == 1) {
						onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
					} else {
						onPointWizardEdit(objPoint);
					}

				} else if (item.getItemId() == 1) {
					if (objPoint.getSync() == 1) {
						onAlert(getString(R.string.msg_can_not_edit_after_synced), R.color.alert_primary, false);
					} else {
						if (objPoint.getSync() == 0) {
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
										public void onClick(MaterialDialog dialog, DialogAction which) {
											dialog.dismiss();
										}
									})
									.setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(MaterialDialog dialog, DialogAction which) {
											dialog.dismiss();
											objPoint.setSync(-1);
											if (!Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPoint, DatabaseUtils.tbl_point)) {
												objPoint.setSync(0);
												mPoint.setData(objPoint);
												onAlert(getString(R.string.msg_sync_off_error), R.color.alert_danger, false);
											} else {
												mPoint.setData(objPoint);
												onZoomMarker(mPoint);
												onMessage(getString(R.string.msg_sync_off), AppMsg.STYLE_PRIMARY_MEDIUM);
											}
										}
									})
									.build()
									.show();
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
										public void onClick(MaterialDialog dialog, DialogAction which) {
											dialog.dismiss();
										}
									})
									.setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(MaterialDialog dialog, DialogAction which) {
											dialog.dismiss();
											objPoint.setSync(0);
											if (!Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPoint, DatabaseUtils.tbl_point)) {
												objPoint.setSync(-1);
												mPoint.setData(objPoint);
												onAlert(getString(R.string.msg_sync_on_error), R.color.alert_danger, false);
											} else {
												mPoint.setData(objPoint);
												onZoomMarker(mPoint);
												onMessage(getString(R.string.msg_sync_turn_on), AppMsg.STYLE_PRIMARY_MEDIUM);
											}
										}
									})
									.build()
									.show();
						}
					}
				} else if (item.getItemId() == 2) {
					_navigationTarget = mPoint.getPosition();
					onMessage(getString(R.string.navigation_on), AppMsg.STYLE_PRIMARY_MEDIUM);
				} else if (item.getItemId() == 3) {
					onZoomMarker(mPoint);
				} else if (item.getItemId() == 4) {
					mPoint.hideInfoWindow();
					LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewMarkerDialog = li.inflate(R.layout.dialog_waypoint_name, null);
					final EditText txtWpName = (EditText) viewMarkerDialog.findViewById(R.id.txtWpName);
					txtWpName.setText(objPoint.getName());

					Global.fontManagerApp.markAsIconContainer(viewMarkerDialog, Global.typefaceApp);
					new MaterialStyledDialog(Activity_Main.this)
							.setIcon(R.drawable.ic_geosurvey)
							.setHeaderColor(R.color.alert_warning)
							.setCancelable(true)
							.withDialogAnimation(true, Duration.FAST)
							.withDivider(true)
							.setTitle(getResources().getString(R.string.app_alert))
							.setDescription("(#" + objPoint.getGid() + ")")
							.setCustomView(viewMarkerDialog)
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
									String renameWp = txtWpName.getText().toString().trim();
									if (txtWpName.getText().toString().trim().length() == 0) {
										renameWp = "Point";
									}
									objPoint.setName(renameWp);
									if (Global.databaseUtils.onUpdateObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPoint, DatabaseUtils.tbl_point)) {
										mPoint.setData(objPoint);
										onZoomMarker(mPoint);
									}
								}
							})
							.build()
							.show();
				} else if (item.getItemId() == 5) {
					LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewConfirm = li.inflate(R.layout.item_confirm, null);
					CheckBox chbConfirm = (CheckBox) viewConfirm.findViewById(R.id.chbConfirm);
					final RippleView btnConfirm = (RippleView) viewConfirm.findViewById(R.id.btnConfirm);
					btnConfirm.setText(getString(R.string.delete_point));
					btnConfirm.setEnabled(false);
					btnConfirm.setTextColor(ContextCompat.getColor(Activity_Main.this, R.color.grey_300));

					Global.fontManagerApp.markAsIconContainer(viewConfirm, Global.typefaceApp);
					final MaterialStyledDialog dialog = new MaterialStyledDialog(Activity_Main.this)
							.setIcon(R.drawable.ic_geosurvey)
							.setHeaderColor(R.color.alert_warning)
							.setCancelable(true)
							.withDialogAnimation(true, Duration.FAST)
							.withDivider(true)
							.setTitle(getResources().getString(R.string.app_confirm))
							.setDescription(getString(R.string.are_you_sure_delete_this_point))
							.setCustomView(viewConfirm)
							.setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									dialog.dismiss();
								}
							})
							.build();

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
							if (Global.databaseUtils.onDeleteObjectSurvey(Global.databaseUtils.getDatabase(Global.pathSurveyDatabase), objPoint, DatabaseUtils.tbl_point)) {
								mPoint.remove();
								for (String photoPath : objPoint.getPhotos()) {
									File file = new File(photoPath);
									if (file.exists()) {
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
		Menu menu = bottomSheetView.getMenu();

		String[] menuList = getResources().getStringArray(R.array.point_menu);
		for (int i = 0; i < menuList.length; i++) {
			IconDrawable iconDrawable = icDots;
			if (i == 0) {
				iconDrawable = (objPoint.getSync() == 1 ? icEditOff : icEditOn);
			} else if (i == 1) {
				if (objPoint.getSync() == 1) {
					iconDrawable = icSynced;
					menuList[i] = getString(R.string.synced);
				} else if (objPoint.getSync() == 0) {
					iconDrawable = icSyncOff;
					menuList[i] = getResources().getString(R.string.menu_off) + " " + menuList[i];
				} else {
					iconDrawable = icSyncNot;
					menuList[i] = getResources().getString(R.string.menu_on) + " " + menuList[i];
				}
			} else if (i == 2) {
				iconDrawable = icNavigationOn;
			} else if (i == 3) {
				iconDrawable = icZoomTo;
			} else if (i == 4) {
				iconDrawable = icRename;
			} else if (i == 5) {
				iconDrawable = icDelete;
			} else if (i == 6) {
				iconDrawable = icClose;
			}
			//Item index is redundant, using same as the id
			MenuItem item = menu.add(i, i, i, menuList[i]);
			item.setIcon(iconDrawable);
			SpannableString s = new SpannableString(item.getTitle());
			s.setSpan(new FlatTypefaceSpan("", Global.typefaceApp), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			item.setTitle(s);
		}
		bottomSheetView.updateMenu();

		Global.fontManagerApp.markAsIconContainer(bottomSheetView.getRootView(), Global.typefaceApp);

		_bottomSheetLayout.showWithSheetView(bottomSheetView);
	}

	public void onPolygonCreate() {
		new MaterialStyledDialog(Activity_Main.this)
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
						Bundle bundle = new Bundle();
						bundle.putParcelable(Activity_Surveying.KEY_BUNDLE_BOUNDING_INIT, _googleMap.getProjection().getVisibleRegion().latLngBounds);
						i.putExtra(Activity_Surveying.KEY_BUNDLE, bundle);
						i.putExtra(Activity_Surveying.KEY_TILE, getResources().getString(R.string.app_create_polygon));
						startActivityForResult(i, Activity_Surveying.REQUEST_POLYGON_TRACKLOG_CODE);
					}
				})
				.build()
				.show();
	}

	public void onPolygonManualCreate() {
		Intent i = new Intent(Activity_Main.this, Activity_Drawing.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(Activity_Surveying.KEY_BUNDLE_BOUNDING_INIT, _googleMap.getProjection().getVisibleRegion().latLngBounds);
		i.putExtra(Activity_Surveying.KEY_BUNDLE, bundle);
		startActivityForResult(i, Activity_Drawing.REQUEST_CODE);
	}

	public void onPolygonWizardNew(String encodedOutput, String encodedInput, String photoData) {
		if (_formChange == null) {
			_formChange = Global.wizardUtils.getContentFromAssets(this, "forms/form_change.json");
			if (_formChange == null) {
				onAlert(getString(R.string.form_error), R.color.alert_danger, false);
				return;
			}
		}
		try {
			JSONObject formChange = new JSONObject(_formChange);
			formChange.put("FORM_TYPE", FormType.POLYGON_CHANGE);

			Intent i = new Intent(Activity_Main.this, Activity_Wizard.class);
			i.putExtra("KEY_JSON_FORM_INPUT", formChange.toString());
			JSONObject config = new JSONObject();
			config.put("KEY_CONFIG_DIRECTORY_TEMP", Global.pathDirTemp);
			config.put("KEY_CONFIG_INFO_DATABASE", Global.pathInfoDatabase);
			config.put("KEY_CONFIG_INPUT_TRACKLOG_DATA", encodedOutput);
			config.put("KEY_CONFIG_INPUT_PHOTO_DATA", photoData);

			List<LatLng> listForCenter = new ArrayList<>();
			listForCenter.addAll(Global.polyUtils.decode(encodedOutput));
			listForCenter.addAll(Global.polyUtils.decode(encodedInput));
			LatLng center = Global.sphericalUtils.getCenterPoint(listForCenter);
			config.put("KEY_CONFIG_INPUT_LAT", center.latitude);
			config.put("KEY_CONFIG_INPUT_LNG", center.longitude);

			i.putExtra("JSON_FORM_CONFIG", config.toString());
			startActivityForResult(i, Activity_Wizard.REQUEST_CODE);
		} catch (JSONException e) {
			onAlert(getString(R.string.form_error), R.color.alert_danger, false);
		}
	}

	public void onPolygonWizardEdit(ObjectPolygon objPolygon) {
		Intent i = new Intent(Activity_Main.this, Activity_Wizard.class);
		i.putExtra("KEY_JSON_FORM_INPUT", objPolygon.getJson());
		try {
			JSONObject config = new JSONObject();
			config.put("KEY_CONFIG_GID", objPolygon.getGid());
			config.put("KEY_CONFIG_DIRECTORY_TEMP", Global.pathDirTemp);
			config.put("KEY_CONFIG_INFO_DATABASE", Global.pathInfoDatabase);
			i.putExtra("JSON_FORM_CONFIG", config.toString());
			startActivityForResult(i, Activity_Wizard.REQUEST_CODE);
		} catch (JSONException e) {
			onAlert(getString(R.string.form_error), R.color.alert_danger, false);
		}
	}
}
