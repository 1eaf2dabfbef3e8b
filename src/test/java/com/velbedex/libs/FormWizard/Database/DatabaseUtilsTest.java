/*
 * Tests DatabaseUtils queries against a small info.db built fresh in a temporary folder before
 * each test, with administrative, forest-type and tree tables. Each query is handed a newly opened
 * database from getDatabase, because a query closes the one it is given, as the last test shows.
 * The tests cover the placeholder for an empty result, the optional SQL filter on forest-type
 * levels, lookup by code and the tree list.
 */
package com.velbedex.libs.FormWizard.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    String path;
    DatabaseUtils db = new DatabaseUtils();

    @Before
    public void buildInfoDatabase() throws Exception {
        // TemporaryFolder removes the file after each test, so every test sees only the rows
        // inserted here.
        path = tmp.newFile("info.db").getAbsolutePath();
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(path, null);
        d.execSQL("CREATE TABLE tbl_province (province_id INTEGER, province_name TEXT, province_code TEXT, province_code_formis TEXT, country_name TEXT)");
        d.execSQL("CREATE TABLE tbl_district (district_id INTEGER, district_name TEXT, district_code TEXT, province_code TEXT, district_code_formis TEXT)");
        d.execSQL("CREATE TABLE tbl_commune (commune_id INTEGER, commune_name TEXT, commune_code TEXT, district_code TEXT, province_code TEXT, commune_code_formis TEXT)");
        d.execSQL("CREATE TABLE tbl_village (village_id INTEGER, village_name TEXT, village_code TEXT, commune_code TEXT, district_code TEXT, province_code TEXT)");
        d.execSQL("CREATE TABLE tbl_ldlr (ldlr_id INTEGER, ldlr_level_1 TEXT, ldlr_level_2 TEXT, ldlr_level_3 TEXT, ldlr_level_4 TEXT, ldlr_level_5 TEXT, ldlr_name_full TEXT, ldlr_name_short TEXT, ldlr_code TEXT)");
        d.execSQL("CREATE TABLE tbl_tree (tree_id INTEGER, tree_name_full TEXT, tree_name_short TEXT, tree_name_latin TEXT, tree_scope TEXT, tree_age INTEGER, tree_name_order TEXT)");
        d.execSQL("INSERT INTO tbl_province VALUES (2, 'Thanh Hóa', 'P38', '38', 'Vietnam'), (1, 'Hòa Bình', 'P17', '17', 'Vietnam'), (3, 'Luang Prabang', 'L06', '', 'Laos')");
        d.execSQL("INSERT INTO tbl_district VALUES (10, 'Lang Chánh', 'D393', 'P38', '393'), (11, 'Kỳ Sơn', 'D153', 'P17', '153')");
        d.execSQL("INSERT INTO tbl_commune VALUES (100, 'Yên Khương', 'C15124', 'D393', 'P38', '15124')");
        d.execSQL("INSERT INTO tbl_village VALUES (7, 'Bản Khụ', 'V1', 'C15124', 'D393', 'P38')");
        d.execSQL("INSERT INTO tbl_ldlr VALUES (12, 'Rừng tự nhiên', 'Tre nứa', 'Nứa', 'Thuần loài', 'Núi đất', 'Rừng nứa', 'NUA', 'NUA'),"
                + " (80, 'Rừng tự nhiên', 'Gỗ', 'Lá rộng', 'Thường xanh', 'Giàu', 'Rừng gỗ giàu', 'TXG', 'TXG')");
        d.execSQL("INSERT INTO tbl_tree VALUES (1, 'Luồng', 'Luong', 'Dendrocalamus barbatus', 'VN', 5, 'L'), (2, 'Nứa', 'Nua', 'Schizostachyum', 'VN', 3, 'N')");
        d.close();
    }

    @Test
    public void administrativeLevelWithNothingFoundGivesOnePlaceholder() {
        // No district has province code P99, yet the result is a one-element list whose entry has
        // district_id -1, not an empty list.
        assertEquals(-1, db.getDistricts(db.getDatabase(path), "P99").get(0).getDistrict_id());
    }

    @Test
    public void forestTypeLevelsWithFilterAndTrees() {
        // The filter is SQL condition text. With ldlr_id >= 72 only row 80 qualifies, giving Gỗ,
        // while an empty filter yields both level-2 values in row order.
        assertEquals(Arrays.asList("Gỗ"), db.getLdlr_Level_2(db.getDatabase(path), "Rừng tự nhiên", "(ldlr_id >= 72)"));
        assertEquals(Arrays.asList("Tre nứa", "Gỗ"), db.getLdlr_Level_2(db.getDatabase(path), "Rừng tự nhiên", ""));
        // When the filter matches no row, level 1 comes back as the single entry None.
        assertEquals(Arrays.asList("None"), db.getLdlr_Level_1(db.getDatabase(path), "(ldlr_id > 100)"));
        // Five level values narrow the table to one leaf row, here id 80 with code TXG.
        ObjectForestype leaf = db.getLdlr_Level_6(db.getDatabase(path), "Rừng tự nhiên", "Gỗ", "Lá rộng", "Thường xanh", "Giàu", "").get(0);
        assertEquals("TXG", leaf.getLdlr_code());
        assertEquals(12, db.getLdlrByCode(db.getDatabase(path), "NUA").getLdlr_id());
        assertEquals(Arrays.asList("Luồng", "Nứa"), db.getAllTree(db.getDatabase(path)));
    }

    @Test
    public void everyQueryClosesTheDatabaseItIsGiven() {
        SQLiteDatabase d = db.getDatabase(path);
        db.getAllTree(d);
        // getAllTree closes the database it was passed, so callers must open a new one for each
        // query.
        assertFalse(d.isOpen());
    }
}
