/*
 * Lets the user take between one and four photos with the system camera for a point whose latitude
 * and longitude arrive as extras of the launching intent. Accepted file paths live in _photoList,
 * which the GalleryAdapter rows share by reference and show in a ListView. Each capture first
 * records a new temp file path in _trackPhotoPathTemp and then launches the camera.
 * onActivityResult checks that same file and keeps it only if it is at most 1024 KB. The pending
 * path and the list are saved in onSaveInstanceState and restored in onCreate, so a capture
 * survives the activity being recreated. Finishing returns the coordinates plus a JSON array of
 * paths under RESULT_CODE. Leaving with photos, and removing a photo, each need a
 * checkbox-confirmed dialog, and both delete the files.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.clans.fab.FloatingActionButton;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_Capture extends Activity {

    //--------------------CONST--------------------//
    //parsing
    public static String KEY_LAT = "KEY_LAT";
    public static String KEY_LNG = "KEY_LNG";
    /**
     * The extra stored under this key is the toString of a JSONArray holding the absolute photo
     * paths, in capture order.
     */
    public static String KEY_OUTPUT_PHOTO = "KEY_OUTPUT_PHOTO";
    public static int REQUEST_CODE = 226;
    /**
     * Passed to setResult on success. It differs from RESULT_OK, so a caller must compare against
     * 128 to detect a finished capture.
     */
    public static int RESULT_CODE = 128;
    //-----------------INSTANCE VARIABLE------------//
    //gallery
    GalleryAdapter _galleryAdapter;
    ListView _lvCaptured;
    /**
     * Holds the absolute paths of accepted photos. GalleryAdapter keeps the same list object, so a
     * change made through either one shows in the other after notifyDataSetChanged.
     */
    ArrayList<String> _photoList;

    //camera
    String _trackPhotoPathTemp = "";
    /**
     * Identifies the camera request so onActivityResult can tell its result apart.
     */
    final int REQUEST_CODE_TRACK_PHOTO = 1325;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        //----------------toolbar----------------//

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.white).sizeDp(50));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no photos there is nothing to discard, so the screen closes at once.
                // Otherwise the confirmation in onCapturingExit decides whether files are deleted.
                if (_photoList.size()==0) finish();
                else onCapturingExit();
            }
        });

        ImageView imgNext = (ImageView) findViewById(R.id.imgNext);
        imgNext.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_forward).colorRes(R.color.white).sizeDp(50));
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advancing needs at least one accepted photo. The alert passes false, so the
                // screen stays open after OK.
                if (_photoList.size()==0) onAlert("Minimum number of images required is 1", R.color.alert_warning, false);
                else onCapturingDone();
            }
        });

        //---------------------------------------//
        //button
        FloatingActionButton fabCapturing = (FloatingActionButton)findViewById(R.id.fabCapturing);
        fabCapturing.setImageDrawable(new IconDrawable(this, MaterialIcons.md_camera_alt).colorRes(R.color.white).actionBarSize());
        fabCapturing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cap counts only accepted photos. With four in the list, the alert is shown
                // and the camera is never launched; with three, one more capture is allowed.
                if (_photoList.size() >= 4) {
                    onAlert("Maximum number of images required is 4", R.color.alert_warning, false);
                    return;
                }

                _trackPhotoPathTemp = "";

                // The path is fixed before launch because, when EXTRA_OUTPUT is given, the camera
                // writes to that URI and the result intent need not carry the path.
                // onActivityResult therefore relies on _trackPhotoPathTemp.
                File _file = new File(Global.pathDirTemp, Global.wizardUtils.getPhotoNow()+".jpg");
                _trackPhotoPathTemp = _file.getAbsolutePath();

                Intent _cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                // FileProvider only builds the content URI if a provider with the authority
                // package name plus ".MyFileProvider" is declared and covers Global.pathDirTemp.
                // Otherwise getUriForFile throws before the camera starts.
                _cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".MyFileProvider", _file));

                startActivityForResult(_cameraIntent, REQUEST_CODE_TRACK_PHOTO);

            }
        });

        //button
        RippleView btnCreate = (RippleView) findViewById(R.id.btnCreatePoint);
        btnCreate.setCompoundDrawables(null, new IconDrawable(this, MaterialCommunityIcons.mdi_message_text).colorRes(R.color.green_500).sizeDp(30), null, null);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_photoList.size()==0) onAlert("Minimum number of images required is 1", R.color.alert_warning, false);
                else onCapturingDone();
            }
        });
        //---------------------------------------//
        _photoList = new ArrayList<>();
        // The list is created before restoring and the adapter after it, so the adapter wraps the
        // restored paths. The pending path is restored too, so a camera result that arrives after
        // recreation still finds its file.
        if (savedInstanceState != null) { // recreated while the camera app was open
            _trackPhotoPathTemp = savedInstanceState.getString("_trackPhotoPathTemp", "");
            _photoList.addAll(savedInstanceState.getStringArrayList("_photoList"));
        }
        _lvCaptured = (ListView)findViewById(R.id.lvCaptured);
        // The adapter receives the same list object, not a copy, which is why the additions in
        // onActivityResult only need notifyDataSetChanged.
        _galleryAdapter = new GalleryAdapter(this, _photoList);
        _lvCaptured.setAdapter(_galleryAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the pending path matters when the activity is destroyed while the camera runs.
        // Without it, onActivityResult would check a file built from an empty path and report an
        // error.
        outState.putString("_trackPhotoPathTemp", _trackPhotoPathTemp);
        outState.putStringArrayList("_photoList", _photoList);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the toolbar back icon.
        if (_photoList.size()==0) finish();
        else onCapturingExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user cancelling the camera, is ignored and
        // the list is left unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TRACK_PHOTO://camera
                    //check the file was created
                    File _file = new File(_trackPhotoPathTemp);
                    if (_file.exists()){
                        // Integer division gives whole kilobytes. 1,048,576 bytes gives 1024 and
                        // is accepted; 1,572,864 bytes gives 1536, which is over 1024, so the file
                        // is deleted and never added.
                        long length = _file.length()/1024;
                        if (length>1024) {
                            onAlert("Image size is too large. Please reduce the camera resolution ! (max size = 1 MB)", R.color.alert_warning, false);
                            _file.delete();
                        } else {
                            _photoList.add(_trackPhotoPathTemp);
                            _galleryAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // The camera reported success but wrote no file at the recorded path, so
                        // nothing is added.
                        onAlert(Activity_Capture.this.getResources().getString(R.string.form_browser_photo_error), R.color.alert_warning, false);
                    }
                    break;
            }
        }
    }

    //--------------------------------------------------------------------------------------------//
    public void onAlert(String aMessage, int aColor, final boolean aFinished) {
        // Shows a non-cancelable alert with a single OK button in the given header colour. When
        // aFinished is true, pressing OK also closes the activity; every call in this class passes
        // false.
        MaterialStyledDialog dialogAlert = new MaterialStyledDialog(this).setIcon(R.drawable.ic_geosurvey).setCancelable(false);
        dialogAlert.withDialogAnimation(true, Duration.FAST).withDivider(true).setHeaderColor(aColor).setTitle(getResources().getString(R.string.app_alert)).setDescription(aMessage)
                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (aFinished) Activity_Capture.this.finish();
                    }
                })
                .build().show();
    }
    //--------------------------------------------------------------------------------------------//
    public void onCapturingDone(){
        // Builds the finish confirmation from the item_confirm layout. Its own confirm button
        // starts disabled and grey, and only the checkbox enables it. The dialog's positive button
        // is labelled cancel and only dismisses.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View viewDialog = layoutInflater.inflate(R.layout.item_confirm, null);
        final CheckBox chbConfirm = (CheckBox) viewDialog.findViewById(R.id.chbConfirm);

        final RippleView btnConfirm = (RippleView) viewDialog.findViewById(R.id.btnConfirm);
        btnConfirm.setText("Finish Capture");
        btnConfirm.setEnabled(false);
        btnConfirm.setTextColor(ContextCompat.getColor(this, R.color.grey_300));

        Global.fontManagerApp.markAsIconContainer(viewDialog, Global.typefaceApp);
        MaterialStyledDialog dialogBuilder = new MaterialStyledDialog(this).setIcon(R.drawable.ic_geosurvey).setHeaderColor(R.color.alert_warning);
        // The dialog is held in a final variable so the confirm button's listener, attached after
        // show, can dismiss it.
        final MaterialStyledDialog dialog = dialogBuilder.setCancelable(true).withDialogAnimation(true, Duration.FAST).withDivider(true)
                .setTitle(getResources().getString(R.string.app_confirm)).setDescription(getResources().getString(R.string.app_point_done_msg)).setCustomView(viewDialog)
                .setPositive(getResources().getString(R.string.app_cancel),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                .build().show();

        // Ticking enables the button and turns it red; unticking disables it and greys it again,
        // so the button can only act while the box is checked.
        chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Capture.this, R.color.red_500));
                } else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Capture.this, R.color.grey_300));
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The coordinates come from the intent that started this screen, and both extras
                // must be present before any result is built.
                Intent inInput = getIntent();
                if (inInput.hasExtra(KEY_LAT) && inInput.hasExtra(KEY_LNG)) {
                    JSONArray _listAttachments = new JSONArray();
                    // Paths are copied in list order, which is capture order minus any removed
                    // photos.
                    for (String _photoPath:_photoList) _listAttachments.put(_photoPath);

                    Intent _output = new Intent();
                    // The default of 0 is never used, because both extras were checked just above.
                    _output.putExtra(KEY_LAT, inInput.getDoubleExtra(KEY_LAT, 0));
                    _output.putExtra(KEY_LNG, inInput.getDoubleExtra(KEY_LNG, 0));
                    _output.putExtra(KEY_OUTPUT_PHOTO, _listAttachments.toString());

                    // The result is set before finish so the caller receives it. The photo files
                    // are kept, since the caller gets their paths.
                    setResult(RESULT_CODE, _output);
                    finish();
                } else {
                    // No result is set and the activity stays open, so the user can only leave
                    // through the back path.
                    onAlert("There is no data input coordinates for the point. Please exit and redo", R.color.alert_warning, false);
                }
            }
        });
    }
    //--------------------------------------------------------------------------------------------//
    public void onCapturingExit(){

        // Mirrors onCapturingDone with the same checkbox-gated button, but its confirm action
        // discards the photos instead of returning them.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View viewDialog = layoutInflater.inflate(R.layout.item_confirm, null);
        final CheckBox chbConfirm = (CheckBox) viewDialog.findViewById(R.id.chbConfirm);

        final RippleView btnConfirm = (RippleView) viewDialog.findViewById(R.id.btnConfirm);
        btnConfirm.setText("Back and discard");
        btnConfirm.setEnabled(false);
        btnConfirm.setTextColor(ContextCompat.getColor(this, R.color.grey_300));

        Global.fontManagerApp.markAsIconContainer(viewDialog, Global.typefaceApp);
        MaterialStyledDialog dialogBuilder = new MaterialStyledDialog(this).setIcon(R.drawable.ic_geosurvey).setHeaderColor(R.color.alert_warning);
        final MaterialStyledDialog dialog = dialogBuilder.setCancelable(true).withDialogAnimation(true, Duration.FAST).withDivider(true)
                .setTitle(getResources().getString(R.string.app_confirm)).setDescription(getResources().getString(R.string.app_point_exit_msg)).setCustomView(viewDialog)
                .setPositive(getResources().getString(R.string.app_cancel),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                .build().show();

        chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Capture.this, R.color.red_500));
                } else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Capture.this, R.color.grey_300));
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Every accepted file is deleted before closing, so abandoned photos do not remain
                // in the temp directory. No result is set, so the caller gets the default
                // cancelled result.
                for (String _photoPath:_photoList) {
                    File _file = new File(_photoPath);
                    if (_file.exists()) _file.delete();
                }
                finish();
            }
        });
    }

    //--------------------------------------------------------------------------------------------//
    public class GalleryAdapter extends BaseAdapter {
        Context context;
        public ArrayList<String> photoList;
        LayoutInflater layoutInflater;

        /**
         * Keeps the activity's list by reference rather than copying it, so getCount and getItem
         * always read the current paths.
         */
        public GalleryAdapter(Context context, ArrayList<String> photoList){
            this.context = context;
            this.photoList = photoList;
            this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public String getItem(int position) {
            return photoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift whenever a photo before them is
            // removed.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on each call, so each row's remove listener captures the
            // position it was built for.
            final View newView = layoutInflater.inflate(R.layout.item_gallery, viewGroup, false);

            ImageView photoViewer=(ImageView)newView.findViewById(R.id.imgPhotoViewer);
            ImageView photoRemove=(ImageView)newView.findViewById(R.id.imgPhotoRemove);
            photoRemove.setImageDrawable(new IconDrawable(context, MaterialCommunityIcons.mdi_minus_circle).colorRes(R.color.red_500).sizeDp(50));
            // Glide loads and decodes the image file off the main thread and fills the image view
            // when ready.
            Glide.with(context).load(new File(getItem(position))).into(photoViewer);
            photoRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The remove button opens the same checkbox-gated confirmation pattern as
                    // finish and exit, scoped to this one photo.
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View viewDialog = layoutInflater.inflate(R.layout.item_confirm, null);
                    final CheckBox chbConfirm = (CheckBox) viewDialog.findViewById(R.id.chbConfirm);

                    final RippleView btnConfirm = (RippleView) viewDialog.findViewById(R.id.btnConfirm);
                    btnConfirm.setText("Delete photo");
                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(ContextCompat.getColor(Activity_Capture.this, R.color.grey_300));

                    // This dialog takes its font manager and typeface from the FormWizard
                    // library's Global, not the app's own Global used elsewhere in this class.
                    com.velbedex.libs.FormWizard.Utility.Global.getFontManagerApp().markAsIconContainer(viewDialog, com.velbedex.libs.FormWizard.Utility.Global.getTypefaceApp(Activity_Capture.this));
                    MaterialStyledDialog dialogBuilder = new MaterialStyledDialog(Activity_Capture.this).setIcon(R.drawable.ic_geosurvey).setHeaderColor(R.color.alert_warning);

                    final MaterialStyledDialog dialog = dialogBuilder.setCancelable(true).withDialogAnimation(true, Duration.FAST).withDivider(true)
                            .setTitle(Activity_Capture.this.getResources().getString(R.string.app_alert)).setDescription(Activity_Capture.this.getResources().getString(R.string.form_photo_remove_confirm)).setCustomView(viewDialog)
                            .setPositive(Activity_Capture.this.getResources().getString(R.string.app_cancel),
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .build().show();

                    chbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                btnConfirm.setEnabled(true);
                                btnConfirm.setTextColor(ContextCompat.getColor(Activity_Capture.this, R.color.red_500));
                            } else {
                                btnConfirm.setEnabled(false);
                                btnConfirm.setTextColor(ContextCompat.getColor(Activity_Capture.this, R.color.grey_300));
                            }
                        }
                    });

                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The captured position is still valid because notifyDataSetChanged
                            // rebuilds every row. For example, with [a, b, c], removing position 1
                            // deletes b's file, leaves [a, c], and the redrawn row for c then
                            // holds position 1.
                            File _file = new File(photoList.get(position));
                            if (_file.exists()) _file.delete();
                            photoList.remove(position);
                            // Redrawing the list refreshes the count, the images and each row's
                            // captured position after the removal.
                            notifyDataSetChanged();
                        }
                    });

                }
            });
            return newView;
        }
    }
}
