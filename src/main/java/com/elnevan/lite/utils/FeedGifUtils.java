/*
 * Shares the RecyclerView, adapter and window bounds used by GifScrollListener and
 * WindowTopListener, and measures how much of an item's top bar is on screen.
 */
package com.elnevan.lite.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.elnevan.lite.adapter.FeedListAdapter;

public class FeedGifUtils {
    Context context;
    RecyclerView recyclerView;
    FeedListAdapter adapter;
    boolean scrollHandled;

    int windowTop;
    private int windowBottom;

    /**
     * Clips the top bar to the window. With windowTop 200, a bar at y 150 that is 600 tall gives
     * 600 + (150 - 200) = 550. A missing or non-feed holder gives 0.
     */
    final int getVisibleHeight(int index) {
        FeedListAdapter.FeedViewHolder vh = getFeedViewHolder(index);
        if (vh == null)
            return 0;
        int[] location = new int[2];
        vh.topBar.getLocationOnScreen(location);
        int height = vh.topBar.getHeight();
        if (location[1] <= windowTop) {
            height += location[1] - windowTop;
        } else if (location[1] + height >= windowBottom) {
            height = windowBottom - location[1]; // topBar可见高度
        }
        return height;
    }

    private FeedListAdapter.FeedViewHolder getFeedViewHolder(int index) {
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForLayoutPosition(index);
        if (vh != null && vh instanceof FeedListAdapter.FeedViewHolder)
            return (FeedListAdapter.FeedViewHolder) vh;
        return null;
    }
}
