/*
 * Checks that the in-app camera screen, started from the gallery's capture button, writes a taken
 * picture to the file path it was handed and returns that path. Robolectric shadows supply one
 * back camera and a camcorder profile, the gallery's start request is replayed into a real
 * Activity_Camera, and the picture callback is dispatched by hand. The result is then fed back to
 * the gallery, which must list the new file.
 */
package com.velbedex.libs.FormWizard;

import static com.velbedex.apps.GeoFormSurvey.SurveyData.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.widget.ListView;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;
import com.velbedex.libs.FormWizard.Widget.GalleryView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CameraTest extends ScreensTestBase {

    @Test
    public void shutterWritesThePictureToTheRequestedFileAndReturnsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // a phone with a back camera
        // A default CameraInfo reports a back-facing camera; registered as camera 0 with a
        // 1280×720 low-quality profile, it gives CameraView a device to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(0, 0, 0, 0, 0, 0, 0, 0, 1280, 720, 0, 0));
        startForm(def("survey_photo", "GalleryView", 10, "{PICKER:true,CAPTURE:true,REMOVE:true,REQUIRED:false,ERROR:''}", new JSONArray()));
        Activity_Gallery gallery = open(((GalleryView) field("survey_photo")).getBtnView(), Activity_Gallery.class, 10);
        tap(gallery.findViewById(R.id.btnCapture));
        IntentForResult request = shadowOf(gallery).getNextStartedActivityForResult();
        // The camera screen is built from the exact intent the gallery started, so it gets the
        // same PHOTO_PATH extra that is checked below.
        Activity_Camera camera = Robolectric.buildActivity(Activity_Camera.class, request.intent).setup().get();
        CameraView cameraView = camera.findViewById(R.id.cameraView);
        waitFor(cameraView::isOpened);

        // The shutter asks for the picture, but no JPEG comes under Robolectric: the GL preview never gets a surface,
        // so the engine stays short of BIND, where takePicture is scheduled (and Camera1's 4-argument takePicture
        // has no shadow). What the engine hands the view when a camera delivers its JPEG is dispatched here.
        tap(camera.findViewById(R.id.imgCameraCapture));
        // The stub carries what the engine fills on a real shot: the bytes, their format, a 1×1
        // size and back facing. Reaching mCameraCallbacks by name ties this test to that private
        // field of CameraView.
        PictureResult.Stub picture = ReflectionHelpers.callConstructor(PictureResult.Stub.class);
        picture.data = JPEG;
        picture.format = PictureFormat.JPEG;
        picture.size = new Size(1, 1);
        picture.facing = Facing.BACK;
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(cameraView, "mCameraCallbacks"), "dispatchOnPictureTaken",
                ClassParameter.from(PictureResult.Stub.class, picture));
        // Blocks until the screen is finishing, after which its result code, result intent and the
        // written file can be read.
        waitFor(camera::isFinishing);

        String path = request.intent.getStringExtra("PHOTO_PATH");
        assertEquals(Activity_Camera.REQUEST_CODE_OUTPUT, shadowOf(camera).getResultCode());
        assertEquals(path, shadowOf(camera).getResultIntent().getStringExtra(Activity_Camera.REQUEST_PHOTO_PATH_OUTPUT));
        assertArrayEquals(JPEG, Files.readAllBytes(Paths.get(path)));
        // Handing the camera's own result back to the gallery stands in for the framework's
        // delivery, and the gallery then lists the path at position 0.
        shadowOf(gallery).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(path, ((ListView) gallery.findViewById(R.id.lvGallery)).getItemAtPosition(0));
    }
}
