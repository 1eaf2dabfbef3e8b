/*
 * Builds a photo field from a preview image above a row of browse, capture and clear buttons, and
 * shows the chosen picture once a path is set. Browse and capture launch outside activities
 * through the stored host activity with request codes codeTag + CODE_PICKER and codeTag +
 * CODE_CAPTURE. Capture names a timestamped .jpg under directoryTemp and records its absolute path
 * in the static Activity_Wizard._configPhotoPath, while browse resets that field to empty. Results
 * are not read here; the host is expected to pass the final path to setPathPhoto, which loads it
 * with Glide or shows an error dialog. setActivity must be called before any click or image load.
 */
package com.velbedex.libs.FormWizard.Widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.velbedex.libs.FormWizard.Activity_Wizard;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.WizardUtils;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;

import java.io.File;

public class PictureView extends LinearLayout {

    /**
     * Base request code; adding CODE_CAPTURE or CODE_PICKER keeps the two launches apart, e.g.
     * codeTag 2000 gives 2001 for capture and 3001 for picking.
     */
    int codeTag = 0;
    Activity activity;
    String pathPhoto = "";
    ImageView imgView;
    RippleView btnBrowser, btnCapture, btnClear;
    String directoryTemp;

    LinearLayout layoutBtn;

    /**
     * These offsets are public and non-final; two widgets whose codeTags differ by exactly 1000
     * would share a request code, because one widget's picker offset equals the other's capture
     * offset.
     */
    public static int CODE_CAPTURE = 1;
    public static int CODE_PICKER = 1001;

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imgView = new ImageView(context, null);
        // The preview has a fixed height of 300 px and weight 9 out of the weight sum of 10 set
        // below, while the button row has weight 0.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 300);
        params.setMargins(10, 10, 10, 0);
        params.weight = 9.0f;

        imgView.setLayoutParams(params);
        // Hidden until setPathPhoto receives a non-blank path to a file that exists.
        imgView.setVisibility(GONE);
        imgView.setOnClickListener(imgViewClick);

        layoutBtn = new LinearLayout(context, null);
        LayoutParams paramsBtn = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsBtn.setMargins(9, 10, 9, 10);
        paramsBtn.weight = 0.0f;
        layoutBtn.setLayoutParams(paramsBtn);
        layoutBtn.setOrientation(LinearLayout.HORIZONTAL);
        layoutBtn.setGravity(android.view.Gravity.CENTER);

        LayoutParams paramsBrowser = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsBrowser.setMargins(1, 0, 1, 0);
        paramsBrowser.weight = 1.0f;

        btnBrowser = new RippleView(context, null);
        btnBrowser.setTextUppercase(getResources().getText(R.string.form_browser_photo));
        btnBrowser.setTextColor(ContextCompat.getColor(context, R.color.blue_500));
        btnBrowser.setBackgroundResource(R.drawable.bg_button_ripple);
        btnBrowser.setRippleColor(ContextCompat.getColor(context, R.color.blue_500), 0.8f);
        btnBrowser.setPadding(getDpi(15), getDpi(15), getDpi(15), getDpi(15));
        btnBrowser.setHover(false);
        btnBrowser.setLayoutParams(paramsBrowser);
        btnBrowser.setTextSize(13);
        btnBrowser.setOnClickListener(btnBrowserClick);

        LayoutParams paramsCapture = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsCapture.setMargins(1, 0, 1, 0);
        paramsCapture.weight = 1.0f;

        btnCapture = new RippleView(context, null);
        btnCapture.setTextUppercase(getResources().getText(R.string.form_capture_photo));
        btnCapture.setTextColor(ContextCompat.getColor(context, R.color.green_500));
        btnCapture.setBackgroundResource(R.drawable.bg_button_ripple);
        btnCapture.setRippleColor(ContextCompat.getColor(context, R.color.green_500), 0.8f);
        btnCapture.setPadding(getDpi(15), getDpi(15), getDpi(15), getDpi(15));
        btnCapture.setHover(false);
        btnCapture.setLayoutParams(paramsCapture);
        btnCapture.setTextSize(13);

        btnCapture.setOnClickListener(btnCaptureClick);

        LayoutParams paramsClear = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsClear.setMargins(1, 0, 1, 0);
        paramsClear.weight = 1.0f;

        btnClear = new RippleView(context, null);
        btnClear.setTextUppercase(getResources().getText(R.string.form_clear_photo));
        btnClear.setTextColor(ContextCompat.getColor(context, R.color.red_500));
        btnClear.setBackgroundResource(R.drawable.bg_button_ripple);
        btnClear.setRippleColor(ContextCompat.getColor(context, R.color.red_500), 0.8f);
        btnClear.setPadding(getDpi(15), getDpi(15), getDpi(15), getDpi(15));
        btnClear.setHover(false);
        btnClear.setLayoutParams(paramsClear);
        btnClear.setTextSize(13);
        // Shown only once setPathPhoto has received a non-blank path.
        btnClear.setVisibility(GONE);
        btnClear.setOnClickListener(btnClearClick);

        layoutBtn.addView(btnBrowser);
        layoutBtn.addView(btnCapture);
        layoutBtn.addView(btnClear);

        addView(imgView);
        addView(layoutBtn);

        setGravity(android.view.Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        setWeightSum(10);

        // By default, captured photos are written to the root of external storage unless
        // setDirectoryTemp picks another folder; the FileProvider used at capture time must cover
        // that folder.
        directoryTemp = Environment.getExternalStorageDirectory().getPath();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public int getCodeTag() {
        return codeTag;
    }

    public void setCodeTag(int codeTag) {
        this.codeTag = codeTag;
    }

    public ImageView getImgView() {
        return imgView;
    }

    public void setImgView(ImageView imgView) {
        this.imgView = imgView;
    }

    public RippleView getBtnBrowser() {
        return btnBrowser;
    }

    public void setBtnBrowser(RippleView btnBrowser) {
        this.btnBrowser = btnBrowser;
    }

    public RippleView getBtnCapture() {
        return btnCapture;
    }

    public void setBtnCapture(RippleView btnCapture) {
        this.btnCapture = btnCapture;
    }

    public RippleView getBtnClear() {
        return btnClear;
    }

    public void setBtnClear(RippleView btnClear) {
        this.btnClear = btnClear;
    }

    public String getPathPhoto() {
        return pathPhoto;
    }

    /**
     * Stores the path first, then updates the view. For a blank path, both the preview and the
     * clear button are hidden. For a non-blank path, the clear button is shown; if the file
     * exists, the preview is shown and loaded, otherwise the error dialog appears and the preview
     * keeps its earlier visibility with an empty drawable. A null path throws at trim().
     */
    public void setPathPhoto(String path) {
        this.pathPhoto = path;

        // Dropping the old drawable first means the previous photo never stays on screen while the
        // new one loads or after a failed lookup.
        getImgView().invalidate();
        getImgView().setImageDrawable(null);

        if (path.trim().length() == 0) {
            getBtnClear().setVisibility(GONE);
            getImgView().setVisibility(GONE);
        } else {
            File file = new File(path);

            getBtnClear().setVisibility(VISIBLE);
            if (file.exists()) {
                getImgView().setVisibility(VISIBLE);

                // Glide is tied to the stored activity, which must be set before a non-blank path
                // is given.
                Glide.with(activity)
                        .load(file)
                        .into(getImgView());
            } else {
                onAlertError();
            }
        }
    }

    public String getDirectoryTemp() {
        return directoryTemp;
    }

    public void setDirectoryTemp(String path) {
        this.directoryTemp = path;
    }

    // Tapping the image repeats whichever action is available, preferring the picker
    View.OnClickListener imgViewClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getBtnCapture().setError(null);
            getBtnBrowser().setError(null);

            if (getBtnBrowser().getVisibility() == View.VISIBLE) {
                // Picking clears the static capture path so that no earlier camera file name is
                // left behind.
                Activity_Wizard._configPhotoPath = "";

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                getActivity().startActivityForResult(intent, codeTag + CODE_PICKER);
            } else if (getBtnCapture().getVisibility() == View.VISIBLE) {
                // Only the name is built here; the camera app writes the image into this file
                // through the content URI passed as EXTRA_OUTPUT.
                File file = new File(getDirectoryTemp(), new WizardUtils().getPhotoNow() + ".jpg");
                Activity_Wizard._configPhotoPath = file.getAbsolutePath();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The authority is the package name plus ".MyFileProvider" and must match the
                // provider declared for the app, or getUriForFile throws.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".MyFileProvider", file));
                getActivity().startActivityForResult(intent, codeTag + CODE_CAPTURE);
            }
        }
    };

    View.OnClickListener btnCaptureClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getBtnCapture().setError(null);
            getBtnBrowser().setError(null);

            // Same capture steps as the image tap: a timestamped file name, its path stored
            // statically, then the camera launch with codeTag + CODE_CAPTURE.
            File file = new File(getDirectoryTemp(), new WizardUtils().getPhotoNow() + ".jpg");
            Activity_Wizard._configPhotoPath = file.getAbsolutePath();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".MyFileProvider", file));
            getActivity().startActivityForResult(intent, codeTag + CODE_CAPTURE);
        }
    };

    View.OnClickListener btnBrowserClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getBtnCapture().setError(null);
            getBtnBrowser().setError(null);

            // Resets the shared capture path before opening the gallery picker with codeTag +
            // CODE_PICKER.
            Activity_Wizard._configPhotoPath = "";

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            getActivity().startActivityForResult(intent, codeTag + CODE_PICKER);
        }
    };

    View.OnClickListener btnClearClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The positive slot carries the cancel label and only dismisses the dialog; the
            // negative slot carries the OK label and performs the removal.
            new MaterialStyledDialog(getActivity())
                    .setIcon(R.drawable.ic_geosurvey)
                    .setHeaderColor(R.color.alert_warning)
                    .setCancelable(true)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setTitle(getResources().getString(R.string.app_confirm))
                    .setDescription(getResources().getString(R.string.form_photo_remove_confirm))
                    .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegative(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();

                            // An empty path hides the preview and the clear button and leaves
                            // getPathPhoto returning "".
                            setPathPhoto("");
                        }
                    }).build().show();
        }
    };

    /**
     * Empties only the displayed image; pathPhoto and the visibility of the preview and buttons
     * are left unchanged.
     */
    public void clearImage() {
        getImgView().invalidate();
        getImgView().setImageDrawable(null);
    }

    /**
     * Hiding the browse button also changes what tapping the image does, because imgViewClick
     * checks this button's visibility first.
     */
    public void onPickerVisible(boolean status) {
        if (status) {
            getBtnBrowser().setVisibility(VISIBLE);
        } else {
            getBtnBrowser().setVisibility(GONE);
        }
    }

    /**
     * When the browse button is hidden and this one is visible, tapping the image starts a
     * capture.
     */
    public void onCaptureVisible(boolean status) {
        if (status) {
            getBtnCapture().setVisibility(VISIBLE);
        } else {
            getBtnCapture().setVisibility(GONE);
        }
    }

    /**
     * Cannot be cancelled by tapping outside, so the user has to press OK to close it.
     */
    public void onAlertError() {
        new MaterialStyledDialog(getActivity())
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(R.color.alert_danger)
                .setTitle(getResources().getString(R.string.app_alert))
                .setDescription(getResources().getString(R.string.form_browser_photo_error))
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).build().show();
    }

    /**
     * Same dp-to-pixel conversion as in OtcView: the density multiplier is applied and the result
     * truncated toward zero.
     */
    public int getDpi(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
