/*
 * Shows one topic's header (icon, name, description, follower count, active users) above a paged
 * feed list, and plays videos inline in that list through the shared AssistPlayer singleton and a
 * TopicDetailPlayLogic helper. onCreate reads the TopicInfo extra, builds the views, binds the
 * header and creates the presenter; its setPresenter callback fills the presenter field, and
 * results come back through showTopicDetail, appendTopicDetail and the failure callbacks. Row and
 * child taps first change the tapped FeedListBean and its view holder, then tell the presenter, so
 * counts and flags change before the server replies. The list has a header view, so a feed's
 * adapter data index is one less than its layout position, and playLogic works in layout
 * positions. Video saving runs in the nested load_video AsyncTask, which reports percent progress
 * to progressHandler on the main thread.
 */
package com.elnevan.lite.ui.topicdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.ActiveUsersAdapter;
import com.elnevan.lite.adapter.TopicDetailAdapter;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.bean.TopicDetailBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.eventbus.FeedCommentEvent;
import com.elnevan.lite.eventbus.FeedPraiseEvent;
import com.elnevan.lite.network.RequestHashMap;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.service.PublishService;
import com.elnevan.lite.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskFloatHelper;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskFloatView;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskViewDelegate;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.AlbumNotifyHelper;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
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
import com.elnevan.lite.video.play.GifAssistPlayer;
import com.elnevan.lite.video.play.ReceiverGroupManager;
import com.elnevan.lite.widget.DialogView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class TopicDetailActivity extends BaseTitleFullScreenActivity implements View.OnClickListener, OnPlayerEventListener, OnReceiverEventListener, TopicDetailAdapter.CallBack, TopicDetailContract.ITopicDetailView {
    /**
     * Receiver group from ReceiverGroupManager for this page. Its group values
     * (controller_top_enable, complete_top_enable, screen_switch_enable, isLandscape) and its
     * gesture_cover receiver are switched between portrait and landscape, and onResume hands it to
     * AssistPlayer.
     */
    private ReceiverGroup receiverGroup;
    private FrameLayout playerContainer;
    private RelativeLayout downloadLayout;
    private BGAProgressBar downloadProgressBar;
    private TextView tipText;
    private TopicDetailContract.ITopicDetailPresenter presenter;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView feedRecycler;

    private ImageView backButton;

    private TextView followButton;

    private RelativeLayout activeUsersLayout;

    private TextView activeTitleText;

    private RecyclerView activeUsersRecycler;

    // 话题详情，头部
    private ImageView topicAlbumImage;

    private TextView topicContentText;

    private TextView topicDescriptionText;

    private TextView peopleNumberText;

    private RelativeLayout publishLayout;

    private RelativeLayout titleBarLayout;

    private ImageView titleTopicIcon;

    private TextView titleTopicContent;

    private TextView titleFollowButton;

    private ActiveUsersAdapter activeUsersAdapter;

    private TopicDetailAdapter feedAdapter;

    private TopicBean.TopicInfo topicInfo;

    /**
     * Data indices, stored as decimal strings, of rows whose uninterested link was tapped and
     * whose dislike panel is open. The scroll listener rebinds such a row once it leaves the
     * screen and drops its entry; iv_reduce drops it earlier.
     */
    public List<String> dislikedPositions = new ArrayList<>();
    /**
     * Uses the same string-keyed data indices as dislikedPositions. The scroll listener rebinds
     * any listed row that scrolls out of view and removes its entry.
     */
    public List<String> reducedPositions = new ArrayList<>();

    /**
     * Page counter sent to loadTopicDetail. A refresh resets it to 0, each load-more raises it
     * before the request, and showLoadMoreFailed lowers it again so a retry asks for the same
     * page.
     */
    private int pageIndex;

    private TaskFloatView taskFloatView;
    /**
     * Feed last tapped in the list. It is the same object as the adapter's list entry, so the
     * event handlers below can change its counts and then only ask the adapter to redraw.
     */
    private FeedListBean currentFeed;

    /**
     * Records which layout position holds the inline player (-1 when none) and moves the shared
     * player between rows.
     */
    private TopicDetailPlayLogic playLogic;
    private DialogView shareDialog;
    /**
     * Set before another page is opened from a row. onPause then leaves the shared player running,
     * and the next onResume resumes it instead of pausing it; onResume clears the flag again.
     */
    private boolean skipResumeOnReturn;
    /**
     * Mirrors the last orientation seen in onConfigurationChanged. Back presses and player events
     * check it to return to portrait before doing anything else.
     */
    private boolean isLandscape;

    /**
     * The handler is created along with the activity on the main thread. The percent that
     * load_video sends in arg1 from its worker thread is therefore applied to the progress bar on
     * the UI thread.
     */
    Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg != null){
                downloadProgressBar.setProgress(msg.arg1);
            }
        }
    };
    private View emptyView;
    /**
     * Flipped on each follow tap that passes the network and login checks. onTitleBackClick posts
     * its finish event only while this is true, so following and then unfollowing (two flips)
     * posts nothing.
     */
    private boolean followToggled;
    /**
     * Video id and URL kept across the runtime permission request. permissionSuccessVideo takes no
     * arguments, so it reads them here to start the same download.
     */
    private String pendingVideoId;
    private String pendingVideoUrl;
    /**
     * Data-index range, with the header counted as -1, that the scroll listener saw on its
     * previous call. Both values at 0 means no range has been recorded yet.
     */
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 0;

    /**
     * The order matters. topicInfo must be read before bindTopicInfo uses it, the views must exist
     * before listeners are set, and addTaskFloat needs feedRecycler from initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        readIntentData();
        initViews();
        bindTopicInfo();
        setListeners();
        setScrollListener();
        addTaskFloat();
    }

    /**
     * topicInfo stays null when there is no intent or no TOPIC_INFO extra. Header binding, the
     * first load, refresh, load-more and the follow branch check for null and then skip their
     * work.
     */
    private void readIntentData() {
        if (getIntent() != null) {
            topicInfo = (TopicBean.TopicInfo) getIntent().getSerializableExtra("TOPIC_INFO");
        }
    }

    /**
     * A second call returns at once, so only one float view is attached. Otherwise it creates the
     * TaskFloatView, registers it and feedRecycler with the TaskViewDelegate singleton, and builds
     * a TaskFloatHelper for it.
     */
    public void addTaskFloat(){
        if (taskFloatView != null) {
            return;
        }
        taskFloatView = new TaskFloatView(this);
        TaskViewDelegate.getInstance().attachFloatView(this, taskFloatView);
        new TaskFloatHelper.Builder()
                .setActivity(this)
                .setFloatView(taskFloatView)
                .build();
        TaskViewDelegate.getInstance().attachRecyclerView(feedRecycler);
    }

    private void initViews() {
        // On Lollipop and later the placeholder view is given the real status bar height, so the
        // page content starts below the status bar on this full-screen page.
        View status_bar = findViewById(R.id.status_bar);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            status_bar.getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) this);
        }
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        backButton = (ImageView) findViewById(R.id.iv_back);

        feedRecycler = (RecyclerView) findViewById(R.id.topic_feed_recycler);

        // The adapter starts with no data and showTopicDetail fills it. playLogic is built on the
        // same recycler and adapter so it can find row holders by layout position.
        feedAdapter = new TopicDetailAdapter(null, 0);
        playLogic = new TopicDetailPlayLogic(this, feedRecycler, feedAdapter);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        feedRecycler.setLayoutManager(lm);
        feedRecycler.setAdapter(feedAdapter);
        feedAdapter.setCallBack(this);

        //禁用刷新动画
        ((SimpleItemAnimator) feedRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        View headView = LayoutInflater.from(this).inflate(R.layout.layout_topic_detail_header_revision, null);
        // The header shifts every feed row down one layout position. That is why the click
        // handlers use position + 1 and the scroll listener subtracts 1.
        feedAdapter.setHeaderView(headView);

        topicAlbumImage = (ImageView) headView.findViewById(R.id.iv_topic_album);
        topicContentText = (TextView) headView.findViewById(R.id.tv_topic_content);
        topicDescriptionText = (TextView) headView.findViewById(R.id.tv_topic_description);
        followButton = (TextView) headView.findViewById(R.id.tv_topic_follow_button);
        peopleNumberText = (TextView) headView.findViewById(R.id.tv_people_number);
        activeUsersLayout = (RelativeLayout) headView.findViewById(R.id.rl_active_users);
        activeTitleText = (TextView) headView.findViewById(R.id.tv_active_title);
        activeUsersRecycler = (RecyclerView) headView.findViewById(R.id.active_users_recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        activeUsersRecycler.setLayoutManager(layoutManager);
        activeUsersAdapter = new ActiveUsersAdapter();
        activeUsersRecycler.setAdapter(activeUsersAdapter);

        downloadLayout = (RelativeLayout) findViewById(R.id.rl_download);
        downloadProgressBar = (BGAProgressBar) findViewById(R.id.progress);
        tipText = (TextView) findViewById(R.id.tv_download_tip);
        downloadProgressBar.setProgress(0);

        playerContainer = (FrameLayout) findViewById(R.id.listPlayContainer);
        // Registers for the shared player's receiver and player events. onPause removes the
        // receiver listener and onResume adds it back, while the player listener stays until
        // onDestroy.
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        AssistPlayer.getInstance().addOnPlayerEventListener(this);
        receiverGroup = ReceiverGroupManager.get().getReceiverGroup(this);
        receiverGroup.getGroupValue().putBoolean("network_resource", true);

        // Inflated once here; showTopicDetail shows it when the first load returns no feeds.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);

        publishLayout = (RelativeLayout) findViewById(R.id.rll_publish);

        titleBarLayout = (RelativeLayout) findViewById(R.id.rl_title);
        titleTopicIcon = (ImageView) findViewById(R.id.iv_title_topic_icon);
        titleTopicContent = (TextView) findViewById(R.id.tv_title_topic_content);
        titleFollowButton = (TextView) findViewById(R.id.tv_title_topic_follow_button);
    }

    private void bindTopicInfo() {
        if (topicInfo != null) {
            // An icon URL ending in .gif, in any letter case, is loaded with asGif so it animates.
            // Any other URL loads as a still image with dontAnimate. Both are center-cropped with
            // 5 dp rounded corners and fall back to default_header_icon.
            if(topicInfo.getNewicon()!=null&&topicInfo.getNewicon().toLowerCase().endsWith(".gif")){
                Glide.with(this)
                        .setDefaultRequestOptions(new RequestOptions().centerCrop().error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon))
                        .asGif()
                        .load(topicInfo.getNewicon())
                        .apply(RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(), new RoundedCornersTransformation(ScreenUtils.dp2px(this,5.0F), 0, RoundedCornersTransformation.CornerType.ALL))))
                        .into(topicAlbumImage);
            }else {
                Glide.with(this)
                        .setDefaultRequestOptions(new RequestOptions().centerCrop().dontAnimate().error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon))
                        .load(topicInfo.getNewicon())
                        .apply(RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(), new RoundedCornersTransformation(ScreenUtils.dp2px(this,5.0F), 0, RoundedCornersTransformation.CornerType.ALL))))
                        .into(topicAlbumImage);
            }

            topicContentText.setText(topicInfo.getName());
            topicDescriptionText.setText(topicInfo.getDesc());

            // An empty focus count becomes "0", and the next steps write it back to topicInfo. The
            // follow handler can then parse it with Integer.parseInt.
            String followPeopleCount = "0";
            if (!TextUtils.isEmpty(topicInfo.getFocusCount())){
                followPeopleCount = topicInfo.getFocusCount();
            }
            peopleNumberText.setText(StringUtils.getString(R.string.follow_people_number, new Object[]{NumberUtils.formatCount(followPeopleCount)}));
            topicInfo.setFocusCount(followPeopleCount);

            Glide.with(this)
                    .setDefaultRequestOptions(new RequestOptions().centerCrop().dontAnimate().error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon))
                    .load(topicInfo.getNewicon())
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(), new RoundedCornersTransformation(ScreenUtils.dp2px(this,5.0F), 0, RoundedCornersTransformation.CornerType.ALL))))
                    .into(titleTopicIcon);
            // Names longer than 8 characters are cut for the title bar: a 10-character name shows
            // its first 8 characters followed by "...".
            if (topicInfo.getName() != null && topicInfo.getName().length() > 8){
                titleTopicContent.setText(topicInfo.getName().substring(0, 8) + "...");
            } else {
                titleTopicContent.setText(topicInfo.getName());
            }
        }

        // The new presenter is not stored here; only setPresenter assigns the presenter field, so
        // the check below skips the first load if that callback has not run. The first load asks
        // for page 0 with type refresh, no anchor id and true as the last argument. The
        // pull-to-refresh and load-more calls pass false instead.
        new TopicDetailPresenter(this);
        if (presenter != null && topicInfo != null){
            presenter.loadTopicDetail(topicInfo.getId(), pageIndex + "", "refresh", "", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adds back the receiver listener removed in onPause. It then rebuilds the portrait setup
        // of the receiver group (no gesture cover, no top controller) and hands the group to the
        // shared player under the topicdetail tag.
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        receiverGroup.removeReceiver("gesture_cover");
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("screen_switch_enable", true);
        AssistPlayer.getInstance().setReceiverGroup(receiverGroup,"topicdetail",this);
        // When the player reports state 4 and skipResumeOnReturn is false, the player is paused.
        // Otherwise the controls for the current orientation are reapplied and the player resumes.
        // For example, coming back from a feed detail opened by a row tap takes the resume branch.
        if(AssistPlayer.getInstance().getState()==4&&!skipResumeOnReturn) {
            AssistPlayer.getInstance().pause();
        }else{
            if(isLandscape){
                showLandscapeControls();
            }else{
                showPortraitControls();
            }
            AssistPlayer.getInstance().resume();
        }
        // Cleared before resumeVisiblePlayer runs, so the next pause and resume cycle starts from
        // the default behaviour.
        skipResumeOnReturn =false;
        resumeVisiblePlayer();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The player keeps running when the page was left through a row that set
        // skipResumeOnReturn; otherwise any loaded source is paused. GIF playback stops either
        // way.
        if(!skipResumeOnReturn&&AssistPlayer.getInstance().getDataSource()!=null){
            AssistPlayer.getInstance().pause();
        }
        AssistPlayer.getInstance().removeOnReceiverEventListener(this);
        stopGifPlayback();

    }

    @Override
    public void onTitleBackClick() {
        super.onTitleBackClick();
        // Stops the shared player before the page closes. TYPE_TOPIC_DETAIL_FINISH is posted only
        // when the follow state changed an odd number of times.
        AssistPlayer.getInstance().stop();
        if(followToggled) {
            BaseEvent event = EventFactory.createEvent();
            event.type = "TYPE_TOPIC_DETAIL_FINISH";
            EventBusUtils.post(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AssistPlayer.getInstance() is shared across pages, so the listeners are removed here to stop it
        // calling into this activity after it is destroyed.
        AssistPlayer.getInstance().removeOnReceiverEventListener(this);
        AssistPlayer.getInstance().removeOnPlayerEventListener(this);
        // Releases what the share API holds for this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Returns at once while the inherited ignoreOrientationChange flag is set, or while the
        // shared player is tagged for the detail page. In either case the player layout is left
        // unchanged.
        if(ignoreOrientationChange){return;}
        if(AssistPlayer.getInstance().getPageTag().equals("detail")){
            return;
        }
        // The container background is cleared first. Only the landscape branch paints it again, so
        // in portrait no fill is left behind.
        playerContainer.setBackground(null);
        isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenUtils.setFullScreen(this);
            showLandscapeControls();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ScreenUtils.exitFullScreen(this);
            showPortraitControls();
        }
        // Publishes the new orientation in the group values so receivers attached to the player
        // can read it.
        receiverGroup.getGroupValue().putBoolean("isLandscape",isLandscape);
    }
    private void showPortraitControls(){
        // Removes the gesture cover and turns off both top bars. playAtCurrentPosition then moves
        // playback back into the list row.
        receiverGroup.removeReceiver("gesture_cover");
        receiverGroup.getGroupValue().putBoolean("controller_top_enable",false);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable",false);
        playLogic.playAtCurrentPosition();
    }
    /**
     * 横屏时候显示部分
     */
    private void showLandscapeControls() {
        // Paints the container with the colour value that the album_layout handler marks as black,
        // then adds the gesture cover that portrait mode removes.
        playerContainer.setBackgroundColor(-16777216);
        receiverGroup.addReceiver("gesture_cover",new GestureCover(this));
        receiverGroup.getGroupValue().putBoolean("controller_top_enable",true);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable",true);
        // Moves the shared player into the full-screen container; showPortraitControls hands it
        // back to the list row through playAtCurrentPosition.
        AssistPlayer.getInstance().play(playerContainer,null,"play_normal");
        // After the move, a player in state 4 is resumed so the video keeps playing full screen.
        if(AssistPlayer.getInstance().getState()==4){
            AssistPlayer.getInstance().resume();
        }
    }
    private void setListeners() {
        // Sends taps on the back button, both follow buttons, the publish area and the
        // active-users area to onClick.
        backButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        titleFollowButton.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        activeUsersLayout.setOnClickListener(this);

        feedAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is the adapter data index. playLogic.switchTo takes a layout position,
                // hence position + 1.
                FeedListBean bean = (FeedListBean) feedAdapter.getData().get(position);
                currentFeed = bean;
                if(bean!=null) {
                    // For a category 1 feed with at least one video, playLogic is pointed at this
                    // row before the next page opens. Category 4 feeds open their source feed; all
                    // other feeds open the feed detail page.
                    if(bean.getCategory()== 1&&bean.getVideos()!=null&&bean.getVideos().size()>0){
                        playLogic.switchTo(position+1);
                    }
                    skipResumeOnReturn = true;
                    if(bean.getCategory()==4){
                        PageJumpIn.jumpToSourceFeed(TopicDetailActivity.this, bean);
                    }else{
                        PageJumpIn.jumpToFeedDetail(TopicDetailActivity.this, bean,"TYPE_FEED_ITEM");
                    }
                }
            }
        });

        feedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final FeedListBean bean = (FeedListBean) feedAdapter.getData().get(position);
                currentFeed = bean;
                // bigPosition is the layout position: with the header in slot 0, data index 3 sits
                // at layout position 4. findViewHolderForLayoutPosition returns null for a row
                // that is not laid out, which ends the handler.
                final int bigPosition = position + 1;
                BaseViewHolder holder = (BaseViewHolder) feedRecycler.findViewHolderForLayoutPosition(bigPosition);
                // holder 和 bean 这两个对象后面代码需要 一直用，如果为空的话就不用再往下走了
                if(holder == null){
                    return;
                }if(bean == null){
                    return;
                }

                switch (view.getId()) {
                    case R.id.iv_user_icon:
                    case R.id.tv_user_nickname:
                        if(bean.getUserInfo()!=null) {
                            // A playing video is stopped, its row redrawn and playLogic cleared
                            // before the profile page opens. Anonymous posts show a toast instead
                            // of opening a profile.
                            if(playLogic.getPlayingPosition()!=-1){
                                AssistPlayer.getInstance().stop();
                                feedAdapter.notifyItemChanged(playLogic.getPlayingPosition());
                                playLogic.switchTo(-1);
                            }
                            if(bean.getIsAnonymous() == 1 ){
                                ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                            }else {
                                PageJumpIn.jumpToPersonalCenter(TopicDetailActivity.this, bean.getUserInfo());
                            }
                        }
                        break;

                    case R.id.iv_dislike://不喜欢
                        RequestHashMap map = new RequestHashMap();
                        map.addParam("feed_id",bean.getId());
                        if (bean.getCategory() == 0){//文字
                            map.addParam("type","text");
                        }else if (bean.getCategory() == 1){//视频
                            map.addParam("type","video");
                        }else if (bean.getCategory() == 2){//图片
                            map.addParam("type","pic");
                        }
                        // The track event carries the feed id and a type taken from the category.
                        // Categories other than 0, 1 and 2 send no type.
                        AppTrackUpload.uploadEvent(TopicDetailActivity.this,"click_dislike",map);

                        // The player is stopped before the row is removed. Removal shifts the
                        // layout positions of later rows, which would leave playLogic's position
                        // on a different row.
                        if(playLogic.getPlayingPosition()!=-1){
                            AssistPlayer.getInstance().stop();
                            playLogic.setPlayingPosition(-1);
                        }
                        feedAdapter.remove(position);
                        feedAdapter.notifyDataSetChanged();
                        holder.getView(R.id.ll_dislike).setVisibility(View.GONE);
                        holder.getView(R.id.tv_uninterested).setVisibility(View.VISIBLE);

                        // The feed is removed on the device first; the presenter then reports it
                        // as uninteresting.
                        if (presenter != null) {
                            presenter.uninterest((bean.getId()));
                        }
                        break;
                    case R.id.iv_reduce://减少
                        // Closes the dislike panel and forgets its index, so the scroll listener
                        // will not rebind the row later.
                        holder.getView(R.id.ll_dislike).setVisibility(View.GONE);
                        holder.getView(R.id.tv_uninterested).setVisibility(View.VISIBLE);
                        if (dislikedPositions.contains(position + "")){
                            dislikedPositions.remove(position + "");
                        }
                        break;
                    case R.id.tv_uninterested://不喜欢
                        // Opens the dislike panel and records the data index. If the row scrolls
                        // out with the panel still open, the scroll listener rebinds it and drops
                        // the index.
                        holder.getView(R.id.tv_uninterested).setVisibility(View.GONE);
                        holder.getView(R.id.ll_dislike).setVisibility(View.VISIBLE);
                        dislikedPositions.add(position + "");
                        break;
                    case R.id.album_layout:
                        // Saved so onReceiverEvent can recover which feed is playing,
                        // both for sharing and for orientation changes.
                        Preferences.putObject("feed_bean", bean);
                        // playLogic takes the row first and playVideoAt then starts it. A video
                        // with width or height of 0 gets a black container behind the player.
                        playLogic.switchTo(bigPosition);
                        FeedListBean.VideoInfo videoDetail = (FeedListBean.VideoInfo) bean.getVideos().get(0);
                        if (videoDetail.getWidth()==0||videoDetail.getHeight()==0){
                            FrameLayout fr = (FrameLayout) holder.getView(R.id.layoutContainer);
                            fr.setBackgroundColor(-16777216);//黑色
                        }
                        playLogic.playVideoAt(bigPosition);
                        // Hides the play counter and the play icon over the playing video, then
                        // tells the presenter the video id.
                        holder.getView(R.id.rl_play_counter).setVisibility(View.GONE);
                        holder.getView(R.id.imgPlay).setVisibility(View.GONE);

                        if (presenter != null){
                            presenter.playVideo(((FeedListBean.VideoInfo) bean.getVideos().get(0)).getId() + "");
                        }

                        break;
                    case R.id.ll_comment:
                        // For a video feed, playLogic is moved to this row whatever the player
                        // state. skipResumeOnReturn keeps the player running through onPause while
                        // the comment page is open.
                        if (bean.getCategory() == 1 && bean.getVideos() != null && bean.getVideos().size() > 0) {
                            if (AssistPlayer.getInstance().getState() != 0 && AssistPlayer.getInstance().getState() != 5) {
                                playLogic.switchTo(bigPosition);
                            } else {
                                playLogic.switchTo(bigPosition);
                            }
                        }
                        skipResumeOnReturn = true;
                        PageJumpIn.jumpToFeedDetail(TopicDetailActivity.this, bean, "TYPE_FEED_COMMENT");
                        break;
                    case R.id.ll_praise:
                        // The old flag decides both the UI branch and the count change. With
                        // isLiked 0 and likecount "15", the row gets the pressed icon and its
                        // frame animation, likecount becomes "16" and praiseFeed is sent. A second
                        // tap restores the normal icon, sets "15" and sends cancelFeedPraise.
                        final int currentIsLiked = bean.getIsLiked();
                        if (currentIsLiked == 0) {
                            RequestHashMap map1 = new RequestHashMap();
                            map1.addParam("feed_id",bean.getId());
                            map1.addParam("page_from","topic");
                            AppTrackUpload.uploadEvent(TopicDetailActivity.this, "digg_post",map1);
                            AppTrackUpload.uploadEvent(TopicDetailActivity.this, "digg_post","feed_id",bean.getId());

                            holder.setTextColor(R.id.tv_b_praise_count, getResources().getColor(R.color.color_F25168));
                            holder.getView(R.id.iv_b_praise_icon).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_b_praise_icon, R.mipmap.b_praise_pressed_icon);
                            holder.setImageResource(R.id.iv_b_praise_icon_anim, R.drawable.praise_animation_list);
                            AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) holder.getView(R.id.iv_b_praise_icon_anim)).getDrawable();
                            animationDrawable.start();
                            // A like clears an existing step on the same feed: the step icon goes
                            // back to normal and unlikecount drops by one, for example from "4" to
                            // "3".
                            if (bean.getIsUnlike() == 1) {
                                holder.getView(R.id.iv_b_step_icon).setVisibility(View.VISIBLE);
                                holder.getView(R.id.iv_step_anim).setVisibility(View.INVISIBLE);
                                holder.setImageResource(R.id.iv_b_step_icon, R.mipmap.b_trample_normal_icon);
                                holder.setTextColor(R.id.tv_b_step_count, getResources().getColor(R.color.color_333333));
                                bean.setIsUnlike(0);
                                bean.setUnlikecount(String.valueOf(Long.valueOf(bean.getUnlikecount()) - 1));
                            }
                        } else {
                            holder.setTextColor(R.id.tv_b_praise_count, ContextCompat.getColor(TopicDetailActivity.this,R.color.color_333333));
                            holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_b_praise_icon).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_b_praise_icon, R.mipmap.b_praise_normal_icon);

                        }
                        bean.setIsLiked(currentIsLiked == 0 ? 1 : 0);
                        bean.setLikecount(currentIsLiked == 0 ? String.valueOf(Integer.parseInt(bean.getLikecount()) + 1) : String.valueOf(Integer.parseInt(bean.getLikecount()) - 1));
                        holder.setText(R.id.tv_b_praise_count, NumberUtils.formatCount(bean.getLikecount()));
                        if (currentIsLiked == 0) {
                            presenter.praiseFeed(bean.getId(), Preferences.getUserId());
                        } else {
                            presenter.cancelFeedPraise(bean.getId(), Preferences.getUserId(), GlobalParams.imei);
                        }
                        break;
                    case R.id.ll_step:
                        // Stepping flips isUnlike and moves unlikecount by one in the same
                        // direction, for example from 0 with "4" to 1 with "5". Undoing a step
                        // changes only the state on the device and makes no presenter call.
                        if (bean.getIsUnlike() == 0) {
                            holder.getView(R.id.iv_b_step_icon).setVisibility(View.INVISIBLE);
                            holder.setImageResource(R.id.iv_b_step_icon, R.mipmap.b_trample_pressed_icon);
                            holder.setTextColor(R.id.tv_b_step_count, ContextCompat.getColor(TopicDetailActivity.this, R.color.color_F25168));
                            holder.getView(R.id.iv_step_anim).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_step_anim, R.drawable.trample_animation_list);
                            LottieAnimationView animationDrawable1 = (LottieAnimationView) holder.getView(R.id.iv_step_anim);
                            ((AnimationDrawable)animationDrawable1.getDrawable()).start();
                            // Stepping on a liked feed also removes the like, lowers its count and
                            // takes the like back on the server.
                            if (bean.getIsLiked() == 1) {
                                bean.setIsLiked(0);
                                bean.setLikecount(String.valueOf(Integer.parseInt(bean.getLikecount()) - 1));
                                holder.setText(R.id.tv_b_praise_count, NumberUtils.formatCount(bean.getLikecount()));
                                holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.INVISIBLE);
                                holder.getView(R.id.iv_b_praise_icon).setVisibility(View.VISIBLE);
                                holder.setImageResource(R.id.iv_b_praise_icon, R.mipmap.b_praise_normal_icon);
                                holder.setTextColor(R.id.tv_b_praise_count, ContextCompat.getColor(TopicDetailActivity.this, R.color.color_333333));
                                presenter.cancelFeedPraise(bean.getId(), Preferences.getUserId(), GlobalParams.imei);
                            }
                            bean.setIsUnlike(1);
                            bean.setUnlikecount(String.valueOf(Long.valueOf(bean.getUnlikecount()) + 1));
                        } else {
                            holder.getView(R.id.iv_b_step_icon).setVisibility(View.VISIBLE);
                            holder.getView(R.id.iv_step_anim).setVisibility(View.INVISIBLE);
                            holder.setImageResource(R.id.iv_b_step_icon, R.mipmap.b_trample_normal_icon);
                            holder.setTextColor(R.id.tv_b_step_count, ContextCompat.getColor(TopicDetailActivity.this, R.color.color_333333));
                            bean.setIsUnlike(0);
                            bean.setUnlikecount(String.valueOf(Long.valueOf(bean.getUnlikecount()) - 1));
                        }
                        break;
                    case R.id.ll_share:
                        RequestHashMap map2 = new RequestHashMap();
                        map2.addParam("feed_id",bean.getId());
                        map2.addParam("page_from","topic");
                        AppTrackUpload.uploadEvent(TopicDetailActivity.this,"click_share_button",map2);

                        // The share_button track event is uploaded before the dialog opens, and it
                        // carries the feed id with page_from set to topic.
                        showShareDialog(bean);
                        break;
                    case R.id.iv_chains_user_icon:
                    case R.id.tv_chains_user_nickname:
                        if(bean.getUserInfo()!=null) {
                            // Same as the user icon case for the chains row layout, except that
                            // anonymous feeds are not checked here.
                            if(playLogic.getPlayingPosition()!=-1){
                                AssistPlayer.getInstance().stop();
                                feedAdapter.notifyItemChanged(playLogic.getPlayingPosition());
                                playLogic.switchTo(-1);
                            }
                            PageJumpIn.jumpToPersonalCenter(TopicDetailActivity.this, bean.getUserInfo());
                        }
                        break;
                    case R.id.iv_chains_dislike://不喜欢
                        // Same as iv_dislike for the chains row layout, but without the track
                        // event.
                        if(playLogic.getPlayingPosition()!=-1){
                            AssistPlayer.getInstance().stop();
                            playLogic.setPlayingPosition(-1);
                        }
                        feedAdapter.remove(position);
                        feedAdapter.notifyDataSetChanged();
                        holder.getView(R.id.ll_chains_dislike).setVisibility(View.GONE);
                        holder.getView(R.id.tv_chains_uninterested).setVisibility(View.VISIBLE);
                        if (presenter != null) {
                            presenter.uninterest(bean.getId());
                        }
                        break;
                    case R.id.iv_chains_reduce://减少
                        holder.getView(R.id.ll_chains_dislike).setVisibility(View.GONE);
                        holder.getView(R.id.tv_chains_uninterested).setVisibility(View.VISIBLE);
                        if (dislikedPositions.contains(position + "")){
                            dislikedPositions.remove(position + "");
                        }
                        break;
                    case R.id.tv_chains_uninterested://不喜欢
                        holder.getView(R.id.tv_chains_uninterested).setVisibility(View.GONE);
                        holder.getView(R.id.ll_chains_dislike).setVisibility(View.VISIBLE);
                        dislikedPositions.add(position + "");
                        break;
                    case R.id.ll_chains_praise:
                        // Chains rows use the same toggle as ll_praise with their own view ids.
                        // They report through chainsLike or cancelChainsLike instead of the feed
                        // praise calls and leave the step state alone.
                        int tempIsLiked = bean.getIsLiked();
                        if (tempIsLiked == 0) {
                            ((TextView) holder.getView(R.id.tv_chains_praise_count)).setTextColor(getResources().getColor(R.color.color_F25168));
                            holder.getView(R.id.iv_chains_praise).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_AnimationView).setVisibility(View.VISIBLE);

                            ((ImageView) holder.getView(R.id.iv_chains_praise)).setImageResource(R.mipmap.b_praise_pressed_icon);
                            ((ImageView) holder.getView(R.id.iv_AnimationView)).setImageResource(R.drawable.praise_animation_list);
                            AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) holder.getView(R.id.iv_AnimationView)).getDrawable();
                            animationDrawable.start();
                        } else {
                            holder.setTextColor(R.id.tv_chains_praise_count, ContextCompat.getColor(TopicDetailActivity.this, R.color.color_333333));
                            holder.getView(R.id.iv_AnimationView).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_chains_praise).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_chains_praise, R.mipmap.b_praise_normal_icon);
                        }
                        bean.setIsLiked(tempIsLiked == 0 ? 1 : 0);
                        bean.setLikecount(tempIsLiked == 0 ? String.valueOf(Integer.parseInt(bean.getLikecount()) + 1) : String.valueOf(Integer.parseInt(bean.getLikecount()) - 1));
                        holder.setText(R.id.tv_chains_praise_count, NumberUtils.formatCount(bean.getLikecount()));
                        if (tempIsLiked == 0) {
                            presenter.chainsLike(bean.getId());
                        }else{
                            presenter.cancelChainsLike(bean.getId());
                        }
                        break;
                }
            }
        });

        feedAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (presenter != null && topicInfo != null) {
                    // 加载更多数据，传的是最后一条数据的id
                    String lastId = "";
                    // The anchor is the id of the last feed held, or empty when the list is empty;
                    // for 40 feeds it is the id at index 39. pageIndex is raised before the
                    // request and lowered again by showLoadMoreFailed.
                    if(feedAdapter != null && feedAdapter.getData() != null && feedAdapter.getData().size()>0){
                        int lastIdPosition = feedAdapter.getData().size() - 1;
                        lastId = ((FeedListBean) feedAdapter.getData().get(lastIdPosition)).getId();
                    }
                    pageIndex++;
                    presenter.loadTopicDetail(topicInfo.getId(), pageIndex + "", "loadmore", lastId, false);
                }
            }
        }, feedRecycler);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (presenter != null && topicInfo != null){
                    // 后台刷新数据，流传的是第一条数据的id，默认为空字符串
                    String firstId = "";
                    if (feedAdapter != null && feedAdapter.getData().size() > 0){
                        firstId = ((FeedListBean) feedAdapter.getData().get(0)).getId();
                    }
                    // A pull refresh resets pageIndex to 0. showTopicDetail then puts the returned
                    // feeds above the ones already shown.
                    pageIndex = 0;
                    presenter.loadTopicDetail(topicInfo.getId(), pageIndex + "", "refresh", firstId, false);
                }
            }
        });

        activeUsersRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger lift on the horizontal list is forwarded as a click on
                // activeUsersLayout, so taps on the avatars also open the ranking page. Returning
                // false leaves the touch to the list, so it still scrolls.
                if (event.getAction() == MotionEvent.ACTION_UP){
                    activeUsersLayout.performClick();
                }
                return false;
            }
        });
    }

    @Override
    public void setPresenter(TopicDetailContract.ITopicDetailPresenter presenter) {
        // Fills the presenter field used by every request in this class; nothing else in this
        // class assigns it.
        this.presenter = presenter;
    }

    @Override
    public void showTopicDetail(TopicDetailBean topicDetail) {
        // Over-scroll drag is turned off, the refresh spinner finished and any inline video
        // stopped before the list changes under them. Over-scroll is enabled again only when a
        // first page shows that there is nothing more to load.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.finishRefresh();
        stopPlayingItem();
        if (topicDetail != null) {
            updateFollowButton(topicDetail.isCollected());
            String followPeopleCount = "0";
            if (!TextUtils.isEmpty(topicDetail.getFocusCount())){
                followPeopleCount = topicDetail.getFocusCount();
            }
            peopleNumberText.setText(StringUtils.getString(R.string.follow_people_number, new Object[]{NumberUtils.formatCount(followPeopleCount)}));

            List<FeedListBean> feedList = topicDetail.getFeedList();
            if (feedList != null && feedList.size() > 0) {
                // 刷新数据，要放在list的最上面
                if(feedAdapter.getData().size() > 0) {
                    // The returned feeds are inserted at index 0, ahead of the current feeds, and
                    // the whole list is redrawn.
                    feedAdapter.getData().addAll(0, feedList);
                    feedAdapter.notifyDataSetChanged();
                }else{
                    // On the first fill the feeds replace the empty list. A page of fewer than 20
                    // items, say 12, means no further page, so load-more is ended with true and
                    // over-scroll drag is turned back on.
                    feedAdapter.setNewData(feedList);
                    if (feedList.size() < 20) {
                        refreshLayout.setEnableOverScrollDrag(true);
                        feedAdapter.loadMoreEnd(true);
                    }
                }
            } else {
                // An empty reply shows a no-more-data toast when feeds are already on screen. When
                // the list is empty, the empty view is set to show together with the header.
                if(feedAdapter.getData().size()>0){
                    ToastUtils.showToast(StringUtils.getString(R.string.no_more_data));
                }else {
                    feedAdapter.setHeaderAndEmpty(true);
                    feedAdapter.setEmptyView(emptyView);
                }
            }

            // The active-users block is shown only when the server allows it and sends at least
            // one user; in every other case it is hidden.
            if (topicDetail.isShowActiveUsers()) {
                List<TopicDetailBean.UserInfo> activeUserList = topicDetail.getMostActiveUsers();
                if (activeUserList != null && activeUserList.size() > 0) {
                    activeUsersLayout.setVisibility(View.VISIBLE);
                    activeTitleText.setText(topicDetail.getActiveUserRankText());
                    activeUsersAdapter.setNewData(activeUserList);
                } else {
                    activeUsersLayout.setVisibility(View.GONE);
                }
            } else {
                activeUsersLayout.setVisibility(View.GONE);
            }
        }

        // resumeVisiblePlayer runs 100 ms later rather than at once, after the adapter changes
        // above, so playLogic picks the visible video from the updated rows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeVisiblePlayer();
            }
        }, 100);
    }

    @Override
    public void appendTopicDetail(TopicDetailBean topicDetail) {
        // A non-empty page is appended and load-more marked complete. An empty or null reply ends
        // load-more with false and turns over-scroll drag back on.
        if (topicDetail != null) {
            List<FeedListBean> feedList = topicDetail.getFeedList();
            if (feedList != null && feedList.size() > 0) {
                feedAdapter.addData(feedList);
                feedAdapter.loadMoreComplete();
            } else {
                refreshLayout.setEnableOverScrollDrag(true);
                feedAdapter.loadMoreEnd(false);
            }
        } else {
            refreshLayout.setEnableOverScrollDrag(true);
            feedAdapter.loadMoreEnd(false);
        }
    }

    private void updateFollowButton(boolean isCollected) {
        // Styles the header and title-bar follow buttons the same way and writes the state into
        // topicInfo. The next follow tap reads that state to choose between collect and cancel.
        followButton.setVisibility(View.VISIBLE);
        if (isCollected) {
            followButton.setTextColor(ContextCompat.getColor(this, R.color.color_9c9c9c));
            followButton.setBackgroundResource(R.drawable.personal_button_grey_background);
            followButton.setText(StringUtils.getString(R.string.followed));

            titleFollowButton.setTextColor(ContextCompat.getColor(this, R.color.color_9c9c9c));
            titleFollowButton.setBackgroundResource(R.drawable.personal_button_grey_background);
            titleFollowButton.setText(StringUtils.getString(R.string.followed));
        } else {
            followButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            followButton.setBackgroundResource(R.drawable.personal_button_background);
            followButton.setText(StringUtils.getString(R.string.follow));

            titleFollowButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            titleFollowButton.setBackgroundResource(R.drawable.personal_button_background);
            titleFollowButton.setText(StringUtils.getString(R.string.follow));
        }
        if (topicInfo != null){
            topicInfo.setCollected(isCollected);
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void showLoadFailed() {
        // Finishes the refresh so the spinner does not keep running after a failed load, then
        // shows the network error toast.
        refreshLayout.finishRefresh();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void showLoadMoreFailed() {
        // Undoes the increment made before the request: page 3 failing goes back to 2, so the next
        // load-more asks for 3 again. The check keeps pageIndex from going below 0.
        if (pageIndex > 0) {
            --pageIndex;
        }
        feedAdapter.loadMoreFail();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                closePage();
                break;
            case R.id.tv_topic_follow_button:
            case R.id.tv_title_topic_follow_button:
                // Network and login are checked first. Either check can end the tap with a toast
                // or the login page, and followToggled is then left unchanged.
                if (!NetworkUtils.isNetworkAvailable(TopicDetailActivity.this)) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                    return;
                }
                if (!Preferences.isLogin()) {
                    PageJumpIn.jumpToLogin(this);
                    return;
                }
                if (topicInfo != null){
                    // The follower count changes on the device along with the server call: "120"
                    // becomes "119" on cancel or "121" on follow. This needs focusCount to be an
                    // integer string, which bindTopicInfo sets up by turning an empty count into
                    // "0".
                    if (topicInfo.isCollected()) {//取消收藏
                        presenter.cancelCollection(topicInfo.getId());
                        String count = Integer.toString(Integer.parseInt(topicInfo.getFocusCount()) - 1);
                        peopleNumberText.setText(StringUtils.getString(R.string.follow_people_number, new Object[]{NumberUtils.formatCount(count)}));
                        topicInfo.setFocusCount(count);
                        updateFollowButton(false);
                    } else {//收藏
                        presenter.collectTopic(topicInfo.getId());
                        String count = Integer.toString(Integer.parseInt(topicInfo.getFocusCount()) + 1);
                        peopleNumberText.setText(StringUtils.getString(R.string.follow_people_number, new Object[]{NumberUtils.formatCount(count)}));
                        topicInfo.setFocusCount(count);
                        updateFollowButton(true);
                    }
                }
                followToggled = !followToggled;
                break;
            case R.id.rll_publish:
                // DZJL topics open their own publish page. For other topics, publishing is refused
                // with a toast while PublishService.publishing is set.
                if (topicInfo != null) {//根据话题类型进行不同的跳转
                    if (topicInfo.isDZJL()) {
                        PageJumpIn.jumpToDzjlPublish(this);
                    } else {//普通话题判断一下是否正在发布中
                        if (PublishService.publishing){//正在发布。
                            ToastUtils.showToast("帖子正在发布中，稍后重试");
                            return;
                        }
                        PageJumpIn.openPublish(this, topicInfo);
                    }
                }
                break;

            case R.id.rl_active_users:
                // Builds the ranking URL from active_ranking_url, with the topic id and the user
                // id as query parameters.
                PageJumpIn.jumpToWebView(this, StringUtils.getString(R.string.active_ranking_url) + "?topicid=" + topicInfo.getId() + "&userid=" + Preferences.getUserId(), "");
                break;

            default:
                break;
        }
    }

    private void showShareDialog(final FeedListBean bean) {
        if (bean != null){
            // The dialog is told whether the feed has videos. Each share target shares the feed
            // with 0 as the last argument (the in-player shares use 1), stops inline playback and
            // raises the share count on the device. The collection entry only uploads a track
            // event, download saves the first video, and any tap then dismisses the dialog.
            shareDialog = DialogManager.showShareDialog(this, bean, (bean.getVideos() != null && bean.getVideos().size() > 0), true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()){
                        case R.id.rl_share_sina:
                            ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.SINA, bean, 0);
                            stopPlayingItem();
                            increaseShareCount(bean);
                            break;
                        case R.id.rl_share_wechat:
                            ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.WEIXIN, bean, 0);
                            stopPlayingItem();
                            increaseShareCount(bean);
                            break;
                        case R.id.rl_share_friend_circle:
                            ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, bean, 0);
                            stopPlayingItem();
                            increaseShareCount(bean);
                            break;
                        case R.id.rl_share_qq:
                            ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.QQ, bean, 0);
                            stopPlayingItem();
                            increaseShareCount(bean);
                            break;
                        case R.id.rl_share_qzone:
                            ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.QZONE, bean, 0);
                            stopPlayingItem();
                            increaseShareCount(bean);
                            break;
                        case R.id.rl_collection:
                            RequestHashMap map3 = new RequestHashMap();
                            map3.addParam("feed_id",bean.getId());
                            map3.addParam("page_from","topic");
                            AppTrackUpload.uploadEvent(TopicDetailActivity.this,"success_collect",map3);
                            break;
                        case R.id.rl_download:
                            if (bean.getVideos() != null && bean.getVideos().size() > 0){
                                saveVideo((FeedListBean.VideoInfo) bean.getVideos().get(0));
                            }
                            break;
                    }
                    shareDialog.dismiss();
                }
            });
        }
    }

    private void increaseShareCount(FeedListBean bean) {
        // Only a numeric count changes, for example "7" becomes "8". A count that is not numeric
        // is left alone and nothing is redrawn.
        if (StringUtils.isNumeric(bean.getSharecount())){
            bean.setSharecount((Integer.valueOf(bean.getSharecount()).intValue() + 1) + "");
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 打开视频详情
     */
    void openCurrentFeed(){
        // The playing layout position minus one is the data index: a video at layout position 4
        // opens the feed at index 3. That feed also becomes currentFeed, so later events update
        // it.
        if (feedAdapter != null && playLogic.getPlayingPosition() != -1){
            feedAdapter.notifyItemChanged(playLogic.getPlayingPosition());
            currentFeed = (FeedListBean) feedAdapter.getItem(playLogic.getPlayingPosition() - 1);
            PageJumpIn.jumpToFeedDetail(TopicDetailActivity.this, (FeedListBean) feedAdapter.getItem(playLogic.getPlayingPosition() - 1),"TYPE_FEED_ITEM");
        }
    }


    /**
     * 停止播放Item
     */
    public void stopPlayingItem() {
        // Stops the player, redraws the row so it shows its cover again, and clears playLogic's
        // position. GIF playback is stopped even when no video was playing.
        if (feedAdapter != null && playLogic.getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            feedAdapter.notifyItemChanged(playLogic.getPlayingPosition());
            playLogic.switchTo(-1);
        }
        stopGifPlayback();
    }

    public void stopGifPlayback(){
        if (feedAdapter != null){
            // Stops the shared GIF player and resets the adapter's selectedPosition to -1.
            GifAssistPlayer.getInstance().stop();
            feedAdapter.selectedPosition =-1;
        }
    }

    /**
     * 播放可见区域的视频
     */
    public void resumeVisiblePlayer(){
        // Skipped once the activity is destroyed, which matters because the delayed runnable in
        // showTopicDetail also calls this.
        if(!ActivityUtils.isActivityDestroyed(this) && feedAdapter != null && playLogic != null){
            playLogic.playVisibleVideo();
        }
    }

    private void fadeInView(View view) {
        // view.animate() returns the view's one shared animator. Clearing the listener keeps a
        // hide-on-end callback from an earlier fadeOutView off this fade-in.
        view.animate().alpha(1.0f).setDuration(300).setListener(null).start();
    }

    private void fadeOutView(final View view) {
        final ViewPropertyAnimator propertyAnimator = view.animate();
        propertyAnimator.alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is set to GONE only after the fade ends and only while the activity
                // still exists. The listener is then removed so later animations on the same
                // animator do not trigger it.
                if(!ActivityUtils.isActivityDestroyed(TopicDetailActivity.this)) {
                    propertyAnimator.setListener(null);
                    view.setVisibility(View.GONE);
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionGen calls the @PermissionSuccess method whose request code matches; for 102
        // that is permissionSuccessVideo.
        PermissionGen.onRequestPermissionsResult(TopicDetailActivity.this, requestCode, permissions, grantResults);
    }
    @PermissionSuccess(requestCode = 102)
    public void permissionSuccessVideo() {
        // Uses the id saved by saveVideoWithPermission. A file already at DCIM/Camera/<id>d.mp4 is
        // reported as saved and not downloaded again.
        File fDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + pendingVideoId + "d.mp4");
        if(fDir.exists()) {
            ToastUtils.showToast("已成功保存到相册");
        }else{
            new load_video(pendingVideoId).execute(new String[]{pendingVideoUrl});
        }
    }
    public void saveVideo(FeedListBean.VideoInfo videoBean) {
        if(videoBean!=null){
            // The watermark URL is used when it is non-empty; the plain video URL is used only
            // when it is empty.
            String videoUrl = TextUtils.isEmpty(videoBean.getWatermark())?videoBean.getVideourl():videoBean.getWatermark();
            saveVideoWithPermission(videoBean.getId(),videoUrl);
        }
    }
    private void saveVideoWithPermission(String videoId,String videoUrl) {
        // The pending fields are set before the empty-URL check, and an empty URL ends the call
        // without any message. On API 23 and later, storage permission is requested with code 102
        // and the download continues in permissionSuccessVideo. Older versions check the file and
        // start the download at once.
        pendingVideoId = videoId;
        pendingVideoUrl = videoUrl;
        if (TextUtils.isEmpty(videoUrl)) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionGen.with(this).addRequestCode(102)
                    .permissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").request();//保存到相册
        } else {
            File fDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoId + "d.mp4");
            if (fDir.exists()) {
                ToastUtils.showToast("已成功保存到相册");
            } else {
                new load_video(videoId).execute(new String[]{videoUrl});
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back requests orientation 1, the platform's portrait value, and keeps the
        // page open. onConfigurationChanged then returns the player to the list.
        if(isLandscape){
            setRequestedOrientation(1);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        // Each share code reloads the feed saved under feed_bean when its video was started, and
        // shares it with 1 as the last argument.
        switch (eventCode) {
            case 111 :
                FeedListBean wechatBean = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.WEIXIN, wechatBean,1);
                break;
            case 110 :
                FeedListBean wechatCircleBean = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, wechatCircleBean,1);
                break;
            case 112 :
                FeedListBean qqBean = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.QQ, qqBean,1);
                break;
            case 116 :
                FeedListBean qZoneBean = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.QZONE, qZoneBean,1);
                break;
            case 113 :
                FeedListBean weiBoBean = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(TopicDetailActivity.this, SHARE_MEDIA.SINA, weiBoBean,1);
                break;
            case -100 :
                onBackPressed();
                break;
            case -104 :
                // A video taller than it is wide opens the feed detail page, and
                // skipResumeOnReturn keeps the player going. Any other video toggles the
                // orientation: it requests 1 (portrait) from landscape and 0 (landscape) from
                // portrait.
                FeedListBean bean = Preferences.getObject("feed_bean",FeedListBean.class);
                if(bean !=null && bean.getVideos()!=null) {
                    FeedListBean.VideoInfo videoDetail = (FeedListBean.VideoInfo) bean.getVideos().get(0);
                    if (videoDetail != null) {
                        if (videoDetail.getHeight() > videoDetail.getWidth()) {
                            skipResumeOnReturn = true;
                            openCurrentFeed();
                        } else {
                            setRequestedOrientation(isLandscape ? 1 : 0);
                        }
                    }
                }
               break;
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -99016 :
                // Stops the shared player and, when in landscape, asks for portrait so the list
                // layout comes back.
                AssistPlayer.getInstance().stop();
                if(isLandscape){
                    setRequestedOrientation(1);
                }
                break;
        }
    }

    @Override
    public void onItemAction(int position) {
        // Adapter callback: moves playLogic to the given position and sets skipResumeOnReturn, so
        // the player is not paused in the onPause that follows.
        if(playLogic!=null){
            playLogic.switchTo(position);
            skipResumeOnReturn = true;
        }
    }

    @Override
    public void onTopicAction(String feedId, String topicId, Boolean isLiked) {
        // A like uploads a digg_comment track event with topicId as comment_id, then calls
        // likeComment. Otherwise it calls likeCancelComment with the same two ids.
        if(isLiked) {
            RequestHashMap map = new RequestHashMap();
            map.addParam("comment_id", topicId);
            map.addParam("page_from", "topic");
            AppTrackUpload.uploadEvent(this, "digg_comment", map);
            presenter.likeComment(feedId,topicId);
        }else{
            presenter.likeCancelComment(feedId,topicId);
        }
    }

    /**
     * 添加滚动事件监听
     */
    private void setScrollListener() {
        // Tracks the visible data range on each scroll. It fades the title bar in when the header
        // scrolls away and out when the header returns, and resets dislike panels on rows that
        // leave the screen.
        feedRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (feedAdapter == null) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Subtracting 1 turns layout positions into data indices, with the header at -1.
                // At the top with three feeds visible, first is -1 and last is 2.
                int first = layoutManager.findFirstVisibleItemPosition() - 1;
                int last = layoutManager.findLastVisibleItemPosition() - 1;

                // 头部重新可见时隐藏title
                if (firstVisiblePosition == 0 && first == -1) {
                    // This check also runs on the first scroll callback, before any range is
                    // stored, so the title bar starts hidden when the list is at its top.
                    fadeOutView(titleBarLayout);
                }

                // Both stored values at 0 means nothing has been recorded yet, so the first range
                // is only stored.
                if (lastVisiblePosition == 0 && firstVisiblePosition == 0) {
                    firstVisiblePosition = first;
                    lastVisiblePosition = last;
                } else {
                    // Each index that was visible before but lies outside the new range has left
                    // the screen. For example, with old range -1..2 and new range 0..3, index -1
                    // (the header) has left, so the title bar is shown and faded in.
                    for (int oldFirst = firstVisiblePosition; oldFirst <= lastVisiblePosition; oldFirst++) {
                        if ((oldFirst > last || oldFirst < first) && oldFirst <= (feedAdapter.getItemCount() - 1)) {
                            if (oldFirst != -1) {
                                FeedListBean bean = (FeedListBean) feedAdapter.getItem(oldFirst);
                            }
                            // A row leaving with its dislike panel open is rebound at layout
                            // position oldFirst + 1 and its entry dropped, so it comes back in its
                            // normal state.
                            if (dislikedPositions.contains(oldFirst + "")) {
                                feedAdapter.notifyItemChanged(oldFirst + 1);
                                dislikedPositions.remove(oldFirst + "");
                            }
                            if (reducedPositions.contains(oldFirst + "")) {
                                feedAdapter.notifyItemChanged(oldFirst + 1);
                                reducedPositions.remove(oldFirst + "");
                            }
                            if (oldFirst == -1) {
                                titleBarLayout.setVisibility(View.VISIBLE);
                                fadeInView(titleBarLayout);
                            }
                        }
                    }

                    // 头部新进入可见区域时隐藏title
                    for (int newfirst = first; newfirst <= last; newfirst++) {
                        // For example, going from 0..3 back to -1..2, index -1 is newly in range
                        // and fades the bar out.
                        if ((newfirst > lastVisiblePosition || newfirst < firstVisiblePosition)) {
                            if(newfirst == -1){
                                fadeOutView(titleBarLayout);
                            }
                        }
                    }

                    // The new range becomes the previous range for the next callback.
                    firstVisiblePosition = first;
                    lastVisiblePosition = last;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent commentEvent) {
        // Counts a new comment only on the feed last tapped here, and only when its count is
        // numeric; for example "9" becomes "10". The whole list is redrawn because the row's
        // position is not kept.
        if(commentEvent!=null&&currentFeed!=null&&currentFeed.getId().equals(commentEvent.getFeedId())&& StringUtils.isNumeric(currentFeed.getCommentcount())){
            int tempCount = Integer.valueOf(currentFeed.getCommentcount()) + 1;
            currentFeed.setCommentcount(tempCount + "");
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPraiseEvent(FeedPraiseEvent event) {
        // Copies a like change made on another page onto currentFeed. A like sets isLiked to 1,
        // raises a numeric count and clears a step, while unlikecount stays as it is. An unlike
        // sets isLiked to 0 and lowers a numeric count.
        if(event!=null&&currentFeed!=null&&currentFeed.getId().equals(event.getFeedId())) {
            if (event.isPraise()) {//点赞
                currentFeed.setIsLiked(1);
                if (StringUtils.isNumeric(currentFeed.getLikecount())) {
                    int tempCount = Integer.valueOf(currentFeed.getLikecount()) + 1;
                    currentFeed.setLikecount(tempCount + "");
                }
                if (currentFeed.getIsUnlike() == 1) {//如果是踩着的
                    currentFeed.setIsUnlike(0);
                }
                feedAdapter.notifyDataSetChanged();
            } else {
                currentFeed.setIsLiked(0);
                if (StringUtils.isNumeric(currentFeed.getLikecount())) {
                    int tempCount = Integer.valueOf(currentFeed.getLikecount()) - 1;
                    currentFeed.setLikecount(tempCount + "");
                }
                feedAdapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // For TYPE_FALLOW with a String payload equal to currentFeed's id, an event value of "0"
        // or "1" becomes the follow target on the feed's user info. Other values change nothing,
        // and no redraw is asked for.
        String id = null;
        if (event != null) {
            if ("TYPE_FALLOW".equals(event.type)) {
                if (event.data instanceof String){
                    id = (String) event.data;
                }
                if (currentFeed != null && currentFeed.getUserInfo() != null) {
                    if (currentFeed.getId().equals(id)) {
                        // 收到其他页刷新事件，所以刷新当前页
                        if("0".equals(event.value)){
                            currentFeed.getUserInfo().setCurrentFollowTarget(0);
                        }else if ("1".equals(event.value)){
                            currentFeed.getUserInfo().setCurrentFollowTarget(1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Downloads one video to DCIM/Camera/<videoId>d.mp4 on a worker thread. onPreExecute shows the
     * overlay, downloadVideo copies the stream and posts percent progress, and onPostExecute shows
     * the result and registers a good file with the media store.
     */
    class load_video extends AsyncTask {

        String videoId;
        int totalBytes;
        int downloadedBytes;
        boolean failed;

        public load_video(String videoId) {
            this.videoId = videoId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadLayout.setVisibility(View.VISIBLE);
            tipText.setText("正在保存至相册");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadVideo((String[]) params);
        }

        protected Void downloadVideo(String... url) {
            int count;
            URLConnection conexion = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL rUrl = new URL(url[0]);
                conexion = rUrl.openConnection();
                conexion.connect();
                // getContentLength returns -1 when the server sends no length. The loop below then
                // sends no progress updates and the bar stays where it is.
                totalBytes = conexion.getContentLength();
                input = new BufferedInputStream(conexion.getInputStream(), 8192);
                File fDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/");
                // Creates the Camera folder if it is missing, so the FileOutputStream below has a
                // directory to write into.
                if (!fDir.isDirectory()) {
                    fDir.mkdirs();
                }
                output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoId + "d.mp4");
                byte data[] = new byte[1024];
                while ((count = input.read(data)) != -1) {
                    downloadedBytes +=count;
                    if(totalBytes > 0){
                        // The product is computed as a long so it cannot overflow int. For
                        // example, 30,000,000 of 40,000,000 bytes gives 3,000,000,000 / 40,000,000
                        // = 75.
                        int finished = (int) (downloadedBytes * 100L / totalBytes);
                        // The percent goes in arg1 to progressHandler, which applies it on the
                        // main thread.
                        progressHandler.obtainMessage(0,finished,0).sendToTarget();
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any failure, from connecting through writing, sets failed. finally then closes
                // whatever was opened and disconnects an HTTP connection.
                failed = true;
            } finally {
                closeQuietly(input);
                closeQuietly(output);
                if (conexion instanceof HttpURLConnection) {
                    ((HttpURLConnection) conexion).disconnect();
                }
            }
            // The partial file is deleted only if the output stream had been opened, that is, only
            // if the file was created.
            if (failed && output != null) {
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoId + "d.mp4").delete();
            }
            return null;
        }

        private void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread with the null result from downloadVideo; the outcome is read
            // from the failed field.
            onDownloadDone((Void)o);
        }

        protected void onDownloadDone(Void unused) {
            super.onPostExecute(unused);
            // The tip shows network_error or a success text, and the overlay hides 800 ms later.
            // Only a downloaded file is registered with the media store through AlbumNotifyHelper.
            tipText.setText(failed ? StringUtils.getString(R.string.network_error) : "保存成功");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadLayout.setVisibility(View.GONE);
                }
            }, 800);
            if (failed) {
                return;
            }
            AlbumNotifyHelper.insertVideoToMediaStore(TopicDetailActivity.this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoId + "d.mp4", 0L, 0, 0, 0L);
        }
    }
}
