/*
 * Shows a paged list of feeds on the personal center screen and reacts to the row actions and
 * events around it. onCreateView builds the list and the empty notice, creates the presenter and
 * requests page 0. Scrolling near the end asks for the next page, and showFeedList appends each
 * result to feedList, the list handed to the adapter. The feed last opened is kept in currentFeed
 * so that comment, praise and follow events can patch that row. Video playback stops when the list
 * is rebuilt, a share is sent or the fragment is hidden, and GIF playback also stops on pause.
 */
package com.elnevan.lite.ui.personal.center.Praise;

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
import com.elnevan.lite.utils.FeedPraiseBurialPointUtils;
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

public class PraiseFragment extends BaseFragment implements PraiseCallback, PraiseContract.IPraiseView {

    private PersonalCenterActivity activity;
    private View noDataView;
    private ImageView noDataIcon;
    private TextView noDataText;
    /**
     * Last page requested. It starts at 0 for the first load and is raised before each further
     * request, so loads ask for pages 0, 1, 2 and so on. It is never lowered.
     */
    private int page = 0;
    private RecyclerView recyclerView;
    private PraiseAdapter adapter;
    /**
     * Null until loadData constructs PraisePresenter. scrollListener and every row action depend
     * on it being set.
     */
    private PraiseContract.IPraisePresenter presenter;
    /**
     * Feed most recently opened from this list. The event handlers change only this bean and do
     * nothing while it is null.
     */
    private FeedListBean currentFeed;
    /**
     * Only ever appended to in this class, so each page lands after the rows already shown.
     */
    private List<FeedListBean> feedList = new ArrayList<>();
    private LinearLayout loadingLayout;
    private ProgressBar loadingProgress;
    /**
     * Kept so the share click handler can dismiss the dialog after a choice.
     */
    private DialogView dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_personal_praise, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_personal_praise);
        noDataView = view.findViewById(R.id.no_data);
        noDataIcon = (ImageView)view.findViewById(R.id.iv_icon);
        noDataText = (TextView)view.findViewById(R.id.tv_empty_notice);
        noDataIcon.setImageResource(R.mipmap.no_content_icon);
        // Defaults to the no-content notice; the network check below may swap in the no-network
        // one.
        noDataText.setText(StringUtils.getString(R.string.no_content));

        // The host must be a PersonalCenterActivity, or this cast throws ClassCastException.
        activity = (PersonalCenterActivity)getActivity();

        // Offline, the notice is shown at once. Online, it shows only when no user is stored and
        // the profile is the user's own. In every case loadData still runs below.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            noDataView.setVisibility(View.VISIBLE);
            noDataIcon.setImageResource(R.mipmap.no_network_icon);
            noDataText.setText(StringUtils.getString(R.string.no_network));
        } else if (NetworkUtils.isNetworkAvailable(getActivity()) && Preferences.getUserInfo() == null && !activity.isOtherUser()) {
            noDataView.setVisibility(View.VISIBLE);
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        loadingLayout = (LinearLayout)view.findViewById(R.id.ll_loading);
        loadingProgress = (ProgressBar)view.findViewById(R.id.id_loading);
        ProgressBarUtils.setProgressColor(getActivity(), R.color.color_FFDD00, loadingProgress);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new PraiseAdapter(getActivity(), feedList, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setCallback(this);
        // With change animations off, notifyItemChanged rebinds a row in place instead of
        // cross-fading it.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator)recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        
        new FeedPraiseBurialPointUtils(getContext(), recyclerView, adapter);
        
        // Runs after the adapter is attached, because showFeedList may use the adapter as soon as
        // the first page arrives.
        loadData();

        return view;
    }

    /**
     * Created with the fragment but attached in onCreateView. It uses presenter, which loadData
     * sets during that same method.
     */
    OnRcvScrollListener scrollListener = new OnRcvScrollListener() {
        @Override
        public void onLoadMore(int currentPage, int lastVisibleItem) {

            if (activity != null) {
                page++;
                // When user info is missing, an empty target id is sent. Page size "20" and
                // categories "2" match the first request in loadData.
                presenter.loadFeedList(activity.getUserInfo() == null ? "" : activity.getUserInfo().getId(), "20", page + "", "2");
            }
        }
    };

    private void loadData() {

        // The presenter registers itself through setPresenter
        new PraisePresenter(this);

        // Must follow the PraisePresenter constructor call, because presenter stays null until
        // setPresenter runs inside it.
        if (activity != null) {
            presenter.loadFeedList(activity.getUserInfo() == null ? "" : activity.getUserInfo().getId(), "20", page + "", "2");
        }
    }

    @Override
    public void setPresenter(PraiseContract.IPraisePresenter praisePresenter) {
        this.presenter = praisePresenter;
    }

    @Override
    public void showFeedList(PublishBean publishBean) {

        // A null result or null data keeps the existing rows. In that case the empty notice is
        // shown only when nothing has loaded yet, so a null reply for a later page does not hide
        // the list.
        if (publishBean != null && publishBean.getData() != null) {
            if (publishBean != null && getActivity() != null) {
                // Playback is stopped before the full rebind below, so the adapter's playing
                // positions are cleared instead of pointing at rebuilt rows.
                stopVideoPlayback();
                if (publishBean.getData().size() > 0) {
                    feedList.addAll(publishBean.getData());
                }
                // Visibility follows the whole list, not this page: an empty third page after two
                // full pages keeps the notice hidden.
                if (feedList.size() > 0) {
                    noDataView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();

                PersonalCenterActivity activity = (PersonalCenterActivity)getActivity();

                if (activity != null) {
                    // Reports 2 and the server's total count to the host activity.
                    activity.onPageStateChanged(2, publishBean.getTotalCount());
                }
            }
        } else {
            if (feedList.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            }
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

    @Override
    public void onFeedClick(FeedListBean feedListBean) {
        ((PersonalCenterActivity)getActivity()).setFromVideoDetail(true);
        if (feedListBean != null) {
            // Category 4 feeds open their source feed through a new bean that carries only the
            // title and, as its id, the source feed id. currentFeed is not updated on this path,
            // so events from that screen do not patch this row.
            if (feedListBean.getCategory() == 4) {
                FeedListBean feedListBean1 = new FeedListBean();
                feedListBean1.setTitle(feedListBean.getTitle());
                feedListBean1.setId(feedListBean.getSourcefeedid());
                PageJumpIn.jumpToSourceFeed(getActivity(), feedListBean1);
            } else {
                // Remembering the opened feed lets onDynamicEvent, onPraiseEvent and handleEvent
                // update its counts and follow state.
                PageJumpIn.jumpToFeedDetail(getActivity(), feedListBean, "TYPE_FEED_ITEM");
                currentFeed = feedListBean;
            }
        }
    }

    @Override
    public void onPraiseClick(FeedListBean feedListBean) {
        if (feedListBean != null) {
            PersonalCenterActivity activity = (PersonalCenterActivity)getActivity();
            RequestHashMap paramsMap = new RequestHashMap();
            paramsMap.addParam("feed_id", feedListBean.getId());
            // page_from is added only while the host activity is alive, so for a destroyed
            // activity the event is sent with feed_id alone.
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                if (activity.isOtherUser()) {
                    paramsMap.addParam("page_from", "other_profile");
                } else {
                    paramsMap.addParam("page_from", "my_profile");
                }
            }
            AppTrackUpload.uploadEvent(getActivity(), "digg_post", paramsMap);
            // Category 4 goes to likeArticle; every other category goes to likeFeed with the
            // stored user id.
            if (feedListBean.getCategory() == 4) {
                presenter.likeArticle(feedListBean.getId());
            } else {
                presenter.likeFeed(feedListBean.getId(), Preferences.getUserId());
            }
        }
    }

    @Override
    public void onCommentClick(FeedListBean feedListBean) {
        ((PersonalCenterActivity)getActivity()).setFromVideoDetail(true);
        if (feedListBean != null) {
            // Opens the same detail screen as onFeedClick but with the comment entry type, and
            // remembers the feed for later events.
            PageJumpIn.jumpToFeedDetail(getActivity(), feedListBean, "TYPE_FEED_COMMENT");
            currentFeed = feedListBean;
        }
    }

    @Override
    public void onInteractionStart() {
        ((PersonalCenterActivity)getActivity()).setFromVideoDetail(true);
    }

    @Override
    public void onShareClick(final FeedListBean diffData) {
        if (diffData != null && getActivity() != null) {
            final PersonalCenterActivity activity = (PersonalCenterActivity)getActivity();
            RequestHashMap paramsMap = new RequestHashMap();
            paramsMap.addParam("feed_id", diffData.getId());
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                if (activity.isOtherUser()) {
                    paramsMap.addParam("page_from", "other_profile");
                } else {
                    paramsMap.addParam("page_from", "my_profile");
                }
            }
            AppTrackUpload.uploadEvent(getActivity(), "click_share_button", paramsMap);

            // The third argument is true only when the feed has at least one video.
            dialog = DialogManager.showShareDialog(getActivity(), diffData, (diffData.getVideos() != null && diffData.getVideos().size() > 0), true, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // If the activity has been destroyed, the click returns before any save, share
                    // or dismiss.
                    if (ActivityUtils.isActivityDestroyed(activity)) {
                        return;
                    }

                    int id = v.getId();
                    // Download saves only the first video. It is skipped when the feed has no
                    // videos or the host is not a PersonalCenterActivity.
                    if (id == R.id.rl_download) {
                        if (!ActivityUtils.isActivityDestroyed(getActivity()))
                            if (getActivity() instanceof PersonalCenterActivity) {
                                if (diffData.getVideos() != null && diffData.getVideos().size() > 0) {
                                    ((PersonalCenterActivity)getActivity()).saveVideoFromInfo(diffData.getVideos().get(0));
                                }
                            }
                    } else {
                        // Each share target passes 0 as the last argument, stops playback and
                        // raises the shown share count. Ids not listed here go straight to the
                        // dismiss below.
                        switch (id) {
                            case R.id.rl_share_friend_circle:
                                ShareHelper.share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, diffData, 0);
                                stopVideoPlayback();
                                incrementShareCount(diffData);
                                break;
                            case R.id.rl_share_wechat:
                                ShareHelper.share(activity, SHARE_MEDIA.WEIXIN, diffData, 0);
                                stopVideoPlayback();
                                incrementShareCount(diffData);
                                break;
                            case R.id.rl_share_sina:
                                ShareHelper.share(activity, SHARE_MEDIA.SINA, diffData, 0);
                                stopVideoPlayback();
                                incrementShareCount(diffData);
                                break;
                            case R.id.rl_share_qq:
                                ShareHelper.share(activity, SHARE_MEDIA.QQ, diffData, 0);
                                stopVideoPlayback();
                                incrementShareCount(diffData);
                                break;
                            case R.id.rl_share_qzone:
                                ShareHelper.share(activity, SHARE_MEDIA.QZONE, diffData, 0);
                                stopVideoPlayback();
                                incrementShareCount(diffData);
                                break;
                        }
                    }

                    // Runs after download, after every share target and for unlisted ids alike.
                    dialog.dismiss();

                }
            });
        }
    }

    private void incrementShareCount(FeedListBean diffData) {
        // A non-numeric count is left as it is. A numeric one is raised as a string on the bean
        // itself, for example "12" becomes "13", so the full rebind shows the new value.
        if (StringUtils.isNumeric(diffData.getSharecount())) {
            int count = Integer.valueOf(diffData.getSharecount());
            count += 1;
            diffData.setSharecount(count + "");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCommentPraiseClick(String feedId, String commentId, Boolean isLiked) {
        // Only a like is tracked, with comment_id and page_from. An unlike goes straight to the
        // presenter.
        if (isLiked) {
            PersonalCenterActivity activity = (PersonalCenterActivity)getActivity();
            RequestHashMap paramsMap = new RequestHashMap();
            paramsMap.addParam("comment_id", commentId);
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                if (activity.isOtherUser()) {
                    paramsMap.addParam("page_from", "other_profile");
                } else {
                    paramsMap.addParam("page_from", "my_profile");
                }
            }
            AppTrackUpload.uploadEvent(getActivity(), "digg_comment", paramsMap);
            presenter.likeComment(feedId, commentId);
        } else {
            presenter.unlikeComment(feedId, commentId);
        }
    }

    @Override
    public void onFeedAction(FeedListBean feedListBean) {

        if (feedListBean != null) {
            // Category 4 calls unlikeArticle. Other categories call likeFeedFrom with the stored
            // user id and GlobalParams.imei.
            if (feedListBean.getCategory() == 4) {
                presenter.unlikeArticle(feedListBean.getId());
            } else {
                presenter.likeFeedFrom(feedListBean.getId(), Preferences.getUserId(), GlobalParams.imei);
            }
        }
    }

    @Override
    public void onFeedsRequested(String category) {
        presenter.requestFeed(category);
    }


    public PraiseAdapter getAdapter() {
        return adapter;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent feedCommentEvent) {
        // EventBus delivers this on the main thread. Only an event for currentFeed whose comment
        // count is numeric changes anything, and then the count rises by one, for example "7" to
        // "8".
        if (feedCommentEvent != null && currentFeed != null && currentFeed.getId().equals(feedCommentEvent.getFeedId()) && StringUtils.isNumeric(currentFeed.getCommentcount())) {
            int count = Integer.valueOf(currentFeed.getCommentcount());
            count += 1;
            currentFeed.setCommentcount(count + "");
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPraiseEvent(FeedPraiseEvent feedPraiseEvent) {
        if (feedPraiseEvent != null && currentFeed != null && currentFeed.getId().equals(feedPraiseEvent.getFeedId())) {
            // The liked flag is set even when the like count is not numeric. A numeric count moves
            // by one in the event's direction: for example, "10" becomes "11" on praise or "9" on
            // unpraise.
            if (feedPraiseEvent.isPraise()) {
                currentFeed.setIsLiked(1);
                if (StringUtils.isNumeric(currentFeed.getLikecount())) {
                    int count = Integer.valueOf(currentFeed.getLikecount());
                    count += 1;
                    currentFeed.setLikecount(count + "");
                }
                adapter.notifyDataSetChanged();
            } else {
                currentFeed.setIsLiked(0);
                if (StringUtils.isNumeric(currentFeed.getLikecount())) {
                    int count = Integer.valueOf(currentFeed.getLikecount());
                    count -= 1;
                    currentFeed.setLikecount(count + "");
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);

        if (event != null) {
            // A "TYPE_FALLOW" event carries the feed id in data and the new follow state in value.
            // Only "0" and "1" change the author's follow target; other values, or data that is
            // not a String, leave it unchanged.
            if ("TYPE_FALLOW".equals(event.type)) {
                String fallowFeedId = null;
                Object object = event.data;
                if (object instanceof String) {
                    fallowFeedId = (String)object;
                }
                // No adapter refresh follows, so the row shows the new state only the next time it
                // is bound.
                if (currentFeed != null && currentFeed.getUserInfo() != null && currentFeed.getId().equals(fallowFeedId)) {
                    if ("0".equals(event.value)) {
                        currentFeed.getUserInfo().setCurrentFollowTarget(0);

                    } else if ("1".equals(event.value)) {
                        currentFeed.getUserInfo().setCurrentFollowTarget(1);
                    }

                }

            }
        }


    }


    /**
     * Stops playback when hidden and resumes it when shown.
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView. Each playback helper checks for a null adapter, so an
        // early call does nothing.
        if (!isVisibleToUser) {
            stopVideoPlayback();
        } else {
            resumeVideoPlayback();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only GIF playback is stopped on pause. Video is handled by setUserVisibleHint and
        // stopVideoPlayback.
        stopGifPlayback();
    }

    @Override
    public boolean useLazyLoad() {
        return true;
    }


    public void resumeSelectedFeed() {
        if (adapter != null) {
            // -1 means no video row is playing, so nothing happens. Otherwise the playing row is
            // rebound, stored as currentFeed and opened in the detail screen.
            if (adapter.getPlayLogic().getPlayingPosition() != -1) {
                adapter.notifyItemChanged(adapter.getPlayLogic().getPlayingPosition());
                currentFeed = adapter.getFeedItem(adapter.getPlayLogic().getPlayingPosition());
                PageJumpIn.jumpToFeedDetail(getActivity(), adapter.getFeedItem(adapter.getPlayLogic().getPlayingPosition()), "TYPE_FEED_ITEM");
            }
        }

    }

    public void stopVideoPlayback() {
        if (adapter != null && adapter.getPlayLogic().getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            // The row is rebound while its position is still known. Resetting to -1 first would
            // pass -1 to notifyItemChanged.
            adapter.notifyItemChanged(adapter.getPlayLogic().getPlayingPosition());
            adapter.getPlayLogic().setPlayingPosition(-1);
        }
        // GIFs are stopped even when no video was playing.
        stopGifPlayback();
    }

    public void stopGifPlayback() {
        if (adapter != null) {
            GifAssistPlayer.getInstance().stop();
            // The GIF position lives in the adapter's own field, separate from the play logic's
            // video position. Both use -1 for nothing playing.
            adapter.playingPosition = -1;
        }
    }

    public void resumeVideoPlayback() {
        if (adapter != null && adapter.getPlayLogic() != null) {
            adapter.getPlayLogic().resumePlay();
        }
    }
}
