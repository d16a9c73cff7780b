/*
 * Drives autoplay for the topic detail list. It picks the first feed item whose media box is more
 * than half on screen and either plays its video through the shared AssistPlayer or marks a GIF
 * item in the adapter. playingPosition, the layout position being played or -1, is shared by the
 * scroll listeners, switchTo and the play methods. startPlayFeed calls switchTo before
 * playVideoAt, so the previous item is rebound before the new position is recorded. Layout
 * positions run one ahead of adapter data, so layout item i reads data item i - 1.
 */
package com.elnevan.lite.ui.topicdetail;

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

/**
 * 话题详情逻辑实现类
 */
public class TopicDetailPlayLogic {
    private Context context;
    private RecyclerView recyclerView;
    private TopicDetailAdapter adapter;

    /**
     * 当前播放的position
     */
    private int playingPosition = -1;

    // 屏幕高度
    private int screenHeight;

    // 列表距离屏幕顶部距离
    private int listTop;

    /**
     * The listeners are attached here, so autoplay reacts to scrolling as soon as this object
     * exists and no separate start call is needed.
     */
    public TopicDetailPlayLogic(Context context, RecyclerView listView, TopicDetailAdapter adapter){
        this.context = context;
        this.recyclerView = listView;
        this.adapter = adapter;
        setupListeners();
    }

    private void setupListeners() {
        screenHeight = PUtil.getScreenHeight(recyclerView.getContext());
        // listTop is captured on the first global layout, when the list has a position on screen,
        // and the listener then removes itself so later layouts leave the value unchanged. Until
        // then listTop is 0.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                listTop = location[1];
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A new item is chosen only once scrolling has settled, and the destroyed-activity
                // check keeps a late scroll event from starting playback for a finished screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && !ActivityUtils.isActivityDestroyed(context)) {
                    playVisibleVideo();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (playingPosition != -1) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (manager instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        int visibleItemCount = layoutManager.getChildCount();

                        // Example: with position 5 playing and visible range 7 to 12, the player
                        // stops, item 5 is rebound, and playingPosition returns to -1 so the next
                        // idle scan may start another video.
                        if (playingPosition > lastVisibleItem
                                || playingPosition < firstVisibleItem) {
                            AssistPlayer.getInstance().stop();
                            adapter.notifyItemChanged(playingPosition);
                            playingPosition = -1;
                        }
                    }
                }
            }
        });
    }

    /**
     * The previously playing item, if any, is rebound before the new position is stored;
     * switchTo(-1) only clears the state.
     */
    public void switchTo(int position) {
        refreshPlayingItem();
        playingPosition = position;
    }

    private void refreshPlayingItem() {
        if (playingPosition >= 0) {
            adapter.notifyItemChanged(playingPosition);
        }
    }

    /**
     * Posted to the list's queue so that the view holder lookup runs after any pending layout.
     * Unlike playVideoAt, this passes a null data source, and it calls resume only when the player
     * reports state 4.
     */
    public void playAtCurrentPosition() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                BaseViewHolder viewHolder = getViewHolder(playingPosition);
                if (viewHolder != null) {
                    viewHolder.getView(R.id.rl_play_counter).setVisibility(View.GONE);
                    viewHolder.getView(R.id.imgPlay).setVisibility(View.GONE);
                    AssistPlayer.getInstance().play(
                            (FrameLayout) viewHolder.getView(R.id.layoutContainer),
                            null, "play_normal");
                    if (AssistPlayer.getInstance().getState() == 4) {
                        AssistPlayer.getInstance().resume();
                    }
                }
            }
        });
    }

    public void playVideoAt(int position) {
        // The data index is position - 1, so layout position 3 reads adapter item 2. Only the
        // first video URL is played, and nothing happens when the item has no videos or is not
        // laid out.
        FeedListBean bean = getFeedBean(position - 1);
        if (bean != null) {
            if (bean.getVideos() != null
                    && bean.getVideos().size() > 0) {
                DataSource dataSource = new DataSource(bean.getVideos().get(0).getVideourl());
                dataSource.b("豆皮");
                BaseViewHolder viewHolder = getViewHolder(position);
                if (viewHolder != null) {
                    viewHolder.getView(R.id.rl_play_counter).setVisibility(View.GONE);
                    viewHolder.getView(R.id.imgPlay).setVisibility(View.GONE);
                    AssistPlayer.getInstance().play(
                            (FrameLayout) viewHolder.getView(R.id.layoutContainer),
                            dataSource, "play_normal");
                }
            }
        }
    }

    private FeedListBean getFeedBean(int position) {
        return ((FeedListBean) adapter.getItem(position));
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    /**
     * -1 is the "nothing playing" marker, so it returns null without querying the RecyclerView.
     * Holders that are off screen or are not BaseViewHolder also give null, which callers treat as
     * not visible.
     */
    public BaseViewHolder getViewHolder(int position) {
        if (position == -1) {
            return null;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
        if (viewHolder != null && viewHolder instanceof BaseViewHolder) {
            return (BaseViewHolder) viewHolder;
        } else {
            return null;
        }
    }

    /**
     * 根据位置(position)获取该可见Item的显示高度
     *
     * @param position Item所在位置
     * @return Item的显示高度
     */
    private int getVisibleHeight(int position) {
        BaseViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return 0;
        } else {
            int[] location = new int[2];
            FrameLayout videoLayout = (FrameLayout) viewHolder.getView(R.id.flImgVideoBox);
            videoLayout.getLocationOnScreen(location);
            int videoHeight = videoLayout.getHeight();
            // Clips the media box to the list top and the screen bottom. Example: with listTop
            // 200, a box top of 150 and height 400, the result is 400 + (150 - 200) = 350. With a
            // box top of 1700, height 400 and screenHeight 1920, the result is 1920 - 1700 = 220.
            // A box at or above listTop skips the bottom check.
            if (location[1] <= listTop) {
                videoHeight += location[1] - listTop;
            } else if (location[1] + videoHeight >= screenHeight) {
                videoHeight = screenHeight - location[1];
            }
            return videoHeight;
        }
    }

    /**
     * 判断 Item 的图片/视频区域是否已显示超过 1/2
     *
     * @param position Item所在位置
     * @return true:Item已在屏幕内显示1/2，否则false
     */
    private boolean isHalfVisible(int position) {
        BaseViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return false;
        } else {
            FrameLayout imageLayout = (FrameLayout) viewHolder.getView(R.id.flImgVideoBox);
            if (imageLayout == null) {
                return false;
            }
            int videoHeight = imageLayout.getHeight();
            // The test is strictly more than half. A 400 px box needs 201 visible px, and because
            // integer division rounds down, a 401 px box also needs 201.
            if (getVisibleHeight(position) > videoHeight / 2) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 播放当前可见Item中的视频，自动判断位置(仅播放最先匹配的项，单个列表中多个同时可见的Item不会同时播放)
     * <p>
     * 第一个可见Item的下标 通过 layoutManager.findFirstVisibleItemPosition()获取
     * 最后一个可见Item的下标 通过 layoutManager.findLastVisibleItemPosition()获取
     */
    public void playVisibleVideo() {
        if (adapter == null || recyclerView == null) {
            return;
        }

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // For an empty list both ends are -1, so the loop checks only -1, whose holder lookup
            // returns null, and nothing plays.
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                // Position 0 never holds a feed; feed items start at layout position 1.
                if (i != 0) {
                    if (isHalfVisible(i)) {
                        if (i <= adapter.getItemCount() - 1) {
                            FeedListBean bean = (FeedListBean) adapter.getItem(i - 1);
                            // A video item counts only while autoplay is enabled. Otherwise, and
                            // for items without video, control falls to the GIF check, and an item
                            // that is neither lets the loop try the next visible position.
                            if(PlayVideoHelper.getInstance().isAutoPlayEnabled()&&bean != null && bean.getVideos() != null
                                    && bean.getVideos().size() > 0){
                                // When the scan reaches the item already playing, it returns
                                // without restarting it.
                                if (playingPosition != i) {
                                    startPlayFeed(i, bean);
                                }
                                return;
                            }else if (bean != null && bean.getImglist()!=null && bean.getImglist().size() > 0) {
                                boolean isGif = false;
                                // Only a case-sensitive ".gif" suffix marks the item, and null
                                // URLs are skipped.
                                for (int j = 0; j < bean.getImglist().size(); j++) {
                                    FeedListBean.ImageInfo imginfo = bean.getImglist().get(j);
                                    if (imginfo.getUrl() != null) {
                                        if (imginfo.getUrl().endsWith(".gif")) {
                                            isGif = true;
                                            break;
                                        }
                                    }
                                }
                                if (isGif) {
                                    //如果是gif，取消当前正在播放的视频事件
                                    if (getPlayingPosition() != -1) {
                                        AssistPlayer.getInstance().stop();
                                        switchTo(-1);
                                    }

                                    // selectedPosition is set to this item's layout position, and
                                    // the whole list is rebound only when that value changes.
                                    if(adapter.selectedPosition!=i) {
                                        adapter.selectedPosition = i;
                                        adapter.notifyDataSetChanged();
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void startPlayFeed(int position,FeedListBean bean){
        // The bean is stored under "feed_bean" before playback. The play report uses the user id
        // when stored user info exists and the IMEI otherwise, and playback starts right away
        // without waiting for the report.
        Preferences.putObject("feed_bean", bean);
        String userId = GlobalParams.imei;
        if(Preferences.getUserInfo() != null){
            userId = Preferences.getUserId();
        }
        ServiceGenerator.getApiService().playVideo(bean.getId(), userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });
        switchTo(position);
        playVideoAt(position);
    }

}
