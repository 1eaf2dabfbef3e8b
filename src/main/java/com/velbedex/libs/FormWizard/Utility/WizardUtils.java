/*
 * Builds the widgets of a data-entry form in code and appends each one to a LinearLayout supplied
 * by the caller, along with helpers that read bundled text, make timestamp strings, create folders
 * and turn JSON arrays into lists. Most add methods follow the same pattern: create a view, give
 * it the caller's tag and one of the shared LayoutParams objects, load its starting value, append
 * it to the parent and return it. Option flags are read from a JSONObject with getBoolean, so
 * every flag a method reads must be present or a JSONException is thrown. The Review methods build
 * read-only counterparts that show stored answers.
 */
package com.velbedex.libs.FormWizard.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Widget.ButtonView;
import com.velbedex.libs.FormWizard.Widget.DateView;
import com.velbedex.libs.FormWizard.Widget.EditView;
import com.velbedex.libs.FormWizard.Widget.GalleryView;
import com.velbedex.libs.FormWizard.Widget.GeoView.PointView;
import com.velbedex.libs.FormWizard.Widget.GeoView.PolygonView;
import com.velbedex.libs.FormWizard.Widget.GeoView.PolylineView;
import com.velbedex.libs.FormWizard.Widget.NumberView;
import com.velbedex.libs.FormWizard.Widget.OtcView;
import com.velbedex.libs.FormWizard.Widget.PictureView;
import com.velbedex.libs.FormWizard.Widget.TimeView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WizardUtils{

    // LAYOUTPARAMS
    LinearLayout.LayoutParams _paramsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * _paramsView and these two are single objects handed to setLayoutParams of many views, so
     * every view built by one WizardUtils holds the same instance, and changing a margin on one
     * later would move all of them. Their margins are set in raw pixels, not through getDpi.
     */
    LinearLayout.LayoutParams _paramsLabel, _paramsImg;

    // OPTION
    String KEY_OPTION_NUMBER = "NUMBER", KEY_OPTION_PERSON = "PERSON", KEY_OPTION_MULTILINE = "MULTILINE", KEY_OPTION_PICKER = "PICKER", KEY_OPTION_CAPTURE = "CAPTURE", KEY_OPTION_REMOVE = "REMOVE", KEY_OPTION_MANUAL = "MANUAL";

    // RADIO_PROPERTY
    String KEY_RADIO_KEY = "RADIO_KEY", KEY_RADIO_TEXT = "RADIO_TEXT";

    /**
     * Sets margins in left, top, right, bottom order for the shared LayoutParams. _paramsImg has a
     * fixed height of 300 pixels, so every image built by addPictureReview and addGalleryReview
     * has that height on any screen density.
     */
    public WizardUtils() {
        _paramsView.setMargins(10, 5, 10, 15);
        _paramsLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _paramsLabel.setMargins(10,5,10,0);
        _paramsImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300);
        _paramsImg.setMargins(10,5,10,15);
    }

    /**
     * Fungsi-fungsi untuk return ke primitive type
     *
     */
    public int getDpi(Activity activity, int value) {
        // Converts dp to pixels by multiplying by the display density and truncating toward zero;
        // for example, 10 dp at density 2.625 gives 26.25, returned as 26, and at density 1 the
        // value is unchanged.
        Resources resources = activity.getResources();
        float scale = resources.getDisplayMetrics().density;
        int valueDpi = (int) (value * scale);
        return valueDpi;
    }
    public void hideKeyboard(Activity activity) {
        // The soft keyboard is dismissed through the focused view's window token; when nothing has
        // focus, getCurrentFocus returns null and the method does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Fungsi-fungsi untuk konversi File Raw / Asset ke String
     *
     */
    public String getContentFromRaw(Context context, int rawResourceId) {
        // Reads the whole raw resource, decoded as UTF-8, by copying 1024-char blocks into a
        // StringWriter; unlike getContentFromAssets it keeps line breaks. An IOException ends the
        // loop and whatever was read so far is returned, so the result can be partial or empty but
        // is never null.
        InputStream inputStream = context.getResources().openRawResource(rawResourceId);

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int read;
            // read returns -1 at end of stream; a block can be shorter than the buffer, so only
            // the first read chars are written.
            while ((read = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, read);
            }
        } catch (IOException e) {
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }

        String jsonString = writer.toString();
        return jsonString;
    }
    /**
     * Reads an asset file line by line and joins the lines with no separator, so a file holding
     * "a" and "b" on two lines yields "ab". Returns null if the file cannot be opened or read, so
     * callers must check before parsing.
     */
    public String getContentFromAssets(Context context, String filePath){
        try {
            StringBuilder builder = new StringBuilder();
            InputStream inputStream = context.getAssets().open(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String str;
            while ((str = reader.readLine()) != null) {
                builder.append(str);
            }
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Fungsi-fungsi untuk manipulasi String
     *
     */
    public String getPhotoNow() {
        // Builds a timestamp from the current local time in the form yyyyMMdd_HHmmss.
        // Calendar.MONTH is zero-based, so 1 is added, and each part below 10 gets a leading zero
        // so every field keeps a fixed width: month index 2 becomes "03", hour 9 becomes "09" and
        // second 4 becomes "04". The year is not padded.
        Calendar calendar = Calendar.getInstance();
        String yearNow = String.valueOf(calendar.get(Calendar.YEAR));
        String monthNow = String.valueOf(calendar.get(Calendar.MONTH)+1);
        if (calendar.get(Calendar.MONTH)+1 < 10) { monthNow = "0" + monthNow;  }
        String dayNow = String.valueOf(calendar.get(Calendar.DATE));
        if (calendar.get(Calendar.DATE) < 10) { dayNow = "0" + dayNow; }
        String hourNow = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        if(calendar.get(Calendar.HOUR_OF_DAY) < 10) { hourNow = "0" + hourNow; }
        String minNow = String.valueOf(calendar.get(Calendar.MINUTE));
        if(calendar.get(Calendar.MINUTE) < 10) { minNow = "0" + minNow; }
        String secNow = String.valueOf(calendar.get(Calendar.SECOND));
        if(calendar.get(Calendar.SECOND) < 10) { secNow = "0" + secNow; }
        // An underscore separates the date from the time, which gives a 15-character string for
        // any four-digit year.
        String formatRet = yearNow + monthNow + dayNow + "_" + hourNow + minNow + secNow;
        return formatRet;
    }
    /**
     * Returns the absolute path of folderCapture and first creates it, with any missing parents,
     * if it does not exist. If creation fails, the path of the external storage root is returned
     * instead, so the result alone does not show whether the requested folder exists.
     */
    public String initDirectory(String folderCapture) {
        String namefolder = folderCapture;
        String retPath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(namefolder);
        if (!file.exists()) {
            boolean success = file.mkdirs();
            if(success) {retPath = file.getAbsolutePath(); }
        }else{ retPath = file.getAbsolutePath(); }
        return retPath;
    }


    /**
     * Fungsi-fungsi tambahan
     *
     */
    public ArrayList<String> getDataList(JSONArray jsonArray) {
        // Copies each element as a string, in order; on Android getString turns numbers and
        // booleans into text. An element that throws JSONException is skipped, so the list can be
        // shorter than the array, and an empty array gives an empty list.
        ArrayList<String> retAr = new ArrayList<String>();
        for (int x = 0; x < jsonArray.length(); x++) {
            try {
                retAr.add(jsonArray.getString(x));
            }catch (JSONException e){}
        }
        return retAr;
    }
    /**
     * Compares each item's toString with value, ignoring case through toUpperCase. The loop does
     * not stop early, so the index of the last match is kept: with items "A", "b", "B" and value
     * "b" the result is 2. With no match, or no items, it returns 0, the first position. value
     * must not be null.
     */
    public int getSpinnerPosition(Spinner spinner, String value) {
        int position=0;
        for (int i = 0; i < spinner.getCount(); i++) {
            String itemValue = spinner.getItemAtPosition(i).toString();
            if (itemValue.toUpperCase().equals(value.toUpperCase())) {
                position = i;
            }
        }
        return position;
    }
    /**
     * ArrayAdapter that applies the typeface from Global.getTypefaceApp both to the closed item
     * and to the drop-down rows. Both overrides cast the row to TextView, so every layout given to
     * it must have a TextView as its root.
     */
    public class CustomAdapter extends ArrayAdapter<String> {
        /**
         * Private, so only WizardUtils itself (addSpinner, addAutoText, addMultiAutoText) can
         * create it; as an inner class it holds a reference to the enclosing WizardUtils.
         */
        private CustomAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView reuses convertView when one is given and fills in the item text; the
            // typeface is set again on every call, so recycled rows also get it.
            View view = super.getView(position, convertView, parent);
            ((TextView) view).setTypeface(Global.getTypefaceApp(getContext()));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            ((TextView) view).setTypeface(Global.getTypefaceApp(getContext()));
            return view;
        }
    }


    /**
     * Fungsi-fungsi untuk membangun bentuk form
     *
     */
    public TextView addLabel(Activity activity, String tag, String labelName, LinearLayout linearLayoutParent) {
        // Adds a label colored with R.color.red_600 and tagged with the caller's tag. It uses
        // _paramsLabel, whose bottom margin is 0, so it sits close to the field added after it.
        // The size 16 is in sp, the TextView default unit.
        TextView textView = new TextView(activity);
        textView.setText(labelName);
        textView.setTag(tag);
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.red_600));
        textView.setPadding(getDpi(activity,5), getDpi(activity,5), getDpi(activity,5), getDpi(activity,5));
        textView.setLayoutParams(_paramsLabel);

        linearLayoutParent.addView(textView);

        return textView;
    }
    /**
     * Adds a ButtonView with the shared view layout and a small 2 dp padding; elementName becomes
     * its text.
     */
    public ButtonView addButton(Activity activity, String tag, String elementName, LinearLayout linearLayoutParent) throws JSONException {
        ButtonView button = new ButtonView(activity, null);
        button.setTag(tag);
        button.setButtonText(elementName);
        button.setLayoutParams(_paramsView);
        button.setPadding(getDpi(activity,2), getDpi(activity,2), getDpi(activity,2), getDpi(activity,2));

        linearLayoutParent.addView(button);

        return button;
    }
    /**
     * Creates a single-line EditText whose keyboard type comes from the option flags. NUMBER is
     * read first, and when it is true PERSON and MULTILINE are never read, so they may be absent.
     * Otherwise both must be present or getBoolean throws. PERSON replaces plain text with name
     * input that capitalizes each word, and MULTILINE removes the single-line limit.
     */
    public EditText addEditText(Activity activity, String tag, JSONObject jsonOption, String value, LinearLayout linearLayoutParent) throws JSONException {
        EditText editText = new EditText(activity, null);
        editText.setBackgroundResource(R.drawable.bg_view_normal);
        editText.setTag(tag);
        editText.setText(value);
        editText.setLayoutParams(_paramsView);
        editText.setPadding(getDpi(activity,10), getDpi(activity,15), getDpi(activity,10), getDpi(activity,15));
        editText.setSingleLine(true);
        // This number type accepts a leading minus sign and a decimal point, for example -12.5.
        if (jsonOption.getBoolean(KEY_OPTION_NUMBER)==true) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            if(value.trim().length()>0){
            }
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            if (jsonOption.getBoolean(KEY_OPTION_PERSON) == true) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            }
            // setSingleLine(false) has to come after the setInputType calls, because a text input
            // type without the multi-line flag makes the TextView single-line again.
            if (jsonOption.getBoolean(KEY_OPTION_MULTILINE) == true) {
                editText.setSingleLine(false);
            }
        }
        linearLayoutParent.addView(editText);
        return editText;
    }
    /**
     * Handles options the same way as addEditText; the starting value is passed both as display
     * text and to the EditView through setJsonData.
     */
    public EditView addEditView(Activity activity, String tag, JSONObject jsonOption, String value, LinearLayout linearLayoutParent) throws JSONException {
        EditView editView = new EditView(activity, null);
        editView.setBackgroundResource(R.drawable.bg_view_normal);
        editView.setTag(tag);
        editView.setText(value);
        editView.setJsonData(value);
        editView.setLayoutParams(_paramsView);
        editView.setPadding(getDpi(activity,10), getDpi(activity,15), getDpi(activity,10), getDpi(activity,15));
        editView.setSingleLine(true);
        if (jsonOption.getBoolean(KEY_OPTION_NUMBER)==true) {
            editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            editView.setInputType(InputType.TYPE_CLASS_TEXT);
            if (jsonOption.getBoolean(KEY_OPTION_PERSON) == true) {
                editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            }
            if (jsonOption.getBoolean(KEY_OPTION_MULTILINE) == true) {
                editView.setSingleLine(false);
            }
        }
        linearLayoutParent.addView(editView);
        return editView;
    }
    /**
     * Fills a drop-down spinner from dataValue through CustomAdapter and preselects the entry that
     * matches valuePosition. The selection must be set after setAdapter, because
     * getSpinnerPosition reads the items through the spinner and would find none before that, so
     * it would always return 0.
     */
    public Spinner addSpinner(Activity activity, String tag, ArrayList<String> dataValue, String valuePosition, LinearLayout linearLayoutParent) {
        Spinner spinner = new Spinner(activity, Spinner.MODE_DROPDOWN);
        spinner.setBackgroundResource(R.drawable.bg_view_normal);
        spinner.setTag(tag);
        spinner.setLayoutParams(_paramsView);
        spinner.setPadding(getDpi(activity,1), getDpi(activity,15), getDpi(activity,1), getDpi(activity,15));

        CustomAdapter adapter = new CustomAdapter(activity, R.layout.item_spinner_left, dataValue);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(getSpinnerPosition(spinner, valuePosition));

        linearLayoutParent.addView(spinner);
        return spinner;
    }
    /**
     * The stored value is expected as yyyy-MM-dd, while the view shows dd-MM-yyyy. A null value,
     * or text that fails to parse, leaves the view without a date and with only its hint title.
     */
    public DateView addDateView(Activity activity, String tag, String value, String hintText, LinearLayout linearLayoutParent) {
        DateView dateView = new DateView(activity, null);
        dateView.setBackgroundResource(R.drawable.bg_view_normal);
        dateView.setTag(tag);
        dateView.setTitle(hintText);
        dateView.setLayoutParams(_paramsView);
        dateView.setPadding(getDpi(activity,10), getDpi(activity,15), getDpi(activity,10), getDpi(activity,15));
        DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        dateView.setDateFormat(format);
        if(value != null){
            try {
                Calendar c = Calendar.getInstance();
                DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd");
                // SimpleDateFormat is lenient by default, so an out-of-range part such as day 32
                // rolls into the next month instead of failing; both patterns use the device's
                // default time zone.
                Date date = fromFormat.parse(value);
                c.setTime(date);
                int day = c.get(Calendar.DATE);
                // Calendar.MONTH is zero-based and goes to setDate unchanged, so a value with
                // month 07 arrives as 6; setDate takes year, month and day in that order.
                int month = c.get(Calendar.MONTH);
                int year = c.get(Calendar.YEAR);
                dateView.setDate(year,month,day);
            }catch (ParseException e){ }
        }
        linearLayoutParent.addView(dateView);
        return dateView;
    }
    /**
     * Parses the stored value with the same HH:mm pattern used for display, so "14:30" sets hour
     * 14 and minute 30; a null or unparseable value sets neither.
     */
    public TimeView addTimeView(Activity activity, String tag, String value, String hintText, LinearLayout linearLayoutParent) {
        TimeView timeView = new TimeView(activity, null);
        timeView.setBackgroundResource(R.drawable.bg_view_normal);
        timeView.setTag(tag);
        timeView.setTitle(hintText);
        timeView.setLayoutParams(_paramsView);
        timeView.setPadding(getDpi(activity,10), getDpi(activity,15), getDpi(activity,10), getDpi(activity,15));
        DateFormat format = new SimpleDateFormat("HH:mm");
        timeView.setTimeFormat(format);
        if(value != null){
            try {
                Calendar c = Calendar.getInstance();
                DateFormat fromFormat = new SimpleDateFormat("HH:mm");
                Date date = fromFormat.parse(value);
                c.setTime(date);
                // HOUR_OF_DAY gives the hour on a 24-hour clock, so "09:05" yields 9 and "21:05"
                // yields 21.
                int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                timeView.setHour(hourOfDay);
                timeView.setMinute(minute);
            }catch (ParseException e){

            }
        }
        linearLayoutParent.addView(timeView);
        return timeView;
    }
    /**
     * Creates a NumberView bounded by minValue and maxValue, with hintText as its title and value
     * as its starting text.
     */
    public NumberView addNumberView(Activity activity, String tag, String value, int minValue, int maxValue, String hintText, LinearLayout linearLayoutParent){
        NumberView numberView = new NumberView(activity, null);
        numberView.setMin(minValue);
        numberView.setMax(maxValue);
        numberView.setTitle(hintText);
        numberView.setBackgroundResource(R.drawable.bg_view_normal);
        numberView.setTag(tag);
        numberView.setText(value);
        numberView.setLayoutParams(_paramsView);
        numberView.setPadding(getDpi(activity,10), getDpi(activity,15), getDpi(activity,10), getDpi(activity,15));
        linearLayoutParent.addView(numberView);
        return numberView;
    }
    /**
     * Adds a labelled CheckBox with the shared background and layout, checked when value is true.
     */
    public CheckBox addCheckBox(Activity activity, String tag, String label, boolean value, LinearLayout linearLayoutParent){
        CheckBox checkBox = new CheckBox(activity, null);
        checkBox.setBackgroundResource(R.drawable.bg_view_normal);
        checkBox.setText(label);
        checkBox.setTag(tag);
        checkBox.setLayoutParams(_paramsView);
        checkBox.setPadding(getDpi(activity,10), getDpi(activity,15), getDpi(activity,10), getDpi(activity,15));
        checkBox.setChecked(value);
        linearLayoutParent.addView(checkBox);
        return checkBox;
    }
    /**
     * Builds a vertical RadioGroup with one RadioButton per element of jsonArray. Each element
     * must be an object holding RADIO_TEXT for the shown label and RADIO_KEY, which becomes the
     * button's tag. The button whose tag equals value is then checked, so a value that matches no
     * key leaves nothing selected. value must not be null.
     */
    public RadioGroup addRadioBox(Activity activity, String tag, String value, JSONArray jsonArray, LinearLayout linearLayoutParent) throws JSONException {
        RadioGroup radioGroup = new RadioGroup(activity, null);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        radioGroup.setTag(tag);
        radioGroup.setBackgroundResource(R.drawable.bg_view_normal);
        radioGroup.setPadding(getDpi(activity,10), getDpi(activity,10), getDpi(activity,10), getDpi(activity,10));
        radioGroup.setLayoutParams(_paramsView);

        for (int i = 0; i < jsonArray.length(); i++) {
            // getJSONObject or a missing key throws JSONException here, which ends the method
            // before the group is added to the parent.
            JSONObject rsObj = jsonArray.getJSONObject(i);
            RadioButton rdbtn = new RadioButton(activity, null);
            rdbtn.setText(rsObj.getString(KEY_RADIO_TEXT));
            rdbtn.setTag(rsObj.getString(KEY_RADIO_KEY));
            rdbtn.setPadding(getDpi(activity,12), getDpi(activity,12), 0, getDpi(activity,12));
            rdbtn.setLayoutParams(_paramsView);
            radioGroup.addView(rdbtn);
        }
        // A second pass over the group's children checks the matching button after every button is
        // in the group. The comparison is exact and case-sensitive, unlike getSpinnerPosition, and
        // the instanceof test skips any child that is not a RadioButton.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;
                String getTag = (String) radioButton.getTag();

                if (value.equals(getTag)) {
                    radioButton.setChecked(true);
                }

            }
        }
        linearLayoutParent.addView(radioGroup);
        return radioGroup;
    }
    /**
     * Text field with suggestions from dataValue through CustomAdapter; valuePosition is the
     * starting text, not a list index. The option flags are read exactly as in addEditText, with
     * the same required keys.
     */
    public AutoCompleteTextView addAutoText(Activity activity, String tag, JSONObject jsonOption, ArrayList<String> dataValue, String valuePosition, LinearLayout linearLayoutParent) throws JSONException {
        AutoCompleteTextView autoCompleteTextView = new AutoCompleteTextView(activity, null);
        autoCompleteTextView.setBackgroundResource(R.drawable.bg_view_normal);
        autoCompleteTextView.setTag(tag);
        autoCompleteTextView.setLayoutParams(_paramsView);
        autoCompleteTextView.setPadding(getDpi(activity,10), getDpi(activity,15), getDpi(activity,10), getDpi(activity,15));
        CustomAdapter adapter = new CustomAdapter(activity, R.layout.item_autotext, dataValue);
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setText(valuePosition);
        // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions appear after
        // the first typed character.
        autoCompleteTextView.setThreshold(0);
        autoCompleteTextView.setSingleLine(true);
        if (jsonOption.getBoolean(KEY_OPTION_NUMBER)==true) {
            autoCompleteTextView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            autoCompleteTextView.setInputType(InputType.TYPE_CLASS_TEXT);
            if (jsonOption.getBoolean(KEY_OPTION_PERSON) == true) {
                autoCompleteTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            }
            if (jsonOption.getBoolean(KEY_OPTION_MULTILINE) == true) {
                autoCompleteTextView.setSingleLine(false);
            }
        }
        linearLayoutParent.addView(autoCompleteTextView);
        return  autoCompleteTextView;
    }
    /**
     * Works like addAutoText, but CommaTokenizer completes each comma-separated part on its own:
     * picking a suggestion replaces only the part being typed and appends a comma and a space, so
     * one field can hold several entries.
     */
    public MultiAutoCompleteTextView addMultiAutoText(Activity activity, String tag, JSONObject jsonOption, ArrayList<String> dataValue, String valuePosition, LinearLayout linearLayoutParent) throws JSONException {
        MultiAutoCompleteTextView multiAutoCompleteTextView = new MultiAutoCompleteTextView(activity, null);
        multiAutoCompleteTextView.setBackgroundResource(R.drawable.bg_view_normal);
        multiAutoCompleteTextView.setTag(tag);
        multiAutoCompleteTextView.setLayoutParams(_paramsView);
        multiAutoCompleteTextView.setPadding(getDpi(activity,10), getDpi(activity,15), getDpi(activity,10), getDpi(activity,15));
        CustomAdapter adapter = new CustomAdapter(activity, R.layout.item_autotext, dataValue);
        multiAutoCompleteTextView.setAdapter(adapter);
        multiAutoCompleteTextView.setText(valuePosition);
        multiAutoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        multiAutoCompleteTextView.setThreshold(0);
        multiAutoCompleteTextView.setSingleLine(true);
        if (jsonOption.getBoolean(KEY_OPTION_NUMBER)==true) {
            multiAutoCompleteTextView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            multiAutoCompleteTextView.setInputType(InputType.TYPE_CLASS_TEXT);
            if (jsonOption.getBoolean(KEY_OPTION_PERSON) == true) {
                multiAutoCompleteTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            }
            if (jsonOption.getBoolean(KEY_OPTION_MULTILINE) == true) {
                multiAutoCompleteTextView.setSingleLine(false);
            }
        }
        linearLayoutParent.addView(multiAutoCompleteTextView);
        return multiAutoCompleteTextView;
    }
    /**
     * The RatingBar is placed inside a centered LinearLayout that carries the background and
     * margins, and that wrapper is what gets added to the parent, while the bar itself is
     * returned. A maximum of 5, five stars and a step size of 1 limit ratings to whole numbers.
     */
    public RatingBar addRatingView(Activity activity, String tag, String value, LinearLayout linearLayoutParent){
        LinearLayout linearLayout = new LinearLayout(activity, null);
        linearLayout.setBackgroundResource(R.drawable.bg_view_normal);
        linearLayout.setLayoutParams(_paramsView);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(getDpi(activity,5), getDpi(activity,5), getDpi(activity,5), getDpi(activity,0));

        RatingBar ratingBar = new RatingBar(activity, null);
        ratingBar.setTag(tag);
        ratingBar.setMax(5);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // Only a string made entirely of digits is parsed, so "3" gives three stars, while "",
        // "3.5" and "-1" all fall back to 0.
        ratingBar.setRating(value.matches("\\d+") ? Integer.parseInt(value) : 0); // no rating yet: no star
        linearLayout.addView(ratingBar);

        linearLayoutParent.addView(linearLayout);
        return ratingBar;
    }
    /**
     * Sets up a PictureView with the host activity, the request code passed on through setCodeTag,
     * the current photo path and a temporary folder. PICKER and CAPTURE must both be present in
     * jsonOption; their values go to onPickerVisible and onCaptureVisible.
     */
    public PictureView addPictureView(Activity activity, String tag, JSONObject jsonOption, String pathNow, int mRequestCode, String tempDir, LinearLayout linearLayoutParent) throws JSONException {
        PictureView pictureView = new PictureView(activity, null);
        pictureView.setActivity(activity);
        pictureView.setLayoutParams(_paramsView);
        pictureView.setCodeTag(mRequestCode);
        pictureView.setTag(tag);
        pictureView.setBackgroundResource(R.drawable.bg_view_normal);
        pictureView.setPathPhoto(pathNow);
        pictureView.setDirectoryTemp(tempDir);
        pictureView.onPickerVisible(jsonOption.getBoolean(KEY_OPTION_PICKER));
        pictureView.onCaptureVisible(jsonOption.getBoolean(KEY_OPTION_CAPTURE));
        linearLayoutParent.addView(pictureView);
        return pictureView;
    }
    /**
     * Gallery counterpart of addPictureView: takes a list of existing paths and a title, and needs
     * PICKER, CAPTURE and REMOVE in jsonOption, which go to setPicker, setCapture and setClear.
     */
    public GalleryView addGalleryView(Activity activity, String tag, String title, JSONObject jsonOption, ArrayList<String> aListPath, int mRequestCode, String tempDir, LinearLayout linearLayoutParent) throws JSONException {
        GalleryView galleryView = new GalleryView(activity, null);
        galleryView.setActivity(activity);
        galleryView.setLayoutParams(_paramsView);
        galleryView.setCodeTag(mRequestCode);
        galleryView.setTag(tag);
        galleryView.setBackgroundResource(R.drawable.bg_view_normal);
        galleryView.setPhotoList(aListPath);
        galleryView.setDirectoryTemp(tempDir);
        galleryView.setAliasTitle(title);
        galleryView.setPicker(jsonOption.getBoolean(KEY_OPTION_PICKER));
        galleryView.setCapture(jsonOption.getBoolean(KEY_OPTION_CAPTURE));
        galleryView.setClear(jsonOption.getBoolean(KEY_OPTION_REMOVE));
        linearLayoutParent.addView(galleryView);
        return galleryView;
    }
    /**
     * Gives OtcView the host activity, the request code, the title and the JSONArray of values.
     */
    public OtcView addOtcView(Activity activity, String tag, String title, JSONObject jsonOption, JSONArray values, int mRequestCode, LinearLayout linearLayoutParent) throws JSONException {
        OtcView otcView = new OtcView(activity, null);
        otcView.setActivity(activity);
        otcView.setLayoutParams(_paramsView);
        otcView.setCodeTag(mRequestCode);
        otcView.setTag(tag);
        otcView.setBackgroundResource(R.drawable.bg_view_normal);
        otcView.setAliasTitle(title);
        otcView.setArrayValue(values);
        linearLayoutParent.addView(otcView);
        return otcView;
    }
    /**
     * Review header colored with R.color.blue_500; unlike addLabel it sets no tag and returns
     * nothing.
     */
    public void addLabelReview(Activity activity, String labelName, LinearLayout linearLayoutParent) {
        TextView textView = new TextView(activity);
        textView.setText(labelName);
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.blue_500));
        textView.setPadding(getDpi(activity,2), getDpi(activity,5), getDpi(activity,2), getDpi(activity,5));
        textView.setLayoutParams(_paramsLabel);
        linearLayoutParent.addView(textView);
    }
    /**
     * Read-only field that shows a stored answer. It stays enabled, so it is drawn in its normal
     * state rather than greyed out, while setFocusable(false) and a null key listener keep the
     * user from placing a cursor or typing. The text wraps over several lines.
     */
    public EditText addEditTextReview(Activity activity, String value, LinearLayout linearLayoutParent){
        EditText editText = new EditText(activity, null);
        editText.setBackgroundResource(R.drawable.bg_view_normal);
        editText.setText(value);
        editText.setLayoutParams(_paramsView);
        editText.setPadding(getDpi(activity,10), getDpi(activity,15), getDpi(activity,10), getDpi(activity,15));
        editText.setSingleLine(false);
        editText.setEnabled(true);
        editText.setFocusable(false);
        editText.setKeyListener(null);
        linearLayoutParent.addView(editText);
        return editText;
    }
    /**
     * Shows the file at pictPath at the fixed 300-pixel height of _paramsImg. A blank path, or a
     * file that does not exist, leaves the ImageView empty with only its background. Glide loads
     * the picture asynchronously, so the view is added to the parent before the image appears.
     * pictPath must not be null.
     */
    public ImageView addPictureReview(Activity activity, String pictPath, LinearLayout linearLayoutParent){
        ImageView imageView = new ImageView(activity, null);
        imageView.setBackgroundResource(R.drawable.bg_view_normal);
        imageView.setLayoutParams(_paramsImg);
        imageView.setPadding(getDpi(activity,10), getDpi(activity,10), getDpi(activity,10), getDpi(activity,10));
        if(pictPath.trim().length() > 0){
            File imgFile = new  File(pictPath);
            if(imgFile.exists()){
                Glide.with(activity).load(imgFile).into(imageView);
            }
        }
        linearLayoutParent.addView(imageView);
        return imageView;
    }
    /**
     * Shows every path in jaListPath as its own image, stacked vertically inside one framed
     * container, which is returned. An empty array shows one placeholder image instead. A path
     * whose file is missing still gets an empty ImageView, so for a non-empty array the number of
     * images equals the array length.
     */
    public LinearLayout addGalleryReview(Activity activity, JSONArray jaListPath, LinearLayout linearLayoutParent) throws JSONException {
        LinearLayout linearLayout = new LinearLayout(activity, null);
        linearLayout.setBackgroundResource(R.drawable.bg_view_normal);
        linearLayout.setLayoutParams(_paramsView);
        linearLayout.setPadding(getDpi(activity,10), getDpi(activity,10), getDpi(activity,10), getDpi(activity,10));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        if(jaListPath.length() == 0){
            ImageView iv = new ImageView(activity, null);
            iv.setLayoutParams(_paramsImg);
            iv.setPadding(getDpi(activity,10), getDpi(activity,10), getDpi(activity,10), getDpi(activity,10));
            // The placeholder is loaded through Glide with the same _paramsImg size as the real
            // pictures, so it fills one frame of the same height.
            Glide.with(activity).load(R.drawable.ic_no_image).into(iv);
            linearLayout.addView(iv);
        }
        for (int i = 0; i < jaListPath.length(); i++) {
            ImageView iv = new ImageView(activity, null);
            iv.setLayoutParams(_paramsImg);
            iv.setPadding(getDpi(activity,10), getDpi(activity,10), getDpi(activity,10), getDpi(activity,10));
            // An element that getString rejects throws JSONException, which ends the method before
            // the container is added to the parent.
            File imgFile = new  File(jaListPath.getString(i));
            if(imgFile.exists()){
                Glide.with(activity).load(imgFile).into(iv);
            }
            linearLayout.addView(iv);
        }
        linearLayoutParent.addView(linearLayout);
        return linearLayout;
    }
    /**
     * Same read-only field as addEditTextReview, filled with nameValues.
     */
    public EditText addOtcReview(Activity activity, String nameValues, LinearLayout linearLayoutParent){
        EditText editText = new EditText(activity, null);
        editText.setBackgroundResource(R.drawable.bg_view_normal);
        editText.setText(nameValues);
        editText.setLayoutParams(_paramsView);
        editText.setPadding(getDpi(activity,10), getDpi(activity,15), getDpi(activity,10), getDpi(activity,15));
        editText.setSingleLine(false);
        editText.setEnabled(true);
        editText.setFocusable(false);
        editText.setKeyListener(null);
        linearLayoutParent.addView(editText);
        return editText;
    }


    /**
     * FormView View Geometry
     *
     */
    public PointView addGeoPointView(Activity activity, String tag, JSONObject jsonOption, String title, String label, int mRequestCode, LinearLayout linearLayoutParent) throws JSONException {
        // Builds the point geometry view: title goes to setInfo, label to setLabel, and the MANUAL
        // flag, which must be present, to setManualPicker. The captions of the record and clear
        // buttons are read from string resources.
        PointView pointView = new PointView(activity, null);
        pointView.setActivity(activity);
        pointView.setLayoutParams(_paramsView);
        pointView.setCodeTag(mRequestCode);
        pointView.setTag(tag);
        pointView.setInfo(title);
        pointView.setLabel(label);
        pointView.setManualPicker(jsonOption.getBoolean(KEY_OPTION_MANUAL));
        pointView.setBackgroundResource(R.drawable.bg_view_normal);
        pointView.setBtnRecordText(activity.getResources().getText(R.string.form_create_geometry_point));
        pointView.setBtnClearText(activity.getResources().getText(R.string.form_clear_geometry));
        linearLayoutParent.addView(pointView);
        return pointView;
    }
    /**
     * Same as addGeoPointView but for a polyline, except that title goes to setData instead of
     * setInfo.
     */
    public PolylineView addGeoPolylineView(Activity activity, String tag, JSONObject jsonOption, String title, String label, int mRequestCode, LinearLayout linearLayoutParent) throws JSONException {
        PolylineView polylineView = new PolylineView(activity, null);
        polylineView.setActivity(activity);
        polylineView.setLayoutParams(_paramsView);
        polylineView.setCodeTag(mRequestCode);
        polylineView.setTag(tag);
        polylineView.setData(title);
        polylineView.setLabel(label);
        polylineView.setManualPicker(jsonOption.getBoolean(KEY_OPTION_MANUAL));
        polylineView.setBackgroundResource(R.drawable.bg_view_normal);
        polylineView.setBtnRecordText(activity.getResources().getText(R.string.form_create_geometry_polyline));
        polylineView.setBtnClearText(activity.getResources().getText(R.string.form_clear_geometry));
        linearLayoutParent.addView(polylineView);
        return polylineView;
    }
    /**
     * Polygon variant in which title goes to setData, as for the polyline; unlike the other two
     * geometry methods, no button captions are set here.
     */
    public PolygonView addGeoPolygonView(Activity activity, String tag, JSONObject jsonOption, String title, String label, int mRequestCode, LinearLayout linearLayoutParent) throws JSONException {
        PolygonView polygonView = new PolygonView(activity, null);
        polygonView.setActivity(activity);
        polygonView.setLayoutParams(_paramsView);
        polygonView.setCodeTag(mRequestCode);
        polygonView.setTag(tag);
        polygonView.setData(title);
        polygonView.setLabel(label);
        polygonView.setManualPicker(jsonOption.getBoolean(KEY_OPTION_MANUAL));
        polygonView.setBackgroundResource(R.drawable.bg_view_normal);
        linearLayoutParent.addView(polygonView);
        return polygonView;
    }

}
