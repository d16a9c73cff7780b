/*
 * Shows the topic page as two swipeable tabs, recommended topics first and followed topics second,
 * with a SlidingTabLayout bound to the ViewPager as the tab strip.
 */
package com.elnevan.lite.ui.home.fragment.topic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.lite.R;
import com.elnevan.lite.adapter.ViewPagerFragmentAdapter;
import com.elnevan.lite.ui.base.BaseFragment;
import com.elnevan.lite.ui.home.fragment.topic.follow.FollowTopicFragment;
import com.elnevan.lite.ui.home.fragment.topic.recommend.RecommendTopicFragment;
import com.elnevan.lite.utils.StringUtils;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic page of the home screen: the recommended topics and the followed topics in two tabs.
 */
public class HomeTopicFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_topic, container, false);
        // The fragments and the titles are matched by index, so the two lists must keep the same
        // order and length.
        List<Fragment> fragments = new ArrayList<>(2);
        fragments.add(new RecommendTopicFragment());
        fragments.add(new FollowTopicFragment());
        String[] titles = new String[]{StringUtils.getString(R.string.recommend), StringUtils.getString(R.string.follow)};
        ViewPager viewPager = view.findViewById(R.id.vp_topic);
        // The adapter gets the child fragment manager, so both tab fragments are nested in this
        // fragment and follow its lifecycle.
        viewPager.setAdapter(new ViewPagerFragmentAdapter(getChildFragmentManager(), fragments, titles));
        ((SlidingTabLayout) view.findViewById(R.id.tl_topic_tabs)).setViewPager(viewPager);
        return view;
    }

    @Override
    public boolean isRegisterEventBus() {
        return false;
    }
}
