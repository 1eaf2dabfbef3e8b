/*
 * Stand-in for Flipboard's bottomsheet-commons MenuSheetView (com.flipboard:bottomsheet-commons, not served):
 * a sheet listing the visible items of its Menu (an AndroidX appcompat MenuBuilder) with icon and title, as a
 * list (LIST) or a 3-column grid (GRID); updateMenu() refreshes it, a tap calls OnMenuItemClickListener.
 */
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the visible items of its own MenuBuilder as a plain list or a fixed 3-column grid, without
 * group separators or submenu handling. The sheet stays empty until updateMenu() is called, after
 * the caller has filled the menu through getMenu(); updateMenu() copies getVisibleItems() into the
 * list. A tap hands the item to the listener, and the listener's return value is ignored.
 */
public class MenuSheetView extends FrameLayout {
    private final MenuBuilder _menu;
    private final MenuType _menuType;
    private final List<MenuItem> _items = new ArrayList<>();
    private final BaseAdapter _adapter;

    public enum MenuType {
        LIST, GRID
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public MenuSheetView(Context context, MenuType menuType, CharSequence title, final OnMenuItemClickListener listener) {
        super(context);
        _menu = new MenuBuilder(context);
        _menuType = menuType;
        setBackgroundColor(Color.WHITE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setPadding(dp(16), dp(16), dp(16), dp(8));
            content.addView(titleView);
        }
        AbsListView list;
        if (menuType == MenuType.GRID) {
            GridView grid = new GridView(context);
            grid.setNumColumns(3);
            list = grid;
        } else {
            list = new ListView(context);
        }
        _adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return _items.size();
            }

            @Override
            public MenuItem getItem(int position) {
                return _items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return _items.get(position).getItemId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : onCreateRow(parent.getContext());
                MenuItem item = _items.get(position);
                ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(item.getIcon());
                ((TextView) row.findViewById(android.R.id.title)).setText(item.getTitle());
                return row;
            }
        };
        list.setAdapter(_adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) listener.onMenuItemClick(_items.get(position));
            }
        });
        content.addView(list, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Menu getMenu() {
        return _menu;
    }

    public void updateMenu() {
        _items.clear();
        _items.addAll(_menu.getVisibleItems());
        _adapter.notifyDataSetChanged();
    }

    private View onCreateRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        boolean grid = _menuType == MenuType.GRID;
        row.setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        row.setGravity(grid ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(48));
        row.setPadding(dp(16), dp(8), dp(16), dp(8));
        ImageView icon = new ImageView(context);
        icon.setId(android.R.id.icon);
        row.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        TextView title = new TextView(context);
        title.setId(android.R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(grid ? 0 : dp(32), grid ? dp(8) : 0, 0, 0);
        row.addView(title);
        return row;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
