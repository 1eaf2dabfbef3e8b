package com.velbedex.libs.FormWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.velbedex.libs.FormWizard.Fragment.FindCoordinate;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindCoordinateTest extends WizardTestBase {
    // Hà Nội; plane coordinates from PROJ (EPSG:32648 WGS 84 / UTM 48N, EPSG:3405 VN-2000 / UTM 48N), as in GeoTransformerTest
    static final double HN_LAT = 21.0285, HN_LNG = 105.8542;
    Host host;
    FindCoordinate dialog;

    /** The screen that asks for a coordinate (Activity_Main, Activity_Point do) and takes onFindDone. */
    public static class Host extends Activity implements FindCoordinate.OnFindCoordinate {
        final List<LatLng> found = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Iconify.with(new MaterialModule()).with(new MaterialCommunityModule()); // as Activity_Splash does
        }

        @Override
        public void onFindDone(LatLng latLng, String tagCode) {
            assertEquals("find_point", tagCode);
            found.add(latLng);
        }
    }

    @Test
    public void typedCoordinatesInEachSystemGiveTheirLatLng() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        List<ObjectProjection> systems = new ObjectProjection().getListProjections();

        open(systems.get(0)); // WGS 84 decimal degrees
        enter(R.id.txtFindX, "21.0285", R.id.txtFindY, "105.8542");
        open(systems.get(0)); // degrees, minutes, seconds
        tap(dialog.getView().findViewById(R.id.radDMS));
        enter(R.id.txtLatD, "21", R.id.txtLatM, "1", R.id.txtLatS, "42.6", R.id.txtLngD, "105", R.id.txtLngM, "51", R.id.txtLngS, "15.12");
        open(systems.get(1)); // WGS 84 UTM: zone, band and easting; northing
        enter(R.id.txtFindX, "48 Q 588761.587", R.id.txtFindY, "2325539.252");
        open(systems.get(0)); // picked in the dialog's own list: VN-2000 zone 48, X northing, Y easting
        select(dialog.getView().findViewById(R.id.spnProjectionFind), "VN-2000 : Zone 48");
        enter(R.id.txtFindX, "2325647.338", R.id.txtFindY, "588565.364");
        assertEquals(4, host.found.size());
        for (LatLng found : host.found) {
            assertEquals(HN_LAT, found.latitude, 1e-6);
            assertEquals(HN_LNG, found.longitude, 1e-6);
        }

        open(systems.get(0)); // out of range, then not a number: refused, the dialog stays
        for (String bad : new String[]{"91.5", "21,0285"}) {
            enter(R.id.txtFindX, bad, R.id.txtFindY, "105.8542");
            assertEquals(app.getString(R.string.fnd_error_input), text(latestDialog().findViewById(R.id.msd_description)));
            press(DialogAction.POSITIVE);
        }
        assertEquals(4, host.found.size());
        assertTrue(dialog.getDialog().isShowing());
    }

    void open(ObjectProjection system) {
        dialog = FindCoordinate.newInstance(system, "find_point", "Tìm tọa độ");
        dialog.show(host.getFragmentManager(), "find_coordinate");
        idle();
    }

    /** Types the fields (id, text, id, text...) and presses OK. */
    void enter(Object... fields) {
        for (int i = 0; i < fields.length; i += 2)
            ((TextView) dialog.getView().findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        tap(dialog.getView().findViewById(R.id.btnOK));
    }
}
