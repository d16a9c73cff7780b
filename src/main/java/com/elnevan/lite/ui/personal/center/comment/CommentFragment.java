/*
 * Shows the profile's comment list in a RecyclerView and keeps it in step with the server through
 * CommentPresenter. onCreateView builds the views and adapter, then loadComments creates the
 * presenter, which registers itself through setPresenter, and requests page 0. showComments
 * appends the returned rows, toggles the empty view and pushes the totals to the host
 * PersonalCenterActivity; scrolling to the end asks for the next page. Adapter callbacks route
 * delete and like actions to the presenter and open a feed on row click. An event-bus subscriber
 * raises the comment count of the feed last opened.
 */
package com.elnevan.lite.ui.personal.center.comment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.CommentMsgBean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.eventbus.FeedCommentEvent;
import com.elnevan.lite.network.RequestHashMap;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseFragment;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.FeedCommentBurialPointUtils;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ProgressBarUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.refreshrv.OnRcvScrollListener;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment implements CommentCallBack, CommentContract.ICommentView {
    private RecyclerView recyclerView;
    private LinearLayout loadingLayout;
    private ProgressBar loadingBar;
    private View emptyView;
    private CommentAdapter adapter;
    private CommentContract.ICommentPresenter presenter;
    private List<CommentMsgBean.DataBean> comments = new ArrayList<>();
    private PersonalCenterActivity activity;
    /**
     * Zero-based index of the last page loaded, sent as a string; load-more asks for the one after it.
     */
    private int page = 0;
    /**
     * Index of the most recent load-more request; showComments copies it into page only when that
     * request returns rows.
     */
    private int requestedPage = 0;
    /**
     * Server total from the last showComments, lowered locally by one per delete so the host's
     * header moves without a reload.
     */
    private int totalCount;
    /**
     * Feed last opened from a row; onDynamicEvent matches incoming events against its id.
     */
    private FeedListBean feed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_comment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_personal_comment);
        emptyView = view.findViewById(R.id.no_data);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tv_empty_notice = (TextView) view.findViewById(R.id.tv_empty_notice);
        iv_icon.setImageResource(R.mipmap.no_content_icon);
        tv_empty_notice.setText(StringUtils.getString(R.string.no_content));
        // The host must be a PersonalCenterActivity, otherwise this cast throws.
        activity = (PersonalCenterActivity) getActivity();
        // The else branch runs only when the activity is alive and no network is reported, and it
        // swaps in the no-network icon and text. Otherwise the empty view is shown up front only
        // when the network is up, no user info is stored and the profile is the user's own.
        if (ActivityUtils.isActivityDestroyed(activity) || NetworkUtils.isNetworkAvailable(activity)) {
            if (NetworkUtils.isNetworkAvailable(getActivity()) && Preferences.getUserInfo() == null && !activity.isOtherUser())
                emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            iv_icon.setImageResource(R.mipmap.no_network_icon);
            tv_empty_notice.setText(StringUtils.getString(R.string.no_network));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        loadingBar = (ProgressBar) view.findViewById(R.id.id_loading);
        ProgressBarUtils.setProgressColor(getActivity(), R.color.color_FFDD00, loadingBar);

        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        recyclerView.addOnScrollListener(scrollListener);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Matches the 200 ms removal animation to rows taken out by decrementCount on delete.
        itemAnimator.setRemoveDuration(200);
        recyclerView.setItemAnimator(itemAnimator);
        // The adapter shares the comments list, so showComments only needs addAll plus
        // notifyDataSetChanged to refresh it.
        adapter = new CommentAdapter(getActivity(), comments, activity.isOtherUser());
        recyclerView.setAdapter(adapter);
        adapter.setCallBack(this);
        new FeedCommentBurialPointUtils(getContext(), recyclerView, adapter);
        // Creates the presenter that the scroll listener and adapter callbacks call, so those
        // paths rely on this having run first.
        loadComments();
        return view;
    }

    /**
     * Builds a fresh presenter on each call and asks for 20 rows of the current page, sending ""
     * as the user id when the host has no user info.
     */
    private void loadComments() {
        // The presenter registers itself through setPresenter
        new CommentPresenter(this);
        if (activity != null)
            presenter.loadComments(activity.getUserInfo()==null ? "":activity.getUserInfo().getId(), "20", page + "");
    }

    @Override
    public void setPresenter(CommentContract.ICommentPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Worked paging: page 0 loads, a scroll sets requestedPage to 1, and rows arriving set page to
     * 1, so the next scroll asks for 2. If page 1 returns no rows, page stays 0 and the next
     * scroll asks for 1 again.
     */
    @Override
    public void showComments(CommentMsgBean commentBean) {
        // A result arriving after the fragment is detached is dropped.
        if (getActivity() == null) return;
        if (commentBean != null) {
            totalCount = commentBean.getTotalCount();
            if (commentBean.getData() != null && commentBean.getData().size()>0) {
                comments.addAll(commentBean.getData());
                page = requestedPage;
                adapter.notifyDataSetChanged();
            }
            // The empty view follows the rows actually held, not totalCount.
            if (comments == null || comments.size() == 0) emptyView.setVisibility(View.VISIBLE);
            else emptyView.setVisibility(View.GONE);
            if (activity != null) {
                // The host receives the server's total, not the number of rows loaded so far.
                activity.onPageStateChanged(1, commentBean.getTotalCount());
                CommentMsgBean.OtherData otherData = commentBean.getOhterData();
                if (otherData!=null) {
                    activity.updateInteractionCounts(otherData.getBeLikedCount(), otherData.getExcellentCommentCount(),
                            otherData.getFeedInteractCount(), otherData.getCommentInteractCount());
                }
            }
        }
    }

    /**
     * A field initializer, so the listener exists before onCreateView attaches it.
     */
    OnRcvScrollListener scrollListener = new OnRcvScrollListener() {
        @Override
        public void onLoadMore(int newState, int lastVisibleItem) {
            if (activity != null) {
                // The page index advances only when that page's rows arrive, so a failed request
                // is asked for again on the next scroll.
                requestedPage = page + 1;
                // Load-more uses the same page size and user-id fallback as the first load.
                presenter.loadComments(activity.getUserInfo()==null ? "":activity.getUserInfo().getId(), "20", requestedPage + "");

            }
        }
    };

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Without a live activity and network, only a toast is shown and neither the count nor the
     * list changes.
     */
    @Override
    public void onDelete(String objId, String commentId) {
        if (ActivityUtils.isActivityDestroyed(getActivity()) || !NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(StringUtils.getString(R.string.network_error));
            return;
        }
        // The row and the count change before the server answers; onDeleteSuccess adds nothing
        // afterwards.
        decrementCount();
        presenter.deleteComment(objId, commentId);
    }

    /**
     * For example, a total of 5 becomes 4 and is sent to the host as onPageStateChanged(1, 4).
     */
    private void decrementCount() {
        PersonalCenterActivity activity = (PersonalCenterActivity) getActivity();
        if (activity != null) {
            totalCount--;
            activity.onPageStateChanged(1, totalCount);
        }
        if (adapter != null)
            adapter.removeSelectedItem();
    }

    @Override
    public void onDeleteSuccess() {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Marks the host as coming from the detail page and stores the feed so that onDynamicEvent can
     * recognise events for it.
     */
    @Override
    public void onItemClick(FeedListBean feed) {
        if (feed == null) return;
        ((PersonalCenterActivity)getActivity()).setFromVideoDetail(true);
        PageJumpIn.jumpToFeedDetail(getActivity(), feed, "TYPE_FEED_ITEM");
        this.feed = feed;
    }

    /**
     * Reports more pages regardless of totalCount.
     */
    public boolean hasMore() {
        return true;
    }

    /**
     * Sends a "digg_comment" tracking event before the like request; the like is sent even when
     * the activity is destroyed.
     */
    @Override
    public void onPraise(CommentMsgBean.DataBean commentItem) {
        if (commentItem != null) {
            PersonalCenterActivity activity = (PersonalCenterActivity) getActivity();
            RequestHashMap map = new RequestHashMap();
            map.addParam("comment_id", commentItem.getId());
            // The else belongs to the inner if, so page_from is omitted entirely when the activity
            // is destroyed.
            if (!ActivityUtils.isActivityDestroyed(activity))
                if (!activity.isOtherUser())
                    map.addParam("page_from", "my_profile");
                else map.addParam("page_from", "other_profile");
            AppTrackUpload.uploadEvent(getActivity(), "digg_comment", map);

            presenter.likeComment(commentItem.getObjid(), commentItem.getId());
        }
    }

    @Override
    public void onCancelPraise(CommentMsgBean.DataBean commentItem) {
        if (commentItem != null) {
            presenter.cancelLikeComment(commentItem.getObjid(), commentItem.getId());
        }
    }

    /**
     * Runs on the main thread and acts only on events for the feed last opened through onItemClick.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent event) {
        // For example, a stored count of "7" becomes "8" and the whole list is redrawn; an empty
        // count is left alone.
        if (event != null && feed!=null && feed.getId().equals(event.getFeedId())) {
            if (StringUtils.isNotEmpty(feed.getCommentcount())) {
                int commentCount = Integer.valueOf(feed.getCommentcount()) + 1;
                feed.setCommentcount(commentCount + "");
                adapter.notifyDataSetChanged();
            }
        }
    }
}
