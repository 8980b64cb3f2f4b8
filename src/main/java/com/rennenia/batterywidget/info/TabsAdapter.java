/*
 * Keeps a TabHost and a ViewPager on the same position, while the pager holds the real pages.
 * addTab appends each tab to the pager's list and to the TabHost in the same order, so a tab index
 * and a page index always name the same entry. A tab change moves the pager and a page selection
 * moves the tab, and the tabs only get empty placeholder views.
 */
package com.rennenia.batterywidget.info;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class TabsAdapter extends FragmentPagerAdapter
        implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {
    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    private final ArrayList<TabInfo> tabsList = new ArrayList<>();

    public TabsAdapter( FragmentActivity activity, TabHost tabHost, ViewPager viewPager )
    {
        super( activity.getSupportFragmentManager() );

        context = activity;
        this.tabHost = tabHost;
        this.viewPager = viewPager;

        // Registering here makes both widgets report to this one object, which lets each side
        // follow the other.
        tabHost.setOnTabChangedListener(this);
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(this);
    }

    public int getCount()
    {
        return tabsList.size();
    }

    public Fragment getItem( int position )
    {
        TabInfo info = tabsList.get(position);

        // FragmentPagerAdapter asks for a position only when it has no fragment for it yet. A new
        // fragment of the stored class is then created with the stored bundle as its arguments.
        return Fragment.instantiate(context, info.classObject.getName(), info.bundle);
    }

    @Override
    public void onTabChanged( String tabId )
    {
        // The index is read from the TabHost, not the tag, since tabsList keeps the same order as
        // the tabs.
        int position = tabHost.getCurrentTab();
        viewPager.setCurrentItem( position );
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
    }

    @Override
    public void onPageSelected( int position )
    {
        TabWidget widget = tabHost.getTabWidget();
        int focusability = widget.getDescendantFocusability();
        // Blocking descendant focus while the tab changes keeps the tab widget from taking focus
        // during a swipe. The earlier focus setting is restored right after.
        widget.setDescendantFocusability( ViewGroup.FOCUS_BLOCK_DESCENDANTS );

        tabHost.setCurrentTab( position );

        widget.setDescendantFocusability( focusability );
    }

    @Override
    public void onPageScrollStateChanged( int state ) {
    }

    public void addTab( TabHost.TabSpec tabSpec, Class<?> classObject, Bundle bundle )
    {
        // The tab content is an empty view, because the pager draws the page body.
        tabSpec.setContent( new DummyTabFactory( context ) );

        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo( tag, classObject, bundle );
        // The entry goes into tabsList along with the tab, which keeps both lists in step;
        // notifyDataSetChanged makes the pager pick up the new count.
        tabsList.add( info );
        tabHost.addTab( tabSpec );
        notifyDataSetChanged();
    }

    private static class DummyTabFactory implements TabHost.TabContentFactory
    {
        private final Context context;

        public DummyTabFactory( Context context )
        {
            this.context = context;
        }

        @Override
        public View createTabContent( String tag )
        {
            View view = new View( context );

            // A zero minimum size keeps the placeholder from taking up space.
            view.setMinimumWidth( 0 );
            view.setMinimumHeight( 0 );

            return view;
        }
    }

    /**
     * Holds what getItem needs to build one page.
     */
    private static final class TabInfo
    {
        private final String tag;
        private final Class<?> classObject;
        private final Bundle bundle;

        private TabInfo( String tag, Class<?> classObject, Bundle bundle )
        {
            this.tag = tag;
            this.classObject = classObject;
            this.bundle = bundle;
        }
    }
}
