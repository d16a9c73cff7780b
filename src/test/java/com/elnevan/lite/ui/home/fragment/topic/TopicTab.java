package com.elnevan.lite.ui.home.fragment.topic;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.flyco.tablayout.SlidingTabLayout;

/** Reaches the home screen's topic page as a user does, and its rows, for the topic tests. */
public class TopicTab {
    /** Taps the topic tab of the bottom bar, then the page's tab (0 recommended, 1 followed). */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(HomeNewActivity home, int tab) {
        home.findViewById(R.id.tv_tab_topic).performClick();
        AppDriver.advance(100);
        Fragment page = home.getSupportFragmentManager().findFragmentByTag(HomeNewActivity.TAG_TOPIC);
        ((View) ((SlidingTabLayout) page.getView().findViewById(R.id.tl_topic_tabs)).getTitleView(tab).getParent()).performClick();
        AppDriver.advance(100);
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child.getUserVisibleHint()) {
                return (T) child;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Waits until the list holds data, lays it out, and returns its adapter. */
    public static BaseQuickAdapter<?, ?> loaded(RecyclerView list) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        AppDriver.waitUntil(() -> !adapter.getData().isEmpty());
        AppDriver.advance(100);
        return adapter;
    }

    /** The view of the data row at this position (after the adapter's header, if any). */
    public static View row(RecyclerView list, int position) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        int layoutPosition = position + adapter.getHeaderLayoutCount();
        list.scrollToPosition(layoutPosition);
        AppDriver.advance(100);
        return list.findViewHolderForLayoutPosition(layoutPosition).itemView;
    }
}
