/*
 * Runs a picture-only camera screen that saves one photo to a caller-supplied path and returns
 * that path to the caller. The view is set up in onCreate, opened in onResume, closed in onPause
 * and destroyed in onDestroy. Tapping the capture image calls takePicture, and the listener's
 * onPictureTaken writes the file and finishes with the result. The inner size selector keeps sizes
 * whose aspect ratio is near the screen's, sorted by closeness to a desired pixel area. If no size
 * passes, it falls back to the largest sizes.
 */
package com.velbedex.libs.FormWizard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velbedex.libs.FormWizard.Utility.ScreensUtil;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.otaliastudios.cameraview.size.SizeSelectors;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Activity_Camera extends Activity implements View.OnClickListener{
    public static final String REQUEST_KEY_MULTIPLE_CAPTURE = "REQUEST_KEY_MULTIPLE_CAPTURE";
    public static final String REQUEST_PHOTO_PATH_OUTPUT = "REQUEST_PHOTO_PATH_OUTPUT";
    public static final int REQUEST_CODE_OUTPUT = 3101;
    /**
     * Opened and closed with the activity's resume and pause, closed again on a camera error, and
     * released in onDestroy.
     */
    private CameraView cameraView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.imgCameraCapture).setOnClickListener(this);

        cameraView = findViewById(R.id.cameraView);
        cameraView.setAudio(Audio.OFF);
        cameraView.setMode(Mode.PICTURE);
        cameraView.setKeepScreenOn(true);
        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
        // Flash is set to AUTO only when the device reports a camera flash. Otherwise the view's
        // default flash setting is kept.
        if(isSupportFlash())
            cameraView.setFlash(Flash.AUTO);

        ScreensUtil sreScreensUtil = new ScreensUtil(this);
        // The screen size fixes the target aspect ratio. The desired picture size can be set after
        // construction because the comparator reads those fields each time it runs, so 1080x1920
        // replaces the 720x1280 default.
        CameraSizeSelector cameraSizeSelector = new CameraSizeSelector(sreScreensUtil.getWidth(), sreScreensUtil.getHeight());
        cameraSizeSelector.setDesiredPictureHeight(1920);
        cameraSizeSelector.setDesiredPictureWidth(1080);
        // The same selector picks both the saved picture size and the preview stream size, so both
        // follow the same rule.
        cameraView.setPictureSize(cameraSizeSelector);
        cameraView.setPreviewStreamSize(cameraSizeSelector);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraError(CameraException exception) {
                super.onCameraError(exception);
                cameraView.close();

                Toast.makeText(Activity_Camera.this, "Xảy ra lỗi truy cập máy ảnh !", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault());
                // The output location comes from the caller's "PHOTO_PATH" extra, and toFile
                // writes the captured image there.
                String photoPath = getIntent().getStringExtra("PHOTO_PATH");

                result.toFile(new File(photoPath), new FileCallback() {
                    @Override
                    public void onFileReady(File file) {
                        Intent intent = new Intent();
                        intent.putExtra(Activity_Camera.REQUEST_PHOTO_PATH_OUTPUT, file.getAbsolutePath());
                        // The result code is 3101 (REQUEST_CODE_OUTPUT), not RESULT_OK. A caller
                        // must compare against this constant and read the absolute path under
                        // REQUEST_PHOTO_PATH_OUTPUT.
                        setResult(Activity_Camera.REQUEST_CODE_OUTPUT, intent);

                        // Finishing inside the file callback means the path is returned only after
                        // the file has been written, and each launch yields one photo.
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imgCameraCapture){
            // Capture is asynchronous, so the result arrives later through onPictureTaken.
            cameraView.takePicture();
        }
    }

    private boolean isSupportFlash() {
        return getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Filters the camera's offered sizes by aspect ratio against the screen, then orders them by
     * distance from the desired area.
     */
    class CameraSizeSelector implements SizeSelector {
        private Comparator<Size> sizeComparator;
        /**
         * Maximum allowed absolute difference between a size's width/height ratio and the screen's
         * ratio.
         */
        private float ratioDelta;

        private int targetWidth, targetHeight, desiredPictureWidth, desiredPictureHeight;

        CameraSizeSelector(int targetWidth, int targetHeight) {
            ratioDelta = 1.0f;
            desiredPictureHeight = 1280;
            desiredPictureWidth = 720;
            // Orders sizes by how far their area is from the desired picture area
            sizeComparator = new Comparator<Size>() {
                @Override
                public int compare(Size lhs, Size rhs) {
                    int lhsArea = lhs.getWidth() * lhs.getHeight();
                    int rhsArea = rhs.getWidth() * rhs.getHeight();
                    int target = desiredPictureWidth * desiredPictureHeight;
                    int diff2 = rhsArea - target;
                    int diff1 = lhsArea - target;
                    // Sorts in ascending order of area distance, so the closest size comes first.
                    // With a 1080x1920 target (2,073,600 pixels), 1920x1080 has distance 0 and
                    // 1280x720 has distance 1,152,000, so 1920x1080 is placed first.
                    return (Math.abs(diff2) < Math.abs(diff1)) ?
                            1 :
                            (Math.abs(diff2) == Math.abs(diff1)) ? 0 : -1;
                }
            };

            this.targetHeight = targetHeight;
            this.targetWidth = targetWidth;
        }

        void setDesiredPictureHeight(int desiredPictureHeight) {
            this.desiredPictureHeight = desiredPictureHeight;
        }

        void setDesiredPictureWidth(int desiredPictureWidth) {
            this.desiredPictureWidth = desiredPictureWidth;
        }

        @Override
        public List<Size> select(List<Size> source) {
            return selectWithFilters(source);
        }

        private List<Size> selectWithFilters(List<Size> source) {
            List<Size> result;

            result = getSizes(source);
            // If no size is within the ratio tolerance, the library's biggest-size selector is
            // used instead, so the camera still receives a non-empty choice whenever the source
            // list has sizes.
            if (result == null || result.isEmpty()) {
                result = SizeSelectors.biggest().select(source);
            }
            return result;
        }

        private List<Size> getSizes(List<Size> source) {
            List<Size> sizes = new ArrayList<>();

            for (Size size : source) {
                float ratio = (float) size.getWidth() / (float) size.getHeight();
                // Example: a 1080x2340 screen gives 0.46. A 1920x1080 size (1.78) differs by 1.32
                // and is skipped, while 1440x1080 (1.33) differs by 0.87 and is kept. A zero
                // height gives Infinity, which fails the check.
                float targetRatio = (float) targetWidth / targetHeight;

                if (Math.abs(targetRatio - ratio) > ratioDelta) continue;
                sizes.add(size);
            }

            Collections.sort(sizes, sizeComparator);
            return sizes;
        }
    }
}
