/*
 * Hosts the home feed: a tab strip over a pager of list fragments, a refresh button with a result
 * tip, a refresh-count badge, an activity entrance and a news bar fed by websocket events. Tabs
 * and display switches come from the cached init info; default tabs are used when that info is
 * absent or its tab list is empty. Three main-thread handlers share the fragment's fields and are
 * keyed by message code: 1 shows the count badge after the configured delay, 2 slides the news bar
 * out after 3 seconds, and 3 loads the next queued news item. onCreateView binds views before
 * building tabs, and builds tabs before the refresh tips, because the tips read tabsEqualSpace and
 * categoryTabIndex.
 */
package com.elnevan.lite.ui.home.fragment.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.ViewPagerFragmentHomeAdapter;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.bean.TabInfo;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.bean.WsBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseFragment;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.GlideCircleTransform;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ProgressBarUtils;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StatusBarUtil;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.TabInfoListUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.ActivityEntranceView;
import com.elnevan.lite.widget.CoolViewPager;
import com.elnevan.lite.widget.DialogView;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Adapter for the pager's list pages. It is replaced when a changed tab config arrives. Its
     * current fragment is cast to HomeListFragment by most callers, so every page it serves is
     * expected to be one.
     */
    public ViewPagerFragmentHomeAdapter pagerAdapter;

    private View loadingLayout;
    private ProgressBar loadingProgress;

    private SlidingTabLayout tabLayout;
    private CoolViewPager viewPager;

    private RelativeLayout refreshLayout, newsBar, tip99Layout;
    private ActivityEntranceView activityEntrance;
    private LinearLayout newsLayout;

    private ImageView refreshButton, newsUserIcon, dislikeToast, publishButton;
    private TextView refreshTipText, newsNickname, newsContent, refreshCountTip, refreshCountTip2;

    private ObjectAnimator tipSlideAnimator, tipBounceAnimator, tipFadeAnimator;
    /**
     * Set by showRefreshTip and cleared when the fade animator ends. While it is true,
     * showRefreshResult drops new results instead of restarting the tip.
     */
    private boolean tipShowing = false;
    private boolean hasResumed = false;
    /**
     * Guards showDislikeToast so that a second call during the fade-in, hold or fade-out does
     * nothing.
     */
    private boolean dislikeToastShowing = false;
    private boolean fragmentVisible = true;    //every fragment visible as default
    /**
     * True while the news bar is idle. loadNewsAvatar clears it, and the handlers set it again
     * only once the message queue is empty, so only one news item is shown at a time.
     */
    private boolean canShowNews = true;
    /**
     * Init config read from the preference cache in bindViews. It may be null, and every use
     * checks for that first.
     */
    private InitInfo initInfo;
    /**
     * The websocket item currently shown in the news bar. Clicks on the bar and the avatar read
     * it.
     */
    private WsBean newsMessage;
    private List<TabInfo> tabInfos;
    /**
     * Cleared in onPause and set in onResume. handleEvent drops websocket messages while it is
     * false, so nothing queues up in the background.
     */
    private boolean isResumed = true;
    private WsMessageQueue messageQueue;
    /**
     * Index of the first tab whose category is "0", or -1 when no tab has it. All refresh-count
     * badge logic acts only on this tab and returns early on -1.
     */
    private int categoryTabIndex = -1;
    /**
     * Chooses where the count badge goes: true uses the separate refreshCountTip view, false uses
     * the MsgView on the category tab itself.
     */
    private boolean tabsEqualSpace = false;

    // tabs share the width equally when their count is at most this
    private int tabCountThreshold = 0;

    // looping gif hint, replayed by fadeOutGif up to 10 times
    private GifImageView gifImageView;
    private TextView gifPlaceholder;
    private GifDrawable gifDrawable;
    private ObjectAnimator gifFadeAnimator;
    private int gifPlayCount;
    /**
     * True while the badge is shown on the tab's MsgView. onResume reads it to avoid scheduling
     * another badge.
     */
    private boolean refreshCountTipShown;
    /**
     * Package-visible so that SigninCallback and PromptConfirmListener can dismiss or replace
     * them.
     */
    DialogView signinDialog, promptDialog;
    /**
     * Pager position, kept in step by onPageSelected. resetRefreshTimer and onResume compare it
     * with categoryTabIndex.
     */
    private int selectedTabIndex;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);
        bindViews(view);
        setupTabs();
        updateRefreshTips();
        initMessageQueue();

        setListeners();

        return view;
    }

    private void initMessageQueue() {
        messageQueue = new WsMessageQueue();
    }

    private void bindViews(View view) {
        // From API 21 the layout draws under the status bar, so the spacer grows by the status bar
        // height on top of the 63dp header. Older versions get the 63dp only.
        if (Build.VERSION.SDK_INT >= 21) {
            view.findViewById(R.id.status_bar).getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) getActivity()) + ScreenUtils.dp2px(getContext(), 63);
        } else {
            view.findViewById(R.id.status_bar).getLayoutParams().height = ScreenUtils.dp2px(getContext(), 63);
        }

        loadingProgress = view.findViewById(R.id.id_loading);
        loadingLayout = view.findViewById(R.id.layout_loading);
        ProgressBarUtils.setProgressColor(getActivity(), R.color.color_FFDD00, loadingProgress);
        refreshTipText = view.findViewById(R.id.tv_refresh);
        viewPager = view.findViewById(R.id.id_home_vp);
        refreshButton = view.findViewById(R.id.iv_refresh);
        newsBar = view.findViewById(R.id.rl_news_bar);
        newsUserIcon = view.findViewById(R.id.iv_news_user_icon);
        newsNickname = view.findViewById(R.id.tv_nickname);
        newsContent = view.findViewById(R.id.tv_new_content);
        dislikeToast = view.findViewById(R.id.iv_dislike_toast);
        refreshCountTip = view.findViewById(R.id.tv_home_refresh_count_tip);
        refreshCountTip2 = view.findViewById(R.id.tv_home_refresh_count_tip2);

        newsLayout = view.findViewById(R.id.lyNews);
        tip99Layout = view.findViewById(R.id.rl_tip_99);
        publishButton = view.findViewById(R.id.iv_publish);
        refreshLayout = view.findViewById(R.id.rl_refresh);
        activityEntrance = view.findViewById(R.id.entrance);
        // Loaded here because setupTabs and updateRefreshTips, called next in onCreateView, both
        // depend on this value.
        initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        tabLayout = view.findViewById(R.id.tl_tab_layout);
    }

    /**
     * Places the news bar at the bottom-right when the position is "1"; any other value, null
     * included, places it at the bottom-left. The side margin is 12.5dp and the bottom margin is
     * 50dp.
     */
    private void setNewsBarPosition(String position) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(("1".equals(position)) ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if ("1".equals(position)) {
            layoutParams.rightMargin = ScreenUtils.dp2px(getActivity(), 12.5f);
        } else {
            layoutParams.leftMargin = ScreenUtils.dp2px(getActivity(), 12.5f);
        }
        layoutParams.bottomMargin = ScreenUtils.dp2px(getActivity(), 50);
        newsBar.setLayoutParams(layoutParams);
    }

    /**
     * Builds the pager and tab strip from initInfo's tab list, or from the defaults. It then picks
     * the start tab. A non-empty defaultTagIndex is parsed as an int, so a non-numeric value
     * throws here.
     */
    private void setupTabs() {
        if (initInfo != null && initInfo.getTabInfo() != null && initInfo.getTabInfo().size() > 0) {
            tabInfos = initInfo.getTabInfo();
        } else {
            tabInfos = TabInfoListUtils.getDefaultTabs();
        }
        // Equal spacing applies only when the tab count does not exceed tabCountThreshold. With
        // the threshold at 0, any non-empty list gives false, and the badge then goes on the tab.
        tabsEqualSpace = tabInfos.size() <= tabCountThreshold;
        tabLayout.setTabSpaceEqual(tabsEqualSpace);
        pagerAdapter = new ViewPagerFragmentHomeAdapter(getChildFragmentManager(), tabInfos);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScrollAnimation(false);
        tabLayout.setViewPager(viewPager);

        // Keeps up to 5 neighbouring pages alive. For example, 3 tabs give a limit of 3 and 8 tabs
        // give 5.
        int offscreenPageLimit = tabInfos.size() <= 5 ? tabInfos.size() : 5;
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        // With the weight sum equal to the tab count, one unit of layout weight is one tab's share
        // of the width. updateCategoryTabLayout relies on this when it sizes tip99Layout.
        newsLayout.setWeightSum(tabInfos.size());
        updateCategoryTabLayout();
        if (initInfo != null && !TextUtils.isEmpty(initInfo.getDefaultTagIndex())) {
            int tabIndex = Integer.parseInt(initInfo.getDefaultTagIndex());
            tabLayout.setCurrentTab(tabIndex);
            selectedTabIndex = tabIndex;

        } else {
            tabLayout.setCurrentTab(0);
            selectedTabIndex = 0;
        }
    }

    /**
     * Returns null when the adapter has no current page or that page is not a HomeListFragment.
     * The refresh click treats null as "do not refresh".
     */
    public RefreshState getRefreshState() {
        if (pagerAdapter.getCurrentFragment() instanceof HomeListFragment) {
            return ((HomeListFragment) pagerAdapter.getCurrentFragment()).getRefreshState();
        }
        return null;
    }

    /**
     * Applies the init-config display switches: the count badges, the delayed badge timer, refresh
     * button visibility, the activity entrance and the news bar side. With no config, only the
     * news bar is placed, on the left.
     */
    void updateRefreshTips() {
        if (initInfo != null) {
            // The badge appears only when the stored flag is set and the configured count is not
            // "0". Otherwise both badge views are hidden.
            if (Preferences.getBoolean("is_show_refresh_count", false)) {
                if (!"0".equals(initInfo.getRefreshDisplayCount())) {
                    if (tabsEqualSpace) {
                        refreshCountTip.setVisibility(View.VISIBLE);
                    } else {
                        showRefreshCountOnTab();
                    }
                    refreshCountTip2.setVisibility(View.VISIBLE);
                    refreshCountTip.setText(initInfo.getRefreshDisplayCount());
                    refreshCountTip2.setText(initInfo.getRefreshDisplayCount());
                } else {
                    refreshCountTip.setVisibility(View.GONE);
                    refreshCountTip2.setVisibility(View.GONE);
                }
            } else {
                refreshCountTip.setVisibility(View.GONE);
                refreshCountTip2.setVisibility(View.GONE);
            }
            // A non-empty, non-zero interval schedules message 1 in seconds. For example, "30"
            // posts it after 30000 ms. A non-numeric value makes parseLong throw.
            if ((!TextUtils.isEmpty(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) && !"0".equals(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) {
                refreshCountHandler.sendEmptyMessageDelayed(1, Long.parseLong(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) * 1000);
            }
            // The name reads inverted: a value of "0" hides the refresh layout, and any other
            // value, null included, shows it.
            boolean refreshButtonShow = "0".equals(initInfo.getRefreshButtonShow());
            refreshLayout.setVisibility(refreshButtonShow ? View.GONE : View.VISIBLE);
            // The entrance is shown only when the flag is "1" and both the icon and the URL are
            // non-empty.
            if ("1".equals(initInfo.getHomeActivityEntrance()) && !TextUtils.isEmpty(initInfo.getHomeActivityIcon()) && !TextUtils.isEmpty(initInfo.getHomeActivityUrl())) {
                activityEntrance.setVisibility(View.VISIBLE);
                activityEntrance.setData(initInfo.getHomeActivityIcon(), initInfo.getHomeActivityUrl());
            } else {
                activityEntrance.setVisibility(View.GONE);
            }
            setNewsBarPosition(initInfo.getHorseRaceLampPosition());
        } else {
            setNewsBarPosition("0");
        }
    }

    /**
     * Message 1: shows the count badge once the configured interval has passed. It shows the views
     * first and hides them again when the count is "0". With no initInfo, the views stay visible
     * with whatever text they already had.
     */
    Handler refreshCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (tabsEqualSpace) {
                refreshCountTip.setVisibility(View.VISIBLE);
            } else {
                showRefreshCountOnTab();
            }
            refreshCountTip2.setVisibility(View.VISIBLE);

            if (initInfo != null) {
                if (!"0".equals(initInfo.getRefreshDisplayCount())) {
                    refreshCountTip.setText(initInfo.getRefreshDisplayCount());
                    refreshCountTip2.setText(initInfo.getRefreshDisplayCount());
                } else {
                    refreshCountTip.setVisibility(View.GONE);
                    refreshCountTip2.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Draws the count on the category tab's MsgView: red background, no stroke, 5dp side padding
     * and 10dp text. Returns early when there is no category tab, no config, or the count is empty
     * or "0".
     */
    void showRefreshCountOnTab() {
        if (categoryTabIndex == -1) {
            return;
        }
        if ((initInfo != null) && !"0".equals(initInfo.getRefreshDisplayCount()) && !TextUtils.isEmpty(initInfo.getRefreshDisplayCount())) {
            MsgView msgView = tabLayout.getMsgView(categoryTabIndex);
            TextView titleView = tabLayout.getTitleView(categoryTabIndex);
            if (msgView != null) {
                msgView.setPadding(ScreenUtils.dp2px(getContext(), 5), 0, ScreenUtils.dp2px(getContext(), 5), 0);
                msgView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_F25168));
                msgView.setStrokeWidth(0);
                msgView.setVisibility(View.VISIBLE);
                msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(getContext(), 10));
                msgView.setText(initInfo.getRefreshDisplayCount());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (titleView != null) {
                    float titleSize = titleView.getPaint().measureText(titleView.getText().toString());
                    float countSize = msgView.getPaint().measureText(msgView.getText().toString());
                    // Aligns the badge's right edge near the end of the title. For example, 15dp
                    // at density 2 is 30px; with a 40px title and a 12px count the left margin is
                    // 30 + 40 - 12 = 58px, and the top margin is 7dp.
                    lp.setMargins(ScreenUtils.dp2px(getContext(), 15) + (int) titleSize - (int) countSize, ScreenUtils.dp2px(getContext(), 7), 0, 0);
                } else {
                    lp.setMargins(ScreenUtils.dp2px(getContext(), 25), ScreenUtils.dp2px(getContext(), 7), 0, 0);
                }
                msgView.setLayoutParams(lp);
                refreshCountTipShown = true;
            }
        }
    }

    /**
     * Hides the tab's MsgView and clears refreshCountTipShown. It does nothing when there is no
     * category tab or the configured count is "0".
     */
    void hideRefreshCountOnTab() {
        if (categoryTabIndex == -1) {
            return;
        }
        if (initInfo != null && !"0".equals(initInfo.getRefreshDisplayCount())) {
            MsgView msgView = tabLayout.getMsgView(categoryTabIndex);
            if (msgView != null) {
                msgView.setVisibility(View.GONE);
                refreshCountTipShown = false;
            }
        }
    }

    /**
     * Finds the first tab with category "0" and sizes tip99Layout to span up to it. For example,
     * index 2 gives a weight of 3.1; with 5 tabs (weight sum 5) the layout takes 3.1/5 of the row.
     */
    private void updateCategoryTabLayout() {
        categoryTabIndex = -1;
        for (int index = 0; index < tabInfos.size(); index++) {
            if ("0".equals(tabInfos.get(index).getCategory())) {
                categoryTabIndex = index;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) index + 1.1f);
                tip99Layout.setLayoutParams(layoutParams);
                break;
            }
        }
    }

    /**
     * Shows the placeholder and rewinds the gif. After 2 seconds it swaps the gif back in at full
     * alpha and plays it once. It returns at once when the fragment is detached.
     */
    private void playGifLoop() {
        if (getActivity()==null){
            return;
        }
        if (gifImageView != null && gifPlaceholder != null) {
            gifImageView.setVisibility(View.INVISIBLE);
            gifPlaceholder.setVisibility(View.VISIBLE);
        }
        if (gifDrawable != null) {
            gifDrawable.stop();
            gifDrawable.seekTo(0);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null && gifImageView != null && gifPlaceholder != null) {
                        gifImageView.setVisibility(View.VISIBLE);
                        gifPlaceholder.setVisibility(View.INVISIBLE);
                        gifImageView.setAlpha(1f);
                    }

                    if (gifDrawable != null) {
                        gifDrawable.reset();
                        // A loop count of 1 makes the listener's completion fire after every
                        // single play. That completion drives the next fade and replay.
                        gifDrawable.setLoopCount(1);
                        gifDrawable.addAnimationListener(gifLoopListener);
                        gifDrawable.start();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    /**
     * After each completed play, waits 2 seconds and then fades the gif out.
     */
    AnimationListener gifLoopListener = new AnimationListener() {
        @Override
        public void onAnimationCompleted(int loopNumber) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeOutGif();
                }
            }, 2000);
        }
    };

    /**
     * The 300ms alpha fade is built once and reused. When it ends, it counts the play and either
     * schedules another loop or, on the 10th play, leaves only the placeholder and recycles the
     * drawable.
     */
    private void fadeOutGif() {
        if (getActivity() == null) {
            return;
        }
        if (gifImageView == null) {
            return;
        }
        if (gifFadeAnimator == null) {
            gifFadeAnimator = ObjectAnimator.ofFloat(gifImageView, "alpha", 1f, 0f);
            gifFadeAnimator.setDuration(300);
            gifFadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (gifDrawable == null) {
                        return;
                    }
                    // For example, after the first fade gifPlayCount becomes 1 and plays continue;
                    // the fade that brings it to 10 stops the cycle.
                    gifPlayCount++;
                    if (gifPlayCount < 10) {
                        playGifLoop();
                    } else {
                        if (gifPlaceholder != null && gifImageView != null) {
                            gifImageView.setVisibility(View.GONE);
                            gifPlaceholder.setVisibility(View.VISIBLE);
                            if (gifDrawable != null && !gifDrawable.isRecycled()) {
                                gifDrawable.recycle();
                            }
                        }
                    }
                }
            });
        }

        gifFadeAnimator.start();
    }

    /**
     * Wires clicks for the refresh button, news bar, avatar and publish button, plus tab and page
     * listeners.
     */
    private void setListeners() {
        refreshButton.setOnClickListener(this);
        newsBar.setOnClickListener(this);
        newsUserIcon.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void b(int position) {
                if (tabInfos != null) {
                    if (position < tabInfos.size()) {
                        AppTrackUpload.uploadEvent(getContext(), "feed_refresh", "refresh_mode", tabInfos.get(position).getTabName() + "_title");
                    }
                }

                scrollCurrentListToTop();
            }

            @Override
            public void a(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the category tab keeps the badge timer running: selecting it schedules
                // message 1, and selecting any other page cancels it.
                selectedTabIndex = position;
                if (position == categoryTabIndex) {
                    if ((initInfo != null) && (!TextUtils.isEmpty(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) && !"0".equals(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) {
                        refreshCountHandler.sendEmptyMessageDelayed(1, Long.parseLong(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) * 1000);
                    }
                } else {
                    refreshCountHandler.removeMessages(1);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    /**
     * Shows the refresh tip with the new item count. It first restarts the badge timer, then
     * ignores results for a list type other than the current page's, and ignores them while a tip
     * is already animating. For example, a count of 0 shows the no-new-items text.
     */
    public void showRefreshResult(int count, String listType) {
        resetRefreshTimer();
        if (pagerAdapter.getCurrentFragment() == null) return;
        HomeListFragment homeListFragment = (HomeListFragment) pagerAdapter.getCurrentFragment();
        if (homeListFragment == null || listType == null || !listType.equals(homeListFragment.listType)) return;

        if (tipShowing) return;

        if (count == 0) {
            refreshTipText.setText(StringUtils.getString(R.string.refresh_feed_no_hint));
        } else {
            refreshTipText.setText(StringUtils.getString(R.string.refresh_feed_hint, count + ""));
        }

        showRefreshTip();
    }

    public void stopRefreshing() {
        clearRefreshAnimation();
    }

    /**
     * Runs only on the category tab. It hides both badges (and the tab MsgView in unequal mode),
     * cancels any pending message 1, and schedules it again with the full interval.
     */
    public void resetRefreshTimer() {
        if (selectedTabIndex != categoryTabIndex) return;
        refreshCountTip.setVisibility(View.GONE);
        refreshCountTip2.setVisibility(View.GONE);
        if (!tabsEqualSpace) {
            hideRefreshCountOnTab();
        }
        refreshCountHandler.removeMessages(1);
        if (selectedTabIndex == categoryTabIndex) {
            if ((initInfo != null) && (!TextUtils.isEmpty(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) && !"0".equals(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) {
                refreshCountHandler.sendEmptyMessageDelayed(1, Long.parseLong(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) * 1000);
            }
        }
    }

    /**
     * Fades the dislike hint in over 600ms, holds it for 700ms, then fades it out over 600ms. Each
     * step stops when the activity is finishing.
     */
    public void showDislikeToast() {
        if (dislikeToastShowing) return;
        dislikeToastShowing = true;
        dislikeToast.setVisibility(View.VISIBLE);
        dislikeToast.setAlpha(0f);
        dislikeToast.animate().alpha(1f).setDuration(600).setInterpolator(new AccelerateInterpolator()).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityUtils.isActivityFinished(getActivity())) {
                                    return;
                                }
                                dislikeToast.animate().alpha(0f).setDuration(600).setInterpolator(new AccelerateInterpolator()).
                                        setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                if (ActivityUtils.isActivityFinished(getActivity())) {
                                                    return;
                                                }
                                                dislikeToastShowing = false;
                                                dislikeToast.setVisibility(View.GONE);
                                            }
                                        }).start();
                            }
                        }, 700);
                    }
                }).
                start();
    }

    /**
     * Plays a three-step chain on the tip text: slide down over 600ms, settle 1dp back over 10ms,
     * wait 500ms, then fade out over 300ms and hide. The fade's end clears tipShowing.
     */
    public void showRefreshTip() {
        if (tipSlideAnimator == null) {
            // The animators are built on the first call, so the slide distance (text height +
            // 10dp) uses the height measured then and is never recomputed.
            tipSlideAnimator = ObjectAnimator.ofFloat(refreshTipText, "translationY",
                    0, refreshTipText.getHeight() + ScreenUtils.dp2px(getActivity(), 10));
            tipSlideAnimator.setDuration(600);
            tipSlideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    tipBounceAnimator.start();
                }
            });
        }
        if (tipBounceAnimator == null) {
            tipBounceAnimator = ObjectAnimator.ofFloat(refreshTipText, "translationY",
                    refreshTipText.getHeight() + ScreenUtils.dp2px(getActivity(), 10),
                    refreshTipText.getHeight() + ScreenUtils.dp2px(getActivity(), 9));
            tipBounceAnimator.setDuration(10);
            tipBounceAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tipFadeAnimator.start();
                        }
                    }, 500);
                }
            });
        }
        if (tipFadeAnimator == null) {
            tipFadeAnimator = ObjectAnimator.ofFloat(refreshTipText, "alpha", 1f, 0f);
            tipFadeAnimator.setDuration(300);
            tipFadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    tipShowing = false;
                    refreshTipText.setVisibility(View.GONE);
                }
            });
        }

        refreshTipText.setVisibility(View.VISIBLE);
        refreshTipText.setAlpha(1);
        tipSlideAnimator.start();

        tipShowing = true;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.iv_refresh:
                AppTrackUpload.uploadEvent(getContext(), "feed_refresh", "refresh_mode", "click_refresh_button");
                if (pagerAdapter.getCurrentFragment() != null) {
                    HomeListFragment homeListFragment = (HomeListFragment) pagerAdapter.getCurrentFragment();
                    // Starts a refresh only when the current list is idle (RefreshState.None). A
                    // press during a refresh does nothing, and the spinner is not restarted.
                    if (getRefreshState() != null && getRefreshState() == RefreshState.None && homeListFragment != null) {
                        startRefreshAnimation();
                        homeListFragment.onHomeTabReselected();
                        BaseEvent baseEvent = EventFactory.createEvent();
                        baseEvent.type = "TYPE_REFRESH_TAB";
                        // The tab-refresh event is posted after the list has been asked to reload.
                        EventBusUtils.post(baseEvent);
                    }
                }
                break;
            case R.id.iv_news_user_icon:
                // A user id that is empty or "0" opens no profile and shows a toast instead.
                if (newsMessage != null && !"0".equals(newsMessage.getUserId()) && !TextUtils.isEmpty(newsMessage.getUserId())) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setAvatar(newsMessage.getAvatar());
                    userInfo.setId("" + newsMessage.getUserId());
                    userInfo.setNickname(newsMessage.getNickname());
                    PageJumpIn.jumpToPersonalCenter(getActivity(), userInfo);
                } else {
                    ToastUtils.showToast("该用户未登录");
                }
                break;
            case R.id.rl_news_bar:
                if (pagerAdapter.getCurrentFragment() != null) {
                    HomeListFragment homeListFragment = (HomeListFragment) pagerAdapter.getCurrentFragment();
                    if (homeListFragment != null) {
                        // Video is paused before any jump. When no news item is set, the method
                        // returns after the pause.
                        homeListFragment.pauseVideo();
                    }
                }
                if (newsMessage == null) {
                    return;
                }
                // Type 31 items open the sender's profile, with the same id rule as the avatar;
                // all other types open the feed detail for getFeedId.
                if (newsMessage.getType() == 31) {
                    if (newsMessage != null && !"0".equals(newsMessage.getUserId()) && !TextUtils.isEmpty(newsMessage.getUserId())) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setAvatar(newsMessage.getAvatar());
                        userInfo.setId("" + newsMessage.getUserId());
                        userInfo.setNickname(newsMessage.getNickname());
                        PageJumpIn.jumpToPersonalCenter(getActivity(), userInfo);
                    } else {
                        ToastUtils.showToast("该用户未登录");
                    }
                } else {
                    PageJumpIn.jumpToFeedDetail(getActivity(), newsMessage.getFeedId());
                }
                break;
            case R.id.iv_publish:
                // Pauses the current video before opening the publish page.
                stopCurrentList();
                PageJumpIn.openPublish(getActivity());
                break;
        }
    }

    public void scrollCurrentListToTop() {
        if (pagerAdapter.getCurrentFragment() != null) {
            HomeListFragment homeListFragment = (HomeListFragment) pagerAdapter.getCurrentFragment();
            if (homeListFragment != null) {
                homeListFragment.scrollToTop();
            }
        }
    }

    public void clearRefreshAnimation() {
        refreshButton.clearAnimation();
    }

    /**
     * Spins the refresh icon around its centre, 0 to 359 degrees every 400ms at a steady speed.
     * The -1 repeat count makes it run until clearRefreshAnimation.
     */
    public void startRefreshAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(400);
        refreshButton.setAnimation(rotateAnimation);
        refreshButton.startAnimation(rotateAnimation);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (selectedTabIndex == categoryTabIndex && refreshCountTip.getVisibility() == View.GONE) {
            // In tab-badge mode, a badge already on the tab means the count is showing, so no new
            // timer is needed.
            if (!tabsEqualSpace && refreshCountTipShown) {
                return;
            }
            if ((initInfo != null) && (!TextUtils.isEmpty(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) && !"0".equals(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList())) {
                refreshCountHandler.sendEmptyMessageDelayed(1, Long.parseLong(initInfo.getRefreshDisplayIntervalSecondsOnRecommondList()) * 1000);
            }
        }
        if (!hasResumed) {
            hasResumed = true;
        }
        if (fragmentVisible) {
            reloadListDelayed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshCountHandler.removeMessages(1);
        isResumed = false;
        if ((messageQueue != null) && (messageQueue.size() > 0)) {
            messageQueue.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshCountHandler.removeMessages(1);
        newsBarHandler.removeMessages(2);
        horseRaceHandler.removeMessages(3);
        if ((messageQueue != null) && (messageQueue.size() > 0)) {
            messageQueue.clear();
        }
    }

    @Override
    public boolean interceptBackPress() {
        return true;
    }

    @Override
    public void handleEvent(BaseEvent event) {
        if (event.type.equals("TYPE_WEBSOCKET")) {
            String msg = (String) event.data;
            WsBean wsBean;
            if (TextUtils.isEmpty(msg)) {
                return;
            }

            try {
                wsBean = new Gson().fromJson(msg, WsBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return;
            }

            if (wsBean == null) {
                return;
            }

            // Messages of type 20 and 30 never enter the news bar. A horse-race switch of "0" also
            // turns off the whole queue.
            if ((wsBean.getType() == 20) || (wsBean.getType() == 30)) {
                return;
            }

            if ((initInfo != null) && "0".equals(initInfo.getHorseRaceLampShow())) {
                return;
            }
            if (!isResumed) {
                return;
            }

            if (messageQueue == null) {
                messageQueue = new WsMessageQueue();
            }
            messageQueue.add(wsBean);
            // Starts display only when the bar is idle and this is the sole queued item. Otherwise
            // the handlers pick it up after the current bar hides.
            if (canShowNews && (messageQueue.size() == 1)) {
                loadNewsAvatar(messageQueue.next());
            }
        } else if (event.type.equals("TYPE_PUSH_OPEN_FEED_DETAIL")) {
            // Pauses the current video for a push-opened detail unless the host activity asks to
            // keep the player running.
            if (getActivity() != null && getActivity() instanceof HomeNewActivity && !((HomeNewActivity) getActivity()).isKeepPlayer()) {
                stopCurrentList();
            }
        } else if (event.type.equals("TYPE_INIT_CONFIG_SUCCESS")) {
            final InitInfo cachedInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
            if (ActivityUtils.isActivityFinished(getActivity())) return;
            if (cachedInfo == null || tabInfos == null) return;
            // Rebuilds the tabs only when the cached list differs. The rebuild waits 300ms and is
            // skipped when the activity is finishing by then. initInfo itself is not replaced.
            if (TabInfoListUtils.isTabListChanged(tabInfos, cachedInfo.getTabInfo())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtils.isActivityFinished(getActivity())) {
                            tabInfos = cachedInfo.getTabInfo();
                            tabsEqualSpace = tabInfos.size() <= tabCountThreshold;
                            tabLayout.setTabSpaceEqual(tabsEqualSpace);
                            pagerAdapter = new ViewPagerFragmentHomeAdapter(getChildFragmentManager(), tabInfos);
                            viewPager.setAdapter(pagerAdapter);
                            pagerAdapter.notifyDataSetChanged();
                            tabLayout.notifyDataSetChanged();

                            int offscreenPageLimit = tabInfos.size() <= 5 ? tabInfos.size() : 5;
                            // This path keeps one page fewer alive than setupTabs. For example, 7
                            // tabs give 5 - 1 = 4.
                            viewPager.setOffscreenPageLimit(offscreenPageLimit - 1);
                            newsLayout.setWeightSum(tabInfos.size());
                            updateCategoryTabLayout();
                        }
                    }
                }, 300);
            }
        } else if (event.type.equals("TYPE_REFRESH_BUTTON")) {
            // Unlike the button click, this path starts a refresh without checking the refresh
            // state.
            HomeListFragment homeListFragment = (HomeListFragment) pagerAdapter.getCurrentFragment();
            if (homeListFragment != null) {
                startRefreshAnimation();
                homeListFragment.onHomeTabReselected();
            }
        }else if("TYPE_HOME_REFRESH_END".equals(event.type)){
            clearRefreshAnimation();
        }
    }

    /**
     * Loads the sender's avatar as a circle into newsUserIcon. When the load finishes, either way,
     * it shows the news bar.
     */
    private void loadNewsAvatar(final WsBean wsBean) {
        // Cleared before the null and activity checks, so when either makes it return early the
        // flag stays false.
        canShowNews = false;
        if (wsBean == null) {
            return;
        }

        if (ActivityUtils.isActivityFinished(getActivity())) return;

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform())
                .error(R.mipmap.default_header_icon)
                .placeholder(R.mipmap.default_header_icon);

        Glide.with(getActivity())
                .setDefaultRequestOptions(requestOptions)
                .load(wsBean.getAvatar())
                .listener(new RequestListener<Drawable>() {
                              @Override
                              public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                  // Returning false lets Glide still put the loaded drawable into
                                  // newsUserIcon.
                                  return onAvatarLoaded(resource, model, target, dataSource, isFirstResource);
                              }

                              @Override
                              public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                  // A failed load still shows the bar; returning false lets Glide
                                  // apply the error icon.
                                  showNewsBar(wsBean);
                                  return false;
                              }

                              public boolean onAvatarLoaded(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                  showNewsBar(wsBean);
                                  return false;
                              }
                          }

                ).into(newsUserIcon);
    }

    /**
     * Fills and slides in the news bar. Nicknames longer than 6 characters are cut, so "abcdefgh"
     * becomes "abcdef...". The hide (message 2) follows 3 seconds later.
     */
    private void showNewsBar(WsBean wsBean) {
        newsMessage = wsBean;
        if ((wsBean.getNickname() != null) && (wsBean.getNickname().length() > 6)) {
            newsNickname.setText(wsBean.getNickname().substring(0, 6) + "...");
        } else {
            newsNickname.setText(wsBean.getNickname());
        }
        newsContent.setText(wsBean.getMsg());

        if (getActivity() != null) {
            newsBar.setVisibility(View.VISIBLE);
            newsBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.home_news_bar_slide_in));

            newsBarHandler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            fragmentVisible = false;
            stopCurrentList();
        } else {
            fragmentVisible = true;
            reloadListDelayed();
        }
    }

    /**
     * Pauses video on the current list page, if there is one. PromptConfirmListener also calls it.
     */
    void stopCurrentList() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            HomeListFragment homeListFragment = (HomeListFragment) pagerAdapter.getCurrentFragment();
            if (homeListFragment != null) {
                homeListFragment.pauseVideo();
            }
        }
    }

    /**
     * The 500ms delay gives the pager time to settle before the current page's player resumes.
     */
    private void reloadListDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
                    HomeListFragment homeListFragment = (HomeListFragment) pagerAdapter.getCurrentFragment();
                    if (homeListFragment != null) {
                        homeListFragment.resumeVideoPlayer();
                    }
                }
            }
        }, 500);
    }

    /**
     * Message 2: slides the news bar out. It then either asks for the next item after 300ms
     * (message 3) or marks the bar idle when the queue is empty.
     */
    android.os.Handler newsBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null) {
                newsBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.home_news_bar_slide_out));
                newsBar.setVisibility(View.GONE);
                if (messageQueue.size() > 0) {
                    horseRaceHandler.sendEmptyMessageDelayed(3, 300);
                } else if (messageQueue.size() == 0) {
                    canShowNews = true;
                }
            }
        }
    };

    /**
     * Message 3: shows the next queued item, or marks the bar idle. It stops without resetting
     * canShowNews when the horse-race switch is "0".
     */
    Handler horseRaceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((initInfo != null) && "0".equals(initInfo.getHorseRaceLampShow())) {
                return;
            }

            if (messageQueue.size() > 0) {
                loadNewsAvatar(messageQueue.next());
            } else {
                canShowNews = true;
            }
        }
    };

    /**
     * Also called by SigninCallback when a sign-in request returns or fails.
     */
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * true calls restore on the entrance view and false calls save; what each does lives in
     * ActivityEntranceView.
     */
    public void setEntranceVisible(boolean show) {
        if (show) {
            activityEntrance.restore();
        } else {
            activityEntrance.save();
        }
    }
}
