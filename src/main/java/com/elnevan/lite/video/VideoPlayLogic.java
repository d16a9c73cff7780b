/*
 * Runs autoplay for a feed RecyclerView backed by FeedListAdapter and reports how long each feed
 * stays on screen. One scroll listener, registered in the constructor, drives both. Every scroll
 * step calls trackShownFeed, which picks the most visible row and, when that changes, sends a
 * feed_show event with the previous feed's duration; the same step stops playback once the playing
 * row leaves the visible range. When scrolling settles, autoPlayVisibleItem starts the first
 * mostly-visible video or hands a GIF to the adapter's playingPosition. Visibility is clipped
 * between recyclerTop, measured once after the first layout, and the screen height.
 */
package com.elnevan.lite.video;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.kk.taurus.playerbase.entity.DataSource;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.adapter.FeedListAdapter;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.network.RequestHashMap;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.PlayVideoHelper;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.utils.PUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPlayLogic {
    private Context context;
    /**
     * Adapter position of the row the player is attached to, or -1 when none.
     */
    private int playingPosition = -1;
    /**
     * Row last picked as most visible by trackShownFeed, -1 before any; lastShownBean keeps its
     * feed so the duration can be reported after the row changes.
     */
    private int lastShownPosition= -1;
    private FeedListBean lastShownBean;

    private RecyclerView recyclerView;
    private FeedListAdapter adapter;
    /**
     * Screen Y of the list's top edge, set once after the first layout and never refreshed
     * afterwards.
     */
    private int recyclerTop;
    private int screenHeight;

    public VideoPlayLogic(Context context, RecyclerView recyclerView, FeedListAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        initListeners();
    }

    private void initListeners() {
        screenHeight = PUtil.getScreenHeight(recyclerView.getContext());
        // Screen location is only valid after layout, so it is read in a global-layout callback
        // that removes itself after one run.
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
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Autoplay runs only when scrolling comes to rest and the activity behind context
                // is not destroyed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ActivityUtils.isActivityDestroyed(context)) {
                    autoPlayVisibleItem();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Tracking runs on every scroll step before the playing check, so it works even
                // when nothing is playing.
                trackShownFeed(recyclerView);

                if (playingPosition == -1) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int lastItem = linearLayoutManager.findLastVisibleItemPosition();
                    int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                    linearLayoutManager.getChildCount();

                    // Example: rows 3 to 6 visible and playingPosition 8 means the row went below
                    // the bottom, so playback stops, row 8 is rebound and the index becomes -1.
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
     * Rebinds the previously playing row before recording the new index; passing -1 only rebinds
     * and clears.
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
        // Posted so the lookup happens after pending layout; if the playing row is not laid out
        // then, nothing happens.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                FeedListAdapter.FeedViewHolder feedViewHolder = getViewHolder(playingPosition);
                if (feedViewHolder != null) {
                    feedViewHolder.playCounter.setVisibility(View.GONE);
                    feedViewHolder.playIcon.setVisibility(View.GONE);
                    // No data source is passed, unlike playItem, so no new URL is handed to the
                    // player.
                    AssistPlayer.getInstance().play(feedViewHolder.videoContainer, null, "play_normal");
                    // resume when the player is paused
                    if (AssistPlayer.getInstance().getState() == 4) {
                        AssistPlayer.getInstance().resume();
                    }
                }
            }
        });
    }

    public void playItem(int position) {
        // Only the first video of a feed is used; a feed with no videos, or a row not laid out,
        // leaves the player untouched.
        FeedListBean feedListBean = getFeedBean(position);
        if (feedListBean != null && feedListBean.getVideos() != null && feedListBean.getVideos().size() > 0) {
            DataSource dataSource = new DataSource(feedListBean.getVideos().get(0).getVideourl());
            dataSource.b("豆皮");

            FeedListAdapter.FeedViewHolder feedViewHolder = getViewHolder(position);
            if (feedViewHolder != null) {
                feedViewHolder.playCounter.setVisibility(View.GONE);
                feedViewHolder.playIcon.setVisibility(View.GONE);
                AssistPlayer.getInstance().play(feedViewHolder.videoContainer, dataSource, "play_normal");
            }
        }
    }

    private FeedListBean getFeedBean(int position) {
        return adapter.getFeedItem(position);
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public FeedListAdapter.FeedViewHolder getViewHolder(int position) {
        // Lookup is by layout position, so off-screen or unlaid rows give null.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
        if (viewHolder != null && viewHolder instanceof FeedListAdapter.FeedViewHolder) {
            return (FeedListAdapter.FeedViewHolder) viewHolder;
        }
        return null;
    }

    /**
     * Height of the row's mediaBox left between recyclerTop and the screen bottom. Example: a
     * 600-high box at y=150 with recyclerTop 250 gives 600+150-250 = 500, and a box at y=1500 on a
     * 1920 screen gives 420. A box entirely above the top gives a negative value.
     */
    private int getVisibleHeight(int position) {
        FeedListAdapter.FeedViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return 0;
        }
        int[] locations = new int[2];
        viewHolder.mediaBox.getLocationOnScreen(locations);
        int visibleHeight = viewHolder.mediaBox.getHeight();
        if (locations[1] <= recyclerTop) {
            visibleHeight = visibleHeight + locations[1] - recyclerTop;
        } else if (locations[1] + visibleHeight >= screenHeight) {
            visibleHeight = screenHeight - locations[1];
        }
        return visibleHeight;
    }

    /**
     * Strictly more than half must show: a 600-high mediaBox needs at least 301 visible pixels.
     */
    private boolean isMostlyVisible(int position) {
        FeedListAdapter.FeedViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return false;
        }
        int videoBoxHeight = viewHolder.mediaBox.getHeight();
        return getVisibleHeight(position) > videoBoxHeight / 2;
    }

    /**
     * Scans visible rows top to bottom and acts on the first mostly-visible row with a playable
     * video or a GIF; other rows are passed over.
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
                // The item-count check keeps getFeedItem in range when the layout reports more
                // positions than the adapter holds.
                if (isMostlyVisible(i) && i <= adapter.getItemCount() - 1) {
                    FeedListBean currentFeed = adapter.getFeedItem(i);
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
                            // Only the URL suffix marks a GIF. Any video is stopped and the index
                            // cleared, then the adapter's playingPosition moves here, with a full
                            // rebind only when it changes.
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
        // when user info exists, otherwise GlobalParams.imei; the enqueued request's result is not
        // read.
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
        // The index is updated before playItem so the old row is rebound first.
        setCurrentPosition(position);
        playItem(position);
    }

    /**
     * Uses the same clipping as getVisibleHeight but measures topLayout instead of mediaBox; only
     * trackShownFeed calls it, to compare two rows.
     */
    private int getSecondVisibleHeight(int position) {
        FeedListAdapter.FeedViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return 0;
        }
        int[] locations = new int[2];
        viewHolder.topLayout.getLocationOnScreen(locations);
        int visibleHeight = viewHolder.topLayout.getHeight();
        if (locations[1] <= recyclerTop) {
            visibleHeight = visibleHeight + locations[1] - recyclerTop;
        } else if (locations[1] + visibleHeight >= screenHeight) {
            visibleHeight = screenHeight - locations[1];
        }
        return visibleHeight;
    }

    // Reports how long the previously most visible feed was shown once another one takes its place.
    void trackShownFeed(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();
            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
            // Number of attached child views, which picks the strategy below.
            int visibleItemCount = linearLayoutManager.getChildCount();
            int mostVisibleIndex;
            // One row wins outright. With two rows, the one showing more topLayout height wins,
            // and a tie goes to the lower row. With three or more, the middle position is taken,
            // rounded up: first 4 and last 7 give ceil(5.5) = 6.
            switch (visibleItemCount) {
                case 1:
                    mostVisibleIndex = firstItem;
                    break;
                case 2:
                    int fireHeight = getSecondVisibleHeight(firstItem);
                    int secondHeight = getSecondVisibleHeight(lastItem);
                    if (fireHeight > secondHeight) {
                        mostVisibleIndex = firstItem;
                    } else {
                        mostVisibleIndex = lastItem;
                    }
                    break;
                default:
                    mostVisibleIndex = (int) Math.ceil((firstItem + lastItem) / 2.0);
            }
            // Keeps getFeedItem in range; nothing is tracked for a position past the adapter's
            // count.
            if (mostVisibleIndex > adapter.getItemCount() - 1) {
                return;
            }
            FeedListBean currentFeed = adapter.getFeedItem(mostVisibleIndex);
            // Only type 0 feeds are tracked; for any other type the previous feed stays pending
            // until a type 0 row takes over.
            if (currentFeed != null && currentFeed.getType() == 0) {
                if (lastShownPosition != mostVisibleIndex) {

                    // Enter time of the newly shown feed, later used as the duration base when
                    // another feed replaces it.
                    currentFeed.setUmEnterTime(System.currentTimeMillis());

                    // Example: a feed entered at time 10000 ms and replaced at 13500 ms reports
                    // event_duration 3500, and its enter time is reset to 0.
                    if (lastShownPosition != -1 && lastShownBean != null) {
                        RequestHashMap requestHashMap = new RequestHashMap();
                        requestHashMap.addParam("feed_id", lastShownBean.getId());
                        requestHashMap.addParam("event_duration", System.currentTimeMillis() - lastShownBean.getUmEnterTime() + "");
                        lastShownBean.setUmEnterTime(0L);

                        // Categories 0, 1 and 2 send the event as text, video and pic; any other
                        // category sends nothing, but the feed is still replaced below.
                        switch (lastShownBean.getCategory()) {
                            case 0:
                                AppTrackUpload.uploadEvent(context, "feed_show", "type", "text", requestHashMap);
                                break;
                            case 1:
                                AppTrackUpload.uploadEvent(context, "feed_show", "type", "video", requestHashMap);
                                break;
                            case 2:
                                AppTrackUpload.uploadEvent(context, "feed_show", "type", "pic", requestHashMap);
                                break;
                        }
                    }

                    // The new row becomes the baseline, so the next change reports this feed's
                    // duration.
                    lastShownPosition = mostVisibleIndex;
                    lastShownBean = currentFeed;
                }
            }
        }
    }
}
