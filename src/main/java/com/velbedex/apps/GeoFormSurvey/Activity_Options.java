/*
 * Builds a three-tab options screen (Google Maps, offline maps, settings) whose tabs and ViewPager
 * pages stay in step. onCreate adds the tabs, applies the app typeface to their labels through
 * changeTabsFont, and gives the pager a PagerAdapter sized by the tab count. Swiping the pager
 * selects the matching tab through TabLayoutOnPageChangeListener, and tapping a tab moves the
 * pager through the OnTabSelectedListener.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velbedex.apps.GeoFormSurvey.Fragment.BaseMap;
import com.velbedex.apps.GeoFormSurvey.Fragment.Settings;
import com.velbedex.apps.GeoFormSurvey.Fragment.TileMap;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.Utility.Iconify.MaterialCustomIcons;
import com.google.android.material.tabs.TabLayout;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

public class Activity_Options extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView().getRootView(), Global.typefaceApp);

        ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
        imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.white).sizeDp(50));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        TabLayout.Tab tab;

        // The order in which tabs are added must match the position switch in
        // PagerAdapter.getItem: 0 is BaseMap, 1 is TileMap, 2 is Settings.
        tab = tabLayout.newTab();
        tab.setIcon(new IconDrawable(this, MaterialCustomIcons.mdi_custom_google_map).colorRes(R.color.white).sizeDp(100));
        tab.setText(getResources().getString(R.string.option_googlemaps));
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setIcon(new IconDrawable(this, MaterialCustomIcons.mdi_custom_map_layers).colorRes(R.color.white).sizeDp(100));
        tab.setText(getResources().getString(R.string.option_offlinemaps));
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setIcon(new IconDrawable(this, MaterialCommunityIcons.mdi_settings).colorRes(R.color.white).sizeDp(100));
        tab.setText(getResources().getString(R.string.option_settings));
        tabLayout.addTab(tab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.tab_text_normal), ContextCompat.getColor(this, R.color.tab_text_selected));
        tabLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        // Runs after all three tabs are added, because it only walks the tab views that exist at
        // that moment. A tab added later would keep the default font.
        changeTabsFont(tabLayout);

        // Initializing ViewPager
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager_layout);

        // Creating TabPagerAdapter adapter
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // destroy and rebuild the fragments.
        viewPager.setOffscreenPageLimit(3);

        // Set TabSelectedListener
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Only selection moves the pager. Unselect and reselect need no action because the page
        // already matches.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Assumes the TabLayout's first child is the strip ViewGroup holding one ViewGroup per tab,
     * and casts on that basis. Only TextViews that are direct children of a tab view get the
     * typeface; nested views are not searched.
     */
    private void changeTabsFont(TabLayout tabLayout) {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Global.typefaceApp);
                }
            }
        }
    }

    /**
     * Builds fragments on demand through getItem, and the page count comes from the tab count
     * passed to the constructor.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new BaseMap();
                case 1:
                    return new TileMap();
                case 2:
                    return new Settings();
                default:
                    // Any position past 2 returns null, so mNumOfTabs must not be more than three.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
