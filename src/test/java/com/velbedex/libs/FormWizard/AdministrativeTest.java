/*
 * Drives the administrative pickers of the site form under Robolectric, checking that each
 * spinner's entries follow the choice above it and that the chosen places land in their fields
 * with their codes. The first test walks country, province, district and commune from the info
 * database, then switches to the free-text dialog for a place the database lacks. The second seeds
 * the form preferences so a new record starts in a commune, then picks village, compartment and
 * sub-compartment. It checks that those become defaults only once a record is finished. Both tests
 * rely on WizardTestBase helpers for starting forms, tapping and reading views.
 */
package com.velbedex.libs.FormWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.shawnlin.preferencesmanager.PreferencesManager;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectCommune;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectDistrict;
import com.velbedex.libs.FormWizard.Database.Adminitrative.ObjectProvince;
import com.velbedex.libs.FormWizard.Widget.EditView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdministrativeTest extends WizardTestBase {

    @Test
    public void pickCountryProvinceDistrictCommuneFromInfoDbOrTypeThem() throws Exception {
        startNew("form_site.json", "POINT_SITE", newConfig());
        // Tapping the province field opens the dialog tagged Administrative, and the spinners
        // below are read from that dialog's view, so it must be shown before findViewById can
        // reach them.
        tap(field("province"));
        View dialog = shown("Administrative").getView();
        Spinner province = dialog.findViewById(R.id.spnProvince), district = dialog.findViewById(R.id.spnDistrict),
                commune = dialog.findViewById(R.id.spnCommune);
        select(dialog.findViewById(R.id.spnCountry), "Vietnam");
        // Each expected string lists a spinner's entries separated by |. Picking Vietnam narrows
        // the provinces to these two, and each later select narrows the next spinner the same way.
        assertEquals("Hòa Bình|Thanh Hóa", items(province));
        select(province, "Thanh Hóa");
        assertEquals("Bá Thước|Cẩm Thủy|Quan Hóa", items(district));
        select(district, "Bá Thước");
        assertEquals("Cổ Lũng|Lũng Cao|Thành Lâm|Thành Sơn", items(commune));
        select(commune, "Lũng Cao");
        tap(dialog.findViewById(R.id.btnOK));

        assertEquals("Vietnam", text(field("country")));
        assertEquals("Thanh Hóa", text(field("province")));
        assertEquals("Bá Thước", text(field("district")));
        assertEquals("Lũng Cao", text(field("commune")));
        // Besides the shown name, the commune field keeps JSON that ObjectCommune.fromJson reads
        // back, here carrying the code 14968 of the picked row.
        assertEquals("14968", ObjectCommune.fromJson(((EditView) field("commune")).getJsonData()).getCommune_code());

        // a place that is not in info.db: the free-text dialog
        tap(field("commune"));
        // The Administrative dialog is looked up afresh, since the earlier view belongs to the
        // dialog that OK closed.
        tap(shown("Administrative").getView().findViewById(R.id.btnInputFromText));
        View other = shown("OtherAdministrative").getView();
        ((EditText) other.findViewById(R.id.txtCountry)).setText("Vietnam");
        ((EditText) other.findViewById(R.id.txtProvince)).setText("Sơn La");
        ((EditText) other.findViewById(R.id.txtDistrict)).setText("Mộc Châu");
        ((EditText) other.findViewById(R.id.txtCommune)).setText("Tân Lập");
        tap(other.findViewById(R.id.btnOK));
        assertEquals("Sơn La", text(field("province")));
        assertEquals("Mộc Châu", text(field("district")));
        assertEquals("Tân Lập", text(field("commune")));
        // The province JSON carries the other flag, which marks a typed place rather than a
        // database row.
        assertTrue(ObjectProvince.fromJson(((EditView) field("province")).getJsonData()).isOther());
        // typed places reopen in the free-text dialog
        tap(field("district"));
        assertEquals("Mộc Châu", text(shown("OtherAdministrative").getView().findViewById(R.id.txtDistrict)));
    }

    @Test
    public void pickVillageCompartmentAndSubCompartmentOfTheCommune() throws Exception {
        // the commune chosen for the previous record is the default of a new one
        PreferencesManager.putString("PRE_KEY_FORM_COUNTRY", "Vietnam");
        // Preferences hold province, district and commune as each object's JSON, the same form the
        // fields keep, and they must be written before startNew reads them.
        PreferencesManager.putString("PRE_KEY_FORM_PROVINCE", new ObjectProvince(1, "Thanh Hóa", "38", "38").toJson().toString());
        PreferencesManager.putString("PRE_KEY_FORM_DISTRICT", new ObjectDistrict(1, "Bá Thước", "386", "38", "386").toJson().toString());
        PreferencesManager.putString("PRE_KEY_FORM_COMMUNE", new ObjectCommune(1, "Lũng Cao", "14968", "386", "38", "14968").toJson().toString());
        startNew("form_site.json", "POINT_SITE", newConfig());
        assertEquals("Lũng Cao", text(field("commune")));

        tap(field("village"));
        View dialog = shown("Administrative_Extend").getView();
        Spinner village = dialog.findViewById(R.id.spnVillage), compartment = dialog.findViewById(R.id.spnCompartment),
                subCompartment = dialog.findViewById(R.id.spnSubcompartment);
        // The village list comes from the seeded commune with no pick made in this dialog, so the
        // default also drives the dialog's query.
        assertEquals("Bản Bá|Bản Cao|Bản Mười|Bản Son", items(village));
        select(village, "Bản Son");
        assertEquals("Tiểu khu 285|Tiểu khu 286", items(compartment));
        select(compartment, "Tiểu khu 286");
        assertEquals("Khoảnh 1|Khoảnh 3", items(subCompartment));
        select(subCompartment, "Khoảnh 3");
        tap(dialog.findViewById(R.id.btnOK));
        assertEquals("Bản Son", text(field("village")));
        assertEquals("Tiểu khu 286", text(field("compartment")));
        assertEquals("Khoảnh 3", text(field("sub_compartment")));
        assertEquals("none", PreferencesManager.getString("PRE_KEY_FORM_VILLAGE", "none")); // a default only on Finish

        // Later steps need an owner name and a species before next moves on, and reviewAndFinish
        // returns the saved output.
        passStepOne();
        type("owner_name", "Hà Văn Thành");
        next();
        type("species", "Luồng");
        next();
        JSONObject out = reviewAndFinish();
        // STEP_1 positions 6 and 8 hold JSON, from which the village code and the sub-compartment
        // code are read.
        assertEquals("1496801", new JSONObject(value(out, "STEP_1", 6)).getString("village_code"));
        assertEquals("TK286.3", new JSONObject(value(out, "STEP_1", 8)).getString("sub_compartment_code"));

        // the next new record starts in the same village, compartment and sub-compartment
        startNew("form_site.json", "POINT_SITE", newConfig());
        assertEquals("Bản Son", text(field("village")));
        assertEquals("Tiểu khu 286", text(field("compartment")));
        assertEquals("Khoảnh 3", text(field("sub_compartment")));
    }
}
