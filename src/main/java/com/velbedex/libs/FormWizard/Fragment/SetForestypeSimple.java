/*
 * Shows a dialog with a spinner of forest-state entries, each a display name paired with a short
 * code, and reports the chosen code to the host activity. newInstance stores the code to preselect
 * and a caller tag in the arguments. onCreateView fills the list, builds the adapter, preselects
 * an entry through getSpinnerPosition and wires the buttons. The listener comes from casting the
 * context during attach and is cleared on detach. OK passes the tag and the trimmed code of the
 * selected entry to the listener and then dismisses; Cancel only dismisses.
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
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.Global;

import java.util.ArrayList;

public class SetForestypeSimple extends DialogFragment {

    public static String LDLR_CODE = "LDLR_CODE";
    public static String VIEW_TAG = "VIEW_TAG";
    Spinner spnLdlr;
    /**
     * Backing list for the spinner adapter, filled by onLdlr; the order it is filled in is the
     * order of the dropdown positions.
     */
    ArrayList<LDLR> ldlrList = new ArrayList<LDLR>();
    private OnForestype onForestype;

    /**
     * TAG is returned unchanged in onForestSelected, so a host that opens several of these dialogs
     * can tell which one answered. The Bundle size argument is only an initial capacity, and both
     * keys are still stored.
     */
    public static SetForestypeSimple newInstance(String TAG, String ldlrCode) {

        SetForestypeSimple frag = new SetForestypeSimple();

        Bundle argument = new Bundle(1);
        argument.putString(LDLR_CODE, ldlrCode);
        argument.putString(VIEW_TAG, TAG);

        frag.setArguments(argument);
        return frag;
    }

    /**
     * Appends the fixed entries to ldlrList; list index equals spinner position, so index 1 is the
     * entry with code TXB.
     */
    public void onLdlr() {
        ldlrList.add(new LDLR("Thường xanh giầu", "TXG"));
        ldlrList.add(new LDLR("Thường xanh trung bình", "TXB"));
        ldlrList.add(new LDLR("Thường xanh nghèo", "TXN"));
        ldlrList.add(new LDLR("Thường xanh kiệt", "TXK"));
        ldlrList.add(new LDLR("Thường xanh phục hồi", "TXP"));
        ldlrList.add(new LDLR("Lá kim giầu", "LKG"));
        ldlrList.add(new LDLR("Lá kim trung bình", "LKB"));
        ldlrList.add(new LDLR("Lá kim nghèo", "LKN"));
        ldlrList.add(new LDLR("Lá kim nghèo kiệt", "LKK"));
        ldlrList.add(new LDLR("Lá kim phục hồi", "LKP"));
        ldlrList.add(new LDLR("Ngập mặn tự nhiên giầu", "RNMG"));
        ldlrList.add(new LDLR("Ngập mặn tự nhiên trung bình", "RNMB"));
        ldlrList.add(new LDLR("Ngập mặn tự nhiên nghèo", "RNMN"));
        ldlrList.add(new LDLR("Ngập mặn tự nhiên phục hồi", "RNMP"));
        ldlrList.add(new LDLR("Tre luồng tự nhiên", "TLU"));
        ldlrList.add(new LDLR("Lồ ô tự nhiên", "LOO"));
        ldlrList.add(new LDLR("Hỗn giao I (gỗ tre nứa)", "HG1"));
        ldlrList.add(new LDLR("Hỗn giao II (tre nứa gỗ)", "HG2"));
        ldlrList.add(new LDLR("Rừng trồng gỗ", "RTG"));
        ldlrList.add(new LDLR("Rừng gỗ trồng ngập mặn", "RTM"));
        ldlrList.add(new LDLR("Đã trồng rừng chưa thành rừng", "DTR"));
        ldlrList.add(new LDLR("Đất trống cây gỗ rải rác", "DT2"));
        ldlrList.add(new LDLR("Đất trống cây bụi", "DT1"));
        ldlrList.add(new LDLR("Bãi cát", "BC1"));
        ldlrList.add(new LDLR("Bãi cát có cây rải rác", "BC2"));
        ldlrList.add(new LDLR("Nông nghiệp", "NN"));
        ldlrList.add(new LDLR("Mặt nước", "MN"));
        ldlrList.add(new LDLR("Đất khác", "DKH"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_forestype_simple, container,
                false);

        // A stray tap outside does not close the dialog; OK and Cancel dismiss it explicitly.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle("Chọn trạng thái rừng");

        // The list must be filled before the adapter is built, because the adapter is constructed
        // over ldlrList and the spinner reads its items from it.
        onLdlr();
        spnLdlr = (Spinner) view.findViewById(R.id.spnLdlr);

        CustomAdapter apdLdlr = new CustomAdapter(getActivity(),
                R.layout.item_spinner_center, ldlrList);
        apdLdlr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnLdlr.setAdapter(apdLdlr);
        // An unknown code falls back to position 0, so the first entry is preselected.
        spnLdlr.setSelection(getSpinnerPosition(spnLdlr, getArguments().getString(LDLR_CODE)));

        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItem returns null when nothing is selected, and instanceof is false
                // for null, so the callback is skipped but the dialog still closes.
                if (spnLdlr.getSelectedItem() instanceof LDLR) {
                    LDLR ldlr = (LDLR) spnLdlr.getSelectedItem();
                    onForestype.onForestSelected(getArguments().getString(VIEW_TAG), ldlr.getCode().trim());
                }
                getDialog().dismiss();
            }
        });

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // getAttributes returns WindowManager.LayoutParams held through its ViewGroup.LayoutParams
        // supertype, hence the cast back when applying it. On each resume the window is set to
        // full screen width, with height wrapped to the content, centred.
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
     * From API 23 the framework's onAttach(Context) also calls this overload, so the SDK check
     * stops the listener being resolved twice; on older versions only this overload runs.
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
     * If the host does not implement OnForestype, the cast throws, the exception is swallowed and
     * the listener stays null.
     */
    public void onAttachToContext(Context context) {
        try {
            this.onForestype = (OnForestype) context;
        } catch (ClassCastException e) {
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.onForestype = null;
    }

    // Index of the last item whose code matches (case-insensitive), or 0 if none does
    public int getSpinnerPosition(Spinner spinner, String code) {
        int position = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i) instanceof LDLR
                    && ((LDLR) spinner.getItemAtPosition(i)).getCode().toUpperCase().equals(code.toUpperCase())) {
                position = i;
            }
        }
        return position;
    }

    /**
     * toString returns the name, which ArrayAdapter uses as the row text, so users see names while
     * the code is read only on OK.
     */
    class LDLR {
        String name;
        String code;

        public LDLR(String name, String code) {
            this.name = name;
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Sets the app typeface on the collapsed view and on each dropdown row. The casts to TextView
     * depend on ArrayAdapter's default rows, which are the root TextView of the given layout
     * resource.
     */
    public class CustomAdapter extends ArrayAdapter {

        private CustomAdapter(Context context, int textViewResourceId, ArrayList<LDLR> values) {
            super(context, textViewResourceId, values);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            Typeface typeface = Global.getTypefaceApp(getActivity());
            view.setTypeface(typeface);
            return view;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            Typeface typeface = Global.getTypefaceApp(getActivity());
            view.setTypeface(typeface);
            return view;
        }
    }

    /**
     * The host activity implements this; it receives the caller tag and the trimmed code of the
     * chosen entry.
     */
    public interface OnForestype {
        void onForestSelected(String TAG, String ldlrCode);
    }

}
