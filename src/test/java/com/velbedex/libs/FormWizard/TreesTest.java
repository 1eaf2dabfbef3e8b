/*
 * Robolectric test of the tree manager screen reached from an OtcView field. It adds two trees
 * through the FragmentItemTree dialog, where entering a perimeter fills in the diameter and the
 * reverse. It edits the first tree's height, deletes the second and checks the averages after each
 * change. It then returns the list to the form and reads it back from the finished form's JSON.
 */
package com.velbedex.libs.FormWizard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.velbedex.libs.FormWizard.Fragment.FragmentItemTree;
import com.velbedex.libs.FormWizard.Widget.OtcView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreesTest extends ScreensTestBase {
    /**
     * Set by open and read by the dialog and row helpers, so those helpers only work after open.
     */
    Activity_Trees trees;

    @Test
    public void addEditDeleteTreesThenDoneReturnsThem() throws Exception {
        startForm(def("otc_trees", "OtcView", 20, "{REQUIRED:false,ERROR:''}", new JSONArray()));
        OtcView otc = field("otc_trees");
        trees = open(otc.getBtnManager(), Activity_Trees.class, 20);
        assertEquals("Chiều cao trung bình: 0.0 (m)", text(trees.findViewById(R.id.txtAvgHeight))); // no tree yet

        tap(trees.findViewById(R.id.fabAddTree)); // perimeter 62.8 cm -> diameter 20
        // Entering 62.8 into the perimeter field fills in a diameter of 62.8/π ≈ 19.99, shown as
        // "20.0".
        assertEquals("20.0", enter(R.id.txtTreePerimeter, "62.8", R.id.txtTreeDiameter));
        save("12");
        tap(trees.findViewById(R.id.fabAddTree)); // diameter 10 cm -> perimeter 31.4
        assertEquals("31.4", enter(R.id.txtTreeDiameter, "10", R.id.txtTreePerimeter));
        save("8");
        // Heights 12 and 8 give an average of 10. Diameters 20 and 10 give an average of 15.
        assertEquals("Chiều cao trung bình: 10.0 (m)", text(trees.findViewById(R.id.txtAvgHeight)));
        assertEquals("Đường kính trung bình: 15.0 (cm)", text(trees.findViewById(R.id.txtAvgDiameter)));

        tap(row(0).findViewById(R.id.imgTreeUpdate)); // the first tree was 14 m high
        // The edit dialog opens prefilled with the stored height.
        assertEquals("12.0", text(dialogView(R.id.txtTreeHeight)));
        save("14");
        // Removes the second tree, the 10 cm one, once the confirmation dialog is accepted.
        tap(row(1).findViewById(R.id.imgTreeDelete));
        press(DialogAction.POSITIVE);
        // With one tree left, the averages are simply its edited height of 14 m and its 20 cm
        // diameter.
        assertEquals("Chiều cao trung bình: 14.0 (m)", text(trees.findViewById(R.id.txtAvgHeight)));
        assertEquals("Đường kính trung bình: 20.0 (cm)", text(trees.findViewById(R.id.txtAvgDiameter)));

        tap(trees.findViewById(R.id.imgDone));
        backToForm(trees);
        assertEquals("Tổng số cây đã đo: 1", text(otc.getChildAt(0)));
        // The field value is a JSON array of trees, read here from its text.
        JSONObject tree = new JSONArray(value(reviewAndFinish(), "STEP_1", 0)).getJSONObject(0);
        assertEquals(14.0, tree.getDouble("height"), 0);
        assertEquals(20.0, tree.getDouble("diameter"), 0);
    }

    View dialogView(int id) {
        // Finds the open dialog by its fragment tag. If no dialog is shown, this is null and
        // getView throws.
        FragmentItemTree dialog = (FragmentItemTree) trees.getFragmentManager().findFragmentByTag("FragmentItemTree");
        return dialog.getView().findViewById(id);
    }

    String enter(int id, String value, int other) {
        ((EditText) dialogView(id)).setText(value);
        // The other box is read right after setText, so it shows what the dialog filled in as the
        // text changed.
        return text(dialogView(other));
    }

    void save(String height) {
        ((EditText) dialogView(R.id.txtTreeHeight)).setText(height);
        tap(dialogView(R.id.btnOK));
    }

    View row(int position) {
        RecyclerView list = trees.findViewById(R.id.lvTrees);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and
        // reading itemView then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
