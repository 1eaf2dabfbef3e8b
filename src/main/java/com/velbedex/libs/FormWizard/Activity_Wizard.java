package com.velbedex.libs.FormWizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectCommune;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectCompartment;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectDistrict;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectProvince;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectSubcompartment;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectVillage;
import com.velbedex.libs.FormWizard.Database.DatabaseUtils;
import com.velbedex.libs.FormWizard.Database.ObjectForestype;
import com.velbedex.libs.FormWizard.Fragment.SetAdministrative;
import com.velbedex.libs.FormWizard.Fragment.SetAdministrativeExtend;
import com.velbedex.libs.FormWizard.Fragment.SetClumpArea;
import com.velbedex.libs.FormWizard.Fragment.SetDate;
import com.velbedex.libs.FormWizard.Fragment.SetForestype;
import com.velbedex.libs.FormWizard.Fragment.SetOtherAdministrative;
import com.velbedex.libs.FormWizard.Fragment.SetPointArea;
import com.velbedex.libs.FormWizard.Fragment.SetPoleDiameter;
import com.velbedex.libs.FormWizard.Fragment.SetPolylineArea;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomModule;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.velbedex.libs.FormWizard.Utility.PolyUtils;
import com.velbedex.libs.FormWizard.Utility.SphericalUtils;
import com.velbedex.libs.FormWizard.Utility.WizardUtils;
import com.velbedex.libs.FormWizard.Widget.ButtonView;
import com.velbedex.libs.FormWizard.Widget.DateView;
import com.velbedex.libs.FormWizard.Widget.EditView;
import com.velbedex.libs.FormWizard.Widget.GalleryView;
import com.velbedex.libs.FormWizard.Widget.GeoView.GeoObject;
import com.velbedex.libs.FormWizard.Widget.GeoView.PointView;
import com.velbedex.libs.FormWizard.Widget.GeoView.PolygonView;
import com.velbedex.libs.FormWizard.Widget.GeoView.PolylineView;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.velbedex.libs.FormWizard.Widget.NumberView;
import com.velbedex.libs.FormWizard.Widget.OtcView;
import com.velbedex.libs.FormWizard.Widget.PictureView;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.velbedex.libs.FormWizard.Widget.TimeView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.shawnlin.preferencesmanager.PreferencesManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form wizard driven by the JSON passed in the intent. START names the first step. Each step is an
 * object in the form with FIELDS and optional TITLE, NEXT and BACK, and the steps are walked
 * through NEXT and BACK. The edited form is returned on finish. It also receives the results of
 * the picker dialogs it opens through the interfaces it implements.
 */
public class Activity_Wizard extends Activity implements
        View.OnClickListener, SetAdministrative.OnSetAdministrative, SetOtherAdministrative.OnSetOtherAdministrative,
        SetPointArea.OnPointArea, SetPolylineArea.OnPolylineArea, SetPoleDiameter.OnPoleDiameter,
        SetClumpArea.OnClumpArea, SetDate.OnSetDate, SetForestype.OnSetForestype, SetAdministrativeExtend.OnSetAdministrativeExtend {

    // Get result from activity
    public static int REQUEST_CODE = 6789, RESULT_CODE = 9876;
    // Data Input, Output
    public static final String KEY_JSON_FORM_CONFIG = "JSON_FORM_CONFIG", KEY_JSON_FORM_INPUT = "KEY_JSON_FORM_INPUT", KEY_JSON_FORM_OUTPUT = "KEY_JSON_FORM_OUTPUT";
    /**
     * When the config has KEY_CONFIG_GID, the form is taken as an existing record. The saved
     * administrative defaults are then not written, and the EditText village is not prefilled.
     * Without it, DATA_GID is returned as -1.
     */
    public static final String KEY_CONFIG_DIRECTORY_TEMP = "KEY_CONFIG_DIRECTORY_TEMP", KEY_CONFIG_INFO_DATABASE = "KEY_CONFIG_INFO_DATABASE", KEY_CONFIG_GID = "KEY_CONFIG_GID";
    /**
     * The DATA_* keys are written into the returned form, and the KEY_CONFIG_INPUT_* keys are read
     * from the config.
     */
    public static final String DATA_TRACKLOG = "DATA_TRACKLOG", KEY_CONFIG_INPUT_TRACKLOG_DATA = "KEY_CONFIG_INPUT_TRACKLOG_DATA";
    public static final String DATA_WAYPOINT = "DATA_WAYPOINT", KEY_CONFIG_INPUT_WAYPOINT_DATA = "KEY_CONFIG_INPUT_WAYPOINT_DATA";
    public static final String DATA_LAT = "DATA_LAT", KEY_CONFIG_INPUT_LAT = "KEY_CONFIG_INPUT_LAT";
    public static final String DATA_LNG = "DATA_LNG", KEY_CONFIG_INPUT_LNG = "KEY_CONFIG_INPUT_LNG";
    public static final String DATA_POLYLINE = "DATA_POLYLINE";
    public static final String DATA_GID = "DATA_GID";
    public static final String KEY_CONFIG_INPUT_PHOTO_DATA = "KEY_CONFIG_INPUT_PHOTO_DATA";
    public String _configDirectoryTemp = "";
    /**
     * _configInfoDatabase is used to open the species list. _configPhotoPath holds the path of a
     * pending capture and is cleared once a PictureView takes it.
     */
    public static String _configInfoDatabase = "", _configPhotoPath = "";
    public JSONObject _configDataObject;
    /**
     * Photos passed in the config, used to fill an empty "survey_photo" gallery.
     */
    public JSONArray _photoArrayInput = new JSONArray();
    
    // View
    TextView _txtStepTitle;
    RippleView _btnNext, _btnPrevious;
    LinearLayout _layoutStep;
    ScrollView _scrollContent;
    WizardUtils _wizardUltis;
    // Step
    JSONObject _jsonForm, _stepCurrent;
    String _stepCurrentKey;
    // KEY property
    String KEY_FORM_NAME = "FORM_NAME", KEY_FORM_TITLE = "FORM_TITLE", KEY_FORM_TYPE = "FORM_TYPE";
    String KEY_START = "START", KEY_FIELDS = "FIELDS", KEY_TITLE = "TITLE", KEY_NEXT = "NEXT", KEY_BACK = "BACK";
    String KEY_F_NAME = "F_NAME", KEY_F_ALIAS = "F_ALIAS", KEY_F_VIEW = "F_VIEW", KEY_F_VALUE = "F_VALUE", KEY_F_CODE = "F_CODE";
    String KEY_F_OPTION = "F_OPTION", KEY_OPTION_REQUIRED = "REQUIRED", KEY_OPTION_ERROR = "ERROR";
    String KEY_F_LIST = "F_LIST";
    String KEY_F_CHECK = "F_CHECK", KEY_CHECK_KEY = "CHECK_KEY", KEY_CHECK_TEXT = "CHECK_TEXT", KEY_CHECK_VALUE = "CHECK_VALUE";
    String KEY_F_RADIO = "F_RADIO", KEY_RADIO_KEY = "RADIO_KEY", KEY_RADIO_TEXT = "RADIO_TEXT";
    String KEY_F_MAX = "F_MAX", KEY_F_MIN = "F_MIN";
    /**
     * Control type names are compared ignoring case, so "edittext" in F_VIEW also matches.
     */
    String KEY_CONTROL_EDITTEXT = "EditText", KEY_CONTROL_EDITVIEW = "EditView", KEY_CONTROL_LISTVIEW = "ListView", KEY_CONTROL_DATEVIEW = "DateView", KEY_CONTROL_TIMEVIEW = "TimeView";
    String KEY_CONTROL_CHECKBOX = "CheckBox", KEY_CONTROL_RADIOBOX ="RadioBox", KEY_CONTROL_AUTOTEXT = "AutoText", KEY_CONTROL_MULTIAUTOTEXT = "MultiAutoText";
    String KEY_CONTROL_NUMBERVIEW = "NumberView", KEY_CONTROL_RATINGVIEW = "RatingView", KEY_CONTROL_IMAGEVIEW = "ImageView";
    String KEY_CONTROL_GALLERYVIEW = "GalleryView", KEY_CONTROL_OTCVIEW = "OtcView";
    String KEY_CONTROL_GEOPOINT = "GeoPoint", KEY_CONTROL_GEOPOLYLINE = "GeoPolyline", KEY_CONTROL_GEOPOLYGON = "GeoPolygon";

    // Review data
    boolean _isReview = false;

    double _areaChange;

    // List control in step
    HashMap<String, EditText> _listEditText = new HashMap<>();
    HashMap<String, EditView> _listEditView = new HashMap<>();
    HashMap<String, Spinner> _listSpinner = new HashMap<>();
    HashMap<String, DateView> _listDateView = new HashMap<>();
    HashMap<String, com.velbedex.libs.FormWizard.Widget.TimeView> _listTimeView = new HashMap<>();
    HashMap<String, NumberView> _listNumberView = new HashMap<>();
    HashMap<String, CheckBox> _listCheckBox = new HashMap<>();
    HashMap<String, RadioGroup> _listRadioGroup = new HashMap<>();
    HashMap<String, AutoCompleteTextView> _listAutoText = new HashMap<>();
    HashMap<String, MultiAutoCompleteTextView> _listMultiAutoText = new HashMap<>();
    HashMap<String, RatingBar> _listRatingBar = new HashMap<>();
    /**
     * The picture, gallery, tree, point, polyline and polygon maps are keyed by F_CODE as a
     * string, not by F_NAME, because onActivityResult gets that code back as the request code and
     * finds the widget with it.
     */
    HashMap<String, PictureView> _listPictureView = new HashMap<>();
    HashMap<String, GalleryView> _listGalleryView = new HashMap<>();
    HashMap<String, OtcView> _listOtcView = new HashMap<>();
    HashMap<String, PointView> _listPointView = new HashMap<>();
    HashMap<String, PolylineView> _listPolylineView = new HashMap<>();
    HashMap<String, PolygonView> _listPolygonView = new HashMap<>();
    HashMap<String, ButtonView> _listButtonView = new HashMap<>();
    HashMap<String, TextView> _listTextView = new HashMap<>();

    // Geometry helpers
    SphericalUtils sphericalUtils = new SphericalUtils();
    PolyUtils polyUtils = new PolyUtils();
    MathUtils mathUtils = new MathUtils();

    /* --------------------------------- * Life Cycle Activity * --------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        // Init font icon
        Iconify.with(new MaterialModule()).with(new MaterialCommunityModule()).with(new MaterialCustomModule());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Apply font
        Global.getFontManagerApp().markAsIconContainer(findViewById(R.id.rootView), Global.getTypefaceApp(this));
        // Back icon
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.white).sizeDp(50));
        imgBack.setOnClickListener(this);

        if (getIntent().getExtras() != null) {
            // Config data
            try {
                // getString throws when the temp directory or database entry is missing, so both
                // are required config entries.
                _configDataObject = new JSONObject(getIntent().getExtras().getString(KEY_JSON_FORM_CONFIG));
                _configDirectoryTemp = _configDataObject.getString(KEY_CONFIG_DIRECTORY_TEMP);
                _configInfoDatabase = _configDataObject.getString(KEY_CONFIG_INFO_DATABASE);
                // Cập nhật lại file hình ảnh cũ.
                if(_configDataObject.has(KEY_CONFIG_INPUT_PHOTO_DATA)){
                    // The photo list is a JSON array stored as a string inside the config.
                    _photoArrayInput = new JSONArray(_configDataObject.getString(KEY_CONFIG_INPUT_PHOTO_DATA));
                }
            } catch (JSONException jex) {
                // Replaced with an empty object so the later has() checks on the config do not
                // fail on null.
                _configDataObject = new JSONObject();
                onAlert(getResources().getString(R.string.form_error_config), R.color.alert_danger, true);
            }
            // Wizard
            _wizardUltis = new WizardUtils();
            // Header
            _txtStepTitle = (TextView) findViewById(R.id.txtStepTitle);
            // Button
            _btnNext = (RippleView) findViewById(R.id.btnNext);
            _btnNext.setCompoundDrawables(null, null, new IconDrawable(this, MaterialIcons.md_keyboard_arrow_right).colorRes(R.color.green_500).sizeDp(40), null);
            _btnNext.setOnClickListener(this);

            _btnPrevious = (RippleView) findViewById(R.id.btnPrevious);
            _btnPrevious.setCompoundDrawables(new IconDrawable(this, MaterialIcons.md_keyboard_arrow_left).colorRes(R.color.green_500).sizeDp(40), null, null, null);
            _btnPrevious.setOnClickListener(this);
            // Body
            _layoutStep = (LinearLayout) findViewById(R.id.layoutStep);
            _scrollContent = (ScrollView) findViewById(R.id.scrollContent);
            // Run
            try {
                _jsonForm = new JSONObject(getIntent().getExtras().getString(KEY_JSON_FORM_INPUT));
                // Title of form
                if (_jsonForm.has(KEY_FORM_TITLE))
                    ((TextView) findViewById(R.id.txtFormTitle)).setText(_jsonForm.getString(KEY_FORM_TITLE));
                // Current step
                if (_jsonForm.has(KEY_START)) {
                    _stepCurrentKey = _jsonForm.getString(KEY_START);
                    if (_jsonForm.has(_stepCurrentKey)) {
                        _stepCurrent = _jsonForm.getJSONObject(_stepCurrentKey);
                        // Title of step
                        if (_stepCurrent.has(KEY_TITLE))
                            _txtStepTitle.setText(_stepCurrent.getString(KEY_TITLE));
                        // Previous
                        if (!_stepCurrent.has(KEY_BACK))
                            findViewById(R.id.btnPrevious).setVisibility(View.GONE);
                        // Next
                        if (_stepCurrent.has(KEY_NEXT)) {
                            _btnNext.setText(getResources().getText(R.string.form_next));
                            _btnNext.setTextColor(ContextCompat.getColor(this, R.color.green_500));
                            _btnNext.setRippleColor(ContextCompat.getColor(this, R.color.green_500), 0.8f);
                            _btnNext.setCompoundDrawables(null, null, new IconDrawable(this, MaterialIcons.md_keyboard_arrow_right).colorRes(R.color.green_500).sizeDp(40), null);
                        } else {
                            _btnNext.setText(getResources().getText(R.string.form_review));
                            _btnNext.setTextColor(ContextCompat.getColor(this, R.color.white));
                            _btnNext.setBackgroundResource(R.drawable.bg_button_review);
                            _btnNext.setRippleColor(ContextCompat.getColor(this, R.color.white), 0.8f);
                            _btnNext.setCompoundDrawables(null, null, new IconDrawable(this, MaterialIcons.md_keyboard_arrow_right).colorRes(R.color.white).sizeDp(40), null);
                        }
                        // List control
                        if (_stepCurrent.has(KEY_FIELDS)) {
                            JSONArray arrayJson = _stepCurrent.getJSONArray(KEY_FIELDS);
                            for (int i = 0; i < arrayJson.length(); i++) {
                                // A JSONException from any field stops building the step and
                                // closes the activity through the alert below.
                                onInit(_layoutStep, arrayJson.getJSONObject(i));
                            }
                        } else {
                            onAlert(getResources().getString(R.string.form_error_format), R.color.alert_danger, true);
                        }
                    } else {
                        onAlert(getResources().getString(R.string.form_error_format), R.color.alert_danger, true);
                    }
                } else {
                    onAlert(getResources().getString(R.string.form_error_format), R.color.alert_danger, true);
                }
            } catch (JSONException ex) {
                onAlert(getResources().getString(R.string.form_error_format) + "\n\n" + ex.getMessage(), R.color.alert_danger, true);
            }
        } else {
            onAlert(getResources().getString(R.string.form_error_format), R.color.alert_danger, true);
        }
    } // End onCreate(...)

    /* --------------------------------- * Exit Activity * --------------------------------- */
    @Override
    public void onBackPressed() {
        onExit();
    }

    /* --------------------------------- * Events * --------------------------------- */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext) {
            try {
                onNext();
            } catch (JSONException jex) {
                onAlert(getResources().getString(R.string.form_error_format) + "\n\n" + jex.getMessage(), R.color.alert_danger, true);
            }
            return;
        }

        if (v.getId() == R.id.btnPrevious) {
            try {
                onPrevious();
            } catch (JSONException jex) {
                onAlert(getResources().getString(R.string.form_error_format) + "\n\n" + jex.getMessage(), R.color.alert_danger, true);
            }
            return;
        }

        if (v.getId() == R.id.imgBack) {
            onExit();
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Xử lý trường hợp này là chọn hình ảnh.
            if(requestCode < 1000){

                // The camera writes to the shared static _configPhotoPath. If no file exists
                // there, only a warning is shown and the widget is left as it was.
                if(!new File(_configPhotoPath).exists()){
                    onAlert(getResources().getString(R.string.form_browser_photo_error), R.color.alert_warning, false);
                }else {
                    // requestCode - CODE_CAPTURE gives back the F_CODE used as the map key. For
                    // example, with F_CODE 7 the request code is CODE_CAPTURE + 7. The path is
                    // cleared only when a matching widget took it.
                    if(_listPictureView.get(String.valueOf(requestCode-PictureView.CODE_CAPTURE)) != null) {
                        _listPictureView.get(String.valueOf(requestCode-PictureView.CODE_CAPTURE)).setPathPhoto(_configPhotoPath);
                        _configPhotoPath = "";
                    }
                }
                return;
            }

            if (requestCode > 1000) {
                // The picker returns a content Uri, which is resolved to a file path through the
                // MediaStore DATA column. The cursor is closed in the finally block even when the
                // column is absent. A null path ends in a warning, and the widget is not touched.
                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                String imagePath = null;
                try {
                    if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0)
                        imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                } finally {
                    if (cursor != null) cursor.close();
                }
                if (imagePath == null) { // the picker's app gives no file for it
                    onAlert(getResources().getString(R.string.form_browser_photo_error), R.color.alert_warning, false);
                    return;
                }
                if(_listPictureView.get(String.valueOf(requestCode-PictureView.CODE_PICKER)) != null)
                    _listPictureView.get(String.valueOf(requestCode-PictureView.CODE_PICKER)).setPathPhoto(imagePath);
            }
            return;
        }

        // The sub-activity results below use the field's F_CODE itself as the request code,
        // without an offset. A result for a code with no widget in the map is ignored.
        if (resultCode == Activity_Gallery.RESULT_CODE_PHOTOS) {
            ArrayList<String> result = data.getStringArrayListExtra(Activity_Gallery.RESULT_KEY_PHOTOS_OUTPUT);
            if(_listGalleryView.get(String.valueOf(requestCode)) != null)
                _listGalleryView.get(String.valueOf(requestCode)).setPhotoList(result);
            return;
        }
        
        if (resultCode == Activity_Trees.RESULT_CODE_OUTPUT) {
            OtcView otcView = _listOtcView.get(String.valueOf(requestCode));
            if(otcView != null){
                try {
                    // The tree result arrives as a JSON array string. A parse failure is only
                    // logged, and the widget keeps its previous trees.
                    otcView.setArrayValue(new JSONArray(data.getStringExtra(Activity_Trees.RESULT_KEY_OUTPUT)));
                }catch (Exception ex){ ex.printStackTrace(); }
            }
            return;
        }

        if (resultCode == Activity_Point.RESULT_CODE_GEOPOINT) {
            GeoObject objOutput = (GeoObject) data.getSerializableExtra("POINT_OUTPUT");
            PointView pointView = _listPointView.get(String.valueOf(requestCode));
            if(pointView != null){
                pointView.setInfo(objOutput.toString());
                // The altitude of the recorded point is truncated to a whole number and copied
                // into the "do_cao" EditView, if one exists. For example, 152.9 becomes "152".
                if(_listEditView.get("do_cao") != null) _listEditView.get("do_cao").setText(String.valueOf((int)objOutput.getAlt()));
            }
            return;
        }

        if (resultCode == Activity_Polyline.RESULT_CODE_GEOPOLYLINE) {
            String result = data.getStringExtra("DATA_OUTPUT");
            PolylineView polylineView = _listPolylineView.get(String.valueOf(requestCode));
            if(polylineView != null)
                polylineView.setData(result);
            return;
        }

        if (resultCode == Activity_Polygon.RESULT_CODE_GEOPOLYGON) {
            String result = data.getStringExtra("DATA_OUTPUT");
            PolygonView polygonView = _listPolygonView.get(String.valueOf(requestCode));
            if(polygonView != null)
                polygonView.setData(result);
            return;
        }
    }

    /* ---------------------------------------------------------------------------- *
     *                             STRUCTURE FORM WIZARD
     * ---------------------------------------------------------------------------- */
    public void onInit(LinearLayout layoutStep, JSONObject controlJson) throws JSONException {
        // Label title
        if (controlJson.has(KEY_F_ALIAS)){
            // Labels are registered under F_NAME so onVisibility can hide a label together with
            // its field.
            TextView textView = _wizardUltis.addLabel(this,controlJson.getString(KEY_F_NAME), controlJson.getString(KEY_F_ALIAS), layoutStep);
            _listTextView.put(controlJson.getString(KEY_F_NAME), textView);
        }else{
            TextView textView =_wizardUltis.addLabel(this, controlJson.getString(KEY_F_NAME), "...", layoutStep);
            _listTextView.put(controlJson.getString(KEY_F_NAME), textView);
        }
        // Step
        if (controlJson.has(KEY_F_VIEW)) {
            String control = controlJson.getString(KEY_F_VIEW);
            // Separate ifs rather than else-ifs. The control names differ, so at most one branch
            // matches. An unknown F_VIEW leaves only the label.
            if (control.toLowerCase().equals(KEY_CONTROL_EDITTEXT.toLowerCase())) {
                EditText editText = _wizardUltis.addEditText(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getJSONObject(KEY_F_OPTION),
                        controlJson.getString(KEY_F_VALUE),
                        layoutStep);
                _listEditText.put(controlJson.getString(KEY_F_NAME), editText);
                // Custom config for field
                onCustomConfig(editText, controlJson, layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_EDITVIEW.toLowerCase())) {
                EditView editView = _wizardUltis.addEditView(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getJSONObject(KEY_F_OPTION),
                        controlJson.getString(KEY_F_VALUE),
                        layoutStep);
                _listEditView.put(controlJson.getString(KEY_F_NAME), editView);
                // Custom config for field
                onCustomConfig(editView, controlJson, layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_LISTVIEW.toLowerCase())) {
                Spinner spinner = _wizardUltis.addSpinner(this,
                        controlJson.getString(KEY_F_NAME),
                        _wizardUltis.getDataList(controlJson.getJSONArray(KEY_F_LIST)),
                        controlJson.getString(KEY_F_VALUE),
                        layoutStep);
                _listSpinner.put(controlJson.getString(KEY_F_NAME), spinner);
                // Custom config for field
                onCustomConfig(spinner, controlJson, layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_DATEVIEW.toLowerCase())) {
                DateView dateView = _wizardUltis.addDateView(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getString(KEY_F_VALUE),
                        controlJson.getString(KEY_F_ALIAS),
                        layoutStep);
                _listDateView.put(controlJson.getString(KEY_F_NAME), dateView);
                // Custom config for field
                onCustomConfig(dateView, controlJson, layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_TIMEVIEW.toLowerCase())) {
                com.velbedex.libs.FormWizard.Widget.TimeView timeView = _wizardUltis.addTimeView(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getString(KEY_F_VALUE),
                        controlJson.getString(KEY_F_ALIAS),
                        layoutStep);
                _listTimeView.put(controlJson.getString(KEY_F_NAME), timeView);
                // Custom config for field
                onCustomConfig(timeView, controlJson, layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_NUMBERVIEW.toLowerCase())) {
                NumberView numberView = _wizardUltis.addNumberView(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getString(KEY_F_VALUE),
                        controlJson.getInt(KEY_F_MIN),
                        controlJson.getInt(KEY_F_MAX),
                        controlJson.getString(KEY_F_ALIAS),
                        layoutStep);
                _listNumberView.put(controlJson.getString(KEY_F_NAME), numberView);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_CHECKBOX.toLowerCase())) {
                JSONArray arrayJson = controlJson.getJSONArray(KEY_F_CHECK);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject objectJson = arrayJson.getJSONObject(i);
                    // Each check box is keyed by F_NAME + CHECK_KEY, so F_NAME "tools" with key
                    // "a" gives "toolsa". onSaveStep rebuilds the same key.
                    CheckBox checkBox = _wizardUltis.addCheckBox(this,
                            controlJson.getString(KEY_F_NAME) + objectJson.getString(KEY_CHECK_KEY),
                            objectJson.getString(KEY_CHECK_TEXT),
                            objectJson.getBoolean(KEY_CHECK_VALUE),
                            layoutStep);
                    _listCheckBox.put(controlJson.getString(KEY_F_NAME) + objectJson.getString(KEY_CHECK_KEY), checkBox);
                }
            }
            if (control.toLowerCase().equals(KEY_CONTROL_RADIOBOX.toLowerCase())) {
                RadioGroup radioGroup = _wizardUltis.addRadioBox(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getString(KEY_F_VALUE),
                        controlJson.getJSONArray(KEY_F_RADIO),
                        layoutStep);
                _listRadioGroup.put(controlJson.getString(KEY_F_NAME), radioGroup);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_AUTOTEXT.toLowerCase())) {
                AutoCompleteTextView autoCompleteTextView = _wizardUltis.addAutoText(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getJSONObject(KEY_F_OPTION),
                        _wizardUltis.getDataList(controlJson.getJSONArray(KEY_F_LIST)),
                        controlJson.getString(KEY_F_VALUE),
                        layoutStep);
                _listAutoText.put(controlJson.getString(KEY_F_NAME), autoCompleteTextView);
                // Custom config for field
                onCustomConfig(autoCompleteTextView, controlJson, layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_MULTIAUTOTEXT.toLowerCase())) {
                ArrayList<String> list = new ArrayList<>();
                if(controlJson.getString(KEY_F_NAME).toLowerCase().equals("species") || controlJson.getString(KEY_F_NAME).toLowerCase().equals("species")){
                    // For a field named "species", whatever its case, the options come from the
                    // tree list in the config database instead of F_LIST.
                    SQLiteDatabase db = new DatabaseUtils().getDatabase(_configInfoDatabase);
                    list = new DatabaseUtils().getAllTree(db);
                }else {
                    list = _wizardUltis.getDataList(controlJson.getJSONArray(KEY_F_LIST));
                }
                
                MultiAutoCompleteTextView textView = _wizardUltis.addMultiAutoText(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getJSONObject(KEY_F_OPTION),
                        list,
                        controlJson.getString(KEY_F_VALUE),
                        layoutStep);
                _listMultiAutoText.put(controlJson.getString(KEY_F_NAME), textView);
                // Custom config for field
                onCustomConfig(textView, controlJson, layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_RATINGVIEW.toLowerCase())) {
                RatingBar ratingBar = _wizardUltis.addRatingView(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getString(KEY_F_VALUE),
                        layoutStep);
                _listRatingBar.put(controlJson.getString(KEY_F_NAME), ratingBar);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_IMAGEVIEW.toLowerCase())) {
                PictureView pictureView = _wizardUltis.addPictureView(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getJSONObject(KEY_F_OPTION),
                        controlJson.getString(KEY_F_VALUE),
                        controlJson.getInt(KEY_F_CODE),
                        _configDirectoryTemp,
                        layoutStep);
                _listPictureView.put(controlJson.getString(KEY_F_CODE), pictureView);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_GALLERYVIEW.toLowerCase())) {
                // A gallery's F_VALUE is a JSON array of photo paths, not a string.
                JSONArray arrayJson = controlJson.getJSONArray(KEY_F_VALUE);
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < arrayJson.length(); i++) {
                    list.add(arrayJson.getString(i));
                }

                String alias = "...";
                if(controlJson.has(KEY_F_ALIAS))
                    alias = controlJson.getString(KEY_F_ALIAS);
                GalleryView galleryView = _wizardUltis.addGalleryView(this,
                        controlJson.getString(KEY_F_NAME),
                        alias,
                        controlJson.getJSONObject(KEY_F_OPTION),
                        list,
                        controlJson.getInt(KEY_F_CODE),
                        _configDirectoryTemp,
                        layoutStep);
                _listGalleryView.put(controlJson.getString(KEY_F_CODE), galleryView);

                // Custom config for field
                onCustomConfig(galleryView, controlJson, layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_OTCVIEW.toLowerCase())) {
                JSONArray arrayJson = controlJson.getJSONArray(KEY_F_VALUE);
                String alias = "...";
                if(controlJson.has(KEY_F_ALIAS))
                    alias = controlJson.getString(KEY_F_ALIAS);
                OtcView otcView = _wizardUltis.addOtcView(this,
                        controlJson.getString(KEY_F_NAME),
                        alias,
                        controlJson.getJSONObject(KEY_F_OPTION),
                        arrayJson,
                        controlJson.getInt(KEY_F_CODE),
                        layoutStep);
                _listOtcView.put(controlJson.getString(KEY_F_CODE), otcView);

                // Custom config for field
                onCustomConfig(otcView, controlJson, layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_GEOPOINT.toLowerCase())) {
                PointView pointView = _wizardUltis.addGeoPointView(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getJSONObject(KEY_F_OPTION),
                        controlJson.getString(KEY_F_VALUE),
                        controlJson.getString(KEY_F_ALIAS),
                        controlJson.getInt(KEY_F_CODE),
                        layoutStep);
                _listPointView.put(controlJson.getString(KEY_F_CODE), pointView);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_GEOPOLYLINE.toLowerCase())) {
                PolylineView polylineView = _wizardUltis.addGeoPolylineView(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getJSONObject(KEY_F_OPTION),
                        controlJson.getString(KEY_F_VALUE),
                        controlJson.getString(KEY_F_ALIAS),
                        controlJson.getInt(KEY_F_CODE),
                        layoutStep);
                _listPolylineView.put(controlJson.getString(KEY_F_CODE), polylineView);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_GEOPOLYGON.toLowerCase())) {
                PolygonView polygonView = _wizardUltis.addGeoPolygonView(this,
                        controlJson.getString(KEY_F_NAME),
                        controlJson.getJSONObject(KEY_F_OPTION),
                        controlJson.getString(KEY_F_VALUE),
                        controlJson.getString(KEY_F_ALIAS),
                        controlJson.getInt(KEY_F_CODE),
                        layoutStep);
                _listPolygonView.put(controlJson.getString(KEY_F_CODE), polygonView);
                // Custom config for field
                onCustomConfig(polygonView, controlJson, layoutStep);
            }
        }
        // Custom config for the step by form type
        onCustomInitCustomStep(controlJson);
        // Apply font style
        Global.getFontManagerApp().markAsIconContainer(layoutStep, Global.getTypefaceApp(this));
        // Scroll view content
        onScrollContent();
    }

    /**
     * In review mode Next only asks to confirm finishing. Otherwise the step must pass onCheck,
     * and it is saved before its widgets are replaced, because onSaveStep reads them from the maps
     * that onInit then overwrites. With no NEXT, the review of all steps is shown.
     */
    public void onNext() throws JSONException {
        if (_isReview) {
            onReviewAlert();
            return;
        }

        if (onCheck()) {
            // Save data input and db
            onSaveStep();
            if (_stepCurrent.has(KEY_NEXT)) {
                _stepCurrentKey = _stepCurrent.getString(KEY_NEXT);
                // getJSONObject throws when NEXT names a step that is not in the form. onClick
                // shows that error in an alert that closes the activity.
                _stepCurrent = _jsonForm.getJSONObject(_stepCurrentKey);
                // Title of step
                if (_stepCurrent.has(KEY_TITLE)) {
                    _txtStepTitle.setText(_stepCurrent.getString(KEY_TITLE));
                }
                // Next
                if (_stepCurrent.has(KEY_NEXT)) {
                    _btnNext.setText(getResources().getText(R.string.form_next));
                    _btnNext.setTextColor(ContextCompat.getColor(this, R.color.green_500));
                    _btnNext.setBackgroundResource(R.drawable.bg_button_ripple);
                    _btnNext.setRippleColor(ContextCompat.getColor(this, R.color.green_500), 0.8f);
                    _btnNext.setCompoundDrawables(null, null, new IconDrawable(this, MaterialIcons.md_keyboard_arrow_right).colorRes(R.color.green_500).sizeDp(40), null);
                } else {
                    _btnNext.setText(getResources().getText(R.string.form_review));
                    _btnNext.setTextColor(ContextCompat.getColor(this, R.color.white));
                    _btnNext.setBackgroundResource(R.drawable.bg_button_review);
                    _btnNext.setRippleColor(ContextCompat.getColor(this, R.color.white), 0.8f);
                    _btnNext.setCompoundDrawables(null, null, new IconDrawable(this, MaterialIcons.md_keyboard_arrow_right).colorRes(R.color.white).sizeDp(40), null);
                }
                if (_stepCurrent.has(KEY_BACK)) {
                    // Moving forward only shows Previous. It never hides it, because the earlier
                    // step was left by this same button.
                    findViewById(R.id.btnPrevious).setVisibility(View.VISIBLE);
                }
                // Clear views
                onClearViews();
                // List control
                if (_stepCurrent.has(KEY_FIELDS)) {
                    JSONArray arrayJson = _stepCurrent.getJSONArray(KEY_FIELDS);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        onInit(_layoutStep, arrayJson.getJSONObject(i));
                    }
                } else {
                    onAlert(getResources().getString(R.string.form_error_format) + "\n\n\"" + _stepCurrent.getString(KEY_TITLE) + "\"", R.color.alert_danger, false);
                }
            } else {
                _txtStepTitle.setText(getResources().getString(R.string.form_review_title));
                onReviewData();
            }
            // Hide keyboard
            _wizardUltis.hideKeyboard(this);
        }
    }

    /**
     * Saves first, so the values entered on this step are rebuilt from F_VALUE when it is shown
     * again. A step without BACK changes nothing else, and that includes a last step shown in
     * review. Leaving review rebuilds the same last step instead of moving back.
     */
    public void onPrevious() throws JSONException {
        onSaveStep();
        if (!_stepCurrent.has(KEY_BACK))
            return;
        if (_isReview) {
            _isReview = false;
        } else {
            _stepCurrentKey = _stepCurrent.getString(KEY_BACK);
            _stepCurrent = _jsonForm.getJSONObject(_stepCurrentKey);
        }

        // Title of step
        if (_stepCurrent.has(KEY_TITLE))
            _txtStepTitle.setText(_stepCurrent.getString(KEY_TITLE));
        // Next
        if (_stepCurrent.has(KEY_NEXT)) {
            _btnNext.setText(getResources().getText(R.string.form_next));
            _btnNext.setTextColor(ContextCompat.getColor(this, R.color.green_500));
            _btnNext.setBackgroundResource(R.drawable.bg_button_ripple);
            _btnNext.setRippleColor(ContextCompat.getColor(this, R.color.green_500), 0.8f);
            _btnNext.setCompoundDrawables(null, null, new IconDrawable(this, MaterialIcons.md_keyboard_arrow_right).colorRes(R.color.green_500).sizeDp(40), null);
        } else {
            _btnNext.setText(getResources().getText(R.string.form_review));
            _btnNext.setTextColor(ContextCompat.getColor(this, R.color.white));
            _btnNext.setBackgroundResource(R.drawable.bg_button_review);
            _btnNext.setRippleColor(ContextCompat.getColor(this, R.color.white), 0.8f);
            _btnNext.setCompoundDrawables(null, null, new IconDrawable(this, MaterialIcons.md_keyboard_arrow_right).colorRes(R.color.white).sizeDp(40), null);
        }
        // Previous
        if (_stepCurrent.has(KEY_BACK)) {
            _btnPrevious.setText(getResources().getText(R.string.form_previous));
            _btnPrevious.setTextColor(ContextCompat.getColor(this, R.color.green_500));
        } else {
            findViewById(R.id.btnPrevious).setVisibility(View.GONE);
        }
        // Previous
        if (_stepCurrent.has(KEY_BACK)) {
            findViewById(R.id.btnPrevious).setVisibility(View.VISIBLE);
        }
        // Clear views
        onClearViews();
        // List control
        if (_stepCurrent.has(KEY_FIELDS)) {
            JSONArray arrayJson = _stepCurrent.getJSONArray(KEY_FIELDS);
            for (int i = 0; i < arrayJson.length(); i++) {
                onInit(_layoutStep, arrayJson.getJSONObject(i));
            }
        } else {
            onAlert(getResources().getString(R.string.form_error_format) + "\n\n\"" + _stepCurrent.getString(KEY_TITLE) + "\"", R.color.alert_danger, false);
        }
        // Hide keyboard
        _wizardUltis.hideKeyboard(this);
    }

    /**
     * Copies the values of the current step's widgets back into its field objects, in F_VALUE, or
     * CHECK_VALUE for check boxes, then stores the step in _jsonForm. A field whose widget is not
     * in its map keeps its old value. A field whose widget is not VISIBLE (GONE or INVISIBLE) is
     * saved as "" or 0, so hidden input does not reach the output.
     */
    public void onSaveStep() throws JSONException {
        JSONArray arrayJson = _stepCurrent.getJSONArray(KEY_FIELDS);
        for (int i = 0; i < arrayJson.length(); i++) {
            JSONObject objectJson = arrayJson.getJSONObject(i);
            if (objectJson.has(KEY_F_VIEW)) {
                String control = objectJson.getString(KEY_F_VIEW);
                if (control.toLowerCase().equals(KEY_CONTROL_EDITTEXT.toLowerCase())) {
                    EditText editText = _listEditText.get(objectJson.getString(KEY_F_NAME));
                    if(editText != null) {
                        if (editText.getVisibility() == View.VISIBLE){
                            objectJson.put(KEY_F_VALUE, editText.getText().toString().trim());
                        }else{
                            objectJson.put(KEY_F_VALUE, "");
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_EDITVIEW.toLowerCase())) {
                    EditView editView =_listEditView.get(objectJson.getString(KEY_F_NAME));
                    if(editView != null) {
                        if (editView.getVisibility() == View.VISIBLE){
                            // "country" is stored as plain text. Every other EditView stores its
                            // JSON data, which onInitReview and onCustomConfig later parse back by
                            // field name.
                            if(objectJson.getString(KEY_F_NAME).equals("country"))
                                objectJson.put(KEY_F_VALUE, editView.getText().toString());
                            else objectJson.put(KEY_F_VALUE, editView.getJsonData()); // Lưu JsonData()
                        }else{
                            objectJson.put(KEY_F_VALUE, "");
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_LISTVIEW.toLowerCase())) {
                    Spinner spinner =_listSpinner.get(objectJson.getString(KEY_F_NAME));
                    if(spinner != null) {
                        if (spinner.getVisibility() == View.VISIBLE){
                            objectJson.put(KEY_F_VALUE, spinner.getSelectedItem().toString());
                        }else{
                            // "survey_area" keeps its selection even when hidden, because the
                            // point form types hide it in onCustomInitCustomStep and its value
                            // must still be saved.
                            if(objectJson.getString(KEY_F_NAME).equals("survey_area"))
                                objectJson.put(KEY_F_VALUE, spinner.getSelectedItem().toString());
                            else objectJson.put(KEY_F_VALUE, "");
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_DATEVIEW.toLowerCase())) {
                    DateView dateView =_listDateView.get(objectJson.getString(KEY_F_NAME));
                    if(dateView != null) {
                        if (dateView.getVisibility() == View.VISIBLE){
                            objectJson.put(KEY_F_VALUE, dateView.getDateValueFormat());
                        }else{
                            objectJson.put(KEY_F_VALUE, "");
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_TIMEVIEW.toLowerCase())) {
                    com.velbedex.libs.FormWizard.Widget.TimeView timeView =_listTimeView.get(objectJson.getString(KEY_F_NAME));
                    if(timeView != null) {
                        if (timeView.getVisibility() == View.VISIBLE){
                            objectJson.put(KEY_F_VALUE, timeView.getText().toString());
                        }else{
                            objectJson.put(KEY_F_VALUE, "");
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_NUMBERVIEW.toLowerCase())) {
                    NumberView numberView =_listNumberView.get(objectJson.getString(KEY_F_NAME));
                    if(numberView != null) {
                        if (numberView.getVisibility() == View.VISIBLE){
                            // Empty text saves 0. Non-empty text must parse as an int or
                            // Integer.parseInt throws here.
                            objectJson.put(KEY_F_VALUE, numberView.getText().length() > 0 ? Integer.parseInt(numberView.getText().toString()) : 0);
                        }else{
                            objectJson.put(KEY_F_VALUE, 0);
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_CHECKBOX.toLowerCase())) {
                    JSONArray arrayValue = objectJson.getJSONArray(KEY_F_CHECK);
                    for (int j = 0; j < arrayValue.length(); j++) {
                        JSONObject objectValue = arrayValue.getJSONObject(j);
                        // Uses the same F_NAME + CHECK_KEY key that onInit stored the check box
                        // under.
                        CheckBox checkBox =_listCheckBox.get(objectJson.getString(KEY_F_NAME) + objectValue.getString(KEY_CHECK_KEY));
                        if(checkBox != null) {
                            objectValue.put(KEY_CHECK_VALUE, checkBox.isChecked());
                        }
                        arrayValue.put(j, objectValue);
                    }
                    objectJson.put(KEY_F_CHECK, arrayValue);
                } else if (control.toLowerCase().equals(KEY_CONTROL_RADIOBOX.toLowerCase())) {
                    RadioGroup radioGroup =_listRadioGroup.get(objectJson.getString(KEY_F_NAME));
                    if(radioGroup != null) {
                        // The value saved is the tag of the checked RadioButton. When none is
                        // checked, F_VALUE is left unchanged.
                        for (int s = 0; s < radioGroup.getChildCount(); s++) {
                            View view = radioGroup.getChildAt(s);
                            if (view instanceof RadioButton) {
                                RadioButton radioButton = (RadioButton) view;
                                if (radioButton.isChecked()) {
                                    String key = (String) radioButton.getTag();
                                    objectJson.put(KEY_F_VALUE, key);
                                }
                            }
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_AUTOTEXT.toLowerCase())) {
                    AutoCompleteTextView textView =_listAutoText.get(objectJson.getString(KEY_F_NAME));
                    if(textView != null) {
                        if (textView.getVisibility() == View.VISIBLE){
                            objectJson.put(KEY_F_VALUE, textView.getText().toString());
                        }else{
                            objectJson.put(KEY_F_VALUE, "");
                        }

                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_MULTIAUTOTEXT.toLowerCase())) {
                    MultiAutoCompleteTextView textView =_listMultiAutoText.get(objectJson.getString(KEY_F_NAME));
                    if(textView != null) {
                        if (textView.getVisibility() == View.VISIBLE){
                            objectJson.put(KEY_F_VALUE, textView.getText().toString());
                        }else{
                            objectJson.put(KEY_F_VALUE, "");
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_RATINGVIEW.toLowerCase())) {
                    RatingBar ratingBar =_listRatingBar.get(objectJson.getString(KEY_F_NAME));
                    if(ratingBar != null) {
                        // The rating is truncated to an int, so 3.5 stars is saved as 3.
                        objectJson.put(KEY_F_VALUE, (int)ratingBar.getRating());
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_IMAGEVIEW.toLowerCase())) {
                    PictureView pictureView =_listPictureView.get(objectJson.getString(KEY_F_CODE));
                    if(pictureView != null) {
                        objectJson.put(KEY_F_VALUE, pictureView.getPathPhoto());
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_GALLERYVIEW.toLowerCase())) {
                    GalleryView galleryView = _listGalleryView.get(objectJson.getString(KEY_F_CODE));
                    if(galleryView != null){
                        objectJson.put(KEY_F_VALUE, galleryView.getJSONPhotos());
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_OTCVIEW.toLowerCase())) {
                    OtcView otcView = _listOtcView.get(objectJson.getString(KEY_F_CODE));
                    if(otcView != null){
                        objectJson.put(KEY_F_VALUE, otcView.getTreeValue());
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_GEOPOINT.toLowerCase())) {
                    PointView geoView = _listPointView.get(objectJson.getString(KEY_F_CODE));
                    if(geoView != null){
                        objectJson.put(KEY_F_VALUE, geoView.toValue());
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_GEOPOLYLINE.toLowerCase())) {
                    PolylineView geoView = _listPolylineView.get(objectJson.getString(KEY_F_CODE));
                    if(geoView != null){
                        objectJson.put(KEY_F_VALUE, geoView.getData());
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_GEOPOLYGON.toLowerCase())) {
                    PolygonView geoView = _listPolygonView.get(objectJson.getString(KEY_F_CODE));
                    if(geoView != null){
                        objectJson.put(KEY_F_VALUE, geoView.getData());
                    }
                }
            }
            // The field objects are the same instances held by the step. These puts re-store them
            // explicitly so _jsonForm ends up holding this step's new values.
            arrayJson.put(i, objectJson);
        }
        // Save data input
        _stepCurrent.put(KEY_FIELDS, arrayJson);
        _jsonForm.put(_stepCurrentKey, _stepCurrent);
    } // End onSaveStep(...)

    /**
     * Checks the required fields in their F_FIELDS order. The first failure marks that widget,
     * shows the error text from F_OPTION and returns false. Every type checked here must have
     * F_OPTION with REQUIRED, or getJSONObject/getBoolean throws. When all pass, the result of
     * onCustomCheck decides.
     */
    public boolean onCheck() throws JSONException {
        JSONArray arrayJson = _stepCurrent.getJSONArray(KEY_FIELDS);
        for (int i = 0; i < arrayJson.length(); i++) {
            JSONObject objectJson = arrayJson.getJSONObject(i);
            if (objectJson.has(KEY_F_VIEW)) {
                // Step
                String control = objectJson.getString(KEY_F_VIEW);
                if (control.toLowerCase().equals(KEY_CONTROL_EDITTEXT.toLowerCase())) {
                    JSONObject optionJson = objectJson.getJSONObject(KEY_F_OPTION);
                    if (optionJson.getBoolean(KEY_OPTION_REQUIRED)) {
                        EditText editText = _listEditText.get(objectJson.getString(KEY_F_NAME));
                        if(editText != null){
                            // A hidden EditText or EditView is never required. The AutoText and
                            // MultiAutoText checks below do not look at visibility.
                            if(editText.getVisibility() == View.VISIBLE){
                                if (editText.getText().toString().trim().length() == 0) {
                                    // Replaces text made only of whitespace with "" before the
                                    // error is shown.
                                    editText.setText("");
                                    editText.setError(optionJson.getString(KEY_OPTION_ERROR));
                                    editText.requestFocus();
                                    onMessage(optionJson.getString(KEY_OPTION_ERROR), AppMsg.STYLE_DANGER_MEDIUM);
                                    return false;
                                }
                            }
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_EDITVIEW.toLowerCase())) {
                    JSONObject optionJson = objectJson.getJSONObject(KEY_F_OPTION);
                    if (optionJson.getBoolean(KEY_OPTION_REQUIRED)) {
                        EditView editView = _listEditView.get(objectJson.getString(KEY_F_NAME));
                        if(editView != null) {
                            if(editView.getVisibility() == View.VISIBLE){
                                if (editView.getText().toString().trim().length() == 0) {
                                    editView.setText("");
                                    editView.setError(optionJson.getString(KEY_OPTION_ERROR));
                                    editView.requestFocus();
                                    onMessage(optionJson.getString(KEY_OPTION_ERROR), AppMsg.STYLE_DANGER_MEDIUM);
                                    return false;
                                }
                            }
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_AUTOTEXT.toLowerCase())) {
                    JSONObject optionJson = objectJson.getJSONObject(KEY_F_OPTION);
                    if (optionJson.getBoolean(KEY_OPTION_REQUIRED)) {
                        AutoCompleteTextView textView = _listAutoText.get(objectJson.getString(KEY_F_NAME));
                        if(textView != null) {
                            if (textView.getText().toString().trim().length() == 0) {
                                textView.setText("");
                                textView.setError(optionJson.getString(KEY_OPTION_ERROR));
                                textView.requestFocus();
                                onMessage(optionJson.getString(KEY_OPTION_ERROR), AppMsg.STYLE_DANGER_MEDIUM);
                                return false;
                            }
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_MULTIAUTOTEXT.toLowerCase())) {
                    JSONObject optionJson = objectJson.getJSONObject(KEY_F_OPTION);
                    if (optionJson.getBoolean(KEY_OPTION_REQUIRED)) {
                        MultiAutoCompleteTextView textView = _listMultiAutoText.get(objectJson.getString(KEY_F_NAME));
                        if(textView != null) {
                            if (textView.getText().toString().trim().length() == 0) {
                                textView.setText("");
                                textView.setError(optionJson.getString(KEY_OPTION_ERROR));
                                textView.requestFocus();
                                onMessage(optionJson.getString(KEY_OPTION_ERROR), AppMsg.STYLE_DANGER_MEDIUM);
                                return false;
                            }
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_IMAGEVIEW.toLowerCase())) {
                    JSONObject optionJson = objectJson.getJSONObject(KEY_F_OPTION);
                    if (optionJson.getBoolean(KEY_OPTION_REQUIRED)) {
                        PictureView pictureView = _listPictureView.get(objectJson.getString(KEY_F_CODE));
                        if(pictureView != null) {
                            if (pictureView.getPathPhoto().trim().length() == 0) {
                                pictureView.getBtnBrowser().setError(optionJson.getString(KEY_OPTION_ERROR));
                                pictureView.getBtnCapture().setError(optionJson.getString(KEY_OPTION_ERROR));
                                onMessage(optionJson.getString(KEY_OPTION_ERROR), AppMsg.STYLE_DANGER_MEDIUM);
                                return false;
                            }
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_GALLERYVIEW.toLowerCase())) {
                    JSONObject optionJson = objectJson.getJSONObject(KEY_F_OPTION);
                    if (optionJson.getBoolean(KEY_OPTION_REQUIRED)) {
                        
                        GalleryView galleryView = _listGalleryView.get(objectJson.getString(KEY_F_CODE));
                        if(galleryView != null){
                            // The photo count must lie within F_MIN..F_MAX, both inclusive. With
                            // min 1 and max 5, counts of 0 or 6 fail and counts of 1 to 5 pass.
                            int min = objectJson.getInt(KEY_F_MIN);
                            int max = objectJson.getInt(KEY_F_MAX);
                            int count = galleryView.getPhotoList().size();
                            if (count < min || count > max) {
                                galleryView.getBtnView().setError(optionJson.getString(KEY_OPTION_ERROR));
                                onMessage(optionJson.getString(KEY_OPTION_ERROR), AppMsg.STYLE_DANGER_MEDIUM);
                                return false;
                            }
                        }
                    }
                } else if (control.toLowerCase().equals(KEY_CONTROL_OTCVIEW.toLowerCase())) {
                    JSONObject optionJson = objectJson.getJSONObject(KEY_F_OPTION);
                    if (optionJson.getBoolean(KEY_OPTION_REQUIRED)) {
                        OtcView otcView = _listOtcView.get(objectJson.getString(KEY_F_CODE));
                        if(otcView != null){
                            if (otcView.getTreeCount() == 0) {
                                otcView.getBtnManager().setError(optionJson.getString(KEY_OPTION_ERROR));
                                onMessage(optionJson.getString(KEY_OPTION_ERROR), AppMsg.STYLE_DANGER_MEDIUM);
                                return false;
                            }
                        }
                    }
                }else if (control.toLowerCase().equals(KEY_CONTROL_GEOPOINT.toLowerCase())) {
                    JSONObject optionJson = objectJson.getJSONObject(KEY_F_OPTION);
                    if (optionJson.getBoolean(KEY_OPTION_REQUIRED)) {
                        PointView geoView = _listPointView.get(objectJson.getString(KEY_F_CODE));
                        if(geoView != null){
                            if(geoView.toValue().trim().length() == 0){
                                geoView.getBtnRecord().setError(optionJson.getString(KEY_OPTION_ERROR));
                                onMessage(optionJson.getString(KEY_OPTION_ERROR), AppMsg.STYLE_DANGER_MEDIUM);
                                return false;
                            }
                        }
                    }
                }else if (control.toLowerCase().equals(KEY_CONTROL_GEOPOLYLINE.toLowerCase())) {
                    JSONObject optionJson = objectJson.getJSONObject(KEY_F_OPTION);
                    if (optionJson.getBoolean(KEY_OPTION_REQUIRED)) {
                        PolylineView geoView = _listPolylineView.get(objectJson.getString(KEY_F_CODE));
                        if(geoView != null){
                            if(geoView.getData().trim().length() == 0){
                                geoView.getBtnRecord().setError(optionJson.getString(KEY_OPTION_ERROR));
                                onMessage(optionJson.getString(KEY_OPTION_ERROR), AppMsg.STYLE_DANGER_MEDIUM);
                                return false;
                            }
                        }
                    }
                }else if (control.toLowerCase().equals(KEY_CONTROL_GEOPOLYGON.toLowerCase())) {
                    JSONObject optionJson = objectJson.getJSONObject(KEY_F_OPTION);
                    if (optionJson.getBoolean(KEY_OPTION_REQUIRED)) {
                        PolygonView geoView = _listPolygonView.get(objectJson.getString(KEY_F_CODE));
                        if(geoView != null){
                            if(geoView.getData().trim().length() == 0){
                                geoView.getBtnRecord().setError(optionJson.getString(KEY_OPTION_ERROR));
                                onMessage(optionJson.getString(KEY_OPTION_ERROR), AppMsg.STYLE_DANGER_MEDIUM);
                                return false;
                            }
                        }
                    }
                }
            }
        }
        // Custom check form
        return onCustomCheck();
    }

    /**
     * Adds a read-only row for a saved field, built from its stored JSON value rather than from
     * the widget. The one exception is DateView, which uses the widget's review format when the
     * widget is still in the map.
     */
    public void onInitReview(LinearLayout layoutStep, JSONObject controlJson) throws JSONException {
        // Label title
        if (controlJson.has(KEY_F_ALIAS)) {
            _wizardUltis.addLabelReview(this, controlJson.getString(KEY_F_ALIAS), layoutStep);
        }else{
            _wizardUltis.addLabelReview(this, "...", layoutStep);
        }

        // Step
        if (controlJson.has(KEY_F_VIEW)) {
            String control = controlJson.getString(KEY_F_VIEW);
            if (control.toLowerCase().equals(KEY_CONTROL_EDITTEXT.toLowerCase())) {
                _wizardUltis.addEditTextReview(this, controlJson.getString(KEY_F_VALUE), layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_EDITVIEW.toLowerCase())) {
                // Stored EditView values are JSON objects, decoded according to the field name to
                // get a display name. "country" is plain text. An unknown name or unreadable JSON
                // shows an empty row.
                String key = controlJson.getString(KEY_F_NAME).toLowerCase();
                String value = controlJson.getString(KEY_F_VALUE);
                try {
                    if(key.equals("country"))
                        value = controlJson.getString(KEY_F_VALUE);
                    else if(key.equals("province"))
                        value = ObjectProvince.fromJson(controlJson.getString(KEY_F_VALUE)).getProvince_name();
                    else if(key.equals("district"))
                        value = ObjectDistrict.fromJson(controlJson.getString(KEY_F_VALUE)).getDistrict_name();
                    else if(key.equals("commune"))
                        value = ObjectCommune.fromJson(controlJson.getString(KEY_F_VALUE)).getCommune_name();
                    else if(key.equals("village"))
                        value = ObjectVillage.fromJson(controlJson.getString(KEY_F_VALUE)).getVillage_name();
                    else if(key.equals("compartment"))
                        value = ObjectCompartment.fromJson(controlJson.getString(KEY_F_VALUE)).getCompartment_name();
                    else if(key.equals("sub_compartment"))
                        value = ObjectSubcompartment.fromJson(controlJson.getString(KEY_F_VALUE)).getSub_compartment_name();
                    else if(key.equals("forest_type_after_change")){
                        ObjectForestype objectForestype = ObjectForestype.fromJson(controlJson.getString(KEY_F_VALUE));
                        // The forest type is shown as "code - short name".
                        value = objectForestype.getLdlr_code() + " - " + objectForestype.getLdlr_name_short();
                    }
                    else value = "";
                    _wizardUltis.addEditTextReview(this, value, layoutStep);
                }catch (JSONException ex){
                    _wizardUltis.addEditTextReview(this, "", layoutStep);
                }
            }
            if (control.toLowerCase().equals(KEY_CONTROL_LISTVIEW.toLowerCase())) {
                _wizardUltis.addEditTextReview(this, controlJson.getString(KEY_F_VALUE), layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_DATEVIEW.toLowerCase())) {
                if (_listDateView.get(controlJson.getString(KEY_F_NAME)) != null) {
                    if (controlJson.getString(KEY_F_VALUE).trim().length() == 0){
                        _wizardUltis.addEditTextReview(this, controlJson.getString(KEY_F_VALUE), layoutStep);
                    }else{
                        _wizardUltis.addEditTextReview(this, _listDateView.get(controlJson.getString(KEY_F_NAME)).getDateValueReview(), layoutStep);
                    }
                } else {
                    _wizardUltis.addEditTextReview(this, controlJson.getString(KEY_F_VALUE), layoutStep);
                }
            }
            if (control.toLowerCase().equals(KEY_CONTROL_TIMEVIEW.toLowerCase())) {
                _wizardUltis.addEditTextReview(this, controlJson.getString(KEY_F_VALUE), layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_NUMBERVIEW.toLowerCase())) {
                _wizardUltis.addEditTextReview(this, controlJson.getString(KEY_F_VALUE), layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_CHECKBOX.toLowerCase())) {
                JSONArray arrayJson = controlJson.getJSONArray(KEY_F_CHECK);
                String value = "";
                // Each checked item's text is followed by ", ", so two checked items give "A, B, "
                // with a trailing separator.
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject objectJson = arrayJson.getJSONObject(i);
                    if (objectJson.getBoolean(KEY_CHECK_VALUE))
                        value += objectJson.getString(KEY_CHECK_TEXT) + ", ";
                }
                _wizardUltis.addEditTextReview(this, value, layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_RADIOBOX.toLowerCase())) {
                JSONArray arrayJson = controlJson.getJSONArray(KEY_F_RADIO);
                String value = controlJson.getString(KEY_F_VALUE);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject objectJson = arrayJson.getJSONObject(i);
                    // The saved key is matched against RADIO_KEY ignoring case. With no match no
                    // value row is added, and only the label shows.
                    if (objectJson.getString(KEY_RADIO_KEY).toLowerCase().equals(value.toLowerCase())) {
                        _wizardUltis.addEditTextReview(this, objectJson.getString(KEY_RADIO_TEXT), layoutStep);
                    }
                }
            }
            if (control.toLowerCase().equals(KEY_CONTROL_AUTOTEXT.toLowerCase())) {
                _wizardUltis.addEditTextReview(this, controlJson.getString(KEY_F_VALUE), layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_MULTIAUTOTEXT.toLowerCase())) {
                _wizardUltis.addEditTextReview(this, controlJson.getString(KEY_F_VALUE), layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_RATINGVIEW.toLowerCase())) {
                _wizardUltis.addEditTextReview(this, controlJson.getString(KEY_F_VALUE), layoutStep);
            }
            if (control.toLowerCase().equals(KEY_CONTROL_IMAGEVIEW.toLowerCase())) {
                if (controlJson.getString(KEY_F_VALUE).trim().length() == 0){
                    _wizardUltis.addEditTextReview(this, controlJson.getString(KEY_F_VALUE), layoutStep);
                }else{
                    _wizardUltis.addPictureReview(this, controlJson.getString(KEY_F_VALUE), layoutStep);
                }
            }
            if (control.toLowerCase().equals(KEY_CONTROL_GALLERYVIEW.toLowerCase())) {
                JSONArray arrayJson = controlJson.getJSONArray(KEY_F_VALUE);
                _wizardUltis.addGalleryReview(this, arrayJson, layoutStep);
            }

            if (control.toLowerCase().equals(KEY_CONTROL_OTCVIEW.toLowerCase())) {
                JSONArray arrayJson = controlJson.getJSONArray(KEY_F_VALUE);
                _wizardUltis.addOtcReview(this, "Tổng số cây đã đo: " + arrayJson.length(), layoutStep);
            }

            if (control.toLowerCase().equals(KEY_CONTROL_GEOPOINT.toLowerCase())) {
                // formValue may give null for a missing or unreadable value, and then the row
                // stays empty.
                GeoObject objOutput = new GeoObject().formValue(controlJson.getString(KEY_F_VALUE));
                String result = "";
                if(objOutput != null)
                    result = getResources().getString(R.string.prj_lat) + ": " + objOutput.getLat() + "\n" + getResources().getString(R.string.prj_lng) + ": " + objOutput.getLng() + "\n" + getResources().getString(R.string.prj_elevation) + ": " + (int)objOutput.getAlt();
                EditText value = _wizardUltis.addEditTextReview(this, result, layoutStep);
                value.setTextSize(13);
                value.setTextColor(ContextCompat.getColor(this, R.color.green_500));
                value.setLineSpacing(1.2f, 1.2f);
            }

            if (control.toLowerCase().equals(KEY_CONTROL_GEOPOLYLINE.toLowerCase())) {
                List path = new PolyUtils().decode(controlJson.getString(KEY_F_VALUE));
                String result = "";
                if(path.size() > 0)
                    result = getResources().getString(R.string.form_geometry_polyline_length) + ": " + new MathUtils().onDround((new SphericalUtils()).computeLength(path) / 1000, 1) + " (Km)\n" + getResources().getString(R.string.form_geometry_polygon_vertex) + ": "  + path.size();
                EditText value = _wizardUltis.addEditTextReview(this, result, layoutStep);
                value.setTextSize(13);
                value.setTextColor(ContextCompat.getColor(this, R.color.green_500));
                value.setLineSpacing(1.2f, 1.2f);
            }

            if (control.toLowerCase().equals(KEY_CONTROL_GEOPOLYGON.toLowerCase())) {
                List path = new PolyUtils().decode(controlJson.getString(KEY_F_VALUE));
                String result = "";
                if(path.size() > 0)
                    result =  getResources().getString(R.string.form_geometry_polygon_area) + ": " + new MathUtils().onDround((new SphericalUtils()).computeArea(path) / 10000, 1) + " (Ha)\n" + getResources().getString(R.string.form_geometry_polygon_perimeter) + ": " + new MathUtils().onDround((new SphericalUtils()).computeLength(path) / 1000, 1) + " (Km)\n" + getResources().getString(R.string.form_geometry_polygon_vertex) + ": " + path.size();
                EditText value = _wizardUltis.addEditTextReview(this, result, layoutStep);
                value.setTextSize(13);
                value.setTextColor(ContextCompat.getColor(this, R.color.green_500));
                value.setLineSpacing(1.2f,1.2f);
            }
        }
        // Apply font
        Global.getFontManagerApp().markAsIconContainer(layoutStep, Global.getTypefaceApp(this));
        // Scroll view content
        onScrollContent();
    }

    /**
     * Renders every step by following NEXT from the given step, recursively. The NEXT links must
     * not form a cycle, or this never ends.
     */
    public void onReviewing(JSONObject stepJson) throws JSONException {
        JSONArray arrayJson = stepJson.getJSONArray(KEY_FIELDS);
        for (int i = 0; i < arrayJson.length(); i++) {
            onInitReview(_layoutStep, arrayJson.getJSONObject(i));
        }
        if (stepJson.has(KEY_NEXT))
            onReviewing(_jsonForm.getJSONObject(stepJson.getString(KEY_NEXT)));
    }

    /**
     * The Finish styling and the clearing happen before the rendering. _isReview is set only after
     * every step has rendered, so a JSON error part way through leaves the wizard out of review
     * mode.
     */
    public void onReviewData() throws JSONException {
        _btnNext.setText(getResources().getText(R.string.form_finish));
        _btnNext.setTextColor(ContextCompat.getColor(this, R.color.grey_0));
        _btnNext.setBackgroundResource(R.drawable.bg_button_finish);
        _btnNext.setRippleColor(ContextCompat.getColor(this, R.color.white), 0.8f);
        _btnNext.setCompoundDrawables(null, null, new IconDrawable(this, MaterialCustomIcons.mdi_custom_playlist_check).colorRes(R.color.white).sizeDp(30), null);
        // Clear views
        onClearViews();
        // onInit Review
        onReviewing(_jsonForm.getJSONObject(_jsonForm.getString(KEY_START)));
        // Enable review
        _isReview = true;
    }

    /**
     * Finish confirmation. On OK it adds the tracklog, lat, lng and gid passed in the config to
     * the form, with -1 as gid when none was given. It returns the whole form as a string under
     * KEY_JSON_FORM_OUTPUT with RESULT_CODE, saves the administrative defaults and closes.
     */
    public void onReviewAlert() {
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_success)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getResources().getString(R.string.form_finish_confirm))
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
                        Intent intent = new Intent();
                        // Add Polyline Data
                        try {
                            // A JSON error here, for example a non-numeric lat, stops the
                            // remaining copies. The form is still returned, with only what was
                            // added before the error.
                            if(_configDataObject.has(KEY_CONFIG_INPUT_TRACKLOG_DATA))
                                _jsonForm.put(DATA_TRACKLOG, _configDataObject.getString(KEY_CONFIG_INPUT_TRACKLOG_DATA));
                            if(_configDataObject.has(KEY_CONFIG_INPUT_LAT))
                                _jsonForm.put(DATA_LAT, _configDataObject.getDouble(KEY_CONFIG_INPUT_LAT));
                            if(_configDataObject.has(KEY_CONFIG_INPUT_LNG))
                                _jsonForm.put(DATA_LNG, _configDataObject.getDouble(KEY_CONFIG_INPUT_LNG));
                            if(_configDataObject.has(KEY_CONFIG_GID))
                                _jsonForm.put(DATA_GID,  _configDataObject.getInt(KEY_CONFIG_GID));
                            else _jsonForm.put(DATA_GID, -1);
                        }catch (JSONException ex){}

                        intent.putExtra(KEY_JSON_FORM_OUTPUT, _jsonForm.toString());
                        setResult(RESULT_CODE, intent);
                        onSaveConfigAdministrative();
                        finish();
                    }
                }).build().show();
    }

    /**
     * Removes only the views. The widget maps keep their entries.
     */
    public void onClearViews() {
        _layoutStep.removeAllViews();
    } 

    /**
     * The layout takes focus before its children, so no field takes focus and brings up the
     * keyboard, and the content returns to the top.
     */
    public void onScrollContent() {
        _layoutStep.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        _layoutStep.setFocusableInTouchMode(true);
        _scrollContent.requestFocus();
        _scrollContent.pageScroll(View.FOCUS_UP);
    }

    /**
     * The dialog cannot be cancelled. With isFinish, OK also closes the activity without returning
     * a result.
     */
    public void onAlert(String message, int color, final boolean isFinish) {
        new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(color)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(message)
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (isFinish)
                            Activity_Wizard.this.finish();
                    }
                }).build().show();
    }

    /**
     * Leaving needs the box ticked, which enables the exit button. The dialog's own button only
     * cancels. Exiting returns no result and saves nothing.
     */
    public void onExit() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewConfirm = inflater.inflate(R.layout.item_confirm, null);

        final CheckBox chbConfirm = (CheckBox) viewConfirm.findViewById(R.id.chbConfirm);
        final RippleView btnConfirm = (RippleView) viewConfirm.findViewById(R.id.btnConfirm);
        btnConfirm.setText(getResources().getString(R.string.app_exit));
        btnConfirm.setEnabled(false);
        btnConfirm.setTextColor(ContextCompat.getColor(this, R.color.grey_300));
        Global.getFontManagerApp().markAsIconContainer(viewConfirm, Global.getTypefaceApp(this));

        final MaterialStyledDialog dialog = new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setHeaderColor(R.color.alert_warning)
                .setCancelable(true)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getResources().getString(R.string.form_exit_confirm))
                .setCustomView(viewConfirm)
                .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).build().show();

        // The listener is attached after the dialog is shown. It only changes the exit button
        // inside the dialog's custom view.
        chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Wizard.this, R.color.red_500));
                } else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Wizard.this, R.color.grey_300));
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Activity_Wizard.this.finish();
            }
        });
    } 

    /**
     * Cancels queued messages so only the newest one shows.
     */
    public void onMessage(String message, AppMsg.Style style) {
        AppMsg.cancelAll();
        AppMsg.makeText(this, message, style).show();
    }

    /*---------------------------------------------------------*
     *                   EVENT CUSTOM FORM
     *---------------------------------------------------------*/
    public void onCustomHeaderPage(LinearLayout layoutStep, JSONObject controlJson) throws JSONException{
        // Change title header when change form fields
        String title = "";
        int type = -1;
        if(_listSpinner.get("change_type") != null)
            type = _listSpinner.get("change_type").getSelectedItemPosition();
        if(type == 0) title = "Nhập thông tin cho kiểu thay đổi: \"Khai thác\"";
        else if(type == 1) title = "Nhập thông tin cho kiểu thay đổi: \"Biện pháp lâm sinh\"";
        else if(type == 2) title = "Nhập thông tin cho kiểu thay đổi: \"Rủi ro\"";
        else if(type == 3) title = "Nhập thông tin cho kiểu thay đổi: \"Chuyển mục đích sử dụng\"";
        else if(type == 4) title = "Nhập thông tin cho kiểu thay đổi: \"Thay đổi diện tích, trữ lượng khác\"";

        if(controlJson.getString(KEY_F_NAME).equals("havest_type")){ // Là field đầu khi đổi kiểu thay đổi.
            TextView tvHeader = _wizardUltis.addLabel(this, "STEP_3_HEADER", "\n" + title.toUpperCase() + "\n", layoutStep);
            tvHeader.setGravity(Gravity.CENTER);
            tvHeader.setTextColor(ContextCompat.getColor(this, R.color.blue_500));
        }
    }

    /**
     * Per-name settings for an EditText.
     */
    public void onCustomConfig(EditText field, JSONObject controlJson, LinearLayout layoutStep) throws JSONException {
        String KEY = controlJson.getString(KEY_F_NAME).toLowerCase();
        String VALUE = controlJson.getString(KEY_F_VALUE);
        // Config default value before show to user.
        if(KEY.equals("village") && (VALUE.trim().length() == 0 && !_configDataObject.has(KEY_CONFIG_GID)))
            field.setText(PreferencesManager.getString("PRE_KEY_FORM_VILLAGE_NAME", ""));
        // Config format
        if(KEY.equals("owner_phone"))
            field.setInputType(InputType.TYPE_CLASS_PHONE);

        if(KEY.equals("pole_diameter")){
            field.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetPoleDiameter dialog = SetPoleDiameter.newInstance();
                    dialog.show(Activity_Wizard.this.getFragmentManager(), "pole_diameter");
                }
            });
            // Tap-only field: it cannot take focus or typing, and its value comes from the dialog
            // callback.
            field.setFocusable(false);
            field.setKeyListener(null);
        }

        if(KEY.equals("clump_area")){
            field.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetClumpArea dialog = SetClumpArea.newInstance();
                    dialog.show(Activity_Wizard.this.getFragmentManager(), "clump_area");
                }
            });
            field.setFocusable(false);
            field.setKeyListener(null);
        }

        if(KEY.equals("date_harvest")){
            field.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetDate dialog = SetDate.newInstance(field.getText().toString());
                    // The dialog tag tells onDateValue which of the two date fields receives the
                    // date.
                    dialog.show(Activity_Wizard.this.getFragmentManager(), "set_date_harvest");
                }
            });
            field.setFocusable(false);
            field.setKeyListener(null);
        }

        if(KEY.equals("date_disturbance")){
            field.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetDate dialog = SetDate.newInstance(field.getText().toString());
                    dialog.show(Activity_Wizard.this.getFragmentManager(), "set_date_disturbance");
                }
            });
            field.setFocusable(false);
            field.setKeyListener(null);
        }

        if(KEY.equals("survey_time")){
            if(VALUE.trim().length() == 0){
                // An empty survey time is set to the current time in the default locale, for
                // example "14:05:09". The field cannot be edited.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
                field.setText(currentDateTimeString);
            }

            field.setFocusable(false);
            field.setKeyListener(null);
            field.setEnabled(false);
        }
    }

    public void onCustomConfig(EditView field, JSONObject controlJson, LinearLayout layoutStep) throws JSONException {
        final String F_NAME = controlJson.getString(KEY_F_NAME).toLowerCase();
        final String F_ALIAS = controlJson.getString(KEY_F_ALIAS);
        // These fields open the administrative picker. A province whose JSON has "other": true
        // opens the free-text dialog with the shown names instead. In that case the province,
        // district and commune fields must all exist. Unreadable province JSON falls back to the
        // list picker.
        if(F_NAME.equals("country") || F_NAME.equals("province") || F_NAME.equals("district") || F_NAME.equals("commune")){
            field.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String Country = "", Province = "", District = "", Commune = "";
                    if(_listEditView.get("country") != null){ // Country
                        Country = _listEditView.get("country").getText().toString();
                        _listEditView.get("country").setError(null);
                    }
                    if(_listEditView.get("province") != null){ // Province
                        Province = _listEditView.get("province").getJsonData();
                        _listEditView.get("province").setError(null);
                    }
                    if(_listEditView.get("district") != null){ // District
                        District = _listEditView.get("district").getJsonData();
                        _listEditView.get("district").setError(null);
                    }
                    if(_listEditView.get("commune") != null){ // Commune
                        Commune = _listEditView.get("commune").getJsonData();
                        _listEditView.get("commune").setError(null);
                    }
                    
                    try {
                        JSONObject province = new JSONObject(Province);
                        if (province.has("other")) {
                            if(province.getBoolean("other")){ // Không đúng theo cấu trúc hành chính
                                SetOtherAdministrative dialog  = SetOtherAdministrative.newInstance(Country,
                                        _listEditView.get("province").getText().toString(),
                                        _listEditView.get("district").getText().toString(),
                                        _listEditView.get("commune").getText().toString());
                                dialog.show(getFragmentManager(), "OtherAdministrative");
                            }else{ // Đúng theo cấu trúc hành chính
                                SetAdministrative dialog  = SetAdministrative.newInstance(Country, Province, District, Commune);
                                dialog.show(getFragmentManager(), "Administrative");
                            }
                        } else {
                            SetAdministrative dialog  = SetAdministrative.newInstance(Country, Province, District, Commune);
                            dialog.show(getFragmentManager(), "Administrative");
                        }
                    } catch (JSONException e) {
                        SetAdministrative dialog  = SetAdministrative.newInstance(Country, Province, District, Commune);
                        dialog.show(getFragmentManager(), "Administrative");
                    }
                }
            });
            field.setFocusable(false);
            field.setKeyListener(null);
        }
        
        // These fields open the village, compartment and sub-compartment picker, passing the
        // commune's JSON.
        if(F_NAME.equals("village") || F_NAME.equals("compartment") || F_NAME.equals("sub_compartment")){
            field.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String Commune = "", Village = "", Compartment = "", SubCompartment = "";
                    if(_listEditView.get("commune") != null){ // Commune
                        Commune = _listEditView.get("commune").getJsonData();
                        _listEditView.get("commune").setError(null);
                    }

                    if(_listEditView.get("village") != null){ // Village
                        Village = _listEditView.get("village").getJsonData();
                        _listEditView.get("village").setError(null);
                    }

                    if(_listEditView.get("compartment") != null){ // Compartment
                        Compartment = _listEditView.get("compartment").getJsonData();
                        _listEditView.get("compartment").setError(null);
                    }

                    if(_listEditView.get("sub_compartment") != null){ // SubCompartment
                        SubCompartment = _listEditView.get("sub_compartment").getJsonData();
                        _listEditView.get("sub_compartment").setError(null);
                    }
                    
                    SetAdministrativeExtend dialog  = SetAdministrativeExtend.newInstance(Commune, Village, Compartment, SubCompartment);
                    dialog.show(getFragmentManager(), "Administrative_Extend");
                }
            });
            field.setFocusable(false);
            field.setKeyListener(null);
        }

        if(F_NAME.equals("forest_type_after_change")){
            field.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Show list
                    SetForestype dialog  = SetForestype.newInstance(F_NAME, field.getText().toString().trim(), F_ALIAS, getFilterLdlr());
                    dialog.show(getFragmentManager(), F_NAME);
                }
            });
            field.setFocusable(false);
            field.setKeyListener(null);
        }
        
        // Config value default.
        try {
            // An empty value takes the last saved selection from preferences. Without one it takes
            // the JSON of a new empty object. This happens whether or not the record already
            // exists. A stored value is shown by decoding its JSON.
            if (controlJson.getString(KEY_F_VALUE).trim().length() == 0) {
                if(F_NAME.equals("country")) field.setText(PreferencesManager.getString("PRE_KEY_FORM_COUNTRY", "..."));
                else if(F_NAME.equals("province")) {field.setJsonData(PreferencesManager.getString("PRE_KEY_FORM_PROVINCE", new ObjectProvince().toJson().toString())); field.setText(ObjectProvince.fromJson(PreferencesManager.getString("PRE_KEY_FORM_PROVINCE", new ObjectProvince().toJson().toString())).getProvince_name());}
                else if(F_NAME.equals("district")) {field.setJsonData(PreferencesManager.getString("PRE_KEY_FORM_DISTRICT", new ObjectDistrict().toJson().toString())); field.setText(ObjectDistrict.fromJson(PreferencesManager.getString("PRE_KEY_FORM_DISTRICT", new ObjectDistrict().toJson().toString())).getDistrict_name());}
                else if(F_NAME.equals("commune")) {field.setJsonData(PreferencesManager.getString("PRE_KEY_FORM_COMMUNE", new ObjectCommune().toJson().toString())); field.setText(ObjectCommune.fromJson(PreferencesManager.getString("PRE_KEY_FORM_COMMUNE", new ObjectCommune().toJson().toString())).getCommune_name());}
                else if(F_NAME.equals("village")) {field.setJsonData(PreferencesManager.getString("PRE_KEY_FORM_VILLAGE", new ObjectVillage().toJson().toString())); field.setText(ObjectVillage.fromJson(PreferencesManager.getString("PRE_KEY_FORM_VILLAGE", new ObjectVillage().toJson().toString())).getVillage_name());}
                else if(F_NAME.equals("compartment")) {field.setJsonData(PreferencesManager.getString("PRE_KEY_FORM_COMPARTMENT", new ObjectCompartment().toJson().toString())); field.setText(ObjectCompartment.fromJson(PreferencesManager.getString("PRE_KEY_FORM_COMPARTMENT", new ObjectCompartment().toJson().toString())).getCompartment_name());}
                else if(F_NAME.equals("sub_compartment")) {field.setJsonData(PreferencesManager.getString("PRE_KEY_FORM_SUBCOMPARTMENT", new ObjectSubcompartment().toJson().toString())); field.setText(ObjectSubcompartment.fromJson(PreferencesManager.getString("PRE_KEY_FORM_SUBCOMPARTMENT", new ObjectSubcompartment().toJson().toString())).getSub_compartment_name());}
                else if(F_NAME.equals("forest_type_after_change")) { field.setJsonData((new ObjectForestype().toJson().toString())); field.setText((new ObjectForestype()).getLdlr_code());}
            }else{
                if(F_NAME.equals("country")) field.setText(controlJson.getString(KEY_F_VALUE));
                else if(F_NAME.equals("province")) { field.setJsonData(controlJson.getString(KEY_F_VALUE)); field.setText(ObjectProvince.fromJson(controlJson.getString(KEY_F_VALUE)).getProvince_name());}
                else if(F_NAME.equals("district")) { field.setJsonData(controlJson.getString(KEY_F_VALUE)); field.setText(ObjectDistrict.fromJson(controlJson.getString(KEY_F_VALUE)).getDistrict_name());}
                else if(F_NAME.equals("commune")) { field.setJsonData(controlJson.getString(KEY_F_VALUE)); field.setText(ObjectCommune.fromJson(controlJson.getString(KEY_F_VALUE)).getCommune_name());}
                else if(F_NAME.equals("village")) { field.setJsonData(controlJson.getString(KEY_F_VALUE)); field.setText(ObjectVillage.fromJson(controlJson.getString(KEY_F_VALUE)).getVillage_name());}
                else if(F_NAME.equals("compartment")) { field.setJsonData(controlJson.getString(KEY_F_VALUE)); field.setText(ObjectCompartment.fromJson(controlJson.getString(KEY_F_VALUE)).getCompartment_name());}
                else if(F_NAME.equals("sub_compartment")) { field.setJsonData(controlJson.getString(KEY_F_VALUE)); field.setText(ObjectSubcompartment.fromJson(controlJson.getString(KEY_F_VALUE)).getSub_compartment_name());}
                else if(F_NAME.equals("forest_type_after_change")) { field.setJsonData(controlJson.getString(KEY_F_VALUE)); field.setText(ObjectForestype.fromJson(controlJson.getString(KEY_F_VALUE)).getLdlr_code());}
            }
        }catch (JSONException ex){}
    }
    
    public void onCustomConfig(Spinner field, JSONObject controlJson, LinearLayout layoutStep) throws JSONException {

    }
    
    public void onCustomConfig(AutoCompleteTextView field, JSONObject controlJson, LinearLayout layoutStep) throws JSONException {
        // Config default value before show to user.
        if((controlJson.getString(KEY_F_VALUE).trim().length() == 0 && controlJson.getString(KEY_F_NAME).toLowerCase().equals("village")))
            field.setText(PreferencesManager.getString("PRE_KEY_FORM_VILLAGE_NAME", ""));
    }
    
    public void onCustomConfig(MultiAutoCompleteTextView field, JSONObject controlJson, LinearLayout layoutStep) throws JSONException {
        if(controlJson.getString(KEY_F_NAME).toLowerCase().equals("bamboo_products_produced")) {
            field.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets normal touch handling continue after the drop-down
                    // opens.
                    field.showDropDown();
                    return false;
                }
            });
        }
    }

    public void onCustomConfig(DateView field, JSONObject controlJson, LinearLayout layoutStep) throws JSONException {
        // Config field control
        if(controlJson.getString(KEY_F_NAME).toLowerCase().equals("change_time")) {
            field.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the error that onCustomCheck sets on a future date.
                    field.setError(null);
                }
            });
            return;
        }
        
        if(controlJson.getString(KEY_F_NAME).toLowerCase().equals("survey_date")) {
            field.setEditor(false);
            field.setEnabled(false);
            return;
        }
    }

    public void onCustomConfig(com.velbedex.libs.FormWizard.Widget.TimeView field, JSONObject controlJson, LinearLayout layoutStep) throws JSONException {
        if(controlJson.getString(KEY_F_NAME).toLowerCase().equals("survey_time")){
            field.setEditor(false);
            field.setEnabled(false);
            return;
        }
    }

    public void onCustomConfig(GalleryView field, JSONObject controlJson, LinearLayout layoutStep) throws JSONException {
        // Only an empty "survey_photo" gallery takes the photos passed in the config, so a saved
        // list is never replaced.
        if(controlJson.getJSONArray(KEY_F_VALUE).length() == 0 && controlJson.getString(KEY_F_NAME).toLowerCase().equals("survey_photo")){
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < _photoArrayInput.length(); i++) {
                list.add(_photoArrayInput.getString(i));
            }
            field.setPhotoList(list);
        }
    }
    
    public void onCustomConfig(OtcView field, JSONObject controlJson, LinearLayout layoutStep) throws JSONException {

    }

    public void onCustomConfig(PolygonView field, JSONObject controlJson, LinearLayout layoutStep) throws JSONException {

    }

    @Override
    public void onAdministrativeSelected(String country, ObjectProvince province, ObjectDistrict district, ObjectCommune commune, ArrayList<ObjectVillage> villages) {
        if(_listEditView.get("country") != null){
            _listEditView.get("country").setText(country);
            _listEditView.get("country").setError(null);
        }

        if(_listEditView.get("province") != null){
            try {
                _listEditView.get("province").setText(province.getProvince_name());
                _listEditView.get("province").setJsonData(province.toJson().toString());
                _listEditView.get("province").setError(null);
            } catch (JSONException e) {
                _listEditView.get("province").setError(e.getLocalizedMessage());
                _listEditView.get("province").setText("...");
                try { _listEditView.get("province").setJsonData(new ObjectProvince().toJson().toString()); } catch (JSONException e1) {}
            }
        }

        if(_listEditView.get("district") != null){
            try {
                _listEditView.get("district").setText(district.getDistrict_name());
                _listEditView.get("district").setJsonData(district.toJson().toString());
                _listEditView.get("district").setError(null);
            } catch (JSONException e) {
                _listEditView.get("district").setError(e.getLocalizedMessage());
                _listEditView.get("district").setText("...");
                try { _listEditView.get("district").setJsonData(new ObjectDistrict().toJson().toString()); } catch (JSONException e1) {}
            }
        }

        if(_listEditView.get("commune") != null){
            try {
                _listEditView.get("commune").setText(commune.getCommune_name());
                _listEditView.get("commune").setJsonData(commune.toJson().toString());
                _listEditView.get("commune").setError(null);
            } catch (JSONException e) {
                _listEditView.get("commune").setError(e.getLocalizedMessage());
                _listEditView.get("commune").setText("...");
                try { _listEditView.get("commune").setJsonData(new ObjectCommune().toJson().toString()); } catch (JSONException e1) {}
            }
        }

        // Clears the village text and replaces its suggestions with the selected commune's
        // villages, which must not be null.
        if(_listAutoText.get("village") != null){
            _listAutoText.get("village").setText("");
            ArrayList<String> list = new ArrayList<>();
            for (ObjectVillage village : villages){
                list.add(village.getVillage_name());
            }
            VillageCustomAdapter adapter = new VillageCustomAdapter(this, R.layout.item_autotext, list);
            _listAutoText.get("village").setAdapter(adapter);
        }
    }

    @Override
    public void onAdministrativeFromText() {
        String Country = "", Province = "", District = "", Commune = "";
        if(_listEditView.get("country") != null){ // Country
            Country = _listEditView.get("country").getText().toString();
            _listEditView.get("country").setError(null);
        }
        if(_listEditView.get("province") != null){ // Province
            Province = _listEditView.get("province").getJsonData();
            _listEditView.get("province").setError(null);
        }
        if(_listEditView.get("district") != null){ // District
            District = _listEditView.get("district").getJsonData();
            _listEditView.get("district").setError(null);
        }
        if(_listEditView.get("commune") != null){ // Commune
            Commune = _listEditView.get("commune").getJsonData();
            _listEditView.get("commune").setError(null);
        }

        try {
            JSONObject province = new JSONObject(Province);
            if (province.has("other")) {
                if(province.getBoolean("other")){
                    SetOtherAdministrative dialog  = SetOtherAdministrative.newInstance(Country,
                            _listEditView.get("province").getText().toString(),
                            _listEditView.get("district").getText().toString(),
                            _listEditView.get("commune").getText().toString());
                    dialog.show(getFragmentManager(), "OtherAdministrative");
                }else{
                    SetOtherAdministrative dialog  = SetOtherAdministrative.newInstance("", "", "", "");
                    dialog.show(getFragmentManager(), "OtherAdministrative");
                }
            } else {
                SetOtherAdministrative dialog  = SetOtherAdministrative.newInstance("", "", "", "");
                dialog.show(getFragmentManager(), "OtherAdministrative");
            }
        } catch (JSONException e) {
            SetOtherAdministrative dialog  = SetOtherAdministrative.newInstance("", "", "", "");
            dialog.show(getFragmentManager(), "OtherAdministrative");
        }
    }

    @Override
    public void onOtherAdministrativeSelected(String country, ObjectProvince province, ObjectDistrict district, ObjectCommune commune) {
        if(_listEditView.get("country") != null){
            _listEditView.get("country").setText(country);
            _listEditView.get("country").setError(null);
        }
        if(_listEditView.get("province") != null){
            try {
                _listEditView.get("province").setText(province.getProvince_name());
                _listEditView.get("province").setJsonData(province.toJson().toString());
                _listEditView.get("province").setError(null);
            } catch (JSONException e) {
                _listEditView.get("province").setError(e.getLocalizedMessage());
                _listEditView.get("province").setText("...");
                try { _listEditView.get("province").setJsonData(new ObjectProvince().toJson().toString()); } catch (JSONException e1) {}
            }
        }
        if(_listEditView.get("district") != null){
            try {
                _listEditView.get("district").setText(district.getDistrict_name());
                _listEditView.get("district").setJsonData(district.toJson().toString());
                _listEditView.get("district").setError(null);
            } catch (JSONException e) {
                _listEditView.get("district").setError(e.getLocalizedMessage());
                _listEditView.get("district").setText("...");
                try { _listEditView.get("district").setJsonData(new ObjectDistrict().toJson().toString()); } catch (JSONException e1) {}
            }
        }
        if(_listEditView.get("commune") != null){
            try {
                _listEditView.get("commune").setText(commune.getCommune_name());
                _listEditView.get("commune").setJsonData(commune.toJson().toString());
                _listEditView.get("commune").setError(null);
            } catch (JSONException e) {
                _listEditView.get("commune").setError(e.getLocalizedMessage());
                _listEditView.get("commune").setText("...");
                try { _listEditView.get("commune").setJsonData(new ObjectCommune().toJson().toString()); } catch (JSONException e1) {}
            }
        }
    }

    @Override
    public void onOtherAdministrativeSelectedFromList() {
        String Country = "", Province = "", District = "", Commune = "";
        if(_listEditView.get("country") != null){ // Country
            Country = _listEditView.get("country").getText().toString();
            _listEditView.get("country").setError(null);
        }
        if(_listEditView.get("province") != null){ // Province
            Province = _listEditView.get("province").getJsonData();
            _listEditView.get("province").setError(null);
        }
        if(_listEditView.get("district") != null){ // District
            District = _listEditView.get("district").getJsonData();
            _listEditView.get("district").setError(null);
        }
        if(_listEditView.get("commune") != null){ // Commune
            Commune = _listEditView.get("commune").getJsonData();
            _listEditView.get("commune").setError(null);
        }

        // Show dialog select administrative
        if(Province.length() != 0){
            SetAdministrative dialog  = SetAdministrative.newInstance(Country, Province, District, Commune);
            dialog.show(getFragmentManager(), "Administrative");
        }else{
            // Vì chưa sử dụng SetAdministrative nên sử dụng các Object để có giá trị default
            ObjectProvince province = new ObjectProvince(0, "P", "P0", "P0");
            ObjectDistrict district = new ObjectDistrict(0, "D", "D0", "P0", "D0");
            ObjectCommune commune = new ObjectCommune(0, "C", "C0", "D0", "P0", "C0");
            try {
                SetAdministrative dialog  = SetAdministrative.newInstance("Ethiopia", province.toJson().toString(),
                        district.toJson().toString(),
                        commune.toJson().toString());
                dialog.show(getFragmentManager(), "Administrative");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the app typeface to both the field rows and the drop-down rows.
     */
    public class VillageCustomAdapter extends ArrayAdapter<String>{
        private VillageCustomAdapter(Context context, int resource, ArrayList<String> data) {
            super(context, resource, data);
        }
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTypeface(Global.getTypefaceApp(getContext()));
            return view;
        }
        @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setTypeface(Global.getTypefaceApp(getContext()));
            return view;
        }
    }

    /**
     * Stores the administrative values as defaults for the next new form. Existing records (with
     * KEY_CONFIG_GID) never change them. Country and the village name are stored as text, and the
     * others as JSON.
     */
    public void onSaveConfigAdministrative(){
        // Save config administrative to preference
        if(!_configDataObject.has(KEY_CONFIG_GID)){
            if(_listEditView.get("country") != null){ // Country
                PreferencesManager.putString("PRE_KEY_FORM_COUNTRY", _listEditView.get("country").getText().toString());
            }
            if(_listEditView.get("province") != null){ // Province
                PreferencesManager.putString("PRE_KEY_FORM_PROVINCE", _listEditView.get("province").getJsonData());
            }
            if(_listEditView.get("district") != null){ // District
                PreferencesManager.putString("PRE_KEY_FORM_DISTRICT", _listEditView.get("district").getJsonData());
            }
            if(_listEditView.get("commune") != null){ // Commune
                PreferencesManager.putString("PRE_KEY_FORM_COMMUNE",  _listEditView.get("commune").getJsonData());
            }
            if(_listAutoText.get("village") != null){ // Village
                PreferencesManager.putString("PRE_KEY_FORM_VILLAGE_NAME", _listAutoText.get("village").getText().toString().trim()); // a name; the picked village (below) is JSON
            }
            // When a "village" EditView exists, "compartment" and "sub_compartment" must exist as
            // well, because they are read without a check.
            if(_listEditView.get("village") != null){ // Village, compartment, sub-compartment (picked together)
                PreferencesManager.putString("PRE_KEY_FORM_VILLAGE", _listEditView.get("village").getJsonData());
                PreferencesManager.putString("PRE_KEY_FORM_COMPARTMENT", _listEditView.get("compartment").getJsonData());
                PreferencesManager.putString("PRE_KEY_FORM_SUBCOMPARTMENT", _listEditView.get("sub_compartment").getJsonData());
            }
        }
    }

    @Override
    public void onForestypeSelected(ObjectForestype forestype, String tagView) {
        if(_listEditView.get(tagView) != null){
            try {
                _listEditView.get(tagView).setJsonData(forestype.toJson().toString());
                _listEditView.get(tagView).setText(forestype.getLdlr_code());
                _listEditView.get(tagView).setError(null);
            } catch (JSONException e) {
                _listEditView.get(tagView).setError(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onAdministrativeExtendSelected(ObjectVillage village, ObjectCompartment compartment, ObjectSubcompartment subCompartment) {
        // A JSON error stops the remaining fields without any message.
        try {
            if(_listEditView.get("village") != null){
                _listEditView.get("village").setText(village.getVillage_name());
                _listEditView.get("village").setJsonData(village.toJson().toString());
            }
            if(_listEditView.get("compartment") != null){
                _listEditView.get("compartment").setText(compartment.getCompartment_name());
                _listEditView.get("compartment").setJsonData(compartment.toJson().toString());
            }
            if(_listEditView.get("sub_compartment") != null){
                _listEditView.get("sub_compartment").setText(subCompartment.getSub_compartment_name());
                _listEditView.get("sub_compartment").setJsonData(subCompartment.toJson().toString());
            }
        } catch (JSONException e) {}
    }

    @Override
    public void onDateValue(String date) {
        // Cập nhật giá trị field ngày khai thác
        if(_listEditText.get("date_harvest") != null && getFragmentManager().findFragmentByTag("set_date_harvest") != null){
            if(_listEditText.get("date_harvest").getVisibility() == View.VISIBLE)
                _listEditText.get("date_harvest").setText(date);
        }
        // Cập nhật giá trị field ngày xảy ra kiện thiên tai
        if(_listEditText.get("date_disturbance") != null && getFragmentManager().findFragmentByTag("set_date_disturbance") != null){
            if(_listEditText.get("date_disturbance").getVisibility() == View.VISIBLE)
                _listEditText.get("date_disturbance").setText(date);
        }
    }

    @Override
    public void OnPointAreaValue(int qtyPoint, double value, double area) {
        // Update value input field
        if(_listEditText.get("clump_number") != null && _listEditText.get("clump_area") != null && _listEditText.get("total_area") != null){
            if(_listEditText.get("clump_number").getVisibility() == View.VISIBLE && _listEditText.get("clump_area").getVisibility() == View.VISIBLE && _listEditText.get("total_area").getVisibility() == View.VISIBLE){
                _listEditText.get("clump_number").setText(String.valueOf(qtyPoint));
                _listEditText.get("clump_area").setText(String.valueOf(value));
                _listEditText.get("total_area").setText(String.valueOf(area));
            }
        }
    }

    @Override
    public void OnPolylineAreaValue(double value) {
        // Update value input field
        if(_listEditText.get("bamboo_area") != null){
            if(_listEditText.get("bamboo_area").getVisibility() == View.VISIBLE)
                _listEditText.get("bamboo_area").setText(String.valueOf(value));
        }
    }

    @Override
    public void OnPoleDiameterValue(double value) {
        // Update value input field
        if(_listEditText.get("pole_diameter") != null){
            if(_listEditText.get("pole_diameter").getVisibility() == View.VISIBLE)
                _listEditText.get("pole_diameter").setText(String.valueOf(value));
        }
    }

    @Override
    public void OnClumpAreaValue(double value) {
        // Update value input field
        if(_listEditText.get("clump_area") != null){
            if(_listEditText.get("clump_area").getVisibility() == View.VISIBLE)
                _listEditText.get("clump_area").setText(String.valueOf(value));
        }
    }

    /*---------------------------------------------------------*
     *                   EVENT CUSTOM CHECK FORM
     *---------------------------------------------------------*/
    public boolean onCustomCheck(){
        // Check loại khảo sát không được để trống.
        if(_listSpinner.get("survey_type") != null)
            if(_layoutStep.findViewWithTag("survey_type") != null){
                // "..." is the placeholder entry of the list, so choosing it counts as empty.
                if(_listSpinner.get("survey_type").getSelectedItem().toString().equals("...")) {
                    onAlert("\"Type of survey\" don't empty !", R.color.alert_warning, false);
                    return false;
                }
            }

        // Check thời điểm thay đổi không được sau ngày hiện tại
        if(_listDateView.get("change_time") != null){
            if(_layoutStep.findViewWithTag("change_time") != null){
                DateView changeTime = _listDateView.get("change_time");
                // Year, month and day are compared in that order against today. The month is
                // compared directly with Calendar.MONTH, which counts January as 0, so getMonth
                // must use the same base. A date one day after today in the current month fails,
                // and today itself passes.
                int changeTimeYear = changeTime.getYear();
                int changeTimeMonth = changeTime.getMonth();
                int changeTimeDay = changeTime.getDay();
                // Lấy ngày hiện tại
                Calendar c = Calendar.getInstance();
                int currentYear = c.get(Calendar.YEAR);
                int currentMonth = c.get(Calendar.MONTH);
                int currentDay = c.get(Calendar.DAY_OF_MONTH);

                // Kiểm tra xem ngày đã chọn có phải là sau ngày hiện tại hay không 
                if(changeTimeYear > currentYear){
                    onAlert("\"Thời điểm thay đổi\" không được chọn sau ngày hiện tại !", R.color.alert_warning, false);
                    changeTime.setError("\"Thời điểm thay đổi\" không được chọn sau ngày hiện tại !");
                    return false;
                }
                else if(changeTimeYear == currentYear && changeTimeMonth > currentMonth){
                    onAlert("\"Thời điểm thay đổi\" không được chọn sau ngày hiện tại !", R.color.alert_warning, false);
                    changeTime.setError("\"Thời điểm thay đổi\" không được chọn sau ngày hiện tại !");
                    return false;
                }
                else if(changeTimeYear == currentYear && changeTimeMonth == currentMonth && changeTimeDay > currentDay){
                    onAlert("\"Thời điểm thay đổi\" không được chọn sau ngày hiện tại !", R.color.alert_warning, false);
                    changeTime.setError("\"Thời điểm thay đổi\" không được chọn sau ngày hiện tại !");
                    return false;
                }
            }
        }

        // Check thông tin loại đất - loại rừng
        if(_listEditView.get("forest_type_after_change") != null){
            if(_layoutStep.findViewWithTag("forest_type_after_change") != null){
                EditView field = _listEditView.get("forest_type_after_change");
                try {
                    ObjectForestype itemValue = ObjectForestype.fromJson(field.getJsonData());
                    // A negative ldlr_id is taken as no land or forest type picked. An unreadable
                    // stored JSON also fails the step.
                    if(itemValue.getLdlr_id() < 0){ // Chưa có thông tin loại đất - loại rừng
                        field.setError("Chưa có thông tin loại đất, loại rừng !");
                        onAlert("Chưa có thông tin loại đất, loại rừng !", R.color.alert_warning, false);
                        return false;
                    }
                } catch (JSONException ex) { // Đã xảy ra lỗi khi xử lý dữ liệu loại đất - loại rừng
                    field.setError("Đã xảy ra lỗi: " + ex.getMessage());
                    onAlert("Đã xảy ra lỗi: " + ex.getMessage(), R.color.alert_warning, false);
                    return false;
                }
            }
        }

        // Check trữ lượng gỗ
        if(_listEditText.get("wood_volume") != null)
            if(_layoutStep.findViewWithTag("wood_volume") != null){
            }

        // Check trữ lượng tre, sặt
        if(_listEditText.get("bamboo_stock") != null)
            if(_layoutStep.findViewWithTag("bamboo_stock") != null){

            }

        // Check mật độ cây gỗ trồng
        if(_listEditText.get("density_tree") != null){
            // This check looks only at the tag, not at visibility, so a hidden density field is
            // still validated. 20000 passes and 20001 fails. Empty or non-numeric text throws and
            // asks for 0 instead.
            if(_layoutStep.findViewWithTag("density_tree") != null){ // Là field mật độ cây gổ trồng
                EditText density_tree = _listEditText.get("density_tree");
                try{
                    if(Integer.parseInt(density_tree.getText().toString()) > 20000){ // Nếu lớn hơn qui định
                        density_tree.setError("Mật độ cây gỗ trồng không được quá 20000 cây/ha." );
                        onAlert("Mật độ cây gỗ trồng không được quá 20000 cây/ha.", R.color.alert_warning, false);
                        return false;
                    }
                }catch (Exception ex){
                    density_tree.setError("Mật độ cây gỗ trồng nếu không có thì nhập là 0.");
                    onAlert("Mật độ cây gỗ trồng nếu không có thì nhập là 0.", R.color.alert_warning, false);
                    return false;
                }
            }
        }

        // Check mật độ tre trồng
        if(_listEditText.get("density_bamboo") != null){
            if(_layoutStep.findViewWithTag("density_bamboo") != null){ // Là field mật độ cây tre/nứa trồng
                EditText density_bamboo = _listEditText.get("density_bamboo");
                try{
                    // As above with a limit of 50000: exactly 50000 passes, and empty text must be
                    // entered as 0.
                    if(Integer.parseInt(density_bamboo.getText().toString()) > 50000){ // Nếu lớn hơn qui định
                        density_bamboo.setError("Mật độ tre, nứa trồng không được quá 50000 cây/ha." );
                        onAlert("Mật độ tre, nứa trồng không được quá 50000 cây/ha.", R.color.alert_warning, false);
                        return false;
                    }
                }catch (Exception ex){
                    density_bamboo.setError("Mật độ tre, nứa trồng nếu không có thì nhập là 0.");
                    onAlert("Mật độ tre, nứa trồng nếu không có thì nhập là 0.", R.color.alert_warning, false);
                    return false;
                }
            }
        }

        // Check Species
        if(_listMultiAutoText.get("species") != null){
            if(_layoutStep.findViewWithTag("species") != null){ // Là field loài cây trồng
                MultiAutoCompleteTextView species = _listMultiAutoText.get("species");
                if(species.getVisibility() == View.VISIBLE){ // Field đang hiện thực sự
                    String value = species.getText().toString().trim();
                    if(value.length() <= 0){
                        onAlert("Bạn chưa nhập loài cây trồng. \nTên các loài được ngăn cách bằng dấu phẩy.", R.color.alert_warning, false);
                        species.setError("Bạn chưa nhập loài cây trồng.");
                        return false;
                    }else{
                        // One trailing comma is dropped first, so "a,b," is counted as "a,b".
                        String endText = String.valueOf(value.charAt(value.length() - 1));
                        if(endText.equals(",")) value = value.substring(0, value.length() - 1);

                        if(_listSpinner.get("plantation_method") != null){
                            // Position 0 of "plantation_method" allows a single species only, so
                            // any comma fails. Any other position needs 2 or 3 names, so "a" and
                            // "a,b,c,d" fail while "a,b" passes. With no "plantation_method"
                            // spinner, only the empty check applies.
                            if(_listSpinner.get("plantation_method").getSelectedItemPosition() == 0){ // Nếu phương thức là trồng thuần loại cây.
                                if(value.contains(",")){
                                    onAlert("Chỉ được phép nhập một loài cây khi phương thức là trồng 1 loài.\nTên các loài được ngăn cách bằng dấu phẩy.", R.color.alert_warning, false);
                                    species.setError("Chỉ được phép nhập một loài cây khi phương thức là trồng 1 loài.");
                                    return false;
                                }
                            }else{ // Phương thức trồng là hỗn giao
                                // Check số lượng loại cây hỗn giao phải từ 2 đến 3.
                                int qty = value.split(",").length;
                                if (qty > 3 || qty == 1){
                                    onAlert("Số lượng loài cây phải từ 2 đến 3 loài khi phương thức trồng là hỗn giao.\nTên các loài được ngăn cách bằng dấu phẩy.", R.color.alert_warning, false);
                                    species.setError("Số lượng loài cây phải từ 2 đến 3 loài khi phương thức trồng là hỗn giao.");
                                    return false;
                                }else{
                                    // Chuyển về chữ hoa, thường, bỏ khoảng trắng.
                                    Global global = new Global();
                                    // Names are compared after getUnicodeConvert, lower-casing and
                                    // removing spaces. Each pair is compared once, so three names
                                    // take three comparisons.
                                    value = global.getUnicodeConvert(value).toLowerCase().replace(" ", "");
                                    String[] listValue = value.split(",");
                                    // Check tên loại cây không được giống nhau vì dữ liệu trồng tối đa 3 loại cây.
                                    for (int i = 0; i < listValue.length - 1; i++){

                                        int j = i + 1;
                                        while (j < listValue.length){
                                            if(listValue[i].equals(listValue[j])){
                                                onAlert("Loài cây không được phép trùng tên.\nTên các loài được ngăn cách bằng dấu phẩy.", R.color.alert_warning, false);
                                                species.setError("Loài cây không được phép trùng tên.");
                                                return false;
                                            }
                                            j++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Hoàn tất việc kiểm tra dữ liệu -> Mở khóa next page
        return true; 
    }

    /*---------------------------------------------------------*
     *                   ORTHER FUNCTION
     *---------------------------------------------------------*/
    public void onVisibility(String keyView, int visibility) throws JSONException {
        // Observed text field title
        if(_listTextView.get(keyView) != null){
            _listTextView.get(keyView).setVisibility(visibility);
        }

        // Observed EditText field
        if(_listEditText.get(keyView) != null){
            _listEditText.get(keyView).setVisibility(visibility);
        }

        // Observed EditView field
        if(_listEditView.get(keyView) != null){
            _listEditView.get(keyView).setVisibility(visibility);
        }

        // Observed Spinner field
        if(_listSpinner.get(keyView) != null){
            _listSpinner.get(keyView).setVisibility(visibility);
        }

        // Observed MultiAutoCompleteTextView field
        if(_listMultiAutoText.get(keyView) != null){
            _listMultiAutoText.get(keyView).setVisibility(visibility);
        }

        // Observed ButtonView field
        if(_listButtonView.get(keyView) != null){
            _listButtonView.get(keyView).setVisibility(visibility);
        }

        // Observed DateView
        if(_listDateView.get(keyView) != null){
            _listDateView.get(keyView).setVisibility(visibility);
        }

        // Observed AutoCompleteTextView
        if(_listAutoText.get(keyView) != null){
            _listAutoText.get(keyView).setVisibility(visibility);
        }
    }

    /*---------------------------------------------------------*
     *       CUSTOM STEP FOR FORM. 
     *       Visibility for (label, edittext, spinner), Calculate, ...
     *---------------------------------------------------------*/
    public void onCustomInitCustomStep(JSONObject controlJson) throws JSONException {

        if(_jsonForm.has(KEY_FORM_TYPE)){  // Có hỗ trợ kiểu loại khảo sát
            String type = _jsonForm.getString(KEY_FORM_TYPE);
            switch (type){
                case "POLYLINE_CHANGE": // Custom config by polyline type form
                    // Diện tích tre tính từ chiều dài tracklog
                    if(_configDataObject.has(KEY_CONFIG_INPUT_TRACKLOG_DATA)){
                        // The tracklog from the config comes first. If there is none, the
                        // DATA_TRACKLOG that a finished form stored in itself is used, so a form
                        // opened again still carries the line. The length is worked out once here
                        // and captured for the dialog.
                        final double length = sphericalUtils.computeLength(polyUtils.decode(_configDataObject.getString(KEY_CONFIG_INPUT_TRACKLOG_DATA)));
                        if(_listEditText.get("bamboo_area") != null){
                            // "bamboo_area" cannot be typed into. A tap opens SetPolylineArea, and
                            // its value comes back through OnPolylineAreaValue.
                            _listEditText.get("bamboo_area").setFocusable(false);
                            _listEditText.get("bamboo_area").setKeyListener(null);
                            _listEditText.get("bamboo_area").setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SetPolylineArea dialog = SetPolylineArea.newInstance(length);
                                    dialog.show(getFragmentManager(), "set_line_area");
                                }
                            });
                        }
                    }else if(_jsonForm.has(DATA_TRACKLOG)){
                        final double length = sphericalUtils.computeLength(polyUtils.decode(_jsonForm.getString(DATA_TRACKLOG)));
                        if(_listEditText.get("bamboo_area") != null){
                            _listEditText.get("bamboo_area").setFocusable(false);
                            _listEditText.get("bamboo_area").setKeyListener(null);
                            _listEditText.get("bamboo_area").setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SetPolylineArea dialog = SetPolylineArea.newInstance(length);
                                    dialog.show(getFragmentManager(), "set_line_area");
                                }
                            });
                        }
                    }
                    break;
                case "POINT_CHANGE": case "POINT_OTC": case "POINT_SITE": // Custom config by point type form
                    // Bỏ cho nhập mật độ cụm, và diện tích rừng tre
                    onVisibility("survey_area", View.GONE);
                    onVisibility("clump_density", View.GONE);
                    break;
                case "POLYGON_CHANGE":
                    // Tính toán lại diện tích biến động
                    if(_listEditText.get("change_area") != null){
                        // Thiết lập disable - không cho cập nhật sửa đổi diện tích thay đổi
                        _listEditText.get("change_area").setEnabled(false);
                        // Tự động gán giá trị diện tích thay đổi.
                        String dataTrack;
                        if(_configDataObject.has(KEY_CONFIG_INPUT_TRACKLOG_DATA)){
                            dataTrack = _configDataObject.getString(KEY_CONFIG_INPUT_TRACKLOG_DATA);
                            // The change area is recomputed from the config tracklog each time the
                            // field is built, overwriting any stored value. The area in m² is
                            // divided by 10 000 to give hectares, so 15 000 m² shows as 1.5.
                            // Without a config tracklog the field is only disabled.
                            double area = sphericalUtils.computeArea(polyUtils.decode(dataTrack));
                            _listEditText.get("change_area").setText(String.valueOf(mathUtils.onDround(area / 10000, 1)));
                        }
                    }
                    break;
            }
        }

        // Get change type
        if(_listSpinner.get("change_type") != null){
            // Applied from the selection at the time the fields are built. Position 0 shows
            // "incident_type" and hides "new_land_class", position 1 does the reverse, and other
            // positions leave both as they are.
            switch (_listSpinner.get("change_type").getSelectedItemPosition()){
                case 0: // Khai thác
                    onVisibility("incident_type", View.VISIBLE);
                    onVisibility("new_land_class", View.GONE);
                    break;
                case 1: // Biện pháp lâm sinh
                    onVisibility("incident_type", View.GONE);
                    onVisibility("new_land_class", View.VISIBLE);
                    break;
            }
        }
    }

    String _forestFilter;
    int _changType;  // 0: khai thác, 1: Biện pháp lâm sinh, 2: Rủi ro, 3: chuyển MDSD, 4: Khác.
    /**
     * Builds the ldlr_id condition text passed to SetForestype from the change type and its
     * sub-choice. It returns "" when no rule applies. _changType keeps its last value, 0 at first,
     * when "change_type" is not in the map.
     */
    public String getFilterLdlr() {
        _forestFilter = "";
        if(_listSpinner.get("change_type") != null) _changType = _listSpinner.get("change_type").getSelectedItemPosition();

        // Khai thác
        if(_changType == 0) {
            if(_listSpinner.get("havest_type") != null){
                int select = _listSpinner.get("havest_type").getSelectedItemPosition();
                if(select == 0){ // Rừng gỗ
                    // "havest_type" position 0 gives ldlr_id >= 72, and any other position gives
                    // ldlr_id <= 71.
                    _forestFilter = "(ldlr_id >= 72)";
                }else { // rừng tre
                    _forestFilter = "(ldlr_id <= 71)";
                }
            }
        }
        // Biện pháp lâm sinh
        else if(_changType == 1) {
            if(_listSpinner.get("silviculture_type") != null){
                int select = _listSpinner.get("silviculture_type").getSelectedItemPosition();
                // "silviculture_type" position 0 gives 60..77 inclusive, position 1 gives <= 59,
                // and any other position gives <= 77.
                if(select == 0) {
                    // Chăm sóc rừng gỗ
                    _forestFilter = "(ldlr_id >= 60 AND ldlr_id <= 77)";
                }else if(select == 1){
                    // Chăm sóc rừng tre
                    _forestFilter = "(ldlr_id <= 59)";
                }else {
                    // Trồng mới
                    _forestFilter = "(ldlr_id <= 77)";
                }
            }
        }
        // Rủi ro
        else if(_changType == 2) {
            if(_listSpinner.get("incident") != null){
                int select = _listSpinner.get("incident").getSelectedItemPosition();
                // Only "incident" positions 2 and 3 set a filter. Other positions leave it "".
                if(select == 2){ // Đổ gãy, bị đè, bị cắn phá.
                    _forestFilter = "(ldlr_id >= 72)"; // rừng gỗ
                }else if(select == 3){ // Chuột phá hại tre
                    _forestFilter = "(ldlr_id >= 72)"; // bỏ chọn rừng tre
                }
            }
        }
        // Chuyển mục đích sử dụng
        else if(_changType == 3) {
            _forestFilter = "(ldlr_id >= 72)"; // rừng gỗ
        }
        // Khác
        else if(_changType == 4) {
            if(_listSpinner.get("other_change_in_forest_area_or_volume") != null){
                int select = _listSpinner.get("other_change_in_forest_area_or_volume").getSelectedItemPosition();
                // Only position 0 sets a filter. Other positions leave it "".
                if(select == 0){
                    _forestFilter = "(ldlr_id <= 71)";
                }
            }
        }
        return _forestFilter;
    }
}
