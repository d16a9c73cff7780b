/*
 * Gives a ViewPager one DetailBaseFragment per feed item, building a new fragment whenever the
 * state adapter asks for a position. Only position 0 gets the expand flag, and only when
 * expandFirst was true at construction. The feed list passed in must be non-null, since getCount
 * reads its size. getCurrentFragment returns the page last made primary, or null before the first
 * call.
 */
package com.elnevan.lite.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.ui.detail.slide.fragment.DetailBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerFragmentDetailAdapter extends FragmentStatePagerAdapter {

    private List<FeedListBean> feeds = new ArrayList<>();
    private Fragment currentFragment;
    private boolean expandFirst;

    public ViewPagerFragmentDetailAdapter(@NonNull FragmentManager fm, List<FeedListBean> feeds, boolean expandFirst) {
        super(fm);
        this.feeds = feeds;
        this.expandFirst = expandFirst;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        // Called only when no live fragment exists for the position, so each call creates a new
        // instance from the feed at that position.
        return DetailBaseFragment.newInstance(feeds.get(position), position == 0 && expandFirst);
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
