package com.velbedex.apps.GeoFormSurvey;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.woxthebox.draglistview.DragListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/*
- what the options and layer tests stand on: Main opened by a surveyor who logged in before, the options screen
  opened from its sliding menu and left again, small .mbtiles files holding one tile over Hanoi, the tiles Main's
  map draws there, and a finger dragging a layer row by its grab handle
 */
public final class OptionsHost {

    public static final LatLng HANOI = new LatLng(21.03, 105.85);
    public static final int ZOOM = 10;

    private OptionsHost() {
    }

    public static ActivityController<Activity_Main> onOpenMain() {
        AppHost.saveAccount(SurveyData.ACCOUNT);
        return SurveyData.onOpenMain(AppHost.startFromLauncher(), 0);
    }

    public static ActivityController<Activity_Options> onOpenOptions(ActivityController<Activity_Main> main) {
        ListView menu = main.get()._slidingMenu.findViewById(R.id.lvSlidingMenu);
        // Row 1 of the sliding menu opens the options screen; its intent is taken from the queue
        // and started by hand.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused and stopped first, as when another activity covers it; onCloseOptions
        // restarts and resumes it, which is when Main applies the saved options.
        main.pause().stop();
        ActivityController<Activity_Options> options = AppHost.start(intent);
        idle();
        return options;
    }

    // the back button of the options screen; Main comes to the front again
    public static void onCloseOptions(ActivityController<Activity_Options> options, ActivityController<Activity_Main> main) {
        options.get().findViewById(R.id.imgBack).performClick();
        // Options is torn down before Main comes back, the order of a real back press.
        options.pause().stop().destroy();
        main.restart().resume();
        idle();
    }

    // the user brings Main's map to the test tile: the tiles drawn there, lowest overlay first
    public static List<String> onDrawnTiles(Activity_Main main, int zoom) {
        AppHost.onMap(main).moveCamera(CameraUpdateFactory.newLatLngZoom(HANOI, zoom));
        idle();
        List<String> names = new ArrayList<>();
        // Each tile's data is its file's name, so the list reads as layer names.
        for (Tile tile : AppHost.onMap(main).getDrawnTiles()) names.add(new String(tile.data, StandardCharsets.UTF_8));
        return names;
    }

    // an .mbtiles file: metadata bounds (none when null), one tile (its data = the name) where Hanoi lies at ZOOM, rows counted from the south
    public static File onMbtiles(String name, String bounds) {
        File dir = new File(Environment.getExternalStorageDirectory(), "WB_SURVEY/MAPS");
        dir.mkdirs();
        File file = new File(dir, name + ".mbtiles");
        // At ZOOM 10, n = 1024 tiles per side; Hanoi falls in column 813.
        int n = 1 << ZOOM;
        int x = (int) ((HANOI.longitude + 180) / 360 * n);
        double lat = Math.toRadians(HANOI.latitude);
        // Web Mercator row counted from the north: 450 for Hanoi.
        int y = (int) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        // Bounds are given as west,south,east,north; the ones used in the tests contain Hanoi.
        if (bounds != null) db.execSQL("INSERT INTO metadata VALUES ('bounds', ?)", new Object[]{bounds});
        // MBTiles rows count from the south, so 1023 − 450 = 573 is stored.
        db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", new Object[]{ZOOM, x, n - 1 - y, name.getBytes(StandardCharsets.UTF_8)});
        db.close();
        return file;
    }

    public static View row(DragListView list, int position) {
        // Returns null, and so throws, for a row that is not laid out.
        return list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    // a finger on the grab handle of one row, moved down or up onto another row, then lifted; the rows settle
    public static void onDragRow(DragListView list, int from, int to) {
        onDropRow(list, from, to);
        // The extra idle passes let the dropped row finish sliding.
        for (int i = 0; i < 5; i++) idle();
    }

    // the same drag, up to the moment the finger is lifted: the dropped row is still sliding into place
    public static void onDropRow(DragListView list, int from, int to) {
        View handle = row(list, from).findViewById(R.id.imgLayerMove);
        int[] origin = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(origin);
        handle.getLocationInWindow(at);
        // The events go to the list, so the handle's centre is given relative to the list.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        RecyclerView.ViewHolder target = list.getRecyclerView().findViewHolderForAdapterPosition(to);
        float toY = target.itemView.getTop() + target.itemView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart, with idle between them, so the drag follows a gradual motion
            // rather than a jump.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, toY, 0));
    }

    public static String pref(String key) {
        // The value is turned into text, so a missing key reads "null" and a number reads as its
        // digits.
        return RuntimeEnvironment.getApplication().getSharedPreferences("INBAR_BAMBOO_GLOBAL", 0).getAll().get(key) + "";
    }
}
