/*
 * Drives autoplay in a collection list. Scroll listeners watch the RecyclerView, and when
 * scrolling stops the first row whose media box is more than half on screen is handled: a video
 * plays through the shared AssistPlayer singleton, or, if the row holds a GIF, video stops and the
 * adapter is told which row to animate. playingPosition ties the steps together: playItem sets it
 * before playAt attaches the player, onScrolled stops playback and clears it once that row leaves
 * the visible range, and resumePlay reattaches the player to it. Visibility is measured in screen
 * coordinates against recyclerTop and screenHeight.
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
import com.elnevan.lite.ui.personal.center.collection.CollectionAdapter;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.PlayVideoHelper;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.utils.PUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalCollectionPlayLogic {
    /**
     * Full screen height in pixels, read once at setup; it is the lower clip edge in
     * getVisibleHeight.
     */
    private int screenHeight;
    /**
     * Screen y of the list's top edge, the upper clip edge in getVisibleHeight. It stays 0 until
     * the first layout listener fires.
     */
    private int recyclerTop;

    private Context context;
    private RecyclerView recyclerView;
    private CollectionAdapter adapter;

    public PersonalCollectionPlayLogic(Context context, RecyclerView recyclerView, CollectionAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        initListeners();
    }
    /**
     * Adapter position of the row the player is attached to, or -1 for none. Its initializer runs
     * before the constructor body, so it is already -1 when initListeners registers the scroll
     * listener.
     */
    private int playingPosition = -1;
    private void initListeners() {
        screenHeight = PUtil.getScreenHeight(recyclerView.getContext());
        // One-shot listener: it removes itself after the first layout, so the list's screen
        // position is read once it has really been placed rather than on every layout pass.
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
                // Only the idle state is handled, so autoplay runs once per finished scroll and
                // not while dragging or settling.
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

                        // autoPlayVisible runs right away, so it measures against the recyclerTop
                        // stored by an earlier listener; the listener just added refreshes it on
                        // the next layout pass. The destroyed check keeps the player from starting
                        // for a finished activity.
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
                    // The player stops once the playing row is fully outside the visible range,
                    // e.g. row 3 playing while rows 4..9 are visible. notifyItemChanged rebinds
                    // that row, and -1 lets the next idle scroll choose a new one.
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
        // The old row is refreshed before the field changes, so notifyItemChanged reaches the row
        // that is leaving playback; the new position is not refreshed here.
        refreshPlayingItem();
        this.playingPosition = playingPosition;
    }


    private void refreshPlayingItem() {
        // Skips -1 so notifyItemChanged never gets a negative position.
        if (playingPosition >= 0) {
            adapter.notifyItemChanged(playingPosition);
        }
    }

    /**
     * 恢复播放
     */
    public void resumePlay() {
        // Posted so it runs after pending layout and the holder for playingPosition is bound. If
        // that row has no holder, because it is off screen or the position is -1, nothing resumes.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                CollectionAdapter.CollectionViewHolder holder = getViewHolder(playingPosition);
                if (holder == null) {
                    return;
                }
                holder.playCounterLayout.setVisibility(View.GONE);
                holder.playImage.setVisibility(View.GONE);
                // Passes null where playAt passes a new DataSource; whether playback continues is
                // then decided by the state check below.
                AssistPlayer.getInstance().play(holder.layoutContainer, null, "play_normal");
                // 4: paused
                if (AssistPlayer.getInstance().getState() == 4) {
                    AssistPlayer.getInstance().resume();
                }
            }
        });
    }

    public void playAt(int play) {
        FeedListBean bean = getBean(play);
        // Rows without videos are skipped silently, and when a row has several videos only the
        // first URL is played.
        if (bean == null || bean.getVideos() == null || bean.getVideos().size() <= 0) {
            return;
        }
        DataSource dataSource = new DataSource(bean.getVideos().get(0).getVideourl());
        dataSource.b("豆皮");
        // With no bound holder the player is not started, although playItem has already set
        // playingPosition to this row.
        CollectionAdapter.CollectionViewHolder tem = getViewHolder(play);
        if (tem != null) {
            tem.playCounterLayout.setVisibility(View.GONE);
            tem.playImage.setVisibility(View.GONE);
            AssistPlayer.getInstance().play(tem.layoutContainer, dataSource, "play_normal");
        }
    }

    private FeedListBean getBean(int position) {
        return adapter.getFeedItem(position);
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    private CollectionAdapter.CollectionViewHolder getViewHolder(int position) {
        // Returns null both for a position that is not laid out and for a holder of another view
        // type, so callers treat either as not visible.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
        if (viewHolder == null || !(viewHolder instanceof CollectionAdapter.CollectionViewHolder)) {
            return null;
        }
        return (CollectionAdapter.CollectionViewHolder) viewHolder;
    }

    /**
     * Visible height of the row's media box, clipped at recyclerTop and screenHeight. E.g. with
     * recyclerTop 200, box top 150 and height 400 it is 400 + (150 - 200) = 350; with box top
     * 1700, height 400 and screenHeight 1920 it is 1920 - 1700 = 220. A box wholly above the top
     * edge gives zero or less.
     */
    private int getVisibleHeight(int position) {
        CollectionAdapter.CollectionViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return 0;
        }
        int[] location = new int[2];
        viewHolder.flImgVideoBox.getLocationOnScreen(location);
        int height = viewHolder.flImgVideoBox.getHeight();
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
        CollectionAdapter.CollectionViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return false;
        }
        int height = viewHolder.flImgVideoBox.getHeight();
        // The test is strictly more than half, using integer division: a 401px box gives 401 / 2 =
        // 200, so it needs at least 201 visible pixels.
        return getVisibleHeight(position) > height / 2;
    }

    /**
     * Scans the visible rows in order and acts only on the first mostly visible row that has a
     * playable video or a GIF; rows with neither are passed over.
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
                    // Skips positions at or past getItemCount(), e.g. index 10 with 10 items,
                    // before getFeedItem is called.
                    if (i > adapter.getItemCount() - 1) {
                        continue;
                    }
                    FeedListBean bean = adapter.getFeedItem(i);
                    // A row with videos falls through to the GIF check when autoplay is off.
                    if (PlayVideoHelper.getInstance().isAutoPlayEnabled() && (bean != null && bean.getVideos() != null && bean.getVideos().size() > 0)) {
                        // Both paths return, so a row that is already playing is left alone and
                        // later rows are never considered.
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
                                // A GIF row takes over: any playing video is stopped and cleared,
                                // and the adapter's own playingPosition marks this row.
                                // notifyDataSetChanged rebinds every row, including any earlier
                                // GIF row.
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

        // The play report carries the device IMEI for guests and the user id once user info
        // exists.
        String myImei = GlobalParams.imei;
        if (Preferences.getUserInfo() != null) {
            myImei = Preferences.getUserId();
        }
        // Both callbacks are empty, so neither the result nor a failure of the report affects
        // playback, and playback does not wait for it.
        ServiceGenerator.getApiService().playVideo(bean.getId(), myImei).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });
        // Set before playAt, so the previous row is refreshed and onScrolled tracks the new one
        // even if playAt finds no holder.
        setPlayingPosition(position);
        playAt(position);
    }
}
