/*
 * Drives autoplay in a praise list, following the same flow as PersonalCollectionPlayLogic but
 * with PraiseAdapter holders, whose mediaBox, playIcon and container stand in for the collection
 * holder's views. When scrolling goes idle, autoPlayVisible picks the first visible row that is
 * more than half shown and either plays its first video through AssistPlayer or hands it to the
 * adapter as a GIF row. playingPosition records the row that owns the player: playItem sets it,
 * onScrolled stops playback and clears it when that row scrolls away, and resumePlay reattaches to
 * it.
 */
package com.elnevan.lite.video;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.kk.taurus.playerbase.entity.DataSource;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.ui.personal.center.Praise.PraiseAdapter;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.PlayVideoHelper;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.utils.PUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalPraisePlayLogic {
    /**
     * Screen height in pixels, fixed at setup; mediaBox bottoms are clipped to it.
     */
    private int screenHeight;
    /**
     * Screen y where the list begins, refreshed by one-shot layout listeners; 0 before the first
     * one fires.
     */
    private int recyclerTop;

    private Context context;
    private RecyclerView recyclerView;
    private PraiseAdapter adapter;

    public PersonalPraisePlayLogic(Context context, RecyclerView recyclerView, PraiseAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        initListeners();
    }
    /**
     * -1 means no row owns the player. Field initializers run before the constructor body, so this
     * holds before initListeners runs.
     */
    private int playingPosition = -1;
    private void initListeners() {
        screenHeight = PUtil.getScreenHeight(recyclerView.getContext());
        // Removes itself after one call, so the list's position is captured once per registration
        // instead of on every layout.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                recyclerTop = location[1];
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView1, int newState) {
                super.onScrollStateChanged(recyclerView1, newState);
                // Reacts only when the list comes to rest; intermediate scroll states change
                // nothing.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 激活监听
                        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                int[] location = new int[2];
                                recyclerView.getLocationOnScreen(location);
                                recyclerTop = location[1];
                                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });

                        // The layout listener just added fires later, so autoPlayVisible here
                        // still uses the previously captured recyclerTop. No autoplay is attempted
                        // once the activity is destroyed.
                        if (!ActivityUtils.isActivityDestroyed(context)) {
                            autoPlayVisible();
                        }
                        break;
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
                    linearLayoutManager.getChildCount();
                    // Playback ends when the playing row is entirely outside the first..last
                    // visible range, e.g. row 12 while 2..8 show; the row is rebound and the field
                    // cleared for the next idle pass.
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
     * 设置正在播放的item
     */
    public void setPlayingPosition(int playingPosition) {
        // Refreshing first makes notifyItemChanged rebind the row that is losing the player, not
        // the one gaining it.
        refreshPlayingItem();
        this.playingPosition = playingPosition;
    }


    private void refreshPlayingItem() {
        // A -1 position is never passed to the adapter.
        if (playingPosition >= 0) {
            adapter.notifyItemChanged(playingPosition);
        }
    }

    /**
     * 恢复播放
     */
    public void resumePlay() {
        // Deferred to the message queue so layout finishes first; a missing holder for
        // playingPosition, or -1, ends the attempt.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                PraiseAdapter.PraiseViewHolder holder = getViewHolder(playingPosition);
                if (holder == null) {
                    return;
                }
                holder.playCounterLayout.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
                // Hands AssistPlayer the row's container with a null DataSource, unlike playAt;
                // the state check that follows decides whether to resume.
                AssistPlayer.getInstance().play(holder.container, null, "play_normal");
                // 4: paused
                if (AssistPlayer.getInstance().getState() == 4) {
                    AssistPlayer.getInstance().resume();
                }
            }
        });
    }

    public void playAt(int play) {
        FeedListBean bean = getBean(play);
        // Beans without videos are ignored, and only the first video's URL is used.
        if (bean == null || bean.getVideos() == null || bean.getVideos().size() <= 0) {
            return;
        }
        DataSource dataSource = new DataSource(bean.getVideos().get(0).getVideourl());
        dataSource.b("豆皮");
        // If the row is not bound no playback starts, although playItem has already recorded it as
        // playing.
        PraiseAdapter.PraiseViewHolder tem = getViewHolder(play);
        if (tem != null) {
            tem.playCounterLayout.setVisibility(View.GONE);
            tem.playIcon.setVisibility(View.GONE);
            AssistPlayer.getInstance().play(tem.container, dataSource, "play_normal");
        }
    }

    private FeedListBean getBean(int position) {
        return adapter.getFeedItem(position);
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    private PraiseAdapter.PraiseViewHolder getViewHolder(int position) {
        // Rows that are not laid out or not PraiseViewHolder both come back null, which
        // isMostlyVisible and getVisibleHeight treat as not visible.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
        if (viewHolder == null || !(viewHolder instanceof PraiseAdapter.PraiseViewHolder)) {
            return null;
        }
        return (PraiseAdapter.PraiseViewHolder) viewHolder;
    }

    /**
     * Pixels of mediaBox between recyclerTop and screenHeight. E.g. recyclerTop 100, box top 40,
     * height 300 gives 300 + (40 - 100) = 240; box top 1800, height 300, screenHeight 1920 gives
     * 120. A box above the list's top can give a negative result.
     */
    private int getVisibleHeight(int position) {
        PraiseAdapter.PraiseViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return 0;
        }
        int[] location = new int[2];
        viewHolder.mediaBox.getLocationOnScreen(location);
        int height = viewHolder.mediaBox.getHeight();
        if (location[1] <= recyclerTop) {
            // TOP
            height += location[1] - recyclerTop;
        } else if (location[1] + height >= screenHeight) {
            // bottom
            height = screenHeight - location[1];
        }
        return height;
    }

    private boolean isMostlyVisible(int position) {
        PraiseAdapter.PraiseViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return false;
        }
        int height = viewHolder.mediaBox.getHeight();
        // Integer division: a 300px box needs more than 150 visible pixels, so 151 or more.
        return getVisibleHeight(position) > height / 2;
    }

    /**
     * Only the first mostly visible row that has a video or a GIF is acted on; other rows are
     * skipped without effect.
     */
    public void autoPlayVisible() {
        if (adapter == null || recyclerView == null) return;
        RecyclerView.LayoutManager rvLayoutManager = recyclerView.getLayoutManager();
        if (rvLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvLayoutManager;
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                if (isMostlyVisible(i)) {
                    // Positions beyond the adapter's count are skipped before getFeedItem is
                    // called.
                    if (i > adapter.getItemCount() - 1) {
                        continue;
                    }
                    FeedListBean bean = adapter.getFeedItem(i);
                    // With autoplay disabled, a video row can still reach the GIF check below.
                    if (PlayVideoHelper.getInstance().isAutoPlayEnabled() && (bean != null && bean.getVideos() != null && bean.getVideos().size() > 0)) {
                        // Both paths return, so the row already playing is not restarted and later
                        // rows are not checked.
                        if (playingPosition != i) {
                            playItem(i, bean);
                            return;
                        }
                        return;
                    } else if (bean != null && (bean.getImglist() != null && bean.getImglist().size() > 0)) {
                        //如果item中含有gif图片，则播放gif图片,暂停视频播放
                        for (int j = 0; j < bean.getImglist().size(); j++) {
                            String url = bean.getImglist().get(j).getUrl();
                            if (url != null && url.endsWith(".gif")) {
                                // The first GIF URL found stops and clears any video, then sets
                                // the adapter's playingPosition; notifyDataSetChanged rebinds all
                                // rows so each can react to the new value.
                                if (getPlayingPosition() != -1) {
                                    AssistPlayer.getInstance().stop();
                                    setPlayingPosition(-1);
                                }
                                if (adapter.playingPosition != i) {
                                    adapter.playingPosition = i;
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

    private void playItem(int position, FeedListBean bean) {
        Preferences.putObject("feed_bean", bean);

        // Identifies the play report by IMEI for guests or by user id when logged in.
        String myImei = GlobalParams.imei;
        if (Preferences.getUserInfo() != null) {
            myImei = Preferences.getUserId();
        }
        // The report runs asynchronously with empty callbacks; its outcome does not gate or change
        // playback.
        ServiceGenerator.getApiService().playVideo(bean.getId(), myImei).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });
        // Recording the position before playAt keeps onScrolled tracking this row even when no
        // holder is bound.
        setPlayingPosition(position);
        playAt(position);
    }
}
