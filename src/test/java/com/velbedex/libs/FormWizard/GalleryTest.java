/*
 * Walks the two photo fields of a form from capture to the finished record. The gallery field
 * opens Activity_Gallery, which takes shots through the in-app camera and photos through the
 * picker, and refuses a picked photo that has no file. It deletes removed shots but only unlists
 * removed picked photos, and it saves its list back on the check mark. The single picture field
 * hands the phone's camera app a provider URI for the file named in
 * Activity_Wizard._configPhotoPath, and a later pick replaces that photo. The test writes the
 * camera's file and delivers results by hand through the Robolectric shadows.
 */
package com.velbedex.libs.FormWizard;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ListView;

import com.velbedex.libs.FormWizard.Widget.GalleryView;
import com.velbedex.libs.FormWizard.Widget.PictureView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends ScreensTestBase {
    /** a photo kept online by the phone's photos app, whose provider has no file path column */
    static final Uri CLOUD_PHOTO = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/mediakey%3A1/ORIGINAL/NONE/1");

    @Test
    public void photosFromCameraAndPickerOneRemovedGoBackToTheirFields() throws Exception {
        startForm(def("survey_photo", "GalleryView", 10, "{PICKER:true,CAPTURE:true,REMOVE:true,REQUIRED:false,ERROR:''}", new JSONArray()),
                def("site_photo", "ImageView", 20, "{PICKER:true,CAPTURE:true,REQUIRED:false,ERROR:''}", ""));
        GalleryView photos = field("survey_photo");
        Activity_Gallery gallery = open(photos.getBtnView(), Activity_Gallery.class, 10);

        tap(gallery.findViewById(R.id.btnCapture)); // the in-app camera writes the file it was given (CameraTest)
        IntentForResult camera = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Activity_Camera.REQUEST_CODE_OUTPUT, camera.requestCode);
        // The capture request names the file the camera must write, placed in tempDir. The test
        // writes the bytes itself and returns the path as the camera screen would.
        String shot = camera.intent.getStringExtra("PHOTO_PATH");
        assertEquals(tempDir, new File(shot).getParent() + "/");
        Files.write(Paths.get(shot), JPEG);
        shadowOf(gallery).receiveResult(camera.intent, Activity_Camera.REQUEST_CODE_OUTPUT,
                new Intent().putExtra(Activity_Camera.REQUEST_PHOTO_PATH_OUTPUT, shot));

        tap(gallery.findViewById(R.id.btnPicker));
        IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // pickedPhoto builds the picker's reply. The gallery resolves it to a path ending in
        // DCIM/Camera/IMG_0001.jpg, listed after the shot at position 1.
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, pickedPhoto("IMG_0001.jpg"));
        idle();
        ListView list = gallery.findViewById(R.id.lvGallery);
        assertEquals(2, list.getCount());
        String pickedPath = (String) list.getItemAtPosition(1);
        assertTrue(pickedPath, pickedPath.endsWith("DCIM/Camera/IMG_0001.jpg"));
        tap(gallery.findViewById(R.id.btnPicker)); // a photo the picker's app keeps no file for: told, not listed
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(CLOUD_PHOTO));
        idle();
        assertTrue(dialogText().contains(wizard.getString(R.string.form_browser_photo_error)));
        assertEquals(2, list.getCount());

        tap(list.getChildAt(0).findViewById(R.id.imgPhotoRemove)); // the captured one: confirm, delete
        tap(latestDialog().findViewById(R.id.chbConfirm));
        tap(latestDialog().findViewById(R.id.btnConfirm));
        assertFalse(new File(shot).exists());
        assertEquals(1, list.getCount());
        tap(gallery.findViewById(R.id.btnPicker)); // a picked one removed: off the list, the phone keeps it
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickedPhoto("IMG_0003.jpg"));
        idle();
        // After the shot was removed, IMG_0001 moved to row 0, so row 1 is the newly picked
        // IMG_0003.
        tap(list.getChildAt(1).findViewById(R.id.imgPhotoRemove));
        tap(latestDialog().findViewById(R.id.chbConfirm));
        tap(latestDialog().findViewById(R.id.btnConfirm));
        // Replacing 0001 with 0003 in the first picked path gives the third pick's file, which
        // must still exist.
        assertTrue(new File(pickedPath.replace("0001", "0003")).exists());
        assertEquals(1, list.getCount());
        tap(gallery.findViewById(R.id.imgBack)); // the check mark saves
        assertEquals(Activity_Gallery.RESULT_CODE_PHOTOS, shadowOf(gallery).getResultCode());
        backToForm(gallery);
        // The field's info line shows the count from the saved list, here 1.
        assertEquals(wizard.getString(R.string.form_gallery_number_of_pictures) + ": 1", text(photos.getTxtInfo()));

        PictureView picture = field("site_photo"); // one photo: the phone's camera app, then the picker
        tap(picture.getBtnCapture());
        IntentForResult capture = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        String captured = Activity_Wizard._configPhotoPath; // the app's file provider hands the camera app that file
        // Querying the EXTRA_OUTPUT URI through the content resolver must return a row whose
        // display name matches the file in _configPhotoPath; try-with-resources closes the cursor.
        try (Cursor file = app.getContentResolver().query(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(new File(captured).getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        assertEquals(tempDir, new File(captured).getParent() + "/");
        Files.write(Paths.get(captured), JPEG);
        // The camera app writes to the given URI and returns no data, so the field takes its path
        // from the file it handed out.
        shadowOf(wizard).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(captured, picture.getPathPhoto());
        tap(picture.getBtnBrowser()); // no file for the picked photo: told, the photo kept
        shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(CLOUD_PHOTO));
        idle();
        assertTrue(dialogText().contains(wizard.getString(R.string.form_browser_photo_error)));
        assertEquals(captured, picture.getPathPhoto());
        tap(picture.getBtnBrowser());
        IntentForResult pick2 = shadowOf(wizard).getNextStartedActivityForResult();
        // A later successful pick replaces the captured photo in this single-photo field.
        shadowOf(wizard).receiveResult(pick2.intent, Activity.RESULT_OK, pickedPhoto("IMG_0002.jpg"));
        idle();

        JSONObject output = reviewAndFinish();
        // STEP_1 position 0 stores the gallery's paths as a JSON array holding only IMG_0001, and
        // position 1 stores the IMG_0002 path.
        assertEquals(new JSONArray().put(pickedPath).toString(), value(output, "STEP_1", 0));
        assertEquals(pickedPath.replace("0001", "0002"), value(output, "STEP_1", 1));
    }
}
