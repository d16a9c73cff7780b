/*
 * Shows feed search results in a list that plays videos inline, pages through results, and lets
 * the user like, dislike, share, comment on and open the authors of each row. Keywords arrive as
 * TYPE_SEARCH events, and a search runs only while the fragment is visible and only when the
 * keyword differs from lastKeyword. The presenter registers itself through setPresenter and
 * answers through showSearchResult, appendSearchResult and the failure callbacks. playLogic owns
 * the playing row. currentBean keeps the last row acted on, so that comment, like and follow
 * events from other screens update that row.
 */
package com.elnevan.lite.ui.search.all.feed;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.TopicDetailAdapter;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.eventbus.FeedCommentEvent;
import com.elnevan.lite.eventbus.FeedPraiseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseVideoActivity;
import com.elnevan.lite.ui.base.BaseVideoFragment;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ShareHelper;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.video.FeedPlayLogic;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.play.GifAssistPlayer;
import com.elnevan.lite.widget.DialogView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

public class FeedFragment extends BaseVideoFragment implements TopicDetailAdapter.CallBack, FeedSearchContract.ISearchView {
    private RecyclerView recyclerView;
    private TopicDetailAdapter adapter;
    private FeedSearchContract.ISearchPresenter presenter;
    /**
     * Latest non-empty keyword from a TYPE_SEARCH event, or null after an empty one arrives; it is
     * compared with lastKeyword, the keyword last sent to the presenter, to skip repeated
     * searches.
     */
    private String keyword;
    /**
     * Read only by the follow and unfollow event branches, which do nothing while it is null.
     */
    UserInfo userInfo;
    /**
     * Zero-based page sent to loadFeeds as a string. It is reset to 0 for a new search or a login,
     * raised before each load-more request, and lowered again when that request fails.
     */
    private int pageIndex;
    private String lastKeyword;
    /**
     * Mirrors setUserVisibleHint; while false, a new keyword is only stored and its search runs
     * when the fragment becomes visible.
     */
    private boolean userVisible;
    private FeedPlayLogic playLogic;
    private View emptyView;
    private DialogView shareDialog;
    /**
     * Row the user last clicked or opened; the event handlers at the end of the class change this
     * bean when the feed ids match.
     */
    private FeedListBean currentBean;

    @Override
    public boolean isVideoEnabled() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initListeners attaches to the adapter and recyclerView that initViews creates, so
        // initViews has to run first.
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(rootView);
        initPresenter();
        initListeners();
        return rootView;
    }

    void initViews(View rootView) {
        // Inflated without a parent and kept, so it can be handed to the adapter whenever a search
        // returns nothing.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        adapter = new TopicDetailAdapter(null, 1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setCallBack(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Any touch on the list posts TYPE_SEARCH_CLOSE_KEYBOARD. Returning false leaves the touch
        // to the list, so scrolling and clicks still work.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BaseEvent baseEvent = EventFactory.createEvent();
                baseEvent.type = "TYPE_SEARCH_CLOSE_KEYBOARD";
                EventBusUtils.post(baseEvent);
                return false;
            }
        });
        // playLogic shares the list and adapter with this fragment and holds the playing position
        // that pausePlayback, openPlayingItem and the click handlers read and reset.
        playLogic = new FeedPlayLogic(getActivity(), recyclerView, adapter, "tag_search");
    }

    void initPresenter() {
        // The presenter is not kept here. The field is filled only through setPresenter, and the
        // load-more and play-record paths check it for null.
        new FeedSearchPresenter(this);
    }

    void initListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FeedListBean feedListBean = (FeedListBean) FeedFragment.this.adapter.getData().get(position);
                currentBean=feedListBean;
                if (feedListBean != null) {
                    // A category 1 row with at least one video becomes the play position before
                    // the jump.
                    if (feedListBean.getCategory() == 1 && feedListBean.getVideos() != null && feedListBean.getVideos().size() > 0) {
                        playLogic.switchPlayPosition(position);
                    }
                    ((BaseVideoActivity) getActivity()).setPortraitVideo(true);
                    // Category 4 opens the source feed; every other category opens the feed detail
                    // tagged TYPE_FEED_ITEM.
                    if (feedListBean.getCategory() == 4) {
                        PageJumpIn.jumpToSourceFeed(getActivity(), feedListBean);
                    } else {
                        PageJumpIn.jumpToFeedDetail(getActivity(), feedListBean, "TYPE_FEED_ITEM");
                    }
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                final FeedListBean feedListBean = (FeedListBean) FeedFragment.this.adapter.getData().get(position);
                currentBean=feedListBean;
                // The holder is null when the row is not laid out; the click is then ignored,
                // since most branches below redraw views in that holder.
                final BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                if (holder == null) {
                    return;
                }
                if (feedListBean == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.album_layout:
                        // Album click: stores the bean under "feed_bean", makes the row the play
                        // position, starts playback, hides the play counter and play icon, then
                        // records a play for the first video's id.
                        Preferences.putObject("feed_bean", feedListBean);
                        playLogic.switchPlayPosition(position);
                        FeedListBean.VideoInfo videoInfo = feedListBean.getVideos().get(0);
                        // A video that reports zero width or height gets a black container
                        // background.
                        if (videoInfo.getWidth() == 0 || videoInfo.getHeight() == 0) {
                            holder.getView(R.id.layoutContainer).setBackgroundColor(Color.BLACK);
                        }
                        playLogic.playVideoAt(position);
                        holder.getView(R.id.rl_play_counter).setVisibility(View.GONE);
                        holder.getView(R.id.imgPlay).setVisibility(View.GONE);

                        if (presenter != null) {
                            presenter.recordPlay(feedListBean.getVideos().get(0).getId() + "");
                        }
                        break;
                    case R.id.ll_praise:
                        // isPraise is true when the row is not yet liked, so each click toggles.
                        // The row and bean are updated at once, before the presenter request is
                        // made.
                        final boolean isPraise = feedListBean.getIsLiked() == 0;
                        if (isPraise) {
                            ((TextView) holder.getView(R.id.tv_b_praise_count)).setTextColor(getResources().getColor(R.color.color_F25168));
                            ((ImageView) holder.getView(R.id.iv_b_praise_icon)).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.VISIBLE);
                            ((ImageView) holder.getView(R.id.iv_b_praise_icon)).setImageResource(R.mipmap.b_praise_pressed_icon);
                            LottieAnimationView animView = holder.getView(R.id.iv_b_praise_icon_anim);
                            animView.setImageResource(R.drawable.praise_animation_list);
                            AnimationDrawable animationDrawable = (AnimationDrawable) ((LottieAnimationView) holder.getView(R.id.iv_b_praise_icon_anim)).getDrawable();
                            animationDrawable.start();
                            // Liking a disliked row also resets the dislike icon and text color
                            // and clears isUnlike.
                            if (feedListBean.getIsUnlike() == 1) {
                                holder.getView(R.id.iv_b_step_icon).setVisibility(View.VISIBLE);
                                holder.getView(R.id.iv_step_anim).setVisibility(View.INVISIBLE);
                                holder.setImageResource(R.id.iv_b_step_icon, R.mipmap.b_praise_normal_icon);
                                holder.setTextColor(R.id.tv_b_step_count, ContextCompat.getColor(getContext(), R.color.color_333333));
                                feedListBean.setIsUnlike(0);
                            }
                        } else {
                            holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_b_praise_icon).setVisibility(View.VISIBLE);
                            ((TextView) holder.getView(R.id.tv_b_praise_count)).setTextColor(getResources().getColor(R.color.color_333333));
                            ((ImageView) holder.getView(R.id.iv_b_praise_icon)).setImageResource(R.mipmap.b_praise_normal_icon);
                        }
                        feedListBean.setIsLiked(isPraise ? 1 : 0);
                        // Worked example: a count of "12" becomes "13" on like and "11" on unlike,
                        // then is shown through NumberUtils.formatCount.
                        feedListBean.setLikecount(isPraise ? String.valueOf(Integer.parseInt(feedListBean.getLikecount()) + 1) : String.valueOf(Integer.parseInt(feedListBean.getLikecount()) - 1));
                        ((TextView) holder.getView(R.id.tv_b_praise_count)).setText(NumberUtils.formatCount(feedListBean.getLikecount()));
                        if (isPraise) {
                            presenter.praiseFeed(feedListBean.getId(), Preferences.getUserId());
                        } else {
                            // Cancelling a like sends the user id and the device id as well as the
                            // feed id.
                            presenter.cancelPraiseFeed(feedListBean.getId(), Preferences.getUserId(), GlobalParams.deviceId);
                        }
                        break;
                    case R.id.ll_comment:
                        // For a category 1 row with a video, the row becomes the play position
                        // whatever the player state, and then the detail page opens tagged
                        // TYPE_FEED_COMMENT.
                        if (feedListBean.getCategory() == 1 && feedListBean.getVideos() != null && feedListBean.getVideos().size() > 0) {
                            if (AssistPlayer.getInstance().getState() != 0 && AssistPlayer.getInstance().getState() != 5) {
                                playLogic.switchPlayPosition(position);
                            } else {
                                playLogic.switchPlayPosition(position);
                            }
                        }
                        ((BaseVideoActivity) getActivity()).setPortraitVideo(true);
                        PageJumpIn.jumpToFeedDetail(getActivity(), feedListBean, "TYPE_FEED_COMMENT");
                        break;
                    case R.id.ll_step:
                        // Dislike toggles only the row and the bean, with no presenter call.
                        // Disliking a liked row also drops the like, for example a like count of
                        // "5" becomes "4".
                        if (feedListBean.getIsUnlike() == 0) {
                            holder.getView(R.id.iv_b_step_icon).setVisibility(View.INVISIBLE);
                            holder.setImageResource(R.id.iv_b_step_icon, R.mipmap.b_praise_pressed_icon);
                            holder.setTextColor(R.id.tv_b_step_count, ContextCompat.getColor(getContext(), R.color.color_F25168));
                            holder.getView(R.id.iv_step_anim).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_step_anim, R.drawable.praise_animation_list);
                            AnimationDrawable animationDrawableStep = (AnimationDrawable) ((LottieAnimationView) holder.getView(R.id.iv_step_anim)).getDrawable();
                            animationDrawableStep.start();
                            if (feedListBean.getIsLiked() == 1) {
                                feedListBean.setIsLiked(0);
                                feedListBean.setLikecount(String.valueOf(Integer.parseInt(feedListBean.getLikecount()) - 1));
                                holder.setText(R.id.tv_b_praise_count, NumberUtils.formatCount(feedListBean.getLikecount()));
                                holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.INVISIBLE);
                                holder.getView(R.id.iv_b_praise_icon).setVisibility(View.VISIBLE);
                                holder.setImageResource(R.id.iv_b_praise_icon, R.mipmap.b_praise_normal_icon);
                                holder.setTextColor(R.id.tv_b_praise_count, ContextCompat.getColor(getContext(), R.color.color_333333));
                            }
                            feedListBean.setIsUnlike(1);
                            ToastUtils.showToast("踩");
                        } else {
                            holder.getView(R.id.iv_b_step_icon).setVisibility(View.VISIBLE);
                            holder.getView(R.id.iv_step_anim).setVisibility(View.INVISIBLE);
                            holder.setImageResource(R.id.iv_b_step_icon, R.mipmap.b_praise_normal_icon);
                            holder.setTextColor(R.id.tv_b_step_count, ContextCompat.getColor(getContext(), R.color.color_333333));
                            feedListBean.setIsUnlike(0);
                            ToastUtils.showToast("取消踩");
                        }
                        break;
                    case R.id.ll_chains_praise:
                        // Chain-like uses its own icon, animation and count views but follows the
                        // same toggle and count rule as ll_praise, sending praiseChainFeed or
                        // cancelChainPraise.
                        boolean isPraise2 = feedListBean.getIsLiked() == 0;
                        if (isPraise2) {
                            ((TextView) holder.getView(R.id.tv_chains_praise_count)).setTextColor(getResources().getColor(R.color.color_F25168));
                            holder.getView(R.id.iv_chains_praise).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_AnimationView).setVisibility(View.VISIBLE);
                            ((ImageView) holder.getView(R.id.iv_chains_praise)).setImageResource(R.mipmap.b_praise_pressed_icon);
                            ((ImageView) holder.getView(R.id.iv_AnimationView)).setImageResource(R.drawable.praise_animation_list);
                            AnimationDrawable commentAni = (AnimationDrawable) ((ImageView) holder.getView(R.id.iv_AnimationView)).getDrawable();
                            commentAni.start();
                            ((ImageView) holder.getView(R.id.iv_AnimationView)).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.getView(R.id.iv_AnimationView).setVisibility(View.INVISIBLE);
                                    holder.getView(R.id.iv_chains_praise).setVisibility(View.VISIBLE);
                                }
                            }, 480);
                        } else {
                            ((TextView) holder.getView(R.id.tv_chains_praise_count)).setTextColor(getResources().getColor(R.color.color_333333));
                            ((ImageView) holder.getView(R.id.iv_chains_praise)).setImageResource(R.mipmap.b_praise_normal_icon);
                        }
                        feedListBean.setIsLiked(isPraise2 ? 1 : 0);
                        feedListBean.setLikecount(isPraise2 ? String.valueOf(Integer.parseInt(feedListBean.getLikecount()) + 1) : String.valueOf(Integer.parseInt(feedListBean.getLikecount()) - 1));
                        ((TextView) holder.getView(R.id.tv_chains_praise_count)).setText(NumberUtils.formatCount(feedListBean.getLikecount()));
                        if (isPraise2) {
                            presenter.praiseChainFeed(feedListBean.getId());
                        } else {
                            presenter.cancelChainPraise(feedListBean.getId());
                        }
                        break;
                    case R.id.ll_share:
                        showShareDialog(feedListBean);
                        break;
                    // Before leaving for a profile, a playing video is stopped, its row redrawn
                    // and the play position cleared. Anonymous feeds show a tip instead of opening
                    // the profile.
                    case R.id.tv_user_nickname://昵称
                    case R.id.iv_user_icon://头像
                        if (feedListBean.getUserInfo() != null) {
                            if (FeedFragment.this.playLogic.getPlayingPosition() != -1) {
                                AssistPlayer.getInstance().stop();
                                FeedFragment.this.adapter.notifyItemChanged(FeedFragment.this.playLogic.getPlayingPosition());
                                FeedFragment.this.playLogic.switchPlayPosition(-1);
                            }
                            if (feedListBean.getIsAnonymous() == 1) {
                                ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                            } else {
                                PageJumpIn.jumpToPersonalCenter(getActivity(), feedListBean.getUserInfo());
                            }
                        }
                        break;
                    case R.id.tv_chains_user_nickname://链主昵称
                    case R.id.iv_chains_user_icon://链主头像
                        // Chain-owner clicks open the profile without the anonymous check made for
                        // the author.
                        if (feedListBean.getUserInfo() != null) {
                            if (FeedFragment.this.playLogic.getPlayingPosition() != -1) {
                                AssistPlayer.getInstance().stop();
                                FeedFragment.this.adapter.notifyItemChanged(FeedFragment.this.playLogic.getPlayingPosition());
                                FeedFragment.this.playLogic.switchPlayPosition(-1);
                            }
                            PageJumpIn.jumpToPersonalCenter(getActivity(), feedListBean.getUserInfo());
                        }
                        break;
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (presenter != null) {
                    // The page number goes up before the request, so after the first page (0) the
                    // first load-more asks for "1"; showLoadMoreFailed takes it back down.
                    ++pageIndex;
                    presenter.loadFeeds(keyword, "" + pageIndex);
                }
            }
        }, recyclerView);
    }

    private void showShareDialog(final FeedListBean feedBean) {
        if (feedBean != null) {
            // The third argument is true when the feed has at least one video. Every share target
            // shares the feed, pauses playback, bumps the share count and closes the dialog.
            shareDialog = DialogManager.showShareDialog(getActivity(), feedBean, feedBean.getVideos() != null && feedBean.getVideos().size() > 0, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.rl_download:
                            shareDialog.dismiss();
                            // The download uses the first video and runs only while the activity
                            // is alive.
                            if (!ActivityUtils.isActivityDestroyed(getActivity())) {
                                if (feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                                    ((BaseVideoActivity) getActivity()).downloadVideo(feedBean.getVideos().get(0));
                                }
                            }
                            break;
                        case R.id.rl_share_wechat:
                            ShareHelper.share(getActivity(), SHARE_MEDIA.WEIXIN, feedBean, 0);
                            pausePlayback();
                            increaseShareCount(feedBean);
                            shareDialog.dismiss();
                            break;
                        case R.id.rl_share_friend_circle:
                            ShareHelper.share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, feedBean, 0);
                            pausePlayback();
                            increaseShareCount(feedBean);
                            shareDialog.dismiss();
                            break;
                        case R.id.rl_share_qq:
                            ShareHelper.share(getActivity(), SHARE_MEDIA.QQ, feedBean, 0);
                            pausePlayback();
                            increaseShareCount(feedBean);
                            shareDialog.dismiss();
                            break;
                        case R.id.rl_share_qzone:
                            ShareHelper.share(getActivity(), SHARE_MEDIA.QZONE, feedBean, 0);
                            pausePlayback();
                            increaseShareCount(feedBean);
                            shareDialog.dismiss();
                            break;
                        case R.id.rl_share_sina:
                            ShareHelper.share(getActivity(), SHARE_MEDIA.SINA, feedBean, 0);
                            pausePlayback();
                            increaseShareCount(feedBean);
                            shareDialog.dismiss();
                            break;
                        default:
                            shareDialog.dismiss();
                            break;
                    }
                }
            });
        }
    }

    private void increaseShareCount(FeedListBean feedListBean) {
        // Only a numeric count is raised, for example "7" becomes "8". A full redraw follows
        // because the row position is not known here.
        if (StringUtils.isNumeric(feedListBean.getSharecount())) {
            feedListBean.setSharecount("" + (Integer.valueOf(feedListBean.getSharecount()) + 1));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPresenter(FeedSearchContract.ISearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSearchResult(List<FeedListBean> dataList) {
        // Results are dropped once the activity is destroyed. Playback is paused first because the
        // rows are about to be replaced.
        if (ActivityUtils.isActivityDestroyed(getActivity())) {
            return;
        }
        pausePlayback();
        if (dataList != null && dataList.size() > 0) {
            adapter.setNewData(dataList);
            // A first page with fewer than 20 items, for example 12, is taken as the whole result,
            // and loadMoreEnd(true) ends paging.
            if (dataList.size() < 20) {
                adapter.loadMoreEnd(true);
            }
        } else {
            // No results: clear the list and show the empty view.
            adapter.setNewData(null);
            adapter.setEmptyView(emptyView);
        }
        // Autoplay is posted 100 ms later, after the new rows have had a chance to lay out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                autoPlayVideo();
            }
        }, 100);
        // If the keyword was cleared while the request ran, the list is emptied and the empty
        // view's children are removed, so neither results nor the empty message show.
        if (TextUtils.isEmpty(keyword)) {
            adapter.setNewData(null);
            if(adapter.getEmptyView()!=null){
                ((FrameLayout)adapter.getEmptyView()).removeAllViews();
            }
        }
    }

    @Override
    public void appendSearchResult(List<FeedListBean> dataList) {
        // A non-empty page is appended and paging can go on; an empty or null page ends paging.
        if (dataList != null && dataList.size() > 0) {
            adapter.addData(dataList);
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd(true);
        }
    }

    @Override
    public void showNetworkError() {
        // Forget the last keyword so that submitting it again searches anew.
        lastKeyword = null;
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void showLoadMoreFailed() {
        // Going back one page lets the retry ask for the same page again; the index never drops
        // below 0.
        if (pageIndex > 0) {
            --pageIndex;
        }
        adapter.loadMoreFail();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hidden: stop playback. Visible: search if the keyword changed, then autoplay a visible
        // video.
        if (!isVisibleToUser) {
            userVisible = false;
            pausePlayback();
        } else {
            userVisible = true;
            searchIfKeywordChanged();
            autoPlayVideo();
        }
    }

    @Override
    public void handleEvent(BaseEvent baseEvent) {
        super.handleEvent(baseEvent);
        // A non-empty keyword is stored, and searched for at once only if visible. An empty or
        // null keyword clears both keywords and the list, so the next non-empty keyword always
        // searches.
        if (baseEvent != null && baseEvent.type.equals("TYPE_SEARCH")) {
            if (!TextUtils.isEmpty((String) baseEvent.data)) {
                keyword = (String) baseEvent.data;
                if (userVisible) {
                    searchIfKeywordChanged();
                }
            } else {
                keyword = null;
                lastKeyword = null;

                adapter.setNewData(null);
                if(adapter.getEmptyView()!=null){
                    ((FrameLayout)adapter.getEmptyView()).removeAllViews();
                }
            }
        } else if (baseEvent != null && "TYPE_LOGIN_SUCCESS".equals(baseEvent.type)) {
            // After login, page 0 reloads with the current keyword whatever the visibility or
            // lastKeyword.
            adapter.setNewData(null);
            pageIndex = 0;
            presenter.loadFeeds(keyword, "" + pageIndex);
        } else if (baseEvent != null && "TYPE_ATTENTION_SUCCESS".equals(baseEvent.type)) {
            //关注事件
            if (userInfo != null && userInfo.getId() != null && userInfo.getId().equals(baseEvent.data)) {
                userInfo.setCurrentFollowTarget(1);
                adapter.notifyDataSetChanged();
            }
        } else if (baseEvent != null && "TYPE_CANCEL_ATTENTION_SUCCESS".equals(baseEvent.type)) {
            //取消关注事件
            if (userInfo != null && userInfo.getId() != null && userInfo.getId().equals(baseEvent.data)) {
                userInfo.setCurrentFollowTarget(0);
                adapter.notifyDataSetChanged();
            }
        } else if (baseEvent != null && "TYPE_FALLOW".equals(baseEvent.type)) {
            String feedId = null;
            // The feed id is read only when data is a String. Values other than "0" or
            // "1" leave the follow state unchanged.
            if(baseEvent.data instanceof String)
                feedId = (String)baseEvent.data;
            // Applied only when the event's feed id matches currentBean and that bean has user
            // info.
            if (currentBean != null && currentBean.getUserInfo()!=null && currentBean.getId().equals(feedId)) {
                if ("0".equals(baseEvent.value)) {
                    currentBean.getUserInfo().setCurrentFollowTarget(0);
                }else if("1".equals(baseEvent.value)){
                    currentBean.getUserInfo().setCurrentFollowTarget(1);
                }
            }
        }
    }

    void searchIfKeywordChanged() {
        // Example: with lastKeyword "cat", a keyword of "cat" does nothing, while "dog" sets
        // lastKeyword to "dog" and loads page 0. An empty keyword never searches, and clearing
        // lastKeyword (network error, empty search) lets the same keyword search again.
        if (!TextUtils.isEmpty(lastKeyword) && lastKeyword.equals(keyword)) {
            return;
        }
        if (!TextUtils.isEmpty(keyword)) {
            lastKeyword = keyword;
            pageIndex = 0;
            presenter.loadFeeds(keyword, "" + pageIndex);
        }
    }

    @Override
    public void onSearchFinished() {

    }

    public void openPlayingItem() {
        // Redraws the playing row, remembers it as currentBean so that returning events can update
        // it, and opens its detail page.
        if (adapter != null && playLogic.getPlayingPosition() != -1) {
            adapter.notifyItemChanged(playLogic.getPlayingPosition());
           currentBean = (FeedListBean) adapter.getItem(playLogic.getPlayingPosition());
            PageJumpIn.jumpToFeedDetail(getActivity(), (FeedListBean) adapter.getItem(playLogic.getPlayingPosition()), "TYPE_FEED_ITEM");
        }
    }

    public void pausePlayback() {
        // The row is redrawn while its position is still known, and only then is the position set
        // to -1. GIF playback is stopped in every case.
        if (adapter != null && playLogic.getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            adapter.notifyItemChanged(playLogic.getPlayingPosition());
            playLogic.switchPlayPosition(-1);
        }
        stopGifPlay();
    }

    @Override
    public void stopGifPlay() {
        if (adapter != null) {
            // Stops the shared GIF player and clears the adapter's selected row to -1.
            GifAssistPlayer.getInstance().stop();
            adapter.selectedPosition = -1;
        }
    }

    @Override
    public void resumePlayer() {
        playLogic.resumePlayAtPosition();
    }

    @Override
    public void autoPlayVideo() {
        // Skipped once the activity is destroyed or before initViews has created the adapter and
        // playLogic.
        if (!ActivityUtils.isActivityDestroyed(getActivity())) {
            if (adapter != null && playLogic != null) {
                playLogic.autoPlayVisibleVideo();
            }
        }
    }

    @Override
    public void onItemAction(int itemIndex) {
        if (playLogic != null) {
            playLogic.switchPlayPosition(itemIndex);
            ((BaseVideoActivity) getActivity()).setPortraitVideo(true);
        }
    }

    @Override
    public void onTopicAction(String userId, String followId, Boolean follow) {
        // true sends a follow request for the two ids; false sends an unfollow.
        if (follow) {
            presenter.attentionUser(userId, followId);
        } else {
            presenter.cancelAttentionUser(userId, followId);
        }
    }


    /**
     * 评论反馈
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent event) {
        // After a comment on currentBean's feed, a numeric comment count rises by one, for example
        // "3" becomes "4", and the list is redrawn.
        if (event != null&&currentBean!=null){
           if(currentBean.getId().equals(event.getFeedId())){
             if(StringUtils.isNumeric(currentBean.getCommentcount())){
                 int commentCount = Integer.valueOf(currentBean.getCommentcount()) + 1;
                 currentBean.setCommentcount(commentCount + "");
                 adapter.notifyDataSetChanged();
             }
           }
        }
    }

    /**
     * 赞事件反馈
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPraiseEvent(FeedPraiseEvent event) {
        if (event != null&&currentBean!=null){
            if(currentBean.getId().equals(event.getFeedId())){
               // A like sets isLiked and raises a numeric count ("9" to "10"); if the row was
               // disliked, isUnlike is cleared and a numeric dislike count drops by one.
               if(event.isPraise()){
                   currentBean.setIsLiked(1);
                   if(StringUtils.isNumeric(currentBean.getLikecount())){
                       long likeCount = Long.valueOf(currentBean.getLikecount()) + 1;
                       currentBean.setLikecount(likeCount + "");
                   }
                   if(currentBean.getIsUnlike() == 1){
                       currentBean.setIsUnlike(0);
                       if(StringUtils.isNumeric(currentBean.getUnlikecount())){
                           long unlikeCount = Long.valueOf(currentBean.getUnlikecount()) - 1;
                           currentBean.setUnlikecount(unlikeCount + "");
                       }
                   }
                   adapter.notifyDataSetChanged();
               }else {
                   // An unlike clears isLiked and lowers a numeric like count, for example "10"
                   // becomes "9".
                   currentBean.setIsLiked(0);
                   if(StringUtils.isNumeric(currentBean.getLikecount())){
                       int likeCount = Integer.valueOf(currentBean.getLikecount()) - 1;
                       currentBean.setLikecount(likeCount + "");
                   }
                   adapter.notifyDataSetChanged();
               }
            }
        }
    }
}
