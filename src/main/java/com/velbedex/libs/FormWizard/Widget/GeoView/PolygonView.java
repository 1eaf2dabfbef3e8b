/*
 * Provides a form widget for one polygon, kept as an encoded vertex string in data. Record opens
 * Activity_Polygon for a result and passes that string along. setData is the single place that
 * changes the display: it hides the info text for an empty string, and otherwise decodes the
 * vertices with toLatLngs and shows area, perimeter and vertex count. Clearing runs through a
 * confirm dialog whose delete button stays locked until a checkbox is ticked, and it then calls
 * setData(""). setActivity must be called before any click, and before setData gets a non-empty
 * string.
 */
package com.velbedex.libs.FormWizard.Widget.GeoView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.libs.FormWizard.Activity_Polygon;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.velbedex.libs.FormWizard.Utility.PolyUtils;
import com.velbedex.libs.FormWizard.Utility.SphericalUtils;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PolygonView extends LinearLayout {
    TextView txtInfo;
    LinearLayout layoutBtn;
    RippleView btnRecord;
    RippleView btnClear;
    /**
     * This is the request code for the polygon picker. The default differs from PointView's 1000,
     * and views that share one Activity need distinct codes set through setCodeTag.
     */
    int codeTag =2000;
    Activity activity;
    /**
     * Holds the encoded vertex string that PolyUtils.decode reads. The constructor sets it to "",
     * so getData is not null from the start.
     */
    String data;
    String label;

    boolean manualPicker;

    /**
     * Builds the same layout as PointView. The closing setData("") gives the record button its
     * label. It works before setActivity because the empty branch uses only the view's own
     * resources.
     */
    public PolygonView(Context context, AttributeSet attrs) {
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
        btnRecord.setTextColor(ContextCompat.getColor(context, R.color.blue_500));
        btnRecord.setRippleColor(ContextCompat.getColor(context,R.color.blue_500),0.8F);
        btnRecord.setBackgroundResource(R.drawable.bg_button_ripple);
        btnRecord.setPadding(getDpi(15),getDpi(15),getDpi(15),getDpi(15));
        btnRecord.setHover(false);

        btnRecord.setLayoutParams(lBtnRecord);
        btnRecord.setTextSize(13.0F);

        btnRecord.setOnClickListener(recordClick);

        btnClear = new RippleView(context, null);
        LinearLayout.LayoutParams lBtnClear = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lBtnClear.setMargins(1, 0, 1, 0);
        lBtnClear.weight = 1.0F;
        btnClear.setTextColor(ContextCompat.getColor(context,R.color.red_500));
        btnClear.setRippleColor(ContextCompat.getColor(context,R.color.red_500),0.8F);
        btnClear.setBackgroundResource(R.drawable.bg_button_ripple);
        btnClear.setPadding(getDpi(15),getDpi(15),getDpi(15),getDpi(15));
        btnClear.setHover(false);
        btnClear.setLayoutParams(lBtnClear);
        btnClear.setTextSize(13.0F);
        btnClear.setVisibility(View.GONE);

        btnClear.setOnClickListener(clearClick);
        layoutBtn.addView(btnRecord);
        layoutBtn.addView(btnClear);
        addView(txtInfo);
        addView(layoutBtn);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setData("");
    }

    /**
     * Always sends DATA_INPUT, which is "" when there is no polygon. The title goes under LABEL,
     * not TITLE as in PointView. The result goes to the Activity under codeTag, and this class
     * does not read it.
     */
    View.OnClickListener recordClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getBtnRecord().setError(null);
            Intent formPolygon=new Intent(getActivity(), Activity_Polygon.class);
            formPolygon.putExtra("DATA_INPUT",getData());
            formPolygon.putExtra("MANUAL",isManualPicker());
            formPolygon.putExtra("LABEL",getLabel());

            getActivity().startActivityForResult(formPolygon,codeTag);
        }
    };

    /**
     * Clearing takes two steps: the user ticks the checkbox, then taps the custom delete button.
     * The dialog's own positive button is labeled cancel and only dismisses.
     */
    View.OnClickListener clearClick=new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.item_confirm, null);
            final CheckBox chbKonfirm=view.findViewById(R.id.chbConfirm);
            final RippleView btnKonfirm=view.findViewById(R.id.btnConfirm);
            btnKonfirm.setText(getResources().getString(R.string.app_delete));
            // The button stays disabled until the checkbox is ticked, so one stray tap cannot
            // delete the polygon.
            btnKonfirm.setEnabled(false);

            MaterialStyledDialog builder=new MaterialStyledDialog(getActivity()).setIcon(R.drawable.ic_geosurvey).setHeaderColor(R.color.alert_warning);
            final MaterialStyledDialog dialogKonfirm= builder.setCancelable(true)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true).setTitle(getResources().getString(R.string.app_confirm))
                    .setDescription(getResources().getString(R.string.form_clear_geometry_confirm))
                    .setCustomView(view)
                    .setPositive(getResources().getString(R.string.app_cancel),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                    }).build();
            dialogKonfirm.show();
            // The listeners are attached after show(), which still comes before the user can touch
            // the inflated view.
            chbKonfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The enabled state follows the checkbox in both directions, so unticking
                    // locks the delete button again.
                    if(b){
                        btnKonfirm.setEnabled(true);
                    }else{
                        btnKonfirm.setEnabled(false);
                    }
                }
            });

            btnKonfirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the dialog first, then empties data, which hides the info text and
                    // the clear button.
                    dialogKonfirm.dismiss();
                    setData("");
                }
            });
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

    public String getData() {
        return data;
    }

    /**
     * Stores the value before branching, so toLatLngs decodes the new string. data must not be
     * null, because length() is called on it. The non-empty branch needs activity to be set.
     */
    public void setData(String data) {
        this.data = data;
        if(data.length()==0){
            getTxtInfo().setVisibility(View.GONE);
            btnClear.setVisibility(View.GONE);
            btnRecord.setTextUppercase(getResources().getText(R.string.form_create_geometry_polygon));
        }else{
            btnClear.setVisibility(View.VISIBLE);
            getTxtInfo().setVisibility(View.VISIBLE);
            // Decodes once and reuses the list for area, perimeter and vertex count.
            List<LatLng> latLngs=toLatLngs();
            SphericalUtils spherical=new SphericalUtils();
            MathUtils math=new MathUtils();
            // The area is divided by 10000 and shown with Ha, and the length is divided by 1000
            // and shown with Km, each then passed through onDround with 1. For example, 25000
            // becomes 2.5 and 1234 becomes 1.234 before that step.
            getTxtInfo().setText(
                    getActivity().getResources().getString(R.string.form_geometry_polygon_area)+": "+math.onDround((spherical.computeArea(latLngs)/10000),1)+" (Ha)\n"+
                            getActivity().getResources().getString(R.string.form_geometry_polygon_perimeter)+": "+math.onDround((spherical.computeLength(latLngs)/1000),1) +" (Km)\n"+
                            getActivity().getResources().getString(R.string.form_geometry_polygon_vertex)+": "+latLngs.size()
            );
            btnRecord.setTextUppercase(getResources().getText(R.string.form_edit_geometry_polygon));
            // The clear label is set only here, so it is assigned the first time non-empty data
            // arrives.
            btnClear.setTextUppercase(getResources().getText(R.string.form_clear_geometry));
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
     * Decodes data again on every call, and nothing is cached.
     */
    public List<LatLng> toLatLngs(){
        return  new PolyUtils().decode(data);
    }

    /**
     * Converts dp to pixels by multiplying by the density and truncating; 15 at a density of 2.0
     * gives 30.
     */
    public int getDpi(int val){
        double value=val * getResources().getDisplayMetrics().density;
        return (int) value;
    }
}
