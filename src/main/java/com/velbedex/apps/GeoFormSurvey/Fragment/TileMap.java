/*
 * Manages a list of offline MBTiles map layers. It loads the list from a JSON string in
 * preferences, shows it in a reorderable drag list, and writes it back each time the fragment
 * pauses. New layers come from a file picker activity, and each chosen path must open as a
 * read-only SQLite database and give bounds through MBTileProvider before it is put at the top.
 * The fragment and its inner adapter both use _layerList, where each entry pairs a row id with its
 * ObjectLayer, so ids must stay unique while the adapter runs in stable-id mode. A second button
 * only opens the download activity.
 */
package com.velbedex.apps.GeoFormSurvey.Fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.apps.GeoFormSurvey.Activity_Download;
import com.velbedex.apps.GeoFormSurvey.R;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Titles.MBTileProvider;
import com.velbedex.apps.GeoFormSurvey.Utility.Titles.ObjectLayer;
import com.velbedex.libs.FormWizard.Activity_File;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.velbedex.libs.FormWizard.Widget.RippleView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.shawnlin.preferencesmanager.PreferencesManager;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileMap extends Fragment {

    /**
     * Each pair holds a row id and its layer; onAddLayer inserts at index 0 and onSaveConfig
     * writes entries in list order, so the list order is the saved layer order.
     */
    ArrayList<Pair<Long, ObjectLayer>> _layerList;

    DragListView _layerListDragView;
    CustomLayerAdapter _customLayerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.option_offlinemap, container, false);

        // The saved layers must be read before the adapter is built, because the adapter is given
        // this list as its items.
        _layerList = onReadConfigLayers();
        // Passing false for dragOnLongPress means rows are dragged from the view with id
        // imgLayerMove, not by a long press anywhere on the row.
        _customLayerAdapter = new CustomLayerAdapter(_layerList, R.layout.layer_item, R.id.imgLayerMove, false);

        _layerListDragView = (DragListView) view.findViewById(R.id.lvLayerListDragView);
        _layerListDragView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // Only vertical dragging is allowed, which suits a single-column list where only the order
        // matters.
        _layerListDragView.setCanDragHorizontally(false);
        _layerListDragView.setLayoutManager(new LinearLayoutManager(getActivity()));
        _layerListDragView.setAdapter(_customLayerAdapter, true);
        // The drag preview is inflated from the same row layout and then restyled in
        // CustomDragItem.onBindDragView.
        _layerListDragView.setCustomDragItem(new CustomDragItem(getActivity(), R.layout.layer_item));

        RippleView btnOpenFile = (RippleView)view.findViewById(R.id.btnOpenFile);
        btnOpenFile.setCompoundDrawables(null,
                new IconDrawable(getActivity(), MaterialIcons.md_add).colorRes(R.color.green_500).sizeDp(30),
        null, null);
        btnOpenFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOpenFileMap();
            }
        });

        RippleView btnDownloadFile = (RippleView)view.findViewById(R.id.btnDownloadFile);
        btnDownloadFile.setCompoundDrawables(null,
                new IconDrawable(getActivity(), MaterialIcons.md_cloud_download).colorRes(R.color.blue_500).sizeDp(30),
                null, null);
        btnDownloadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Activity_Download.class);
                getActivity().startActivity(intent);
            }
        });

        Global.fontManagerApp.markAsIconContainer(view, Global.typefaceApp);
        return view;
    }

    @Override
    public void onPause() {
        // Saving before super.onPause persists additions, deletions, reordering and on/off toggles
        // whenever the fragment leaves the foreground.
        onSaveConfig();
        super.onPause();
    }

    /**
     * Adds one layer unless its path is already listed, giving it an id one above the largest id
     * in use so stable ids stay unique.
     */
    public void onAddLayer(String _path){
        long _id = 0;
        for (Pair<Long, ObjectLayer> obj: _layerList) {
            // A path already in the list ends the call with nothing added and no refresh.
            if(obj.second.path.equals(_path)){
                return;
            }
            // Example: with ids 0, 3 and 1, _id ends at 4; with an empty list the loop never runs
            // and the id is 0.
            _id = Math.max(_id, obj.first + 1);
        }

        File fileObj = new File(_path);
        ObjectLayer objLayer = new ObjectLayer();
        objLayer.setActive(true);
        objLayer.setName(fileObj.getName());
        objLayer.setPath(fileObj.getAbsolutePath());

        // Index 0 puts the new layer at the top, and notifyDataSetChanged rebinds every row, so
        // the alternating row backgrounds are redrawn too.
        _layerList.add(0, new Pair<>(_id, objLayer));
        _customLayerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the file picker with a title and the "mbtiles" type; its answer comes back through
     * onActivityResult under the same request code.
     */
    public void onOpenFileMap(){
        Intent intent = new Intent(getActivity(), Activity_File.class);
        intent.putExtra("KEY_TITLE", getContext().getString(R.string.open_offline_map));
        intent.putExtra("KEY_TYPE", "mbtiles");
        startActivityForResult(intent, Activity_File.REQUEST_CODE_INPUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from this picker that carry the picker's output code are handled; a null
        // intent is ignored.
        if(requestCode == Activity_File.REQUEST_CODE_INPUT && resultCode == Activity_File.REQUEST_CODE_OUTPUT && data != null){
            ArrayList<String> listResult = data.getStringArrayListExtra("KEY_OUTPUT");
            // Each picked path is handled on its own, so one bad file shows its own dialog and
            // does not stop the rest.
            for(String _path : listResult){
                // The cheap SQLite open check runs first; a file that passes it but then fails in
                // MBTileProvider gets a dialog that adds the exception message.
                if(onCheckMapFile(_path)){
                    try {
                        // Reading the bounds validates the MBTiles metadata before the layer is added
                        MBTileProvider mbtProvider = new MBTileProvider(_path);
                        mbtProvider.getBounds();
                        // A path already listed is skipped here without any message, because
                        // onAddLayer returns early.
                        onAddLayer(_path);
                    }catch (Exception exp){
                        new MaterialStyledDialog(getActivity())
                                .setIcon(R.drawable.ic_geosurvey)
                                .setCancelable(false)
                                .withDialogAnimation(true, Duration.FAST)
                                .withDivider(true)
                                .setHeaderColor(R.color.alert_danger)
                                .setTitle(getResources().getString(R.string.app_alert))
                                .setDescription(getResources().getString(R.string.err_format) + "\n\n\"" + _path + "\"\n" + exp.getMessage())
                                .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .build()
                                .show();
                    }
                }
                else{
                    // This dialog is for files that do not open as SQLite at all, so it shows only
                    // the path.
                    new MaterialStyledDialog(getActivity())
                            .setIcon(R.drawable.ic_geosurvey)
                            .setCancelable(false)
                            .withDialogAnimation(true, Duration.FAST)
                            .withDivider(true)
                            .setHeaderColor(R.color.alert_danger)
                            .setTitle(getResources().getString(R.string.app_alert))
                            .setDescription(getResources().getString(R.string.err_format) + "\n\n\"" + _path + "\"")
                            .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .build()
                            .show();
                }
            }
        }
    }

    public void onSaveConfig(){
        // Row ids are not written here; onReadConfigLayers rebuilds them from each entry's array
        // index.
        JSONArray jsonArrayLayer = new JSONArray();
        for (Pair<Long, ObjectLayer> obj: _layerList) {
            jsonArrayLayer.put(obj.second.toJSON());
        }
        // This key must match the one read in onReadConfigLayers, or saved layers are lost on the
        // next start.
        PreferencesManager.putString("PRE_KEY_OFFLINE_MAP", jsonArrayLayer.toString());
    }

    /**
     * Returns true only if the path opens as a read-only SQLite database, and closes it right
     * away; any exception gives false. It does not check for MBTiles tables.
     */
    public boolean onCheckMapFile(String _path){
        try {
            SQLiteDatabase target_db;
            target_db = SQLiteDatabase.openDatabase(_path, null, SQLiteDatabase.OPEN_READONLY);
            if (target_db != null) {
                target_db.close();
                return true;
            }
        }catch (Exception exp) {
            return false;
        }
        // Reached only if openDatabase returns null without throwing.
        return false;
    }
    /******************************************************************************
     * LOAD CONFIG
     ******************************************************************************/
    public ArrayList<Pair<Long, ObjectLayer>> onReadConfigLayers(){
        // Ids are assigned as positions 0 to n-1, so they start unique and onAddLayer goes on from
        // the largest.
        ArrayList<Pair<Long, ObjectLayer>> layerList = new ArrayList<>();

        try {
            // A missing preference falls back to "[]", which gives an empty list.
            JSONArray jsonArrayLayer = new JSONArray(PreferencesManager.getString("PRE_KEY_OFFLINE_MAP", "[]"));
            for (int i = 0; i < jsonArrayLayer.length(); i++) {
                JSONObject layerLine = jsonArrayLayer.getJSONObject(i);
                ObjectLayer layerObj = new ObjectLayer();
                // Every entry needs the active, name and path keys. A missing key or a bad array
                // throws JSONException, which ends the loop, so layers read before the fault are
                // kept and later ones are dropped.
                layerObj.setActive(layerLine.getBoolean(ObjectLayer.KEY_LAYER_ACTIVE));
                layerObj.setName(layerLine.getString(ObjectLayer.KEY_LAYER_NAME));
                layerObj.setPath(layerLine.getString(ObjectLayer.KEY_LAYER_PATH));
                layerList.add(new Pair<>((long)i, layerObj));
            }
        }catch (JSONException exp){
        }
        return layerList;
    }

    /**
     * Styles the floating copy of a row during a drag so it shows only the icon and the name.
     */
    public class CustomDragItem extends DragItem {

        /**
         * One icon drawable is shared by every drag view this item binds.
         */
        IconDrawable icLayer = new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_map)
                .colorRes(R.color.white).sizeDp(50);

        public CustomDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {

            TextView txtLayerName     = (TextView)dragView.findViewById(R.id.txtLayerName);
            // Copies the clicked row's name, upper-cased, so the moving copy shows which layer is
            // being dragged.
            txtLayerName.setText(((TextView)clickedView.findViewById(R.id.txtLayerName)).getText().toString().toUpperCase());
            txtLayerName.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_500));
            txtLayerName.setTypeface(Global.typefaceAppThin);

            ImageView imgLayerIcon     = (ImageView)dragView.findViewById(R.id.imgLayerIcon);
            imgLayerIcon.setImageDrawable(icLayer);
            imgLayerIcon.setBackgroundResource(R.drawable.ic_circle_red);

            TextView txtLayerInfo     = (TextView)dragView.findViewById(R.id.txtLayerInfo);
            // Info text and all row controls are hidden on the drag copy, leaving just the icon
            // and name.
            txtLayerInfo.setVisibility(View.GONE);

            ImageView imgLayerOnOff     = (ImageView)dragView.findViewById(R.id.imgLayerOnOff);
            imgLayerOnOff.setVisibility(View.GONE);

            ImageView imgLayerBound     = (ImageView)dragView.findViewById(R.id.imgLayerBound);
            imgLayerBound.setVisibility(View.GONE);

            ImageView imgLayerMove     = (ImageView)dragView.findViewById(R.id.imgLayerMove);
            imgLayerMove.setVisibility(View.GONE);

            ImageView imgLayerDelete     = (ImageView)dragView.findViewById(R.id.imgLayerDelete);
            imgLayerDelete.setVisibility(View.GONE);

            dragView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green_50));
            // The 0.8 alpha lets the rows underneath show through while dragging.
            dragView.setAlpha(0.8f);
        }
    }

    /**
     * Binds each layer to a row with name, path status, an on/off toggle, a delete button and a
     * drag handle, and reports each pair's first value as the row id.
     */
    public class CustomLayerAdapter extends DragItemAdapter<Pair<Long, ObjectLayer>, CustomLayerAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;

        /**
         * Icons are built once in the constructor and shared by every row, rather than on each
         * bind.
         */
        IconDrawable icMove;
        IconDrawable icLayer;
        IconDrawable icOn;
        IconDrawable icOff;
        IconDrawable icDelete;

        public CustomLayerAdapter(ArrayList<Pair<Long, ObjectLayer>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;

            icMove = new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_drag_vertical)
                    .colorRes(R.color.green_500).sizeDp(50);

            icLayer = new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_map)
                    .colorRes(R.color.white).sizeDp(50);

            icOn = new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_eye)
                    .colorRes(R.color.green_500).sizeDp(50);

            icOff = new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_eye_off)
                    .colorRes(R.color.red_500).sizeDp(50);

            icDelete = new IconDrawable(getActivity(), MaterialCustomIcons.mdi_custom_delete_forever)
                    .colorRes(R.color.red_500).sizeDp(50);

            // Stable ids come from getItemId, so every pair's first value must be unique in the
            // list.
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(mLayoutId, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Position indexes mItemList, the adapter's own item list.
            ObjectLayer objectLayer = mItemList.get(position).second;

            holder.txtLayerName.setText(objectLayer.name);
            holder.imgLayerMove.setImageDrawable(icMove);
            holder.imgLayerIcon.setImageDrawable(icLayer);

            // The bound button is hidden in every row of this list.
            holder.imgLayerBound.setVisibility(View.GONE);
            holder.imgLayerDelete.setImageDrawable(icDelete);
            // A new listener is set on each bind; holder.getAdapterPosition is read only when
            // removal is confirmed, so it refers to the row's position at that moment.
            holder.imgLayerDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MaterialStyledDialog(getActivity())
                            .setIcon(R.drawable.ic_geosurvey)
                            .setCancelable(false)
                            .withDialogAnimation(true, Duration.FAST)
                            .withDivider(true)
                            .setHeaderColor(R.color.alert_warning)
                            .setTitle(getResources().getString(R.string.app_alert))
                            .setDescription(getResources().getString(R.string.option_remove_selected))
                            .setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositive(getResources().getString(R.string.option_remove), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    _layerList.remove(holder.getAdapterPosition());
                                    notifyDataSetChanged();
                                }
                            })
                            .build()
                            .show();
                }
            });

            // The toggle changes the ObjectLayer in place and swaps only this row's icon without a
            // rebind; the change is saved on the next onPause.
            holder.imgLayerOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(objectLayer.isActive()){
                        objectLayer.setActive(false);
                        holder.imgLayerOnOff.setImageDrawable(icOff);
                    }
                    else{
                        objectLayer.setActive(true);
                        holder.imgLayerOnOff.setImageDrawable(icOn);
                    }
                }
            });

            // The icon is set from the stored state on every bind, because a recycled holder still
            // shows the previous row's drawable.
            if(objectLayer.isActive()){
                holder.imgLayerOnOff.setImageDrawable(icOn);
            }
            else{
                holder.imgLayerOnOff.setImageDrawable(icOff);
            }

            // The info line shows the path in grey when the file exists and opens as SQLite;
            // otherwise red text gives one message for a missing file and another for a file that
            // fails the check. The check opens the database on every bind.
            File file = new File(objectLayer.path);
            if(file.exists()) {
                if (onCheckMapFile(objectLayer.path)) {
                    holder.txtLayerInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));
                    holder.txtLayerInfo.setText(objectLayer.path);
                } else {
                    holder.txtLayerInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_500));
                    holder.txtLayerInfo.setText("Tệp tin đã lỗi định dạng");
                }
            }
            else{
                holder.txtLayerInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_500));
                holder.txtLayerInfo.setText("Tệp tin đã không tồn tại");
            }

            // Rows alternate backgrounds by position: positions 0, 2, 4 use ic_item_list_2 and 1,
            // 3 use ic_item_list_1.
            if (position % 2 == 0){
                holder.itemView.setBackgroundResource(R.drawable.ic_item_list_2);
            }
            else{
                holder.itemView.setBackgroundResource(R.drawable.ic_item_list_1);
            }
        }

        @Override
        public long getItemId(int position) {
            // Returns the stored id, not the position, so a row keeps its id while it is dragged
            // to a new place.
            return mItemList.get(position).first;
        }

        public class ViewHolder extends DragItemAdapter.ViewHolder {

            public TextView txtLayerName;
            public TextView txtLayerInfo;

            public ImageView imgLayerOnOff;
            public ImageView imgLayerBound;
            public ImageView imgLayerMove;
            public ImageView imgLayerIcon;
            public ImageView imgLayerDelete;

            public ViewHolder(final View itemView) {
                // Passing mGrabHandleId makes the imgLayerMove view the drag handle for this row.
                super(itemView, mGrabHandleId);

                Global.fontManagerApp.markAsIconContainer(itemView, Global.typefaceApp);

                // Child views are looked up once per holder and reused on every later bind.
                txtLayerName = (TextView) itemView.findViewById(R.id.txtLayerName);
                txtLayerInfo = (TextView) itemView.findViewById(R.id.txtLayerInfo);

                imgLayerOnOff = (ImageView) itemView.findViewById(R.id.imgLayerOnOff);
                imgLayerBound = (ImageView) itemView.findViewById(R.id.imgLayerBound);
                imgLayerMove = (ImageView) itemView.findViewById(R.id.imgLayerMove);
                imgLayerIcon = (ImageView) itemView.findViewById(R.id.imgLayerIcon);
                imgLayerDelete = (ImageView) itemView.findViewById(R.id.imgLayerDelete);
            }

            @Override
            public void onItemClicked(View view) {
            }

            @Override
            public boolean onItemLongClicked(View view) {
                // Returns true so a long press counts as handled, with no further action.
                return true;
            }
        }

    }
}
