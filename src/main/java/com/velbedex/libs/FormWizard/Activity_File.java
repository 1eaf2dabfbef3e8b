/*
 * Lets the user pick files from device storage, optionally limited to one extension, and returns
 * the chosen paths. onCreate builds the toolbar and starts ScanMapFile. Its background step walks
 * three storage roots into _itemFiles and drops entries with a repeated name and size. Its
 * UI-thread step either warns that nothing was found or binds the list to AdapterFile. Row
 * checkboxes write into each ItemFile's selected flag. The Done button reads those flags through
 * getFileSelected and returns the paths.
 */
package com.velbedex.libs.FormWizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomModule;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.joanzapata.iconify.fonts.MaterialModule;

import java.io.File;
import java.util.ArrayList;

public class Activity_File extends Activity implements View.OnClickListener{
    /**
     * Callers pass a title and an extension under KEY_TITLE and KEY_TYPE. Selected paths come back
     * as a string list under KEY_OUTPUT with result code 2222.
     */
    public static final int REQUEST_CODE_INPUT = 1111;
    public static final int REQUEST_CODE_OUTPUT = 2222;
    public static final String REQUEST_KEY_TYPE = "KEY_TYPE";
    public static final String REQUEST_KEY_TITLE = "KEY_TITLE";
    public static final String REQUEST_KEY_OUTPUT = "KEY_OUTPUT";

    AdapterFile _adapterFile;
    /**
     * Replaced by each scan on the worker thread, then read on the UI thread in onPostExecute and
     * shared by reference with the adapter.
     */
    ArrayList<ItemFile> _itemFiles;
    ListView _lvFiles;
    /**
     * Stays null when no extras are passed, and checkExtension then accepts every file.
     */
    String typeFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);

        // The icon font modules are registered before any IconDrawable below is built from their
        // icons.
        Iconify.with(new MaterialModule()).with(new MaterialCommunityModule()).with(new MaterialCustomModule());
        Global.getFontManagerApp().markAsIconContainer(getWindow().getDecorView().getRootView(), Global.getTypefaceApp(this));

        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.white).sizeDp(50));
        imgBack.setOnClickListener(this);

        ImageView imgRescan = findViewById(R.id.imgRescan);
        imgRescan.setImageDrawable(new IconDrawable(this, MaterialIcons.md_refresh).colorRes(R.color.white).sizeDp(50));
        imgRescan.setOnClickListener(this);

        ((TextView)findViewById(R.id.txtTitle)).setText("File Manager");

        // Title and filter are taken only when extras exist. Otherwise the "File Manager" title
        // and a null filter remain.
        if(getIntent().getExtras() != null){
            ((TextView)findViewById(R.id.txtTitle)).setText(getIntent().getExtras().getString(REQUEST_KEY_TITLE));
            typeFilter = getIntent().getExtras().getString(REQUEST_KEY_TYPE);
        }

        RippleView btnDone = findViewById(R.id.btnDone);
        btnDone.setCompoundDrawables(null, new IconDrawable(this, MaterialCustomIcons.mdi_custom_check_circle).colorRes(R.color.green_500).sizeDp(30), null, null);
        btnDone.setOnClickListener(this);

        _lvFiles = findViewById(R.id.lvFiles);
        // Scanning starts as soon as the screen is created, and the rescan button repeats it.
        new ScanMapFile().execute();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imgBack)
            finish();
        else if(view.getId() == R.id.imgRescan)
            new ScanMapFile().execute();
        else if(view.getId() == R.id.btnDone){
            // The adapter stays null until a scan finds at least one file, so Done then just
            // closes the screen.
            if(_adapterFile != null){
                ArrayList<String> selections = new ArrayList<>();
                for(ItemFile entry : _adapterFile.getFileSelected()){
                    selections.add(entry.getPath());
                }

                // A result is set only when something is checked. With no selection the activity
                // finishes without a result of its own.
                if(selections.size() > 0){
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(REQUEST_KEY_OUTPUT, selections);
                    setResult(REQUEST_CODE_OUTPUT, intent);
                }
            }

            finish();
        }
    }

    /**
     * Depth-first walk that adds matching, not-yet-listed files to _itemFiles. Missing or
     * unreadable folders are skipped entirely.
     */
    public void scanFileWithExtension(String pExt, File pRoot) {
        if (pRoot.exists() && pRoot.canRead()) {
            File[] children = pRoot.listFiles();
            // listFiles returns null when the directory cannot be listed, so the walk ends here
            // for that branch.
            if (children == null) {
                return;
            }
            for (File file : children) {
                if (file.isDirectory()) {
                    scanFileWithExtension(pExt, file);
                } else {
                    if(checkExtension(pExt,file)){
                        // The three scan roots can lead to the same files through different paths,
                        // so a file is added only if no listed file has the same name and size.
                        if(checkMapFile(file, _itemFiles)){
                            ItemFile itemFile = new ItemFile(false, file.getAbsolutePath(), file.getName());
                            _itemFiles.add(itemFile);
                        }
                    }
                }
            }
        }
    }

    // Returns false when a file with the same name and size is already listed
    public boolean checkMapFile(File fileCheck, ArrayList<ItemFile> iFiles){
        boolean checkIsMap = true;
        for(ItemFile itemFile : iFiles){
            // Example: a listed "Area.map" of 2048 bytes causes "area.MAP" of 2048 bytes elsewhere
            // to be rejected, because the names are compared in lower case. A same-named file of
            // 4096 bytes is still added.
            if(fileCheck.length() == (new File(itemFile.getPath()).length()) &&
                    fileCheck.getName().toLowerCase().equals(new File(itemFile.getPath()).getName().toLowerCase())){
                checkIsMap = false;
                break;
            }
        }

        return checkIsMap;
    }

    public boolean checkExtension(String pExt,File file){
        boolean checkOk = false;
        String fullPath = file.getAbsolutePath();
        // The extension is everything after the last dot in the full path, so "/a/b.MAP" gives
        // "MAP". Without a dot, lastIndexOf is -1 and the whole path is used. A dot only in a
        // folder name, as in "/d.v2/readme", gives "v2/readme".
        String ext = fullPath.substring(fullPath.lastIndexOf(".") + 1);

        if (pExt == null || pExt.toLowerCase().equals(ext.toLowerCase())) { // no type asked: every file
            checkOk = true;
        }

        return checkOk;
    }

    /**
     * Shows each ItemFile with its name, path, icon and checkbox. It uses the very list the scan
     * filled, so checkbox changes land in those objects.
     */
    public class AdapterFile extends BaseAdapter{
        Context context;
        LayoutInflater layoutInflater;
        ArrayList<ItemFile> fileItems;

        IconDrawable icMap;
        public AdapterFile(Context context, ArrayList<ItemFile> fileItems){
            this.context = context;
            layoutInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.fileItems = fileItems;

            // One drawable instance is created here and set on every row.
            icMap = new IconDrawable(context, MaterialCommunityIcons.mdi_map).colorRes(R.color.white).sizeDp(50);
        }

        @Override
        public int getCount() {
            return fileItems.size();
        }

        @Override
        public Object getItem(int i) {
            return fileItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public ItemFile getItemFile(int i){
            return fileItems.get(i);
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and convertView is not reused. The checked
            // state therefore comes only from ItemFile each time a row is drawn.
            @SuppressLint("ViewHolder")
            View mView = layoutInflater.inflate(R.layout.item_file, viewGroup, false);
            final ItemFile itemFile = getItemFile(i);

            ((TextView)mView.findViewById(R.id.txtFileName)).setText(itemFile.getName());
            ((TextView)mView.findViewById(R.id.txtFilePath)).setText(itemFile.getPath());

            AnimCheckBox chbSelected = mView.findViewById(R.id.chbSelected);
            chbSelected.setChecked(itemFile.isSelected());
            // Writes the checkbox state straight into the item, so selections persist when rows
            // scroll off and are redrawn.
            chbSelected.setOnCheckedChangeListener(new AnimCheckBox.OnCheckedChangeListener() {
                @Override
                public void onChange(boolean isChecked) {
                    itemFile.setSelected(isChecked);
                }
            });

            ((ImageView)mView.findViewById(R.id.imgFileIcon)).setImageDrawable(icMap);

            // Even positions use ic_item_list_2 and odd positions use ic_item_list_1, which
            // alternates the row backgrounds.
            if(i % 2 == 0)
                mView.setBackgroundResource(R.drawable.ic_item_list_2);
            else
                mView.setBackgroundResource(R.drawable.ic_item_list_1);

            Global.getFontManagerApp().markAsIconContainer(mView,Global.getTypefaceApp(context));
            return mView;
        }

        /**
         * Returns the checked items in list order. The list is empty when nothing is checked.
         */
        public ArrayList<ItemFile> getFileSelected(){
            ArrayList<ItemFile> items = new ArrayList<>();

            for(ItemFile entry : fileItems){
                if(entry.isSelected())
                    items.add(entry);
            }

            return items;
        }
    }

    public class ItemFile{
        boolean selected;
        String path, name;

        public ItemFile(boolean selected, String path, String name) {
            this.selected = selected;
            this.path = path;
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Shows a non-cancelable progress dialog, scans off the UI thread, then dismisses it and shows
     * either the results or a warning.
     */
    public class ScanMapFile extends AsyncTask<Void, Void, Void> {
        MaterialStyledDialog dialog;

        @Override
        protected Void doInBackground(Void... voids) {
            // Each scan starts a new list. The previous adapter keeps its old list until
            // onPostExecute attaches a new adapter.
            _itemFiles = new ArrayList<>();

            // The three roots are scanned in this order into the same list, and checkMapFile drops
            // files already reached through an earlier root.
            scanFileWithExtension(typeFilter, new File("/sdcard/"));
            scanFileWithExtension(typeFilter, new File("/storage/"));
            scanFileWithExtension(typeFilter, Environment.getExternalStorageDirectory().getParentFile());

            return null;
        }

        @Override
        protected void onPreExecute() {
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View viewDialog = layoutInflater.inflate(R.layout.dialog_scanning, null);
            dialog = new MaterialStyledDialog(Activity_File.this).setIcon(R.drawable.ic_geosurvey)
                    .setCancelable(false)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setHeaderColor(R.color.alert_success)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription(getResources().getString(R.string.scan_msg))
                    .setCustomView(viewDialog)
                    .build();
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dialog.dismiss();

            // When nothing is found, only a warning is shown and the adapter from any earlier scan
            // stays attached.
            if(_itemFiles.size() == 0) {
                new MaterialStyledDialog(Activity_File.this).setIcon(R.drawable.ic_geosurvey)
                        .setCancelable(true)
                        .withDialogAnimation(true, Duration.FAST)
                        .withDivider(true)
                        .setHeaderColor(R.color.alert_warning)
                        .setTitle(getResources().getString(R.string.app_alert))
                        .setDescription(getResources().getString(R.string.scan_result_zezo))
                        .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .build().show();
            } else {
                _adapterFile = new AdapterFile(Activity_File.this, _itemFiles);
                _lvFiles.setAdapter(_adapterFile);
            }
        }
    }
}
