/*
 * Shows the Google Maps base types as a single-choice list and saves the chosen one under the
 * preference key PRE_KEY_BASE_MAP. onCreateView reads the stored map type, turns it into a row
 * index and hands that index to AdapterBaseMap, which draws one radio button per entry of the
 * google_maps string array. The rows are not inside a RadioGroup, so the adapter keeps every radio
 * it has drawn in a map and unchecks them all itself whenever one is picked, then writes the
 * matching map type back. The order of the string array must match the index-to-type tables here
 * and in the adapter.
 */
package com.velbedex.apps.GeoFormSurvey.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velbedex.apps.GeoFormSurvey.R;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.google.android.gms.maps.GoogleMap;
import com.joanzapata.iconify.IconDrawable;
import com.shawnlin.preferencesmanager.PreferencesManager;

import java.util.HashMap;

public class BaseMap extends Fragment   {

    /**
     * One drawable, built once in onCreateView and set on the image of every row.
     */
    IconDrawable iconDrawable;

    String[] _baseMaps;
    ListView _lvBaseMaps;

    public static int BASE_MAP_VIET_NAM = 5;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView			    = inflater.inflate(R.layout.option_basemap, container, false);

        iconDrawable                = new IconDrawable( getActivity(), MaterialCustomIcons.mdi_custom_google_map).colorRes(R.color.white).sizeDp(100);

        _baseMaps                   = getResources().getStringArray(R.array.google_maps);

        // Map the stored map type to its row in the list
        int selectedPosition        = 0;
        // Reads the stored map type, falling back to hybrid when nothing is stored. Hybrid lands
        // on row 2, for example, and a value that matches none of the five types leaves row 0
        // selected.
        int preferencePosition      = PreferencesManager.getInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_HYBRID);
        if      (preferencePosition == GoogleMap.MAP_TYPE_NORMAL)     { selectedPosition = 0; }
        else if (preferencePosition == GoogleMap.MAP_TYPE_SATELLITE)  { selectedPosition = 1; }
        else if (preferencePosition == GoogleMap.MAP_TYPE_HYBRID)     { selectedPosition = 2; }
        else if (preferencePosition == GoogleMap.MAP_TYPE_TERRAIN)    { selectedPosition = 3; }
        else if (preferencePosition == GoogleMap.MAP_TYPE_NONE)       { selectedPosition = 4; }

        AdapterBaseMap adapterBaseMap = new AdapterBaseMap(getActivity(), _baseMaps, selectedPosition);

        _lvBaseMaps                 = (ListView) rootView.findViewById(R.id.lvBaseMap);
        _lvBaseMaps.setAdapter(adapterBaseMap);

        Global.fontManagerApp.markAsIconContainer(rootView, Global.typefaceApp);


        return rootView;
    }


    /**
     * selBase is the row that shows as checked when a row is drawn, so a row drawn again after
     * scrolling still shows the choice. _listRadioButton holds the last radio drawn for each row.
     */
    public class AdapterBaseMap extends BaseAdapter {

        Context context;
        public String[] baseMaps;
        /**
         * The key is the position as text, such as "2". Drawing a row again replaces its entry, so
         * there is at most one radio per row.
         */
        HashMap<String, RadioButton> _listRadioButton	= new HashMap<>();
        LayoutInflater layoutInflater;

        int selBase = 0;
        public int getSelBase() {
            return selBase;
        }
        public void setSelBase(int selBase) {
            this.selBase = selBase;
        }

        public AdapterBaseMap(Context context, String[] _baseMaps, int selectedPosition) {
            this.context    = context;
            baseMaps        = _baseMaps;
            selBase         = selectedPosition;
            layoutInflater  = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return baseMaps.length;
        }
        @Override
        public String getItem(int position) {
            return baseMaps[position];
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call and the passed convertView is not reused,
            // so each call yields a new radio for that row.
            convertView                     = layoutInflater.inflate(R.layout.item_basemaps, parent, false);

            ImageView imageView             = (ImageView) convertView.findViewById(R.id.imgGoogleMap);
            imageView.setImageDrawable(iconDrawable);

            TextView txtBaseName            = (TextView) convertView.findViewById(R.id.txtBaseName);
            txtBaseName.setText(getItem(position));

            final RadioButton radBaseSelect = (RadioButton) convertView.findViewById(R.id.radBaseSelect);
            // The tag carries the row index, so getSelectedPosition can read it back from the
            // radio alone.
            radBaseSelect.setTag("" + position);

            // Only the row that selBase points at is checked here.
            if (position==selBase) {
                radBaseSelect.setChecked(true);
            }


            _listRadioButton.put("" + position, radBaseSelect);

            // This fires for taps on the radio and for setChecked calls. Unchecking the others
            // below re-enters this listener with isChecked false, which does nothing, so only the
            // newly checked row writes the preference.
            radBaseSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked) {

                        for (RadioButton btn : _listRadioButton.values()) { btn.setChecked(false); }
                        radBaseSelect.setChecked(true);
                        selBase = position;


                        // Turns the row index back into a map type, the reverse of the table in
                        // onCreateView. Row 1, for example, stores satellite.
                        switch (position) {

                            case 0:     PreferencesManager.putInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_NORMAL);       break;
                            case 1:     PreferencesManager.putInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_SATELLITE);    break;
                            case 2:     PreferencesManager.putInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_HYBRID);       break;
                            case 3:     PreferencesManager.putInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_TERRAIN);      break;
                            case 4:     PreferencesManager.putInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_NONE);         break;
                            default:    PreferencesManager.putInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_HYBRID);       break;

                        }

                    }

                }
            });


            // A tap anywhere on the row acts like a tap on its radio. The loop unchecks this radio
            // too, so the setChecked(true) that follows is always a change. That change fires the
            // listener above, which records selBase and the preference. The switch below then
            // writes the preference again.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    for (RadioButton btn : _listRadioButton.values()) {
                        btn.setChecked(false);
                    }

                    radBaseSelect.setChecked(true);

                    switch (position) {

                        case 0:     PreferencesManager.putInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_NORMAL);       break;
                        case 1:     PreferencesManager.putInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_SATELLITE);    break;
                        case 2:     PreferencesManager.putInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_HYBRID);       break;
                        case 3:     PreferencesManager.putInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_TERRAIN);      break;
                        case 4:     PreferencesManager.putInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_NONE);         break;
                        default:    PreferencesManager.putInt("PRE_KEY_BASE_MAP", GoogleMap.MAP_TYPE_NORMAL);       break;

                    }

                }
            });

            // Even and odd rows get different backgrounds, which gives alternating stripes.
            if(position % 2 == 0) { convertView.setBackgroundResource(R.drawable.ic_item_list_2); } else { convertView.setBackgroundResource(R.drawable.ic_item_list_1); }
            Global.fontManagerApp.markAsIconContainer(convertView, Global.typefaceApp);


            return convertView;
        }

        /**
         * Returns the index stored in the tag of the first checked radio found, or -1 when no
         * drawn radio is checked. HashMap order is unspecified, so the result relies on at most
         * one radio being checked.
         */
        public int getSelectedPosition() {

            int selVal = -1;

            for (RadioButton btn : _listRadioButton.values()) { if (btn.isChecked()) { selVal = Integer.parseInt(btn.getTag().toString()); break; } }

            return selVal;
        }

        /**
         * Only rows that have already been drawn can be checked; any other index does nothing.
         * Checking a radio fires its listener, which unchecks the rest and saves the preference.
         */
        public void setSelectedPosition(int index) {

            if (_listRadioButton.get("" + index) != null) {
                _listRadioButton.get("" + index).setChecked(true);
            }
        }


    }

}
