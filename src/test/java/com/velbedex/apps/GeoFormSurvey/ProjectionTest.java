/*
 * Drives the projection picker end to end under Robolectric. The main screen's sliding menu starts
 * Activity_Projection, whose list is checked against the full set of projections and then filtered
 * by a diacritic-insensitive search. A choice is confirmed in a dialog and read back as JSON from
 * the app's global preferences. The main screen is then resumed, and a simulated GPS fix must
 * appear as X/Y computed by the same transformer the app uses. The two helpers read a row's views
 * by child index, so they only see rows the ListView has already laid out.
 */
package com.velbedex.apps.GeoFormSurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProjectionTest {

    /**
     * Returns the row's check image drawable; checked and unchecked rows are told apart by
     * drawable identity, not by content.
     */
    private static Drawable onCheckIcon(ListView list, int row) {
        return ((ImageView) list.getChildAt(row).findViewById(R.id.imgPrjSelected)).getDrawable();
    }

    private static String onName(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtPrjName)).getText().toString();
    }

    @Test
    public void chosenSystemIsSavedAndTheMapShowsCoordinatesInIt() {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        // The account is saved before launch; 0 is the number of record markers onOpenMain waits
        // for on the map before going on.
        ActivityController<Activity_Main> main = SurveyData.onOpenMain(AppHost.startFromLauncher(), 0);
        // sliding menu item 0 opens the list
        ListView menu = (ListView) main.get()._slidingMenu.findViewById(R.id.lvSlidingMenu);
        // Clicking the adapter's view for position 0 fires the menu's item listener; the intent it
        // starts is captured from the shadow, not launched.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused and stopped as if covered by another screen, so that the later restart
        // and resume can pick up the new choice.
        main.pause().stop();
        Activity_Projection projection = AppHost.<Activity_Projection>start(intent).get();
        ListView list = projection.findViewById(R.id.lvProjection);
        // Idling the main looper runs posted work so the list rows exist before getChildAt reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();

        // every system; the current one (the default WGS 1984 UTM, row 1) is checked
        assertEquals(new ObjectProjection().getListProjections().size(), list.getAdapter().getCount());
        assertEquals("WGS 1984 UTM", onName(list, 1));
        // Row 1's icon differs from row 0's, while rows 0 and 2 share one drawable instance.
        assertNotSame(onCheckIcon(list, 0), onCheckIcon(list, 1));
        assertSame(onCheckIcon(list, 0), onCheckIcon(list, 2));

        // search without diacritics, by name then by region
        projection.findViewById(R.id.imgSearch).performClick();
        assertEquals(View.VISIBLE, projection.findViewById(R.id.layoutSearchControl).getVisibility());
        EditText search = projection.findViewById(R.id.txtSearchInput);
        // No looper idle is needed here: three systems match this query as soon as the text
        // changes.
        search.setText("6° nation");
        assertEquals(3, list.getAdapter().getCount());
        search.setText("ha noi");
        shadowOf(Looper.getMainLooper()).idle();
        // Typing "ha noi" without tone marks must match "Hà Nội", leaving exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("VN-2000 : Hà Nội", onName(list, 0));

        // picked and confirmed: saved, and the screen closes
        list.performItemClick(list.getChildAt(0), 0, 0);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.msd_description)).getText().toString().contains("VN-2000 : Hà Nội"));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(projection.isFinishing());
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("INBAR_BAMBOO_GLOBAL", 0).getString("PRE_KEY_PROJECTION", null);
        // The choice is stored as a Gson-serialised ObjectProjection under PRE_KEY_PROJECTION; 28
        // is the id the Hà Nội entry carries.
        assertEquals(28, new Gson().fromJson(saved, ObjectProjection.class).getF_id());

        // back on the map, a GPS fix is shown in VN-2000 Hà Nội (meridian 105°, k 0.9999)
        main.restart().resume();
        assertTrue(main.get()._txtProjection.getText().toString().endsWith("Hà Nội"));
        MainHost.onFix(21.0285, 105.8542, 5);
        // The expected X/Y come from the same transformer with the zone's meridian and scale, and
        // are truncated to int as the labels show them.
        double[] xy = Global.geoTransformer.Trans_WGS84_LL_To_VN2000_UTM(21.0285, 105.8542, 105.0, 0.9999);
        assertEquals("X: " + (int) xy[0] + " (m)", main.get()._txtX.getText().toString());
        assertEquals("Y: " + (int) xy[1] + " (m)", main.get()._txtY.getText().toString());
    }
}
