/*
 * Checks that a change record needs a forest type before leaving the site step. It also checks
 * that the forest-type dialog offers, level by level, only the rows allowed by the chosen
 * silviculture type. The field shows the picked leaf's code, while its JSON keeps the row id.
 */
package com.velbedex.libs.FormWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.velbedex.libs.FormWizard.Database.ObjectForestype;
import com.velbedex.libs.FormWizard.Widget.EditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForestTypeTest extends WizardTestBase {

    @Test
    public void pickForestTypeThroughTheLevelsOfTheChangeType() throws Exception {
        startNew("form_change.json", "POINT_CHANGE", newConfig());
        passStepOne();
        type("owner_name", "Vi Văn Hùng");
        select(field("change_type"), "Biện pháp lâm sinh");
        select(field("silviculture_type"), "Chăm sóc rừng tre nứa");
        next(); // no forest type yet
        // The step title is unchanged and the warning names the missing field; pressing POSITIVE
        // dismisses it.
        assertEquals("Chủ rừng và lập địa", stepTitle());
        assertTrue(dialogText().contains("loại đất, loại rừng"));
        press(DialogAction.POSITIVE);

        tap(field("forest_type_after_change"));
        View dialog = shown("forest_type_after_change").getView();
        // tending bamboo: only bamboo forests (ldlr_id <= 59) are offered
        assertEquals("Đất có rừng", items(dialog.findViewById(R.id.spnLevel1)));
        // Under this filter, levels 1 to 4 each hold a single entry, so only level 5 needs a
        // choice.
        assertEquals("Rừng tự nhiên", items(dialog.findViewById(R.id.spnLevel2)));
        assertEquals("Rừng tre nứa", items(dialog.findViewById(R.id.spnLevel3)));
        assertEquals("Núi đất", items(dialog.findViewById(R.id.spnLevel4)));
        select(dialog.findViewById(R.id.spnLevel5), "Lồ ô");
        Spinner leaf = dialog.findViewById(R.id.spnLevel6);
        assertEquals("Rừng lồ ô tự nhiên núi đất", items(leaf));
        tap(dialog.findViewById(R.id.btnOK));

        assertEquals("LOO", text(field("forest_type_after_change")));
        assertEquals(2, ObjectForestype.fromJson(((EditView) field("forest_type_after_change")).getJsonData()).getLdlr_id());
        // With the forest type set, next now reaches the bamboo measuring step.
        next();
        assertEquals("Đo đếm tre", stepTitle());
    }
}
