/*
 * Shows a date picker in a dialog without a title bar, preset from the dd-MM-yyyy text passed to
 * newInstance, or to today when that text is missing or unparsable. OK formats the picked day back
 * to dd-MM-yyyy, hands it to the host implementing OnSetDate and dismisses; the close icon
 * dismisses without reporting. The host is captured when the fragment attaches and dropped on
 * detach.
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
import android.widget.DatePicker;
import android.widget.ImageView;

import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

// Pick a date for a text field; the field's current text (dd-MM-yyyy) is the starting date.
public class SetDate extends DialogFragment {

    public static String DATE_VALUE = "DATE_VALUE";
    /**
     * Locale.US keeps the digits and format the same on every device locale; the pattern is used
     * both to read the start date and to write the result.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    DatePicker datePicker;
    private OnSetDate onSetDate;

    /**
     * The date travels in the arguments bundle, so it survives recreation of the fragment.
     */
    public static SetDate newInstance(String date) {
        SetDate frag = new SetDate();
        Bundle args = new Bundle(1);
        args.putString(DATE_VALUE, date);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_set_date, container, false);

        // Requested here, before the dialog's content is set, because a window feature cannot be
        // requested after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only the close icon or OK dismisses; a touch outside does not.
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
        imgIcon.setImageDrawable(new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_information).colorRes(R.color.white).sizeDp(50));

        Calendar calendar = Calendar.getInstance();
        // A null argument makes parse throw NullPointerException and bad text a ParseException;
        // both leave the calendar at the current date.
        try {
            calendar.setTime(DATE_FORMAT.parse(getArguments().getString(DATE_VALUE)));
        } catch (ParseException | NullPointerException ex) {
        }
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                // Only year, month and day are set; the time of day stays at now, which the
                // dd-MM-yyyy format drops.
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                onSetDate.onDateValue(DATE_FORMAT.format(picked.getTime()));
                getDialog().dismiss();
            }
        });

        Global.getFontManagerApp().markAsIconContainer(view, Global.getTypefaceApp(getActivity()));
        return view;
    }

    @Override
    public void onResume() {
        // Each resume stretches the dialog to full width, wraps its height and centres it.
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
        // The Context and Activity overloads both route to onAttachToContext.
        this.onAttachToContext(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and later onAttach(Context) has already assigned the host, so it is only done
        // here on older versions, where that overload is never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.onAttachToContext(activity);
        }
    }

    public void onAttachToContext(Context context) {
        try {
            // A host that does not implement OnSetDate leaves the listener null.
            this.onSetDate = (OnSetDate) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog holds no reference to a detached host.
        this.onSetDate = null;
    }

    public interface OnSetDate {
        void onDateValue(String date);
    }
}
