/*
 * Builds the rows and group headers of a sticky-header list of survey objects of four kinds:
 * polygons, points, polylines and waypoints. The constructor merges them into one list in that
 * order. Each row shows the gid and name, a date, a type icon, and either a sync-status icon or a
 * selection checkbox. Headers group rows by concrete class, with getHeaderId and getHeaderView
 * testing the same classes. In selection mode, row checkboxes, a select-all checkbox and an
 * optional count label stay in step through isCheckAll, setCheckForAll and getSelectedItems.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Marker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velbedex.apps.GeoFormSurvey.Database.ObjectPoint;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolygon;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectPolyline;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectSurvey;
import com.velbedex.apps.GeoFormSurvey.Database.ObjectWaypoint;
import com.velbedex.apps.GeoFormSurvey.R;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.apps.GeoFormSurvey.Utility.Views.BadgeView;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MarkerAdapter extends BaseAdapter implements StickyListHeadersAdapter{

    /**
     * The four per-type lists are kept after merging because getHeaderView reads their current
     * sizes for the header badge counts.
     */
    ArrayList<ObjectPolygon> polygons;
    ArrayList<ObjectPoint> points;
    ArrayList<ObjectPolyline> polylines;
    ArrayList<ObjectWaypoint> waypoints;
    /**
     * All rows come from this merged list, and every position index refers to it. For example,
     * with 2 polygons and 3 points, positions 0–1 are polygons and 2–4 are points. It is filled
     * once in the constructor, so rows added to the input lists later do not appear as rows.
     */
    ArrayList<ObjectSurvey> surveys;

    LayoutInflater layoutInflater;
    Context context;

    /**
     * Icons are built once here and the same drawable instances are shared by every row, rather
     * than being created in getView.
     */
    IconDrawable icWaypoint,icPoint,icPolygon,icPolyline,icSynced,icNotSync,icOffSync;

    /**
     * When true, rows hide the sync icon and show a checkbox. It starts false, and changing it
     * does not notify the list.
     */
    boolean allowSelectItem;
    AnimCheckBox animCheckBoxAll;
    TextView txtTtemCount;

    /**
     * This is the select-all listener, held in a field so that row checkbox handlers can detach it
     * and reattach the same instance.
     */
    AnimCheckBox.OnCheckedChangeListener onCheckedChangeListener = new AnimCheckBox.OnCheckedChangeListener() {
        @Override
        public void onChange(boolean checked) {
            setCheckForAll(checked);
        }
    };

    public MarkerAdapter(Context context, ArrayList<ObjectPolygon> polygons, ArrayList<ObjectPoint> points, ArrayList<ObjectPolyline> polylines, ArrayList<ObjectWaypoint> waypoints) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.polygons = polygons;
        this.points = points;
        this.polylines = polylines;
        this.waypoints = waypoints;

        this.surveys = new ArrayList<>();
        // The order of these calls fixes the row order. It also keeps each type contiguous, which
        // the sticky headers need so that every type forms one group under one header.
        this.surveys.addAll(polygons);
        this.surveys.addAll(points);
        this.surveys.addAll(polylines);
        this.surveys.addAll(waypoints);

        icWaypoint = new IconDrawable(this.context, MaterialCommunityIcons.mdi_pin).colorRes(R.color.green_500).sizeDp(50);
        icPoint = new IconDrawable(this.context, MaterialCustomIcons.mdi_custom_map_marker_plus).colorRes(R.color.green_500).sizeDp(50);
        icPolygon = new IconDrawable(this.context, MaterialCustomIcons.mdi_custom_shape_polygon_plus).colorRes(R.color.green_500).sizeDp(50);
        icPolyline = new IconDrawable(this.context, MaterialCommunityIcons.mdi_vector_polyline).colorRes(R.color.green_500).sizeDp(50);

        icSynced = new IconDrawable(this.context, MaterialCustomIcons.mdi_custom_cloud_check).colorRes(R.color.green_500).sizeDp(50);
        icNotSync = new IconDrawable(this.context, MaterialCustomIcons.mdi_custom_cloud_sync).colorRes(R.color.red_500).sizeDp(50);
        icOffSync = new IconDrawable(this.context, MaterialCustomIcons.mdi_custom_cloud_off).colorRes(R.color.grey_500).sizeDp(50);

        allowSelectItem = false;
    }

    @Override
    public int getCount() {
        return surveys.size();
    }

    @Override
    public Object getItem(int position) {
        return surveys.get(position);
    }

    public ObjectSurvey getItemSurvey(int position){
        return surveys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the merged list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no listener or
        // state carries over from an earlier row.
        final View itemView = layoutInflater.inflate(R.layout.item_marker,parent,false);

        TextView txtInfoName = (TextView) itemView.findViewById(R.id.txtInfoName);
        TextView txtInfoDate = (TextView) itemView.findViewById(R.id.txtInfoDate);
        ImageView imgInfoType = (ImageView) itemView.findViewById(R.id.imgInfoType);
        ImageView imgSyncStatus = (ImageView) itemView.findViewById(R.id.imgSyncStatus);
        final AnimCheckBox chbSyncItem = (AnimCheckBox) itemView.findViewById(R.id.chbSyncItem);

        final ObjectSurvey objSurvey = getItemSurvey(position);

        // The branch is chosen by runtime class. An ObjectSurvey of any other class keeps the
        // layout's default text and images.
        if(objSurvey instanceof ObjectWaypoint) {
            ObjectWaypoint markerInfo = (ObjectWaypoint) objSurvey;

            // The text is formed as "(#gid) name". For example, gid 12 and name "Well A" give
            // "(#12) Well A".
            txtInfoName.setText("(#"+markerInfo.getGid()+") "+markerInfo.getName());
            txtInfoDate.setText(markerInfo.getDate());

            imgInfoType.setImageDrawable(icWaypoint);
            // The sync flag maps FLAG_SYNCED to the green cloud-check icon and FLAG_NOT_SYNC to
            // the red sync icon. Any other value gets the grey cloud-off icon.
            if(markerInfo.getSync() == ObjectSurvey.FLAG_SYNCED){
                imgSyncStatus.setImageDrawable(icSynced);
            }else if(markerInfo.getSync() == ObjectSurvey.FLAG_NOT_SYNC){
                imgSyncStatus.setImageDrawable(icNotSync);
            }else{
                imgSyncStatus.setImageDrawable(icOffSync);
            }

        }else if(objSurvey instanceof ObjectPoint) {
            ObjectPoint markerInfo = (ObjectPoint) objSurvey;

            txtInfoName.setText("(#"+markerInfo.getGid()+") "+markerInfo.getName());
            txtInfoDate.setText(markerInfo.getDate());

            imgInfoType.setImageDrawable(icPoint);
            if(markerInfo.getSync() == ObjectSurvey.FLAG_SYNCED){
                imgSyncStatus.setImageDrawable(icSynced);
            }else if(markerInfo.getSync() == ObjectSurvey.FLAG_NOT_SYNC){
                imgSyncStatus.setImageDrawable(icNotSync);
            }else{
                imgSyncStatus.setImageDrawable(icOffSync);
            }

        }else if(objSurvey instanceof ObjectPolygon) {
            ObjectPolygon markerInfo = (ObjectPolygon) objSurvey;
            txtInfoName.setText("(#"+markerInfo.getGid()+") "+markerInfo.getName());
            txtInfoDate.setText(markerInfo.getDate());

            imgInfoType.setImageDrawable(icPolygon);
            if(markerInfo.getSync() == ObjectSurvey.FLAG_SYNCED){
                imgSyncStatus.setImageDrawable(icSynced);
            }else if(markerInfo.getSync() == ObjectSurvey.FLAG_NOT_SYNC){
                imgSyncStatus.setImageDrawable(icNotSync);
            }else{
                imgSyncStatus.setImageDrawable(icOffSync);
            }

        }else if(objSurvey instanceof ObjectPolyline) {
            ObjectPolyline markerInfo = (ObjectPolyline) objSurvey;
            txtInfoName.setText("(#"+markerInfo.getGid()+") "+markerInfo.getName());
            txtInfoDate.setText(markerInfo.getDate());

            imgInfoType.setImageDrawable(icPolyline);
            if(markerInfo.getSync() == ObjectSurvey.FLAG_SYNCED){
                imgSyncStatus.setImageDrawable(icSynced);
            }else if(markerInfo.getSync() == ObjectSurvey.FLAG_NOT_SYNC){
                imgSyncStatus.setImageDrawable(icNotSync);
            }else{
                imgSyncStatus.setImageDrawable(icOffSync);
            }

        }

        if(allowSelectItem){
            imgSyncStatus.setVisibility(View.GONE);
            chbSyncItem.setVisibility(View.VISIBLE);

            // The checkbox state is taken from the object's selected flag, so a selection survives
            // the row being redrawn.
            chbSyncItem.setChecked(objSurvey.isSelected());
            chbSyncItem.setOnCheckedChangeListener(new AnimCheckBox.OnCheckedChangeListener() {
                @Override
                public void onChange(boolean checked) {
                    objSurvey.setSelected(checked);
                    // The select-all listener is detached before its state is updated. Otherwise
                    // setChecked would fire setCheckForAll, and unchecking one row would uncheck
                    // every item. animCheckBoxAll is used without a null check here, so
                    // setAnimCheckBoxAll must be called before selection mode is shown.
                    animCheckBoxAll.setOnCheckedChangeListener(null);
                    animCheckBoxAll.setChecked(isCheckAll());
                    animCheckBoxAll.setOnCheckedChangeListener(onCheckedChangeListener);
                    if(txtTtemCount != null){
                        // The label shows the number of selected items across all types, counted
                        // freshly by getSelectedItems.
                        txtTtemCount.setText(""+getSelectedItems().size());
                    }
                }
            });
        }else{
            imgSyncStatus.setVisibility(View.VISIBLE);
            chbSyncItem.setVisibility(View.GONE);
        }

        //for zebra like list
        if (position%2==0)
            itemView.setBackgroundResource(R.drawable.ic_item_list_1);
        else
            itemView.setBackgroundResource(R.drawable.ic_item_list_2);

        //apply the app font to the item's views
        Global.fontManagerApp.markAsIconContainer(itemView, Global.typefaceApp);
        return itemView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        final View itemView = layoutInflater.inflate(R.layout.item_header,parent,false);
        TextView txtHeaderItem = (TextView) itemView.findViewById(R.id.txtHeader);
        ImageView imgHeaderItem = (ImageView) itemView.findViewById(R.id.imgHeader);

        // The badge sits at the right of the header text. Its number is the size of the whole
        // per-type list, not a count of selected rows.
        final BadgeView badge = new BadgeView(context, txtHeaderItem);
        badge.setBadgePosition(BadgeView.POSITION_CENTER_RIGHT);
        badge.setBadgeBackgroundColor(ContextCompat.getColor(context,R.color.blue_500));

        // This is the fallback title for an unknown type, in which case the image and badge text
        // are left unset.
        String headerTitle = context.getString(R.string.marker_adapter_other_type);
        if(getItemSurvey(position) instanceof ObjectPolygon) {
            headerTitle = context.getString(R.string.marker_adapter_polygon_type);
            imgHeaderItem.setImageResource(R.drawable.ic_pin_green);
            badge.setText(String.valueOf(polygons.size()));
        }else if(getItemSurvey(position) instanceof ObjectPoint) {
            headerTitle = context.getString(R.string.marker_adapter_point_type);
            imgHeaderItem.setImageResource(R.drawable.ic_pin_blue);
            badge.setText(String.valueOf(points.size()));
        }else if(getItemSurvey(position) instanceof ObjectPolyline) {
            headerTitle = context.getString(R.string.marker_adapter_polyline_type);
            imgHeaderItem.setImageResource(R.drawable.ic_pin_red);
            badge.setText(String.valueOf(polylines.size()));
        }else if(getItemSurvey(position) instanceof ObjectWaypoint) {
            headerTitle = context.getString(R.string.marker_adapter_waypoint_type);
            imgHeaderItem.setImageResource(R.drawable.ic_flag_blue);
            badge.setText(String.valueOf(waypoints.size()));
        }

        txtHeaderItem.setText(headerTitle);
        txtHeaderItem.setTypeface(Global.typefaceAppThin);

        badge.show();
        badge.setTypeface(Global.typefaceApp);

        return itemView;
    }

    @Override
    public long getHeaderId(int position) {
        // StickyListHeaders puts consecutive positions with equal ids under one header. Polygons
        // get 1, points 2, polylines 3 and waypoints 4. Any other class gets 0.
        if(getItemSurvey(position) instanceof ObjectPolygon) {
            return 1;
        }else if(getItemSurvey(position) instanceof ObjectPoint) {
            return 2;
        }else if(getItemSurvey(position) instanceof ObjectPolyline) {
            return 3;
        }else if(getItemSurvey(position) instanceof ObjectWaypoint) {
            return 4;
        }

        return 0;
    }

    /**
     * The method returns false at the first unselected item. It returns true for an empty list,
     * since there is nothing to check.
     */
    public boolean isCheckAll(){
        for (ObjectSurvey objSurvey:surveys){
            if(!objSurvey.isSelected()){
                return false;
            }
        }
        return true;
    }

    /**
     * Every object's flag is set, and notifyDataSetInvalidated runs once per item so the visible
     * checkboxes are rebuilt. With an empty list, no notification is sent but the count label is
     * still refreshed to 0.
     */
    public void setCheckForAll(boolean check){
        for (ObjectSurvey objSurvey:surveys){
            objSurvey.setSelected(check);
            notifyDataSetInvalidated();
        }

        if(txtTtemCount != null){
            txtTtemCount.setText(""+getSelectedItems().size());
        }
    }

    public boolean isAllowSelectItem() {
        return allowSelectItem;
    }

    /**
     * This only stores the flag. The caller must refresh the list for rows to switch between the
     * sync icon and the checkbox.
     */
    public void setAllowSelectItem(boolean allowSelectItem) {
        this.allowSelectItem = allowSelectItem;
    }

    public AnimCheckBox getAnimCheckBoxAll() {
        return animCheckBoxAll;
    }

    /**
     * The argument must be non-null. The shared listener is attached at once, so toggling the box
     * selects or clears every item.
     */
    public void setAnimCheckBoxAll(AnimCheckBox animCheckBoxAll) {
        this.animCheckBoxAll = animCheckBoxAll;
        this.animCheckBoxAll.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public TextView getTxtTtemCount() {
        return txtTtemCount;
    }

    /**
     * The argument must be non-null. It is filled straight away with the current selected count,
     * so it is correct before any checkbox changes.
     */
    public void setTxtTtemCount(TextView txtTtemCount) {
        this.txtTtemCount = txtTtemCount;
        this.txtTtemCount.setText(""+getSelectedItems().size());
    }

    /**
     * A new list is built on each call, in merged order, holding the same object references as the
     * adapter.
     */
    public ArrayList<ObjectSurvey> getSelectedItems(){
        ArrayList<ObjectSurvey> objSurveys = new ArrayList<>();

        for (ObjectSurvey objSurvey : surveys){
            if(objSurvey.isSelected()){
                objSurveys.add(objSurvey);
            }
        }

        return objSurveys;
    }
}
