/*
 * Provides a form widget for one map point: a hidden info text above a record button and a clear
 * button. Record opens Activity_Point for a result with the current point attached. The point is
 * shown again only through setInfo, which parses JSON text into geoLocation and updates the text,
 * the visibility of the clear button and the record button label. toValue turns geoLocation back
 * into that same JSON text, and clear resets everything through setInfo with an empty string.
 * setActivity must be called first, because the launch, the dialog and the info text all use that
 * Activity.
 */
package com.velbedex.libs.FormWizard.Widget.GeoView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.libs.FormWizard.Activity_Point;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;

public class PointView extends LinearLayout {
    TextView txtInfo;
    LinearLayout layoutBtn;
    RippleView btnRecord;
    RippleView btnClear;
    /**
     * Holds the current point, or null when there is none. setInfo sets it, toValue serializes it
     * and recordClick sends it to the picker.
     */
    GeoObject geoLocation;
    String label;
    /**
     * This is the request code for the picker launch. If several of these views share one
     * Activity, only distinct codes set through setCodeTag let the Activity tell their results
     * apart.
     */
    int codeTag =1000;
    Activity activity;


    boolean manualPicker;

    /**
     * Builds the children in code. txtInfo and btnClear start hidden, and btnRecord gets no text
     * until setInfo or setBtnRecordText runs.
     */
    public PointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lParams.setMargins(10, 10, 10, 0);
        txtInfo = new TextView(context, null);
        txtInfo.setTextColor(ContextCompat.getColor(context,R.color.green_500));
        txtInfo.setBackgroundResource(R.drawable.bg_view_normal);
        txtInfo.setLayoutParams(lParams);
        txtInfo.setPadding(10, 10, 10, 10);
        txtInfo.setLineSpacing(1.2F, 1.2F);
        txtInfo.setVisibility(View.GONE);
        layoutBtn = new LinearLayout(context, null);
        LinearLayout.LayoutParams lLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lLayout.setMargins(9,10,9,10);
        lLayout.weight = 0.0F;
        layoutBtn.setLayoutParams(lLayout);

        layoutBtn.setOrientation(LinearLayout.HORIZONTAL);
        layoutBtn.setGravity(Gravity.CENTER);

        btnRecord = new RippleView(context, null);
        LinearLayout.LayoutParams lBtnRecord = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lBtnRecord.setMargins(1, 0, 1, 0);
        lBtnRecord.weight = 1.0F;
        btnRecord.setTextColor(ContextCompat.getColor(context,R.color.blue_500));
        btnRecord.setLayoutParams(lBtnRecord);
        btnRecord.setTextSize(13.0F);
        btnRecord.setRippleColor(ContextCompat.getColor(context,R.color.blue_500),0.8F);
        btnRecord.setBackgroundResource(R.drawable.bg_button_ripple);
        // getDpi turns 15 into pixels: at a density of 2.75 that is 41.25, truncated to 41.
        btnRecord.setPadding(getDpi(15),getDpi(15),getDpi(15),getDpi(15));
        btnRecord.setHover(false);
        btnRecord.setOnClickListener(recordClick);

        btnClear = new RippleView(context, null);
        LinearLayout.LayoutParams lBtnClear = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lBtnClear.setMargins(1, 0, 1, 0);
        lBtnClear.weight = 1.0F;
        btnClear.setTextColor(ContextCompat.getColor(context,R.color.red_500));
        btnClear.setLayoutParams(lBtnClear);
        btnClear.setTextSize(13.0F);
        btnClear.setRippleColor(ContextCompat.getColor(context,R.color.red_500),0.8F);
        btnClear.setBackgroundResource(R.drawable.bg_button_ripple);
        btnClear.setPadding(getDpi(15),getDpi(15),getDpi(15),getDpi(15));
        btnClear.setHover(false);
        btnClear.setVisibility(View.GONE);

        btnClear.setOnClickListener(clearClick);
        layoutBtn.addView(btnRecord);
        layoutBtn.addView(btnClear);
        addView(txtInfo);
        addView(layoutBtn);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Clears any error on the button and then starts Activity_Point. The result goes to the
     * Activity's onActivityResult under codeTag. This class reads no result itself; setInfo is the
     * way to show a returned point.
     */
    View.OnClickListener recordClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            getBtnRecord().setError(null);
            Intent form= new Intent(getActivity(), Activity_Point.class);

            // The extra is sent only when a point exists, and it goes as a Serializable GeoObject.
            if(getGeoLocation()!=null){
                form.putExtra("POINT_INPUT",getGeoLocation());
            }

            form.putExtra("MANUAL",isManualPicker());
            form.putExtra("TITLE",getLabel());

            getActivity().startActivityForResult(form, codeTag);
        }
    };

    /**
     * The dialog has only a positive button, labeled delete, and it resets the view through
     * setInfo(""). Closing the dialog any other way keeps the point.
     */
    View.OnClickListener clearClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            MaterialStyledDialog dialog=new MaterialStyledDialog(getActivity()).setHeaderColor(R.color.green_500);
            dialog.withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription(getResources().getString(R.string.form_clear_geometry_confirm))
                    .setPositive(getResources().getString(R.string.app_delete), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            setInfo("");
                        }
                    }).build().show();
        }
    };

    public int getCodeTag() {
        return codeTag;
    }

    public void setCodeTag(int codeTag) {
        this.codeTag = codeTag;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public RippleView getBtnRecord() {
        return btnRecord;
    }

    public void setBtnRecord(RippleView btnRecord) {
        this.btnRecord = btnRecord;
    }

    public void setBtnRecordText(String text) {
        this.btnRecord.setTextUppercase(text);
    }

    public void setBtnRecordText(CharSequence text) {
        this.btnRecord.setTextUppercase(text);
    }

    public RippleView getBtnClear() {
        return btnClear;
    }

    public void setBtnClear(RippleView btnClear) {
        this.btnClear = btnClear;
    }

    public void setBtnClearText(String text) {
        this.btnClear.setTextUppercase(text);
    }

    public void setBtnClearText(CharSequence text) {
        this.btnClear.setTextUppercase(text);
    }

    public TextView getTxtInfo() {
        return txtInfo;
    }

    public void setTxtInfo(TextView txtInfo) {
        this.txtInfo = txtInfo;
    }

    /**
     * data must not be null, because length() is called on it. Both an empty string and text that
     * formValue cannot parse lead to the cleared state, so bad input quietly drops any earlier
     * point.
     */
    public void setInfo(String data){
        if(data.length()==0) {
            getTxtInfo().setVisibility(View.GONE);
            getBtnClear().setVisibility(View.GONE);
            this.geoLocation=null;

            btnRecord.setTextUppercase(getResources().getText(R.string.form_create_geometry_point));
        }else {
            // The new GeoObject is only a receiver for formValue; the parsed result, or null, is
            // what counts.
            GeoObject geo= new GeoObject().formValue(data);
            if(geo!=null) {
                this.geoLocation=geo;
                getBtnClear().setVisibility(View.VISIBLE);
                getTxtInfo().setVisibility(View.VISIBLE);
                // The text needs activity to be set. For example,
                // {"LAT":-6.2,"LNG":106.8,"ALT":35.7} shows three lines whose elevation reads 35.
                getTxtInfo().setText(
                        getActivity().getResources().getString(R.string.prj_lat) + ": " + geo.getLat() + "\n" +
                                getActivity().getResources().getString(R.string.prj_lng) + ": " + geo.getLng() + "\n" +
                                getActivity().getResources().getString(R.string.prj_elevation) + ": " + (int)geo.getAlt()
                );
                btnRecord.setTextUppercase(getResources().getText(R.string.form_edit_geometry_point));
            }else{
                this.geoLocation=null;
                getTxtInfo().setVisibility(View.GONE);
                getBtnClear().setVisibility(View.GONE);
                 btnRecord.setTextUppercase(getResources().getText(R.string.form_create_geometry_point));
            }
        }
    }

    public GeoObject getGeoLocation() {
        return geoLocation;
    }

    /**
     * Stores the point only and leaves the info text, the clear button and the record label
     * unchanged. toValue and recordClick still use the new point.
     */
    public void setGeoLocation(GeoObject location) {
        this.geoLocation = location;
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
     * Returns the JSON text of geoLocation, the same form setInfo accepts. With no point it
     * returns "", which setInfo treats as clear.
     */
    public String toValue(){
        if(geoLocation!=null){
            return geoLocation.toString();
        }else{
            return "";
        }
    }

    /**
     * Multiplies by the screen density and truncates toward zero.
     */
    public int getDpi(int val){
        double value=val * getResources().getDisplayMetrics().density;
        return (int) value;
    }
}
