/*
 * Shows a dialog with three spinners for a commune's village, compartment and sub-compartment,
 * filled from the info database and preselected from JSON strings passed as arguments. newInstance
 * packs the commune and the three current choices into the arguments. onCreateView reads the
 * commune code and loads villages and compartments, and the compartment spinner's listener then
 * loads that compartment's sub-compartments. AdapterItems keeps the database objects as spinner
 * items and a parallel list of names as display text. OK hands the three selected objects to the
 * host activity through OnSetAdministrativeExtend and closes the dialog.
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

import com.velbedex.libs.FormWizard.Activity_Wizard;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectCommune;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectCompartment;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectSubcompartment;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectVillage;
import com.velbedex.libs.FormWizard.Database.DatabaseUtils;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;

import org.json.JSONException;

// Village (thôn), compartment (tiểu khu) and sub-compartment (khoảnh) of the chosen commune, from the info database.
public class SetAdministrativeExtend extends DialogFragment {
    /**
     * Argument keys under which newInstance stores each object as a JSON string; onCreateView and
     * getCode read them back with the same keys.
     */
    public static String COMMUNE_OBJECT = "COMMUNE_OBJECT";
    public static String VILLAGE_OBJECT = "VILLAGE_OBJECT";
    public static String COMPARTMENT_OBJECT = "COMPARTMENT_OBJECT";
    public static String SUBCOMPARTMENT_OBJECT = "SUBCOMPARTMENT_OBJECT";
    /**
     * Spinners whose items are the database objects themselves, through AdapterItems, so the OK
     * handler can cast getSelectedItem directly.
     */
    Spinner spnVillage;
    Spinner spnCompartment;
    Spinner spnSubcompartment;
    DatabaseUtils databaseUtils;
    /**
     * Host activity callback, set in onAttachToContext and cleared in onDetach; it receives the
     * three choices when OK succeeds.
     */
    private OnSetAdministrativeExtend onSetAdministrativeExtend;

    /**
     * Implemented by the hosting activity; called on OK only when all three spinners hold an
     * object of the expected type.
     */
    public interface OnSetAdministrativeExtend {
        public void onAdministrativeExtendSelected(ObjectVillage villageObject, ObjectCompartment compartmentObject,
                                                   ObjectSubcompartment subCompartmentObject);
    }

    /**
     * Each parameter is a JSON string; the commune decides which rows are loaded, while the
     * village, compartment and sub-compartment strings only pick the initial spinner positions.
     */
    public static SetAdministrativeExtend newInstance(String objCommune, String objVillage, String objCompartment, String objSubCompartment) {
        SetAdministrativeExtend f = new SetAdministrativeExtend();
        Bundle args = new Bundle(1);
        args.putString(COMMUNE_OBJECT, objCommune);
        args.putString(VILLAGE_OBJECT, objVillage);
        args.putString(COMPARTMENT_OBJECT, objCompartment);
        args.putString(SUBCOMPARTMENT_OBJECT, objSubCompartment);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_administrative_extend, container, false);
        // The no-title feature has to be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not dismiss it; the close icon and a successful OK do.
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
        databaseUtils = new DatabaseUtils();
        spnVillage = (Spinner) rootView.findViewById(R.id.spnVillage);
        spnCompartment = (Spinner) rootView.findViewById(R.id.spnCompartment);
        spnSubcompartment = (Spinner) rootView.findViewById(R.id.spnSubcompartment);

        // If ObjectCommune.fromJson throws JSONException, this initial value is kept and passed to
        // both the village and the compartment queries.
        String communeCode = "";
        try {
            communeCode = ObjectCommune.fromJson(getArguments().getString(COMMUNE_OBJECT)).getCommune_code();
        } catch (JSONException ex) {
        }

        // Village
        ArrayList<ObjectVillage> listVillage = databaseUtils.getVillages(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase), communeCode);
        ArrayList<String> villageNames = new ArrayList<>();
        // The loop keeps the index of the last village whose code matches the argument's code,
        // ignoring case; with no match the first village is selected. E.g. codes [A1, A2, A3] and
        // argument a2 give position 1.
        int villagePosition = 0;
        String villageCode = getCode(VILLAGE_OBJECT, "village_code");
        for (int i = 0; i < listVillage.size(); i++) {
            villageNames.add(listVillage.get(i).getVillage_name());
            if (listVillage.get(i).getVillage_code().equalsIgnoreCase(villageCode)) villagePosition = i;
        }
        // listVillage and villageNames are filled in the same loop, so position i of one names the
        // object at position i of the other, which AdapterItems relies on.
        spnVillage.setAdapter(new AdapterItems(getActivity(), R.layout.item_spinner_center, listVillage, villageNames));
        spnVillage.setSelection(villagePosition);

        // Compartment
        ArrayList<ObjectCompartment> listCompartment = databaseUtils.getCompartments(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase), communeCode);
        ArrayList<String> compartmentNames = new ArrayList<>();
        int compartmentPosition = 0;
        String compartmentCode = getCode(COMPARTMENT_OBJECT, "compartment_code");
        for (int i = 0; i < listCompartment.size(); i++) {
            compartmentNames.add(listCompartment.get(i).getCompartment_name());
            if (listCompartment.get(i).getCompartment_code().equalsIgnoreCase(compartmentCode)) compartmentPosition = i;
        }
        spnCompartment.setAdapter(new AdapterItems(getActivity(), R.layout.item_spinner_center, listCompartment, compartmentNames));
        spnCompartment.setSelection(compartmentPosition);
        // The listener is attached after setSelection; the Spinner still reports its selection
        // once laid out, and that first callback is what fills the sub-compartment spinner.
        spnCompartment.setOnItemSelectedListener(onCompartmentListener);

        rootView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list leaves a spinner with no selected item, which fails instanceof, so
                // OK then does nothing and the dialog stays open.
                if (spnVillage.getSelectedItem() instanceof ObjectVillage &&
                        spnCompartment.getSelectedItem() instanceof ObjectCompartment &&
                        spnSubcompartment.getSelectedItem() instanceof ObjectSubcompartment) {
                    onSetAdministrativeExtend.onAdministrativeExtendSelected((ObjectVillage) spnVillage.getSelectedItem(),
                            (ObjectCompartment) spnCompartment.getSelectedItem(),
                            (ObjectSubcompartment) spnSubcompartment.getSelectedItem());
                    getDialog().dismiss();
                }
            }
        });
        Global.getFontManagerApp().markAsIconContainer(rootView, Global.getTypefaceApp(getActivity()));
        return rootView;
    }

    // Code of the object given as argument ("" if none)
    String getCode(String argument, String key) {
        try {
            // Parses the argument's JSON and reads one key; any exception raised while parsing or
            // reading the key is caught and turned into an empty string.
            return new org.json.JSONObject(getArguments().getString(argument)).getString(key);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Runs on each compartment selection, including the first one after layout: it queries the
     * sub-compartments of the chosen compartment's code and replaces the third spinner's adapter.
     */
    AdapterView.OnItemSelectedListener onCompartmentListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getItemAtPosition(position) instanceof ObjectCompartment) {
                ObjectCompartment itemCompartment = (ObjectCompartment) parent.getItemAtPosition(position);
                ArrayList<ObjectSubcompartment> listSubcompartment = databaseUtils.getSubcompartments(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase),
                        itemCompartment.getCompartment_code());
                ArrayList<String> names = new ArrayList<>();
                int selected = 0;
                // The preselected code always comes from the original argument, so after the user
                // switches compartment the same code is looked for in the new list, and position 0
                // is used when it is absent.
                String subCompartmentCode = getCode(SUBCOMPARTMENT_OBJECT, "sub_compartment_code");
                for (int i = 0; i < listSubcompartment.size(); i++) {
                    names.add(listSubcompartment.get(i).getSub_compartment_name());
                    if (listSubcompartment.get(i).getSub_compartment_code().equalsIgnoreCase(subCompartmentCode)) selected = i;
                }
                spnSubcompartment.setAdapter(new AdapterItems(getActivity(), R.layout.item_spinner_center, listSubcompartment, names));
                spnSubcompartment.setSelection(selected);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void onResume() {
        // getAttributes returns WindowManager.LayoutParams, so the cast back for setAttributes
        // holds; the window spans the full width with height fitted to the content, centred.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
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
        // From API 23 the framework also calls onAttach(Context), which has already set the
        // callback; the check limits this overload to older devices, where only it runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * If the context does not implement the interface, the ClassCastException is swallowed and the
     * field keeps its previous value.
     */
    public void onAttachToContext(Context context) {
        try {
            onSetAdministrativeExtend = (OnSetAdministrativeExtend) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the dialog from holding an activity it is no longer
        // attached to.
        onSetAdministrativeExtend = null;
    }

    /**
     * ArrayAdapter over the database objects, so getSelectedItem returns them, with the shown text
     * taken from names at the same position instead of each object's toString.
     */
    public class AdapterItems extends ArrayAdapter {
        ArrayList<String> names;

        private AdapterItems(Context context, int layoutResourceId, ArrayList listItems, ArrayList<String> listNames) {
            super(context, layoutResourceId, listItems);
            names = listNames;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter requires item_spinner_center's root to be a TextView, so the cast
            // holds; the text it set is overwritten with the name at this position.
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setText(names.get(position));
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(Global.getTypefaceApp(getActivity()));
            return tv;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Dropdown rows use the same names but align left and centre vertically, while the
            // closed spinner centres its text.
            TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
            tv.setText(names.get(position));
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setTypeface(Global.getTypefaceApp(getActivity()));
            return tv;
        }
    }
}
