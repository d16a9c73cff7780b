/*
 * Chooses which feed item plays its GIF. Among the visible positions, the first whose top bar
 * shows more than 180 dp and whose image list has a URL ending in ".gif" becomes the adapter's
 * playingPosition. The scan runs whenever scrolling goes idle, and once on the first onScrolled,
 * guarded by the shared scrollHandled flag.
 */
package com.elnevan.lite.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnevan.lite.bean.FeedListBean;

class GifScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Supplies the context, adapter, RecyclerView and measurements, and must be set before the
     * listener receives callbacks.
     */
    FeedGifUtils gifUtils;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Only the idle state triggers a scan, so a fling does not change the GIF position until
        // it settles.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {

                // Checked only inside the LinearLayoutManager branch; other layout managers skip
                // the scan entirely.
                if (gifUtils.adapter == null) {
                    return;
                }

                LinearLayoutManager manager = (LinearLayoutManager) lm;

                int index = manager.findFirstVisibleItemPosition();
                int last = manager.findLastVisibleItemPosition();
                for (int i = index; i <= last; i++) {
                    int height = gifUtils.getVisibleHeight(i); // 当前屏幕可见topBar的高度
                    // The threshold is converted from dp to pixels on each call, so the same
                    // physical height applies at any screen density.
                    if (height > ScreenUtils.dp2px(gifUtils.context, 180.0F)) {
                        if (i <= gifUtils.adapter.getItemCount() - 1) {

                            FeedListBean feedListBean = gifUtils.adapter.getFeedItem(i);

                            // Items without images are passed over, and the scan continues with
                            // the next visible position.
                            if (feedListBean != null && feedListBean.getImglist() != null && feedListBean.getImglist().size() > 0) {

                                boolean hasGif = false;

                                for (int j=0; j< feedListBean.getImglist().size(); j++) {

                                    if(feedListBean.getImglist().get(j).getUrl() != null && feedListBean.getImglist().get(j).getUrl().endsWith(".gif"))
                                    {
                                        hasGif = true;
                                        break;
                                    }

                                }

                                if(hasGif)
                                {
                                    // playingPosition is stored even when the refresh below is
                                    // skipped.
                                    if (gifUtils.adapter.playingPosition != i) {
                                        gifUtils.adapter.playingPosition = i;

                                        // 当前没有视频在播放时才刷新播放gif
                                        if (gifUtils.adapter.getVideoPlayLogic().getPlayingPosition() == -1)
                                            gifUtils.adapter.notifyDataSetChanged();
                                    }
                                    // The first qualifying item ends the scan, so at most one
                                    // position is chosen per pass.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // This listener sets the flag and never clears it, so later onScrolled calls return here
        // and only idle scans update the choice.
        if (gifUtils.scrollHandled)
            return;
        // Set before the layout manager and adapter checks, so a pass that returns early still
        // uses up the one scroll-time scan.
        gifUtils.scrollHandled = true;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {


            if (gifUtils.adapter == null) {
                return;
            }

            LinearLayoutManager manager = (LinearLayoutManager) lm;

            int index = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();
            for (int i = index; i <= last; i++) {
                int height = gifUtils.getVisibleHeight(i); // 当前屏幕可见topBar的高度
                if (height > ScreenUtils.dp2px(gifUtils.context, 180.0F)) {
                    if (i <= gifUtils.adapter.getItemCount() - 1) {

                        FeedListBean feedListBean = gifUtils.adapter.getFeedItem(i);

                        if (feedListBean != null && feedListBean.getImglist() != null && feedListBean.getImglist().size() > 0) {

                            boolean hasGif = false;

                            for (int j=0; j< feedListBean.getImglist().size(); j++) {

                                if(feedListBean.getImglist().get(j).getUrl() != null && feedListBean.getImglist().get(j).getUrl().endsWith(".gif"))
                                {
                                    hasGif = true;
                                    break;
                                }

                            }

                            if(hasGif)
                            {
                                if (gifUtils.adapter.playingPosition != i) {
                                    gifUtils.adapter.playingPosition = i;

                                    // 当前没有视频在播放时才刷新播放gif
                                    if (gifUtils.adapter.getVideoPlayLogic().getPlayingPosition() == -1)
                                        gifUtils.adapter.notifyDataSetChanged();
                                }
                                // As on idle, the first GIF item is chosen even if it is already
                                // playing.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
