/*
 * A dialog fragment that lets the user pick a country, province, district and commune through four
 * cascading spinners, then hands the choice and the commune's villages to the host activity.
 * onCreateView fills the country spinner from a fixed list and preselects the country passed in
 * the arguments. Each spinner's selection listener queries DatabaseUtils for the next level,
 * installs a new adapter, preselects the matching argument object and, for province and district,
 * attaches the next listener, so the chain runs country, province, district, commune. The host
 * must implement OnSetAdministrative; the reference is captured on attach and cleared on detach.
 */
package com.velbedex.libs.FormWizard.Fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.libs.FormWizard.Activity_Wizard;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectCommune;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectDistrict;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectProvince;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectVillage;
import com.velbedex.libs.FormWizard.Database.DatabaseUtils;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;

import org.json.JSONException;

public class SetAdministrative extends DialogFragment {
    /**
     * Argument keys: COUNTRY_NAME holds a plain country name, while the other three hold JSON
     * strings that the selection listeners parse with the matching fromJson.
     */
    public static String COMMUNE_OBJECT="COMMUNE_OBJECT";
    public static String DISTRICT_OBJECT="DISTRICT_OBJECT";
    public static String PROVINCE_OBJECT="PROVINCE_OBJECT";
    public static String COUNTRY_NAME="COUNTRY_NAME";
    Spinner spnCountry;
    Spinner spnProvince;
    Spinner spnDistrict;
    Spinner spnCommune;
    DatabaseUtils databaseUtils;
    /**
     * Host callback set by onAttachToContext and set back to null in onDetach; both button
     * handlers call it directly.
     */
    private OnSetAdministrative onSetAdministrative;

    /**
     * Contract the host activity implements. The dialog dismisses itself after calling either
     * method.
     */
    public interface OnSetAdministrative {
        /**
         * Receives the spinner text of the country, the three selected objects, and the villages
         * loaded for the chosen commune code.
         */
        public void onAdministrativeSelected(String countryName, ObjectProvince provinceObject, ObjectDistrict districtObject, ObjectCommune communeObject,
                                             ArrayList<ObjectVillage> listVillages);

        /**
         * Called when the user picks the text-input button instead of choosing from the spinners.
         */
        public void onAdministrativeFromText();
    }

    /**
     * Packs the four values into the arguments. The province, district and commune strings are
     * parsed as JSON each time their spinner is refilled, and the country name is matched
     * case-insensitively against the fixed country list.
     */
    public static SetAdministrative newInstance(String countryName, String objProvince, String objDistrict, String objCommune) {
        SetAdministrative f = new SetAdministrative();
        // The 1 is only an initial capacity; the bundle still holds all four entries.
        Bundle args = new Bundle(1);
        args.putString(COUNTRY_NAME, countryName);
        args.putString(PROVINCE_OBJECT, objProvince);
        args.putString(DISTRICT_OBJECT, objDistrict);
        args.putString(COMMUNE_OBJECT, objCommune);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_administrative, container,false);
        // Removes the dialog title bar so only the inflated layout, with its own close icon and
        // header icon, is shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are blocked; the close icon and the two buttons dismiss the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        ImageView imgClose = (ImageView) rootView.findViewById(R.id.imgTitleClose);
        imgClose.setImageDrawable(new IconDrawable(getActivity(), MaterialIcons.md_close)
                .colorRes(R.color.white)
                .sizeDp(50));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        ImageView imgIcon = (ImageView) rootView.findViewById(R.id.imgTitleIcon);
        imgIcon.setImageDrawable(new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_information)
                .colorRes(R.color.white)
                .sizeDp(50));
        // A fresh DatabaseUtils is made for each created view, and each query below passes it the
        // database from Activity_Wizard._configInfoDatabase.
        databaseUtils=new DatabaseUtils();
        spnCountry = (Spinner)rootView.findViewById(R.id.spnCountry);
        spnProvince = (Spinner)rootView.findViewById(R.id.spnProvince);
        spnDistrict = (Spinner)rootView.findViewById(R.id.spnDistrict);
        spnCommune = (Spinner)rootView.findViewById(R.id.spnCommune);

        // The list order fixes each country's spinner position, so getSpinnerPosition with
        // "brazil" returns 4 (Argentina 0, Bangladesh 1, Benin 2, Bhutan 3, Brazil 4).
        ArrayList<String> listCountry=new ArrayList<String>();
        listCountry.add("Argentina");
        listCountry.add("Bangladesh");
        listCountry.add("Benin");
        listCountry.add("Bhutan");
        listCountry.add("Brazil");
        listCountry.add("Burundi");
        listCountry.add("Cameroon");
        listCountry.add("Canada");
        listCountry.add("Central African Republic");
        listCountry.add("Chile");
        listCountry.add("China");
        listCountry.add("Colombia");
        listCountry.add("Cuba");
        listCountry.add("Ecuador");
        listCountry.add("Eritrea");
        listCountry.add("Ethiopia");
        listCountry.add("Ghana");
        listCountry.add("India");
        listCountry.add("Indonesia");
        listCountry.add("Jamaica");
        listCountry.add("Kenya");
        listCountry.add("Liberia");
        listCountry.add("Madagascar");
        listCountry.add("Malawi");
        listCountry.add("Malaysia");
        listCountry.add("Mozambique");
        listCountry.add("Myanmar");
        listCountry.add("Nepal");
        listCountry.add("Nigeria");
        listCountry.add("Panama");
        listCountry.add("Peru");
        listCountry.add("Philippines");
        listCountry.add("Rwanda");
        listCountry.add("Senegal");
        listCountry.add("Sierra Leone");
        listCountry.add("Sri Lanka");
        listCountry.add("Suriname");
        listCountry.add("Tanzania");
        listCountry.add("Thailand");
        listCountry.add("Togo");
        listCountry.add("Tonga");
        listCountry.add("Uganda");
        listCountry.add("Venezuela");
        listCountry.add("Vietnam");

        AdapterCountries adapterCountries = new AdapterCountries(getActivity(), R.layout.item_spinner_center,
                listCountry);
        spnCountry.setAdapter(adapterCountries);
        // The selection is set before the listener is attached, but a Spinner still reports its
        // current item after layout, so onCountryListener runs for the preselected country and
        // starts the cascade. An unknown name falls back to position 0.
        spnCountry.setSelection(getSpinnerPosition(spnCountry, getArguments().getString(COUNTRY_NAME)));
        spnCountry.setOnItemSelectedListener(onCountryListener);

        rootView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any lower list came back empty its selected item is null, the instanceof
                // checks fail, and the click does nothing, leaving the dialog open.
                if(spnProvince.getSelectedItem() instanceof  ObjectProvince &&
                        spnDistrict.getSelectedItem() instanceof  ObjectDistrict &&
                        spnCommune.getSelectedItem() instanceof  ObjectCommune){
                    ObjectProvince provinceObject=(ObjectProvince) spnProvince.getSelectedItem();
                    ObjectDistrict districtObject=(ObjectDistrict) spnDistrict.getSelectedItem();
                    ObjectCommune communeObject= (ObjectCommune) spnCommune.getSelectedItem();

                    // Villages are fetched on the click thread by the selected commune's code, so
                    // they always match the commune passed to the host.
                    ArrayList<ObjectVillage> listVillages=databaseUtils.getVillages(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase),
                            communeObject.getCommune_code()
                    );

                    // The country is sent as the spinner item's text, which for AdapterCountries
                    // is the name string itself.
                    onSetAdministrative.onAdministrativeSelected(spnCountry.getSelectedItem().toString(),provinceObject,
                            districtObject,communeObject,listVillages
                    );
                    // Dismissed only after the callback returns, so the host sees the choice
                    // before the dialog closes.
                    getDialog().dismiss();
                }
            }
        });

        rootView.findViewById(R.id.btnInputFromText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No spinner state is read here; the host is told only that text input was chosen.
                onSetAdministrative.onAdministrativeFromText();
                getDialog().dismiss();
            }
        });
        Global.getFontManagerApp().markAsIconContainer(rootView, Global.getTypefaceApp(getActivity()));
        return rootView;
    }

    @Override
    public void onResume() {
        // Get existing layout params for the window
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        // Assign window properties to fill the parent
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width and height changes are made on the attributes object and only take effect once
        // written back with setAttributes. The cast holds because getAttributes returns
        // WindowManager.LayoutParams.
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        // Call super onResume after sizing
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the framework calls only this overload, so the callback is captured here.
        // From API 23 the Context overload captures it, and this check keeps it from being set
        // twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }
    public void onAttachToContext(Context context) {
        try {
            // If the host does not implement the interface, the ClassCastException is ignored and
            // the callback stays null.
            onSetAdministrative =(OnSetAdministrative) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment does not keep the activity reachable.
        onSetAdministrative=null;
    }

    //Function for set UI Alert
    public void onAlert(String msg, final int headerColor) {
        // This dialog is closed first, so the alert replaces it rather than stacking over it. The
        // alert cannot be cancelled and closes only through its single OK button.
        getDialog().dismiss();
        MaterialStyledDialog materialStyledDialog= new MaterialStyledDialog(getActivity());
        materialStyledDialog.setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(headerColor)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(msg)
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).build().show();
    }

    /**
     * Runs on the initial country selection and on every later change. Each run rebuilds the
     * province adapter and reapplies the PROVINCE_OBJECT argument, so the stored province is
     * reselected whenever it exists in the new list, otherwise position 0.
     */
    AdapterView.OnItemSelectedListener onCountryListener=new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
             if(parent.getItemAtPosition(position) instanceof String){
                 String itemObject=(String) parent.getItemAtPosition(position);
                 // Provinces are filtered by the country's display name, not by a code.
                 ArrayList<ObjectProvince> listProvince=databaseUtils.getProvinces(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase),
                     itemObject
                 );
                 AdapterProvinces adapterProvinces=new AdapterProvinces(getActivity(),R.layout.item_spinner_center,
                     listProvince
                 );
                 spnProvince.setAdapter(adapterProvinces);
                 try {
                     // A JSONException from parsing the argument shows an alert that also
                     // dismisses this dialog. The province listener is still attached after the
                     // catch.
                     spnProvince.setSelection(getSpinnerPosition(spnProvince,
                         ObjectProvince.fromJson(getArguments().getString(PROVINCE_OBJECT))
                     ));
                 } catch (JSONException ex){
                     onAlert(ex.getLocalizedMessage(),R.color.alert_danger);
                 }
                 // The listener is attached only after the adapter and selection are set; the
                 // spinner then reports its selection and district loading begins. If the list is
                 // empty nothing is selected, so the district and commune spinners keep their
                 // earlier contents.
                 spnProvince.setOnItemSelectedListener(onProvinceListener);
             }
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {

         }
     };

    AdapterView.OnItemSelectedListener onProvinceListener=new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Same pattern one level down: districts are loaded by the selected province's code
            // and DISTRICT_OBJECT is reselected when present.
            if(parent.getItemAtPosition(position) instanceof ObjectProvince){
                ObjectProvince itemObject=(ObjectProvince) parent.getItemAtPosition(position);
                ArrayList<ObjectDistrict> listDistrict=databaseUtils.getDistricts(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase),
                        itemObject.getProvince_code()
                );
                AdapterDistricts adapterDistricts=new AdapterDistricts(getActivity(),R.layout.item_spinner_center,
                    listDistrict
                );
                spnDistrict.setAdapter(adapterDistricts);
                try {
                    spnDistrict.setSelection(getSpinnerPosition(spnDistrict,
                            ObjectDistrict.fromJson(getArguments().getString(DISTRICT_OBJECT))
                    ));
                } catch (JSONException ex){
                    onAlert(ex.getLocalizedMessage(),R.color.alert_danger);
                }
                // Attaching here makes the district spinner's own initial selection trigger
                // commune loading.
                spnDistrict.setOnItemSelectedListener(onDistrictListener);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    AdapterView.OnItemSelectedListener onDistrictListener=new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Last level of the chain: communes are loaded by district code. No further listener
            // is attached, because the OK button reads the commune spinner directly.
            if(parent.getItemAtPosition(position) instanceof ObjectDistrict){
                ObjectDistrict itemDistrict=(ObjectDistrict) parent.getItemAtPosition(position);
                ArrayList<ObjectCommune> listCommune=databaseUtils.getCommunes(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase),
                        itemDistrict.getDistrict_code()
                );
                AdapterCommunes adapterCommunes=new AdapterCommunes(getActivity(),R.layout.item_spinner_center,
                    listCommune
                );
                spnCommune.setAdapter(adapterCommunes);
                try {
                    // COMMUNE_OBJECT is parsed again on every district change; a parse failure
                    // alerts and closes the dialog like the levels above.
                    spnCommune.setSelection(getSpinnerPosition(spnCommune,
                            ObjectCommune.fromJson(getArguments().getString(COMMUNE_OBJECT))
                    ));
                } catch (JSONException ex){
                    onAlert(ex.getLocalizedMessage(),R.color.alert_danger);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Returns the first item whose province code equals the target's, ignoring case, or 0 when
     * there is no match or the spinner is empty. For example, code "ab" matches an item with code
     * "AB".
     */
    public int getSpinnerPosition(Spinner spinner, ObjectProvince province){
        for(int i=0;i<spinner.getCount();i++){
            if(spinner.getItemAtPosition(i) instanceof  ObjectProvince){
                ObjectProvince itemProvince=(ObjectProvince) spinner.getItemAtPosition(i);
                // Both codes are lower-cased before comparing, so a null code on either side
                // throws a NullPointerException.
                if(itemProvince.getProvince_code().toLowerCase().equals(province.getProvince_code().toLowerCase())){
                    return i;
                }
            }
        }
        // Zero doubles as the "not found" result, so a miss selects the first item.
        return 0;
    }

    /**
     * Same first-match, case-insensitive lookup as the province overload, using district codes.
     */
    public int getSpinnerPosition(Spinner spinner, ObjectDistrict district){
        for(int i=0;i<spinner.getCount();i++){
            if(spinner.getItemAtPosition(i) instanceof  ObjectDistrict){
                ObjectDistrict itemDistrict=(ObjectDistrict) spinner.getItemAtPosition(i);
                if(itemDistrict.getDistrict_code().toLowerCase().equals(district.getDistrict_code().toLowerCase())){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Same first-match, case-insensitive lookup as the province overload, using commune codes.
     */
    public int getSpinnerPosition(Spinner spinner, ObjectCommune commune){
        for(int i=0;i<spinner.getCount();i++){
            if(spinner.getItemAtPosition(i) instanceof  ObjectCommune){
                ObjectCommune itemCommune=(ObjectCommune) spinner.getItemAtPosition(i);
                if(itemCommune.getCommune_code().toLowerCase().equals(commune.getCommune_code().toLowerCase())){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Compares each item's toString with the target, ignoring case. It keeps scanning after a hit,
     * so it returns the last match, or 0 when none matches. A null textCompare throws on
     * toUpperCase.
     */
    public int getSpinnerPosition(Spinner spinner, String textCompare){
        int position=0;
        for(int i=0;i<spinner.getCount();i++){
            String textSpinner=spinner.getItemAtPosition(i).toString();
            if(textSpinner.toUpperCase().equals(textCompare.toUpperCase())){
                position=i;
            }
        }
        return position;
    }

    /**
     * Country adapter that keeps its own reference to the list passed in and uses it for both the
     * count and the text of each row.
     */
    public class AdapterCountries extends ArrayAdapter {
        ArrayList<String> items;

        private AdapterCountries(Context context, int layoutResourceId,
            ArrayList<String> listItems) {
            super(context, layoutResourceId, listItems);
            items = listItems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base view from item_spinner_center is reused and relabelled, so the layout's
            // root must be a TextView or this cast fails.
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setText(items.get(position));
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(Global.getTypefaceApp(getActivity()));
            return tv;
        }

        @Override
        public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
            TextView tv = (TextView) super.getDropDownView(position, convertView,
                parent);
            tv.setText(items.get(position));
            // The closed spinner shows centred text, while drop-down rows are left-aligned and
            // vertically centred.
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setTypeface(Global.getTypefaceApp(getActivity()));
            return tv;
        }
    }

    /**
     * Same adapter pattern as AdapterCountries, showing each province's name while the spinner
     * items stay ObjectProvince, which the instanceof checks rely on.
     */
    public class AdapterProvinces extends ArrayAdapter {
        ArrayList<ObjectProvince> items;

        private AdapterProvinces(Context context, int layoutResourceId,
            ArrayList<ObjectProvince> listItems) {
            super(context, layoutResourceId, listItems);
            items = listItems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setText(items.get(position).getProvince_name());
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(Global.getTypefaceApp(getActivity()));
            return tv;
        }

        @Override
        public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
            TextView tv = (TextView) super.getDropDownView(position, convertView,
                parent);
            tv.setText(items.get(position).getProvince_name());
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setTypeface(Global.getTypefaceApp(getActivity()));
            return tv;
        }
    }

    /**
     * Same pattern for districts; the items remain ObjectDistrict so onDistrictListener and the OK
     * button can cast them.
     */
    public class AdapterDistricts extends ArrayAdapter {
        ArrayList<ObjectDistrict> items;

        private AdapterDistricts(Context context, int layoutResourceId,
            ArrayList<ObjectDistrict> listItems) {
            super(context, layoutResourceId, listItems);
            items = listItems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setText(items.get(position).getDistrict_name());
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(Global.getTypefaceApp(getActivity()));
            return tv;
        }

        @Override
        public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
            TextView tv = (TextView) super.getDropDownView(position, convertView,
                parent);
            tv.setText(items.get(position).getDistrict_name());
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setTypeface(Global.getTypefaceApp(getActivity()));
            return tv;
        }
    }

    /**
     * Same pattern for communes; the items remain ObjectCommune, whose code the OK button uses to
     * load villages.
     */
    public class AdapterCommunes extends ArrayAdapter {
        ArrayList<ObjectCommune> items;

        private AdapterCommunes(Context context, int layoutResourceId,
            ArrayList<ObjectCommune> listItems) {
            super(context, layoutResourceId, listItems);
            items = listItems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setText(items.get(position).getCommune_name());
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(Global.getTypefaceApp(getActivity()));
            return tv;
        }

        @Override
        public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
            TextView tv = (TextView) super.getDropDownView(position, convertView,
                parent);
            tv.setText(items.get(position).getCommune_name());
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setTypeface(Global.getTypefaceApp(getActivity()));
            return tv;
        }
    }
}
