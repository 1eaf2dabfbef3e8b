/*
 * Shows the offline map layers, stored as a JSON array under PRE_KEY_OFFLINE_MAP, in a dialog.
 * There the user can reorder them by dragging, switch each one on or off, and ask the host to zoom
 * to a layer's extent. onCreateView reads the layers through onReadConfigLayers into _layerList
 * and gives that list to CustomLayerAdapter, whose rows change the ObjectLayer objects in place.
 * Nothing is written while the dialog is open. When it closes, onDismiss calls onSaveConfig to
 * store _layerList back as JSON and then tells the host through OnLayerManager.onLayerChange. The
 * host activity is expected to implement OnLayerManager, and it is picked up when the fragment
 * attaches.
 */
package com.velbedex.apps.GeoFormSurvey.Fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velbedex.apps.GeoFormSurvey.R;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Titles.MBTileProvider;
import com.velbedex.apps.GeoFormSurvey.Utility.Titles.ObjectLayer;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.google.android.gms.maps.model.LatLngBounds;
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

public class LayerManager extends DialogFragment {

    DragListView _layerListDragView;
    /**
     * Each layer is paired with an id taken from its index at load time, and the adapter uses that
     * id as its stable id.
     */
    ArrayList<Pair<Long, ObjectLayer>> _layerList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView			    = inflater.inflate(R.layout.layer_manager, container, false);

        // The title must be removed before the dialog gets its content, which is why this runs
        // inside onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A tap outside closes the dialog, and that path still goes through onDismiss, so the
        // layers are still saved.
        getDialog().setCanceledOnTouchOutside(true);

        ImageView imageViewTitleClose                	        = (ImageView) rootView.findViewById(R.id.imgTitleClose);
        imageViewTitleClose.setImageDrawable(new IconDrawable( getActivity(), MaterialIcons.md_close).colorRes(R.color.white).sizeDp(50));
        imageViewTitleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getDialog().dismiss();

            }
        });

        ImageView imageViewTitleIcon                	        = (ImageView) rootView.findViewById(R.id.imgTitleIcon);
        imageViewTitleIcon.setImageDrawable(new IconDrawable( getActivity(), MaterialCustomIcons.mdi_custom_map_layers).colorRes(R.color.white).sizeDp(50));


        _layerList                                              = onReadConfigLayers();

        _layerListDragView                                      = (DragListView) rootView.findViewById(R.id.layerListDragView);
        _layerListDragView.getRecyclerView().setVerticalScrollBarEnabled(true);
        _layerListDragView.setCanDragHorizontally(false);

        _layerListDragView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The move icon is the grab handle and dragOnLongPress is false, so a drag starts from a
        // touch on that icon rather than from a long press on the row.
        _layerListDragView.setAdapter(new CustomLayerAdapter(_layerList, R.layout.layer_item, R.id.imgLayerMove, false), true);

        // The view drawn under the finger while dragging comes from CustomDragItem.
        _layerListDragView.setCustomDragItem(new CustomDragItem(getActivity(), R.layout.layer_item));

        Global.fontManagerApp.markAsIconContainer(rootView, Global.typefaceApp);

        return rootView;
    }

    @Override
    public void onResume() {

        final int width     = ViewGroup.LayoutParams.MATCH_PARENT;
        final int height    = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Stretches the dialog window to the full width, sizes its height to the content and
        // centres it on screen.
        final ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width                        = width;
        params.height                       = height;

        final Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        window.setAttributes((WindowManager.LayoutParams) params);

        super.onResume();
    }

    // Callbacks implemented by the host activity
    public interface OnLayerManager {
        void onLayerChange();
        /**
         * The adapter here always passes zoom level 0, and it passes bounds as null when they
         * could not be read from the file.
         */
        void onLayerZoom  (LatLngBounds boundary, int zoomLevel);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // From Android M on, the framework calls onAttach(Context), which already sets the
        // listener. The version check stops it being set twice, since older versions call only
        // this overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    public void onAttachToContext(Context context) {
        try {

            // If the context does not implement OnLayerManager, the cast throws, the exception is
            // ignored, and onLayerManager stays as it was.
            onLayerManager = (OnLayerManager) context;

        } catch (ClassCastException e) { }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment has left its activity.
        onLayerManager = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Saves before notifying, so by the time onLayerChange runs the preference already holds
        // the current list.
        onSaveConfig();
        onLayerManager.onLayerChange();
        super.onDismiss(dialog);

    }

    private OnLayerManager onLayerManager;

    /**
     * Returns true only if the path opens as a SQLite database in read-only mode, and the database
     * is closed at once. Any exception, such as one from a missing or non-database file, gives
     * false.
     */
    public boolean onCheckMapFile(String filePath) {

        try {

            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(filePath,null, SQLiteDatabase.OPEN_READONLY);
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
                return true;
            }


        } catch (Exception ex) {
            return false;
        }

        return false;
    }

    /**
     * Builds the layer list from the stored JSON. The "[]" default means an absent preference
     * gives an empty list, and a value that is not a JSON array also gives an empty list. Each
     * entry needs the active, name and path keys. The first entry missing one throws, and the
     * layers parsed before it are returned. For example, with three entries where the third has no
     * path, two layers come back with ids 0 and 1.
     */
    public ArrayList<Pair<Long, ObjectLayer>> onReadConfigLayers() {

        ArrayList<Pair<Long, ObjectLayer>> layerList = new ArrayList<>();

        try {

            JSONArray jsonArray = new JSONArray(PreferencesManager.getString("PRE_KEY_OFFLINE_MAP", "[]"));
            for (int i=0; i<jsonArray.length(); i++) {

                JSONObject jsonObject   = jsonArray.getJSONObject(i);

                ObjectLayer objectLayer = new ObjectLayer();
                objectLayer.setActive   (jsonObject.getBoolean(ObjectLayer.KEY_LAYER_ACTIVE));
                objectLayer.setName     (jsonObject.getString(ObjectLayer.KEY_LAYER_NAME));
                objectLayer.setPath     (jsonObject.getString(ObjectLayer.KEY_LAYER_PATH));

                // The index becomes the id, so ids are unique within one load and stay with each
                // layer while it is dragged.
                layerList.add(new Pair<Long, ObjectLayer>((long) i, objectLayer));

            }

            return layerList;

        } catch (JSONException ex) {
            return layerList;
        }

    }

    /**
     * Writes the layers in the order they sit in _layerList, each in its toJSON form, and replaces
     * the whole stored array.
     */
    public void onSaveConfig() {

        JSONArray jsonArray = new JSONArray();

        for (Pair<Long, ObjectLayer> layerItem : _layerList) { jsonArray.put(layerItem.second.toJSON()); }
        PreferencesManager.putString("PRE_KEY_OFFLINE_MAP", jsonArray.toString());

    }

    /**
     * Binds each layer to a row with a drag handle, an on/off toggle, a zoom-to-extent button and
     * a status line. The toggle changes the ObjectLayer held in the list itself, and that is the
     * object onSaveConfig later serialises.
     */
    public class CustomLayerAdapter extends DragItemAdapter<Pair<Long, ObjectLayer>, CustomLayerAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;
        IconDrawable icMove, icLayer, icBound, icOn, icOff;

        public CustomLayerAdapter(ArrayList<Pair<Long, ObjectLayer>> layerList, int layoutId, int grabHandleId, boolean dragOnLongPress) {

            super(dragOnLongPress);

            mLayoutId                   = layoutId;
            mGrabHandleId               = grabHandleId;
            icMove                      = new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_drag_vertical).colorRes(R.color.green_500).sizeDp(50);

            icLayer                     = new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_map).colorRes(R.color.white).sizeDp(50);
            icBound                     = new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_selection).colorRes(R.color.blue_500).sizeDp(50);
            icOn                        = new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_eye).colorRes(R.color.green_500).sizeDp(50);
            icOff                       = new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_eye_off).colorRes(R.color.red_500).sizeDp(50);

            // Stable ids come from each pair's first value through getItemId. They are switched on
            // here, before the adapter is given to the list.
            setHasStableIds(true);
            setItemList(layerList);

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view                   = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);

            return new ViewHolder(view);

        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            super.onBindViewHolder(holder, position);

            // item is the ObjectLayer object held in the list, so the listeners below change that
            // object directly.
            final ObjectLayer item      = mItemList.get(position).second;

            holder.txtLayerName.setText (item.name);
            // The delete button in the row layout is always hidden, so layers cannot be removed in
            // this dialog.
            holder.imgLayerDelete.setVisibility(View.GONE);

            holder.imgLayerBound.setImageDrawable(icBound);
            holder.imgLayerBound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If reading the bounds from the file throws, bounds stays null and the host
                    // is still called with it at zoom level 0.
                    LatLngBounds bounds = null;
                    try {
                        bounds = new MBTileProvider(item.path).getBounds();
                    } catch (Exception ex) {
                    }
                    onLayerManager.onLayerZoom(bounds, 0);
                }
            });
            holder.imgLayerMove.setImageDrawable(icMove);

            holder.imgLayerIcon.setImageDrawable(icLayer);

            holder.imgLayerOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flips the layer's active flag and swaps the eye icon to match. The flag is
                    // stored only when the dialog is dismissed.
                    if (item.isActive()) {
                        item.setActive(false);
                        holder.imgLayerOnOff.setImageDrawable(icOff);
                    } else {
                        item.setActive(true);
                        holder.imgLayerOnOff.setImageDrawable(icOn);
                    }

                }
            });

            // Sets the icon from the current flag on every bind, because a recycled holder may
            // still show another layer's icon.
            if (item.isActive()) { holder.imgLayerOnOff.setImageDrawable(icOn); } else { holder.imgLayerOnOff.setImageDrawable(icOff); }

            // The status line shows the path in grey when the file exists and opens as a database.
            // It shows one red message when the file exists but fails to open, and a different red
            // message when the file is missing.
            if (new File(item.path).exists()) {

                if (onCheckMapFile(item.path)) {
                    holder.txtLayerInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));
                    holder.txtLayerInfo.setText(item.path);
                } else {

                    holder.txtLayerInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_500));
                    holder.txtLayerInfo.setText("Tệp tin đã lỗi định dạng");

                }
            } else {

                holder.txtLayerInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_500));
                holder.txtLayerInfo.setText("Tệp tin đã không tồn tại");

            }



            // The stripes follow the bound position, so after a drag the background reflects the
            // row's new place.
            if(position % 2 == 0) { holder.itemView.setBackgroundResource(R.drawable.ic_item_list_2); } else { holder.itemView.setBackgroundResource(R.drawable.ic_item_list_1); }

        }

        @Override
        public long getItemId(int position) {
            // Returns the id stored with the layer rather than its position, so the id moves with
            // the layer when rows are reordered.
            return mItemList.get(position).first;
        }

        public class ViewHolder extends DragItemAdapter<Pair<Long, ObjectLayer>, ViewHolder>.ViewHolder {

            public TextView         txtLayerName, txtLayerInfo;
            public ImageView        imgLayerOnOff, imgLayerBound, imgLayerMove, imgLayerIcon, imgLayerDelete;

            public ViewHolder(final View itemView) {

                // Passing the grab handle id makes the move icon the place a drag starts from.
                super(itemView, mGrabHandleId);

                Global.fontManagerApp.markAsIconContainer(itemView, Global.typefaceApp);

                txtLayerName                            = (TextView) itemView.findViewById(R.id.txtLayerName);
                txtLayerInfo                            = (TextView) itemView.findViewById(R.id.txtLayerInfo);

                imgLayerOnOff                           = (ImageView) itemView.findViewById(R.id.imgLayerOnOff);
                imgLayerBound                           = (ImageView) itemView.findViewById(R.id.imgLayerBound);
                imgLayerMove                            = (ImageView) itemView.findViewById(R.id.imgLayerMove);
                imgLayerIcon                            = (ImageView) itemView.findViewById(R.id.imgLayerIcon);
                imgLayerDelete                          = (ImageView) itemView.findViewById(R.id.imgLayerDelete);

            }

            @Override
            public void onItemClicked(View view) { }

            /**
             * Returning true consumes the long press, which does nothing else.
             */
            @Override
            public boolean onItemLongClicked(View view) { return true; }
        }

    }

    /**
     * Builds the floating copy of a row shown under the finger during a drag. It has the name in
     * upper case and red, the map icon on a red circle, the status line and buttons hidden, and a
     * pale translucent background.
     */
    public class CustomDragItem extends DragItem {

        IconDrawable icLayer;

        public CustomDragItem(Context context, int layoutId) {

            super(context, layoutId);

            icLayer                     = new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_map).colorRes(R.color.white).sizeDp(50);

        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {

            TextView txtGroupName       = (TextView) dragView.findViewById(R.id.txtLayerName);
            // The text is copied from the row being dragged, because the drag view is a separate
            // view inflated from the same layout.
            txtGroupName.setText        (((TextView) clickedView.findViewById(R.id.txtLayerName)).getText().toString().toUpperCase());
            txtGroupName.setTextColor   (ContextCompat.getColor(getActivity(), R.color.red_500));
            txtGroupName.setTypeface    (Global.typefaceAppThin);

            ImageView imgGroupIcon      = (ImageView) dragView.findViewById(R.id.imgLayerIcon);
            imgGroupIcon.setImageDrawable(icLayer);
            imgGroupIcon.setBackgroundResource(R.drawable.ic_circle_red);


            dragView.findViewById(R.id.txtLayerInfo).setVisibility(View.GONE);

            dragView.findViewById(R.id.imgLayerOnOff).setVisibility(View.GONE);
            dragView.findViewById(R.id.imgLayerBound).setVisibility(View.GONE);
            dragView.findViewById(R.id.imgLayerMove).setVisibility(View.GONE);

            dragView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green_50));
            dragView.setAlpha(0.8f);

        }

    }

}
