/*
 * Tracks which feed positions are on screen in a RecyclerView and stamps each FeedListBean with
 * the time it came into view, resetting that time when it leaves. A scroll listener compares the
 * current visible range with the range from the previous callback and applies pending adapter
 * refreshes to items that left the screen. It also posts EventBus events: a home refresh state
 * change when the last visible position crosses 10, and an insert-feeds request near the end of
 * the list once a configured delay has passed. configure must be called to enable that request.
 */
package com.elnevan.lite.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.elnevan.lite.adapter.FeedListAdapter;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.event.BaseEvent;

public class FeedBurialPointUtils {

    private Context context;
    private RecyclerView recyclerView;
    private FeedListAdapter adapter;
    private final InitInfo initInfo;
    public FeedBurialPointUtils(Context context, RecyclerView recyclerView, FeedListAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;

        // Read once at construction. When it is null, or its has-more timer is empty or "0", no
        // insert-feeds event is posted.
        initInfo = Preferences.getObject("publish_init_cache",InitInfo.class);

        addScrollListener();
    }


    /**
     * Visible range from the previous scroll callback. Both at 0 marks the first-entry state,
     * which resetPositions restores. A real range of 0 to 0 looks the same, so it reruns the
     * first-entry branch.
     */
    private int visibleFirst = 0;
    private int visibleLast = 0;
    private boolean refreshTriggered;
    private boolean loadMoreEnabled;
    /**
     * Set only in the first-entry branch, and used as the start of the has-more delay.
     */
    private long enterTimeMillis;
    private String feedsTag;
    private int feedCount;

    void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(adapter == null)
                {
                    return;
                }

                // The cast requires the RecyclerView to use a LinearLayoutManager.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = manager.findFirstVisibleItemPosition();
                int last = manager.findLastVisibleItemPosition();
                // Runs before the range logic on every callback, so the refresh state follows the
                // last visible position even in the first-entry branch.
                updateRefreshState(last);

                // 第一次进入
                if(visibleLast == 0 && visibleFirst == 0)
                {
                    enterTimeMillis = System.currentTimeMillis();
                    visibleFirst = first;
                    visibleLast = last;

                    for (int i = first; i <= last; i++) {
                        if (i > adapter.getItemCount() - 1) {
                            // no more
                        }else {
                            if(adapter.getFeedItem(i) != null )
                                adapter.getFeedItem(i).setUmEnterTime(System.currentTimeMillis()); // 记录可见第一个的进入时间
                        }
                    }
                }
                else
                {
                    // 清除不可见的
                    for (int i = visibleFirst; i <= visibleLast; i++) {
                        // Only positions that were visible before and lie outside the new range
                        // count as having left the screen.
                        if (i > last || i < first) {
                            if (i > adapter.getItemCount() - 1) {
                                // no more
                            } else {
                                FeedListBean feedListBean =  adapter.getFeedItem(i);
                                if(feedListBean != null)
                                {
                                    // Only type 0 items in categories 0, 1, 2 or 4 have their
                                    // enter time reset; other items keep theirs.
                                    if(feedListBean.getType() == 0)
                                    {
                                        switch (feedListBean.getCategory())
                                        {
                                            case 0:
                                            {
                                                feedListBean.getUmEnterTime();
                                                feedListBean.setUmEnterTime(0l); // 离开屏幕，重置

                                                break;
                                            }
                                            case 1:
                                            {
                                                feedListBean.getUmEnterTime();
                                                feedListBean.setUmEnterTime(0l); // 离开屏幕，重置

                                                break;
                                            }
                                            case 2:
                                            {
                                                feedListBean.getUmEnterTime();
                                                feedListBean.setUmEnterTime(0l); // 离开屏幕，重置

                                                break;
                                            }
                                            case 4:
                                            {
                                                feedListBean.getUmEnterTime();
                                                feedListBean.setUmEnterTime(0l); // 离开屏幕，重置

                                                break;
                                            }
                                        }
                                    }
                                }

                                // dislikedPositions holds positions as strings. A pending change is
                                // applied only after the item is off screen, then removed so it
                                // fires once.
                                if(adapter.dislikedPositions.contains(i + ""))
                                {
                                    adapter.notifyItemChanged(i);
                                    adapter.dislikedPositions.remove(i + "");
                                }
                            }
                        }
                    }

                    for (int i = first; i <= last; i++) {
                        // Positions outside the previous range are newly visible and get a fresh
                        // enter time; positions in both ranges keep theirs.
                        if ((i > visibleLast || i < visibleFirst) && i <= adapter.getItemCount() - 1) {
                            if(adapter.getFeedItem(i) != null )
                                adapter.getFeedItem(i).setUmEnterTime(System.currentTimeMillis()); // 记录新出现条目的进入时间
                        }

                        // 获取更多动态
                        if (loadMoreEnabled && i > visibleLast && feedCount >= 10) {
                            if(i == feedCount - 3) {
                                if(initInfo != null && !TextUtils.isEmpty(initInfo.getHasMoreTimer()) && !"0".equals(initInfo.getHasMoreTimer()) ) {
                                    // With a timer of "5000", the event is posted only if at least
                                    // 5000 ms have passed since the first-entry branch ran. A
                                    // non-numeric timer makes parseLong throw
                                    // NumberFormatException.
                                    long uploadTime = System.currentTimeMillis() - enterTimeMillis;
                                    long delayTime = Long.parseLong(initInfo.getHasMoreTimer());
                                    if(delayTime > 0 && uploadTime >= delayTime) {
                                        sendInsertFeedsEvent();
                                    }
                                }

                                // Cleared whether or not the event was posted, so each configure
                                // allows at most one attempt.
                                loadMoreEnabled = false;
                            }
                        }
                    }

                    // Stored only after both loops, because both compare against the previous
                    // range.
                    visibleFirst = first;
                    visibleLast = last;

                }
            }
        });
    }

    /**
     * The feedsTag set by configure travels as the event value.
     */
    private void sendInsertFeedsEvent() {
        BaseEvent eventBean = EventFactory.createEvent();
        eventBean.type = "INSERT_FEEDS";
        eventBean.value = feedsTag;
        EventBusUtils.post(eventBean);


    }

    /**
     * Returns to the first-entry state, so the next scroll records a new enter time and stamps the
     * visible items again.
     */
    public void resetPositions(){
        visibleFirst = 0;
        visibleLast = 0;
    }


    /**
     * Posts TYPE_HOME_REFRESH_CHANGE only on transitions: "1" when the position reaches 10 or
     * more, and "00" when it falls below 10 again. refreshTriggered suppresses repeats. For
     * positions 9, 10, 12 and 8 the events are none, "1", none and "00".
     */
    private void updateRefreshState(int love) {
        if(adapter != null) { // null异常
            if (love >= 10) {
                if(refreshTriggered) {
                    return ;
                }
                refreshTriggered = true;
                BaseEvent event = EventFactory.createEvent();
                event.type = "TYPE_HOME_REFRESH_CHANGE";
                event.value = "1";
                EventBusUtils.post(event);
            } else {
                if(!refreshTriggered) {
                    return ;
                }
                refreshTriggered = false;
                BaseEvent event = EventFactory.createEvent();
                event.type = "TYPE_HOME_REFRESH_CHANGE";
                event.value = "00";
                EventBusUtils.post(event);
            }
        }

    }

    /**
     * Load-more stays off until this is called. Each call re-arms the single insert-feeds attempt,
     * and itemCount sets the trigger position at itemCount - 3.
     */
    public void configure(boolean loadFeedsMore, String feedsTag, int itemCount) {
        this.loadMoreEnabled = loadFeedsMore;
        this.feedsTag = feedsTag;
        this.feedCount = itemCount;
    }
}
