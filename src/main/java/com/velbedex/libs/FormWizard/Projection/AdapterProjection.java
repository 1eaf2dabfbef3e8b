/*
 * Shows a list of ObjectProjection entries as item_projection rows and marks the one whose id
 * matches a stored selection. getView reuses a recycled row when given one. It fills the text and
 * region image according to the projection's type, then sets the check icon by comparing
 * f_id_selected with the entry's id. It also gives even and odd rows different backgrounds.
 */
package com.velbedex.libs.FormWizard.Projection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.joanzapata.iconify.IconDrawable;

import java.util.List;

public class AdapterProjection extends BaseAdapter {
    Context context;
    LayoutInflater layoutInflater;
    public List<ObjectProjection> projections;
    /**
     * Id of the selected projection, compared with getF_id in getView. It starts at 0, so an entry
     * whose id is 0 shows as selected until another id is set.
     */
    int f_id_selected;

    /**
     * Both icons are built once in the constructor and shared by every row, so getView creates no
     * drawables.
     */
    IconDrawable icSelected;
    IconDrawable icBlank;

    public AdapterProjection(Context context, List<ObjectProjection> projections) {
        this.context = context;
        this.projections = projections;

        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.f_id_selected = 0;

        this.icSelected = new IconDrawable(context, MaterialCustomIcons.mdi_custom_check_circle_outline)
                .colorRes(R.color.green_500)
                .sizeDp(50);

        this.icBlank = new IconDrawable(context, MaterialCustomIcons.mdi_custom_check_circle_outline_blank)
                .colorRes(R.color.grey_300)
                .sizeDp(50);
    }

    @Override
    public int getCount() {
        return projections.size();
    }

    @Override
    public Object getItem(int position) {
        return projections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    public ObjectProjection getItemProjection(int position) {
        return projections.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with the parent but without attaching lets the layout params apply while the
        // list view attaches the row itself.
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.item_projection, parent, false);

        ObjectProjection projection = getItemProjection(position);

        TextView txtName = (TextView) convertView.findViewById(R.id.txtPrjName);
        TextView txtMeridian = (TextView) convertView.findViewById(R.id.txtPrjMeridian);
        TextView txtDescription = (TextView) convertView.findViewById(R.id.txtPrjDescription);
        ImageView imgRegion = (ImageView) convertView.findViewById(R.id.imgPrjRegion);
        ImageView imgSelected = (ImageView) convertView.findViewById(R.id.imgPrjSelected);

        // Types above 0 get the ic_vietnam image and a meridian line such as "<prj_meridian text>:
        // <meridian>". Every other type gets ic_global.
        if (projection.getF_type() > 0) {
            imgRegion.setImageResource(R.drawable.ic_vietnam);

            txtName.setText(projection.getF_name());
            txtMeridian.setText(context.getResources().getString(R.string.prj_meridian) + ": " + projection.getF_meridian());
            txtDescription.setText(projection.getF_description());
        } else {
            imgRegion.setImageResource(R.drawable.ic_global);

            txtName.setText(projection.getF_name());
            txtDescription.setText(projection.getF_description());
            // Placeholder for non-positive types other than the two named constants; those two
            // overwrite it with their code string.
            txtMeridian.setText("...");

            if (projection.getF_type() == ObjectProjection.TYPE_WGS84LL) {
                txtMeridian.setText(context.getString(R.string.projection_code_epsg_4326));
            } else if (projection.getF_type() == ObjectProjection.TYPE_WGS84UTM) {
                txtMeridian.setText(context.getString(R.string.projection_code_epsg_3857));
            }
        }

        // Set selection icon
        if (f_id_selected == projection.getF_id()) {
            imgSelected.setImageDrawable(icSelected);
        } else {
            imgSelected.setImageDrawable(icBlank);
        }

        // Alternate row backgrounds
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.ic_item_list_2);
        } else {
            convertView.setBackgroundResource(R.drawable.ic_item_list_1);
        }

        Global.getFontManagerApp().markAsIconContainer(convertView, Global.getTypefaceApp(context));

        return convertView;
    }

    public int getF_id_selected() {
        return f_id_selected;
    }

    /**
     * Only stores the id; the icons change when rows are next drawn by getView.
     */
    public void setF_id_selected(int f_id_selected) {
        this.f_id_selected = f_id_selected;
    }
}
