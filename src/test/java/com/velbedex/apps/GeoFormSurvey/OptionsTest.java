/*
 * Checks that choices made on the options screen are saved to preferences and that Main acts on
 * them after the screen closes. The choices covered are the base map type, the list of offline
 * .mbtiles layers and the location circle radius. Each test opens Main, opens options from Main's
 * sliding menu, changes something, and closes options so Main resumes. It then reads the stored
 * preference and Main's map. Layer files are built by onMbtiles with each tile's data set to the
 * file's name, so the drawn tiles decode back to layer names.
 */
package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static com.velbedex.apps.GeoFormSurvey.OptionsHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.Circle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.tabs.TabLayout;
import com.velbedex.libs.FormWizard.Activity_File;
import com.woxthebox.draglistview.DragListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /**
     * Row 1 of the base map list is satellite. The preference holds the map type constant as text,
     * Main applies it when resumed, and reopening shows only that row's radio checked.
     */
    @Test
    public void pickedBaseMapIsSavedAppliedByMainAtResumeAndCheckedWhenReopened() {
        ActivityController<Activity_Main> main = onOpenMain();
        ActivityController<Activity_Options> options = onOpenOptions(main);
        ListView rows = options.get().findViewById(R.id.lvBaseMap);
        rows.getChildAt(1).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE + "", pref("PRE_KEY_BASE_MAP"));

        onCloseOptions(options, main);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, AppHost.onMap(main.get()).getMapType());

        rows = onOpenOptions(main).get().findViewById(R.id.lvBaseMap);
        assertTrue(((RadioButton) rows.getChildAt(1).findViewById(R.id.radBaseSelect)).isChecked());
        assertFalse(((RadioButton) rows.getChildAt(2).findViewById(R.id.radBaseSelect)).isChecked());
    }

    @Test
    public void offlineLayersAreAddedToggledDeletedMovedSavedAndDrawnByMain() throws Exception {
        // All four files cover Hanoi, so each one has the tile that Main can draw.
        File a = onMbtiles("a", "105.7,20.9,106.0,21.2");
        File b = onMbtiles("b", "105.7,20.9,106.0,21.2");
        File c = onMbtiles("c", "105.7,20.9,106.0,21.2");
        File d = onMbtiles("d", "105.7,20.9,106.0,21.2");
        // A file with the .mbtiles extension but plain text content, used to check that the picker
        // result is validated by content.
        File text = new File(a.getParentFile(), "notes.mbtiles");
        Files.write(text.toPath(), "not a map".getBytes());
        ActivityController<Activity_Main> main = onOpenMain();
        ActivityController<Activity_Options> options = onOpenOptions(main);
        ((TabLayout) options.get().findViewById(R.id.tab_layout)).getTabAt(1).select();

        // Add: the file picker for mbtiles; the picked files go on top one after another
        options.get().findViewById(R.id.btnOpenFile).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(options.get()).getNextStartedActivityForResult();
        assertEquals(Activity_File.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("mbtiles", pick.intent.getStringExtra("KEY_TYPE"));
        // Each picked file goes on top, so a, b, c, d gives the list d, c, b, a from the top.
        onPicked(options, pick.intent, a, b, c, d);
        options.get().findViewById(R.id.btnOpenFile).performClick();
        onPicked(options, shadowOf(options.get()).getNextStartedActivityForResult().intent, text);
        MaterialDialog refused = (MaterialDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) refused.findViewById(R.id.msd_description)).getText().toString();
        // The refusal names the bad file's path, and the list count below stays at 4.
        assertTrue(message, message.startsWith(options.get().getString(R.string.err_format)) && message.contains(text.getPath()));
        refused.getActionButton(DialogAction.POSITIVE).performClick();

        DragListView list = options.get().findViewById(R.id.lvLayerListDragView);
        assertEquals(4, list.getRecyclerView().getAdapter().getItemCount());
        assertEquals("d.mbtiles", ((TextView) row(list, 0).findViewById(R.id.txtLayerName)).getText().toString());
        // Deleting d after confirming leaves c, b, a. Row 1 is then b, which is switched off.
        row(list, 0).findViewById(R.id.imgLayerDelete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        row(list, 1).findViewById(R.id.imgLayerOnOff).performClick();
        // Dragging a from row 2 to row 0 gives a, c, b.
        onDragRow(list, 2, 0);

        // leaving the tab saves the list, top first: a, c, b (off); Main draws c below a, and nothing where no tile is
        onCloseOptions(options, main);
        JSONArray saved = new JSONArray(pref("PRE_KEY_OFFLINE_MAP"));
        assertEquals(3, saved.length());
        assertEquals(a.getPath() + true + c.getPath() + true + b.getPath() + false,
                onLayer(saved, 0) + onLayer(saved, 1) + onLayer(saved, 2));
        // Tiles are listed lowest overlay first, so c is drawn under a and b, being off, is not
        // drawn. Each file has a tile only at ZOOM, so one level deeper nothing is drawn.
        assertEquals(Arrays.asList("c", "a"), onDrawnTiles(main.get(), ZOOM));
        assertEquals(new ArrayList<String>(), onDrawnTiles(main.get(), ZOOM + 1));
    }

    @Test
    public void deletingAMovedLayerRemovesTheRowShownAndAnAddedLayerMovesAsItself() throws Exception {
        File a = onMbtiles("a", "105.7,20.9,106.0,21.2");
        File b = onMbtiles("b", "105.7,20.9,106.0,21.2");
        File c = onMbtiles("c", "105.7,20.9,106.0,21.2");
        File d = onMbtiles("d", "105.7,20.9,106.0,21.2");
        ActivityController<Activity_Main> main = onOpenMain();
        ActivityController<Activity_Options> options = onOpenOptions(main);
        ((TabLayout) options.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        options.get().findViewById(R.id.btnOpenFile).performClick();
        onPicked(options, shadowOf(options.get()).getNextStartedActivityForResult().intent, a, b, c);

        // c, b, a: c dropped at the bottom gives b, a, c; a, moved up by the drop, is deleted at once
        DragListView list = options.get().findViewById(R.id.lvLayerListDragView);
        // onDropRow does not wait for the rows to settle. The delete below runs while the dropped
        // row is still sliding, and must remove a, the row shown at position 1.
        onDropRow(list, 0, 2);
        assertEquals("a.mbtiles", ((TextView) row(list, 1).findViewById(R.id.txtLayerName)).getText().toString());
        row(list, 1).findViewById(R.id.imgLayerDelete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // d added on top of b, c; then c dragged to the top
        options.get().findViewById(R.id.btnOpenFile).performClick();
        // d is added on top, giving d, b, c, and dragging c from row 2 to the top gives c, d, b.
        onPicked(options, shadowOf(options.get()).getNextStartedActivityForResult().intent, d);
        onDragRow(list, 2, 0);

        onCloseOptions(options, main);
        JSONArray saved = new JSONArray(pref("PRE_KEY_OFFLINE_MAP"));
        assertEquals(3, saved.length());
        // No layer was switched off, so all three are saved as active.
        assertEquals(c.getPath() + true + d.getPath() + true + b.getPath() + true,
                onLayer(saved, 0) + onLayer(saved, 1) + onLayer(saved, 2));
    }

    @Test
    public void typedCircleRadiusIsSavedAndUsedByMainsLocationCircle() {
        ActivityController<Activity_Main> main = onOpenMain();
        ActivityController<Activity_Options> options = onOpenOptions(main);
        ((TabLayout) options.get().findViewById(R.id.tab_layout)).getTabAt(2).select();
        EditText field = options.get().findViewById(R.id.txtCircleRadius);
        field.setText("");     // cleared, the field shows 0 until the user types 120 on the keypad
        field.requestFocus();
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_0}) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The typed value is saved to the preference at once, with no separate save step.
        assertEquals("120", field.getText().toString());
        assertEquals("120", pref("PRE_KEY_LOCATION_RADIUS"));

        onCloseOptions(options, main);
        // The fix accuracy is 5, so a radius of 120 shows that the circle uses the saved option
        // rather than the accuracy.
        MainHost.onFix(HANOI.latitude, HANOI.longitude, 5);
        // -1 stays if no circle tagged CIRCLE_MAP exists, so the assert fails in that case.
        double radius = -1;
        for (Circle circle : main.get()._googleMap.getCircles()) {
            if ("CIRCLE_MAP".equals(circle.getData())) radius = circle.getRadius();
        }
        assertEquals(120.0, radius, 1e-9);
    }

    private static void onPicked(ActivityController<Activity_Options> options, Intent pick, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) paths.add(file.getPath());
        // Delivers the result the way the file picker returns it: a KEY_OUTPUT list of paths under
        // its output request code.
        shadowOf(options.get()).receiveResult(pick, Activity_File.REQUEST_CODE_OUTPUT, new Intent().putStringArrayListExtra("KEY_OUTPUT", paths));
        idle();
    }

    private static String onLayer(JSONArray saved, int i) throws Exception {
        // Joins the path and the active flag, so the whole saved order can be compared as one
        // string.
        return saved.getJSONObject(i).getString("KEY_LAYER_PATH") + saved.getJSONObject(i).getBoolean("KEY_LAYER_ACTIVE");
    }
}
