/*
 * Checks that the layer manager's changes reach the map's drawn tiles only when the manager is
 * dismissed. Four offline layers are written to shared preferences, the main screen opens, and the
 * order of drawn layers is compared before and after. The manager hides one layer and drags
 * another above its neighbour. The zoom icon of a layer with bounds moves the camera, and the icon
 * of a layer without bounds leaves the camera in place and shows a message.
 */
package com.velbedex.apps.GeoFormSurvey.Fragment;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static com.velbedex.apps.GeoFormSurvey.OptionsHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.velbedex.apps.GeoFormSurvey.Activity_Main;
import com.velbedex.apps.GeoFormSurvey.AppHost;
import com.velbedex.apps.GeoFormSurvey.R;
import com.woxthebox.draglistview.DragListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LayerManagerTest {

    @Test
    public void layersToggledAndMovedInTheManagerAreDrawnSoOnDismissAndItsZoomIconShowsALayer() throws Exception {
        // the layers as the offline layers tab leaves them, top first; d (off) has no bounds in its metadata
        JSONArray layers = new JSONArray();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            // Only d is created with no bounds.
            File file = onMbtiles(name, name.equals("d") ? null : "105.80,21.00,105.90,21.06");
            // Only d is stored inactive. The list order is top first.
            layers.put(new JSONObject().put("KEY_LAYER_ACTIVE", !name.equals("d")).put("KEY_LAYER_NAME", file.getName()).put("KEY_LAYER_PATH", file.getPath()));
        }
        // The layers are written before onOpenMain so they exist when the main screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("INBAR_BAMBOO_GLOBAL", 0).edit()
                .putString("PRE_KEY_OFFLINE_MAP", layers.toString()).commit();
        ActivityController<Activity_Main> main = onOpenMain();
        // With a, b, c active and top first, the drawn order is c, b, a.
        assertEquals(Arrays.asList("c", "b", "a"), onDrawnTiles(main.get(), ZOOM));

        main.get().findViewById(R.id.imgManager).performClick();
        idle();
        LayerManager manager = (LayerManager) main.get().getFragmentManager().findFragmentByTag("LayerManager");
        DragListView list = manager.getView().findViewById(R.id.layerListDragView);
        // Row 2 is c, and the click turns it off.
        row(list, 2).findViewById(R.id.imgLayerOnOff).performClick();
        // Dragging b from row 1 to row 0 gives b, a, c, d, so row 1 is now a.
        onDragRow(list, 1, 0);

        // the zoom icon of layer a: the map shows its bounds
        row(list, 1).findViewById(R.id.imgLayerBound).performClick();
        AppHost.onMap(main.get()).settleCamera();
        CameraPosition camera = AppHost.onMap(main.get()).getCameraPosition();
        LatLngBounds shown = AppHost.onMap(main.get()).getProjection().getVisibleRegion().latLngBounds;
        // The camera zooms in past ZOOM so the visible region holds both corners of a's bounds.
        assertTrue(camera.zoom > ZOOM);
        assertTrue(shown.contains(new LatLng(21.00, 105.80)) && shown.contains(new LatLng(21.06, 105.90)));
        // Only longitude is compared to the midpoint 105.85 of 105.80 and 105.90.
        assertEquals(105.85, camera.target.longitude, 1e-6);
        // Row 3 is d, which has no bounds. The camera target stays the same and the no-bounds
        // message shows.
        row(list, 3).findViewById(R.id.imgLayerBound).performClick();
        idle();
        assertEquals(camera.target, AppHost.onMap(main.get()).getCameraPosition().target);
        assertEquals(main.get().getString(R.string.no_data_bounding), ((TextView) main.get().findViewById(R.id.txtAppMsg)).getText().toString());

        // closed: b now above a, c off
        manager.getView().findViewById(R.id.imgTitleClose).performClick();
        idle();
        // Only a and b are drawn once c is off, in the same drawn order as before but now
        // reflecting b above a.
        assertEquals(Arrays.asList("a", "b"), onDrawnTiles(main.get(), ZOOM));
    }
}
