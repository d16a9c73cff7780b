/*
 * Shows a user's profile page: a collapsing header with avatar, nickname, signature, badges,
 * counts and follow controls sits above a pager of content tabs, three for another user and four
 * otherwise. The user comes from the launching intent, or from Preferences after login or
 * profile-edit events, and isOtherUser compares it with the stored user id to decide which tabs,
 * buttons and counts appear. PersonalCenterPresenter loads data and calls back showUserInfo,
 * showUserOtherInfo, onFollowed and onCancelFollowed, which refresh the views and cache counts in
 * Preferences for the next open. The shared AssistPlayer plays tab videos, and lifecycle,
 * orientation and player events switch it between inline and landscape full-screen modes. A video
 * can also be downloaded into the camera folder once storage permission is granted.
 */
package com.elnevan.lite.ui.personal.center;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.flyco.tablayout.SlidingTabLayout;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.ViewPagerFragmentAdapter;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.RongStatusBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.bean.UserOtherBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskFloatHelper;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskFloatView;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskViewDelegate;
import com.elnevan.lite.ui.personal.center.Praise.PraiseFragment;
import com.elnevan.lite.ui.personal.center.collection.CollectionFragment;
import com.elnevan.lite.ui.personal.center.comment.CommentFragment;
import com.elnevan.lite.ui.personal.center.publish.PublishFragment;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.AlbumNotifyHelper;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.GlideCircleTransform;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.ShareHelper;
import com.elnevan.lite.utils.StatusBarUtil;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.video.cover.GestureCover;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.play.ReceiverGroupManager;
import com.elnevan.lite.widget.CoolViewPager;
import com.elnevan.lite.widget.DialogView;
import com.elnevan.lite.widget.NumberScrollTextView;
import com.elnevan.lite.widget.flowlayout.FlowLayout;
import com.elnevan.lite.widget.flowlayout.TagAdapter;
import com.elnevan.lite.widget.flowlayout.TagFlowLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class PersonalCenterActivity extends BaseTitleFullScreenActivity implements View.OnClickListener, OnPlayerEventListener, OnReceiverEventListener, PersonalCenterView {

    /**
     * The fields below are bound once in findViews; most are then only toggled between VISIBLE and
     * GONE, or given new text, by the callbacks further down.
     */
    private ImageView userIcon;
    private LinearLayout loginLayout;
    private View userLayout;
    /**
     * Profile being shown, or null when the intent carried none. It is replaced by showUserInfo
     * and by login or profile events, and isOtherUser reads it.
     */
    private UserInfo userInfo;
    private TextView beAttentionText;
    private TextView signatureText;
    private NumberScrollTextView praiseCountText;
    private TextView newsTagText;
    private TextView publishText;
    private TextView commentText;
    private NumberScrollTextView commentCountText;
    private TextView godTagText;
    private ImageView rightMenuIcon;
    private ImageView backIcon;
    private LinearLayout attentionLayout;
    private LinearLayout fansLayout;
    private LinearLayout authenticationLayout;
    private SlidingTabLayout tabLayout;
    private TagFlowLayout tagFlowLayout;
    private TextView newsPublishTagText;
    private RelativeLayout profileLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private NumberScrollTextView attentionCountText;
    private NumberScrollTextView fansCountText;
    private PersonalCenterPresenter presenter;
    private DialogView rightMenuDialog;
    /**
     * Index of the selected tab, kept by the page listener; onResume stops the player rather than
     * pausing it when this is 1.
     */
    private int currentPage = 0;
    private AppBarLayout appBarLayout;
    private CoolViewPager viewPager;
    private RelativeLayout downloadLayout;

    /**
     * Last follow-state data from showUserOtherInfo; the follow click reads getTargetFollowCurrent
     * from it to pick which followed label to show.
     */
    private UserOtherBean otherUserBean;
    private ImageView medalIcon;

    private FrameLayout playContainer;
    private ReceiverGroup receiverGroup;
    private List<Fragment> fragments;
    /**
     * Set when a portrait video is opened from a tab (receiver event -104) or by a fragment. While
     * set, onPause leaves the player running and onResume resumes instead of pausing; onResume
     * clears it.
     */
    private boolean fromVideoDetail;
    private TextView attentionButton;
    private TextView attentionEachOtherText;
    private LinearLayout followLayout;
    /**
     * Set before opening the avatar preview so that the next onResume returns early and leaves the
     * player and profile views as they were.
     */
    private boolean skipResumeFlag;
    private BGAProgressBar downloadProgress;
    private TextView downloadTip;
    private ImageView bigVIcon;
    private TextView authenticationText;
    private ImageView smallVIcon;
    private LinearLayout godCommentLayout;
    /**
     * True while the last handled configuration was landscape. It decides whether back, playback
     * completion and onResume return to portrait or rebuild the full-screen player.
     */
    private boolean landscape;
    private TaskFloatView taskFloatView;
    /**
     * Tab index to open first, read from the intent extra TYPE_INT; 0 leaves the pager on its
     * first tab.
     */
    private int startType;
    private TextView editButton;
    private ViewPagerFragmentAdapter pagerAdapter;
    private TextView goldCoinCountText;
    private TextView titleText;

    /**
     * Created on the main thread with the activity, so progress messages sent from the download
     * task's background thread are handled on the UI thread; arg1 carries the percentage from 0 to
     * 100.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                downloadProgress.setProgress(msg.arg1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        // The intent must be read before findViews and initViewPager, because both call
        // isOtherUser, which depends on userInfo.
        readIntentExtras();
        findViews();
        initViewPager();
        bindClickListeners();
    }

    /**
     * Creates the floating task view once; later calls return at once because the view is already
     * held.
     */
    public void showTaskFloat() {
        if (taskFloatView != null) {
            return;
        }

        taskFloatView = new TaskFloatView(this);
        TaskViewDelegate.getInstance().attachFloatView(this, taskFloatView);
        new TaskFloatHelper.Builder().setActivity(this).setFloatView(taskFloatView).build();
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            userInfo = (UserInfo) getIntent().getSerializableExtra("USER_INFO");
            startType = getIntent().getIntExtra("TYPE_INT", 0);
        }
    }

    /**
     * Routes every header control to onClick, which tells them apart by view id.
     */
    private void bindClickListeners() {
        loginLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        beAttentionText.setOnClickListener(this);
        attentionEachOtherText.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        rightMenuIcon.setOnClickListener(this);
        findViewById(R.id.rl_cash).setOnClickListener(this);

        // Viewing a tab hides its "new" badge for one's own profile: tab 0 clears the publish
        // badge, tab 1 clears the comment and god-comment badges.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (userInfo != null) {
                    if (position == 0) {
                        newsTagText.setVisibility(View.GONE);
                    } else if (position == 1) {
                        newsPublishTagText.setVisibility(View.GONE);
                        godTagText.setVisibility(View.GONE);
                    }
                }
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Header fades as the app bar collapses: with a scroll range of 600 and an offset
                // of -150 the alpha is (600 - 150) / 600 = 0.75, reaching 0 when fully collapsed.
                float percent = (float)(appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset))/(float)appBarLayout.getTotalScrollRange();
                profileLayout.setAlpha(percent);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    // Swipe-back is allowed only while the first tab shows.
                    setSwipeBackEnable(true);
                } else {
                    setSwipeBackEnable(false);
                }
            }
        });
    }

    public void onPageStateChanged(int state, int position) {
    }

    /**
     * Builds the tab fragments and titles, creates the presenter and starts loading the profile.
     * It runs from onCreate and again from handleEvent after login or a profile change, when the
     * tab set may differ.
     */
    private void initViewPager() {
        if (fragments != null) {
            // A rebuild drops the old tabs; FragmentPagerAdapter would otherwise attach them again
            // by their tags, and each would load its list once more onto what it holds.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commitNowAllowingStateLoss();
        }
        // Another user's page leaves out the fourth tab, so the list, titles and offscreen limit
        // must all use the same count.
        fragments = new ArrayList<>(isOtherUser() ? 3 : 4);
        fragments.add(new PublishFragment());
        fragments.add(new CommentFragment());
        fragments.add(new PraiseFragment());
        if (!isOtherUser()) {
            fragments.add(new CollectionFragment());
        }

        // The limit is the tab count minus one, which keeps every tab's fragment alive while
        // switching.
        viewPager.setOffscreenPageLimit(isOtherUser() ? 2 : 3);
        String[] titles = new String[isOtherUser() ? 3 : 4];
        titles[0] = StringUtils.getString(R.string.personal_center_publish);
        titles[1] = StringUtils.getString(R.string.personal_center_comment);
        titles[2] = StringUtils.getString(R.string.personal_center_praise);
        if (!isOtherUser()) {
            titles[3] = StringUtils.getString(R.string.personal_center_collection);
        }
        pagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScrollAnimation(false);
        tabLayout.setViewPager(viewPager);
        tabLayout.getTitleView(0).getPaint().setFakeBoldText(true);

        // A new presenter is made on every rebuild; onClick and the presenter callbacks use
        // whichever instance this field last held.
        presenter = new PersonalCenterPresenter(this);
        publishText.setText(StringUtils.getString(R.string.personal_center_publish));
        commentText.setText(StringUtils.getString(R.string.personal_center_comment));
        if (userInfo != null) {
            presenter.loadUserInfo(userInfo.getId());
            presenter.loadUserOtherInfo(userInfo.getId());
        }
        // startType is used directly as a tab index, so valid values run from 0 to the tab count
        // minus one.
        if (startType != 0) {
            viewPager.setCurrentItem(startType, false);
        }
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Pushes the toolbar down by the status bar height on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            lp.topMargin = StatusBarUtil.getStatusBarHeight(this);
        }

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        profileLayout = (RelativeLayout) findViewById(R.id.rl_profile);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        viewPager = (CoolViewPager) findViewById(R.id.viewpager);

        userIcon = (ImageView) findViewById(R.id.iv_user_icon);
        loginLayout = (LinearLayout) findViewById(R.id.rl_login);
        userLayout = findViewById(R.id.ll_user);
        editButton = (TextView) findViewById(R.id.iv_edit_btn);
        attentionButton = (TextView) findViewById(R.id.iv_attention_btn);
        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        beAttentionText = (TextView) findViewById(R.id.iv_be_attention);
        attentionEachOtherText = (TextView) findViewById(R.id.iv_attention_each_other);
        playContainer = (FrameLayout) findViewById(R.id.listPlayContainer);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        praiseCountText = (NumberScrollTextView) findViewById(R.id.tv_praise_count);
        commentCountText = (NumberScrollTextView) findViewById(R.id.tv_comment_count);
        godCommentLayout = (LinearLayout) findViewById(R.id.ll_god_comment);
        attentionCountText = (NumberScrollTextView) findViewById(R.id.tv_attention_count);
        fansCountText = (NumberScrollTextView) findViewById(R.id.tv_fans_count);
        attentionLayout = (LinearLayout) findViewById(R.id.ll_attention);
        fansLayout = (LinearLayout) findViewById(R.id.ll_fans);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.tag_flow_layout);
        newsTagText = (TextView) findViewById(R.id.tv_tag_news);
        godTagText = (TextView) findViewById(R.id.tv_tag_god);
        publishText = (TextView) findViewById(R.id.tv_publish);
        commentText = (TextView) findViewById(R.id.tv_comment);
        newsPublishTagText = (TextView) findViewById(R.id.tv_tag_news_publish);
        medalIcon = (ImageView) findViewById(R.id.iv_medal_icon);
        bigVIcon = (ImageView) findViewById(R.id.iv_big_v);
        authenticationLayout = (LinearLayout) findViewById(R.id.ll_authentication);
        smallVIcon = (ImageView) findViewById(R.id.iv_small_v);
        authenticationText = (TextView) findViewById(R.id.tv_authentication);

        tabLayout = (SlidingTabLayout) findViewById(R.id.tl_tab_layout);

        downloadLayout = (RelativeLayout) findViewById(R.id.rl_download);
        downloadProgress = (BGAProgressBar) findViewById(R.id.progress);
        downloadTip = (TextView) findViewById(R.id.tv_download_tip);
        downloadProgress.setProgress(0);

        backIcon = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        rightMenuIcon = (ImageView) findViewById(R.id.iv_right_menu);
        goldCoinCountText = (TextView) findViewById(R.id.tv_gold_coin_count);

        // One's own counts show their cached Preferences values at once, while another user's
        // counts start at "0" with badges hidden until showUserOtherInfo fills them in.
        if (!isOtherUser()) {
            praiseCountText.setText(NumberUtils.formatCount(Preferences.getString("personal_praise_count", "0")));
            commentCountText.setText(NumberUtils.formatCount(Preferences.getString("personal_comment_count", "0")));
            attentionCountText.setText(NumberUtils.formatCount(Preferences.getString("personal_attention_count", "0")));
            fansCountText.setText(NumberUtils.formatCount(Preferences.getString("personal_fans_count", "0")));
        } else {
            praiseCountText.setText("0");
            commentCountText.setText("0");
            attentionCountText.setText("0");
            fansCountText.setText("0");
            newsTagText.setVisibility(View.GONE);
            godTagText.setVisibility(View.GONE);
            newsPublishTagText.setVisibility(View.GONE);
        }

        // The activity listens to the shared player for receiver and player events; onDestroy
        // removes both listeners.
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        AssistPlayer.getInstance().addOnPlayerEventListener(this);

        receiverGroup = ReceiverGroupManager.get().getReceiverGroup(this);
        receiverGroup.getGroupValue().putBoolean("network_resource", true);

        // The edit button appears only on one's own page while logged in. Another user's page
        // shows the report icon instead, and so does any page viewed while logged out.
        if (Preferences.isLogin()) {
            if (isOtherUser()) {
                editButton.setVisibility(View.GONE);
                rightMenuIcon.setVisibility(View.VISIBLE);
                rightMenuIcon.setImageResource(R.mipmap.report_icon);
            } else {
                editButton.setVisibility(View.VISIBLE);
                rightMenuIcon.setVisibility(View.GONE);
            }
        } else {
            editButton.setVisibility(View.GONE);
            rightMenuIcon.setVisibility(View.VISIBLE);
            rightMenuIcon.setImageResource(R.mipmap.report_icon);
        }
    }

    /**
     * Switches the list player between inline and full screen on rotation. It does nothing while
     * paused or while the player belongs to the "detail" page, and it leaves the landscape flag
     * unchanged in those cases.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPaused) {
            return;
        }

        if (AssistPlayer.getInstance().getPageTag().equals("detail")) {
            return;
        } else {
            playContainer.setBackground(null);
        }

        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreenPlayer();
            enterFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullscreenPlayer();
            exitFullScreen();
        }
        // The player's receivers read isLandscape from the shared group value to adapt their
        // layout.
        receiverGroup.getGroupValue().putBoolean("isLandscape", landscape);
    }

    /**
     * Adds the gesture cover and top controls, then moves playback into this activity's
     * black-backed container.
     */
    private void enterFullscreenPlayer() {
        playContainer.setBackgroundColor(0xFF000000);
        receiverGroup.addReceiver("gesture_cover", new GestureCover(this));
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", true);
        AssistPlayer.getInstance().play(playContainer, null, "play_normal");
        if (AssistPlayer.getInstance().getState() == 4) {
            AssistPlayer.getInstance().resume();
        }
    }

    /**
     * Returns playback to the current tab's list. Praise and collection tabs call resumePlay and
     * the publish tab calls playCurrent, and only these reset the receiver group. Any other tab
     * stops the player, and nothing happens when the adapter has no current fragment.
     */
    private void exitFullscreenPlayer() {
        if (pagerAdapter.getCurrentFragment() != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment instanceof PraiseFragment) {
                PraiseFragment praiseFragment = (PraiseFragment) pagerAdapter.getCurrentFragment();
                if (praiseFragment.getAdapter() != null) {
                    receiverGroup.removeReceiver("gesture_cover");
                    receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
                    receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
                    praiseFragment.getAdapter().getPlayLogic().resumePlay();
                }
            } else if (fragment instanceof PublishFragment) {
                PublishFragment publishFragment = (PublishFragment) pagerAdapter.getCurrentFragment();
                if (publishFragment.getAdapter() != null) {
                    receiverGroup.removeReceiver("gesture_cover");
                    receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
                    receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
                    publishFragment.getAdapter().getPlayLogic().playCurrent();
                }
            } else if (fragment instanceof CollectionFragment) {
                CollectionFragment collectionFragment = (CollectionFragment) pagerAdapter.getCurrentFragment();
                if (collectionFragment.getAdapter() != null) {
                    receiverGroup.removeReceiver("gesture_cover");
                    receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
                    receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
                    collectionFragment.getAdapter().getPlayLogic().resumePlay();
                }
            } else {
                AssistPlayer.getInstance().stop();
            }
        }
    }

    /**
     * Reattaches the receiver group under the "personal" tag, resets it to portrait controls and
     * then rebinds the header from userInfo.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the avatar preview skips this method once and clears the flag.
        if (skipResumeFlag) {
            skipResumeFlag = false;
            return;
        }
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        receiverGroup.removeReceiver("gesture_cover");
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("screen_switch_enable", true);
        AssistPlayer.getInstance().setReceiverGroup(receiverGroup, "personal", this);
        // With the player in state 4 and no detail-view handoff, tab 1 stops playback and other
        // tabs pause it. Otherwise the full-screen or inline layout is restored from the landscape
        // flag and playback resumes.
        if (AssistPlayer.getInstance().getState() == 4 && !fromVideoDetail) {
            if (currentPage == 1) {
                AssistPlayer.getInstance().stop();
            } else {
                AssistPlayer.getInstance().pause();
            }
        } else {
            if (landscape) {
                enterFullscreenPlayer();
            } else {
                exitFullscreenPlayer();
            }
            AssistPlayer.getInstance().resume();
        }

        fromVideoDetail = false;
        if (userInfo != null) {
            if (!isOtherUser()) {
                // For one's own page, a stored user id of "0" swaps the profile header for the
                // login prompt.
                if (!Preferences.getUserId().equals("0")) {
                    userLayout.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    if (!ActivityUtils.isActivityDestroyed(this)) {
                        Glide.with(this)
                                .setDefaultRequestOptions(new RequestOptions()
                                .centerCrop()
                                .transform(new GlideCircleTransform())
                                .error(R.mipmap.default_header_icon)
                                .placeholder(R.mipmap.default_header_icon))
                                .load(userInfo.getAvatar())
                                .into(userIcon);
                    }
                    titleText.setText(userInfo.getNickname());
                } else {
                    userLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                }
            } else {
                loginLayout.setVisibility(View.GONE);
                userLayout.setVisibility(View.VISIBLE);

                if (!ActivityUtils.isActivityDestroyed(this)) {
                    Glide.with(this)
                            .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .transform(new GlideCircleTransform())
                            .error(R.mipmap.default_header_icon)
                            .placeholder(R.mipmap.default_header_icon))
                            .load(userInfo.getAvatar())
                            .into(userIcon);
                }
                titleText.setText(userInfo.getNickname());
            }

            if (!TextUtils.isEmpty(userInfo.getIntroduce())) {
                signatureText.setText("个性签名：" + userInfo.getIntroduce());
            } else {
                signatureText.setText(StringUtils.getString(R.string.no_signature));
            }
        }

        // Runs on every resume that isn't skipped, including when userInfo is null.
        refreshPublishAndPraise();
    }

    /**
     * Compares ids as strings: a stored id of "42" and a profile id of "42" mean one's own page. A
     * null profile also counts as one's own page.
     */
    public boolean isOtherUser() {
        return userInfo != null && !Preferences.getUserId().equals(userInfo.getId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While a video is handed off to the detail view, playback continues and only this
        // activity's receiver listener is removed; onResume adds it back.
        if (!fromVideoDetail) {
            AssistPlayer.getInstance().pause();
        } else {
            AssistPlayer.getInstance().removeOnReceiverEventListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AssistPlayer.getInstance().removeOnReceiverEventListener((OnReceiverEventListener) this);
        AssistPlayer.getInstance().removeOnPlayerEventListener((OnPlayerEventListener) this);
        // Resets the once-only guard used by updateInteractionCounts.
        destroyed = false;
    }

    @Override
    public void onTitleBackClick() {
        // Leaving from the title bar also stops shared playback, so a video doesn't go on playing
        // after the page closes.
        super.onTitleBackClick();
        AssistPlayer.getInstance().stop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_edit_btn:
                if (Preferences.getUserInfo() != null) {
                    PageJumpIn.jumpToEditProfile(this);
                }
                break;
            case R.id.rl_login:
                PageJumpIn.jumpToLogin(this);
                break;
            case R.id.ll_attention:
                if (userInfo != null) PageJumpIn.jumpToFollowList(this, userInfo.getId(), "TYPE_FOLLOW");
                break;
            case R.id.ll_fans:
                if (userInfo != null) PageJumpIn.jumpToFollowList(this, userInfo.getId(), "TYPE_FANS");
                break;
            case R.id.iv_right_menu:
                if (isOtherUser()) {
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        ToastUtils.showToast(StringUtils.getString(R.string.no_network));
                        return;
                    }
                    // Each report option is a TextView, and its text is sent as the report reason
                    // against the viewed user.
                    rightMenuDialog = DialogManager.showReportOptionsDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rightMenuDialog.dismiss();
                            presenter.reportFeed(userInfo.getId(), Preferences.getUserId(), ((TextView) v).getText().toString());
                        }
                    });
                }
                break;
            case R.id.rl_cash:
                if (Preferences.isLogin() && !isOtherUser()) {
                    PageJumpIn.jumpToWallet(this);
                }
                break;
            // Follow and unfollow share this branch. The follow button follows at once, while
            // either followed label asks for confirmation and then unfollows. The UI changes right
            // away instead of waiting for onFollowed or onCancelFollowed.
            case R.id.ll_follow:
            case R.id.iv_attention_each_other:
            case R.id.iv_be_attention:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (Preferences.isLogin()) {
                        if (view == followLayout) {
                            if (userInfo != null) {
                                presenter.followUser(userInfo.getId());
                                followLayout.setVisibility(View.GONE);
                                // After following, a target that doesn't follow back (0) shows the
                                // one-way label, and any other value shows the mutual label.
                                if (otherUserBean.getTargetFollowCurrent() == 0) {
                                    beAttentionText.setVisibility(View.VISIBLE);
                                    attentionEachOtherText.setVisibility(View.GONE);
                                } else {
                                    attentionEachOtherText.setVisibility(View.VISIBLE);
                                    beAttentionText.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            DialogManager.showCommonDialog(this, StringUtils.getString(R.string.confirm_cancel_follow),
                                    "", StringUtils.getString(R.string.confirm),
                                    StringUtils.getString(R.string.no), true, true,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (userInfo != null) {
                                                presenter.cancelFollowUser(userInfo.getId());
                                                followLayout.setVisibility(View.VISIBLE);
                                                beAttentionText.setVisibility(View.GONE);
                                                attentionEachOtherText.setVisibility(View.GONE);
                                            }
                                        }
                                    }, null);
                        }
                    } else {
                        PageJumpIn.jumpToLogin(this);
                    }
                } else {
                    ToastUtils.showToast(StringUtils.getString(R.string.no_network));
                }

                // This event is posted after every click on these three views, even when offline,
                // logged out or when the unfollow dialog is dismissed.
                BaseEvent event = EventFactory.createEvent();
                event.type = "TYPE_FOLLOW_OTHERS";
                EventBusUtils.post(event);
                break;
            case R.id.iv_user_icon:
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getAvatar())) {
                    // Makes the next onResume return early, so coming back from the preview
                    // doesn't restart playback or rebind the header.
                    skipResumeFlag = true;
                    PageJumpIn.jumpToImagePreview(this, 0, null, null, userInfo.getAvatar());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only forces portrait, and onConfigurationChanged then restores the
        // inline player; the page closes on a later back press.
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles player-cover events. -100 acts as back, and five codes each share the feed stored
     * under "feed_bean" in Preferences to a different SHARE_MEDIA target.
     */
    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -100:
                onBackPressed();
                break;
            case 113:
                FeedListBean bean = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(this, SHARE_MEDIA.SINA, bean, 1);
                break;
            case 110:
                FeedListBean bean1 = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(this, SHARE_MEDIA.WEIXIN_CIRCLE, bean1, 1);
                break;
            case 111:
                FeedListBean bean2 = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(this, SHARE_MEDIA.WEIXIN, bean2, 1);
                break;
            case 112:
                FeedListBean bean3 = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(this, SHARE_MEDIA.QQ, bean3, 1);
                break;
            case 116:
                FeedListBean bean4 = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(this, SHARE_MEDIA.QZONE, bean4, 1);
                break;
            // Looks only at the first video of the stored feed. A taller-than-wide video, such as
            // 720 by 1280, is handed to the current tab with fromVideoDetail set, while any other
            // shape toggles the screen orientation.
            case -104:
                FeedListBean bean5 = Preferences.getObject("feed_bean", FeedListBean.class);
                if (bean5 != null && bean5.getVideos() != null && !bean5.getVideos().isEmpty()) {
                    FeedListBean.VideoInfo videoInfo = bean5.getVideos().get(0);
                    if (videoInfo != null) {
                        if (videoInfo.getHeight() > videoInfo.getWidth()) {
                            fromVideoDetail = true;
                            pauseCurrentFragmentVideo();
                        } else {
                            setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // play complete
        if (eventCode == -99016) {
            // After playback ends in landscape the screen returns to portrait, and
            // onConfigurationChanged then leaves full screen.
            AssistPlayer.getInstance().stop();
            if (landscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Lets a tab fragment mark that it opened the detail view, so the next pause and resume keep
     * playback going.
     */
    public void setFromVideoDetail(boolean fromVideoDetail) {
        this.fromVideoDetail = fromVideoDetail;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // Login and profile-edit events rebind the page to the stored user. A page already showing
        // another user ignores them and returns early.
        if (event.type.equals("TYPE_LOGIN_SUCCESS") ||
                event.type.equals("TYPE_MODIFY_PROFILE_SUCCESS")) {
            if (userInfo != null && Preferences.getUserInfo() != null && !Preferences.getUserId().equals(userInfo.getId())) {
                return;
            }
            userInfo = Preferences.getUserInfo();
            // Rebuilding the pager is needed because the tab count depends on isOtherUser, which
            // changes when userInfo changes.
            initViewPager();
            if (userInfo != null) {
                userLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                if (!ActivityUtils.isActivityDestroyed(this)) {
                    Glide.with(this)
                            .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .transform(new GlideCircleTransform())
                            .error(R.mipmap.default_header_icon)
                            .placeholder(R.mipmap.default_header_icon))
                            .load(userInfo.getAvatar())
                            .into(userIcon);
                }
                titleText.setText(userInfo.getNickname());

                if (!TextUtils.isEmpty(userInfo.getIntroduce())) {
                    signatureText.setText("个性签名：" + userInfo.getIntroduce());
                } else {
                    signatureText.setText(StringUtils.getString(R.string.no_signature));
                }

                presenter.loadUserOtherInfo(userInfo.getId());
                presenter.loadUserInfo(userInfo.getId());

                if (isOtherUser()) {
                    rightMenuIcon.setVisibility(View.VISIBLE);
                    rightMenuIcon.setImageResource(R.mipmap.report_icon);
                } else {
                    rightMenuIcon.setVisibility(View.GONE);
                }
            } else {
                userLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        } else if (event.type.equals("TYPE_LIST_FOLLOW")) {
            if (presenter != null && userInfo != null) {
                presenter.loadUserOtherInfo(userInfo.getId());
            }
        } else if (event.type.equals("TYPE_PUSH_OPEN_FEED_DETAIL")) {
            // A pushed feed opening stops tab playback, unless a video has already been handed off
            // to the detail view.
            if (!fromVideoDetail) {
                onFeedDetailPush();
            }
        } else if (event.type.equals("TYPE_BEAN_NUM_CHANGE")
                || event.type.equals("TYPE_PUBLISH_SUCCESS")
                || event.type.equals("TYPE_CONSUME_BEANS")) {
            if (userInfo != null) {
                presenter.loadUserInfo(userInfo.getId());
            }
        }
    }

    /**
     * Stops playback in the publish, praise or collection tab; the comment tab is left alone.
     */
    void onFeedDetailPush() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment instanceof PublishFragment) {
                PublishFragment publishFragment = (PublishFragment) fragment;
                if (publishFragment != null) {
                    publishFragment.stopVideoPlayback();
                }
            } else if (fragment instanceof PraiseFragment) {
                PraiseFragment praiseFragment = (PraiseFragment) fragment;
                if (praiseFragment != null) {
                    praiseFragment.stopVideoPlayback();
                }
            } else if (fragment instanceof CollectionFragment) {
                CollectionFragment collectionFragment = (CollectionFragment) fragment;
                if (collectionFragment != null) {
                    collectionFragment.stopPlayback();
                }
            }
        }
    }

    /**
     * Presenter callback that replaces the held profile and rebinds the header; a null result
     * changes nothing.
     */
    @Override
    public void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            this.userInfo = userInfo;

            if (userInfo.getTags() != null && userInfo.getTags().size() > 0) {
                // Only the first tag decides the badges. An isVip of "0" shows its icon as a
                // medal, and "1" shows a large and a small verified icon. Any other value leaves
                // the badge views as they were.
                final UserInfo.TagInfo tagInfo = userInfo.getTags().get(0);
                if ("0".equals(userInfo.getIsVip())) {
                    medalIcon.setVisibility(View.VISIBLE);
                    bigVIcon.setVisibility(View.GONE);
                    authenticationLayout.setVisibility(View.GONE);
                    if (!ActivityUtils.isActivityDestroyed(this)) {
                        Glide.with(this)
                                .setDefaultRequestOptions(new RequestOptions())
                                .load(tagInfo.getIcon())
                                .into(medalIcon);
                    }
                } else if ("1".equals(userInfo.getIsVip())) {
                    medalIcon.setVisibility(View.GONE);
                    if (!ActivityUtils.isActivityDestroyed(this)) {
                        Glide.with(this)
                                .setDefaultRequestOptions(new RequestOptions())
                                .load(tagInfo.getIcon())
                                .listener(new RequestListener() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                        // The large icon is shown only once its image has loaded.
                                        // Returning false still lets Glide place the image into
                                        // the view.
                                        bigVIcon.setVisibility(View.VISIBLE);
                                        return false;
                                    }
                                })
                                .into(bigVIcon);

                        Glide.with(this)
                                .setDefaultRequestOptions(new RequestOptions())
                                .load(tagInfo.getIcon2())
                                .listener(new RequestListener() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                        // The small-icon row and its tag name appear only after
                                        // the second icon loads, so a failed load leaves the row
                                        // in its earlier state.
                                        authenticationLayout.setVisibility(View.VISIBLE);
                                        authenticationText.setText(tagInfo.getName());
                                        return false;
                                    }
                                })
                                .into(smallVIcon);
                    }
                }
            } else {
                medalIcon.setVisibility(View.GONE);
                bigVIcon.setVisibility(View.GONE);
                authenticationLayout.setVisibility(View.GONE);
            }
            if (!ActivityUtils.isActivityDestroyed(this)) {
                Glide.with(this)
                        .setDefaultRequestOptions(new RequestOptions()
                        .centerCrop()
                        .transform(new GlideCircleTransform())
                        .error(R.mipmap.default_header_icon)
                        .placeholder(R.mipmap.default_header_icon))
                        .load(userInfo.getAvatar())
                        .into(userIcon);
            }
            titleText.setText(this.userInfo.getNickname());

            if (!TextUtils.isEmpty(this.userInfo.getIntroduce())) {
                signatureText.setText("个性签名：" + this.userInfo.getIntroduce());
            } else {
                signatureText.setText(StringUtils.getString(R.string.no_signature));
            }

            if (userInfo.getCustomTags() != null && userInfo.getCustomTags().size() > 0) {
                tagFlowLayout.setVisibility(View.VISIBLE);
                bindCustomTags(userInfo.getCustomTags());
            } else {
                tagFlowLayout.setVisibility(View.GONE);
            }

            // Shows the bean count string from the server as it is, without formatCount.
            goldCoinCountText.setText(userInfo.getBeannum());
        }

    }

    /**
     * Presenter callback after a follow succeeds. It adds one to the cached fan count and
     * broadcasts the followed user's id. Another user's count lives under a separate key, so a
     * cached "12" becomes 13 there.
     */
    @Override
    public void onFollowed() {
        int attentionCount = 0;
        if (!isOtherUser()) {
            attentionCount = Integer.parseInt(Preferences.getString("personal_fans_count", "0"));
        } else {
            attentionCount = Integer.parseInt(Preferences.getString("personal_other_people_fans_count", "0"));
        }
        attentionCount++;

        if (!isOtherUser()) {
            Preferences.putString("personal_fans_count", String.valueOf(attentionCount));
        } else {
            Preferences.putString("personal_other_people_fans_count", String.valueOf(attentionCount));
        }
        fansCountText.setText(NumberUtils.formatCount(String.valueOf(attentionCount)));

        if (userInfo != null) {
            BaseEvent event = EventFactory.createEvent();
            event.type = "TYPE_ATTENTION_SUCCESS";
            event.data = userInfo.getId();
            EventBusUtils.post(event);
        }
    }

    /**
     * Mirrors onFollowed, taking one off the cached fan count and broadcasting the unfollow with
     * the user's id.
     */
    @Override
    public void onCancelFollowed() {
        int attentionCount = 0;
        if (!isOtherUser()) {
            attentionCount = Integer.parseInt(Preferences.getString("personal_fans_count", "0"));
        } else {
            attentionCount = Integer.parseInt(Preferences.getString("personal_other_people_fans_count", "0"));
        }
        attentionCount--;

        if (!isOtherUser()) {
            Preferences.putString("personal_fans_count", String.valueOf(attentionCount));
        } else {
            Preferences.putString("personal_other_people_fans_count", String.valueOf(attentionCount));
        }

        fansCountText.setText(NumberUtils.formatCount(String.valueOf(attentionCount)));

        if (userInfo != null) {
            BaseEvent event = EventFactory.createEvent();
            event.type = "TYPE_CANCEL_ATTENTION_SUCCESS";
            event.data = userInfo.getId();
            EventBusUtils.post(event);
        }
    }

    /**
     * Presenter callback with follow counts and follow state. Another user's values are shown and
     * cached directly. For one's own page, each count is written only when the server value
     * differs from the cached one, and an empty string counts as 0.
     */
    @Override
    public void showUserOtherInfo(UserOtherBean otherBean) {
        if (otherBean != null) {
            otherUserBean = otherBean;
            if (isOtherUser()) {
                editButton.setVisibility(View.GONE);
                fansCountText.setText(NumberUtils.formatCount(otherBean.getFollowerCount()));
                attentionCountText.setText(NumberUtils.formatCount(otherBean.getFollowingCount()));
                Preferences.putString("personal_other_people_fans_count", TextUtils.isEmpty(otherBean.getFollowerCount()) ? "0" : otherBean.getFollowerCount());
                Preferences.putString("personal_other_people_attention_count", otherBean.getFollowingCount());

                // currentFollowTarget 0 means the viewer doesn't follow this user, so only the
                // follow button shows. 1 hides it and picks the one-way or mutual label from
                // targetFollowCurrent. Other values leave all three views unchanged.
                if (otherBean.getCurrentFollowTarget() == 0) {
                    followLayout.setVisibility(View.VISIBLE);
                    beAttentionText.setVisibility(View.GONE);
                    attentionEachOtherText.setVisibility(View.GONE);
                } else if (otherBean.getCurrentFollowTarget() == 1) {
                    followLayout.setVisibility(View.GONE);

                    if (otherBean.getTargetFollowCurrent() == 0) {
                        beAttentionText.setVisibility(View.VISIBLE);
                        attentionEachOtherText.setVisibility(View.GONE);
                    } else if (otherBean.getTargetFollowCurrent() == 1) {
                        beAttentionText.setVisibility(View.GONE);
                        attentionEachOtherText.setVisibility(View.VISIBLE);
                    }
                }
                praiseCountText.setText(NumberUtils.formatCount(otherBean.getBeLikedCount()));

                // An empty or "0" excellent-comment count hides the god-comment block.
                if (TextUtils.isEmpty(otherBean.getExcellentCommentCount()) || "0".equals(otherBean.getExcellentCommentCount())) {
                    godCommentLayout.setVisibility(View.GONE);
                } else {
                    godCommentLayout.setVisibility(View.VISIBLE);
                    commentCountText.setText(NumberUtils.formatCount(otherBean.getExcellentCommentCount()));
                }
            } else {
                followLayout.setVisibility(View.GONE);
                attentionEachOtherText.setVisibility(View.GONE);
                beAttentionText.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);

                // The cached value is compared with the server value so the text is rewritten only
                // on a change; for example a cached 10 and a server 12 set the text and the cache
                // to 12.
                int localAttentionCount = Integer.parseInt(Preferences.getString("personal_attention_count", "0"));
                int remoteAttentionCount = Integer.parseInt(TextUtils.isEmpty(otherBean.getFollowingCount()) ? "0" : otherBean.getFollowingCount());
                int localFansCount = Integer.parseInt(Preferences.getString("personal_fans_count", "0"));
                int remoteFansCount = Integer.parseInt(TextUtils.isEmpty(otherBean.getFollowerCount()) ? "0" : otherBean.getFollowerCount());

                if (localAttentionCount != remoteAttentionCount) {
                    attentionCountText.setText(NumberUtils.formatCount(String.valueOf(remoteAttentionCount)));
                    Preferences.putString("personal_attention_count", String.valueOf(remoteAttentionCount));
                }

                if (localFansCount != remoteFansCount) {
                    fansCountText.setText(NumberUtils.formatCount(String.valueOf(remoteFansCount)));
                    Preferences.putString("personal_fans_count", String.valueOf(remoteFansCount));
                }

                godCommentLayout.setVisibility(View.GONE);
                praiseCountText.setText(NumberUtils.formatCount(String.valueOf(otherBean.getBeLikedCount())));
            }
        }
    }

    @Override
    public void onReleaseResources() {
        super.onReleaseResources();
    }

    /**
     * Held between saveVideo and the permission callback, which takes no arguments and reads the
     * id and URL from here.
     */
    private String videoId;
    private String videoUrl;

    /**
     * Called through PermissionGen for request code 102 once storage permission is granted. A file
     * already saved under this id only produces the success toast.
     */
    @PermissionSuccess(requestCode = 102)
    public void permissionSuccessVideo() {
        File targetFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoId + "d.mp4");
        if (targetFile.exists()) {
            ToastUtils.showToast("已成功保存到相册");
        } else {
            new load_video(videoId).execute(videoUrl);
        }
    }

    /**
     * Prefers the watermarked URL and falls back to the plain video URL when it is empty.
     */
    public void saveVideoFromInfo(FeedListBean.VideoInfo videoInfo) {
        if (videoInfo != null) {
            saveVideo(videoInfo.getId(), !TextUtils.isEmpty(videoInfo.getWatermark()) ? videoInfo.getWatermark() : videoInfo.getVideourl());
        }
    }

    /**
     * Does nothing for an empty URL. On Marshmallow and later it asks for storage permission, and
     * the download continues in permissionSuccessVideo. Older versions check for the file and
     * download straight away.
     */
    public void saveVideo(String videoId, String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        this.videoId = videoId;
        this.videoUrl = videoUrl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionGen.with(this).addRequestCode(102).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request();
        } else {
            File targetFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoId + "d.mp4");
            if (targetFile.exists()) {
                ToastUtils.showToast("已成功保存到相册");
                return;
            }
            new load_video(String.valueOf(videoId)).execute(videoUrl);
        }

    }

    /**
     * Downloads one video into DCIM/Camera as the given id followed by "d.mp4". It shows progress
     * in the download panel and registers the file with the media store when done.
     */
    class load_video extends AsyncTask<String, Void, Void> {
        String fileName;

        public load_video(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Progress state is kept in fields so doInBackground can update it while reading and
         * onPostExecute can see whether the download failed.
         */
        int downloadedBytes;
        int totalBytes;
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadLayout.setVisibility(View.VISIBLE);
            downloadTip.setText("正在保存至相册");
        }

        @Override
        protected Void doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            try {

                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a typical 0-100% progress bar
                totalBytes = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/");
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
                // The output path must match the one checked in saveVideo and
                // permissionSuccessVideo, or an existing download won't be detected.
                output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + fileName + "d.mp4");

                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    downloadedBytes += count;
                    // publishing the progress....
                    if (totalBytes > 0) {
                        // The long multiply avoids int overflow on large files. For example,
                        // 30,000,000 bytes times 100 is past the int limit. With 512,000 of
                        // 2,048,000 bytes read, progress is 25.
                        int progress = (int)((downloadedBytes * 100L) / totalBytes);
                        progressHandler.obtainMessage(0, progress, 0).sendToTarget();
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any exception, whether in connecting, reading or writing, marks the download
                // failed; the finally block still closes both streams.
                failed = true;
            } finally {
                try {
                    if (output != null) output.close();
                } catch (Exception ignored) {
                }
                try {
                    if (input != null) input.close();
                } catch (Exception ignored) {
                }
            }
            // A partial file is removed only if the output file was opened, so an early failure
            // doesn't touch an existing file.
            if (failed && output != null) {
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + fileName + "d.mp4").delete();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The panel shows the result text for 800 ms before it hides.
            downloadTip.setText(failed ? "保存失败" : "保存成功");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadLayout.setVisibility(View.GONE);
                }
            }, 800);

            if (failed) {
                return;
            }
            // Only a successful download is added to the media store, so it shows up in the
            // gallery.
            AlbumNotifyHelper.insertVideoToMediaStore(PersonalCenterActivity.this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + fileName + "d.mp4",
                    0L, 0, 0, 0L);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards results to PermissionGen, which calls the @PermissionSuccess method that
        // matches the request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean isFeedEnabled() {
        return true;
    }

    /**
     * Applies server interaction counts at most once until onDestroy clears the flag. Another
     * user's page just shows them. For one's own page, each value is compared with its cached copy
     * to raise "new" badges, and changed values are cached.
     */
    public void updateInteractionCounts(String newBeLikedCountStr, String newExcellentCommentCountStr, String newLikedCountStr, String newCommentCountStr) {
        // counts are applied only once per activity instance
        if (destroyed) return;
        destroyed = true;
        if (isOtherUser()) {
            praiseCountText.setText(NumberUtils.formatCount(newBeLikedCountStr));
            if (TextUtils.isEmpty(newExcellentCommentCountStr) || "0".equals(newExcellentCommentCountStr)) {
                godCommentLayout.setVisibility(View.GONE);
            } else {
                godCommentLayout.setVisibility(View.VISIBLE);
                commentCountText.setText(NumberUtils.formatCount(newExcellentCommentCountStr));
            }
        } else {
            // All cached values are read before any write, so the comparisons below still see the
            // old counts after Preferences is updated.
            int localLikeCount = Integer.parseInt(Preferences.getString("personal_praise_count", "0"));
            int remoteLikeCount = Integer.parseInt(TextUtils.isEmpty(newBeLikedCountStr) ? "0" : newBeLikedCountStr);

            int localCommentCount = Integer.parseInt(Preferences.getString("personal_comment_count", "0"));
            int remoteCommentCount = Integer.parseInt(TextUtils.isEmpty(newExcellentCommentCountStr) ? "0" : newExcellentCommentCountStr);

            int localLikeFair = Integer.parseInt(Preferences.getString("personal_publish_praise_comment_count", "0"));
            int remoteLikeFair = Integer.parseInt(TextUtils.isEmpty(newLikedCountStr) ? "0" : newLikedCountStr);

            int localCommentFair = Integer.parseInt(Preferences.getString("personal_comment_praise_comment_count", "0"));
            int remoteCommentFair = Integer.parseInt(TextUtils.isEmpty(newCommentCountStr) ? "0" : newCommentCountStr);

            if (localLikeCount != remoteLikeCount) {
                Preferences.putString("personal_praise_count", String.valueOf(remoteLikeCount));
            }

            if (localCommentCount != remoteCommentCount) {
                Preferences.putString("personal_comment_count", String.valueOf(remoteCommentCount));
            }

            // A rise in the excellent-comment count shows a badge with the increase; for example a
            // cached 5 and a server 8 display the prefix followed by 3.
            if (remoteCommentCount > localCommentCount) {
                godTagText.setVisibility(View.VISIBLE);
                int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                commentText.measure(width, height);
                int commentTextWidth = commentText.getMeasuredWidth();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Splits the width inside the 30 dp side margins into eight slots. On a 1080 px
                // screen with 30 dp at 90 px, each slot is 112 px. With a 120 px comment label the
                // badge sits at 90 + 336 + 60 = 486 px.
                int screenWidth = (ScreenUtils.getScreenWidth(this) - 2 * ScreenUtils.dp2px(this, 30)) / 8;
                lp.leftMargin = ScreenUtils.dp2px(this, 30) + screenWidth * 3 + commentTextWidth / 2;
                lp.topMargin = ScreenUtils.dp2px(this, 5);

                godTagText.setText("神+" + NumberUtils.formatCount(String.valueOf(remoteCommentCount - localCommentCount)));
                godTagText.setLayoutParams(lp);
            } else {
                godTagText.setVisibility(View.GONE);
            }

            // The publish badge shows only when the liked count rose and hides when it fell; when
            // the value is unchanged, the badge keeps its current state.
            if (localLikeFair != remoteLikeFair) {
                if (remoteLikeFair > localLikeFair) {
                    newsTagText.setVisibility(View.VISIBLE);
                } else {
                    newsTagText.setVisibility(View.GONE);
                }
                Preferences.putString("personal_publish_praise_comment_count", String.valueOf(remoteLikeFair));
            }

            if (localCommentFair != remoteCommentFair) {
                // The second comment badge stays hidden whenever the god-comment badge was raised,
                // and also when its own count did not rise.
                if (remoteCommentCount > localCommentCount || remoteCommentFair <= localCommentFair) {
                    newsPublishTagText.setVisibility(View.GONE);
                } else {
                    newsPublishTagText.setVisibility(View.VISIBLE);
                }
                Preferences.putString("personal_comment_praise_comment_count", String.valueOf(remoteCommentFair));
            }
        }
    }

    /**
     * Once-only guard for updateInteractionCounts; onDestroy sets it back to false.
     */
    boolean destroyed;

    /**
     * Resumes playback in the publish or praise tab after onResume. Other tabs are left unchanged.
     */
    void refreshPublishAndPraise() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment instanceof PublishFragment) {
                PublishFragment publishFragment = (PublishFragment) fragment;
                if (publishFragment != null) {
                    publishFragment.resumeVideoPlayback();
                }
            } else if (fragment instanceof PraiseFragment) {
                PraiseFragment praiseFragment = (PraiseFragment) fragment;
                if (praiseFragment != null) {
                    praiseFragment.resumeVideoPlayback();
                }
            }
        }
    }

    /**
     * Handles the portrait-video case of receiver event -104 by calling resumeSelectedFeed on the
     * publish or praise tab. Other tabs do nothing.
     */
    void pauseCurrentFragmentVideo() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment instanceof PublishFragment) {

                PublishFragment publishFragment = (PublishFragment) fragment;
                if (publishFragment != null) {
                    publishFragment.resumeSelectedFeed();
                }
            } else if (fragment instanceof PraiseFragment) {
                PraiseFragment praiseFragment = (PraiseFragment) fragment;
                if (praiseFragment != null) {
                    praiseFragment.resumeSelectedFeed();
                }
            }
        }
    }

    @Override
    public void showRongStatus(RongStatusBean bean) {
        // do nothing
    }

    @Override
    public boolean isEmptyList() {
        return false;
    }
    /**
     * Fills the tag flow layout with one inflated view per custom tag, and shows the icon only for
     * tags that have an icon URL.
     */
    private void bindCustomTags(final List<UserInfo.CustomTagInfo> customTags) {
        if (!ActivityUtils.isActivityDestroyed(this)) {
            tagFlowLayout.setAdapter(new TagAdapter<UserInfo.CustomTagInfo>(customTags) {
                @Override
                public View getView(FlowLayout parent, int position, UserInfo.CustomTagInfo customTagInfo) {
                    View view = LayoutInflater.from(PersonalCenterActivity.this).inflate(R.layout.personal_tag_layout, parent, false);
                    TextView textView = (TextView) view.findViewById(R.id.tv_tag);
                    ImageView iconImageView = (ImageView) view.findViewById(R.id.iv_icon);

                    textView.setText(customTagInfo.getName());

                    if (!TextUtils.isEmpty(customTagInfo.getIcon())) {
                        iconImageView.setVisibility(View.VISIBLE);
                        if (!ActivityUtils.isActivityDestroyed(PersonalCenterActivity.this)) {
                            Glide.with(PersonalCenterActivity.this)
                                    .setDefaultRequestOptions(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .load(customTagInfo.getIcon())
                                    .into(iconImageView);
                        }
                    } else {
                        iconImageView.setVisibility(View.GONE);
                    }
                    return view;
                }
            });

            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Only a tag whose canClick is 1 opens the tag-info web page; returning false
                    // leaves the flow layout's own tag handling in place.
                    if (customTags != null && customTags.size() > 0 && customTags.get(position) != null && customTags.get(position).getCanClick() == 1) {
                        String url = StringUtils.getString(R.string.tag_info_url);
                        PageJumpIn.jumpToWebView(PersonalCenterActivity.this, url, "");
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onReported() {

    }
}
