/*
 * Shows one user's posts, either one's own or another user's as PersonalCenterActivity decides, in
 * pages of 20 requested through the presenter. Each page arrives in onPublishSuccess, which
 * replaces feedList on page 0, appends it otherwise, and reports the total to the activity.
 * PublishAdapter sends row actions back through PublishCallback: likes, deletes and plays go to
 * the presenter, and shares open a dialog. Event-bus events from the detail page update the counts
 * of currentFeed. Video and GIF playback is stopped when the tab is hidden, the fragment pauses,
 * or new data replaces the rows.
 */
package com.elnevan.lite.ui.personal.center.publish;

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
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ProgressBarUtils;
import com.elnevan.lite.utils.ShareHelper;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.play.GifAssistPlayer;
import com.elnevan.lite.widget.DialogView;
import com.elnevan.lite.widget.refreshrv.OnRcvScrollListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * First tab of PersonalCenterActivity: the user's own posts in pages of 20, with like, share,
 * inline video and (on one's own profile) delete.
 */
public class PublishFragment extends BaseFragment implements PublishCallback, PublishContract.IPublishView {

    private PersonalCenterActivity activity;
    private View noDataView;
    /**
     * Page index starting at 0; the scroll listener increases it and the refresh event sets it
     * back to 0.
     */
    private int page = 0;
    /**
     * The total count as the server reports it, lowered by one on each delete and passed to the
     * activity for tab 0.
     */
    private int totalCount;
    private RecyclerView recyclerView;
    private PublishAdapter adapter;
    private PublishContract.IPublishPresenter presenter;
    /** Post last opened in detail; count events from the detail page update it. */
    private FeedListBean currentFeed;
    /**
     * This list is passed to PublishAdapter; the fragment clears it or adds to it and then calls
     * notifyDataSetChanged.
     */
    private List<FeedListBean> feedList = new ArrayList<>();
    private LinearLayout loadingLayout;
    /**
     * Kept in a field so the dialog's click listener can dismiss it.
     */
    private DialogView dialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_publish, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_personal_publish);
        noDataView = view.findViewById(R.id.no_data);
        ImageView noDataIcon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView noDataText = (TextView) view.findViewById(R.id.tv_empty_notice);
        noDataIcon.setImageResource(R.mipmap.no_content_icon);
        noDataText.setText(StringUtils.getString(R.string.no_content));

        activity = (PersonalCenterActivity) getActivity();

        // Offline, the empty view switches to the no-network icon and text, but the first page
        // request below is still sent.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            noDataView.setVisibility(View.VISIBLE);
            noDataIcon.setImageResource(R.mipmap.no_network_icon);
            noDataText.setText(StringUtils.getString(R.string.no_network));
        } else if (Preferences.getUserInfo() == null && !activity.isOtherUser()) {
            noDataView.setVisibility(View.VISIBLE);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        ProgressBarUtils.setProgressColor(getActivity(), R.color.color_FFDD00, (ProgressBar) view.findViewById(R.id.id_loading));
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        recyclerView.addOnScrollListener(scrollListener);
        // Another user's posts cannot be deleted from here.
        adapter = new PublishAdapter(getActivity(), recyclerView, feedList, activity.isOtherUser());
        recyclerView.setAdapter(adapter);
        adapter.setCallback(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The presenter field is only ever assigned through setPresenter, and loadPage calls
        // presenter.publish, so the presenter must already be in place before the next line runs.
        new PublishPresenter(this);
        loadPage();
        return view;
    }

    private final OnRcvScrollListener scrollListener = new OnRcvScrollListener() {
        @Override
        public void onLoadMore(int currentPage, int lastVisibleItem) {
            if (activity != null) {
                page++;
                loadPage();
            }
        }
    };

    /** Type "1" asks for the posts the user published. */
    private void loadPage() {
        if (activity != null) {
            // The user id is empty when the activity has no user; the third page, for example, is
            // sent as pageSize "20" and page "2".
            presenter.publish(activity.getUserInfo() == null ? "" : activity.getUserInfo().getId(), "20", page + "", "1");
        }
    }

    @Override
    public void setPresenter(PublishContract.IPublishPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPublishSuccess(PublishBean publishBean) {
        if (getActivity() == null) {
            return;
        }
        if (publishBean != null && publishBean.getData() != null) {
            // Playback is stopped before the list changes, because the playing position still
            // refers to the old rows.
            stopVideoPlayback();
            // Page 0 replaces the whole list, for the first load or after a refresh; any later
            // page is appended.
            if (page == 0) {
                feedList.clear();
            }
            feedList.addAll(publishBean.getData());
            adapter.notifyDataSetChanged();
            totalCount = publishBean.getTotalCount();
            activity.onPageStateChanged(0, totalCount);
        }
        // The empty view follows the list's size, even when the answer had no data.
        noDataView.setVisibility(feedList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDeleteSuccess() {
        if (adapter == null) {
            return;
        }
        // The adapter removes its pending row here; the total then drops by one, for example from
        // 5 to 4, and the activity is given the new value.
        adapter.removePendingItem();
        totalCount--;
        if (activity != null) {
            activity.onPageStateChanged(0, totalCount);
        }
        if (feedList.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(FeedListBean feed) {
        activity.setFromVideoDetail(true);
        if (feed != null) {
            // A category 4 row opens its source feed, built from the title and sourcefeedid, and
            // not the row itself; currentFeed is left as it was, so detail-page events never apply
            // to this row.
            if (feed.getCategory() == 4) {
                FeedListBean sourceFeed = new FeedListBean();
                sourceFeed.setTitle(feed.getTitle());
                sourceFeed.setId(feed.getSourcefeedid());
                PageJumpIn.jumpToSourceFeed(getActivity(), sourceFeed);
            } else {
                PageJumpIn.jumpToFeedDetail(getActivity(), feed, "TYPE_FEED_ITEM");
                currentFeed = feed;
            }
        }
    }

    @Override
    public void onVideoClick(String videoId) {
        presenter.cancel(videoId);
    }

    @Override
    public void onPraise(FeedListBean feed) {
        if (feed == null) {
            return;
        }
        AppTrackUpload.uploadEvent(getActivity(), "digg_post", trackParams("feed_id", feed.getId()));
        // Category 4 posts are liked through unlikePublish; all others go through updateState with
        // the logged-in user's id.
        if (feed.getCategory() == 4) {
            presenter.unlikePublish(feed.getId());
        } else {
            presenter.updateState(feed.getId(), Preferences.getUserId());
        }
    }

    @Override
    public void onCancelPraise(FeedListBean feed) {
        if (feed == null) {
            return;
        }
        // Taking back a like mirrors onPraise: category 4 uses uncollectPublish, and the others
        // use reportPublish with the user id and the device IMEI.
        if (feed.getCategory() == 4) {
            presenter.uncollectPublish(feed.getId());
        } else {
            presenter.reportPublish(feed.getId(), Preferences.getUserId(), GlobalParams.imei);
        }
    }

    @Override
    public void onCommentClick(FeedListBean feed) {
        activity.setFromVideoDetail(true);
        if (feed != null) {
            PageJumpIn.jumpToFeedDetail(getActivity(), feed, "TYPE_FEED_COMMENT");
            currentFeed = feed;
        }
    }

    @Override
    public void onShareClick(final FeedListBean feed) {
        if (feed == null || getActivity() == null) {
            return;
        }
        AppTrackUpload.uploadEvent(getActivity(), "click_share_button", trackParams("feed_id", feed.getId()));
        // The download button acts only when the post has at least one video, and then it saves
        // the first one.
        final boolean hasVideo = feed.getVideos() != null && feed.getVideos().size() > 0;
        dialog = DialogManager.showShareDialog(getActivity(), feed, hasVideo, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can outlive the activity, so clicks that arrive after it is destroyed
                // are ignored.
                if (ActivityUtils.isActivityDestroyed(activity)) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.rl_download:
                        if (hasVideo) {
                            activity.saveVideoFromInfo(feed.getVideos().get(0));
                        }
                        break;
                    case R.id.rl_share_friend_circle:
                        share(SHARE_MEDIA.WEIXIN_CIRCLE, feed);
                        break;
                    case R.id.rl_share_wechat:
                        share(SHARE_MEDIA.WEIXIN, feed);
                        break;
                    case R.id.rl_share_sina:
                        share(SHARE_MEDIA.SINA, feed);
                        break;
                    case R.id.rl_share_qq:
                        share(SHARE_MEDIA.QQ, feed);
                        break;
                    case R.id.rl_share_qzone:
                        share(SHARE_MEDIA.QZONE, feed);
                        break;
                }
                // The dialog closes after any click, including ids that no case handles.
                dialog.dismiss();
            }
        });
    }

    private void share(SHARE_MEDIA media, FeedListBean feed) {
        ShareHelper.share(activity, media, feed, 0);
        stopVideoPlayback();
        // The share count goes up locally only when it is numeric, for example from "7" to "8";
        // any other value stays as it is.
        if (StringUtils.isNumeric(feed.getSharecount())) {
            feed.setSharecount((Integer.parseInt(feed.getSharecount()) + 1) + "");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDelete(FeedListBean feed) {
        if (feed == null) {
            return;
        }
        // With no network the delete is refused with a toast, and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(StringUtils.getString(R.string.network_error));
            return;
        }
        presenter.deletePublish(feed.getId());
    }

    @Override
    public void onCommentPraise(String feedId, String commentId, Boolean isLiked) {
        // isLiked is unboxed here, so it must not be null; true leads to likePublish and is
        // tracked, false leads to collectPublish.
        if (isLiked) {
            AppTrackUpload.uploadEvent(getActivity(), "digg_comment", trackParams("comment_id", commentId));
            presenter.likePublish(feedId, commentId);
        } else {
            presenter.collectPublish(feedId, commentId);
        }
    }

    @Override
    public void onCommentVideoClick() {
        activity.setFromVideoDetail(true);
    }

    /** Analytics parameters: the given one plus the profile the action came from. */
    private RequestHashMap trackParams(String key, String value) {
        RequestHashMap params = new RequestHashMap();
        params.addParam(key, value);
        // page_from is added only while the activity is alive, because reading isOtherUser needs
        // the activity.
        if (!ActivityUtils.isActivityDestroyed(activity)) {
            params.addParam("page_from", activity.isOtherUser() ? "other_profile" : "my_profile");
        }
        return params;
    }

    public PublishAdapter getAdapter() {
        return adapter;
    }

    /** A chain was published or added to: one's own posts load again from the first page. */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // The refresh applies only on one's own profile; resetting page and the scroll listener
        // makes the next answer replace the list and lets load-more count again from the start.
        if ("TYPE_REFRESH_MY_PAGE".equals(event.type) && activity != null && !activity.isOtherUser()) {
            page = 0;
            scrollListener.reset();
            loadPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent event) {
        // The comment count of the post last opened goes up only when the event's feed id matches
        // and the count is numeric, for example from "3" to "4".
        if (event != null && currentFeed != null && currentFeed.getId().equals(event.getFeedId()) && StringUtils.isNumeric(currentFeed.getCommentcount())) {
            currentFeed.setCommentcount((Integer.parseInt(currentFeed.getCommentcount()) + 1) + "");
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPraiseEvent(FeedPraiseEvent event) {
        if (event != null && currentFeed != null && currentFeed.getId().equals(event.getFeedId())) {
            // A like event sets isLiked to 1 or 0 and moves a numeric like count by one, for
            // example from "10" down to "9" when a like is taken back.
            currentFeed.setIsLiked(event.isPraise() ? 1 : 0);
            if (StringUtils.isNumeric(currentFeed.getLikecount())) {
                currentFeed.setLikecount((Integer.parseInt(currentFeed.getLikecount()) + (event.isPraise() ? 1 : -1)) + "");
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the tab stops all playback, and coming back asks the play logic to play the
        // current row again.
        if (!isVisibleToUser) {
            stopVideoPlayback();
        } else {
            resumeVideoPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops only the GIF player.
        stopGifPlayback();
    }

    /** Opens the detail page of the row that is playing (a tall video asked for full screen). */
    public void resumeSelectedFeed() {
        // A playing position of -1 means that no row is playing, and then nothing opens.
        if (adapter != null && adapter.getPlayLogic().getPlayingPosition() != -1) {
            int position = adapter.getPlayLogic().getPlayingPosition();
            adapter.notifyItemChanged(position);
            currentFeed = adapter.getFeed(position);
            PageJumpIn.jumpToFeedDetail(getActivity(), currentFeed, "TYPE_FEED_ITEM");
        }
    }

    public void stopVideoPlayback() {
        if (adapter != null && adapter.getPlayLogic().getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            // The row is rebound while its position is still known, and only after that is the
            // position cleared to -1.
            adapter.notifyItemChanged(adapter.getPlayLogic().getPlayingPosition());
            adapter.getPlayLogic().setPlayingPosition(-1);
        }
        stopGifPlayback();
    }

    public void stopGifPlayback() {
        if (adapter != null) {
            GifAssistPlayer.getInstance().stop();
            // playingPosition is the adapter's GIF position, set to -1 so the adapter knows no GIF
            // is playing.
            adapter.playingPosition = -1;
        }
    }

    public void resumeVideoPlayback() {
        if (adapter != null && adapter.getPlayLogic() != null) {
            adapter.getPlayLogic().playCurrent();
        }
    }
}
