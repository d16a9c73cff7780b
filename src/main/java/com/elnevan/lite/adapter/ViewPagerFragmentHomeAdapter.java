/*
 * Gives a ViewPager one HomeListFragment per tab, built from the tab's category and name, and uses
 * each tab's title as the page title. The tab list passed in must be non-null, since getCount
 * reads its size. The fragment the pager last made primary is kept for getCurrentFragment, which
 * returns null before the first call.
 */
package com.elnevan.lite.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elnevan.lite.bean.TabInfo;
import com.elnevan.lite.ui.home.fragment.home.HomeListFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerFragmentHomeAdapter extends FragmentStatePagerAdapter {

    private List<TabInfo> tabs = new ArrayList<>();
    private Fragment currentFragment;

    public ViewPagerFragmentHomeAdapter(@NonNull FragmentManager fm, List<TabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // String concatenation turns a null tab title into the text "null" rather than returning
        // null.
        return "" + tabs.get(position).getTabTitle();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        // Called only when no live fragment exists for the position, so each call creates a new
        // fragment for that tab.
        return HomeListFragment.newInstance(tabs.get(position).getCategory(), tabs.get(position).getTabName());
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
