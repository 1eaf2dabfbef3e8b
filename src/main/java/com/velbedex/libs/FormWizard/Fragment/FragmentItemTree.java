/*
 * Shows a dialog for entering or editing one tree record: species and status picked from fixed
 * lists, height, diameter, perimeter and a note. Diameter and perimeter fields keep each other in
 * sync through two text watchers. Each watcher detaches the other watcher while it runs, so the
 * fields do not update each other in a loop. The save icon and the OK button run the same
 * validation: height must be in (0, 25] and diameter in (0, 100]. On success the dialog either
 * builds a new ObjectItemTree or updates the one given to setInitTreeData, hands it to the
 * listener and closes.
 */
package com.velbedex.libs.FormWizard.Fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velbedex.libs.FormWizard.Database.ObjectItemTree;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.shawnlin.preferencesmanager.PreferencesManager;

import java.util.ArrayList;

/**
 * Both setters store state that is read later: setInitTreeData is read in onCreateView to prefill
 * the form, and both setters are read when saving. They therefore need to be called before the
 * dialog is shown.
 */
public class FragmentItemTree extends DialogFragment {
    private Spinner spnTreeSpecies;
    private Spinner spnTreeStatus;
    private EditText txtTreePerimeter;
    private EditText txtTreeDiameter;
    private EditText txtTreeHeight;
    private EditText txtTreeNote;
    private MathUtils mathUtils;

    /**
     * Index of the edited item in the caller's list. It is used only when initItemTree is non-null
     * and stays 0 unless set.
     */
    private int positionInList;

    private OnItemTreeListener onItemTreeListener;
    /**
     * When non-null, the dialog is in edit mode and saving changes this same object in place.
     */
    private ObjectItemTree initItemTree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_tree, container, false);

        // requestFeature has to run before the dialog window gets its content, so it is called
        // here and not after the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        // Created before any watcher can fire, because the watchers are attached further down in
        // this method.
        mathUtils = new MathUtils();

        ImageView imgTitleClose = (ImageView) view.findViewById(R.id.imgTitleClose);
        imgTitleClose.setImageDrawable(new IconDrawable(getActivity(), MaterialIcons.md_close).colorRes(R.color.white).sizeDp(50));
        imgTitleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener, so any typed values are discarded. An
                // object being edited stays unchanged because its setters only run on save.
                getDialog().dismiss();
            }
        });

        ImageView imgTitleIcon = (ImageView) view.findViewById(R.id.imgTitleIcon);
        imgTitleIcon.setImageDrawable(new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_pine_tree).colorRes(R.color.white).sizeDp(50));

        ImageView imgTitleSave = (ImageView) view.findViewById(R.id.imgTitleSave);
        imgTitleSave.setImageDrawable(new IconDrawable(getActivity(), MaterialIcons.md_check).colorRes(R.color.white).sizeDp(50));
        imgTitleSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty height sets an error and stops; the else branch holds every later step.
                if (txtTreeHeight.getText().toString().trim().length() == 0) {
                    txtTreeHeight.requestFocus();
                    txtTreeHeight.setError("Kiểm tra lại chiều cao cây !");
                } else {
                    try {
                        double height = Double.parseDouble(txtTreeHeight.getText().toString().trim());
                        // Boundaries: 25 passes while 25.01 is rejected, and 0 or a negative value
                        // is rejected.
                        if (height <= 0) {
                            txtTreeHeight.requestFocus();
                            txtTreeHeight.setError("Kiểm tra lại chiều cao cây !");
                            return;
                        } else if (height > 25) {
                            txtTreeHeight.requestFocus();
                            txtTreeHeight.setError("Kiểm tra lại chiều cao cây, có vẻ quá lớn (giới hạn < 25 m) !");
                            return;
                        }
                    } catch (Exception ex) {
                        txtTreeHeight.requestFocus();
                        txtTreeHeight.setError("Kiểm tra lại chiều cao cây !");
                        return;
                    }

                    // Diameter gets the same checks as height, but its upper limit is 100 instead
                    // of 25.
                    if (txtTreeDiameter.getText().toString().trim().length() == 0) {
                        txtTreeDiameter.requestFocus();
                        txtTreeDiameter.setError("Kiểm tra lại đường kính cây !");
                    } else {
                        try {
                            double diameter = Double.parseDouble(txtTreeDiameter.getText().toString().trim());
                            if (diameter <= 0) {
                                txtTreeDiameter.requestFocus();
                                txtTreeDiameter.setError("Kiểm tra lại đường kính cây !");
                                return;
                            } else if (diameter > 100) {
                                txtTreeDiameter.requestFocus();
                                txtTreeDiameter.setError("Kiểm tra lại đường kính cây, có vẻ quá lớn (giới hạn < 100 cm) !");
                                return;
                            }
                        } catch (Exception ex) {
                            txtTreeDiameter.requestFocus();
                            txtTreeDiameter.setError("Kiểm tra lại đường kính cây !");
                            return;
                        }

                        // With no listener set, nothing is built and the dialog stays open even
                        // when all input is valid.
                        if (onItemTreeListener != null) {
                            try {
                                // No initial item means a new tree is created and reported with
                                // position -1. Otherwise the given object is updated and reported
                                // with its stored position.
                                if (initItemTree == null) {
                                    ObjectItemTree itemTree = new ObjectItemTree();
                                    itemTree.setSpecies(spnTreeSpecies.getSelectedItem().toString());
                                    itemTree.setStatus(spnTreeStatus.getSelectedItem().toString());
                                    itemTree.setHeight(Double.parseDouble(txtTreeHeight.getText().toString().trim()));
                                    itemTree.setDiameter(Double.parseDouble(txtTreeDiameter.getText().toString().trim()));
                                    itemTree.setNote(txtTreeNote.getText().toString().trim());

                                    // Only new trees store the chosen species and status. The next
                                    // new-tree dialog reads these keys to preselect the same
                                    // entries.
                                    PreferencesManager.putString("PRE_KEY_OTC_LAST_TREE_SPECIES", itemTree.getSpecies());
                                    PreferencesManager.putString("PRE_KEY_OTC_LAST_TREE_STATUS", itemTree.getStatus());

                                    onItemTreeListener.onItemTreeDone(itemTree, -1);

                                    dismiss();
                                } else {
                                    // The caller's own object is changed, so the caller sees the
                                    // new values even before the listener runs.
                                    initItemTree.setSpecies(spnTreeSpecies.getSelectedItem().toString());
                                    initItemTree.setStatus(spnTreeStatus.getSelectedItem().toString());
                                    initItemTree.setHeight(Double.parseDouble(txtTreeHeight.getText().toString().trim()));
                                    initItemTree.setDiameter(Double.parseDouble(txtTreeDiameter.getText().toString().trim()));
                                    initItemTree.setNote(txtTreeNote.getText().toString().trim());
                                    onItemTreeListener.onItemTreeDone(initItemTree, positionInList);
                                    dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

            }
        });

        // Array order fixes the spinner positions. The stored species and status are these display
        // strings, which getSpinnerPosition later matches case-insensitively.
        String[] speciesItems = new String[]{"Bần chua (Sonneratia caseolaris)", "Đâng (Rhizophora stylosa)", "Mắm biển (Avicennia marina)", "Sú (Aegiceras corniculatum)", "Trang (Kandelia obovata)", "Vẹt dù (Bruguiera gymnorrhiza)"};
        String[] statusItems = new String[]{"Bình thường", "Còi cọc", "Cong queo", "Sâu bệnh", "Phát triển tốt"};

        spnTreeSpecies = (Spinner) view.findViewById(R.id.spnTreeSpecies);
        spnTreeSpecies.setAdapter(new CustomAdapter(getActivity(), R.layout.item_spinner_center, speciesItems));

        spnTreeStatus = (Spinner) view.findViewById(R.id.spnTreeStatus);
        spnTreeStatus.setAdapter(new CustomAdapter(getActivity(), R.layout.item_spinner_center, statusItems));

        txtTreePerimeter = (EditText) view.findViewById(R.id.txtTreePerimeter);
        // The watchers are attached before the edit-mode prefill below, so setting the diameter
        // there also fills in the perimeter.
        txtTreePerimeter.addTextChangedListener(textWatcherTreePerimeter);

        txtTreeDiameter = (EditText) view.findViewById(R.id.txtTreeDiameter);
        txtTreeDiameter.addTextChangedListener(textWatcherTreeDiameter);

        txtTreeHeight = (EditText) view.findViewById(R.id.txtTreeHeight);
        txtTreeNote = (EditText) view.findViewById(R.id.txtTreeNote);

        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        // Same sequence as the save icon: validate height, then diameter, then build or update the
        // item and notify the listener.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtTreeHeight.getText().toString().trim().length() == 0) {
                    txtTreeHeight.requestFocus();
                    txtTreeHeight.setError("Kiểm tra lại chiều cao cây !");
                } else {
                    try {
                        double height = Double.parseDouble(txtTreeHeight.getText().toString().trim());
                        if (height <= 0) {
                            txtTreeHeight.requestFocus();
                            txtTreeHeight.setError("Kiểm tra lại chiều cao cây !");
                            return;
                        } else if (height > 25) {
                            txtTreeHeight.requestFocus();
                            txtTreeHeight.setError("Kiểm tra lại chiều cao cây, có vẻ quá lớn (giới hạn < 25 m) !");
                            return;
                        }
                    } catch (Exception ex) {
                        txtTreeHeight.requestFocus();
                        txtTreeHeight.setError("Kiểm tra lại chiều cao cây !");
                        return;
                    }

                    if (txtTreeDiameter.getText().toString().trim().length() == 0) {
                        txtTreeDiameter.requestFocus();
                        txtTreeDiameter.setError("Kiểm tra lại đường kính cây !");
                    } else {
                        try {
                            double diameter = Double.parseDouble(txtTreeDiameter.getText().toString().trim());
                            if (diameter <= 0) {
                                txtTreeDiameter.requestFocus();
                                txtTreeDiameter.setError("Kiểm tra lại đường kính cây !");
                                return;
                            } else if (diameter > 100) {
                                txtTreeDiameter.requestFocus();
                                txtTreeDiameter.setError("Kiểm tra lại đường kính cây, có vẻ quá lớn (giới hạn < 100 cm) !");
                                return;
                            }
                        } catch (Exception ex) {
                            txtTreeDiameter.requestFocus();
                            txtTreeDiameter.setError("Kiểm tra lại đường kính cây !");
                            return;
                        }

                        if (onItemTreeListener != null) {
                            try {
                                if (initItemTree == null) {
                                    ObjectItemTree itemTree = new ObjectItemTree();
                                    itemTree.setSpecies(spnTreeSpecies.getSelectedItem().toString());
                                    itemTree.setStatus(spnTreeStatus.getSelectedItem().toString());
                                    itemTree.setHeight(Double.parseDouble(txtTreeHeight.getText().toString().trim()));
                                    itemTree.setDiameter(Double.parseDouble(txtTreeDiameter.getText().toString().trim()));
                                    itemTree.setNote(txtTreeNote.getText().toString().trim());

                                    PreferencesManager.putString("PRE_KEY_OTC_LAST_TREE_SPECIES", itemTree.getSpecies());
                                    PreferencesManager.putString("PRE_KEY_OTC_LAST_TREE_STATUS", itemTree.getStatus());

                                    onItemTreeListener.onItemTreeDone(itemTree, -1);

                                    dismiss();
                                } else {
                                    initItemTree.setSpecies(spnTreeSpecies.getSelectedItem().toString());
                                    initItemTree.setStatus(spnTreeStatus.getSelectedItem().toString());
                                    initItemTree.setHeight(Double.parseDouble(txtTreeHeight.getText().toString().trim()));
                                    initItemTree.setDiameter(Double.parseDouble(txtTreeDiameter.getText().toString().trim()));
                                    initItemTree.setNote(txtTreeNote.getText().toString().trim());
                                    onItemTreeListener.onItemTreeDone(initItemTree, positionInList);
                                    dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        TextView txtTitleLabel = (TextView) view.findViewById(R.id.txtTitleLabel);
        // Edit mode copies the object's values into the fields. A species or status not found in
        // the lists falls back to position 0.
        if (initItemTree != null) {
            spnTreeSpecies.setSelection(getSpinnerPosition(spnTreeSpecies, initItemTree.getSpecies()));
            spnTreeStatus.setSelection(getSpinnerPosition(spnTreeStatus, initItemTree.getStatus()));
            // String.valueOf prints the double as is, so a height of 12 appears as "12.0".
            txtTreeHeight.setText(String.valueOf(initItemTree.getHeight()));
            // This setText triggers the diameter watcher, which writes the matching perimeter, for
            // example diameter 10.0 gives 31.4159… before rounding.
            txtTreeDiameter.setText(String.valueOf(initItemTree.getDiameter()));
            txtTreeNote.setText(initItemTree.getNote());
            // The index is shown 1-based, so position 0 reads "#1".
            txtTitleLabel.setText("Sửa thông tin cây (#" + (positionInList + 1) + ")");
        } else {
            txtTitleLabel.setText("Thêm thông tin cây mới");
            // The default "" matches no entry on a first run, so the first item of each list is
            // selected.
            spnTreeSpecies.setSelection(getSpinnerPosition(spnTreeSpecies, PreferencesManager.getString("PRE_KEY_OTC_LAST_TREE_SPECIES", "")));
            spnTreeStatus.setSelection(getSpinnerPosition(spnTreeStatus, PreferencesManager.getString("PRE_KEY_OTC_LAST_TREE_STATUS", "")));
        }

        Global.getFontManagerApp().markAsIconContainer(view, Global.getTypefaceApp(getActivity()));

        return view;
    }

    @Override
    public void onResume() {
        // The attributes are set on each resume so the dialog spans the screen width, fits its
        // content height and stays centred.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    public void setOnItemTreeListener(OnItemTreeListener onItemTreeListener) {
        this.onItemTreeListener = onItemTreeListener;
    }

    /**
     * Pass null to open a blank form. The position is then only used for the title and the
     * listener callback.
     */
    public void setInitTreeData(ObjectItemTree objectItemTree, int position) {
        this.initItemTree = objectItemTree;
        this.positionInList = position;
    }

    // Keeps the diameter in sync with the perimeter (d = C / PI)
    TextWatcher textWatcherTreePerimeter = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Detaching the diameter watcher before the perimeter changes keeps the setText below
            // from firing it and writing back into the perimeter.
            txtTreeDiameter.removeTextChangedListener(textWatcherTreeDiameter);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                try {
                    double perimeter = 0;
                    // Clearing the perimeter sets diameter to "0", which the save validation then
                    // rejects as not greater than 0.
                    if (s.toString().trim().length() == 0) {
                        txtTreeDiameter.setText("0");
                    } else {
                        perimeter = Double.parseDouble(s.toString().trim());
                        // Diameter is perimeter divided by PI, passed to mathUtils.onDround with
                        // 1. For example, 31.4 gives about 9.995 before that call.
                        txtTreeDiameter.setText(String.valueOf(mathUtils.onDround((perimeter / Math.PI), 1)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                txtTreeDiameter.addTextChangedListener(textWatcherTreeDiameter); // back on, even after a partial number
            }

        }
    };

    // Keeps the perimeter in sync with the diameter (C = d * PI)
    TextWatcher textWatcherTreeDiameter = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Mirrors the perimeter watcher: while the diameter changes, the perimeter watcher is
            // detached so the update does not bounce back.
            txtTreePerimeter.removeTextChangedListener(textWatcherTreePerimeter);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                try {
                    double diameter = 0;
                    if (s.toString().trim().length() == 0) {
                        // An empty diameter writes "0" into the perimeter.
                        txtTreePerimeter.setText("0");
                    } else {
                        diameter = Double.parseDouble(s.toString().trim());
                        // Perimeter is diameter times PI, passed to mathUtils.onDround with 1. For
                        // example, 10 gives about 31.416 before that call.
                        txtTreePerimeter.setText(String.valueOf(mathUtils.onDround((diameter * Math.PI), 1)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                txtTreePerimeter.addTextChangedListener(textWatcherTreePerimeter); // back on, even after a partial number
            }
        }
    };

    /**
     * Compares every item with the text in upper case. The last match wins, and 0 is returned when
     * nothing matches. The text must not be null, since toUpperCase is called on it.
     */
    public int getSpinnerPosition(Spinner spinner, String text) {
        int result = 0;
        for (int ii = 0; ii < spinner.getCount(); ii++) {
            String itemValue = spinner.getItemAtPosition(ii).toString().toUpperCase();
            if (itemValue.equals(text.toUpperCase()))
                result = ii;
        }
        return result;
    }

    /**
     * The position is -1 for a newly created tree and the edited item's index otherwise.
     */
    public interface OnItemTreeListener {
        void onItemTreeDone(ObjectItemTree objectItemTree, int positionInList);
    }

    /**
     * Applies the app typeface to both the closed spinner view and each drop-down row.
     */
    public class CustomAdapter extends ArrayAdapter<String> {

        /**
         * The constructors are private but can still be called from the enclosing fragment,
         * because the adapter is an inner class.
         */
        private CustomAdapter(Context ctx, int txtViewResourceId, ArrayList<String> objects) {
            super(ctx, txtViewResourceId, objects);
        }

        private CustomAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            // The cast relies on the row layout being a single TextView, the same requirement
            // ArrayAdapter has when given only a resource id.
            TextView tv = (TextView) super.getView(position, cnvtView, prnt);
            tv.setTypeface(Global.getTypefaceApp(getActivity()));
            return tv;
        }

        @Override
        public View getDropDownView(int pos, View cnvtView, ViewGroup prnt) {
            TextView tv = (TextView) super.getDropDownView(pos, cnvtView, prnt);
            tv.setTypeface(Global.getTypefaceApp(getActivity()));
            return tv;
        }
    }
}
