/*
 * Shows one comment thread of a feed item in a full-height bottom sheet. The root comment comes
 * first and its replies follow, under a header with the root author's avatar, name, follow and
 * report buttons and like count. Arguments written by newInstance are read back in onCreate, views
 * are built in onCreateView, and onViewCreated asks the presenter to load the thread, whose result
 * arrives in showCommentDetail and fills the shared comments list and rootComment. Taps on the
 * input bar or on rows set targetComment and open one reused InputDialog; picked images or a video
 * wait in imagePaths, selectedMedia and isImageMode until publishComment passes everything to
 * CommentPublishService. When a TYPE_COMMENT_SUCCESS event for this feed reaches handleEvent, the
 * feed's comment count goes up and the thread is loaded again.
 */
package com.elnevan.lite.ui.comment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.CommentDetailAdapter;
import com.elnevan.lite.bean.CommentBean;
import com.elnevan.lite.bean.CommentDetailBean;
import com.elnevan.lite.bean.CommentPublishBean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.eventbus.FeedCommentEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.service.CommentPublishService;
import com.elnevan.lite.ui.base.BaseBottomSheetFragment;
import com.elnevan.lite.ui.base.BasePresenter;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.CommentOprPopWindow;
import com.elnevan.lite.widget.InputDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * Implements its own header click handling and the contract's view callbacks, which it fills in
 * with UI updates; every presenter call in this class casts the base presenter field to
 * CommentPresenter.
 */
public class CommentDetailFragment extends BaseBottomSheetFragment implements View.OnClickListener, CommentContract.ICommentView {

    /**
     * Set from the arguments in onCreate; its id goes into the like, unlike, popup report, delete
     * and publish requests, and its comment count string is raised by one after a successful
     * publish.
     */
    public FeedListBean feedBean;
    /**
     * Copy of feedBean's id, used with commentId to load the thread and to report the root comment
     * from the header.
     */
    private String feedId;
    /**
     * Id of the thread to show; publishComment also uses it as the reply target when the user has
     * not picked a specific reply.
     */
    private String commentId;

    /**
     * Same object as entry 0 of comments, so changes made through the header (like flag, count,
     * follow flag) also show in row 0; it stays null until the first load, and the header handlers
     * do nothing while it is null.
     */
    private CommentBean rootComment;
    private RecyclerView commentRecyclerView;
    private CommentDetailAdapter commentAdapter;
    private View commentInputLayout;
    private TextView replyHintView;
    private ImageView userIconView;
    private TextView followButton;
    private View reportButton;
    private TextView nicknameView;
    private RelativeLayout praiseLayout;
    public TextView praiseCount;
    public ImageView praiseIcon;
    private ImageView praiseAnimIcon;
    private LinearLayoutManager layoutManager;
    private View titleUserLayout;

    /**
     * List handed to the adapter: index 0 is always the root comment and the replies follow, so
     * position 0 is treated as "reply to root" everywhere.
     */
    private List<CommentBean> comments = new ArrayList<>();
    private OnDismissListener dismissListener;
    private InputDialog inputDialog;
    /**
     * Comment the next reply is aimed at; null means the thread root, in which case publishComment
     * falls back to commentId and the root's depth.
     */
    private CommentBean targetComment;

    /**
     * Holds either the paths of the chosen images or, in video mode, a single entry that is the
     * video path; publishComment sends it and then clears it.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Picker entries from the last selection, passed back to the picker so earlier picks show as
     * already ticked.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private String videoPath;
    private int maxImageCount = 9;
    private int maxVideoCount = 1;
    /**
     * True when imagePaths holds images and false when it holds a video; set in onActivityResult
     * and read by showInputDialog and publishComment.
     */
    private boolean isImageMode = true;
    /**
     * Created lazily on the first long press and reused; any scroll of the list dismisses it.
     */
    private CommentOprPopWindow commentOprPopWindow;
    /**
     * The popup callback is built only once, so it reads the position of the latest long press
     * from this field rather than a captured local.
     */
    private int longClickPosition;

    /**
     * Delegates to newCommentPresenter so a subclass can supply its own presenter; it must still
     * be a CommentPresenter because the handlers cast to that type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newCommentPresenter();
    }

    /**
     * The feed is stored as a Serializable under "FEED_BEAN" and the comment id under
     * "FEED_COMMENT_ID"; onCreate reads the same keys, so both places must change together.
     */
    public static CommentDetailFragment newInstance(FeedListBean feed, String commentId) {

        Bundle args = new Bundle();
        args.putSerializable("FEED_BEAN", feed);
        args.putString("FEED_COMMENT_ID", commentId);

        CommentDetailFragment fragment = new CommentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initViews must run before bindListeners because the listeners attach to the adapter, layout
     * manager and input bar that initViews creates.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_detail, container, false);
        initViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The load starts once the view exists, so showCommentDetail always finds the adapter and
        // header views; feedId and commentId were already set in onCreate, which runs before
        // onCreateView.
        super.onViewCreated(view, savedInstanceState);
        ((CommentPresenter) presenter).loadComment(feedId, commentId);
    }

    /**
     * With no arguments bundle, feedBean, feedId and commentId all stay null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            feedBean = (FeedListBean) bundle.getSerializable("FEED_BEAN");
            feedId = feedBean.getId();
            commentId = bundle.getString("FEED_COMMENT_ID");
        }
    }

    /**
     * Runs each time the sheet becomes visible: it makes the sheet fill the screen with a
     * transparent background, routes dismissal to both the fragment and the external listener, and
     * keeps the keyboard from resizing the window.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Screen height is used below as the peek height, so the sheet opens at full size instead
        // of half-collapsed.
        int height = ScreenUtils.getScreenHeight(getContext());
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);

            // Replacing the dialog's dismiss listener would otherwise bypass the DialogFragment's
            // own onDismiss, so it is called first, and only then is the optional external
            // dismissListener notified.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CommentDetailFragment.this.onDismiss(dialog);
                    if (dismissListener != null) {
                        dismissListener.onDismiss2();
                    }
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // With ADJUST_NOTHING the soft keyboard covers the sheet instead of pushing or
                // shrinking it.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                window.setAttributes(layoutParams);
            }
        }
        // The content view's parent is the sheet container inside a CoordinatorLayout, and its
        // layout params carry the BottomSheetBehavior.
        View contentView = getView();
        if (contentView != null) {
            View parent = (View) contentView.getParent();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            if (behavior != null) {
                BottomSheetBehavior<View> bsb = (BottomSheetBehavior) behavior;
                // A peek height equal to the screen height means even the collapsed state shows
                // the whole sheet.
                bsb.setPeekHeight(height);
            }
        }

    }

    /**
     * Finds every view by id, hides the collection and share buttons this layout does not use,
     * sets up the list with CommentDetailAdapter, and routes header clicks to onClick.
     */
    private void initViews(View view) {
        commentRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        titleUserLayout = view.findViewById(R.id.rl_title_user);
        commentInputLayout = view.findViewById(R.id.ll_comment_input);
        replyHintView = (TextView) view.findViewById(R.id.tvCommentHint);
        userIconView = (ImageView) view.findViewById(R.id.iv_user_icon);
        // Without an item animator, notifyItemChanged(0) after a like redraws the root row in
        // place without the default change animation.
        commentRecyclerView.setItemAnimator(null);
        praiseIcon = (ImageView) view.findViewById(R.id.iv_b_praise_icon);
        praiseLayout = view.findViewById(R.id.rlPraise);
        praiseCount = view.findViewById(R.id.tv_b_praise_count);
        praiseAnimIcon = view.findViewById(R.id.iv_b_praise_icon_anim);
        nicknameView = view.findViewById(R.id.tv_user_nickname);
        // The input bar hint is set to the reply prompt, the same text showInputDialog passes to
        // the dialog as its reply hint.
        replyHintView.setText(StringUtils.getString(R.string.comment_reply));
        view.findViewById(R.id.iv_collection).setVisibility(View.GONE);
        view.findViewById(R.id.rl_share).setVisibility(View.GONE);

        commentAdapter = new CommentDetailAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        commentRecyclerView.setLayoutManager(layoutManager);
        commentRecyclerView.setAdapter(commentAdapter);

        praiseLayout.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        titleUserLayout.setOnClickListener(this);

        followButton = view.findViewById(R.id.tvFollow);
        reportButton = view.findViewById(R.id.iv_report);
        reportButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    /**
     * Installs a listener that does nothing, so dismissing the input dialog triggers no further
     * action; a null dialog is ignored.
     */
    private void setEmptyDismissListener(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Wires the input bar, the scroll listener and three adapter listeners: row taps open the
     * reply box, child taps open a profile or the reply box, and long presses open the
     * copy/report/delete popup.
     */
    private void bindListeners() {
        commentInputLayout.setOnClickListener(this);
        commentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The header user bar appears only after the root row has scrolled off: a first
                // visible position of 0 hides it, 1 or more shows it, and an empty list returns
                // -1, which also hides it.
                int pos = layoutManager.findFirstVisibleItemPosition();
                titleUserLayout.setVisibility(pos > 0 ? View.VISIBLE : View.GONE);
                if (commentOprPopWindow != null)
                    commentOprPopWindow.dismiss();
            }
        });

        // Position 0 is the root, so a tap there clears targetComment and the reply goes to the
        // root; any other row becomes the reply target.
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //点击评论条目默认显示回复框
                if (position == 0) {
                    targetComment = null;
                } else {
                    targetComment = (CommentBean) commentAdapter.getData().get(position);
                }
                showInputDialog();
            }
        });

        // Each child tap reads the comment of its row, then acts on the id of the tapped child
        // view.
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CommentBean commentBean = (CommentBean) commentAdapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.img_head:
                    case R.id.tv_name:
                        // An anonymity flag of 1 blocks the profile jump with a toast; otherwise a
                        // jump happens only when the row has a user id.
                        if (1 == commentBean.getIsAnonymous()) {
                            ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                            return;
                        }
                        if (!TextUtils.isEmpty(commentBean.getUserid())) {
                            // The profile page receives a UserInfo built from the row's avatar, id
                            // and nickname.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setAvatar(commentBean.getUserAvatar());
                            userInfo.setId(commentBean.getUserid());
                            userInfo.setNickname(commentBean.getUserNickname());
                            PageJumpIn.jumpToPersonalCenter(getContext(), userInfo);
                        }
                        break;
                    case R.id.content_cover:
                    case R.id.tv_content:
                        // Same target rule as a row tap: the root row clears targetComment and
                        // other rows become the target.
                        if (position == 0) {
                            targetComment = null;
                        } else {
                            targetComment = (CommentBean) commentAdapter.getData().get(position);
                        }
                        showInputDialog();
                        break;
                }
            }
        });

        // Only long presses on the content views open the popup; the handler returns true for
        // every child view, so the long press is always consumed.
        commentAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                longClickPosition = position;
                CommentBean commentBean = (CommentBean) commentAdapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.content_cover:
                    case R.id.tv_content:
                        if (commentBean != null) {
                            // The callbacks below are created once, on the first long press, and
                            // keep the adapter from that call, so they read the long-pressed
                            // position from longClickPosition at the time they run.
                            if (commentOprPopWindow == null) {
                                commentOprPopWindow = new CommentOprPopWindow(getContext());
                                commentOprPopWindow.setOnCommentOprCallback(new CommentOprPopWindow.OnCommentOprCallback() {
                                    @Override
                                    public void onCopy(String content) {
                                        ToastUtils.showToast("复制成功");
                                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);//获取剪切板管理器
                                        cmb.setText(content);
                                    }

                                    @Override
                                    public void onReport(String content) {
                                        ((CommentPresenter) presenter).reportComment(feedBean.getId(), content);
                                    }

                                    @Override
                                    public void onDelete(String content) {
                                        // The root row at position 0 cannot be deleted here; for
                                        // other rows a confirmation dialog is shown, and its
                                        // delete button sends the request and removes the row at
                                        // once without waiting for the result.
                                        if (longClickPosition != 0) {
                                            DialogManager.showCommonDialog(getActivity(), "确定要删除该条评论吗？", " ", "取消", "删除",
                                                    true, true, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                        }
                                                    }, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            ((CommentPresenter) presenter).deleteComment(feedBean.getId(), content);
                                                            adapter.remove(longClickPosition);
                                                        }
                                                    });
                                        }

                                    }
                                });
                            }
                            // Popup type codes: -1 is own comment with no text, 0 is own root
                            // comment, 2 is own reply, 3 is someone else's comment with no text, 1
                            // is someone else's comment with text, as is one without a user id.
                            int type;
                            // Worked case: the signed-in user's own reply with text at position 3
                            // gets type 2, while the same reply with empty content gets -1.
                            if (Preferences.getUserId().equals(commentBean.getUserid())) {
                                if (TextUtils.isEmpty(commentBean.getContent())) {
                                    type = -1;
                                } else {
                                    if (position == 0) {
                                        type = 0;
                                    } else {
                                        type = 2;
                                    }
                                }
                            } else {
                                if (TextUtils.isEmpty(commentBean.getContent())) {
                                    type = 3;
                                } else {
                                    type = 1;
                                }
                            }
                            // The popup receives the type, the comment id as a string and the
                            // text, and it opens anchored below the pressed view.
                            commentOprPopWindow.setCommentInfo(type, String.valueOf(commentBean.getId()), commentBean.getContent());
                            commentOprPopWindow.showAsDropDown(view);

                        }
                        break;
                }
                return true;
            }
        });

        // The adapter's own listener type, carrying like and unlike callbacks for rows.
        commentAdapter.setOnItemClickListener(new CommentDetailAdapter.OnItemClickListener() {
            @Override
            public void onPraise(CommentBean commentBean) {
                if (commentBean != null) {
                    // When the row is the root, the header mirrors the new state using the like
                    // count held by rootComment, which is the same object as row 0.
                    if (rootComment!=null && rootComment.getId() == commentBean.getId()) {
                        praiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
                        praiseCount.setTextColor(getResources().getColor(R.color.color_F25168));
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseIcon.setVisibility(View.VISIBLE);
                        praiseAnimIcon.setVisibility(View.INVISIBLE);
                    }
                    ((CommentPresenter) presenter).likeComment(feedBean.getId(), String.valueOf(commentBean.getId()));
                }
            }

            @Override
            public void onUnpraise(CommentBean commentBean) {
                if (commentBean != null) {
                    // The unlike path mirrors onPraise: the header shows the grey colour and
                    // normal icon, then the cancel request goes out.
                    if (rootComment!=null && rootComment.getId() == commentBean.getId()) {
                        praiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
                        praiseCount.setTextColor(getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseIcon.setVisibility(View.VISIBLE);
                        praiseAnimIcon.setVisibility(View.INVISIBLE);
                    }
                    ((CommentPresenter) presenter).cancelLikeComment(feedBean.getId(), String.valueOf(commentBean.getId()));
                }
            }
        });

    }

    /**
     * Override point for createPresenter.
     */
    protected CommentPresenter newCommentPresenter() {
        return new CommentPresenter();
    }

    /**
     * A null result is ignored; otherwise the list is rebuilt as root plus replies, the list
     * scrolls back to the top, and the header is filled from the root comment.
     */
    @Override
    public void showCommentDetail(CommentDetailBean commentDetail) {
        if (commentDetail != null) {
            comments.clear();
            rootComment = commentDetail.getRootComment();
            // Only the root is flagged to be replied to directly; the replies keep the flag they
            // arrived with.
            rootComment.setReplyDirectly(true);
            comments.add(rootComment);
            comments.addAll(commentDetail.getComments());
            commentAdapter.setNewData(comments);
            // Scrolling to position 0 shows the root row again after a reload, such as the one
            // after a successful publish.
            layoutManager.scrollToPositionWithOffset(0, 0);

            // Loads the root author's avatar as a circle without animation and shows the default
            // header icon while loading and on error.
            Glide.with(this)
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .centerCrop()
                                    .dontAnimate()
                                    .circleCrop()
                                    .error(R.mipmap.default_header_icon)
                                    .placeholder(R.mipmap.default_header_icon)

                    )
                    .load(rootComment.getUserAvatar())
                    .into(userIconView);
            nicknameView.setText(rootComment.getUserNickname());
            // On the signed-in user's own thread the follow and report buttons are hidden; for
            // other authors the follow button shows the followed or the follow style from
            // isCurrentFollowTarget.
            if (Preferences.getUserId().equals(rootComment.getUserid())) {
                followButton.setVisibility(View.GONE);
                reportButton.setVisibility(View.GONE);
            } else {
                if (rootComment.isCurrentFollowTarget()) {
                    followButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                    followButton.setText(R.string.followed);
                    followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_9c9c9c));
                } else {
                    followButton.setBackgroundResource(R.drawable.personal_button_background);
                    followButton.setText(R.string.follow);
                    followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_242424));
                }
                followButton.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.VISIBLE);
            }
            // The header count goes through NumberUtils.formatCount, and its colour and icon
            // follow isLiked.
            praiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
            praiseCount.setTextColor(getResources().getColor(rootComment.isLiked() ? R.color.color_F25168 : R.color.color_333333));
            praiseIcon.setImageResource(rootComment.isLiked() ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
        }
    }

    /**
     * Shows the network error text as a toast.
     */
    @Override
    public void showLoadFailed() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onReportSuccess() {
        ToastUtils.showToast(StringUtils.getString(R.string.report_success));
    }

    @Override
    public void onCommentDeleted(String commentId) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {


    }

    /**
     * Marks the root author as followed, switches the button to the grey followed style, and posts
     * TYPE_ATTENTION_SUCCESS with the author's user id for other event subscribers.
     */
    @Override
    public void onAttentionSuccess() {
        if (rootComment != null) {
            rootComment.setCurrentFollowTarget(true);
            followButton.setBackgroundResource(R.drawable.personal_button_grey_background);
            followButton.setText(R.string.followed);
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_9c9c9c));
            BaseEvent baseEvent = EventFactory.createEvent();
            baseEvent.type = "TYPE_ATTENTION_SUCCESS";
            baseEvent.data = rootComment.getUserid();
            EventBusUtils.post(baseEvent);

        }
    }

    /**
     * Reverse of onAttentionSuccess: clears the follow flag, restores the follow style, and posts
     * TYPE_CANCEL_ATTENTION_SUCCESS with the author's user id.
     */
    @Override
    public void onCancelAttentionSuccess() {
        if (rootComment != null) {
            rootComment.setCurrentFollowTarget(false);
            followButton.setBackgroundResource(R.drawable.personal_button_background);
            followButton.setText(R.string.follow);
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_242424));
            BaseEvent baseEvent = EventFactory.createEvent();
            baseEvent.type = "TYPE_CANCEL_ATTENTION_SUCCESS";
            baseEvent.data = rootComment.getUserid();
            EventBusUtils.post(baseEvent);
        }
    }

    /**
     * Returns true for every back press.
     */
    @Override
    public boolean handleBackPressed() {
        return true;
    }


    /**
     * Handles the header and input bar clicks registered in initViews and bindListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_report:
                // Reports the root comment under feedId; does nothing before the thread has
                // loaded.
                if (rootComment != null) {
                    ((CommentPresenter) presenter).reportComment(feedId, String.valueOf(rootComment.getId()));
                }
                break;
            case R.id.iv_user_icon:
            case R.id.tv_user_nickname:
                if (rootComment != null) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setAvatar(rootComment.getUserAvatar());
                    userInfo.setId(rootComment.getUserid());
                    userInfo.setNickname(rootComment.getUserNickname());
                    PageJumpIn.jumpToPersonalCenter(getContext(), userInfo);
                }
                break;
            // The like is applied locally before any server reply: for example, an unliked root
            // with 12 likes plays the animation, sends the request and becomes liked with 13;
            // pressing again sends the cancel request and goes back to 12.
            case R.id.rlPraise:
                if (rootComment == null) {
                    return;
                }
                if (!rootComment.isLiked()) {
                    praiseIcon.setVisibility(View.INVISIBLE);
                    praiseAnimIcon.setVisibility(View.VISIBLE);
                    // The drawable is set first so that the cast to AnimationDrawable and start()
                    // act on the frame animation.
                    praiseAnimIcon.setImageResource(R.drawable.praise_animation_list);
                    ((AnimationDrawable)praiseAnimIcon.getDrawable()).start();
                    ((CommentPresenter) presenter).likeComment(feedBean.getId(), String.valueOf(rootComment.getId()));
                    rootComment.setLiked(true);
                    rootComment.setLikecount(rootComment.getLikecount() + 1);
                } else {
                    praiseIcon.setVisibility(View.VISIBLE);
                    praiseAnimIcon.setVisibility(View.INVISIBLE);
                    ((CommentPresenter) presenter).cancelLikeComment(feedBean.getId(), String.valueOf(rootComment.getId()));
                    rootComment.setLiked(false);
                    rootComment.setLikecount(rootComment.getLikecount() - 1);
                }
                praiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
                praiseCount.setTextColor(getResources().getColor(rootComment.isLiked() ? R.color.color_F25168 : R.color.color_333333));
                praiseIcon.setImageResource(rootComment.isLiked() ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
                // The header and row 0 share rootComment, so refreshing row 0 shows the new like
                // state in the list too.
                commentAdapter.notifyItemChanged(0);
                break;
            case R.id.tvFollow:
                // Without a network only a toast appears; a signed-out user is sent to login;
                // otherwise the request depends on whether the author is already followed.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToast(StringUtils.getString(R.string.no_network));
                } else {
                    if (Preferences.isLogin()) {
                        if (rootComment != null) {
                            if (rootComment.isCurrentFollowTarget()) {
                                ((CommentPresenter) presenter).cancelAttentionUser(rootComment.getUserid());
                            } else {
                                ((CommentPresenter) presenter).attentionUser(rootComment.getUserid());
                            }
                        }
                    } else {
                        PageJumpIn.jumpToLogin(getContext());
                    }
                }
                // TYPE_FOLLOW_OTHERS is posted after every tap on the button, whichever branch ran
                // above.
                BaseEvent baseEvent = EventFactory.createEvent();
                baseEvent.type = "TYPE_FOLLOW_OTHERS";
                EventBusUtils.post(baseEvent);
                break;
            case R.id.ll_comment_input:
                // The input bar always aims the reply at the thread root.
                targetComment = null;
                showInputDialog();
                break;
        }
    }

    /**
     * Opens the gallery for images only, with compression, camera and GIFs allowed, pre-selects
     * the previous picks, caps the count at maxImageCount, and returns under request code 188.
     */
    public void openImagePicker() {
        PictureSelector.create(CommentDetailFragment.this).openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .compress(true)
                .isCamera(true)
                .isGif(true)
                .selectionMedia(selectedMedia)
                .maxSelectNum(maxImageCount)
                .isSelectNodata(false)
                .forResult(188);
    }

    /**
     * Opens the gallery for one video of 1 to 300 seconds, with camera allowed; it shares request
     * code 188 with the image picker, so onActivityResult tells them apart by mime type.
     */
    public void openVideoPicker() {
        PictureSelector.create(CommentDetailFragment.this).openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_white_style)
                .maxSelectNum(maxVideoCount)
                .isCamera(true)
                .videoMaxSecond(300)
                .videoMinSecond(1)
                .isSelectNodata(false)
                .forResult(188);
    }

    /**
     * Asks for storage and camera under code 202; PermissionGen then calls the methods below
     * annotated with that code.
     */
    public void requestImagePermission() {
        PermissionGen.with(this)
                .addRequestCode(202)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                )
                .request();
    }

    /**
     * Video needs audio recording as well as storage and camera, under code 201.
     */
    public void requestVideoPermission() {
        PermissionGen.with(this)
                .addRequestCode(201)
                .permissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                )
                .request();

    }

    /**
     * Runs on grant for code 201 and opens the video picker.
     */
    @PermissionSuccess(requestCode = 201)
    public void permissionVideoSuccess() {
        openVideoPicker();
    }

    /**
     * On denial, explains that permissions are needed and offers a button that opens the app's
     * system settings page.
     */
    @PermissionFail(requestCode = 201)
    public void permissionVideoFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.permission_hint));
        builder.setMessage(getString(R.string.publish_permission_hint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageJumpIn.jumpToAppSettings(getContext());
            }
        });
        builder.create().show();
    }

    /**
     * Runs on grant for code 202 and opens the image picker.
     */
    @PermissionSuccess(requestCode = 202)
    public void permissionPicSuccess() {
        openImagePicker();
    }

    /**
     * Same denial dialog as for video, with its message written inline instead of taken from a
     * string resource.
     */
    @PermissionFail(requestCode = 202)
    public void permissionPicFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.permission_hint));
        builder.setMessage("在设置权限中开启相机、存储权限，以正常使用");
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageJumpIn.jumpToAppSettings(getContext());
            }
        });
        builder.create().show();
    }


    /**
     * Cancelled or failed picks return early; for code 188 a non-empty selection replaces the
     * pending media and the input dialog reopens to show it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 188:
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    // The first item's mime type decides the mode for the whole list, since each
                    // picker call offers only one media type.
                    if (selectList.get(0).getMimeType() == PictureMimeType.ofImage()) {
                        this.selectedMedia = selectList;
                        imagePaths.clear();
                        for (int i = 0; i < selectList.size(); i++) {
                            // GIFs keep their original path; other images use the compressed path
                            // the picker produced.
                            if (PictureMimeType.isImageGif(selectList.get(i).getPath())) {
                                imagePaths.add(selectList.get(i).getPath());
                            } else {
                                imagePaths.add(selectList.get(i).getCompressPath());
                            }
                        }

                        isImageMode = true;
                    } else {
                        // In video mode imagePaths holds just the video path, which publishComment
                        // later reads as entry 0.
                        videoPath = selectList.get(0).getPath();
                        imagePaths.clear();
                        imagePaths.add(videoPath);
                        isImageMode = false;
                    }

                    showInputDialog();
                }
                break;
        }
    }

    /**
     * Signed-out users are sent to login; otherwise one dialog is created on first use (only while
     * the activity is alive) and each call refreshes its reply target and media before showing it.
     */
    void showInputDialog() {
        if (Preferences.getUserInfo() == null) {
            PageJumpIn.jumpToLogin(getContext());
            return;
        }
        if (inputDialog == null) {
            if (!ActivityUtils.isActivityDestroyed(getContext())) {
                inputDialog = new InputDialog(getActivity());
                setEmptyDismissListener(inputDialog);
                inputDialog.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onSelectImage(List<LocalMedia> selectList) {
                        // From API 23 storage and camera need runtime permission, so the picker
                        // opens from the permission callback; older versions open it directly.
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestImagePermission();
                        } else {
                            openImagePicker();
                        }
                    }

                    @Override
                    public void onPreviewImage(int position, List<LocalMedia> previewList) {
                        // Previews the chosen images full-screen through the picker, starting at
                        // the tapped position.
                        PictureSelector.create(CommentDetailFragment.this).themeStyle(R.style.picture_white_style).openExternalPreview(position, previewList);
                    }

                    @Override
                    public void onSelectVideo(List<LocalMedia> previewList) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestVideoPermission();
                        } else {
                            openVideoPicker();
                        }

                    }

                    @Override
                    public void onPreviewVideo(String videoPath) {
                        PictureSelector.create(CommentDetailFragment.this).externalPictureVideo(videoPath);
                    }

                    @Override
                    public void onSend(String content) {
                        // Text sent from the dialog goes to publishComment, which also picks up
                        // the pending media.
                        publishComment(content);
                    }
                });
            }
        }
        // Set on every call because the dialog is reused; the same dialog can be aimed at a
        // different reply or hold new media.
        inputDialog.setReplyTarget(targetComment, StringUtils.getString(R.string.comment_reply));
        if (isImageMode) {
            inputDialog.setImages(imagePaths, selectedMedia);
        } else {
            inputDialog.setVideo(imagePaths, selectedMedia, videoPath);
        }

        //防止弹窗重复弹出
        if (inputDialog != null && !inputDialog.isShowing()) {
            inputDialog.show();
        }
    }

    /**
     * Checks run in order: nothing to send, thread not loaded, upload already running; only then
     * is the publish request built and handed to the service.
     */
    private void publishComment(String content) {
        // A comment needs either text or at least one media path; with neither the call does
        // nothing.
        if (TextUtils.isEmpty(content) && imagePaths.size() == 0) {
            return;
        }
        if (rootComment == null) {
            ToastUtils.showToast(StringUtils.getString(R.string.network_error));
            return;
        }
        // The service exposes a static flag, and only one comment may be uploading at a time.
        if (CommentPublishService.publishing) {
            ToastUtils.showToast("评论正在发布中，稍后重试");
            return;
        }
        // A leftover failure flag is cleared and TYPE_COMMENT_FAIL_CANCEL is posted before a new
        // upload starts.
        if (CommentPublishService.publishFailed) {
            CommentPublishService.publishFailed = false;
            BaseEvent baseEvent = EventFactory.createEvent();
            baseEvent.type = "TYPE_COMMENT_FAIL_CANCEL";
            EventBusUtils.post(baseEvent);
        }
        CommentPublishBean commentPublishBean = new CommentPublishBean();
        commentPublishBean.setContent(content);
        // In image mode the whole path list is sent; in video mode entry 0 is the video path.
        if (imagePaths.size() > 0) {
            if (isImageMode) {
                commentPublishBean.setImgPaths(imagePaths);
            } else {
                commentPublishBean.setVideoPath(imagePaths.get(0));
            }

        }
        commentPublishBean.setFeedId(feedBean.getId());
        commentPublishBean.setTarget("2");
        commentPublishBean.setUserId(Preferences.getUserId());
        // rootComment has been loaded by showCommentDetail, checked above.
        commentPublishBean.setRootCommentId(String.valueOf(rootComment.getId()));
        // A chosen reply gives its own id and depth; otherwise the thread's commentId is used with
        // the root comment's depth.
        if (targetComment != null) {
            commentPublishBean.setCommentId(String.valueOf(targetComment.getId()));
            commentPublishBean.setTargetCommentDepth(targetComment.getDepth());
        } else {
            commentPublishBean.setCommentId(String.valueOf(commentId));
            commentPublishBean.setTargetCommentDepth(rootComment.getDepth());
        }


        // The request travels to CommentPublishService as an intent extra; afterwards the pending
        // media and the dialog's text are cleared and the dialog closes, while the upload runs in
        // the service.
        Intent intent = new Intent(getContext(), CommentPublishService.class);
        intent.putExtra("PUBLISH_COMMENT_BEAN", commentPublishBean);
        getContext().startService(intent);
        imagePaths.clear();
        selectedMedia.clear();
        if (inputDialog != null) {
            inputDialog.clearInput();
            inputDialog.dismiss();
        }
        ToastUtils.showToast("正在发布中");
    }

    /**
     * Reacts only to TYPE_COMMENT_SUCCESS events whose data equals this feed's id.
     */
    @Override
    public void handleEvent(BaseEvent baseEvent) {
        super.handleEvent(baseEvent);
        if ("TYPE_COMMENT_SUCCESS".equals(baseEvent.type)) {
            if (baseEvent.data != null) {
                if (baseEvent.data.equals(feedBean.getId())) {
                    // The count is kept as a string and is raised only when numeric, for example
                    // "7" becomes "8"; a non-numeric value is left as it is.
                    if (StringUtils.isNumeric(feedBean.getCommentcount())) {
                        int commentcount = Integer.valueOf(feedBean.getCommentcount());
                        commentcount = commentcount + 1;
                        feedBean.setCommentcount(commentcount + "");
                    }
                    // Posts FeedCommentEvent so feed views can update, then loads the thread again
                    // so the new reply appears.
                    EventBus.getDefault().post(new FeedCommentEvent(feedBean.getId()));
                    ((CommentPresenter) presenter).loadComment(feedId, commentId);
                    ToastUtils.showToast("评论成功");
                }

            }

        }
    }

    /**
     * The listener is called from the dismiss listener that onStart installs, after the fragment's
     * own onDismiss.
     */
    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Callback for code that shows this sheet and needs to know when it has been dismissed.
     */
    public interface OnDismissListener {
        void onDismiss2();
    }
}
