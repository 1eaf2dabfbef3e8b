/*
 * Shows a dialog where the user picks a forest type record by narrowing six cascading spinners.
 * The arguments bundle carries the title, a caller tag, an initial record code and an optional
 * filter. onCreateView looks up the initial record by its code and fills level 1. Each level's
 * selection listener then rebuilds the next level from every higher selection plus the filter, and
 * preselects the initial record's value at that level. Level 6 holds ObjectForestype objects
 * rather than strings. OK hands the chosen record and the tag to the host activity captured in
 * onAttachToContext, then closes the dialog.
 */
package com.velbedex.libs.FormWizard.Fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velbedex.libs.FormWizard.Activity_Wizard;
import com.velbedex.libs.FormWizard.Database.DatabaseUtils;
import com.velbedex.libs.FormWizard.Database.ObjectForestype;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;

public class SetForestype extends DialogFragment
{
    // Instances
    private OnSetForestype onSetForestype;

    // Objects
    DatabaseUtils databaseUtils;
    /**
     * Record found from the LDLR_CODE argument. Every level's listener reads its matching level
     * value to preselect an entry, so the initial path is restored as the cascade runs. Level 6 is
     * matched by full name instead of a level value.
     */
    ObjectForestype ldlrInit;

    // Variables
    String filterLdlr;

    // Views
    Spinner spnLevel1;
    Spinner spnLevel2;
    Spinner spnLevel3;
    Spinner spnLevel4;
    Spinner spnLevel5;
    Spinner spnLevel6;
    TextView txtLdlrResult;

    /**
     * These four keys are shared by the factories and onCreateView. They are public static but not
     * final, so reassigning one breaks lookups of bundles that were written earlier.
     */
    public static String DIALOG_TITLE ="DIALOG_TITLE";
    public static String TAG_VIEW ="TAG_VIEW";
    public static String LDLR_CODE ="LDLR_CODE";
    public static String LDLR_FILTER ="LDLR_FILTER";
    //---------------------------------------------------

    public SetForestype()
    {
        // Required empty public constructor
    }

    //---------------------------------------------------

    public static SetForestype newInstance()
    {
        SetForestype fragment = new SetForestype();
        // The 1 is only an initial capacity; a Bundle grows as needed, so two to four keys fit.
        Bundle args = new Bundle(1);
        // DIALOG_TITLE and LDLR_FILTER are left unset here, so getString returns null for both.
        // The layout's own title is kept, and filterLdlr reaches the database queries as null.
        args.putString(TAG_VIEW, "");
        args.putString(LDLR_CODE, "");

        fragment.setArguments(args);
        return fragment;
    }

    //---------------------------------------------------

    public static SetForestype newInstance(String tagView, String dialogTitle)
    {
        SetForestype fragment = new SetForestype();
        Bundle args = new Bundle(1);
        args.putString(DIALOG_TITLE, dialogTitle);
        args.putString(TAG_VIEW, tagView);
        // No LDLR_FILTER is stored, so filterLdlr is null for dialogs built by this factory.
        args.putString(LDLR_CODE, "");

        fragment.setArguments(args);
        return fragment;
    }

    //---------------------------------------------------

    public static SetForestype newInstance(String tagView, String ldlrCode, String dialogTitle)
    {
        SetForestype fragment = new SetForestype();
        Bundle args = new Bundle(1);
        args.putString(DIALOG_TITLE, dialogTitle);
        args.putString(TAG_VIEW, tagView);
        args.putString(LDLR_CODE, ldlrCode);

        fragment.setArguments(args);
        return fragment;
    }

    //---------------------------------------------------

    public static SetForestype newInstance(String tagView, String ldlrCode, String dialogTitle , String ldlrFilter)
    {
        SetForestype fragment = new SetForestype();
        Bundle args = new Bundle(1);
        args.putString(DIALOG_TITLE, dialogTitle);
        args.putString(TAG_VIEW, tagView);
        args.putString(LDLR_CODE, ldlrCode);
        args.putString(LDLR_FILTER, ldlrFilter);

        fragment.setArguments(args);
        return fragment;
    }

    //---------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_forestype, container, false);

        // A window feature must be requested before the window's content is set. DialogFragment
        // installs the content view only after onCreateView returns, so the call still takes
        // effect here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog are ignored. It closes through the close icon, OK or the back
        // key.
        getDialog().setCanceledOnTouchOutside(false);

        //********************
        // Button close
        //********************
        ImageView imgClose = (ImageView)rootView.findViewById(R.id.imgTitleClose);
        Drawable iconClose = new IconDrawable(getActivity(), MaterialIcons.md_close).colorRes(R.color.white).sizeDp(50);
        imgClose.setImageDrawable(iconClose);
        imgClose.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                getDialog().dismiss();
            }
        });

        //********************
        // Icon title
        //********************
        ImageView imgIcon = (ImageView)rootView.findViewById(R.id.imgTitleIcon);
        Drawable iconIcon = new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_information).colorRes(R.color.white).sizeDp(50);
        imgIcon.setImageDrawable(iconIcon);


        //********************
        // Fill Title Dialog
        //********************
        if (getArguments().getString(DIALOG_TITLE) != null && getArguments().getString(DIALOG_TITLE).length() != 0 )
        {
            TextView txtTitle= (TextView)rootView.findViewById(R.id.txtTitleLabel);
            txtTitle.setText(getArguments().getString(DIALOG_TITLE));
        }

        //---------------------------------------------------

        filterLdlr = getArguments().getString(LDLR_FILTER);

        databaseUtils = new DatabaseUtils();
        String ldlr_code = getArguments().getString(LDLR_CODE);
        // The database is fetched again for every query in this class, using the static config
        // held by Activity_Wizard.
        ldlrInit = databaseUtils.getLdlrByCode(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase), ldlr_code);

        spnLevel1 = (Spinner) rootView.findViewById(R.id.spnLevel1);
        spnLevel2 = (Spinner) rootView.findViewById(R.id.spnLevel2);
        spnLevel3 = (Spinner) rootView.findViewById(R.id.spnLevel3);
        spnLevel4 = (Spinner) rootView.findViewById(R.id.spnLevel4);
        spnLevel5 = (Spinner) rootView.findViewById(R.id.spnLevel5);
        spnLevel6 = (Spinner) rootView.findViewById(R.id.spnLevel6);
        txtLdlrResult = (TextView) rootView.findViewById(R.id.txtLdlrResult);

        CustomAdapter dataAdapter = new CustomAdapter(getActivity(), R.layout.item_spinner_center,databaseUtils.getLdlr_Level_1(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase), filterLdlr));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnLevel1.setAdapter(dataAdapter);
        // If the initial record's level 1 value is missing, getSpinnerPosition returns 0, so the
        // first entry is used. Spinner delivers its selection callback during layout, which
        // happens after the listener below is registered. That callback starts the chain that
        // fills levels 2 to 6.
        int spinnerPosition = getSpinnerPosition(spnLevel1,ldlrInit.getLdlr_level_1());
        spnLevel1.setSelection(spinnerPosition);

        //---------------------------------------------------

        spnLevel1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                    // Level 1 was changed, refresh Level 2
                    CustomAdapter dataAdapter = new CustomAdapter(getActivity(), R.layout.item_spinner_center, databaseUtils.getLdlr_Level_2(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase), spnLevel1.getSelectedItem().toString(), filterLdlr));
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting a new adapter and selection on level 2 fires level 2's listener, so
                    // any change at a higher level ripples down to level 6.
                    spnLevel2.setAdapter(dataAdapter);
                    // The initial record's value is reapplied even after the user changes level 1.
                    // Example: initial level 2 is "X". The user picks a level 1 whose list has no
                    // "X", so position 0 is selected; if "X" is listed, it is selected again.
                    int spinnerPosition = getSpinnerPosition(spnLevel2,ldlrInit.getLdlr_level_2());
                    spnLevel2.setSelection(spinnerPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        //---------------------------------------------------

        spnLevel2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                    // Level 2 was changed, refresh Level 3
                    CustomAdapter dataAdapter = new CustomAdapter(getActivity(), R.layout.item_spinner_center, databaseUtils.getLdlr_Level_3(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase), spnLevel1.getSelectedItem().toString(), spnLevel2.getSelectedItem().toString(), filterLdlr));
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnLevel3.setAdapter(dataAdapter);
                    int spinnerPosition = getSpinnerPosition(spnLevel3,ldlrInit.getLdlr_level_3());
                    spnLevel3.setSelection(spinnerPosition);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        //---------------------------------------------------

        spnLevel3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                    // Level 3 was changed, refresh Level 4
                    CustomAdapter dataAdapter = new CustomAdapter(getActivity(), R.layout.item_spinner_center, databaseUtils.getLdlr_Level_4(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase), spnLevel1.getSelectedItem().toString(), spnLevel2.getSelectedItem().toString(),spnLevel3.getSelectedItem().toString(), filterLdlr));
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnLevel4.setAdapter(dataAdapter);
                    int spinnerPosition = getSpinnerPosition(spnLevel4,ldlrInit.getLdlr_level_4());
                    spnLevel4.setSelection(spinnerPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        //---------------------------------------------------

        spnLevel4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                    // Level 4 was changed, refresh Level 5
                    CustomAdapter dataAdapter = new CustomAdapter(getActivity(), R.layout.item_spinner_center, databaseUtils.getLdlr_Level_5(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase), spnLevel1.getSelectedItem().toString(), spnLevel2.getSelectedItem().toString(),spnLevel3.getSelectedItem().toString(), spnLevel4.getSelectedItem().toString(), filterLdlr));
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnLevel5.setAdapter(dataAdapter);
                    int spinnerPosition = getSpinnerPosition(spnLevel5,ldlrInit.getLdlr_level_5());
                    spnLevel5.setSelection(spinnerPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        //---------------------------------------------------

        spnLevel5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                    // Level 5 was changed, refresh Level 6
                    CustomAdapterLdlr dataAdapter = new CustomAdapterLdlr(getActivity(), R.layout.item_spinner_center,databaseUtils.getLdlr_Level_6(databaseUtils.getDatabase(Activity_Wizard._configInfoDatabase), spnLevel1.getSelectedItem().toString(), spnLevel2.getSelectedItem().toString(), spnLevel3.getSelectedItem().toString(), spnLevel4.getSelectedItem().toString(), spnLevel5.getSelectedItem().toString(), filterLdlr));
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnLevel6.setAdapter(dataAdapter);

                    // getSpinnerPosition compares each record's toString() with the initial full
                    // name. The initial record is therefore found only when toString() yields that
                    // name; otherwise position 0 is used.
                    int spinnerPosition = getSpinnerPosition(spnLevel6,ldlrInit.getLdlr_name_full());
                    spnLevel6.setSelection(spinnerPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        //---------------------------------------------------

        spnLevel6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                //---------------------------------------------------
                // Spinner was changed, show selected ldlr
                //---------------------------------------------------

                ObjectForestype selectedForestype = (ObjectForestype) spnLevel6.getSelectedItem();
                // Shows the chosen record as its full name and code joined by " - ", and updates
                // on every level 6 change, including the automatic one.
                txtLdlrResult.setText(selectedForestype.getLdlr_name_full() + " - " + selectedForestype.getLdlr_code());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        //****************
        // OK button
        //****************
        Button btnOK = (Button)rootView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The cast holds because level 6's adapter is built from ObjectForestype items.
                ObjectForestype selectedForestype = (ObjectForestype) spnLevel6.getSelectedItem();
                // The tag from the factory is returned unchanged, letting the host tell apart
                // several fields that open this dialog.
                String tagView = getArguments().getString(TAG_VIEW);
                // onSetForestype is set only when the attached context implements OnSetForestype,
                // and it is cleared in onDetach.
                onSetForestype.onForestypeSelected(selectedForestype,tagView);
                getDialog().dismiss();
            }
        });

        Global.getFontManagerApp().markAsIconContainer(rootView, Global.getTypefaceApp(getActivity()));

        return rootView;
    }

    //---------------------------------------------------

    @Override
    public void onResume()
    {
        // Runs on every resume, so the dialog is full width, wrap-content high and centred even
        // after returning from the background. getAttributes returns WindowManager.LayoutParams,
        // which makes the cast below valid.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        window.setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }

    //---------------------------------------------------

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // From API 23 this overload is the one the framework calls, so the host is captured here.
        onAttachToContext(context);
    }

    //---------------------------------------------------

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // On API 23 and later, onAttach(Context) also runs. Limiting this path to older versions
        // keeps the host from being captured twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            onAttachToContext(activity);
        }
    }

    //---------------------------------------------------

    public void onAttachToContext(Context context)
    {
        try
        {
            // A host that does not implement OnSetForestype is ignored here, and the listener
            // stays null.
            onSetForestype = (OnSetForestype) context;
        } catch (ClassCastException e) { }
    }

    //---------------------------------------------------

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the reference stops the fragment from holding on to an activity it no longer
        // belongs to.
        onSetForestype = null;
    }

    //---------------------------------------------------

    // Adapter to change default Spinner font
    public class CustomAdapter extends ArrayAdapter
    {

        /**
         * Holds the plain strings for levels 1 to 5, and applies the app typeface to both the
         * closed spinner and its dropdown rows.
         */
        private CustomAdapter(Context context, int resource, ArrayList<String> data)
        {
            super(context, resource, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
            TextView txtView = (TextView) view;
            // The cast to TextView depends on item_spinner_center and the system dropdown layout
            // having a TextView as their root, which ArrayAdapter also requires when given only a
            // resource id.
            txtView.setTypeface(Global.getTypefaceApp(getActivity()));

            return view;
        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getDropDownView(position, convertView, parent);
            TextView txtView = (TextView) view;
            // Dropdown rows are built separately from the closed view, so the typeface has to be
            // set here too, or the open list keeps the default font.
            txtView.setTypeface(Global.getTypefaceApp(getActivity()));

            return view;
        }
    }

    //---------------------------------------------------

    // Adapter to change default Spinner font
    public class CustomAdapterLdlr extends ArrayAdapter
    {

        /**
         * Holds ObjectForestype records for level 6 and applies the same font handling as
         * CustomAdapter.
         */
        private CustomAdapterLdlr(Context context, int resource, ArrayList<ObjectForestype> data)
        {
            super(context, resource, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
            TextView txtView = (TextView) view;
            txtView.setTypeface(Global.getTypefaceApp(getActivity()));

            return view;
        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getDropDownView(position, convertView, parent);
            TextView txtView = (TextView) view;
            txtView.setTypeface(Global.getTypefaceApp(getActivity()));

            return view;
        }
    }

    //---------------------------------------------------

    public interface OnSetForestype
    {
        /**
         * Implemented by the host activity. It receives the selected record and the tag given to
         * the factory.
         */
        void onForestypeSelected(ObjectForestype forestype, String tagView);
    }

    //---------------------------------------------------

    public int getSpinnerPosition(final Spinner spinner, final String result)
    {
        // Defaults to 0, so an empty spinner or a missing value selects the first position.
        int index = 0;

        for (int i = 0;i<spinner.getCount();i++){
            // The comparison ignores case and keeps the last match. Example: items "Pine", "OAK",
            // "oak" with result "Oak" match at 1 and 2, and 2 is returned.
            if ((spinner.getItemAtPosition(i)).toString().toUpperCase().equals(result.toUpperCase())){
                index = i;
            }
        }
        return index;
    }

}
