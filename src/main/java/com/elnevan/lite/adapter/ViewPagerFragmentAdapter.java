/*
 * Serves a fixed list of ready-made fragments, with titles at the same positions, to a ViewPager
 * and records the fragment the pager last made primary. A null fragment list counts as zero pages,
 * and titles must have an entry for every fragment position. getCurrentFragment returns null until
 * the pager first calls setPrimaryItem.
 */
package com.elnevan.lite.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private final String[] titles;
    private Fragment currentFragment;

    public ViewPagerFragmentAdapter(@NonNull FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return (fragments == null) ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Updated each time the pager settles on a page, before the base class runs its own
        // primary-item handling.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
