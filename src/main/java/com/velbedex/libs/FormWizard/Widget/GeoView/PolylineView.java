/*
 * A compound form widget that stores a polyline as an encoded string and lets the user record,
 * edit or clear it. The record button opens Activity_Polyline for a result under codeTag, passing
 * the current data, the manual-picker flag and the label. setData is the single point that updates
 * both the stored string and the UI: an empty string hides the info text and the clear button,
 * while a non-empty one decodes the points and shows their length and vertex count. The host must
 * call setActivity before any click or non-empty setData, because both go through the activity.
 */
package com.velbedex.libs.FormWizard.Widget.GeoView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.libs.FormWizard.Activity_Polyline;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.velbedex.libs.FormWizard.Utility.PolyUtils;
import com.velbedex.libs.FormWizard.Utility.SphericalUtils;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PolylineView extends LinearLayout{
    /**
     * Request code for startActivityForResult, which lets the host match the returned polyline to
     * this widget; it defaults to 3000.
     */
    int codeTag = 3000;
    RippleView btnRecord;
    RippleView btnClear;
    TextView txtInfo;
    LinearLayout layoutBtn;
    Activity activity;
    boolean manualPicker;

    String data;
    String label;

    public PolylineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Margins here are raw pixels, while button padding below is converted from dp through
        // getDpi.
        LayoutParams txtInfoLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        txtInfoLayoutParam.setMargins(10, 10, 10, 0);
        txtInfo = new TextView(context, null);
        txtInfo.setTextColor(ContextCompat.getColor(context, R.color.green_500));
        txtInfo.setBackgroundResource(R.drawable.bg_view_normal);
        txtInfo.setLayoutParams(txtInfoLayoutParam);
        txtInfo.setPadding(10, 10, 10, 10);
        txtInfo.setLineSpacing(1.2f, 1.2f);
        txtInfo.setVisibility(GONE);

        layoutBtn = new LinearLayout(context, null);
        LayoutParams layoutBtnParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutBtnParam.setMargins(9, 10, 9, 10);
        // The row itself has no weight; each button has weight 1, so the two share the width
        // equally and the record button fills the row alone while clear is GONE.
        layoutBtnParam.weight = 0;
        layoutBtn.setLayoutParams(layoutBtnParam);
        layoutBtn.setOrientation(HORIZONTAL);
        layoutBtn.setGravity(Gravity.CENTER);

        btnRecord = new RippleView(context, null);
        LayoutParams btnRecordActionLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnRecordActionLayout.setMargins(1, 0, 1, 0);
        btnRecordActionLayout.weight = 1;
        btnRecord.setTextColor(ContextCompat.getColor(context, R.color.blue_500));
        btnRecord.setRippleColor(ContextCompat.getColor(context, R.color.blue_500), 0.8f);
        btnRecord.setBackgroundResource(R.drawable.bg_button_ripple);
        btnRecord.setPadding(getDpi(15), getDpi(15), getDpi(15), getDpi(15));
        btnRecord.setHover(false);
        btnRecord.setLayoutParams(btnRecordActionLayout);
        btnRecord.setTextSize(13);
        btnRecord.setOnClickListener(recordClick);

        btnClear = new RippleView(context, null);
        LayoutParams btnClearActionLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnClearActionLayout.setMargins(1, 0, 1, 0);
        btnClearActionLayout.weight = 1;
        btnClear.setTextColor(ContextCompat.getColor(context, R.color.red_500));
        btnClear.setRippleColor(ContextCompat.getColor(context, R.color.red_500), 0.8f);
        btnClear.setBackgroundResource(R.drawable.bg_button_ripple);
        btnClear.setPadding(getDpi(15), getDpi(15), getDpi(15), getDpi(15));
        btnClear.setHover(false);
        btnClear.setLayoutParams(btnClearActionLayout);
        btnClear.setTextSize(13);
        btnClear.setVisibility(GONE);
        btnClear.setOnClickListener(clearClick);

        layoutBtn.addView(btnRecord);
        layoutBtn.addView(btnClear);
        addView(txtInfo);
        addView(layoutBtn);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        // Puts the widget into its empty state, which sets the "create" caption and hides the info
        // text and the clear button; this runs before any activity is set, and the empty branch
        // needs only the view's own resources.
        setData("");
    }

    public int getCodeTag() {
        return codeTag;
    }

    public void setCodeTag(int codeTag) {
        this.codeTag = codeTag;
    }

    View.OnClickListener recordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears any validation error shown on the button before the picker opens.
            getBtnRecord().setError(null);
            Intent intent = new Intent(getActivity(), Activity_Polyline.class);
            intent.putExtra("DATA_INPUT", getData());
            intent.putExtra("MANUAL", isManualPicker());
            intent.putExtra("LABEL", getLabel());
            // Throws NullPointerException if setActivity was never called.
            getActivity().startActivityForResult(intent, codeTag);
        }
    };

    View.OnClickListener clearClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MaterialStyledDialog dialog = new MaterialStyledDialog(getActivity())
                    .setHeaderColor(R.color.green_500)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription(getResources().getString(R.string.form_clear_geometry_confirm))
                    .setPositive(getResources().getString(R.string.app_delete), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Clearing goes through setData so the stored string and the visible
                            // state change together.
                            setData("");
                        }
                    });
            dialog.build().show();
        }
    };

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public RippleView getBtnRecord() {
        return btnRecord;
    }

    /**
     * Replacing the button only swaps this field, and the view added in the constructor stays in
     * the layout; setTxtInfo and setBtnClear work the same way.
     */
    public void setBtnRecord(RippleView btnRecord) {
        this.btnRecord = btnRecord;
    }

    public void setBtnRecordText(String text){
        this.btnRecord.setTextUppercase(text);
    }

    public void setBtnRecordText(CharSequence text){
        this.btnRecord.setTextUppercase(text);
    }

    public RippleView getBtnClear() {
        return btnClear;
    }

    public void setBtnClear(RippleView btnClear) {
        this.btnClear = btnClear;
    }

    public void setBtnClearText(String text){
        this.btnClear.setTextUppercase(text);
    }

    public void setBtnClearText(CharSequence text){
        this.btnClear.setTextUppercase(text);
    }

    public TextView getTxtInfo() {
        return txtInfo;
    }

    public void setTxtInfo(TextView txtInfo) {
        this.txtInfo = txtInfo;
    }

    public String getData() {
        return data;
    }

    /**
     * data must not be null, because length() is called on it before anything else.
     */
    public void setData(String data) {
        this.data = data;
        if(data.length() == 0) {
            this.getTxtInfo().setVisibility(View.GONE);
            this.getBtnClear().setVisibility(View.GONE);
            this.btnRecord.setTextUppercase(getResources().getText(R.string.form_create_geometry_polyline));
        }
        else {
            this.getBtnClear().setVisibility(View.VISIBLE);
            this.getTxtInfo().setVisibility(View.VISIBLE);
            // Decodes the string just stored, so the text always reflects the current data.
            List<LatLng> latLngs = this.toLatLngs();
            SphericalUtils sphericalUtils = new SphericalUtils();
            MathUtils mathUtils = new MathUtils();
            // Non-empty data reads strings from the activity's resources, so setActivity must come
            // first. The length from computeLength is divided by 1000 and passed to onDround with
            // 1 before the "(Km)" suffix; a result of 2345 becomes 2.345 before rounding.
            this.getTxtInfo().setText(
                getActivity().getResources().getString(R.string.form_geometry_polyline_length)+": "+
                        mathUtils.onDround((sphericalUtils.computeLength(latLngs)/1000), 1) +" (Km)\n"+
                        getActivity().getResources().getString(R.string.form_geometry_polygon_vertex)+": "+ latLngs.size()
            );
            this.btnRecord.setTextUppercase(getResources().getText(R.string.form_edit_geometry_polyline));
        }
    }

    public boolean isManualPicker() {
        return manualPicker;
    }

    public void setManualPicker(boolean manualPicker) {
        this.manualPicker = manualPicker;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Decodes the stored string on every call through PolyUtils.decode; nothing is cached.
     */
    public List<LatLng> toLatLngs(){
        PolyUtils polyUtils = new PolyUtils();
        return polyUtils.decode(this.data);
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero; at density 2.0, 15
     * dp gives 30 px, and at 1.5, 15 dp gives 22.5, returned as 22.
     */
    public int getDpi(int number){
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,number,r.getDisplayMetrics());
        return (int)px;
    }
}
