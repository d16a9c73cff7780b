/*
 * Runs the video detail screen, which has a collapsible header holding the shared player, a
 * comment list below it and author and follow controls. onCreateView builds the base view and then
 * calls initViews2, which binds the views and works out the screen height. initViews2 then calls
 * bindFeedDetail to size the header from the video's aspect ratio, calls loadAdByConfig to
 * register the app bar offset listener, and finally starts playback with playVideo(0). The offset
 * listener writes currentContentHeight and the scroll listener writes canScrollUp. The drag gate
 * reads both to decide when a drag may close the page. Playback goes through the AssistPlayer
 * singleton, so the play, resume and aspect-ratio calls here act on whatever that player currently
 * holds.
 */
package com.elnevan.lite.ui.detail.slide.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.CommentListBean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.ImageLoaderUtils;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.NotchScreenUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StatusBarUtil;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.widget.DragView;
import com.elnevan.lite.widget.design.widget.AppBarLayout;
import com.elnevan.lite.widget.design.widget.HeaderBehavior;
import com.lechuan.midunovel.view.FoxStreamerView;

import jp.wasabeef.glide.transformations.BlurTransformation;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * Several members used here are inherited from DetailBaseFragment and are not declared in this
 * class: feedBean, presenter, commentAdapter, recyclerView, scrollToTopPending,
 * openedPersonalCenter and the comment bar views.
 */
public class DetailVideoFragment extends DetailBaseFragment {

    private Toolbar toolbar;
    private RelativeLayout topLayout;
    private RelativeLayout videoTopLayout;
    private LinearLayout videoContainerLayout;
    private AppBarLayout appBarLayout;
    private AppBarLayout.Behavior appBarBehavior;
    private TextView contentTextView;
    private FrameLayout adContainer;
    private View adLineView;
    private FoxStreamerView streamerView;
    private TextView topicTextView;
    private ImageView userIconView;
    private ImageView vIconView;
    private TextView userNicknameView;
    private RelativeLayout userBackTopLayout;
    private RelativeLayout userLayout;
    private RelativeLayout userTopLayout;
    private ImageView userIconTopView;
    private ImageView vIconTopView;
    private TextView userNicknameTopView;
    private TextView followView;
    private TextView followTopView;
    private ImageView backView;
    private ImageView moreView;
    private View userLineView;
    /**
     * Set to true when the visible header height comes within 50dp of screenHeight +
     * toolbarHeight. It picks the white bottom-bar style and the tall player controller bar.
     */
    private boolean isHeaderCollapsed;
    /**
     * Full height of the video header in pixels, including toolbarHeight. It is set once in
     * bindFeedDetail, and every offset calculation starts from it.
     */
    private int topLayoutHeight;
    /**
     * Header height the video would need at full screen width at its own aspect ratio, plus
     * toolbarHeight. When the visible header grows past it, the player switches to fill-and-crop.
     */
    private int maxVideoHeight;
    /**
     * Height/width ratios at or below this value use layout mode 0, where the header matches the
     * video's own height.
     */
    private double ratioThresholdSmall = 0.625;
    private double sixteenNineRatio = 0.5625;
    /**
     * Height/width ratios at or above this value use mode 2, where the header takes the whole page
     * height. Ratios between the two thresholds use mode 1.
     */
    private double ratioThresholdLarge = 1.5555555555555556;
    /**
     * Values are 0, 1 or 2 as chosen in bindFeedDetail. Only mode 0 enables screen_switch_enable
     * on the player receiver group.
     */
    private int videoLayoutMode;
    private int toolbarHeight;
    private FrameLayout playerContainer;
    private ImageView albumImageView;
    private ImageView blurBackgroundView;
    private ImageView playIconView;
    private int screenHeight;
    private int screenWidth;
    private DragView videoDragView;
    /**
     * Y position of the latest touch-down reported by the drag view. isAllowed compares it with
     * the header height.
     */
    private int dragOffset;
    /**
     * True while the comment list is scrolled away from its top. It drives the divider under the
     * author row and the drag gate.
     */
    private boolean canScrollUp;
    /**
     * Header height currently visible, as last computed by the offset listener. It stays 0 until
     * the first offset callback, and while it is 0 dragging to close is not allowed.
     */
    private int currentContentHeight;
    /**
     * Value is 1 when the player renders FILL_PARENT with a center-cropped cover, and 0 for
     * FIT_PARENT with a fit-center cover. It is only changed inside the offset listener when the
     * mode actually flips.
     */
    private int aspectRatioMode;
    /**
     * Last state passed to onStatusChanged. It lets repeated reports of the same state skip the
     * visibility changes.
     */
    private int lastDragState = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews2(view);
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_video;
    }

    /**
     * Order matters here: the views and listeners must be bound before bindFeedDetail and the
     * offset listener use them, and playVideo runs last once the header size is known.
     */
    void initViews2(View view) {
        // On notch screens from Lollipop up, the status bar placeholder is given the real status
        // bar height so content starts below the notch.
        if (NotchScreenUtils.hasNotchScreen(getActivity()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            view.findViewById(R.id.status_bar).getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) getActivity());
        View viewHeader = LayoutInflater.from(getContext()).inflate(R.layout.detail_video_header_item, null);
        // The text, topic and ad views live in a header row of the comment list, so they scroll
        // with the comments rather than with the app bar.
        commentAdapter.addHeaderView(viewHeader);
        contentTextView = viewHeader.findViewById(R.id.tv_content);
        adContainer = viewHeader.findViewById(R.id.ad_container);
        adLineView = viewHeader.findViewById(R.id.ad_line);
        streamerView = viewHeader.findViewById(R.id.TMBrView);
        topicTextView = viewHeader.findViewById(R.id.tvTopic);
        topicTextView.setOnClickListener(this);
        toolbar = view.findViewById(R.id.toolbar);
        topLayout = view.findViewById(R.id.rlTop);
        videoTopLayout = view.findViewById(R.id.rlVideoTop);
        videoContainerLayout = view.findViewById(R.id.llVideo);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        appBarLayout.setTargetElevation(0);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // appBarBehavior stays null when the layout's behavior is not this AppBarLayout.Behavior.
        // The offset listener checks for that before reporting the visible height.
        if (behavior instanceof AppBarLayout.Behavior) {
            appBarBehavior = (AppBarLayout.Behavior) behavior;
        }

        albumImageView = view.findViewById(R.id.albumImage);
        blurBackgroundView = view.findViewById(R.id.imgVague);
        playIconView = view.findViewById(R.id.imgPlay);
        playerContainer = view.findViewById(R.id.layoutContainer);
        userIconView = view.findViewById(R.id.iv_user_icon);
        userIconView.setOnClickListener(this);
        vIconView = view.findViewById(R.id.iv_v_icon);
        userNicknameView = view.findViewById(R.id.tv_user_nickname);
        userNicknameView.setOnClickListener(this);
        userLineView = view.findViewById(R.id.vWUserLine);
        userBackTopLayout = view.findViewById(R.id.rlUserBackTop);
        userLayout = view.findViewById(R.id.rlUser);
        userTopLayout = view.findViewById(R.id.rlUserTop);
        // The compact author bar starts hidden. The offset listener shows it only when the header
        // has reached full page height.
        userTopLayout.setVisibility(View.GONE);
        userIconTopView = view.findViewById(R.id.iv_user_icon_top);
        userIconTopView.setOnClickListener(this);
        vIconTopView = view.findViewById(R.id.iv_v_icon_top);
        userNicknameTopView = view.findViewById(R.id.tv_user_nickname_top);
        userNicknameTopView.setOnClickListener(this);
        backView = view.findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        followTopView = view.findViewById(R.id.tvFollowTop);
        followTopView.setOnClickListener(this);
        followView = view.findViewById(R.id.tvFollow);
        followView.setOnClickListener(this);
        moreView = view.findViewById(R.id.ivMore);
        moreView.setOnClickListener(this);

        // On non-notch screens from Marshmallow up, the top area is drawn under the status bar. So
        // the back-top bar is made 72dp plus the status bar height, and the author bar and back
        // button are pushed down by the status bar height.
        if (!NotchScreenUtils.hasNotchScreen(getActivity()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            userBackTopLayout.getLayoutParams().height = ScreenUtils.dp2px(getContext(), 72.0F) + StatusBarUtil.getStatusBarHeight((Context) getActivity());
            userTopLayout.setPadding(0, StatusBarUtil.getStatusBarHeight((Context) getActivity()), 0, 0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backView.getLayoutParams();
            lp.setMargins(0, StatusBarUtil.getStatusBarHeight((Context) getActivity()), 0, 0);
            backView.setLayoutParams(lp);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only when the list is at its very top. The
                // divider under the author row shows only after the list has moved.
                canScrollUp = recyclerView.canScrollVertically(-1);
                if (canScrollUp) {
                    userLineView.setVisibility(View.VISIBLE);
                } else {
                    userLineView.setVisibility(View.GONE);
                }
            }
        });

        videoDragView = view.findViewById(R.id.dragView);

        screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Base page height used for the mode 2 header and for the collapse test. For example, a
        // 2000px screen with an 80px status bar on a notch device gives 1920.
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        // 刘海屏减去状态栏高度
        if (NotchScreenUtils.hasNotchScreen(getActivity())) {
            screenHeight = ScreenUtils.getScreenHeight(getContext()) - StatusBarUtil.getStatusBarHeight((Context) getActivity());
        }

        // A height stored by an earlier visit replaces the computed one. On the first visit the
        // stored default is 0, so the computed screen height is kept.
        int videoHeight = Preferences.getInt("video_page_height", 0);
        if (videoHeight > 0) {
            screenHeight = videoHeight;
        }
        // bindFeedDetail runs before the posted runnable below measures topLayout. A newly
        // measured height therefore only takes effect the next time this page opens.
        bindFeedDetail(screenHeight);
        loadAdByConfig();

        // Posting defers the measurement until after layout, when topLayout.getHeight() is no
        // longer 0. On notch screens the status bar height is subtracted before storing, to match
        // how screenHeight is derived above.
        topLayout.post(new Runnable() {
            @Override
            public void run() {
                int videoHeight = topLayout.getHeight();
                Preferences.putInt("video_page_height",
                        NotchScreenUtils.hasNotchScreen(getActivity()) ? topLayout.getHeight() - StatusBarUtil.getStatusBarHeight((Context) getActivity()) : videoHeight);
            }
        });
        playVideo(0);
    }

    /**
     * Fills the author, text and topic views from feedBean and sizes the toolbar, header and video
     * layout from the first video's dimensions. It also installs the drag callbacks and loads the
     * cover images. videoHeight is the page height in pixels, used as the cap and full size for
     * tall videos.
     */
    void bindFeedDetail(int videoHeight) {
        // 文字
        if (TextUtils.isEmpty(feedBean.getContent())) {
            contentTextView.setVisibility(View.GONE);
        } else {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(feedBean.getContent());
        }
        // 话题
        if (feedBean.getTopicInfo() != null && !TextUtils.isEmpty(feedBean.getTopicInfo().getName())) {
            // Both branches hide the topic view. Only the text is set when a topic name exists.
            topicTextView.setVisibility(View.GONE);  // 屏蔽话题
            topicTextView.setText(feedBean.getTopicInfo().getName());
        } else {
            topicTextView.setVisibility(View.GONE);
        }
        // 用户信息
        final UserInfo userInfo = feedBean.getUserInfo();
        if (userInfo != null) {
            // Avatar loads are skipped when the activity is already destroyed. The nickname and
            // badge updates below still run.
            if (!ActivityUtils.isActivityDestroyed(getActivity())) {
                ImageLoaderUtils.loadImage(getContext(), userIconView, userInfo.getAvatar());
                ImageLoaderUtils.loadImage(getContext(), userIconTopView, userInfo.getAvatar());
            }
            userNicknameView.setText(userInfo.getNickname());
            userNicknameTopView.setText(userInfo.getNickname());

            // The badge icons are shown only for the exact string "1". Any other value, including
            // null, hides them.
            if ("1".equals(userInfo.getIsVip())) {
                vIconView.setVisibility(View.VISIBLE);
                vIconTopView.setVisibility(View.VISIBLE);
            } else {
                vIconView.setVisibility(View.GONE);
                vIconTopView.setVisibility(View.GONE);
            }

            // Viewing your own post hides both follow buttons. updateFollowState below still sets
            // their text and style.
            if (Preferences.getUserInfo() != null && userInfo.getId() != null && userInfo.getId().equals(Preferences.getUserInfo().getId())) {
                followTopView.setVisibility(View.GONE);
                followView.setVisibility(View.GONE);
            }

            updateFollowState(userInfo);
        } else {
            // With no author info, the badges and follow buttons are hidden and the follow state
            // is not touched.
            vIconView.setVisibility(View.GONE);
            vIconTopView.setVisibility(View.GONE);
            followTopView.setVisibility(View.GONE);
            followView.setVisibility(View.GONE);
        }
        // 视频
        FeedListBean.VideoInfo videoInfo = feedBean.getVideos().get(0);
        if (videoInfo != null) {
            // toolbarHeight is added to every header height below because the toolbar sits on top
            // of the video area.
            toolbarHeight = ScreenUtils.dp2px(getContext(), 52.0F);

            // A zero width or height means the size is unknown. The layout then falls back to the
            // 0.5625 ratio in mode 0; for example, a 1080px wide screen gives 607 plus
            // toolbarHeight.
            if (videoInfo.getHeight() == 0 || videoInfo.getWidth() == 0) {
                toolbar.getLayoutParams().height = (int) (screenWidth * sixteenNineRatio) + toolbarHeight;
                topLayoutHeight = (int)(screenWidth * sixteenNineRatio) + toolbarHeight;
                videoTopLayout.getLayoutParams().height = topLayoutHeight;
                maxVideoHeight = (int)(screenWidth * sixteenNineRatio) + toolbarHeight;
                videoLayoutMode = 0;
                videoDragView.setVideoScale((float) sixteenNineRatio);
            } else {
                // The ratio is height over width. For example, a 1920x1080 landscape video gives
                // 0.5625 (mode 0), a square video gives 1.0 (mode 1), and a 1080x1920 portrait
                // video gives about 1.78 (mode 2).
                double ratio = videoInfo.getHeight() / (double) videoInfo.getWidth();
                maxVideoHeight = (int) (screenWidth * ratio) + toolbarHeight;
                if (ratio <= ratioThresholdSmall) {
                    // Mode 0: the toolbar and the header both match the video's own height at full
                    // screen width, for example 607 + toolbarHeight for a 0.5625 ratio on a 1080px
                    // screen.
                    toolbar.getLayoutParams().height = (int) (screenWidth * ratio) + toolbarHeight;
                    topLayoutHeight = (int) (screenWidth * ratio) + toolbarHeight;
                    videoTopLayout.getLayoutParams().height = topLayoutHeight;
                    videoLayoutMode = 0;
                } else if (ratio < ratioThresholdLarge) {
                    // Mode 1: the toolbar keeps the 0.5625 height and the header grows to the
                    // video's height, capped at the page height. For a square video on a 1080px
                    // screen with a 2000px page, the header is 1080 + toolbarHeight.
                    toolbar.getLayoutParams().height = (int) (screenWidth * sixteenNineRatio) + toolbarHeight;
                    topLayoutHeight = (int) (screenWidth * ratio) > videoHeight ? videoHeight : (int) (screenWidth * ratio);
                    topLayoutHeight = topLayoutHeight + toolbarHeight;
                    videoTopLayout.getLayoutParams().height = topLayoutHeight;
                    videoLayoutMode = 1;
                } else {
                    // Mode 2: the header takes the whole page height plus toolbarHeight, so the
                    // video area fills the screen while the toolbar keeps the 0.5625 height.
                    toolbar.getLayoutParams().height = (int) (screenWidth * sixteenNineRatio) + toolbarHeight;
                    topLayoutHeight = videoHeight + toolbarHeight;
                    videoTopLayout.getLayoutParams().height = topLayoutHeight;
                    videoLayoutMode = 2;
                }
                videoDragView.setVideoScale((float) ratio);
            }
        }

        // When the base class has marked a scroll to the comments as pending, the app bar is
        // collapsed immediately without animation.
        if (scrollToTopPending) {
            appBarLayout.setExpanded(false, false);
        }
        videoDragView.setIAnimClose(new DragView.IAnimClose() {

            @Override
            public void onDragRelease(View view) {
                // Both a released drag and a cancelled drag finish the activity. A zero transition
                // is requested so the system animation does not play over the drag animation.
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }

            @Override
            public void onDragCancelled() {
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }

            @Override
            public void onDownAt(int y) {
                dragOffset = y;
            }

            @Override
            public void onStatusChanged(int expected) {
                // Only a real state change toggles the views. State 1 hides the list, comment bar
                // and author bars while dragging, and state 0 brings them back; any other value is
                // just recorded.
                if (lastDragState != expected) {
                    if (expected == 1) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        commentBottomView.setVisibility(View.INVISIBLE);
                        userBackTopLayout.setVisibility(View.INVISIBLE);
                        userLayout.setVisibility(View.INVISIBLE);
                    } else if (expected == 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        commentBottomView.setVisibility(View.VISIBLE);
                        userBackTopLayout.setVisibility(View.VISIBLE);
                        userLayout.setVisibility(View.VISIBLE);
                    }
                }
                lastDragState = expected;
            }

            @Override
            public void onScaleChanged(float scale) {
                // The scale is clamped to 0..1 and mapped to a white background alpha of at least
                // 100. For example, scale 0.2 gives 51 and is raised to 100, while 0.8 gives 204.
                scale = Math.max(0, scale);
                scale = Math.min(1, scale);
                int alpha = (int) (scale * 255);
                if (alpha < 100) {
                    alpha = 100;
                }
                topLayout.setBackgroundColor(
                        Color.argb(alpha, 255, 255, 255));
            }
        });

        videoDragView.setDisallowHandler(new DragView.AllowHandler() {

            @Override
            public boolean isAllowed() {
                // A drag may close the page only when the header is fully expanded (the visible
                // height equals topLayoutHeight and is non-zero). It must also either start above
                // the header's bottom edge or happen while the comment list is at its top.
                if (currentContentHeight != 0 && currentContentHeight == topLayoutHeight) {
                    if (dragOffset < currentContentHeight || !canScrollUp) {
                        return true;
                    }
                }
                return false;
            }

        });

        // 设置背景图、封面
        if (!TextUtils.isEmpty(videoInfo.getFirstpic())) {
            Glide.with(getContext()).setDefaultRequestOptions(new RequestOptions()
                    .error(R.mipmap.default_icon).override(100, 100)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.default_icon))
                    .load("" + videoInfo.getFirstpic())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                    .into(blurBackgroundView);
        } else {
            Glide.with(getContext()).setDefaultRequestOptions(new RequestOptions()
                    .error(R.mipmap.default_icon).override(100, 100)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.default_icon))
                    .load("" + videoInfo.getVideourl())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                    .into(blurBackgroundView);
        }

        // The sharp cover follows the same source choice as the blur, with a flat color shown
        // while loading and on error.
        if (TextUtils.isEmpty(videoInfo.getFirstpic())) {
            Glide.with(this).setDefaultRequestOptions(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.color.color_EDECED)
                    .placeholder(R.color.color_EDECED))
                    .load(videoInfo.getVideourl())
                    .into(albumImageView);
        } else {
            Glide.with(this).setDefaultRequestOptions(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.color.color_EDECED)
                    .placeholder(R.color.color_EDECED))
                    .load(videoInfo.getFirstpic())
                    .into(albumImageView);
        }
    }

    /**
     * Only currentFollowTarget 0 or 1 changes the buttons. A value of 1 also needs
     * targetFollowCurrent 0 or 1, and other values leave the buttons as they were. The top button
     * only gets its text changed, not its color or background.
     */
    void updateFollowState(UserInfo userInfo) {
        if (userInfo.getCurrentFollowTarget() == 0) {
            followView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            followView.setBackgroundResource(R.drawable.personal_button_background);
            followView.setText("关注");
            followTopView.setText("关注");
        } else if (userInfo.getCurrentFollowTarget() == 1) {
            if (userInfo.getTargetFollowCurrent() == 0) {
                followView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                followView.setBackgroundResource(R.drawable.personal_button_grey_background);
                followView.setText("已关注");
                followTopView.setText("已关注");
            } else if (userInfo.getTargetFollowCurrent() == 1) {
                followView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                followView.setBackgroundResource(R.drawable.personal_button_grey_background);
                followView.setText("相互关注");
                followTopView.setText("相互关注");
            }
        }
    }

    /**
     * state 0 is the first entry from initViews2 and state 1 comes from resumePlayer. A null
     * dataSource passed to play below means no new source was set up for this call.
     */
    void playVideo(int state) {
        playIconView.setVisibility(View.GONE);
        // 请求接口
        presenter.requestVideoDetail("" + feedBean.getVideos().get(0).getId());
        // 记录当前数据
        Preferences.putObject("feed_bean", feedBean);

        DataSource dataSource = new DataSource(feedBean.getVideos().get(0).getVideourl());
        dataSource.b("");

        DataSource currentDataSource = AssistPlayer.getInstance().getDataSource();
        boolean isChangedPlay = false;
        // isChangedPlay is true only when the player already holds a source whose a() value
        // differs from the new source's. With no current source it stays false.
        if (currentDataSource != null && !currentDataSource.a().equals(dataSource.a())) {
            isChangedPlay = true;
        }

        // When the player is already playing this same video, the new source is dropped (set to
        // null). A paused player (state 4) keeps the new source on first entry. On state 1 it
        // resumes and drops the source, unless the author or topic page was opened, in which case
        // the new source is kept.
        if (AssistPlayer.getInstance().isInPlaybackState() && !isChangedPlay) {
            // 视频正在播放
            if (AssistPlayer.getInstance().getState() == 4) {
                // 暂停中
                switch (state) {
                    // 详情页初次进入
                    case 0:
                        break;
                    case 1:
                        if (!openedPersonalCenter) {
                            AssistPlayer.getInstance().resume();
                            dataSource = null;
                        }
                        break;
                    default:
                        dataSource = null;
                        break;
                }
            } else {
                // 已在播放
                dataSource = null;
            }
        }
        // Only mode 0 enables screen switching. Taller layouts disable it through the receiver
        // group's shared values.
        if (AssistPlayer.getInstance().getReceiverGroup() != null && AssistPlayer.getInstance().getReceiverGroup().getGroupValue() != null) {
            if (videoLayoutMode == 0) {
                AssistPlayer.getInstance().getReceiverGroup().getGroupValue().putBoolean("screen_switch_enable", true);
            } else {
                AssistPlayer.getInstance().getReceiverGroup().getGroupValue().putBoolean("screen_switch_enable", false);
            }
        }
        AssistPlayer.getInstance().play(playerContainer, dataSource, "play_normal");

        // After a resume, openedPersonalCenter is cleared. If the header was in fill mode,
        // FILL_PARENT is reapplied to the render.
        if (state == 1) {
            openedPersonalCenter = false;
            if (aspectRatioMode == 1 && AssistPlayer.getInstance().getRelationAssist() != null && AssistPlayer.getInstance().getRelationAssist().getRender() != null) {
                AssistPlayer.getInstance().getRelationAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
            }
        }
    }

    /**
     * Reapplies FILL_PARENT when the header is in fill mode and a render exists. Otherwise it does
     * nothing.
     */
    public void postCollectionEvent() {
        if (aspectRatioMode == 1 && AssistPlayer.getInstance().getRelationAssist() != null && AssistPlayer.getInstance().getRelationAssist().getRender() != null) {
            AssistPlayer.getInstance().getRelationAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        }
    }

    /**
     * Despite its name, this only registers the app bar offset listener. That listener drives the
     * video container height, the aspect mode and the collapsed bottom-bar style.
     */
    void loadAdByConfig() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 or negative, so the visible height shrinks as the bar
                // scrolls up. For example, a 2156px header at offset -500 leaves 1656.
                int currentHeight = topLayoutHeight - Math.abs(verticalOffset);
                videoContainerLayout.getLayoutParams().height = currentHeight;
                // requestLayout runs only when the height actually changed, which avoids a layout
                // pass for repeated identical offsets.
                if (currentContentHeight != currentHeight) {
                    videoContainerLayout.requestLayout();
                }
                currentContentHeight = currentHeight;

                // The behavior is cast to HeaderBehavior, so the drag logic there knows how much
                // of the header is visible.
                if (appBarBehavior != null) {
                    ((HeaderBehavior) appBarBehavior).setVisibleHeight(currentContentHeight);
                }

                // Strictly above maxVideoHeight the cover is center-cropped and the render fills
                // the container; at or below it both fit. Each branch acts only when
                // aspectRatioMode flips.
                if (currentHeight > maxVideoHeight) {
                    if (aspectRatioMode != 1) {
                        aspectRatioMode = 1;
                        albumImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (AssistPlayer.getInstance().getRelationAssist() != null && AssistPlayer.getInstance().getRelationAssist().getRender() != null) {
                            AssistPlayer.getInstance().getRelationAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
                        }
                    }
                } else {
                    if (aspectRatioMode != 0) {
                        aspectRatioMode = 0;
                        albumImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (AssistPlayer.getInstance().getRelationAssist() != null && AssistPlayer.getInstance().getRelationAssist().getRender() != null) {
                            AssistPlayer.getInstance().getRelationAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FIT_PARENT);
                        }
                    }
                }

                // The header counts as collapsed once it is within 50dp of screenHeight +
                // toolbarHeight. For example, with a 2000px page, a 156px toolbar and 50dp =
                // 150px, any visible height above 2006 qualifies.
                if ((screenHeight + toolbarHeight - currentHeight) < ScreenUtils.dp2px(getActivity(), 50.0F)) {
                    // 收起
                    if (!isHeaderCollapsed) {
                        isHeaderCollapsed = true;
                        applyBottomBarStyle(isHeaderCollapsed);
                    }

                    // The compact author bar appears only at exactly full height. It is hidden
                    // again only when the header leaves the collapsed range.
                    if ((screenHeight + toolbarHeight - currentHeight) == 0) {
                        userTopLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 展开
                    if (isHeaderCollapsed) {
                        isHeaderCollapsed = false;
                        applyBottomBarStyle(isHeaderCollapsed);
                        userTopLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Also resizes the player's controller bar. In the collapsed style the comment bar turns
     * transparent with white text and icons; otherwise it returns to the light background with
     * dark text.
     */
    void applyBottomBarStyle(boolean isCollapsed) {
        setControllerBottomHeight(isCollapsed);
        if (isCollapsed) {
            commentInputLayout.setBackgroundResource(R.drawable.comment_input_transparent_background);
            commentBottomView.setVisibility(View.INVISIBLE);
            commentBottomLayout.setBackgroundResource(R.drawable.video_page_bottom_shape);
            commentHintView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            // The praise and collection icons are swapped only while not liked or not collected,
            // so their active icons are left untouched.
            if (feedBean.getIsLiked() == 0) {
                praiseIcon.setImageResource(R.mipmap.b_praise_normal_video_icon);
                praiseCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
            shareCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            shareIcon.setImageResource(R.mipmap.share_video_full_icon);
            if (feedBean.isCollected() == 0) {
                collectionIcon.setImageResource(R.mipmap.detail_collection_normal_white_icon);
            }
        } else {
            commentInputLayout.setBackgroundResource(R.drawable.comment_input_eee9e2_background);
            commentBottomView.setVisibility(View.VISIBLE);
            commentBottomLayout.setBackground(null);
            commentHintView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
            if (feedBean.getIsLiked() == 0) {
                praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                praiseCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            }
            shareCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            shareIcon.setImageResource(R.mipmap.share_icon);
            if (feedBean.isCollected() == 0) {
                collectionIcon.setImageResource(R.mipmap.detail_collection_normal_icon);
            }
        }
    }

    /**
     * Looks up the controller's bottom container inside the player view. It may not be attached
     * yet, which leaves bottomContainer null, and then nothing is resized.
     */
    void setControllerBottomHeight(boolean isCollapsed) {
        LinearLayout bottomContainer = null;
        try {
            bottomContainer = playerContainer.findViewById(R.id.cover_player_controller_bottom_container);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (isCollapsed) {
            if (bottomContainer != null) {
                // The bar is 150dp in the collapsed style and 36dp otherwise. Only the layout
                // params are changed here, and no layout request is made.
                bottomContainer.getLayoutParams().height = ScreenUtils.dp2px(getActivity(), 150.0F);
            }
        } else {
            if (bottomContainer != null) {
                bottomContainer.getLayoutParams().height = ScreenUtils.dp2px(getActivity(), 36.0F);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, so the cases below add to it rather than replace it.
        super.onClick(view);
        switch (view.getId()) {
            // 话题
            case R.id.tvTopic:
                // openedPersonalCenter is set before leaving, so a later resumePlayer keeps the
                // new source instead of resuming the paused one.
                openedPersonalCenter = true;
                PageJumpIn.jumpToTopicDetail(getContext(), feedBean.getTopicInfo());
                break;
            // 更多
            case R.id.ivMore:
                showShareDialog();
                break;
            // 返回
            case R.id.iv_back:
                getActivity().finish();
                break;
            // 评论
            case R.id.iv_comment_icon:
                // The comment icon collapses the app bar with animation, bringing the comment list
                // up.
                appBarLayout.setExpanded(false, true);
                break;
            // 用户icon名称
            case R.id.iv_user_icon:
            case R.id.tv_user_nickname:
            case R.id.iv_user_icon_top:
            case R.id.tv_user_nickname_top:
                if (feedBean == null)
                    break;
                if (feedBean.getUserInfo() != null) {
                    // Anonymous posts show a toast and return without opening the author's page.
                    if (1 == feedBean.getIsAnonymous()) {
                        ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                        return;
                    }
                    openedPersonalCenter = true;
                    PageJumpIn.jumpToPersonalCenter(getContext(), feedBean.getUserInfo());
                }
                break;
            case R.id.rlPraise:
                // While in the collapsed style, the white unliked praise icon and count color are
                // reapplied after the base handling.
                if (isHeaderCollapsed && feedBean.getIsLiked() == 0) {
                    praiseIcon.setImageResource(R.mipmap.b_praise_normal_video_icon);
                    praiseCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
                break;
            case R.id.tvFollow:
            case R.id.tvFollowTop:
                // Following requires a logged-in user and an available network. Otherwise the user
                // is sent to login or shown a network toast.
                if (Preferences.getUserInfo() == null) {
                    PageJumpIn.jumpToLogin(getActivity());
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                    return;
                }
                // The follow flag is flipped locally before the request is sent and the buttons
                // are redrawn right away. The broadcast event carries the feed id and the new
                // state value.
                if (feedBean.getUserInfo().getCurrentFollowTarget() == 1) {
                    feedBean.getUserInfo().setCurrentFollowTarget(0);
                    presenter.cancelAttentionUser(feedBean.getId(), feedBean.getUserInfo().getId());
                } else {
                    feedBean.getUserInfo().setCurrentFollowTarget(1);
                    presenter.attentionUser(feedBean.getId(), feedBean.getUserInfo().getId());
                }
                updateFollowState(feedBean.getUserInfo());
                BaseEvent baseEvent = EventFactory.createEvent();
                baseEvent.type = "TYPE_FALLOW";
                baseEvent.data = "" + feedBean.getId();
                baseEvent.value = "" + feedBean.getUserInfo().getCurrentFollowTarget();
                EventBusUtils.post(baseEvent);
                break;
        }
    }

    @Override
    public void showComments(CommentListBean comments) {
        // When a scroll to comments is pending, the app bar collapses with animation before the
        // base class shows the list.
        if (scrollToTopPending) {
            appBarLayout.setExpanded(false, true);
        }
        super.showComments(comments);
    }

    @Override
    public void appendComments(CommentListBean comments) {
        // Any running scroll is halted before the base class appends the next page.
        recyclerView.stopScroll();
        super.appendComments(comments);
    }

    @Override
    public void resumePlayer() {
        Fragment commentFragment = getChildFragmentManager().findFragmentByTag("flag_comment_detail");
        // Playback resumes only when the comment detail child fragment is absent or not visible.
        if (commentFragment == null || !commentFragment.isVisible()) {
            playVideo(1);
        }
    }

    @Override
    public void pausePlayer() {
        super.pausePlayer();
    }

    @Override
    public void handlePortraitEnter() {
        super.handlePortraitEnter();
        // After returning to portrait, play is called with a null source to re-attach the player
        // to this page's container.
        AssistPlayer.getInstance().play(playerContainer, null, "play_normal");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller bar returns to 36dp while paused. onResume restores the height that
        // matches isHeaderCollapsed.
        setControllerBottomHeight(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setControllerBottomHeight(isHeaderCollapsed);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // After a collection event in the collapsed style, the white uncollected icon is reapplied
        // when the feed is not collected.
        if ("TYPE_COLLECTION".equals(event.type)) {
            if (isHeaderCollapsed) {
                if (feedBean.isCollected() == 0) {
                    collectionIcon.setImageResource(R.mipmap.detail_collection_normal_white_icon);
                }
            }
        }
    }

    @Override
    public FrameLayout getAdContainer() {
        // The ad container, empty-ad line and streamer view all come from the list header inflated
        // in initViews2.
        return adContainer;
    }

    @Override
    protected View getEmptyAdView() {
        return adLineView;
    }

    @Override
    protected FoxStreamerView getFoxAdView() {
        return streamerView;
    }

    @Override
    @PermissionSuccess(requestCode = 201)
    public void permissionVideoSuccess() {
        super.permissionVideoSuccess();
    }

    @Override
    @PermissionFail(requestCode = 201)
    public void permissionVideoFailure() {
        super.permissionVideoFailure();
    }

    @Override
    @PermissionSuccess(requestCode = 202)
    public void permissionPicSuccess() {
        super.permissionPicSuccess();
    }

    @Override
    @PermissionFail(requestCode = 202)
    public void permissionPicFailure() {
        super.permissionPicFailure();
    }

    @Override
    public boolean isVideoMode() {
        // Always true for this fragment.
        return true;
    }
}
