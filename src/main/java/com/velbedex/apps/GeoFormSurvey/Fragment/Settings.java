/*
 * Lets the user edit one number, the location circle radius, and saves it under
 * PRE_KEY_LOCATION_RADIUS on every keystroke. The field starts from the stored value, or 50 when
 * none is stored, and the fragment itself listens for text changes.
 */
package com.velbedex.apps.GeoFormSurvey.Fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.velbedex.apps.GeoFormSurvey.R;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.shawnlin.preferencesmanager.PreferencesManager;

public class Settings extends Fragment implements TextWatcher {

    EditText txtCircleRadius;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView			    = inflater.inflate(R.layout.option_settingmap, container, false);

        txtCircleRadius             = (EditText) rootView.findViewById(R.id.txtCircleRadius);
        txtCircleRadius.setText     (String.valueOf(PreferencesManager.getInt("PRE_KEY_LOCATION_RADIUS", 50)));
        txtCircleRadius.addTextChangedListener(this);

        Global.fontManagerApp.markAsIconContainer(rootView, Global.typefaceApp);

        return rootView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Clearing the field puts "0" back and selects it, so the next key replaces it. That
        // setText re-enters this method with "0", which stores 0, and the outer call then parses
        // "0" again. Typing 75 stores 75. Text that does not parse as an int, such as a number
        // past int range, throws, and the stored value is left unchanged.
        if (s.length() == 0) { txtCircleRadius.setText("0"); txtCircleRadius.selectAll(); }

        try {

            PreferencesManager.putInt("PRE_KEY_LOCATION_RADIUS", Integer.parseInt(txtCircleRadius.getText().toString()));

        } catch (Exception ex) {  }


    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

}
