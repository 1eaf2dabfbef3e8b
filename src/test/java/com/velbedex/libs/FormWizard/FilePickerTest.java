/*
 * Checks the file list screen. With a type, it shows only files of that extension found on
 * external storage, folding files with the same name and size into one row, and Done returns the
 * ticked paths or cancels when none is ticked. Without a type, it lists every file under a default
 * title. write creates test files, start opens the screen, and rowOf finds a file's visible row so
 * it can be ticked.
 */
package com.velbedex.libs.FormWizard;

import static com.velbedex.apps.GeoFormSurvey.SurveyData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest extends ScreensTestBase {

    @Test
    public void listsTheTypeOnStorageAndReturnsTheSelectedPaths() throws Exception {
        String hoaBinh = write("GeoSurvey/Maps/hoa_binh.mbtiles"), sonLa = write("Download/son_la.mbtiles");
        String copy = write("Download/hoa_binh.mbtiles"); // the same map (name and size) elsewhere is listed once
        write("GeoSurvey/Maps/plots.geojson");
        write("notes.txt");

        Activity_File files = start("mbtiles");
        ListView list = files.findViewById(R.id.lvFiles);
        TreeSet<String> listed = new TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) listed.add(((Activity_File.ItemFile) list.getItemAtPosition(i)).getPath());
        // Two of the three mbtiles files share a name and size, so only two rows appear, and which
        // hoa_binh copy is kept is not fixed.
        assertEquals(2, listed.size());
        assertTrue(listed.contains(sonLa) && (listed.contains(hoaBinh) || listed.contains(copy)));
        rowOf(list, sonLa).findViewById(R.id.chbSelected).performClick();
        // Only son_la was ticked, so Done returns a list holding just that path.
        tap(files.findViewById(R.id.btnDone));
        assertEquals(Activity_File.REQUEST_CODE_OUTPUT, shadowOf(files).getResultCode());
        assertEquals(new ArrayList<>(Arrays.asList(sonLa)), shadowOf(files).getResultIntent().getStringArrayListExtra(Activity_File.REQUEST_KEY_OUTPUT));

        Activity_File nothing = start("geojson"); // nothing selected: nothing returned
        // Only plots.geojson matches the geojson type.
        assertEquals(1, ((ListView) nothing.findViewById(R.id.lvFiles)).getCount());
        tap(nothing.findViewById(R.id.btnDone));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nothing).getResultCode());
        assertNull(shadowOf(nothing).getResultIntent());
    }

    @Test
    public void withoutATypeListsEveryFile() throws Exception {
        String notes = write("notes.txt"), map = write("Download/son_la.mbtiles");
        // No KEY_TYPE or KEY_TITLE extra is given, and the screen falls back to the title File
        // Manager.
        Activity_File files = Robolectric.buildActivity(Activity_File.class, new Intent(app, Activity_File.class)).setup().get();
        waitFor(() -> ((ListView) files.findViewById(R.id.lvFiles)).getAdapter() != null);
        assertEquals("File Manager", text(files.findViewById(R.id.txtTitle)));
        ListView list = files.findViewById(R.id.lvFiles);
        TreeSet<String> listed = new TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) listed.add(((Activity_File.ItemFile) list.getItemAtPosition(i)).getPath());
        assertTrue(listed.toString(), listed.contains(notes) && listed.contains(map));
    }

    /** As TileMap.onOpenFileMap / Activity_Main (GeoJSON) start it; the scan runs in the background. */
    Activity_File start(String type) throws InterruptedException {
        Intent intent = new Intent(app, Activity_File.class).putExtra("KEY_TITLE", "Mở bản đồ").putExtra("KEY_TYPE", type);
        Activity_File screen = Robolectric.buildActivity(Activity_File.class, intent).setup().get();
        // Returns only after the background scan has set the list's adapter.
        waitFor(() -> ((ListView) screen.findViewById(R.id.lvFiles)).getAdapter() != null);
        return screen;
    }

    static String write(String path) throws Exception {
        // Files go under the external storage root, and each one is 2048 zero bytes, so files
        // differ only by name and folder.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[2048]);
        return file.getPath();
    }

    /**
     * Only rows currently laid out as children are searched, and a path with no visible row fails
     * the test with an AssertionError.
     */
    static View rowOf(ListView list, String path) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (path.equals(text(list.getChildAt(i).findViewById(R.id.txtFilePath)))) return list.getChildAt(i);
        throw new AssertionError(path + " is not shown");
    }
}
