/*
 * Base for tests that run Activity_Wizard. Before each test it starts the app from the launcher
 * and takes the info database and temp folder paths the app set up. start, or startNew with an
 * asset form, launches the wizard with JSON form and config extras and keeps it in wizard, which
 * every helper after it uses. The helpers find fields by tag, click views and dialog buttons
 * (idling after each), pick spinner rows by shown text and walk through review and finish. They
 * also read or set F_VALUE by step and field index in the form JSON.
 */
package com.velbedex.libs.FormWizard;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.apps.GeoFormSurvey.AppHost;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.Utility.WizardUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts Activity_Wizard as Activity_Main does (form asset + FORM_TYPE, config with the info DB) and drives it. */
public abstract class WizardTestBase {
    /**
     * The position newConfig passes to every form as its input location.
     */
    static final double LAT = 20.3496, LNG = 105.2418;
    Application app;
    String infoDb, tempDir;
    /**
     * Set by start. Helpers such as field, next and reviewAndFinish need start to have run first.
     */
    Activity_Wizard wizard;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the launcher starts the app: Activity_Splash sets up preferences, folders and the info DB
        AppHost.startFromLauncher();
        // Read only after startFromLauncher, which sets these paths up.
        infoDb = Global.pathInfoDatabase;
        tempDir = Global.pathDirTemp;
    }

    JSONObject form(String name) throws Exception {
        // Reads a form definition from the app's forms/ assets folder.
        return new JSONObject(new WizardUtils().getContentFromAssets(app, "forms/" + name));
    }

    JSONObject newConfig() throws Exception {
        // The photo data is given as an empty JSON array in text form.
        return new JSONObject().put(Activity_Wizard.KEY_CONFIG_DIRECTORY_TEMP, tempDir)
                .put(Activity_Wizard.KEY_CONFIG_INFO_DATABASE, infoDb)
                .put(Activity_Wizard.KEY_CONFIG_INPUT_LAT, LAT).put(Activity_Wizard.KEY_CONFIG_INPUT_LNG, LNG)
                .put(Activity_Wizard.KEY_CONFIG_INPUT_PHOTO_DATA, "[]");
    }

    /** Activity_Main.onPointWizardNew / onPolylineWizardNew: the asset form with FORM_TYPE. */
    Activity_Wizard startNew(String formName, String formType, JSONObject config) throws Exception {
        return start(form(formName).put("FORM_TYPE", formType).toString(), config);
    }

    Activity_Wizard start(String input, JSONObject config) {
        Intent intent = new Intent(app, Activity_Wizard.class)
                .putExtra(Activity_Wizard.KEY_JSON_FORM_INPUT, input)
                .putExtra(Activity_Wizard.KEY_JSON_FORM_CONFIG, config.toString());
        // setup() takes the wizard through create, start and resume before the test drives it.
        wizard = Robolectric.buildActivity(Activity_Wizard.class, intent).setup().get();
        idle();
        return wizard;
    }

    /** The input view of a field (its label, added before it, carries the same tag). */
    <T extends View> T field(String name) {
        return field(wizard, name);
    }

    /** The same on a form the app itself opened. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T field(Activity_Wizard wizard, String name) {
        ViewGroup step = wizard.findViewById(R.id.layoutStep);
        View found = null;
        for (int i = 0; i < step.getChildCount(); i++)
            if (name.equals(step.getChildAt(i).getTag())) found = step.getChildAt(i);
        return (T) found;
    }

    void type(String name, String text) {
        ((TextView) field(name)).setText(text);
    }

    void tap(View view) {
        // Every click is followed by idle(), so its effects are visible to the next assertion.
        view.performClick();
        idle();
    }

    void next() {
        tap(wizard.findViewById(R.id.btnNext));
    }

    void previous() {
        tap(wizard.findViewById(R.id.btnPrevious));
    }

    String stepTitle() {
        return ((TextView) wizard.findViewById(R.id.txtStepTitle)).getText().toString();
    }

    MaterialDialog latestDialog() {
        // The cast throws if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    void press(DialogAction action) {
        tap(latestDialog().getActionButton(action));
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T shown(String tag) {
        idle();
        return (T) wizard.getFragmentManager().findFragmentByTag(tag);
    }

    /** Picks the spinner row whose shown text is the given one (adapters show names, not toString()). */
    public static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each row is built with getView and compared by its exact shown text, not by
            // toString() of the item.
            if (((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString().equals(text)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        // The error lists every row joined by "|", for example "a|b|c".
        throw new AssertionError("no row \"" + text + "\" in " + items(spinner));
    }

    static String items(Spinner spinner) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++)
            text.append(i == 0 ? "" : "|").append(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText());
        return text.toString();
    }

    /** Step 1 of a new form: pick the type of survey (the other fields keep their defaults), Next. */
    void passStepOne() {
        select(field("survey_type"), "Điều tra lần đầu");
        next();
    }

    /** Review, then Finish and OK: the result the app receives. */
    JSONObject reviewAndFinish() throws Exception {
        // The first Next leaves the field step for the review step. The second asks for
        // confirmation, and the positive button finishes the wizard.
        next();
        assertEquals(wizard.getString(R.string.form_review_title), stepTitle());
        next();
        press(DialogAction.POSITIVE);
        // The form's answer is read from the result intent only after the result code matches.
        assertEquals(Activity_Wizard.RESULT_CODE, shadowOf(wizard).getResultCode());
        return new JSONObject(shadowOf(wizard).getResultIntent().getStringExtra(Activity_Wizard.KEY_JSON_FORM_OUTPUT));
    }

    static String value(JSONObject output, String step, int index) throws Exception {
        // org.json's getString returns a non-string F_VALUE as its JSON text, which callers parse
        // back, as TreesTest does with new JSONArray.
        return output.getJSONObject(step).getJSONArray("FIELDS").getJSONObject(index).getString("F_VALUE");
    }

    static void put(JSONObject form, String step, int index, String value) throws Exception {
        // Changes the form JSON in place, before it is passed to start.
        form.getJSONObject(step).getJSONArray("FIELDS").getJSONObject(index).put("F_VALUE", value);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    String dialogText() {
        return texts(latestDialog().getCustomView());
    }

    static String texts(View view) {
        // Each TextView, including buttons and edit boxes, adds its text and a newline. Groups are
        // walked depth-first in child order, and other views add nothing. Two labels "A" and "B"
        // give "A\nB\n".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
