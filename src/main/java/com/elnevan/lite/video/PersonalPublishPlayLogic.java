/*
 * Drives autoplay for a RecyclerView of published feeds backed by PublishAdapter, keeping the row
 * that owns the player in playingPosition, with -1 meaning none. The constructor registers a
 * one-shot layout listener that records the list's top edge on screen, and a scroll listener. When
 * scrolling settles, the scroll listener runs autoPlayVisibleItem. That method picks the first
 * mostly-visible row that has a video, when autoplay is enabled, or a GIF image. A video goes
 * through startPlay; a GIF goes to the adapter's own playingPosition. While scrolling, a playing
 * row that leaves the visible range is stopped and cleared, and the shared AssistPlayer singleton
 * is moved into whichever row's container should play.
 */
package com.elnevan.lite.video;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.kk.taurus.playerbase.entity.DataSource;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.ui.personal.center.publish.PublishAdapter;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.PlayVideoHelper;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.utils.PUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalPublishPlayLogic {
    private Context context;
    /**
     * Adapter position of the row the player is attached to, or -1 when none; checked against the
     * visible range on scroll and rebound before it changes.
     */
    private int playingPosition = -1;
    private RecyclerView recyclerView;
    private PublishAdapter adapter;
    /**
     * Screen Y of the list's top edge, filled in after layout; media boxes above it count as
     * clipped in getVisibleHeight.
     */
    private int recyclerTop;
    /**
     * Bottom clipping edge used by getVisibleHeight for every row.
     */
    private int screenHeight;

    public PersonalPublishPlayLogic(Context context,RecyclerView recyclerView, PublishAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        initListeners();
    }

    private void initListeners() {
        screenHeight = PUtil.getScreenHeight(recyclerView.getContext());
        // Screen location is only meaningful once the view is laid out, so it is read in a
        // global-layout callback that removes itself after its first run.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] locations = new int[2];
                recyclerView.getLocationOnScreen(locations);
                recyclerTop = locations[1];
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // After each scroll comes to rest the list top is measured again on the next
                // layout pass, then autoplay runs.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int[] locations = new int[2];
                            recyclerView.getLocationOnScreen(locations);
                            recyclerTop = locations[1];
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    // Autoplay is skipped once the activity behind context is destroyed.
                    if (!ActivityUtils.isActivityDestroyed(context))
                        autoPlayVisibleItem();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Nothing is playing, so there is nothing to stop.
                if (playingPosition == -1) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int lastItem = linearLayoutManager.findLastVisibleItemPosition();
                    int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                    linearLayoutManager.getChildCount();

                    // Example: rows 3 to 6 visible and playingPosition 2 means the row scrolled
                    // off the top, so playback stops, row 2 is rebound and the index becomes -1.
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
     * Rebinds the row that was playing before the index moves, then records the new one; passing
     * -1 only rebinds and clears.
     */
    public void setCurrentPosition(int position) {
        refreshPlayingItem();
        playingPosition = position;
    }

    private void refreshPlayingItem() {
        if (playingPosition >= 0) {
            adapter.notifyItemChanged(playingPosition);
        }
    }

    public void playCurrent() {
        // Posted so the lookup runs after pending layout; if the row for playingPosition is not
        // laid out by then, nothing happens.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                PublishAdapter.PublishViewHolder publishViewHolder = getViewHolder(playingPosition);
                if (publishViewHolder != null) {
                    // The item-count check keeps getFeed in range; a first video whose height is 0
                    // gets a black container background.
                    if (adapter != null && playingPosition <= adapter.getItemCount() - 1 && adapter.getFeed(playingPosition).getVideos() != null && adapter.getFeed(playingPosition).getVideos().size() > 0
                            && adapter.getFeed(playingPosition).getVideos().get(0).getHeight() == 0) {
                        publishViewHolder.container.setBackgroundColor(Color.BLACK);
                    }

                    publishViewHolder.playCounterLayout.setVisibility(View.GONE);
                    publishViewHolder.playIcon.setVisibility(View.GONE);
                    // No data source is passed here, unlike playItem, so no new URL is handed to
                    // the player.
                    AssistPlayer.getInstance().play(publishViewHolder.container, null, "play_normal");
                    // resume when the player is paused
                    if (AssistPlayer.getInstance().getState() == 4) {
                        AssistPlayer.getInstance().resume();
                    }
                }
            }
        });
    }

    public void playItem(int position) {
        // Only the first video of a feed is used; a feed with no videos, or a row not currently
        // laid out, leaves the player untouched.
        FeedListBean feedListBean = getFeedBean(position);
        if (feedListBean != null && feedListBean.getVideos() != null && feedListBean.getVideos().size() > 0) {
            DataSource dataSource = new DataSource(feedListBean.getVideos().get(0).getVideourl());
            dataSource.b("豆皮");

            PublishAdapter.PublishViewHolder publishViewHolder = getViewHolder(position);
            if (publishViewHolder != null) {
                FeedListBean.VideoInfo videoInfo = feedListBean.getVideos().get(0);

                // Either a zero width or a zero height triggers the black background here, whereas
                // playCurrent checks height only.
                if (videoInfo.getWidth() == 0 || videoInfo.getHeight() == 0) {
                    publishViewHolder.container.setBackgroundColor(Color.BLACK);
                }

                publishViewHolder.playCounterLayout.setVisibility(View.GONE);
                publishViewHolder.playIcon.setVisibility(View.GONE);
                AssistPlayer.getInstance().play(publishViewHolder.container, dataSource, "play_normal");
            }
        }
    }

    private FeedListBean getFeedBean(int position) {
        return adapter.getFeed(position);
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    private PublishAdapter.PublishViewHolder getViewHolder(int position) {
        // Lookup is by layout position, so an off-screen or not-yet-laid-out row gives null.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
        if (viewHolder != null && viewHolder instanceof PublishAdapter.PublishViewHolder) {
            return (PublishAdapter.PublishViewHolder) viewHolder;
        }
        return null;
    }

    /**
     * Height of the row's imgVideoBox left between recyclerTop and the screen bottom. Example: a
     * 400-high box at y=100 with recyclerTop 200 gives 400+100-200 = 300, and a box at y=1800 on a
     * 1920 screen gives 120. A box above the top can give a negative value, and only the top clip
     * is applied when both ends overflow.
     */
    private int getVisibleHeight(int position) {
        PublishAdapter.PublishViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return 0;
        }
        int[] locations = new int[2];
        viewHolder.imgVideoBox.getLocationOnScreen(locations);
        int visibleHeight = viewHolder.imgVideoBox.getHeight();
        if (locations[1] <= recyclerTop) {
            visibleHeight = visibleHeight + locations[1] - recyclerTop;
        } else if (locations[1] + visibleHeight >= screenHeight) {
            visibleHeight = screenHeight - locations[1];
        }
        return visibleHeight;
    }

    /**
     * Strictly more than half must show: a 400-high box needs at least 201 visible pixels.
     */
    private boolean isMostlyVisible(int position) {
        PublishAdapter.PublishViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return false;
        }
        int visibleHeight = getVisibleHeight(position);
        int halfHeight = viewHolder.imgVideoBox.getHeight() / 2;
        return visibleHeight > halfHeight;
    }

    /**
     * Scans visible rows top to bottom and acts on the first mostly-visible row that qualifies; a
     * row with neither a playable video nor a GIF is passed over and the scan goes on.
     */
    public void autoPlayVisibleItem() {
        if (adapter == null || recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();

            for (int i = firstItem; i <= lastItem; i++) {
                // The item-count check keeps getFeed in range when the layout reports more
                // positions than the adapter has.
                if (isMostlyVisible(i) && i <= adapter.getItemCount() - 1) {
                    FeedListBean currentFeed = adapter.getFeed(i);
                    if (PlayVideoHelper.getInstance().isAutoPlayEnabled() && currentFeed != null && currentFeed.getVideos() != null && currentFeed.getVideos().size() > 0) {
                        // This row already plays, so it is not restarted.
                        if (playingPosition == i) {
                            return;
                        }
                        startPlay(i, currentFeed);
                        return;
                    }

                    if (currentFeed != null && currentFeed.getImglist() != null && currentFeed.getImglist().size() > 0) {
                        for (int j = 0; j < currentFeed.getImglist().size(); j++) {
                            FeedListBean.ImageInfo info = currentFeed.getImglist().get(j);
                            String url = info.getUrl();
                            // Only the URL suffix marks a GIF. The first GIF found stops any video
                            // and clears the index, then moves the adapter's playingPosition to
                            // this row, rebinding everything only when it changes.
                            if (url != null && url.endsWith(".gif")) {
                                if (getPlayingPosition() != -1) {
                                    AssistPlayer.getInstance().stop();
                                    setCurrentPosition(-1);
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

    private void startPlay(int position, FeedListBean feedListBean) {
        // Stores the feed under a preferences key and reports the play with the signed-in user id
        // when user info exists, otherwise GlobalParams.imei. The request is only enqueued; its
        // result is neither awaited nor read before playback starts.
        Preferences.putObject("feed_bean", feedListBean);
        String user_id = GlobalParams.imei;
        if (Preferences.getUserInfo() != null) {
            user_id = Preferences.getUserId();
        }
        ServiceGenerator.getApiService().playVideo(feedListBean.getId(), user_id).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
        // setCurrentPosition comes first so the old row is rebound before playItem takes over the
        // new one.
        setCurrentPosition(position);
        playItem(position);
    }
}
