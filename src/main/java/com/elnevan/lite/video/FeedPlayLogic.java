/*
 * Auto-plays feed videos in a RecyclerView through the shared AssistPlayer. When a scroll comes to
 * rest, autoPlayVisibleVideo walks the visible rows from the top and takes the first whose video
 * box is more than half on screen: with autoplay on, a row with a video starts playing there after
 * a play report is sent; otherwise a row with a gif image becomes the adapter's selected position
 * and any playback stops. While scrolling, playback stops once the playing row leaves the visible
 * range. playingPosition, -1 for none, is the state all these paths share, and the previously
 * playing row is rebound whenever it changes.
 */
package com.elnevan.lite.video;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.kk.taurus.playerbase.entity.DataSource;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.TopicDetailAdapter;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.PlayVideoHelper;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.utils.PUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedPlayLogic {
    private TopicDetailAdapter adapter;
    /**
     * Adapter position of the row whose container holds the player, or -1 when none; compared
     * against the visible range on every scroll.
     */
    private int playingPosition = -1;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Bounds used to clip a row's video box: the screen height, and the RecyclerView's top on
     * screen, which stays 0 until the first layout is measured.
     */
    private int screenHeight;
    private int recyclerTop;

    public FeedPlayLogic(Context context, RecyclerView recyclerView,
                         TopicDetailAdapter adapter, String feedId) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        initScrollTracking();
    }

    private void initScrollTracking() {
        screenHeight = PUtil.getScreenHeight(recyclerView.getContext());

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                // location[1] is the y on screen; the listener removes itself, so this is measured
                // once and later moves of the list are not tracked.
                recyclerTop = location[1];
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Autoplay is judged only once scrolling has stopped, and skipped if the hosting
                // activity is destroyed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !(ActivityUtils.isActivityDestroyed(context))) {
                    autoPlayVisibleVideo();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (playingPosition == -1) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int lastItem = linearLayoutManager.findLastVisibleItemPosition();
                    int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                    int childCount = linearLayoutManager.getChildCount();
                    // First and last visible positions include partly visible rows, so playback
                    // stops only after the playing row has fully scrolled off; the row is then
                    // rebound and the position cleared.
                    if (playingPosition > lastItem || playingPosition < firstItem) {
                        AssistPlayer.getInstance().stop();
                        adapter.notifyItemChanged(playingPosition);
                        playingPosition = -1;
                    }
                }
            }
        });
    }

    /**
     * Rebinds the previously playing row before recording the new position; the argument is used
     * as an adapter position, and -1 clears it.
     */
    public void switchPlayPosition(int categoryId) {
        notifyPlayingItemChanged();
        playingPosition = categoryId;
    }

    private void notifyPlayingItemChanged() {
        if (playingPosition >= 0) {
            adapter.notifyItemChanged(playingPosition);
        }
    }

    public void resumePlayAtPosition() {
        // Posted so it runs after pending layout, when the holder for playingPosition can be
        // found; if that row is not laid out, nothing happens.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                BaseViewHolder helper = getViewHolder(playingPosition);
                if (helper != null) {
                    helper.getView(R.id.rl_play_counter).setVisibility(View.GONE);
                    helper.getView(R.id.imgPlay).setVisibility(View.GONE);
                    // A null source is passed, so the player is placed into this row's container
                    // without being handed a new source.
                    AssistPlayer.getInstance().play((FrameLayout) helper.getView(R.id.layoutContainer), null,
                            "play_normal");
                    // 4: paused
                    if (AssistPlayer.getInstance().getState() == 4) {
                        AssistPlayer.getInstance().resume();
                    }
                }
            }
        });
    }

    public void playVideoAt(int categoryId) {
        FeedListBean item = getFeedItem(categoryId);
        // Needs at least one video; only the first is played, and only if the row's holder is
        // currently laid out.
        if (item != null && item.getVideos() != null && item.getVideos().size() > 0) {
            DataSource dataSource = new DataSource(item.getVideos().get(0).getVideourl());
            dataSource.b("豆皮");

            BaseViewHolder helper = getViewHolder(categoryId);
            if (helper != null) {
                helper.getView(R.id.rl_play_counter).setVisibility(View.GONE);
                helper.getView(R.id.imgPlay).setVisibility(View.GONE);
                AssistPlayer.getInstance().play((FrameLayout) helper.getView(R.id.layoutContainer), dataSource,
                        "play_normal");
            }
        }
    }

    private FeedListBean getFeedItem(int position) {
        // Casts without a check, so every adapter item reached here must be a FeedListBean.
        return (FeedListBean) adapter.getItem(position);
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public BaseViewHolder getViewHolder(int position) {
        if (position == -1) {
            return null;
        }
        // Looks up by layout position; rows not currently laid out give null, as does a holder of
        // another type.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder != null && holder instanceof BaseViewHolder) {
            return (BaseViewHolder) holder;
        } else {
            return null;
        }
    }

    /**
     * Returns how much of the row's video box lies between recyclerTop and screenHeight, or 0 when
     * the row has no holder.
     */
    private int getVisibleHeightAt(int position) {
        BaseViewHolder helper = getViewHolder(position);
        if (helper == null) {
            return 0;
        }
        int[] location = new int[2];
        FrameLayout videoPlayerLayout = helper.getView(R.id.flImgVideoBox);
        videoPlayerLayout.getLocationOnScreen(location);
        int visibleHeight = videoPlayerLayout.getHeight();
        if (location[1] <= recyclerTop) { // top part out of page
            // E.g. recyclerTop 200, box top at 100, height 600: 600 + (100 − 200) = 500 visible; a
            // box wholly above recyclerTop gives 0 or a negative value.
            visibleHeight += location[1] - recyclerTop;
        } else { // bottom part out of page
            if (location[1] + visibleHeight >= screenHeight) {
                // E.g. screenHeight 1920, box top 1500, height 600: 1500 + 600 ≥ 1920, so 1920 −
                // 1500 = 420.
                visibleHeight = screenHeight - location[1];
            }
        }
        return visibleHeight;
    }

    private boolean isMostlyVisible(int position) {
        BaseViewHolder helper = getViewHolder(position);
        if (helper == null) {
            return false;
        }

        FrameLayout videoPlayerLayout = helper.getView(R.id.flImgVideoBox);
        if (videoPlayerLayout == null) {
            return false;
        }
        int totalHeight = videoPlayerLayout.getHeight();
        int visibleHeight = getVisibleHeightAt(position);
        // Strictly more than half, with integer halving: a 601 px box has threshold 300, so 301
        // visible qualifies; a zero-height box never does.
        return visibleHeight > (totalHeight / 2);
    }

    /**
     * Acts on the first mostly visible row that has a playable video or a gif; rows with neither
     * are passed over, and a row already playing ends the scan without restarting.
     */
    public void autoPlayVisibleVideo() {
        if (adapter == null || recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

            // With an empty list both positions are -1, so the loop runs once and
            // getViewHolder(-1) returns null.
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                if (isMostlyVisible(i)) {
                    //滑动中如果第一个itemview头部不能完全显示时也会回调visibleitem，i会越界
                    if (i > adapter.getItemCount() - 1) {
                        continue;
                    }
                    FeedListBean item = (FeedListBean) adapter.getItem(i);
                    // Video beats gif only with autoplay enabled; with it off, a row with videos
                    // falls through to the gif check.
                    if (PlayVideoHelper.getInstance().isAutoPlayEnabled() && item != null && item.getVideos() != null && item.getVideos().size() > 0) {
                        if (playingPosition != i) {
                            playVideoItem(i, item);
                        }
                        // Breaks even when this row is already playing, so rows further down are
                        // never considered.
                        break;
                    } else if (item != null && item.getImglist() != null && item.getImglist().size() > 0) {
                        for (int j = 0; j < item.getImglist().size(); j++) {
                            String imgUrl = item.getImglist().get(j).getUrl();
                            if (imgUrl != null && imgUrl.endsWith(".gif")) {
                                // A gif row takes over from any video: playback stops and the
                                // position is cleared, which rebinds the old row.
                                if (getPlayingPosition() != -1) {
                                    AssistPlayer.getInstance().stop();
                                    switchPlayPosition(-1);
                                }

                                // Full rebind only when the selection moves, so resting on the
                                // same gif row again does nothing.
                                if (adapter.selectedPosition != i) {
                                    adapter.selectedPosition = i;
                                    adapter.notifyDataSetChanged();
                                }
                                // Returns at the first gif found, ending both loops.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    private void playVideoItem(int position, FeedListBean feedBean) {
        // Stores the item under feed_bean before playback starts.
        Preferences.putObject("feed_bean", feedBean);
        String imei = GlobalParams.imei;
        // The play report carries the user id when user info is stored, otherwise
        // GlobalParams.imei.
        if (Preferences.getUserInfo() != null) {
            imei = Preferences.getUserId();
        }
        // The request is asynchronous and both callbacks are empty, so playback neither waits for
        // nor reacts to the report.
        ServiceGenerator.getApiService().playVideo(feedBean.getId(), imei).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });
        // Switching first rebinds the previous row before the new one starts playing.
        switchPlayPosition(position);
        playVideoAt(position);
    }
}
