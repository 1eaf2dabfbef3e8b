/*
 * Tests the form wizard through its screen. The cases are: filling a form step by step with
 * validation, a review and a finish; a one-step form with an unrated field; leaving through the
 * exit confirmation; and editing a stored record. Outputs come back as JSON in the result intent,
 * each value addressed by step key and field index. Setup, field lookup, typing and navigation
 * helpers come from WizardTestBase.
 */
package com.velbedex.libs.FormWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectCommune;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectDistrict;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectProvince;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectVillage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_WizardTest extends WizardTestBase {

    @Test
    public void fillFormThroughItsStepsAndFinish() throws Exception {
        startNew("form_site.json", "POINT_SITE", newConfig());
        assertEquals("Ô điều tra", ((TextView) wizard.findViewById(R.id.txtFormTitle)).getText().toString());
        assertEquals("Thông tin chung", stepTitle());
        // The first step has no step before it, so its previous button is hidden.
        assertEquals(View.GONE, wizard.findViewById(R.id.btnPrevious).getVisibility());
        assertEquals(View.GONE, field("survey_area").getVisibility()); // point forms hide it

        // Next is refused while the spinner shows its placeholder: the step stays and a dialog
        // names the field.
        next(); // type of survey still "..."
        assertEquals("Thông tin chung", stepTitle());
        assertTrue(dialogText().contains("Type of survey"));
        press(DialogAction.POSITIVE);
        select(field("survey_type"), "Điều tra lần đầu");
        next();
        assertEquals("Chủ rừng và lập địa", stepTitle());

        next(); // owner is required
        assertEquals("Chủ rừng và lập địa", stepTitle());
        // An empty required field blocks the step, with its error shown both on the field and in
        // the message bar.
        assertEquals("Chưa nhập tên chủ rừng", ((EditText) field("owner_name")).getError().toString());
        assertEquals("Chưa nhập tên chủ rừng", text(wizard.findViewById(R.id.txtAppMsg)));
        type("owner_name", "Hà Văn Thành");
        next();
        assertEquals("Đo đếm tre", stepTitle());
        type("species", "Luồng");
        type("clump_number", "12");
        // Going back and forth keeps what was typed on each step.
        previous();
        assertEquals("Hà Văn Thành", text(field("owner_name")));
        next();
        assertEquals("Luồng", text(field("species")));
        next();
        assertEquals("Hoàn tất", stepTitle());
        type("survey_note", "Bụi luồng tốt");

        // The review lists every step's labels and values before anything is returned.
        next(); // review: every step, read-only
        assertEquals(wizard.getString(R.string.form_review_title), stepTitle());
        String review = texts(wizard.findViewById(R.id.layoutStep));
        for (String shown : new String[]{"Loại điều tra", "Điều tra lần đầu", "Hà Văn Thành", "Luồng", "Bụi luồng tốt"})
            assertTrue(shown, review.contains(shown));
        // Next on the review asks for confirmation; accepting finishes with the output.
        next();
        press(DialogAction.POSITIVE);

        // A finished form returns RESULT_CODE with the filled JSON under KEY_JSON_FORM_OUTPUT.
        assertEquals(Activity_Wizard.RESULT_CODE, shadowOf(wizard).getResultCode());
        assertTrue(wizard.isFinishing());
        JSONObject out = new JSONObject(shadowOf(wizard).getResultIntent().getStringExtra(Activity_Wizard.KEY_JSON_FORM_OUTPUT));
        assertEquals("Điều tra lần đầu", value(out, "STEP_1", 0));
        assertEquals("Hà Văn Thành", value(out, "STEP_2", 0));
        // Indices count every field of the step, so species and clump_number sit at 2 and 3 in
        // STEP_3.
        assertEquals("Luồng", value(out, "STEP_3", 2));
        assertEquals("12", value(out, "STEP_3", 3));
        // The wizard fills STEP_4's time as HH:MM and its date as today in yyyy-MM-dd; Locale.US
        // keeps the expected digits ASCII.
        assertTrue(value(out, "STEP_4", 0).matches("\\d\\d:\\d\\d"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), value(out, "STEP_4", 1));
        assertEquals("Bụi luồng tốt", value(out, "STEP_4", 2));
        // A new record has gid -1; latitude and longitude come through exactly, with a delta of 0.
        assertEquals(-1, out.getInt(Activity_Wizard.DATA_GID));
        assertEquals(LAT, out.getDouble(Activity_Wizard.DATA_LAT), 0);
        assertEquals(LNG, out.getDouble(Activity_Wizard.DATA_LNG), 0);
    }

    @Test
    public void unratedFieldAndBambooDensityUnderItsLimitAreSaved() throws Exception {
        // A one-step form built inline: a rating and a number field that is not required.
        JSONObject step = new JSONObject().put("TITLE", "Trồng tre").put("FIELDS", new JSONArray()
                .put(ScreensTestBase.def("quality", "RatingView", 10, "{}", "")) // not rated yet
                .put(ScreensTestBase.def("density_bamboo", "EditText", 11, "{NUMBER:true,REQUIRED:false,ERROR:''}", "")));
        start(new JSONObject().put("START", "STEP_1").put("STEP_1", step).toString(), newConfig());
        type("density_bamboo", "30000"); // trees/ha, the limit is 50000
        JSONObject out = reviewAndFinish();
        // An unrated RatingView is saved as "0", and 30000 is kept as typed.
        assertEquals("0", value(out, "STEP_1", 0));
        assertEquals("30000", value(out, "STEP_1", 1));
    }

    @Test
    public void exitAfterConfirmationReturnsCancelled() throws Exception {
        startNew("form_otc.json", "POINT_OTC", newConfig());
        tap(wizard.findViewById(R.id.imgBack));
        View confirm = latestDialog().getCustomView();
        View exit = confirm.findViewById(R.id.btnConfirm);
        // The exit dialog's confirm button stays disabled until its checkbox is ticked.
        assertFalse(exit.isEnabled());
        ((CheckBox) confirm.findViewById(R.id.chbConfirm)).setChecked(true);
        assertTrue(exit.isEnabled());
        tap(exit);
        assertTrue(wizard.isFinishing());
        // Leaving this way gives RESULT_CANCELED, not RESULT_CODE.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
    }

    @Test
    public void editRecordShowsItsValuesAndKeepsItsGid() throws Exception {
        // a record as Activity_Main stored it (output of an earlier run), fed back by onPointWizardEdit
        JSONObject stored = form("form_site.json").put("FORM_TYPE", "POINT_SITE")
                .put(Activity_Wizard.DATA_GID, 7).put(Activity_Wizard.DATA_LAT, LAT).put(Activity_Wizard.DATA_LNG, LNG);
        put(stored, "STEP_1", 0, "Điều tra lặp lại");
        put(stored, "STEP_1", 2, "Vietnam");
        // Administrative units are stored as the JSON text of their objects, while their fields
        // show only the names.
        put(stored, "STEP_1", 3, new ObjectProvince(1, "Thanh Hóa", "38", "38").toJson().toString());
        put(stored, "STEP_1", 4, new ObjectDistrict(1, "Bá Thước", "386", "38", "386").toJson().toString());
        put(stored, "STEP_1", 5, new ObjectCommune(1, "Lũng Cao", "14968", "386", "38", "14968").toJson().toString());
        put(stored, "STEP_1", 6, new ObjectVillage(1, "Bản Son", "1496801", "14968", "386", "38").toJson().toString());
        put(stored, "STEP_2", 0, "Lò Thị Mai");
        put(stored, "STEP_3", 2, "Luồng");
        put(stored, "STEP_4", 0, "07:45");
        put(stored, "STEP_4", 1, "2024-03-15");
        // The config carries gid 7, the same as the stored record's.
        JSONObject config = new JSONObject().put(Activity_Wizard.KEY_CONFIG_GID, 7)
                .put(Activity_Wizard.KEY_CONFIG_DIRECTORY_TEMP, tempDir).put(Activity_Wizard.KEY_CONFIG_INFO_DATABASE, infoDb);
        start(stored.toString(), config);

        // Each stored value is shown in its field, including the spinner's selected item.
        assertEquals("Điều tra lặp lại", ((Spinner) field("survey_type")).getSelectedItem().toString());
        assertEquals("Thanh Hóa", text(field("province")));
        assertEquals("Lũng Cao", text(field("commune")));
        assertEquals("Bản Son", text(field("village")));
        next();
        assertEquals("Lò Thị Mai", text(field("owner_name")));
        type("owner_name", "Lò Thị Mai Anh");
        // Steps 3 and 4 pass unchanged; the stored time is shown rather than a new one.
        next();
        next();
        assertEquals("07:45", text(field("survey_time")));
        JSONObject out = reviewAndFinish();

        // The output keeps gid 7, the edited owner name and the untouched stored values, the date
        // included.
        assertEquals(7, out.getInt(Activity_Wizard.DATA_GID));
        assertEquals(LAT, out.getDouble(Activity_Wizard.DATA_LAT), 0);
        assertEquals("Lò Thị Mai Anh", value(out, "STEP_2", 0));
        assertEquals("Lũng Cao", new JSONObject(value(out, "STEP_1", 5)).getString("commune_name"));
        assertEquals("Luồng", value(out, "STEP_3", 2));
        assertEquals("07:45", value(out, "STEP_4", 0));
        assertEquals("2024-03-15", value(out, "STEP_4", 1));
        // PreferencesManager returns the given default when the key is absent, so "none" shows the
        // edit wrote no commune key.
        assertEquals("none", PreferencesManager.getString("PRE_KEY_FORM_COMMUNE", "none")); // only new records set defaults
    }
}
