/*
 * Shows a user's collected feeds as a paged RecyclerView inside PersonalCenterActivity.
 * onCreateView builds the views and sets the empty state, then wires the adapter and the scroll
 * listener. It then calls loadFeeds, which creates a presenter that registers through setPresenter
 * and requests page 0. Scrolling requests further pages, which showFeedList appends to the shared
 * feeds list. Adapter callbacks send likes and play reports to the presenter, or open detail
 * pages. Those pages remember the opened feed in currentFeed, so EventBus events and handleEvent
 * can update its counts and flags. Playback stops when the fragment is hidden, on pause and before
 * new data is shown.
 */
package com.elnevan.lite.ui.personal.center.collection;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.PublishBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.eventbus.FeedCommentEvent;
import com.elnevan.lite.eventbus.FeedPraiseEvent;
import com.elnevan.lite.network.RequestHashMap;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseFragment;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.elnevan.lite.ui.personal.center.Praise.PraiseCallback;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.FeedCollectionBurialPointUtils;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ProgressBarUtils;
import com.elnevan.lite.utils.ShareHelper;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.play.GifAssistPlayer;
import com.elnevan.lite.widget.DialogView;
import com.elnevan.lite.widget.refreshrv.OnRcvScrollListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心本人或者其他用户收藏内容界面;
 * 显示个人中心本人或者其他用户的收藏内容信息;
 */
public class CollectionFragment extends BaseFragment implements PraiseCallback, CollectionContract.ICollectionView {
    private RecyclerView recyclerView;
    private CollectionAdapter adapter;
    private CollectionContract.ICollectionPresenter presenter;
    /**
     * The adapter holds this same list instance. Items are appended in place and shown after
     * notifyDataSetChanged.
     */
    private List<FeedListBean> feeds = new ArrayList<>();
    /**
     * The zero-based page index, sent as a string. It is reset in onCreateView and raised by one
     * before each load-more request.
     */
    private int page = 0;
    private View emptyView;
    private ImageView emptyIcon;
    private TextView emptyText;
    private PersonalCenterActivity activity;
    private LinearLayout loadingLayout;
    private ProgressBar loadingBar;
    /**
     * The last feed opened through onFeedClick (other than category 4) or onCommentClick. The
     * comment, praise, follow and collection events update only this feed.
     */
    private FeedListBean currentFeed;
    /**
     * Kept in a field so the dialog's own click handler can dismiss it.
     */
    private DialogView shareDialog;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_collection, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_personal_collection);
        //初始化数据为空的图片和文字
        emptyView = view.findViewById(R.id.no_data);
        emptyIcon = (ImageView) view.findViewById(R.id.iv_icon);
        emptyText = (TextView) view.findViewById(R.id.tv_empty_notice);
        emptyIcon.setImageResource(R.mipmap.no_content_icon);
        emptyText.setText(StringUtils.getString(R.string.no_content));
        //获取当前的Activity
        activity = (PersonalCenterActivity) getActivity();

        // With no network, the empty view shows the no-network icon and text. With a network, no
        // login and the user's own profile, it shows the default no-content icon. The first page
        // is still requested below in both cases.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            emptyView.setVisibility(View.VISIBLE);
            emptyIcon.setImageResource(R.mipmap.no_network_icon);
            emptyText.setText(StringUtils.getString(R.string.no_network));
        } else if (NetworkUtils.isNetworkAvailable(getActivity()) && Preferences.getUserInfo() == null && !activity.isOtherUser()) {
            //如果是有网络、未登录并且是本人页面，为数据为空状态
            emptyView.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        loadingBar = (ProgressBar) view.findViewById(R.id.id_loading);
        ProgressBarUtils.setProgressColor(getActivity(), R.color.color_FFDD00, loadingBar);


        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new CollectionAdapter(getActivity(), feeds, recyclerView);
        recyclerView.setAdapter(adapter);
        // The adapter reports clicks to this fragment through PraiseCallback.
        adapter.setCallback(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        //添加Item埋点
        new FeedCollectionBurialPointUtils(getContext(), recyclerView, adapter);
        // feeds and page are fields, so they are reset here. A recreated view then starts again at
        // page 0 with an empty list.
        feeds.clear();
        page = 0;
        loadFeeds();
        return view;
    }

    /**
     * 获取收藏数据
     */
    private void loadFeeds() {
        // The new object is not kept. The presenter field is filled only through setPresenter, so
        // the presenter has to register itself in its constructor before the next line uses it.
        // Load-more requests reuse that presenter.
        new CollectionPresenter(this);
        if (activity != null) {
            // Without user info on the activity, an empty id is sent. The first call sends page
            // "0", pageSize "20" and type "3".
            presenter.loadFeedList(activity.getUserInfo() == null ? "" : activity.getUserInfo().getId(), "20", page + "", "3");
        }
    }

    @Override
    public void setPresenter(CollectionContract.ICollectionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showFeedList(PublishBean publishBean) {
        //数据获取失败且列表为空时，显示数据为空状态
        if (publishBean == null || publishBean.getData() == null) {
            if (feeds.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // If the fragment is detached, getActivity is null and the page is dropped without
        // touching the list.
        if (publishBean != null && getActivity() != null) {
            // Playback stops before the rows are rebound by notifyDataSetChanged below.
            stopPlayback();
            if (publishBean.getData().size() > 0) {
                feeds.addAll(publishBean.getData());
            }
            // The empty view is decided by the whole list, not the new page. For example, an empty
            // third page after 40 items keeps the list showing.
            if (feeds.size() > 0) {
                emptyView.setVisibility(View.GONE);
            }else {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }


    /**
     * 停止视频和Gif播放
     */
    public void stopPlayback() {
        // A playing position of -1 means nothing is playing. The row is refreshed with the old
        // position before that position is reset to -1.
        if (adapter != null && adapter.getPlayLogic().getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            adapter.notifyItemChanged(adapter.getPlayLogic().getPlayingPosition());
            adapter.getPlayLogic().setPlayingPosition(-1);
        }
        stopGifPlayback();
    }

    public void stopGifPlayback() {
        if (adapter != null) {
            GifAssistPlayer.getInstance().stop();
            // The GIF player is stopped and the adapter's GIF position cleared whether or not a
            // GIF was playing.
            adapter.playingPosition = -1;
        }
    }

    public void resumePlayback() {
        if (adapter != null && adapter.getPlayLogic() != null) {
            adapter.getPlayLogic().resumePlay();
        }
    }

    /**
     * 在列表中点击Feed的监听事件，用于跳转到详情页
     */
    @Override
    public void onFeedClick(FeedListBean feed) {
        ((PersonalCenterActivity) getActivity()).setFromVideoDetail(true);
        if (feed != null) {
            // A category 4 item opens its source feed through a new bean that carries only the
            // title and sourcefeedid. currentFeed is not changed, so later events do not update
            // this item.
            if (feed.getCategory() == 4) {
                FeedListBean feedBean = new FeedListBean();
                feedBean.setTitle(feed.getTitle());
                feedBean.setId(feed.getSourcefeedid());
                PageJumpIn.jumpToSourceFeed(getActivity(), feedBean);
            } else {
                PageJumpIn.jumpToFeedDetail(getActivity(), feed, "TYPE_FEED_ITEM");
                currentFeed = feed;
            }
        }
    }

    /**
     * 实现RV中的点赞功能
     */
    @Override
    public void onPraiseClick(FeedListBean feedListBean) {
        if (feedListBean != null) {
            PersonalCenterActivity activity = (PersonalCenterActivity) getActivity();
            // The tracking payload holds feed_id and page_from, which tells the user's own profile
            // from another's. page_from is left out when the activity is destroyed.
            RequestHashMap session = new RequestHashMap();
            session.addParam("feed_id", feedListBean.getId());
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                if (!activity.isOtherUser()) {
                    session.addParam("page_from", "my_profile");
                } else {
                    session.addParam("page_from", "other_profile");
                }
            }
            AppTrackUpload.uploadEvent(getActivity(), "digg_post", session);
            // Category 4 items are liked through the article call. All others go through likeFeed
            // with the stored user id.
            if (feedListBean.getCategory() == 4) {
                presenter.likeArticle(feedListBean.getId());
            } else {
                presenter.likeFeed(feedListBean.getId(), Preferences.getUserId());
            }

        }
    }

    /**
     * Created with the fragment, so it already exists when onCreateView adds it to the
     * RecyclerView.
     */
    OnRcvScrollListener scrollListener = new OnRcvScrollListener() {
        /**
         * 实现分页加载
         */
        @Override
        public void onLoadMore(int currentCount, int lastVisibleItem) {
            if (activity != null) {
                // page rises before the request, whatever its result. After the first page "0",
                // the first load-more asks for page "1".
                page++;
                presenter.loadFeedList(activity.getUserInfo() == null ? "" : activity.getUserInfo().getId(), "20", page + "", "3");
            }
        }
    };

    /**
     * 跳转到Feed的评论页面
     */
    @Override
    public void onCommentClick(FeedListBean feed) {
        ((PersonalCenterActivity) getActivity()).setFromVideoDetail(true);
        if (feed != null) {
            PageJumpIn.jumpToFeedDetail(getActivity(), feed, "TYPE_FEED_COMMENT");
            currentFeed = feed;
        }
    }

    /**
     * 实现Feed的分享功能
     */
    @Override
    public void onShareClick(final FeedListBean feed) {
        if (feed == null || null == getActivity()) {
            return;
        }
        final PersonalCenterActivity activity = (PersonalCenterActivity) getActivity();
        RequestHashMap session = new RequestHashMap();
        session.addParam("feed_id", feed.getId());
        if (!ActivityUtils.isActivityDestroyed(activity)) {
            if (!activity.isOtherUser()) {
                session.addParam("page_from", "my_profile");
            } else {
                session.addParam("page_from", "other_profile");
            }
        }
        AppTrackUpload.uploadEvent(getActivity(), "click_share_button", session);
        // The third argument is true only when the feed has at least one video.
        shareDialog = DialogManager.showShareDialog(getActivity(), feed, (feed.getVideos() != null && feed.getVideos().size() > 0), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Activity已不可用时不处理
                if (ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.rl_share_friend_circle:
                        ShareHelper.share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, feed, 0);
                        stopPlayback();
                        // Each share target does the same three steps: share, stop playback, and
                        // raise the shown share count.
                        incrementShareCount(feed);
                        break;
                    case R.id.rl_share_sina:
                        ShareHelper.share(activity, SHARE_MEDIA.SINA, feed, 0);
                        stopPlayback();
                        incrementShareCount(feed);
                        break;
                    case R.id.rl_share_wechat:
                        ShareHelper.share(activity, SHARE_MEDIA.WEIXIN, feed, 0);
                        stopPlayback();
                        incrementShareCount(feed);
                        break;
                    case R.id.rl_share_qq:
                        ShareHelper.share(activity, SHARE_MEDIA.QQ, feed, 0);
                        stopPlayback();
                        incrementShareCount(feed);
                        break;
                    case R.id.rl_share_qzone:
                        ShareHelper.share(activity, SHARE_MEDIA.QZONE, feed, 0);
                        stopPlayback();
                        incrementShareCount(feed);
                        break;
                    case R.id.rl_download:
                        // Only the first video of the feed is saved, and only while the activity
                        // is alive and is a PersonalCenterActivity.
                        if (!ActivityUtils.isActivityDestroyed(getActivity()) && getActivity() instanceof PersonalCenterActivity) {
                            if (feed.getVideos() != null
                                    && feed.getVideos().size() > 0) {
                                ((PersonalCenterActivity) getActivity()).saveVideoFromInfo(feed.getVideos().get(0));
                            }
                        }
                        break;
                }
                // Reached for every click, including ids not listed above, so any click closes the
                // dialog.
                shareDialog.dismiss();
            }
        });
    }

    /**
     * 分享的自增
     */
    private void incrementShareCount(FeedListBean feed) {
        // The count is stored as a string. For example, "12" becomes "13", and an empty count is
        // left as it is. A non-numeric count makes Integer.valueOf throw NumberFormatException.
        if (StringUtils.isNotEmpty(feed.getSharecount())) {
            feed.setSharecount((Integer.valueOf(feed.getSharecount()) + 1) + "");
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 实现View中的评论点赞功能
     */
    @Override
    public void onCommentPraiseClick(String feed_id, String comment_id, Boolean isLike) {
        // isLike is a Boolean and is unboxed here, so null would throw NullPointerException. Only
        // likes are tracked, and unlikes go straight to the presenter.
        if (isLike) {
            PersonalCenterActivity activity = (PersonalCenterActivity) getActivity();
            RequestHashMap session = new RequestHashMap();
            session.addParam("comment_id", comment_id);
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                if (!activity.isOtherUser()) {
                    session.addParam("page_from", "my_profile");
                } else {
                    session.addParam("page_from", "other_profile");
                }
            }
            AppTrackUpload.uploadEvent(getActivity(), "digg_comment", session);
            presenter.likeComment(feed_id, comment_id);
        } else {
            presenter.unlikeComment(feed_id, comment_id);
        }

    }

    @Override
    public void onFeedAction(FeedListBean feedListBean) {
        // Withdraws a like. Category 4 uses unlikeArticle, and other items use likeFeedFrom with
        // the stored user id and the imei.
        if (feedListBean != null) {
            if (feedListBean.getCategory() == 4) {
                presenter.unlikeArticle(feedListBean.getId());
            } else {
                presenter.likeFeedFrom(feedListBean.getId(), Preferences.getUserId(), GlobalParams.imei);
            }
        }
    }

    @Override
    public void onFeedsRequested(String source) {
        // The presenter turns the source into a play report for that feed.
        presenter.requestFeed(source);
    }

    @Override
    public void onInteractionStart() {
        ((PersonalCenterActivity) getActivity()).setFromVideoDetail(true);
    }

    /**
     * 返回适配器
     */
    public CollectionAdapter getAdapter() {
        return adapter;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent event) {
        // Only a comment on the currently opened feed counts. An empty count is skipped, otherwise
        // for example "4" becomes "5" and the list is redrawn.
        if (event != null
                && currentFeed != null
                && currentFeed.getId().equals(event.getFeedId())) {
            if (StringUtils.isNotEmpty(currentFeed.getCommentcount())) {
                currentFeed.setCommentcount((Integer.valueOf(currentFeed.getCommentcount()) + 1) + "");
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPraiseEvent(FeedPraiseEvent event) {
        if (event != null
                && currentFeed != null
                && currentFeed.getId().equals(event.getFeedId())) {
            // A praise sets isLiked to 1 and adds one to the like count, and a cancel sets 0 and
            // subtracts one. The list is redrawn even when the count is empty and left unchanged.
            if (event.isPraise()) {
                currentFeed.setIsLiked(1);
                if (StringUtils.isNotEmpty(currentFeed.getLikecount())) {
                    currentFeed.setLikecount((Integer.valueOf(currentFeed.getLikecount()) + 1) + "");
                }
                adapter.notifyDataSetChanged();
            } else {
                currentFeed.setIsLiked(0);
                if (StringUtils.isNotEmpty(currentFeed.getLikecount())) {
                    currentFeed.setLikecount((Integer.valueOf(currentFeed.getLikecount()) - 1) + "");
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event == null)
            return;
        if ("TYPE_FALLOW".equals(event.type)) {
            // The feed id comes in event.data and is used only when it is a String. A non-String
            // leaves id null, so the check below fails.
            String id = event.data instanceof String ? (String) event.data : null;
            if (currentFeed != null
                    && currentFeed.getUserInfo() != null
                    && currentFeed.getId().equals(id)) {
                // Only the values "0" and "1" change the follow target, and any other value is
                // ignored. The adapter is not notified here.
                if ("0".equals(event.value)) {
                    currentFeed.getUserInfo().setCurrentFollowTarget(0);
                } else if ("1".equals(event.value)) {
                    currentFeed.getUserInfo().setCurrentFollowTarget(1);
                }
            }
        } else if ("TYPE_COLLECTION".equals(event.type)
                || "TYPE_DIALOG_COLLECTION".equals(event.type)) {
            // event.data is cast to FeedListBean without a check. Only the collected flag is
            // copied onto currentFeed when the ids match.
            FeedListBean feedListBean = (FeedListBean) event.data;
            if (currentFeed != null && feedListBean.getId().equals(currentFeed.getId())) {
                currentFeed.setCollected(feedListBean.isCollected());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page stops video and GIF playback. Showing it again resumes through the
        // adapter's play logic.
        if (!isVisibleToUser) {
            stopPlayback();
        } else {
            resumePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only GIF playback is stopped on pause, and video playback is left to setUserVisibleHint
        // and stopPlayback.
        stopGifPlayback();
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }
}
