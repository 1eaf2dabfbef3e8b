/*
 * An Android screen for reviewing a list of photo file paths passed in by the caller. The user can
 * add photos by capturing them through Activity_Camera or by picking them from the media store,
 * and can remove photos one at a time or all at once. The activity and GalleryAdapter hold the
 * same ArrayList, so each change made by either one shows up after notifyDataSetChanged. Every
 * exit path runs through onSave, which returns the current list to the caller.
 */
package com.velbedex.libs.FormWizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomModule;
import com.velbedex.libs.FormWizard.Utility.WizardUtils;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.joanzapata.iconify.fonts.MaterialModule;

import java.io.File;
import java.util.ArrayList;

/**
 * A single onClick handles the check icon, the clear icon and the three buttons, telling them
 * apart by view id.
 */
public class Activity_Gallery extends Activity implements View.OnClickListener {

    /**
     * Passed to setResult in place of RESULT_OK, so the caller receives a result code of 4000 on
     * every save.
     */
    public static int RESULT_CODE_PHOTOS = 4000;

    // results / outputs ...
    public static String RESULT_KEY_PHOTOS_OUTPUT = "RESULT_KEY_PHOTOS_OUTPUT";

    /**
     * Compared against the request code in onActivityResult for the capture branch, which reads
     * the path stored in _photoPathCapture.
     */
    int REQUEST_CODE_CAPTURE = 123;
    /**
     * Sent with the ACTION_PICK intent, and matched in onActivityResult to find the picked image.
     */
    int REQUEST_CODE_PICKER = 456;

    ListView _lvGallery;
    /**
     * The same instance is handed to GalleryAdapter, so clearing, adding or removing here changes
     * what the list view shows.
     */
    ArrayList<String> _photoList;
    GalleryAdapter _galleryAdapter;
    /**
     * _directoryTemp is where captured photos are created, and it is the only folder whose files a
     * single removal deletes from disk. _photoPathCapture is set just before the camera is
     * launched.
     */
    String _directoryTemp, _photoPathCapture;
    /**
     * These flags come from the intent and default to false, which keeps the capture button, the
     * picker button and the clear-all icon hidden unless the caller turns them on.
     */
    boolean _isCapture, _isPicker, _isClear;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // The icon modules must be registered before the IconDrawables below are built from
        // MaterialIcons and MaterialCommunityIcons.
        Iconify.with(new MaterialModule()).with(new MaterialCommunityModule()).with(new MaterialCustomModule());

        final TextView txtHeader = (TextView) findViewById(R.id.txtGalleryTile);
        txtHeader.setText(getIntent().getStringExtra("REQUEST_KEY_ALIAS_TITLE"));
        _directoryTemp = getIntent().getStringExtra("REQUEST_KEY_DIRECTORY_TEMP");
        // The caller must supply REQUEST_KEY_PHOTOS. The list is used directly, and its size is
        // read when this method ends.
        _photoList = getIntent().getStringArrayListExtra("REQUEST_KEY_PHOTOS");
        _isCapture = getIntent().getBooleanExtra("REQUEST_KEY_IS_CAPTURE", false);
        _isPicker = getIntent().getBooleanExtra("REQUEST_KEY_IS_PICKER", false);
        _isClear = getIntent().getBooleanExtra("REQUEST_KEY_IS_CLEAR", false);


        //---------------- Iconify View ------------------
        View rootView = this.getWindow().getDecorView();
        // Marks the whole window as an icon container, so icon text in the layout is drawn with
        // the app typeface.
        Global.getFontManagerApp().markAsIconContainer(rootView.getRootView(), Global.getTypefaceApp(Activity_Gallery.this));
        //------------------------------------------------


        //---- IconDrawable Menu Button --------------
        final ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        // The check icon saves and returns the list through onSave; it does not discard the
        // changes.
        imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_check).colorRes(R.color.white).sizeDp(50));
        imgBack.setOnClickListener(this);
        final ImageView imgClear = (ImageView) findViewById(R.id.imgClear);
        imgClear.setImageDrawable(new IconDrawable(this, MaterialIcons.md_remove_circle).colorRes(R.color.white).sizeDp(50));
        imgClear.setOnClickListener(this);
        // The clear-all icon starts hidden and is shown only once the list is known to be
        // non-empty and _isClear is set.
        imgClear.setVisibility(View.GONE);

        //-----------  Capture Photo Button -------------
        final RippleView btnCapture = (RippleView) this.findViewById(R.id.btnCapture);
        btnCapture.setCompoundDrawables(null, new IconDrawable(this, MaterialIcons.md_camera).colorRes(R.color.red_500).actionBarSize(), null, null);
        btnCapture.setOnClickListener(this);

        btnCapture.setVisibility(View.GONE);
        if (_isCapture) {
            btnCapture.setVisibility(View.VISIBLE);
        }


        //------------- Pick Photo Button -------------
        final RippleView btnPicker = (RippleView) this.findViewById(R.id.btnPicker);
        btnPicker.setCompoundDrawables(null, new IconDrawable(this, MaterialIcons.md_photo).colorRes(R.color.purple_500).actionBarSize(), null, null);
        btnPicker.setOnClickListener(this);

        btnPicker.setVisibility(View.GONE);
        if (_isPicker) {
            btnPicker.setVisibility(View.VISIBLE);
        }

        //------------- Done Button -------------
        final RippleView btnDone = (RippleView) this.findViewById(R.id.btnDone);
        btnDone.setCompoundDrawables(null, new IconDrawable(this, MaterialIcons.md_save).colorRes(R.color.green_500).actionBarSize(), null, null);
        btnDone.setOnClickListener(this);
        // Nothing here makes the done button visible. The check icon and the back key lead to the
        // same onSave exit.
        btnDone.setVisibility(View.GONE);


        _lvGallery = (ListView) this.findViewById(R.id.lvGallery);
        _galleryAdapter = new GalleryAdapter(this, _photoList);
        _lvGallery.setAdapter(_galleryAdapter);

        // Example: with an empty list the clear icon stays hidden even when _isClear is true; with
        // two photos and _isClear true it is shown.
        if (_photoList.size() == 0) {
            imgClear.setVisibility(View.GONE);
        } else {
            if (_isClear) {
                imgClear.setVisibility(View.VISIBLE);
            }
        }
    }


    //********** Functional ***********************/
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            onSave();
        } else if (v.getId() == R.id.imgClear) {

            // The confirmation view pairs a checkbox with a delete button that starts disabled, so
            // removal needs two deliberate taps.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View confirmView = inflater.inflate(R.layout.item_confirm, null);
            final CheckBox confirmCheckBox = (CheckBox) confirmView.findViewById(R.id.chbConfirm);
            final RippleView btnConfirm = (RippleView) confirmView.findViewById(R.id.btnConfirm);
            btnConfirm.setText(getResources().getString(R.string.app_delete));
            btnConfirm.setEnabled(false);

            //---------------- Iconify View ------------------
            Global.getFontManagerApp().markAsIconContainer(confirmView, Global.getTypefaceApp(Activity_Gallery.this));
            //------------------------------------------------


            final MaterialStyledDialog dialog = new MaterialStyledDialog(this)
                    .setIcon(R.drawable.ic_geosurvey)
                    .setHeaderColor(R.color.alert_warning)
                    .setCancelable(true)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setTitle(getResources().getString(R.string.app_confirm))
                    .setDescription(getResources().getString(R.string.form_photo_remove_all_confirm) + "\n\n" + getResources().getString(R.string.form_gallery_number_of_pictures) + ": " + _photoList.size())
                    .setCustomView(confirmView)
                    .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                        // The dialog's own positive button is labelled cancel and only dismisses
                        // the dialog. The deletion itself lives on btnConfirm inside the custom
                        // view.
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            dialog.show();
            // Keeps the delete button enabled only while the checkbox is ticked.
            confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        btnConfirm.setEnabled(true);
                    } else {
                        btnConfirm.setEnabled(false);
                    }
                }
            });
            // The list is cleared in place rather than replaced, so the adapter still points at it
            // and shows no rows. No files are deleted on this path.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View confirmView) {
                    _photoList.clear();
                    findViewById(R.id.imgClear).setVisibility(View.GONE);
                    _galleryAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });


        } else if (v.getId() == R.id.btnCapture) {
            WizardUtils wizardUtils = new WizardUtils();
            // The file name comes from WizardUtils.getPhotoNow plus ".jpg" inside the temp folder.
            // Because the file lives there, a later single removal will also delete it from disk.
            File photoFile = new File(_directoryTemp, wizardUtils.getPhotoNow() + ".jpg");
            _photoPathCapture = photoFile.getAbsolutePath();

            Intent intent = new Intent(getApplicationContext(), Activity_Camera.class);
            // The same path goes to the camera as PHOTO_PATH and is also kept in _photoPathCapture
            // for the result handling.
            intent.putExtra("PHOTO_PATH", photoFile.getAbsolutePath());
            startActivityForResult(intent, Activity_Camera.REQUEST_CODE_OUTPUT);

        } else if (v.getId() == R.id.btnPicker) {
            // Lets the user choose any image through the system picker. The chosen Uri comes back
            // under REQUEST_CODE_PICKER.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_PICKER);

        } else if (v.getId() == R.id.btnDone) {
            onSave();
        }
    }

    @Override
    public void onBackPressed() {
        // Back saves instead of cancelling, so leaving this way still returns the current list
        // with code 4000.
        onSave();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive in two shapes: RESULT_OK with the picker or capture request code, or a
        // result code equal to Activity_Camera.REQUEST_CODE_OUTPUT, where the camera reports its
        // file path in an extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICKER) {
                // The content Uri is turned into a file path through the MediaStore DATA column,
                // because the adapter loads each entry as a File.
                Uri mImageUri = data.getData();
                String picturePath = "";
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Get the cursor
                Cursor cursor = getContentResolver().query(mImageUri, filePathColumn, null, null, null);
                try {
                    // Move to first row
                    if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even if reading the row
                    // throws.
                    if (cursor != null) cursor.close();
                }
                //--------------------------------------------
                if (picturePath == null || picturePath.isEmpty()) { // the picker's app gives no file for it
                    onAlert(getResources().getString(R.string.form_browser_photo_error), R.color.alert_warning, false);
                    return;
                }

                // A picked path usually lies outside _directoryTemp, so removing it later only
                // drops it from the list and leaves the file in place.
                _photoList.add(picturePath);
                _galleryAdapter.notifyDataSetChanged();
                if (_isClear) {
                    findViewById(R.id.imgClear).setVisibility(View.VISIBLE);
                }

            } else if (requestCode == REQUEST_CODE_CAPTURE) {
                // check exist
                File photoFile = new File(_photoPathCapture);
                // The file the camera was asked to write is checked before it is accepted.
                if (photoFile.exists()) {
                    // photos over 1 MB are rejected and deleted
                    if ((photoFile.length() / 1024) > 1024) {
                        // The size check uses integer division. A file of 1,049,599 bytes gives
                        // 1024 and is accepted; a file of 1,049,600 bytes gives 1025 and is
                        // rejected.
                        onAlert("Hình ảnh có kích thước quá lớn, vui lòng giảm độ phân giải ! (Max = 1 MB)", R.color.alert_warning, false);
                        // A rejected capture is deleted, so it does not stay behind in the temp
                        // folder.
                        photoFile.delete();
                    } else {
                        _photoList.add(_photoPathCapture);
                        _galleryAdapter.notifyDataSetChanged();
                    }
                    if (_isClear) {
                        findViewById(R.id.imgClear).setVisibility(View.VISIBLE);
                    }
                } else {
                    //********** Alert Photo Not Exist ***********************/
                    final MaterialStyledDialog dlgAlert = new MaterialStyledDialog(this)
                            .setIcon(R.drawable.ic_geosurvey)
                            .setHeaderColor(R.color.alert_danger)
                            .setCancelable(false)
                            .withDialogAnimation(true, Duration.FAST)
                            .withDivider(true)
                            .setTitle(getResources().getString(R.string.app_alert))

                            .setDescription(getResources().getString(R.string.form_browser_photo_error))
                            .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .build();
                    dlgAlert.show();
                    //*******************************
                }
            }
        } else if(resultCode == Activity_Camera.REQUEST_CODE_OUTPUT) {
            // return from Activity_Camera
            final String photoPath = data.getStringExtra("REQUEST_PHOTO_PATH_OUTPUT");
            // The path reported by Activity_Camera is added only if the file exists. Otherwise the
            // same not-found alert as in the capture branch is shown.
            File photoFile = new File(photoPath);
            if (photoFile.exists()) {
                _photoList.add(photoFile.getAbsolutePath());
                _galleryAdapter.notifyDataSetChanged();
                if (_isClear) {
                    findViewById(R.id.imgClear).setVisibility(View.VISIBLE);
                }
            }
            else {
                //********** Alert Photo Not Exist ***********************/
                final MaterialStyledDialog dlgAlert = new MaterialStyledDialog(this)
                        .setIcon(R.drawable.ic_geosurvey)
                        .setHeaderColor(R.color.alert_danger)
                        .setCancelable(false)
                        .withDialogAnimation(true, Duration.FAST)
                        .withDivider(true)
                        .setTitle(getResources().getString(R.string.app_alert))

                        .setDescription(getResources().getString(R.string.form_browser_photo_error))
                        .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .build();
                dlgAlert.show();
                //*******************************
            }
        }
    }


    //********** Functional ***********************/
    public void onSave() {
        // return
        Intent intent = new Intent();
        // Sends back the list as it now stands, with every addition and removal made on this
        // screen.
        intent.putExtra(RESULT_KEY_PHOTOS_OUTPUT, _photoList);
        setResult(RESULT_CODE_PHOTOS, intent); // onActivityResult(int requestCode,int responseCode, Intent intent)
        // finish comes after setResult so the result reaches the caller.
        finish(); // kill Activity
    }


    public void onMessage(String mess, AppMsg.Style style) {
        // Cancels any queued messages first, so only the latest one is shown.
        AppMsg.cancelAll();
        AppMsg.makeText(this, mess, style).show();
    }


    /**
     * The dialog cannot be cancelled, so the user must press OK. When finish is true, OK closes
     * the activity without calling onSave, so this method sets no result.
     */
    public void onAlert(String mess, int headerColor, final boolean finish) {
        final MaterialStyledDialog dlgAlert = new MaterialStyledDialog(this)
                .setIcon(R.drawable.ic_geosurvey)
                .setCancelable(false)
                .withDialogAnimation(true, Duration.FAST)
                .withDivider(true)
                .setHeaderColor(headerColor)
                .setTitle(getResources().getString(R.string.app_alert))

                .setDescription(mess)
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        if (finish) {
                            finish();
                        }

                    }
                })
                .build();
        dlgAlert.show();
        //*******************************
    }

    /************************
     * Gallery Adapter
     ***********************/
    public class GalleryAdapter extends BaseAdapter {

        Context context;
        LayoutInflater layoutInflater;
        /**
         * The same ArrayList as the activity's _photoList. Removals made here are part of what
         * onSave returns.
         */
        public ArrayList<String> photoList;


        public GalleryAdapter(Context context, ArrayList<String> photoList) {
            this.context = context;
            this.photoList = photoList;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return this.photoList.size();
        }

        public String getItem(int position) {
            return this.photoList.get(position);
        }

        /**
         * The position doubles as the id, so ids shift whenever an earlier entry is removed.
         */
        public long getItemId(int position) {
            return position;
        }


        public View getView(final int index, View view, ViewGroup parent) {
            // A fresh row is inflated on every call and the recycled view is ignored, so each
            // row's listeners are tied only to its own index.
            view = layoutInflater.inflate(R.layout.item_gallery, parent, false);

            ImageView imgPhotoViewer = (ImageView) view.findViewById(R.id.imgPhotoViewer);
            final ImageView imgPhotoRemove = (ImageView) view.findViewById(R.id.imgPhotoRemove);
            // The remove icon opens the same two-step confirmation that clear-all uses.
            imgPhotoRemove.setImageDrawable(new IconDrawable(context, MaterialCommunityIcons.mdi_minus_circle).colorRes(R.color.red_500).sizeDp(50));

            // load image files ...
            Glide.with(context).load(new File(getItem(index))).into(imgPhotoViewer);


            imgPhotoRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The delete button starts disabled and grey, and turns red only while the
                    // checkbox is ticked.
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View confirmView = inflater.inflate(R.layout.item_confirm, null);
                    final CheckBox confirmCheckBox = (CheckBox) confirmView.findViewById(R.id.chbConfirm);
                    final RippleView btnConfirm = (RippleView) confirmView.findViewById(R.id.btnConfirm);
                    btnConfirm.setText(getString(R.string.delete_image));
                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Gallery.this, R.color.grey_300));


                    //---------------- Iconify View ------------------
                    Global.getFontManagerApp().markAsIconContainer(confirmView, Global.getTypefaceApp(Activity_Gallery.this));
                    //------------------------------------------------


                    final MaterialStyledDialog dialog = new MaterialStyledDialog(Activity_Gallery.this)
                            .setIcon(R.drawable.ic_geosurvey)
                            .setHeaderColor(R.color.alert_warning)
                            .setCancelable(true)
                            .withDialogAnimation(true, Duration.FAST)
                            .withDivider(true)
                            .setTitle(getResources().getString(R.string.app_alert))
                            .setDescription(getResources().getString(R.string.form_photo_remove_confirm))
                            .setCustomView(confirmView)
                            .setPositive(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                }
                            })
                            .build();
                    dialog.show();

                    confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                btnConfirm.setEnabled(true);
                                btnConfirm.setTextColor(ContextCompat.getColor(Activity_Gallery.this, R.color.red_500));
                            } else {
                                btnConfirm.setEnabled(false);
                                btnConfirm.setTextColor(ContextCompat.getColor(Activity_Gallery.this, R.color.grey_300));
                            }
                        }
                    });
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed first. Then the file is deleted only when it
                            // sits directly in _directoryTemp, and its entry is removed from the
                            // list.
                            dialog.dismiss();
                            File file = new File(photoList.get(index));
                            // Example: "<temp>/a.jpg" is deleted from disk, while a picked photo
                            // from another folder is only dropped from the list.
                            if (file.exists() && file.getParentFile().equals(new File(_directoryTemp))) { // only the form's own photos; picked ones stay
                                file.delete();
                            }
                            // Removing an entry shifts the later entries down by one.
                            // notifyDataSetChanged then rebuilds every row, so the captured
                            // indexes match the new positions.
                            photoList.remove(index);
                            notifyDataSetChanged();
                        }
                    });


                }
            });


            // Each row's image is loaded from its file path by Glide, and its remove icon is wired
            // to this position.
            return view;
        }
    }
}
