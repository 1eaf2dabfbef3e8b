/*
 * A vertical form widget that keeps a list of photo path strings, shows how many there are, and
 * offers buttons to take a photo with the camera, pick one from the device gallery, clear the list
 * after a confirmation, or open Activity_Gallery to browse them. The capture, browse and view
 * handlers all launch through the host Activity given to setActivity and pass codeTag as the
 * request code, so their results go to that activity's onActivityResult and not to this view.
 * setPhotoList is the single place where the list is replaced and the count text refreshed.
 * setActivity must be called before any button is tapped, because every handler calls
 * getActivity().
 */
package com.velbedex.libs.FormWizard.Widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.libs.FormWizard.Activity_Gallery;
import com.velbedex.libs.FormWizard.Activity_Wizard;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.WizardUtils;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class GalleryView extends LinearLayout {

    public static final String REQUEST_KEY_PHOTOS = "REQUEST_KEY_PHOTOS";
    public static final String REQUEST_KEY_DIRECTORY_TEMP = "REQUEST_KEY_DIRECTORY_TEMP";
    public static final String REQUEST_KEY_ALIAS_TITLE = "REQUEST_KEY_ALIAS_TITLE";
    public static final String REQUEST_KEY_IS_CAPTURE = "REQUEST_KEY_IS_CAPTURE";
    public static final String REQUEST_KEY_IS_PICKER = "REQUEST_KEY_IS_PICKER";
    public static final String REQUEST_KEY_IS_CLEAR = "REQUEST_KEY_IS_CLEAR";

    /**
     * All child views are built in code. setMargins takes raw pixels, while button padding goes
     * through getDpi so it scales with screen density. The info text and the bottom row start GONE
     * and are only shown once setPhotoList is called.
     */
    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.txtInfo = new TextView(context, null);
        LayoutParams tparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tparams.setMargins(10, 30, 10, 20);
        this.txtInfo.setTextColor(ContextCompat.getColor(context, R.color.green_500));
        this.txtInfo.setLayoutParams(tparams);
        this.txtInfo.setLineSpacing(1.2f, 1.2f);
        this.txtInfo.setGravity(Gravity.CENTER);
        this.txtInfo.setVisibility(GONE);

        this.layoutBtnTop = new LinearLayout(context, null);
        LayoutParams tparamsBtn = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tparamsBtn.setMargins(9, 10, 9, 10);
        this.layoutBtnTop.setLayoutParams(tparamsBtn);
        this.layoutBtnTop.setOrientation(HORIZONTAL);
        this.layoutBtnTop.setGravity(Gravity.CENTER);

        this.layoutBtnBottom = new LinearLayout(context, null);
        LayoutParams baparamsBtn = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        baparamsBtn.setMargins(9, 10, 9, 10);
        this.layoutBtnBottom.setLayoutParams(baparamsBtn);
        this.layoutBtnBottom.setOrientation(HORIZONTAL);
        this.layoutBtnBottom.setGravity(Gravity.CENTER);
        this.layoutBtnBottom.setVisibility(GONE);

        // With equal weights, buttons placed in the same horizontal row split its width evenly.
        LayoutParams bparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bparams.setMargins(1, 0, 1, 0);
        bparams.weight = 1;
        this.btnBrowser = new RippleView(context, null);
        this.btnBrowser.setTextUppercase(getResources().getText(R.string.form_browser_photo));
        this.btnBrowser.setTextColor(ContextCompat.getColor(context, R.color.blue_500));
        this.btnBrowser.setBackgroundResource(R.drawable.bg_button_ripple);
        this.btnBrowser.setRippleColor(ContextCompat.getColor(context, R.color.blue_500), 0.8f);
        this.btnBrowser.setPadding(getDpi(15), getDpi(15), getDpi(15), getDpi(15));
        this.btnBrowser.setHover(false);
        this.btnBrowser.setLayoutParams(bparams);
        this.btnBrowser.setTextSize(13);
        this.btnBrowser.setOnClickListener(this.btnBrowserClick);

        LayoutParams cparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cparams.setMargins(1, 0, 1, 0);
        cparams.weight = 1;
        this.btnCapture = new RippleView(context, null);
        this.btnCapture.setTextUppercase(getResources().getText(R.string.form_capture_photo));
        this.btnCapture.setTextColor(ContextCompat.getColor(context, R.color.green_500));
        this.btnCapture.setBackgroundResource(R.drawable.bg_button_ripple);
        this.btnCapture.setRippleColor(ContextCompat.getColor(context, R.color.green_500), 0.8f);
        this.btnCapture.setPadding(getDpi(15), getDpi(15), getDpi(15), getDpi(15));
        this.btnCapture.setHover(false);
        this.btnCapture.setLayoutParams(cparams);
        this.btnCapture.setTextSize(13);
        this.btnCapture.setOnClickListener(this.btnCaptureClick);

        LayoutParams clparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        clparams.setMargins(1, 0, 1, 0);
        clparams.weight = 1;
        this.btnClear = new RippleView(context, null);
        this.btnClear.setTextUppercase(getResources().getText(R.string.form_clear_photo));
        this.btnClear.setTextColor(ContextCompat.getColor(context, R.color.red_500));
        this.btnClear.setBackgroundResource(R.drawable.bg_button_ripple);
        this.btnClear.setRippleColor(ContextCompat.getColor(context, R.color.red_500), 0.8f);
        this.btnClear.setPadding(getDpi(15), getDpi(15), getDpi(15), getDpi(15));
        this.btnClear.setHover(false);
        this.btnClear.setLayoutParams(clparams);
        this.btnClear.setTextSize(13);
        this.btnClear.setOnClickListener(this.btnClearClick);

        LayoutParams vparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vparams.setMargins(1, 0, 1, 0);
        vparams.weight = 1;
        this.btnView = new RippleView(context, null);
        this.btnView.setTextUppercase(getResources().getText(R.string.form_view_photo));
        this.btnView.setTextColor(ContextCompat.getColor(context, R.color.red_500));
        this.btnView.setBackgroundResource(R.drawable.bg_button_ripple);
        this.btnView.setCompoundDrawables(null, new IconDrawable(context, MaterialIcons.md_camera).colorRes(R.color.red_500).actionBarSize(), null, null);
        this.btnView.setRippleColor(ContextCompat.getColor(context, R.color.yellow_500), 0.8f);
        this.btnView.setPadding(getDpi(15), getDpi(15), getDpi(15), getDpi(15));
        this.btnView.setHover(false);
        this.btnView.setLayoutParams(clparams);
        this.btnView.setTextSize(13);
        this.btnView.setVisibility(VISIBLE);
        this.btnView.setOnClickListener(this.btnViewClick);

        this.layoutBtnTop.addView(this.btnBrowser);
        this.layoutBtnTop.addView(this.btnCapture);
        this.layoutBtnBottom.addView(this.btnView);
        this.addView(this.txtInfo);
        this.addView(this.layoutBtnBottom);
        this.setOrientation(VERTICAL);

        // Defaults: photos go to the external storage root, the list starts empty and all three
        // feature flags start true.
        this.directoryTemp = Environment.getExternalStorageDirectory().getPath();
        this.photoList = new ArrayList<>();
        this.capture = true;
        this.picker = true;
        this.clear = true;
    }

    TextView txtInfo;
    LinearLayout layoutBtnTop;
    LinearLayout layoutBtnBottom;
    RippleView btnBrowser;
    RippleView btnCapture;
    RippleView btnClear;
    RippleView btnView;
    /**
     * The live list of photo path strings; getPhotoList, setPhotoList and the clear handler all
     * work on this same reference.
     */
    ArrayList<String> photoList;
    String directoryTemp;
    String aliasTitle;
    boolean capture;
    boolean picker;
    boolean clear;
    /**
     * Request code for every startActivityForResult call made here; it defaults to 0, so set a
     * distinct value when one activity hosts several of these widgets.
     */
    int codeTag = 0;
    /**
     * Must be set before any click: the handlers use it to start activities and as the dialog
     * context.
     */
    Activity activity;


    public int getCodeTag() {
        return codeTag;
    }

    public void setCodeTag(int codeTag) {
        this.codeTag = codeTag;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public TextView getTxtInfo() {
        return txtInfo;
    }

    public void setTxtInfo(TextView txtInfo) {
        this.txtInfo = txtInfo;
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

    public RippleView getBtnView() {
        return btnView;
    }

    public void setBtnView(RippleView btnView) {
        this.btnView = btnView;
    }

    /**
     * Returns the live list, not a copy; changes made through it are not reflected in the count
     * text until setPhotoList is called again.
     */
    public ArrayList<String> getPhotoList() {
        return photoList;
    }

    /**
     * Builds a new JSONArray on each call, with entries in list order; for example the paths a.jpg
     * and b.jpg give ["a.jpg","b.jpg"].
     */
    public JSONArray getJSONPhotos() {
        JSONArray result = new JSONArray();
        for (String o : getPhotoList()) {
            result.put(o);
        }
        return result;
    }

    /**
     * Stores the given reference without copying it and always makes the count and the view button
     * visible, even for an empty list; three entries show the label followed by ": 3". A null list
     * throws a NullPointerException at size(), after the field has already been assigned.
     */
    public void setPhotoList(ArrayList<String> photoList) {
        this.photoList = photoList;
        this.txtInfo.setVisibility(VISIBLE);
        this.layoutBtnBottom.setVisibility(VISIBLE);
        this.txtInfo.setText(getContext().getResources().getString(R.string.form_gallery_number_of_pictures) + ": " + photoList.size());
    }

    public String getDirectoryTemp() {
        return directoryTemp;
    }

    public void setDirectoryTemp(String directoryTemp) {
        this.directoryTemp = directoryTemp;
    }

    public String getAliasTitle() {
        return aliasTitle;
    }

    public void setAliasTitle(String aliasTitle) {
        this.aliasTitle = aliasTitle;
    }

    /**
     * The capture, picker and clear flags are only forwarded as extras to Activity_Gallery by the
     * view handler; they do not change button visibility here, which the on...Visible methods
     * handle.
     */
    public boolean isCapture() {
        return capture;
    }

    public void setCapture(boolean capture) {
        this.capture = capture;
    }

    public boolean isPicker() {
        return picker;
    }

    public void setPicker(boolean picker) {
        this.picker = picker;
    }

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    /**
     * GONE removes the button from layout entirely, so the remaining buttons in its row take up
     * its space.
     */
    public void onPickerVisible(boolean status) {
        if (status) {
            getBtnBrowser().setVisibility(VISIBLE);
        } else {
            getBtnBrowser().setVisibility(GONE);
        }
    }

    public void onCaptureVisible(boolean status) {
        if (status) {
            getBtnCapture().setVisibility(VISIBLE);
        } else {
            getBtnCapture().setVisibility(GONE);
        }
    }

    public void onClearVisible(boolean status) {
        if (status) {
            getBtnClear().setVisibility(VISIBLE);
        } else {
            getBtnClear().setVisibility(GONE);
        }
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and truncating; 15 dp gives 30 px
     * at density 2.0 and 22 px at density 1.5 (22.5 truncated).
     */
    public int getDpi(int valueInDp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (valueInDp * metrics.density);
    }

    /**
     * Starts the system camera with a file URI to write into. Error marks on the buttons are
     * cleared first, since a new attempt is under way.
     */
    View.OnClickListener btnCaptureClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getBtnCapture().setError(null);
            getBtnBrowser().setError(null);
            getBtnView().setError(null);

            WizardUtils gwu = new WizardUtils();
            // The file name is the WizardUtils.getPhotoNow() value plus ".jpg", placed in the
            // current temp directory.
            File imagePath = new File(getDirectoryTemp(), gwu.getPhotoNow() + ".jpg");
            // The absolute path is saved in a static field on Activity_Wizard before the camera
            // starts, because with EXTRA_OUTPUT the image is written to that file rather than
            // returned in the result data.
            Activity_Wizard._configPhotoPath = imagePath.getAbsolutePath();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with
            // the authority "<package>.MyFileProvider" is declared and its path configuration
            // covers directoryTemp.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".MyFileProvider", imagePath));
            getActivity().startActivityForResult(intent, codeTag);
        }
    };
    /**
     * Opens the system image picker. The result goes to the host activity under the same codeTag
     * as a capture.
     */
    View.OnClickListener btnBrowserClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getBtnCapture().setError(null);
            getBtnBrowser().setError(null);
            getBtnView().setError(null);
            // The shared capture path is reset to empty so a path left over from an earlier
            // capture is not picked up for a gallery pick.
            Activity_Wizard._configPhotoPath = "";

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            getActivity().startActivityForResult(intent, codeTag);
        }
    };

    /**
     * Asks for confirmation before emptying the list. The delete button inside the custom view
     * starts disabled, and the dialog's own positive button, labelled cancel, only dismisses it.
     */
    View.OnClickListener btnClearClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getBtnCapture().setError(null);
            getBtnBrowser().setError(null);
            getBtnView().setError(null);

            final LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View cview = li.inflate(R.layout.item_confirm, null);
            final CheckBox chbConfirm = (CheckBox) cview.findViewById(R.id.chbConfirm);

            final RippleView btnConfirm = (RippleView) cview.findViewById(R.id.btnConfirm);
            btnConfirm.setText(getResources().getString(R.string.app_delete));
            btnConfirm.setEnabled(false);

            // The dialog is built on the host activity, so setActivity must have been called
            // before this button is tapped.
            final MaterialStyledDialog dialog = new MaterialStyledDialog(getActivity())
                    .setIcon(R.drawable.ic_geosurvey)
                    .setHeaderColor(R.color.alert_warning)
                    .setCancelable(true)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setTitle(getResources().getString(R.string.app_confirm))
                    .setDescription(getResources().getString(R.string.form_photo_remove_all_confirm))
                    .setCustomView(cview)
                    .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            dialog.show();

            // The delete button is only enabled while the confirmation box is checked
            chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        btnConfirm.setEnabled(true);
                    } else {
                        btnConfirm.setEnabled(false);
                    }
                }
            });

            btnConfirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is cleared in place, so any caller still holding the reference from
                    // getPhotoList also sees it empty; passing the same list back to setPhotoList
                    // refreshes the count to 0.
                    photoList.clear();
                    setPhotoList(photoList);
                    dialog.dismiss();
                }
            });
        }
    };

    /**
     * Opens Activity_Gallery with the list and settings. Because it shares codeTag with capture
     * and browse, the host activity cannot tell these three launches apart by request code alone.
     */
    View.OnClickListener btnViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getBtnCapture().setError(null);
            getBtnBrowser().setError(null);
            getBtnView().setError(null);

            Intent intent = new Intent(getActivity(), Activity_Gallery.class);
            // Intent has no putExtra overload for ArrayList, so the list is stored as a
            // Serializable extra and must be read back with getSerializableExtra.
            intent.putExtra(REQUEST_KEY_PHOTOS, photoList);
            intent.putExtra(REQUEST_KEY_DIRECTORY_TEMP, directoryTemp);
            intent.putExtra(REQUEST_KEY_ALIAS_TITLE, aliasTitle);
            intent.putExtra(REQUEST_KEY_IS_CAPTURE, capture);
            intent.putExtra(REQUEST_KEY_IS_PICKER, picker);
            intent.putExtra(REQUEST_KEY_IS_CLEAR, clear);
            getActivity().startActivityForResult(intent,codeTag);
        }
    };

}
