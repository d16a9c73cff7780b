/*
 * Handles a tap on a link-post row: a category 1 post with at least one video first becomes the
 * adapter's playing row, then the holder's post goes to the adapter's callback.
 */
package com.elnevan.lite.ui.personal.center.collection;

import android.view.View;

import com.elnevan.lite.bean.FeedListBean;

class ChainsViewHolderClickListener implements View.OnClickListener {
    CollectionAdapter.ChainsViewHolder holder;
    FeedListBean feedBean;
    int position;
    CollectionAdapter adapter;

    @Override
    public void onClick(View view) {
        if (feedBean.getCategory() == 1 && feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
            adapter.setPlayingPosition(position);
        }
        adapter.callback.onFeedClick(holder.feed);
    }
}
