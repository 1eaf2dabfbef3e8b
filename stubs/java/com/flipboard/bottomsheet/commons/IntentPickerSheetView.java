/*
 * Stand-in for Flipboard's bottomsheet-commons IntentPickerSheetView (com.flipboard:bottomsheet-commons, not
 * served): a sheet with a title and a 3-column grid of the activities that resolve the intent (PackageManager,
 * with icon and label); a tap calls OnIntentPickedListener with that activity, whose getConcreteIntent(intent)
 * is the intent aimed at it.
 */
package com.flipboard.bottomsheet.commons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the activities that resolve the intent in a fixed 3-column grid, in the order
 * PackageManager returns them, with no filtering or sorting. Each cell shows an activity's icon
 * and label. A tap passes that cell's ActivityInfo to the listener; a null listener makes taps do
 * nothing. getConcreteIntent copies the given intent and aims the copy at that activity's
 * component.
 */
public class IntentPickerSheetView extends FrameLayout {
    private final List<ActivityInfo> _activities = new ArrayList<>();

    public interface OnIntentPickedListener {
        void onIntentPicked(ActivityInfo activityInfo);
    }

    public static class ActivityInfo {
        public final Drawable icon;
        public final String label;
        public final ComponentName componentName;

        public ActivityInfo(ResolveInfo resolveInfo, PackageManager packageManager) {
            icon = resolveInfo.loadIcon(packageManager);
            label = String.valueOf(resolveInfo.loadLabel(packageManager));
            componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        }

        public Intent getConcreteIntent(Intent intent) {
            Intent concreteIntent = new Intent(intent);
            concreteIntent.setComponent(componentName);
            return concreteIntent;
        }
    }

    public IntentPickerSheetView(Context context, Intent intent, String title, final OnIntentPickedListener listener) {
        super(context);
        setBackgroundColor(Color.WHITE);
        PackageManager packageManager = context.getPackageManager();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            _activities.add(new ActivityInfo(resolveInfo, packageManager));
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setPadding(dp(16), dp(16), dp(16), dp(8));
        content.addView(titleView);

        GridView grid = new GridView(context);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return _activities.size();
            }

            @Override
            public ActivityInfo getItem(int position) {
                return _activities.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = convertView != null ? convertView : onCreateCell(parent.getContext());
                ActivityInfo info = _activities.get(position);
                ((ImageView) cell.findViewById(android.R.id.icon)).setImageDrawable(info.icon);
                ((TextView) cell.findViewById(android.R.id.title)).setText(info.label);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) listener.onIntentPicked(_activities.get(position));
            }
        });
        content.addView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private View onCreateCell(Context context) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(dp(8), dp(16), dp(8), dp(16));
        ImageView icon = new ImageView(context);
        icon.setId(android.R.id.icon);
        cell.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        TextView label = new TextView(context);
        label.setId(android.R.id.title);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, dp(8), 0, 0);
        cell.addView(label);
        return cell;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
