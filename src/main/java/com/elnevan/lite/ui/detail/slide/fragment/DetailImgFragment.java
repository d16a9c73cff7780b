/*
 * Shows the detail page for a picture-and-text post: a header added to the inherited comment
 * adapter holds the hot or featured tag, the author row, the topic-prefixed text and an image
 * grid. A second author bar at the top of the page appears once the list has scrolled more than
 * 48dp. initView finds the views and then calls increaseShareCount, which fills the header and the
 * top bar from feedBean. The profile, report and follow clicks read that same feedBean. Lifecycle
 * and permission overrides hand off to the base class, and three getters give it the ad views.
 */
package com.elnevan.lite.ui.detail.slide.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FeedImageAdapter;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskViewDelegate;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.GlideCircleTransform;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StatusBarUtil;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.TimeUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.DialogView;
import com.elnevan.lite.widget.SlantedTextView;
import com.lechuan.midunovel.view.FoxStreamerView;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * 帖子详情 - 图文
 */
public class DetailImgFragment extends DetailBaseFragment {

    private LinearLayout topLayout;

    private SlantedTextView feedTag;
    private FrameLayout adContainer;
    private FoxStreamerView streamerView;
    private View adLine;
    private ImageView verifyIcon, avatar;

    private ImageView topAvatar;
    private TextView nickname, timeText, followButton;
    private TextView topNickname, topFollow, topTime;
    private View topVerifyIcon;
    private TextView contentText;
    private RecyclerView imageList;
    private LinearLayout reportLayout;
    private View topUserLayout;
    /**
     * Set in onPause and cleared in onResume once the image grid has been redrawn, so the grid
     * refreshes after the page comes back into view.
     */
    private boolean needsRefresh = false;
    /**
     * Kept in a field so the option listener created in onClick can dismiss the same dialog it
     * belongs to.
     */
    private DialogView reportDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView uses the inherited commentAdapter and recyclerView, so it has to run after the
        // base class has built the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        return view;
    }

    void initView(View rootView) {
        topLayout = rootView.findViewById(R.id.llTop);
        // On API 23 and above the top bar is padded down by the status bar height so its content
        // is not drawn under the status bar.
        if (Build.VERSION.SDK_INT >= 23) {
            topLayout.setPadding(0, StatusBarUtil.getStatusBarHeight((Context) getActivity()), 0, 0);
        }

        View header = LayoutInflater.from(getContext()).inflate(R.layout.detail_img_header_item, null);
        // As a header, this layout scrolls with the comments as their first item instead of
        // staying fixed above them.
        commentAdapter.addHeaderView(header);

        feedTag = header.findViewById(R.id.feed_tag);
        adContainer = header.findViewById(R.id.ad_container);
        adLine = header.findViewById(R.id.ad_line);
        streamerView = header.findViewById(R.id.TMBrView);

        verifyIcon = header.findViewById(R.id.iv_v_icon);
        verifyIcon.setOnClickListener(this);
        avatar = header.findViewById(R.id.iv_user_icon);
        timeText = header.findViewById(R.id.tv_time);
        followButton = header.findViewById(R.id.tvFollow);
        followButton.setOnClickListener(this);
        nickname = header.findViewById(R.id.tv_user_nickname);
        nickname.setOnClickListener(this);

        reportLayout = (LinearLayout) rootView.findViewById(R.id.ll_report);
        reportLayout.setOnClickListener(this);
        contentText = header.findViewById(R.id.tv_content);
        imageList = header.findViewById(R.id.gv_image);
        // Turning off nested scrolling leaves scroll gestures to the outer comment list, so the
        // grid does not take them.
        imageList.setNestedScrollingEnabled(false);

        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        topUserLayout = rootView.findViewById(R.id.rl_user_top);
        topAvatar = rootView.findViewById(R.id.iv_user_icon_top);
        topNickname = rootView.findViewById(R.id.tv_user_nickname_top);
        topVerifyIcon = rootView.findViewById(R.id.iv_v_icon_top);
        topTime = rootView.findViewById(R.id.tv_time_top);
        topFollow = rootView.findViewById(R.id.tv_follow_top);
        topFollow.setOnClickListener(this);
        topNickname.setOnClickListener(this);
        topAvatar.setOnClickListener(this);

        // Fills the header and the top bar from feedBean; if feedBean is null it returns at once
        // and the views keep their layout defaults.
        increaseShareCount(feedBean);

        // 滚动超过 48dp 时显示顶部用户栏
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Adds up every vertical delta since the listener was attached, so the value tracks
            // the net offset from the top rather than the last step.
            int scrolledDistance = 0;
            int scrollThreshold = ScreenUtils.dp2px(getContext(), 48);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledDistance += dy;
                // Uses the absolute offset: for example, with a 144px threshold, scrolling down
                // 150px shows the bar, and scrolling back up 10px (net 140) hides it again.
                topUserLayout.setVisibility(Math.abs(scrolledDistance) > scrollThreshold ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class gets every click first; this switch then handles only the ids this page
        // owns.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.iv_user_icon:
            case R.id.tv_user_nickname:
            case R.id.iv_user_icon_top:
            case R.id.tv_user_nickname_top:
                if (feedBean == null) return;
                if (feedBean.getUserInfo() != null) {
                    // An anonymous post (flag 1) shows a toast instead of opening the author's
                    // profile.
                    if (1 == feedBean.getIsAnonymous()) {
                        //匿名用户，不跳转个人中心
                        ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                        return;
                    }
                    PageJumpIn.jumpToPersonalCenter(getContext(), feedBean.getUserInfo());
                }
                break;
            case R.id.ll_report:
                // A logged-in user cannot report their own post; the check needs a stored user, a
                // post and an author, and it compares the stored user id with the author id.
                if (Preferences.getUserInfo() != null
                        && feedBean != null
                        && feedBean.getUserInfo() != null
                        && Preferences.getUserId().equals(feedBean.getUserInfo().getId())) {
                    ToastUtils.showToast("不可举报自己的发帖");
                    return;
                }
                // The text of the tapped option is sent as the report reason, so the dialog's
                // option views must be TextViews.
                reportDialog = DialogManager.showReportOptionsDialog(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reportDialog.dismiss();
                        if (feedBean != null) {
                            presenter.reportFeed(feedBean.getId(), Preferences.getUserId(), ((TextView) view).getText().toString());
                        }

                    }
                });
                break;
            case R.id.tvFollow:
            case R.id.tv_follow_top:
                // Login is checked before network, and both checks end the click before any follow
                // state changes.
                if (Preferences.getUserInfo() == null) {
                    PageJumpIn.jumpToLogin(getActivity());
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                    return;
                }
                // The state flips locally before the request is sent: 1 becomes 0 and the follow
                // is cancelled; any other value becomes 1 and a follow is requested.
                if (feedBean.getUserInfo().getCurrentFollowTarget() == 1) {
                    feedBean.getUserInfo().setCurrentFollowTarget(0);
                    presenter.cancelAttentionUser(feedBean.getId(), feedBean.getUserInfo().getId());
                } else {
                    feedBean.getUserInfo().setCurrentFollowTarget(1);
                    presenter.attentionUser(feedBean.getId(), feedBean.getUserInfo().getId());
                }
                // Redraws both follow buttons from the value just set, without waiting for the
                // request to finish.
                updateFollowState(feedBean.getUserInfo());
                // Other screens learn of the change through this event: data carries the feed
                // id and value carries the new state, 0 or 1. Receivers must match the type
                // string exactly as spelled.
                BaseEvent event = EventFactory.createEvent();
                event.type = "TYPE_FALLOW";
                event.data = feedBean.getId() + "";
                event.value = feedBean.getUserInfo().getCurrentFollowTarget() + "";
                EventBusUtils.post(event);
                break;
            default:
                break;
        }
    }

    /**
     * Hot takes priority over featured: a post with both flags set to "1" gets the hot tag. The
     * flags are compared as the string "1", so null or any other value counts as unset.
     */
    public void increaseShareCount(FeedListBean cellData) {
        if (cellData == null) return;
        if ("1".equals(cellData.getIshot())) {
            feedTag.setVisibility(View.VISIBLE);
            feedTag.setText("热门");
            feedTag.setSlantedBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_F25168));
            feedTag.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else if ("1".equals(cellData.getHighquality())) {
            feedTag.setVisibility(View.VISIBLE);
            feedTag.setText("精选");
            feedTag.setSlantedBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FED743));
            feedTag.setTextColor(ContextCompat.getColor(getContext(), R.color.color_242424));
        } else {
            feedTag.setVisibility(View.GONE);
        }
        // The verify icon shows only when the author exists and the author's VIP flag is the
        // string "1".
        if (cellData.getUserInfo() != null && "1".equals(cellData.getUserInfo().getIsVip())) {
            verifyIcon.setVisibility(View.VISIBLE);
        } else {
            verifyIcon.setVisibility(View.GONE);
        }
        CharSequence text = buildContent(cellData);
        // A null or empty result from buildContent hides the text view.
        contentText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        contentText.setText(text);

        UserInfo userInfo = cellData.getUserInfo();
        if (userInfo != null) {
            //加载用户头像和昵称 头像
            if (!ActivityUtils.isActivityDestroyed(getContext())) {
                Glide.with(this).setDefaultRequestOptions(
                        new RequestOptions()
                                .centerCrop()
                                .transform(new GlideCircleTransform()) //圆形
                                .error(R.mipmap.default_header_icon) //错误图片
                                .placeholder(R.mipmap.default_header_icon) //占位图片
                ).load(userInfo.getAvatar()).into(avatar);
                Glide.with(this).setDefaultRequestOptions(
                        new RequestOptions()
                                .centerCrop()
                                .transform(new GlideCircleTransform()) //圆形
                                .error(R.mipmap.default_header_icon) //错误图片
                                .placeholder(R.mipmap.default_header_icon) //占位图片
                ).load(userInfo.getAvatar()).into(topAvatar);
            }
            nickname.setText(userInfo.getNickname());
            topNickname.setText(userInfo.getNickname());
            // The follow buttons are hidden on the logged-in user's own post; for other posts they
            // are drawn from the author's follow state.
            if (Preferences.getUserInfo() != null && userInfo.getId() != null && userInfo.getId().equals(Preferences.getUserInfo().getId())) {
                //登陆用户是自己,不显示关注按钮
                followButton.setVisibility(View.GONE);
                topFollow.setVisibility(View.GONE);
            } else {
                updateFollowState(userInfo);
                followButton.setVisibility(View.VISIBLE);
                topFollow.setVisibility(View.VISIBLE);
            }
        }
        if (cellData.getImglist() != null && cellData.getImglist().size() > 0) {
            //图片显示
            imageList.setVisibility(View.VISIBLE);
            // Column count by image count: 1 image gives 1 column, 2 or 4 give 2 (for example a
            // 2x2 grid), and 3 or 5 and more give 3. The starting value of 2 is always replaced.
            int spanCount = 2;
            if (cellData.getImglist().size() == 1) {
                spanCount = 1;
            } else if (cellData.getImglist().size() == 2 || cellData.getImglist().size() == 4) {
                spanCount = 2;
            } else {
                spanCount = 3;
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
            imageList.setLayoutManager(gridLayoutManager);
            FeedImageAdapter adapter = new FeedImageAdapter(getContext(), cellData.getImglist(), cellData, 3,true);

            imageList.setAdapter(adapter);
            // The countdown starts only for posts that show images.
            TaskViewDelegate.getInstance().startCountdown(5000L);
        } else {
            imageList.setVisibility(View.GONE);
        }
        avatar.setOnClickListener(this);
        nickname.setOnClickListener(this);
        long createTime = cellData.getCreatetimestamp();
        // A non-positive timestamp leaves both time views as they are.
        if (createTime > 0) {
            timeText.setText(TimeUtils.formatTimestamp(createTime));
            topTime.setText(TimeUtils.formatTimestamp(createTime));
        }
    }

    /**
     * Follow state 0 shows a white "+ 关注". State 1 turns both texts dark, then shows "已关注" or
     * "相互关注" depending on whether the author follows back (0 or 1). Other values leave the buttons
     * unchanged.
     */
    void updateFollowState(UserInfo userInfo) {
        if (userInfo.getCurrentFollowTarget() == 0) {
            followButton.setBackgroundResource(R.drawable.personal_button_background);
            topFollow.setBackgroundResource(R.drawable.personal_button_background);
            followButton.setText("+ 关注");
            topFollow.setText("+ 关注");
            followButton.setTextColor(0xFFFFFFFF);
            topFollow.setTextColor(0xFFFFFFFF);
        } else if (userInfo.getCurrentFollowTarget() == 1) {
            followButton.setTextColor(ContextCompat.getColor(followButton.getContext(), R.color.color_242424));
            topFollow.setTextColor(ContextCompat.getColor(topFollow.getContext(), R.color.color_242424));
            if (userInfo.getTargetFollowCurrent() == 0) {
                followButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                topFollow.setBackgroundResource(R.drawable.personal_button_grey_background);
                followButton.setText("已关注");
                topFollow.setText("已关注");
            } else if (userInfo.getTargetFollowCurrent() == 1) {
                followButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                topFollow.setBackgroundResource(R.drawable.personal_button_grey_background);
                followButton.setText("相互关注");
                topFollow.setText("相互关注");
            }
        }
    }

    /**
     * Without a named topic, returns the raw content, which may be null. Otherwise it returns
     * "#name#" followed by the content. For example, name "旅行" and content "hi" give "#旅行#hi",
     * with the colour and click spans over positions 0 to 4.
     */
    private CharSequence buildContent(FeedListBean cellData) {
        TopicBean.TopicInfo topicInfo = cellData.getTopicInfo();
        if (topicInfo == null || TextUtils.isEmpty(topicInfo.getName())) {
            return cellData.getContent();
        }
        // The link movement method is set only when a topic is shown; ClickableSpan receives taps
        // only with it.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        String topicName = "#" + topicInfo.getName() + "#";
        String content = cellData.getContent() == null ? "" : cellData.getContent();
        SpannableString result = new SpannableString(topicName + content);
        result.setSpan(new ForegroundColorSpan(Color.parseColor("#8628D1")), 0, topicName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        result.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the topic from feedBean, not from the cellData the text was built from.
                PageJumpIn.jumpToTopicDetail(getContext(), feedBean.getTopicInfo());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link colour from drawing an underline over the colour span.
                ds.setUnderlineText(false);
            }
        }, 0, topicName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws only if the grid is visible and has an adapter; otherwise the flag stays set
        // until a later resume can use it.
        if (needsRefresh && imageList.getVisibility() == View.VISIBLE && imageList.getAdapter() != null) {
            imageList.getAdapter().notifyDataSetChanged();
            needsRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        needsRefresh = true;
    }

    @Override
    public void resumePlayer() {
        super.resumePlayer();
    }

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
    }


    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    /**
     * These annotations tie the results of permission request 201 to the base class's video
     * handlers, and those of request 202 to its picture handlers.
     */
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

    //==========  广告 start ==========
    @Override
    protected FrameLayout getAdContainer() {
        // The three ad getters give the base class the ad container, divider and streamer view
        // found in the header.
        return adContainer;
    }

    @Override
    protected View getEmptyAdView() {
        // The divider under the ad is what the base class receives as the empty ad view.
        return adLine;
    }

    @Override
    protected FoxStreamerView getFoxAdView() {
        return streamerView;
    }
    //==========  广告 end ==========

    @Override
    public int getLayoutId() {
        // The layout the base class inflates; it must contain llTop, ll_report, iv_back and the
        // rl_user_top views that initView looks up.
        return R.layout.fragment_detail_img;
    }
}
