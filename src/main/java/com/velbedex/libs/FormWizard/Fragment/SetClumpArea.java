/*
 * Shows a dialog where the user types a clump's width and length and sees their product, rounded
 * to one decimal, in a third field. The fragment is itself the TextWatcher of both input fields
 * and recomputes the area on every change. OK parses the area field, passes it to the host
 * activity through OnClumpArea, then closes.
 */
package com.velbedex.libs.FormWizard.Fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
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

// Area of one bamboo clump: width x length (m²).
public class SetClumpArea extends DialogFragment implements TextWatcher {

    /**
     * Width and length are inputs; the area field is written by onTextChanged and read by the OK
     * handler.
     */
    EditText txtClumpWidth, txtClumpLength, txtClumpArea;
    MathUtils mathUtils = new MathUtils();
    /**
     * Host activity callback, set in onAttachToContext and cleared in onDetach.
     */
    private OnClumpArea onClumpArea;

    public static SetClumpArea newInstance() {
        SetClumpArea frag = new SetClumpArea();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_clump_area, container, false);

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

        txtClumpWidth = (EditText) view.findViewById(R.id.txtClumpWidth);
        txtClumpWidth.addTextChangedListener(this);
        txtClumpLength = (EditText) view.findViewById(R.id.txtClumpLength);
        txtClumpLength.addTextChangedListener(this);
        txtClumpArea = (EditText) view.findViewById(R.id.txtClumpArea);

        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty area, as left by onTextChanged when either input fails to parse, keeps
                // the dialog open.
                if (txtClumpArea.getText().toString().trim().length() == 0)
                    return;
                // If the area text does not parse as a double or the callback throws, the
                // exception is caught and the method returns before dismissing, so the dialog
                // stays open.
                try {
                    onClumpArea.OnClumpAreaValue(Double.valueOf(txtClumpArea.getText().toString().trim()));
                } catch (Exception ex) {
                    return;
                }
                getDialog().dismiss();
            }
        });

        Global.getFontManagerApp().markAsIconContainer(view, Global.getTypefaceApp(getActivity()));
        return view;
    }

    @Override
    public void onResume() {
        // Full-width, content-height window centred on screen; getAttributes yields
        // WindowManager.LayoutParams, which is why the cast back is valid.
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

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 onAttach(Context) also runs and has set the callback already; this branch
        // covers older devices, where only this overload is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.onAttachToContext(activity);
        }
    }

    public void onAttachToContext(Context context) {
        try {
            // A context that does not implement OnClumpArea leaves the callback unchanged; the
            // ClassCastException is swallowed.
            this.onClumpArea = (OnClumpArea) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.onClumpArea = null;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Both fields are re-read whichever one changed. E.g. width 1.25 and length 2.3 give
        // 2.875; onDround scales by 10 to 28.75, rounds to 29 and divides back to 2.9.
        try {
            double width = Double.valueOf(txtClumpWidth.getText().toString().trim());
            double length = Double.valueOf(txtClumpLength.getText().toString().trim());
            // txtClumpArea has no watcher, so writing it here does not re-enter this method.
            txtClumpArea.setText(String.valueOf(mathUtils.onDround(width * length, 1.0)));
        } catch (Exception ex) {
            // Blank or non-numeric text in either field clears the area rather than leaving a
            // value computed from earlier input.
            txtClumpArea.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Implemented by the hosting activity to receive the confirmed area.
     */
    public interface OnClumpArea {
        void OnClumpAreaValue(double value);
    }
}
