/*
 * Shows a dialog where the user types a country, province, district and commune by hand; the
 * fields are prefilled from the four values given to newInstance. OK wraps the trimmed texts into
 * province, district and commune objects with id 0 and fixed codes, flags the province as other,
 * and hands all four to the host through OnSetOtherAdministrative. The second button asks the host
 * to switch to picking from a list. Both paths dismiss the dialog afterwards. The listener comes
 * from casting the attached context and is cleared on detach.
 */
package com.velbedex.libs.FormWizard.Fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectCommune;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectDistrict;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectProvince;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

public class SetOtherAdministrative extends DialogFragment {

    /**
     * Argument keys, read back in onCreateView to prefill the four text fields.
     */
    public static String COUNTRY_NAME = "COUNTRY_NAME";
    public static String PROVINCE_NAME = "PROVINCE_NAME";
    public static String DISTRICT_NAME = "DISTRICT_NAME";
    public static String COMMUNE_NAME = "COMMUNE_NAME";
    private OnSetOtherAdministrative onSetOtherAdministrative;

    EditText txtCountry, txtProvince, txtDistrict, txtCommune;

    public static SetOtherAdministrative newInstance(String COUNTRY, String PROVINCE, String DISTRICT, String COMMUNE) {

        SetOtherAdministrative frag = new SetOtherAdministrative();
        // The capacity of 1 is only a hint; all four strings are stored.
        Bundle argument = new Bundle(1);
        argument.putString(COUNTRY_NAME, COUNTRY);
        argument.putString(PROVINCE_NAME, PROVINCE);
        argument.putString(DISTRICT_NAME, DISTRICT);
        argument.putString(COMMUNE_NAME, COMMUNE);
        frag.setArguments(argument);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_other_administrative, container,
                false);

        // requestFeature must run before the dialog's content view is set. DialogFragment sets it
        // only after onCreateView returns, so this call is in time, and the layout's own title row
        // takes the place of the removed title.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        //FormTitle
        ImageView imgClose = (ImageView) view.findViewById(R.id.imgTitleClose);
        // The close icon only dismisses the dialog; the listener is not called.
        imgClose.setImageDrawable(new IconDrawable(getActivity(), MaterialIcons.md_close).colorRes(R.color.white).sizeDp(50));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgTitleIcon);
        imgIcon.setImageDrawable(new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_information).colorRes(R.color.white).sizeDp(50));

        txtCountry = (EditText) view.findViewById(R.id.txtCountry);
        txtProvince = (EditText) view.findViewById(R.id.txtProvince);
        txtDistrict = (EditText) view.findViewById(R.id.txtDistrict);
        txtCommune = (EditText) view.findViewById(R.id.txtCommune);

        // A missing argument yields null, which setText shows as an empty field.
        txtCountry.setText(getArguments().getString(COUNTRY_NAME));
        txtProvince.setText(getArguments().getString(PROVINCE_NAME));
        txtDistrict.setText(getArguments().getString(DISTRICT_NAME));
        txtCommune.setText(getArguments().getString(COMMUNE_NAME));

        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country stays a plain trimmed string; only the three lower levels are
                // wrapped in objects.
                String country = txtCountry.getText().toString().trim();

                // Each level gets id 0 and fixed codes. The district and commune repeat the codes
                // P0 and D0 used for the levels above them. Only the province is flagged with
                // setOther(true).
                ObjectProvince province = new ObjectProvince(0, txtProvince.getText().toString().trim(), "P0", "P0");
                province.setOther(true);

                ObjectDistrict district = new ObjectDistrict(0, txtDistrict.getText().toString().trim(), "D0",
                        "P0", "D0");
                ObjectCommune commune = new ObjectCommune(0, txtCommune.getText().toString().trim(), "C0",
                        "D0", "P0", "C0");

                onSetOtherAdministrative.onOtherAdministrativeSelected(country, province, district, commune);
                getDialog().dismiss();
            }
        });

        // Asks the host to let the user pick the units from a list instead; no typed values are
        // passed.
        view.findViewById(R.id.btnSelectFromList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetOtherAdministrative.onOtherAdministrativeSelectedFromList();
                getDialog().dismiss();
            }
        });

        //Typeface
        Typeface iconFont = Global.getTypefaceApp(getActivity());
        Global.getFontManagerApp().markAsIconContainer(view, iconFont);

        return view;
    }

    @Override
    public void onResume() {

        // Widens the window to full screen width, wraps its height to the content and centres it
        // on every resume; the cast restores the WindowManager.LayoutParams type that
        // getAttributes returned.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        window.setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.onAttachToContext(activity);
    }

    /**
     * From API 23 the Context overload also routes here, so the SDK check prevents a second cast;
     * on older versions this overload alone resolves the listener.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.onAttachToContext(activity);
        }
    }

    /**
     * A host that does not implement the interface makes the cast throw; the exception is
     * swallowed and the listener stays null.
     */
    public void onAttachToContext(Context context) {
        try {
            this.onSetOtherAdministrative = (OnSetOtherAdministrative) context;
        } catch (ClassCastException e) {
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.onSetOtherAdministrative = null;
    }

    /**
     * Closes this dialog first and then shows a non-cancelable styled alert with the given message
     * and header color; its single OK button only closes the alert.
     */
    public void onAlert(String message, int headerColor) {
        getDialog().dismiss();

        new MaterialStyledDialog(getActivity())
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(headerColor)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(message)
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    /**
     * Implemented by the host activity; the first method gets the typed values, the second a
     * request to choose from a list.
     */
    public interface OnSetOtherAdministrative {
        void onOtherAdministrativeSelected(String COUNTRY, ObjectProvince PROVINCE, ObjectDistrict DISTRICT, ObjectCommune COMMUNE);

        void onOtherAdministrativeSelectedFromList();
    }

}
