/*
 * Shows a dialog that works out the area of one clump from its width and length, and the total for
 * a given number of clumps, recomputing as the user types. The fragment is itself the TextWatcher
 * for the three input fields. It writes results into the two area fields, which have no watcher,
 * so setting them does not start another calculation. OK reads the clump count and the two area
 * fields and passes them to the host's OnPointArea listener, which is obtained by casting the
 * context at attach and cleared on detach.
 */
package com.velbedex.libs.FormWizard.Fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

public class SetPointArea extends DialogFragment implements TextWatcher {

    EditText txtClumpNumber, txtClumpWidth, txtClumpLength, txtClumpArea, txtTotalArea;
    MathUtils mathUtils = new MathUtils();
    private OnPointArea onPointArea;

    /**
     * Takes no arguments; all input comes from the dialog fields.
     */
    public static SetPointArea newInstance() {
        SetPointArea frag = new SetPointArea();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_point_area, container,
                false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        //FormTitle
        ImageView imgClose = (ImageView) view.findViewById(R.id.imgTitleClose);
        imgClose.setImageDrawable(new IconDrawable(getActivity(), MaterialIcons.md_close).colorRes(R.color.white).sizeDp(50));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgTitleIcon);
        imgIcon.setImageDrawable(new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_pine_tree).colorRes(R.color.white).sizeDp(50));

        //Set Object
        txtClumpNumber = (EditText) view.findViewById(R.id.txtClumpNumber);
        // Only the three inputs are watched; an edit to any of them recomputes both results.
        txtClumpNumber.addTextChangedListener(this);
        txtClumpWidth = (EditText) view.findViewById(R.id.txtClumpWidth);
        txtClumpWidth.addTextChangedListener(this);
        txtClumpLength = (EditText) view.findViewById(R.id.txtClumpLength);
        txtClumpLength.addTextChangedListener(this);
        txtClumpArea = (EditText) view.findViewById(R.id.txtClumpArea);
        txtTotalArea = (EditText) view.findViewById(R.id.txtTotalArea);

        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If any needed field is empty, the dialog stays open and the listener is not
                // called.
                if (txtClumpNumber.getText().toString().trim().length() == 0 || txtClumpArea.getText().toString().trim().length() == 0
                        || txtTotalArea.getText().toString().trim().length() == 0)
                    return;

                // The count is parsed as an integer here, though the watcher accepts decimals, so
                // a count of 2.5 shows a total but fails Integer.valueOf. Any exception returns
                // early and keeps the dialog open.
                try {
                    onPointArea.OnPointAreaValue(Integer.valueOf(txtClumpNumber.getText().toString().trim()),
                            Double.valueOf(txtClumpArea.getText().toString().trim()),
                            Double.valueOf(txtTotalArea.getText().toString().trim()));
                } catch (Exception ex) {
                    return;
                }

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

        // Full screen width, wrapped height, centred, applied on each resume before
        // super.onResume.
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
     * From API 23 the Context overload also calls this one, so the SDK check keeps the listener
     * from being resolved twice.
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
     * A host that does not implement OnPointArea leaves the listener null, because the
     * ClassCastException is swallowed.
     */
    public void onAttachToContext(Context context) {
        try {
            this.onPointArea = (OnPointArea) context;
        } catch (ClassCastException e) {
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.onPointArea = null;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Recomputes from all three fields on every change, whichever field fired; the callback
     * arguments are ignored.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        String strNumber = txtClumpNumber.getText().toString().trim();
        String strWidth = txtClumpWidth.getText().toString().trim();
        String strLength = txtClumpLength.getText().toString().trim();

        // When any input is blank, both results are cleared so that no stale value is left behind.
        if (strWidth.length() == 0 || strLength.length() == 0 || strNumber.length() == 0) {
            txtClumpArea.setText("");
            txtTotalArea.setText("");
            return;
        }

        try {
            double number = Double.valueOf(strNumber);
            double width = Double.valueOf(strWidth);
            double length = Double.valueOf(strLength);

            // Example: width 2.5 and length 4 give 10.0, which passes through onDround with 1.0 to
            // become singleArea. With a count of 3, the total is onDround of 3 times that
            // processed value, not of the raw product.
            double singleArea = mathUtils.onDround(width * length, 1.0);
            double multipleArea = mathUtils.onDround(number * singleArea, 1.0);

            txtClumpArea.setText(String.valueOf(singleArea));
            txtTotalArea.setText(String.valueOf(multipleArea));

        } catch (Exception ex) {
            txtClumpArea.setText("");
            txtTotalArea.setText("");
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Receives the integer clump count, the area of one clump and the total area as shown in the
     * dialog.
     */
    public interface OnPointArea {
        void OnPointAreaValue(int number, double clumpArea, double totalArea);
    }
}
