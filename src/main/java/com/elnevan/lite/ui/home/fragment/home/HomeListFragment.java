/*
 * Shows one tab of the home feed as a pull-to-refresh RecyclerView whose row 0 is a fixed type -2
 * status row, and fills it with pages fetched through a presenter, optionally after an ad request.
 * A refresh (user pull, auto-refresh, title tap or tab reselect) runs through the refresh listener
 * to loadFeeds or, for list type "10", to the follow-user check; load-more runs through
 * scrollListener. When an ad SDK is asked first, its callback then requests the page, and
 * onFeedsLoaded inserts ads by adType, merges the page at the top or the bottom depending on
 * isRefreshing, and caches list type "0". lastFeedId, isRefreshing, pullToRefresh and adType are
 * shared by all of these steps, so their order matters. Event-bus handlers and presenter callbacks
 * update the row last opened (currentFeed) and reset paging on login or logout.
 */
package com.elnevan.lite.ui.home.fragment.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FeedListAdapter;
import com.elnevan.lite.adapter.RecommendBarAdapter;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.FollowUserList;
import com.elnevan.lite.bean.GuideBean;
import com.elnevan.lite.bean.HomeFeedCacheBean;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.config.TTAdManagerHolder;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.eventbus.FeedCommentEvent;
import com.elnevan.lite.eventbus.FeedPraiseEvent;
import com.elnevan.lite.impl.FeedCallBack;
import com.elnevan.lite.network.RequestHashMap;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseLazyFragment;
import com.elnevan.lite.ui.home.HomeContract;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.home.HomePresenter;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskViewDelegate;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.FeedBurialPointUtils;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ShareHelper;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.play.GifAssistPlayer;
import com.elnevan.lite.widget.DefLinearLayoutManager;
import com.elnevan.lite.widget.DialogView;
import com.elnevan.lite.widget.refreshrv.OnRcvScrollListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Describe:首页feed列表fragment.
 */
public class HomeListFragment extends BaseLazyFragment implements View.OnClickListener, FeedCallBack,
        HomeContract.IHomeView {
    private RecyclerView recommendUserList;
    private RecommendBarAdapter recommendAdapter;
    private DialogView shareDialog;
    /**
     * Read from the "homeListType" argument in onCreate; "0" enables the on-disk cache and "10"
     * switches refresh to the follow-user flow and load-more to a direct server request.
     */
    public String listType;
    public String tabName;
    /**
     * Set by onHomeTabReselected and cleared by the next onFeedsLoaded, which then tells the
     * parent home fragment to stop its own refresh indicator.
     */
    boolean needScrollToTop;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView feedRecyclerView;
    private FeedListAdapter feedAdapter;
    private HomeContract.IHomePresenter presenter;
    /**
     * The row object the user last opened (detail, comment or a restored video), so event handlers
     * can patch its counts and flags in place and then redraw the adapter.
     */
    private FeedListBean currentFeed;
    private FeedBurialPointUtils burialPointUtils;
    private TTAdNative ttAdNative;
    private NativeExpressAD gdtAd;
    /**
     * Ad display flags come from this cached init data; while it is null every ad branch in
     * loadFeeds is skipped and pages load without ads.
     */
    private InitInfo initInfo;
    private int adType;//1=广点通，2=头条 3=推啊 4=百度
    private LinearLayout recommendLayout;

    /**
     * Row 0 is always the status row once the view exists; index 1 is where the loading row, the
     * empty-state row, refreshed pages and the type -1 row are placed.
     */
    private List<FeedListBean> feedList = new ArrayList<>();
    /**
     * True only for a user-initiated pull; every programmatic autoRefresh sets it to false first,
     * so the refresh listener logs "drop_down" only for real pulls and then restores it to true.
     */
    private boolean pullToRefresh = true;

    //头条信息流广告
    private List<TTFeedAd> ttFeedAds = new ArrayList<>();
    private String ttCodeId = StringUtils.getString(R.string.tt_ad_feed_codeid);
    //广点通广告
    private List<NativeExpressADView> gdtAdViews = new ArrayList<>();
    /**
     * Maps each NativeExpressAD view to the row built for it, so onADClosed can find and remove
     * the row and onDestroy can destroy the views. A key is overwritten when the same view is
     * inserted again on a later page.
     */
    private HashMap<NativeExpressADView, FeedListBean> gdtAdFeedMap = new HashMap<>();
    //百度信息流
    private List<NativeResponse> baiduAds = new ArrayList<>();

    //加载下一页需要，这一页的lastFeedId = 上一页的lastFeedId
    private String lastFeedId = "0";
    //每次获取的页的大小
    int pageSize = 5;
    /**
     * True from the start of a refresh until onFeedsLoaded or onRefreshError finishes. Ad
     * callbacks read it when they fire to choose between loadFeedData (refresh) and
     * loadFeedsFromServer (next page), and onFeedsLoaded reads it to merge at the top or append.
     */
    boolean isRefreshing = false;

    /**
     * Stores both values in the arguments Bundle so they survive fragment re-creation; onCreate
     * reads them back under the same keys.
     */
    public static HomeListFragment newInstance(String listType,String tabName) {
        HomeListFragment fragment = new HomeListFragment();
        Bundle data = new Bundle();
        data.putString("homeListType",listType);
        data.putString("homeListTabName",tabName);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments listType and tabName stay null, and comparisons elsewhere are written
        // as "10".equals(listType), which tolerates that.
        Bundle arg = getArguments();
        if(arg!=null){
            listType = arg.getString("homeListType");
            tabName = arg.getString("homeListTabName");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the list, the recommend bar and the refresh wiring; onLazyLoad later adds the
        // loading row and starts the first load, so nothing is requested here.
        View root = inflater.inflate(R.layout.layout_home_list,container,false);
        refreshLayout = (SmartRefreshLayout) root.findViewById(R.id.refreshLayout);
        feedRecyclerView = (RecyclerView) root.findViewById(R.id.rv_feed_list);
        feedRecyclerView.setLayoutManager(new DefLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The list may still hold rows from an earlier view of this same fragment instance;
        // clearing keeps the status row at index 0 alone before the adapter is built.
        feedList.clear();

        // Type -2 marks the status row that always sits at index 0; removeStatusItem,
        // removeLoadingItem and the insert logic all work from index 1 for this reason.
        FeedListBean statusBarBean = new FeedListBean();
        statusBarBean.setType(-2);
        feedList.add(statusBarBean);
        feedAdapter = new FeedListAdapter(getActivity(), feedRecyclerView, feedList, listType, tabName);
        feedRecyclerView.setAdapter(feedAdapter);
        feedAdapter.setCallBack(this);
        // scrollListener drives load-more; change animations are then turned off so the many
        // notifyItemChanged and notifyDataSetChanged calls for play state and counts do not flash
        // rows.
        feedRecyclerView.addOnScrollListener(scrollListener);
        ((SimpleItemAnimator)feedRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recommendLayout = (LinearLayout) root.findViewById(R.id.ll_recommend);
        recommendUserList = (RecyclerView) root.findViewById(R.id.recommend_user_list);
        recommendUserList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recommendAdapter = new RecommendBarAdapter();
        recommendUserList.setAdapter(recommendAdapter);
        burialPointUtils = new FeedBurialPointUtils(getContext(), feedRecyclerView, feedAdapter);

        // The created instance is not stored here; the presenter field is filled only when
        // setPresenter is called, and loadFeedData checks it for null before use.
        new HomePresenter(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Reading the flag before resetting it tells a user pull (true) from an
                // autoRefresh started in code (false); only the former is logged as "drop_down".
                if (pullToRefresh) {
                    AppTrackUpload.uploadEvent(getContext(), "feed_refresh", "refresh_mode", "drop_down");
                }
                pullToRefresh = true;
                // List type "10" asks for the followed users first when logged in, and
                // onFollowUsers then picks the followed-users feed or the general one; logged-out
                // users get the general feed straight away without ads.
                if ("10".equals(listType)) {
                    if (Preferences.isLogin()) {
                        presenter.getFollowUsers(Preferences.getUserId(), "0");
                    } else {
                        feedAdapter.setIsSelf(false);
                        loadFeedData();
                    }
                } else {
                    loadFeeds(true);
                }
            }
        });

        // Created once per view; loadTtFeedAds reuses it for every ad request of this fragment.
        ttAdNative = TTAdManagerHolder.get().createAdNative(getActivity());
        setupListeners();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity=getActivity();
        // Only a HomeNewActivity host gets initTaskFloat; the RecyclerView is attached to
        // TaskViewDelegate regardless of host.
        if(activity instanceof HomeNewActivity){
            ((HomeNewActivity)activity).initTaskFloat();
        }
        TaskViewDelegate.getInstance().attachRecyclerView(feedRecyclerView);
    }

    /**
     * Returns null until onCreateView has set refreshLayout, so callers must handle a null state.
     */
    protected RefreshState getRefreshState() {
        if (refreshLayout != null) {
            return refreshLayout.getState();
        }
        return null;
    }

    private void setupListeners() {
        recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against an empty adapter; position comes from the click and is used
                // directly as the data index.
                if (recommendAdapter.getData().size() > 0) {
                    GuideBean.UserInfo info = (GuideBean.UserInfo) recommendAdapter.getData().get(position);
                    if (info != null) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setId(info.getId());
                        userInfo.setAvatar(info.getAvatar());
                        userInfo.setNickname(info.getNickname());
                        PageJumpIn.jumpToPersonalCenter(getActivity(),userInfo);
                    }
                }
            }
        });

        recommendAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The holder is looked up by layout position so the select button and animation
                // view of the clicked item can be toggled directly.
                final BaseViewHolder holder = (BaseViewHolder) recommendUserList.findViewHolderForLayoutPosition(position);
                final GuideBean.UserInfo info = (GuideBean.UserInfo) recommendAdapter.getData().get(position);

                // Hides the select button and plays the frame animation, then hides the animation
                // after 1240 ms; the button stays hidden afterwards.
                if (view.getId() == R.id.iv_select) {
                    holder.setGone(R.id.iv_select, false);
                    holder.setGone(R.id.iv_animation, true);
                    holder.setImageResource(R.id.iv_animation, R.drawable.follow_animation_list);
                    AnimationDrawable animationDrawable = (AnimationDrawable) ( (ImageView)holder.getView(R.id.iv_animation) ).getDrawable();
                    animationDrawable.start();
                    holder.getView(R.id.iv_animation).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.setGone(R.id.iv_animation, false);
                        }
                    }, 1240L);

                    // The request is chosen from the state before the flip: isSelect false sends
                    // followUser and then sets isSelect to true, and a second tap sends
                    // unfollowUser and sets it back to false.
                    if (info.isSelect()) {
                        presenter.unfollowUser(info.getId());
                    } else {
                        presenter.followUser(info.getId());
                    }
                    info.setSelect(!info.isSelect());
                }
            }
        });

        feedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Fragment parentFragment = getParentFragment();
                // Only a HomeFragment parent is updated: idle shows its entrance view and dragging
                // hides it; SCROLL_STATE_SETTLING is ignored, so after a fling the entrance stays
                // hidden until scrolling comes to rest.
                if (parentFragment instanceof HomeFragment) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            ((HomeFragment) parentFragment).setEntranceVisible(true);
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            ((HomeFragment) parentFragment).setEntranceVisible(false);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onLazyLoad() {
        // The loading row is added before the cache check so that, with no cache, the list is
        // exactly [status, loading] and the size-2 test below triggers the first auto-refresh.
        super.onLazyLoad();
        addLoadingItem();
        checkCacheAndRefresh();
    }

    private void checkCacheAndRefresh() {
        // Loaded once and kept; later refreshes reuse the same ad configuration.
        if(null == initInfo) {
            initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        }
        //加载feed流数据逻辑
        //1、先把缓存的feed流显示出来
        //2、如果缓存的feed流显示不出来或者距离上次刷新已经超过1小时，那么就自动刷新
        //3、如果缓存的feed能显示出来并且距离上次刷新不足1小时，就不刷新。
        if ("0".equals(listType)) {
            // The time is stored as a String of epoch milliseconds by cacheFeeds; it is parsed
            // only when non-empty.
            String cacheTime = Preferences.getObject("feed_list_cache_time", String.class);
            HomeFeedCacheBean cache = Preferences.getObject("feed_list_cache", HomeFeedCacheBean.class);
            // removeStatusItem drops the loading row at index 1 so the cached rows follow the
            // status row directly.
            if (cache != null && cache.getFeedListBeans()!=null && cache.getFeedListBeans().size() > 0) {
                removeStatusItem();
                feedList.addAll(cache.getFeedListBeans());
                feedAdapter.notifyDataSetChanged();

                // The 200 ms delay lets the adapter lay out the new rows first; scrolling to
                // position 1 with offset 0 puts the first feed at the top, above which the status
                // row sits out of view.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((LinearLayoutManager) feedRecyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
                    }
                }, 200);
            }

            // One hour is 60 * 60 * 1000 = 3,600,000 ms; for example a cache written at T and read
            // at T + 3,700,000 refreshes, one read at T + 3,000,000 does not.
            if (!TextUtils.isEmpty(cacheTime) && (System.currentTimeMillis() - Long.valueOf(cacheTime)) > 60 * 60 * 1000) {
                isRefreshing = true;
                pullToRefresh = false;
                refreshLayout.autoRefresh();

                AppTrackUpload.uploadEvent(getContext(),"feed_refresh","refresh_mode","auto");
            }

            //只有状态栏和加载项时，自动刷新
            if (feedList.size() == 2) {
                // Only the status row and the loading row are present, meaning no cache was shown,
                // so a refresh is needed regardless of the cache time.
                isRefreshing = true;
                pullToRefresh = false;
                refreshLayout.autoRefresh();
                AppTrackUpload.uploadEvent(getContext(),"feed_refresh","refresh_mode","auto");
            }
        } else {
            // Every list type other than "0" has no cache and always auto-refreshes on first lazy
            // load.
            isRefreshing = true;
            pullToRefresh = false;
            refreshLayout.autoRefresh();
            AppTrackUpload.uploadEvent(getContext(),"feed_refresh","refresh_mode","auto");
        }
    }

    /**
     * Starts a refresh request: pauses playback, marks isRefreshing for onFeedsLoaded and resets
     * the load-more listener. The request passes the current lastFeedId and a fixed size of "5".
     */
    void loadFeedData() {
        pauseVideo();
        isRefreshing = true;
        // Resets scrollListener's internal state so a load-more can trigger again after the list
        // is refilled.
        scrollListener.reset();
        if (presenter != null && getActivity() != null) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Nothing is sent when the presenter is not set yet or the fragment is detached;
                // isRefreshing then stays true until the next onFeedsLoaded or onRefreshError.
                presenter.getHomeData(Preferences.getUserId(), "5", listType,lastFeedId);
            } else {
                onRefreshError();
            }
        }
    }

    @Override
    public void setPresenter(HomeContract.IHomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFeedsLoaded(List<FeedListBean> feeds) {
        //先移除加载中或空数据的状态项
        removeStatusItem();
        // The status item is removed before this check, so a detached fragment still loses its
        // loading row but skips all other updates.
        if(getActivity() == null) {
            return;
        }

        //点击底部首页tab后，需要滚动到顶部进行一次刷新
        if (needScrollToTop) {
            // The flag is one-shot; only the first result after a tab reselect stops the parent's
            // refresh indicator.
            needScrollToTop = false;
            if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
                HomeNewActivity activity = (HomeNewActivity) getActivity();
                if (activity.homeFragment != null) {
                    activity.homeFragment.stopRefreshing();
                }
            }
        }

        if (feeds != null) {
            //记录最后一条的id，用于加载下一页
            if (feeds.size() > 0) {
                // Taken from the server rows before insertAds runs, so the next page starts after
                // the last real feed rather than after an ad row; an empty page keeps the previous
                // id.
                lastFeedId = feeds.get(feeds.size() - 1).getId();
            }
            // Ads are inserted into the new page only, at indexes 4 and 14 counted within that
            // page, before it is merged into feedList.
            insertAds(feeds);
            if (isRefreshing) {
                if(feeds.size() > 0 ) {
                    burialPointUtils.configure(true,listType,feeds.size());
                }

                //刷新
                removeLoadingItem(feedList);
                // Any earlier type -1 row is removed first. With more than 10 rows on the page
                // (ads included) and old rows present, a new type -1 row goes to index 1 and the
                // page is then inserted above it: [S, a, b] plus 11 rows gives [S, f1..f11, -1, a,
                // b].
                if (feeds.size() > 10 && feedList.size() > 1) {
                    FeedListBean bean = new FeedListBean();
                    bean.setType(-1);
                    feedList.add(1, bean);
                }
                pauseVideo();
                // A refresh always places the page directly below the status row, keeping existing
                // rows beneath it; a load-more appends at the end.
                feedList.addAll(1, feeds);
                // Written after every successful refresh; cacheFeeds itself returns early for list
                // types other than "0".
                cacheFeeds(feedList);
            } else {
                pauseVideo();
                feedList.addAll(feeds);
            }

            // 进行成功刷新或成功加载更多的界面反馈
            if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
                HomeNewActivity activity = (HomeNewActivity) getActivity();
                if (activity.homeFragment != null) {
                    activity.homeFragment.showRefreshResult(feeds.size(), listType);
                }
            }

            if (isRefreshing) {
                // Delayed 200 ms so the refresh header can finish; on the refresh path the adapter
                // is notified only inside this runnable, after finishRefresh and the scroll.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseEvent event = EventFactory.createEvent();
                        event.type = "TYPE_HOME_REFRESH_END";
                        EventBusUtils.post(event);
                        refreshLayout.finishRefresh(0);

                        int pos = ((LinearLayoutManager) feedRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // If the status row is still the first visible row, a smooth scroll snaps
                        // position 1 to the top so the newest feed is shown first; skipped when
                        // the activity is finishing.
                        if (pos == 0 && !ActivityUtils.isActivityFinished(getActivity())) {
                            //强行滚到第二个位置
                            LinearSmoothScroller scroller = new LinearSmoothScroller(getActivity()) {
                                @Override
                                protected int getVerticalSnapPreference() {
                                    return SNAP_TO_START;
                                }
                            };
                            scroller.setTargetPosition(1);
                            feedRecyclerView.getLayoutManager().startSmoothScroll(scroller);
                        }
                        feedAdapter.notifyDataSetChanged();
                    }
                }, 200);
            } else {
                feedAdapter.notifyDataSetChanged();
            }
        }

        //首次加载到空数据时，显示空数据状态
        if (feeds != null && feeds.size() == 0 && feedList != null && feedList.size() == 1) {
            // Reached only when an empty page arrives and the list holds just the status row;
            // category -2 marks the empty-state row, which removeStatusItem removes on the next
            // result.
            FeedListBean item = new FeedListBean();
            item.setCategory(-2);
            feedList.add(item);
            feedAdapter.notifyItemRangeChanged(1, 1);
        }
        // Cleared right away even though the refresh runnable above runs 200 ms later; the
        // runnable does not read the flag.
        isRefreshing = false;
        burialPointUtils.resetPositions();
    }

    /**
     * Stores at most the first 30 rows, keeping only type 0 rows so the status row, the type -1
     * row and the type -3 and -5 ad rows are left out. With 40 rows, indexes 0 to 29 are checked
     * and up to 30 are saved, along with the current time.
     */
    void cacheFeeds(List<FeedListBean> feedList) {
        if ("0".equals(listType) && feedList != null && feedList.size() > 0) {
            List<FeedListBean> limitList = new ArrayList<>();
            //最多只存储30条
            for (int i = 0; i < (feedList.size() < 30 ? feedList.size() : 30); i++) {
                // Filtering happens inside the 30-row window, so the cache can hold fewer than 30
                // rows even when the list is longer.
                if (feedList.get(i).getType() == 0) {
                    limitList.add(feedList.get(i));
                }
            }
            HomeFeedCacheBean saveBean = new HomeFeedCacheBean();
            saveBean.setFeedListBeans(limitList);
            Preferences.putObject("feed_list_cache", saveBean);
            Preferences.putObject("feed_list_cache_time", System.currentTimeMillis() + "");
        }
    }

    /**
     * Removes only the first type -1 row and only within the first 25 rows; a type -1 row further
     * down is left in place.
     */
    void removeLoadingItem(List<FeedListBean> feedList) {
        if (feedList == null) return;
        int len = feedList.size() < 25 ? feedList.size() : 25;
        for (int i = 0; i < len; i++) {
            if (feedList.get(i).getType() == -1) {
                feedList.remove(i);
                break;
            }
        }
    }

    /**
     * Category -1 marks the loading row, added right after the status row so that removeStatusItem
     * finds it at index 1.
     */
    private void addLoadingItem() {
        FeedListBean loadItem = new FeedListBean();
        loadItem.setCategory(-1);
        feedList.add(loadItem);
        feedAdapter.notifyItemRangeChanged(1, 1);
    }

    /**
     * Looks only at index 1 and removes it when it is the loading (-1) or empty (-2) category row;
     * lists shorter than two rows are left alone.
     */
    private void removeStatusItem() {
        if(feedList == null || feedList.size() < 2) {
            return;
        }
        if (feedList.get(1).getCategory() == -1 || feedList.get(1).getCategory() == -2) {
            feedList.remove(1);
        }
    }

    @Override
    public void onRefreshError() {
        // Posts the same refresh-end event as a successful refresh so listeners reset, stops the
        // header, clears isRefreshing and shows the network error toast.
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_HOME_REFRESH_END";
        EventBusUtils.post(event);
        refreshLayout.finishRefresh();
        isRefreshing = false;
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onFollowUsers(FollowUserList followUserList) {
        //没有关注的用户
        if (followUserList.getTotalCount() <= 0 && (followUserList.getList() == null || followUserList.getList().size() <= 0)) {
            //隐藏推荐条
            recommendLayout.setVisibility(View.GONE);
            // The list is cleared only when switching out of self mode, so an already general list
            // keeps its rows and its lastFeedId when the same mode is loaded again.
            if (feedAdapter.getIsSelf()) {
                clearFeeds();
                lastFeedId = "0";
            }
            // With no followed users the adapter leaves self mode and the general feed for this
            // tab is loaded instead.
            feedAdapter.setIsSelf(false);
            loadFeedData();
        } else {
            // Likewise the general feed's rows go, and the followed users' posts start afresh.
            if (!feedAdapter.getIsSelf()) {
                clearFeeds();
                lastFeedId = "0";
            }
            // Self mode marks the list as the followed users' feed; the recommend bar is requested
            // alongside, and its result arrives in showRecommend or onRecommendEmpty.
            feedAdapter.setIsSelf(true);
            // Requested with the "followTab" key; loadFeedData follows at once without waiting for
            // the recommend result.
            presenter.loadRecommend(Preferences.getUserId(), "followTab");
            loadFeedData();
        }
    }

    @Override
    public void onRecommendEmpty() {
        //隐藏推荐条
        recommendLayout.setVisibility(View.GONE);
        // Mirrors the no-followed-users branch of onFollowUsers: rows are cleared and paging reset
        // only when leaving self mode, then the general feed loads.
        if (feedAdapter.getIsSelf()) {
            clearFeeds();
            lastFeedId = "0";
        }
        feedAdapter.setIsSelf(false);

        loadFeedData();
    }

    @Override
    public void showRecommend(GuideBean guideBean) {
        // Any null or empty user list hides the bar rather than showing an empty strip.
        if (guideBean != null && guideBean.getUserList() != null && guideBean.getUserList().size() > 0) {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendAdapter.setNewData(guideBean.getUserList());
        } else {
            recommendLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideRecommendBar() {
        recommendLayout.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onFeedClick(FeedListBean feed) {
        // Marks the shared player to be kept before leaving the page, so playback can continue
        // into the detail page.
        if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity)getActivity()).setKeepPlayer(true);
        }
        if (feed != null) {
            // Category 4 rows open their source and are neither logged nor remembered in
            // currentFeed; all others are logged and open the detail page.
            if (feed.getCategory() == 4) {
                PageJumpIn.jumpToSourceFeed(getActivity(),feed);
            } else {
                RequestHashMap params = new RequestHashMap();
                params.addParam("feed_id", feed.getId());
                int category = feed.getCategory();
                // Category 1 is logged as "video", 2 as "pic", and any other value as "text".
                params.addParam("type", category == 1 ? "video" : category == 2 ? "pic" : "text");
                AppTrackUpload.uploadEvent(getContext(),"enter_post_detail", params);
                PageJumpIn.jumpToFeedDetail(getActivity(),feed,"TYPE_FEED_ITEM");
                // Remembered so comment, praise, follow and collection events from the detail page
                // can update this same row object.
                currentFeed = feed;
            }
        }
    }

    @Override
    public void onFeedPraise(FeedListBean feed) {
        if (feed != null) {
            if (feed.getCategory() == 4) {
                // Category 4 rows use the separate ad-feed praise request; other rows send the
                // user id as well.
                presenter.praiseAdFeed(feed.getId());
            } else {
                presenter.praiseFeed(feed.getId(), Preferences.getUserId());
            }
        }
    }

    @Override
    public void onFeedComment(FeedListBean feed) {
        if (feed != null) {
            if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
                ((HomeNewActivity)getActivity()).setKeepPlayer(true);
            }
            PageJumpIn.jumpToFeedDetail(getActivity(),feed,"TYPE_FEED_COMMENT");
            currentFeed = feed;
        }
    }

    @Override
    public void onKeepPlayer() {
        if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity)getActivity()).setKeepPlayer(true);
        }
    }

    @Override
    public void onUserBlock(String toUid) {
        if (presenter != null) presenter.blockUser(toUid);
    }

    @Override
    public void onFeedShare(final FeedListBean feed) {
        // A null feed or a detached fragment returns before anything is logged or shown.
        if(feed == null) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        RequestHashMap params = new RequestHashMap();
        params.addParam("feed_id", feed.getId());
        params.addParam("page_from", "feed");
        AppTrackUpload.uploadEvent(getActivity(),"click_share_button", params);

        // The activity is cast for the share helpers used inside the click handler.
        final HomeNewActivity activity = (HomeNewActivity) getActivity();
        // The third argument is true when the feed has at least one video, which the dialog can
        // use to offer the download option.
        shareDialog = DialogManager.showShareDialog(getActivity(), feed, feed.getVideos()!=null && feed.getVideos().size() > 0 ,true,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_collection:
                        RequestHashMap map = new RequestHashMap();
                        map.addParam("feed_id", feed.getId());
                        map.addParam("page_from", "feed");
                        AppTrackUpload.uploadEvent(getActivity(),"success_collect", map);
                        break;
                    case R.id.rl_share_wechat:
                        ShareHelper.share(activity, SHARE_MEDIA.WEIXIN,feed,0);
                        pauseVideo();
                        // Each share target pauses playback and adds one to the local share count
                        // before the dialog closes.
                        increaseShareCount(feed);
                        break;
                    case R.id.rl_share_friend_circle:
                        ShareHelper.share(activity, SHARE_MEDIA.WEIXIN_CIRCLE,feed,0);
                        pauseVideo();
                        increaseShareCount(feed);
                        break;
                    case R.id.rl_share_sina:
                        ShareHelper.share(activity, SHARE_MEDIA.SINA,feed,0);
                        pauseVideo();
                        increaseShareCount(feed);
                        break;
                    case R.id.rl_share_qq:
                        ShareHelper.share(activity, SHARE_MEDIA.QQ,feed,0);
                        pauseVideo();
                        increaseShareCount(feed);
                        break;
                    case R.id.rl_share_qzone:
                        ShareHelper.share(activity, SHARE_MEDIA.QZONE,feed,0);
                        pauseVideo();
                        increaseShareCount(feed);
                        break;
                    case R.id.rl_download:
                        if (getActivity() != null && getActivity() instanceof HomeNewActivity) {
                            if (feed.getVideos() != null && feed.getVideos().size() > 0) {
                                ((HomeNewActivity) getActivity()).saveVideo((FeedListBean.VideoInfo) feed.getVideos().get(0));
                            }
                        }
                        break;
                }
                // Runs after every click in the dialog, including ids not listed in the switch.
                shareDialog.dismiss();
            }
        });
    }

    private void increaseShareCount(FeedListBean bean) {
        // Only numeric counts change: "12" becomes "13"; a non-numeric value is left as is and the
        // adapter is not redrawn.
        if (StringUtils.isNumeric(bean.getSharecount())) {
            bean.setSharecount((Integer.valueOf(bean.getSharecount()) + 1) + "");
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCommentPraise(String postId, String commentId, Boolean isUp) {
        // Only a praise is logged; cancelling is sent without a tracking event.
        if (isUp) {
            RequestHashMap params = new RequestHashMap();
            params.addParam("comment_id",commentId);
            params.addParam("page_from", "feed");
            AppTrackUpload.uploadEvent(getActivity(),"digg_comment", params);
            presenter.praiseComment(postId, commentId);
        } else {
            presenter.cancelPraiseComment(postId, commentId);
        }
    }

    @Override
    public void onTitleRefresh() {
        // Logged with the tab name plus "_title"; the list jumps to position 0 before the refresh
        // so the header is visible.
        AppTrackUpload.uploadEvent(getContext(),"feed_refresh","refresh_mode",tabName+"_title");
        ((LinearLayoutManager) feedRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        // Cleared so the refresh listener does not log this programmatic refresh as a pull.
        pullToRefresh = false;
        refreshLayout.autoRefresh();
    }

    public void scrollToTop() {
        ((LinearLayoutManager) feedRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        // Same steps as a title refresh but without a tracking event; the refresh listener still
        // runs the full load.
        pullToRefresh = false;
        refreshLayout.autoRefresh();
    }

    @Override
    public void onFeedDislike(FeedListBean feed) {
        if (feed != null) {
            // Category 4 rows use the ad-feed dislike request; others send the user id and device
            // imei.
            if (feed.getCategory() == 4) {
                presenter.dislikeAdFeed(feed.getId());
            } else {
                presenter.dislikeFeed(feed.getId(), Preferences.getUserId(), GlobalParams.imei);
            }
        }
    }


    @Override
    public void onFeedPraiseToggle(FeedListBean feedItem, boolean isPraise) {
        if (isPraise) {
            // Sends like or cancel-like from the row's own toggle; counts are not changed here.
            presenter.likeFeed(feedItem.getId());
        } else {
            presenter.cancelLikeFeed(feedItem.getId());
        }
    }

    @Override
    public void onUserFollow(String uid) {
        // Empty or null ids are ignored for both follow and unfollow.
        if (!TextUtils.isEmpty(uid)) presenter.followUser(uid);
    }

    @Override
    public void onUserUnfollow(String uid) {
        if (!TextUtils.isEmpty(uid)) presenter.unfollowUser(uid);
    }

    @Override
    public void onFeedReport(String feedId) {
        presenter.reportFeed(feedId);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //销毁广点通广告
        if (gdtAdFeedMap != null) {
            // Destroys the ad view stored in each mapped row; views whose rows were closed were
            // already destroyed and removed from the map in onADClosed.
            for (Map.Entry<NativeExpressADView, FeedListBean> item : gdtAdFeedMap.entrySet()) {
                if (item.getValue().getGdtFeedAd() != null) {
                    NativeExpressADView view = (NativeExpressADView) item.getValue().getGdtFeedAd();
                    if (view != null) view.destroy();
                }
            }
        }
        // Adapter-held ad views are released as well; the null check covers a fragment destroyed
        // before its view was created.
        if (feedAdapter != null) feedAdapter.destroyFoxViews();
    }

    public FeedListAdapter getFeedAdapter() {
        return feedAdapter;
    }

    public void onHomeTabReselected() {
        ((LinearLayoutManager) feedRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        // The flag makes the next onFeedsLoaded stop the parent's refresh indicator.
        needScrollToTop = true;
        pullToRefresh = false;
        // Skips a second autoRefresh while one is running, but the list still jumps to the top.
        if (!isRefreshing) {
            refreshLayout.autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent event) {
        // Only the row last opened from this list is updated, matched by feed id.
        if (event != null && currentFeed != null && currentFeed.getId().equals(event.getFeedId())) {
            if (StringUtils.isNumeric(currentFeed.getCommentcount())) {
                // Adds one locally to the comment count, so "7" becomes "8"; a non-numeric count
                // is not changed.
                int count = Integer.valueOf(currentFeed.getCommentcount()) +1;
                currentFeed.setCommentcount(count+"");
                getFeedAdapter().notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPraiseEvent(FeedPraiseEvent event) {
        if (event != null && currentFeed != null && currentFeed.getId().equals(event.getFeedId())) {
            // A like sets isLiked and adds one to the like count, and also clears a dislike: likes
            // "3" and dislikes "1" with isUnlike 1 become "4" and "0".
            if (event.isPraise()) {//点赞
                currentFeed.setIsLiked(1);
                if (StringUtils.isNumeric(currentFeed.getLikecount())) {
                    int count = Integer.valueOf(currentFeed.getLikecount()) + 1;
                    currentFeed.setLikecount(count+"");
                }
                if (currentFeed.getIsUnlike() == 1) {//当前已踩，点赞后踩数-1
                    currentFeed.setIsUnlike(0);
                    if (StringUtils.isNumeric(currentFeed.getUnlikecount())) {
                        long count = Long.valueOf(currentFeed.getUnlikecount()) - 1;
                        currentFeed.setUnlikecount(count+"");
                    }
                }
                getFeedAdapter().notifyDataSetChanged();
            } else {//取消赞
                currentFeed.setIsLiked(0);
                if (StringUtils.isNumeric(currentFeed.getLikecount())) {
                    // A cancel clears isLiked and subtracts one from the like count; the dislike
                    // fields are not touched.
                    int count = Integer.valueOf(currentFeed.getLikecount()) -1;
                    currentFeed.setLikecount(count+"");
                }
                getFeedAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * 当前是否是视图可见
     * @param isVisibleToUser true为用户可见  false为不可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hidden tabs stop video and gif playback; a visible tab resumes auto-play and re-posts
        // the refresh-change event for the parent.
        if (!isVisibleToUser) {
            //不可见时停止播放
            pauseVideo();
        } else {
            resumeVideoPlayer();
            postHomeRefreshChange();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止gif播放
        pauseGif();
    }

    public void restoreCurrentFeed() {
        // Uses the video logic's playing position: that row is redrawn, becomes currentFeed and
        // opens in the detail page; with no playing row (-1) nothing happens.
        if (feedAdapter != null && feedAdapter.getVideoPlayLogic().getPlayingPosition()!=-1) {
            feedAdapter.notifyItemChanged(feedAdapter.getVideoPlayLogic().getPlayingPosition());
            currentFeed = feedAdapter.getFeedItem(feedAdapter.getVideoPlayLogic().getPlayingPosition());
            PageJumpIn.jumpToFeedDetail(getActivity(),feedAdapter.getFeedItem(feedAdapter.getVideoPlayLogic().getPlayingPosition()),"TYPE_FEED_ITEM");
        }
    }

    public void pauseVideo() {
        // Video is stopped only when a row is playing, and the position is reset to -1 after the
        // redraw so the row renders its stopped state; gifs are paused in every case.
        if (feedAdapter != null && feedAdapter.getVideoPlayLogic().getPlayingPosition()!=-1) {
            AssistPlayer.getInstance().stop();
            feedAdapter.notifyItemChanged(feedAdapter.getVideoPlayLogic().getPlayingPosition());
            feedAdapter.getVideoPlayLogic().setPlayingPosition(-1);
        }
        pauseGif();
    }

    public void pauseGif() {
        if(feedAdapter != null) {
            GifAssistPlayer.getInstance().stop();
            // The gif position is tracked on the adapter separately from the video logic's playing
            // position.
            feedAdapter.playingPosition = -1;
        }
    }

    public void resumeVideoPlayer() {
        // Lets the video logic pick and play a visible item when the tab becomes visible.
        if(feedAdapter != null && feedAdapter.getVideoPlayLogic() != null) {
            feedAdapter.getVideoPlayLogic().autoPlayVisibleItem();
        }
    }

    public void postHomeRefreshChange() {
        if(feedRecyclerView != null && feedAdapter!=null) {
            // Uses the last visible row: 10 or more sends value "1", anything less "0"; for
            // example a last visible position of 12 sends "1".
            int pos = ((LinearLayoutManager) feedRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
            BaseEvent event = EventFactory.createEvent();
            event.type = "TYPE_HOME_REFRESH_CHANGE";
            if(pos >= 10) {
                event.value = "1";
            } else {
                event.value = "0";
            }
            EventBusUtils.post(event);
        }
    }

    /**
     * Fires at the list end: list type "10" loads the next page directly with no ad request,
     * others go through loadFeeds(false).
     */
    OnRcvScrollListener scrollListener = new OnRcvScrollListener() {
        @Override
        public void onLoadMore(int newState, int dy) {
            // A list with only the status row has nothing to page from.
            if (feedList != null && feedList.size() == 1) {
                return;
            }

            // While the loading row is the only content row, the initial load is still pending, so
            // load-more is skipped.
            if (feedList != null && feedList.size() == 2 && feedList.get(1).getCategory() == -1) {
                return;
            }

            AppTrackUpload.uploadEvent(getContext(),"feed_refresh","refresh_mode","drop_up");
            if ("10".equals(listType)) {
                loadFeedsFromServer();
            } else {
                loadFeeds(false);
            }
        }
    };

    private void insertGdtAds(List<FeedListBean> beans){
        // Uses the first two ad views for every page until a new ad load replaces them.
        if(beans != null && gdtAdViews != null) {
            // The first ad goes to index 4 of a page of at least 5 rows, becoming its fifth row.
            // The second check uses the size after that insert, so a 14-row page grows to 15 and
            // gets its second ad at index 14.
            if (beans.size() >= 5 && gdtAdViews.size() > 0) {
                FeedListBean oneBean = new FeedListBean(gdtAdViews.get(0));
                beans.add(4, oneBean);
                // The mapping lets onADClosed find the row for a closed view.
                gdtAdFeedMap.put(gdtAdViews.get(0), oneBean);
            }

            if (beans.size() >= 15 && gdtAdViews.size() > 1) {
                FeedListBean twoBean = new FeedListBean(gdtAdViews.get(1));
                beans.add(14, twoBean);
                gdtAdFeedMap.put(gdtAdViews.get(1), twoBean);
            }
        }
    }

    void loadGdtAds() {
        // Set before the permission check; if the fallback runs, loadTtFeedAds sets adType to 2.
        adType = 1;
        // On API 23 and up, missing phone-state or storage permission switches to the TTAdNative
        // ads instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasRequiredPermissions()) {
                //缺少权限时改用头条广告
                loadTtFeedAds();
                return;
            }
        }

        ADSize adSize = new ADSize(-1, -2); //宽度铺满，高度自适应
        gdtAd = new NativeExpressAD(getActivity(), adSize, StringUtils.getString(R.string.ad_gdt_app_id),
                StringUtils.getString(R.string.ad_gdt_feed_pos_id), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                // Feeds are requested only after the ad result arrives, so insertAds sees the new
                // ad views. isRefreshing picks between a refresh page and the next page. An empty
                // ad list keeps the earlier ad views and still requests feeds.
                if (ads != null && ads.size() > 0) {
                    // Non-empty results replace the stored views; an empty result keeps the
                    // previous ones.
                    if (gdtAdViews != null && gdtAdViews.size() > 0) {
                        gdtAdViews.clear();
                    }
                    if (gdtAdViews == null) {
                        gdtAdViews = new ArrayList<>();
                    }
                    gdtAdViews.addAll(ads);
                }
                if (isRefreshing) {
                    loadFeedData();
                } else {
                    loadFeedsFromServer();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // A failed ad load still requests the page; the earlier ad views stay in place for
                // insertion.
                if (isRefreshing) {
                    loadFeedData();
                } else {
                    loadFeedsFromServer();
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                // Removes the mapping and destroys the view, then removes the row at its current
                // index in feedList.
                FeedListBean item = gdtAdFeedMap.get(adView);
                gdtAdFeedMap.remove(adView);
                adView.destroy();
                int pos = feedList.indexOf(item);
                feedAdapter.removeItem(pos);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
            }
        });
        gdtAd.loadAD(2);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasRequiredPermissions() {
        // Collects each permission that is not granted; true means both are granted.
        List<String> deniedPermissions = new ArrayList<>();
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.size() == 0) return true;
        return false;
    }

    /**
     * 加载头条feed广告
     */
    private void loadTtFeedAds() {
        // Set before the request so onFeedsLoaded uses insertTtAds even if the ad request fails.
        adType = 2;
        // Reloads the code id from resources when the field is empty.
        if (TextUtils.isEmpty(ttCodeId)) {
            ttCodeId = StringUtils.getString(R.string.tt_ad_feed_codeid);
        }
        //feed广告请求类型参数
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ttCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(2)
                .build();
        // Requests two feed ads at 640x320 with deep links allowed. Both callbacks continue with
        // the page request chosen by isRefreshing, so a failure never blocks loading.
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

            @Override
            public void onError(int code, String message) {
                // The error path keeps any previously loaded ads for insertion.
                if (isRefreshing) {
                    loadFeedData();
                } else {
                    loadFeedsFromServer();
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // Only a non-empty result replaces the stored ads.
                if (ads != null && ads.size() > 0) {
                    if (ttFeedAds != null && ttFeedAds.size() > 0) {
                        ttFeedAds.clear();
                    }
                    if (ttFeedAds == null) {
                        ttFeedAds = new ArrayList<>();
                    }
                    ttFeedAds.addAll(ads);
                }
                if (isRefreshing) {
                    loadFeedData();
                } else {
                    loadFeedsFromServer();
                }
            }
        });
    }

    public void loadBaiduAds() {
        // Set before the request so the page gets Baidu rows on insertion whether or not this
        // request succeeds.
        adType = 4;
        String strategyPlacementId = StringUtils.getString(R.string.baidu_mobad_feed_big_pic_posid);
        BaiduNative baiduNative = new BaiduNative(getContext(), strategyPlacementId, new BaiduNative.BaiduNativeNetworkListener() {

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                //失败回调
                if (isRefreshing) {
                    loadFeedData();
                } else {
                    loadFeedsFromServer();
                }
            }

            @Override
            public void onNativeLoad(List<NativeResponse> adResponses) {
                //成功回调
                if (adResponses != null && adResponses.size() > 0) {
                    // Stored ads are replaced only on a non-empty result; on failure the previous
                    // ones are reused.
                    baiduAds.clear();
                    baiduAds.addAll(adResponses);
                }
                if (isRefreshing) {
                    loadFeedData();
                } else {
                    loadFeedsFromServer();
                }
            }
        });
        // Starts the request; the page request happens inside whichever callback fires.
        baiduNative.makeRequest(null);
    }

    private void insertBaiduAds(List<FeedListBean> beans){
        if(beans != null && baiduAds != null) {
            // Same slots as the other inserters: index 4 for a page of at least 5 rows, and index
            // 14 once the page, counted after the first insert, has at least 15 rows.
            if (beans.size() >= 5 && baiduAds.size() > 0) {
                FeedListBean oneBean = new FeedListBean(baiduAds.get(0));
                beans.add(4, oneBean);
            }

            if (beans.size() >= 15 && baiduAds.size() > 1) {
                FeedListBean twoBean = new FeedListBean(baiduAds.get(1));
                beans.add(14, twoBean);
            }
        }
    }

    private void insertTtAds(List<FeedListBean> beans){
        if(beans != null && ttFeedAds != null) {
            if (beans.size() >= 5 && ttFeedAds.size() > 0) {
                FeedListBean oneBean = new FeedListBean();
                // Type -3 rows carry a TTFeedAd object for the adapter; they are placed at indexes
                // 4 and 14 like the other ad kinds.
                oneBean.setType(-3);
                oneBean.setTtFeedAd(ttFeedAds.get(0));
                beans.add(4, oneBean);
            }

            if (beans.size() >= 15 && ttFeedAds.size() > 1) {
                FeedListBean twoBean = new FeedListBean();
                twoBean.setType(-3);
                twoBean.setTtFeedAd(ttFeedAds.get(1));
                beans.add(14, twoBean);
            }
        }
    }

    private void insertAds(List<FeedListBean> beans){
        // Dispatches on the last value set; adType keeps it between pages, and 0 (never set)
        // inserts nothing.
        if(adType == 1) {
            insertGdtAds(beans);
        } else if(adType == 2) {
            insertTtAds(beans);
        } else if(adType == 3) {
            insertTuiaAds(beans);
        } else if(adType == 4) {
            insertBaiduAds(beans);
        }
    }

    private void insertTuiaAds(List<FeedListBean> beans){
        if(beans != null) {
            // These type -5 rows carry no ad object, so they are inserted whenever the page is
            // long enough, at indexes 4 and 14.
            if (beans.size() >= 5) {
                FeedListBean oneBean = new FeedListBean();
                oneBean.setType(-5);
                beans.add(4, oneBean);
            }

            if (beans.size() >= 15) {
                FeedListBean twoBean = new FeedListBean();
                twoBean.setType(-5);
                beans.add(14, twoBean);
            }
        }
    }

    void loadFeeds(boolean isRefresh) {
        // Ad providers are tried in a fixed order of the four display flags; the first one equal
        // to 1 is loaded. With none set the page is requested directly, after setting adType to 3
        // when the last flag is 1.
        if (isRefresh) {
            isRefreshing = true;
            if (initInfo != null && initInfo.getAdconfig() != null && initInfo.getAdconfig().getTencentFeedDisplay() == 1) {
                loadGdtAds();
            } else if (initInfo != null && initInfo.getAdconfig() != null && initInfo.getAdconfig().getCsjFeedDisplay() == 1) {
                loadTtFeedAds();
            } else if(initInfo != null && initInfo.getAdconfig() != null && initInfo.getAdconfig().getBaiduFeedDisplay() == 1) {
                loadBaiduAds();
            } else {
                // This branch sets adType only to 3; if none of the flags is set, adType keeps
                // whatever value an earlier ad load left.
                if (initInfo != null && initInfo.getAdconfig() != null && initInfo.getAdconfig().getTuiaFeedDisplay() == 1) {
                    adType = 3;
                }
                loadFeedData();
            }
        } else {
            // The load-more branch picks providers in the same order; ad callbacks then call
            // loadFeedsFromServer because isRefreshing is false.
            if (initInfo != null && initInfo.getAdconfig() != null && initInfo.getAdconfig().getTencentFeedDisplay() == 1) {
                loadGdtAds();
            } else if (initInfo != null && initInfo.getAdconfig() != null && initInfo.getAdconfig().getCsjFeedDisplay() == 1) {
                loadTtFeedAds();
            } else if(initInfo != null && initInfo.getAdconfig() != null && initInfo.getAdconfig().getBaiduFeedDisplay() == 1) {
                loadBaiduAds();
            } else {
                if (initInfo != null && initInfo.getAdconfig() != null && initInfo.getAdconfig().getTuiaFeedDisplay() == 1) {
                    adType = 3;
                }
                // Requests the next page after lastFeedId without touching isRefreshing, so
                // onFeedsLoaded appends it.
                loadFeedsFromServer();
            }
        }
    }

    void loadFeedsFromServer() {
        // pageSize is sent as a string; unlike loadFeedData there is no network or null-presenter
        // check here.
        presenter.getHomeData(Preferences.getUserId(), String.valueOf(pageSize), listType,lastFeedId);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // Resets paging after login; only list type "10" clears its rows and refetches the
        // followed users, and other list types keep their rows.
        if ("TYPE_LOGIN_SUCCESS".equals(event.type)) {
            lastFeedId = "0";//重置页号
            if ("10".equals(listType)) {
                clearFeeds();
                if(presenter != null) {
                    presenter.getFollowUsers(Preferences.getUserId(), "0");
                }
            }
        } else if ("TYPE_LOGOUT_SUCCESS".equals(event.type)) {
            // After logout, list type "10" drops to the general feed: rows are cleared, the bar is
            // hidden, self mode is turned off and a refresh is started.
            lastFeedId = "0";//重置页号
            if ("10".equals(listType)) {
                clearFeeds();
                //隐藏推荐条
                recommendLayout.setVisibility(View.GONE);
                feedAdapter.setIsSelf(false);
                loadFeedData();
            }
        } else if("TYPE_FALLOW".equals(event.type)) {
            // The event data is the feed id; event value "0" or "1" sets the follow target on the
            // current row, and any other value is ignored.
            String feedId = event.data instanceof String ? (String)event.data : null;
            if (currentFeed != null && currentFeed.getUserInfo() != null && currentFeed.getId().equals(feedId)) {
                if("0".equals(event.value)) {
                    currentFeed.getUserInfo().setCurrentFollowTarget(0);
                } else if("1".equals(event.value)) {
                    currentFeed.getUserInfo().setCurrentFollowTarget(1);
                }
            }
        } else if("TYPE_COLLECTION".equals(event.type) || "TYPE_DIALOG_COLLECTION".equals(event.type)) {
            // Copies the collected flag onto currentFeed when the ids match.
            FeedListBean feedItem = (FeedListBean) event.data;
            if ((currentFeed != null) && (feedItem.getId().equals(currentFeed.getId()))) {
                currentFeed.setCollected(feedItem.isCollected());
            }
        } else if("INSERT_FEEDS".equals(event.type) && !"10".equals(listType)){
            // Only the list whose type equals event.value reacts, and list type "10" never does.
            if(listType.equals(event.value)){
                // Fetched directly rather than through the presenter; the result is not passed
                // through insertAds, does not move lastFeedId and is not cached.
                ServiceGenerator.getApiService().getHomeData(Preferences.getUserId(), String.valueOf(pageSize), GlobalParams.imei,listType,lastFeedId)
                        .enqueue(new Callback<Bean<List<FeedListBean>>>() {
                            @Override
                            public void onResponse(Call<Bean<List<FeedListBean>>> call, Response<Bean<List<FeedListBean>>> response) {
                                if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                                    List<FeedListBean> feeds = response.body().getData();
                                    if (feeds != null && feeds.size() > 0) {
                                        //找到type为-1的项，插在它之前
                                        int index = 0;
                                        // Searches for the first type -1 row; the new feeds are
                                        // inserted just above it, and index 0 (row 0 is the status
                                        // row) means none was found, so nothing is inserted.
                                        for(int i = 0;i<feedList.size();i++){
                                            if(feedList.get(i).getType() == -1){
                                                index = i;
                                                break;
                                            }
                                        }
                                        if(feedList != null && index != 0){
                                            feedList.addAll(index,feeds);
                                            if(feedAdapter != null){
                                                feedAdapter.notifyItemRangeInserted(index,feeds.size());
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Bean<List<FeedListBean>>> call, Throwable t) {
                            }
                        });
            }
        }
    }

    private void clearFeeds() {
        // Resets to the single status row but does not notify the adapter; callers load new data
        // right after.
        if(feedList != null && feedList.size() > 0) {
            feedList.clear();
            FeedListBean statusBarBean = new FeedListBean();
            statusBarBean.setType(-2);
            feedList.add(statusBarBean);
        }
    }

    @Override
    public boolean useLazyLoad() {
        // Makes the base class defer the first load to onLazyLoad instead of running it when the
        // view is created.
        return true;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRetry() {

    }
}
