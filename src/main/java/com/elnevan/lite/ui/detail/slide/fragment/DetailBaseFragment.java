/*
 * Shows a feed's comment list under like, share and collect controls, with a comment composer and
 * one optional banner ad, leaving the layout and ad slots to subclasses through hook methods.
 * newInstance picks DetailVideoFragment or DetailImgFragment and puts the feed and a scroll flag
 * in the arguments, which onCreate copies into feedBean and scrollToTopPending. initViews binds
 * the views and asks the presenter for comment page 0; the presenter answers through showComments,
 * appendComments and the other view callbacks. Likes, collections and shares change feedBean and
 * the views at once, then call the presenter or the API and post bus events so other screens can
 * follow. Comments are sent by starting CommentPublishService, and a TYPE_COMMENT_SUCCESS event
 * for this feed reloads the list from page 0.
 */
package com.elnevan.lite.ui.detail.slide.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.CommentAdapter;
import com.elnevan.lite.bean.AdConfigBean;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.CommentBean;
import com.elnevan.lite.bean.CommentListBean;
import com.elnevan.lite.bean.CommentPublishBean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.config.TTAdManagerHolder;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.eventbus.FeedCommentEvent;
import com.elnevan.lite.eventbus.FeedPraiseEvent;
import com.elnevan.lite.network.RequestHashMap;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.service.CommentPublishService;
import com.elnevan.lite.ui.base.BaseVideoActivity;
import com.elnevan.lite.ui.base.BaseVideoFragment;
import com.elnevan.lite.ui.comment.CommentDetailFragment;
import com.elnevan.lite.ui.detail.DetailContract;
import com.elnevan.lite.ui.detail.DetailPresenter;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskFloatHelper;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskFloatView;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskViewDelegate;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.ShareHelper;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.widget.CommentOprPopWindow;
import com.elnevan.lite.widget.DialogView;
import com.elnevan.lite.widget.InputDialog;
import com.lechuan.midunovel.view.FoxListener;
import com.lechuan.midunovel.view.FoxStreamerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * getLayoutId returns 0, and getAdContainer, getFoxAdView and getEmptyAdView return null here. A
 * subclass must therefore supply a real layout, and ads are only attached when a subclass returns
 * the views they need.
 */
public class DetailBaseFragment extends BaseVideoFragment implements View.OnClickListener, DetailContract.IDetailView {
    public CommentAdapter commentAdapter;
    public FeedListBean feedBean;
    public ImageView praiseIcon;
    public ImageView shareIcon;
    private ImageView shareDialogView;
    public TextView praiseCountView;
    public TextView shareCountView;
    public DetailContract.IDetailPresenter presenter;
    public boolean openedPersonalCenter;
    public LinearLayout commentInputLayout;
    private RelativeLayout praiseLayout;
    private View emptyCommentView;
    /**
     * Zero-based comment page, sent to loadComments as a string. Load-more adds one before each
     * request, and showComments and a TYPE_COMMENT_SUCCESS event put it back to 0.
     */
    private int commentPage;
    /**
     * The comment the composer replies to, or null for a comment on the feed itself. A reply tap
     * on a comment with no replies sets it, a tap on the bottom input bar clears it, and
     * publishComment reads it to choose target "2" or "1".
     */
    private CommentBean replyTarget;
    /**
     * Path of the picked video. publishComment sends the first entry of selectedImagePaths
     * instead, which onActivityResult sets to this same path.
     */
    private String selectedVideoPath;
    /**
     * Paths to upload. After an image pick it holds one path per item: the original for a gif and
     * the compressed file for others. After a video pick it holds only the video path. An empty
     * list together with empty text makes publishComment do nothing.
     */
    private List<String> selectedImagePaths = new ArrayList<>();
    /**
     * Picker items, handed to the image picker as its preselection and to the input dialog.
     * onActivityResult swaps in a new list only after an image pick.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * This limit and the one below are the upper bounds given to maxSelectNum in openImageGallery
     * and openVideoGallery.
     */
    private int maxImageCount = 9;
    private int maxVideoCount = 1;
    /**
     * True while the attachments are images and false after a video pick. It decides between
     * setImages and setVideo on the dialog, and between setImgPaths and setVideoPath on the
     * publish bean.
     */
    private boolean selectingImages = true;
    /**
     * Built once on first use and then reused, so its callbacks and typed text outlive a dismiss
     * until publishComment clears the input.
     */
    private InputDialog commentInputDialog;
    public RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    public LinearLayout actionBarLayout;
    /**
     * The latest comment thread dialog; its dismiss listener removes it from the child fragment
     * manager.
     */
    private CommentDetailFragment commentDetailFragment;
    public View commentBottomView;
    public TextView commentHintView;
    public LinearLayout commentBottomLayout;
    public ImageView collectionIcon;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * While true, the next non-empty showComments smooth-scrolls the list to position 1 and then
     * clears it. It starts from the "isToTop" argument and is overwritten on a
     * TYPE_COMMENT_SUCCESS event.
     */
    public boolean scrollToTopPending;
    /**
     * Taken from a Boolean event flag; when set, the scroll in showComments waits 1 ms instead of
     * 100 ms.
     */
    private boolean scrollToTopOnComments;
    /**
     * Dialog returned by showShareDialog. shareClickListener dismisses it after every click, so
     * that listener relies on showShareDialog having run first.
     */
    private DialogView shareDialog;
    /**
     * Kept in fields only so that onDestroy can release the loaded ad views.
     */
    private TTNativeExpressAd ttExpressAd;
    private UnifiedBannerView gdtBannerView;

    /**
     * Category 1 with at least one video gives DetailVideoFragment; anything else, a null feed
     * included, gives DetailImgFragment. For example, a category 1 feed with an empty video list
     * still gets the image fragment.
     */
    public static DetailBaseFragment newInstance(FeedListBean feed, boolean scrollToTop) {
        DetailBaseFragment fragment;
        if (feed != null && feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0) {
            fragment = new DetailVideoFragment();
        } else {
            fragment = new DetailImgFragment();
        }
        Bundle args = new Bundle();
        // These two keys must match the ones onCreate reads back.
        args.putSerializable("detail_feed_bean", feed);
        args.putBoolean("isToTop", scrollToTop);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A fragment created without newInstance has null arguments, and this dereference throws.
        FeedListBean feed = (FeedListBean) arguments.getSerializable("detail_feed_bean");
        feedBean = feed;
        scrollToTopPending = arguments.getBoolean("isToTop", false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews ends in bindFeedData, which calls presenter.loadComments. The presenter field
        // must therefore already be filled through setPresenter once this constructor returns.
        new DetailPresenter(this);
        View root = inflater.inflate(getLayoutId(), container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same TaskViewDelegate later receives the comment RecyclerView in showComments, so
        // the float view is attached here before any comments arrive.
        TaskFloatView taskFloatView = new TaskFloatView(getActivity());
        TaskViewDelegate.getInstance().attachFloatView(this, taskFloatView);
        new TaskFloatHelper.Builder()
                .setActivity(getActivity())
                .setFloatView(taskFloatView)
                .build();

        // Runs after the view exists because the loaders put ads into the views returned by
        // getAdContainer and getFoxAdView.
        loadAdByConfig();
    }

    /**
     * Empty here; the comment thread dialog's dismiss listener calls it when the thread closes.
     */
    @Override
    public void resumePlayer() {
    }

    /**
     * Order matters: the adapter is set before initCommentAdapter registers listeners on it, and
     * every view is looked up before bindFeedData writes to them.
     */
    public void initViews(View root) {
        refreshLayout = root.findViewById(R.id.refreshLayout);
        recyclerView = root.findViewById(R.id.rv_detail_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        commentAdapter = new CommentAdapter();
        recyclerView.setAdapter(commentAdapter);
        initCommentAdapter();

        praiseIcon = root.findViewById(R.id.iv_b_praise_icon);
        praiseLayout = root.findViewById(R.id.rlPraise);
        praiseCountView = root.findViewById(R.id.tv_b_praise_count);
        shareIcon = root.findViewById(R.id.iv_share_icon);
        shareCountView = root.findViewById(R.id.tv_share_count);
        shareDialogView = root.findViewById(R.id.iv_b_praise_icon_anim);
        // Inflated without a parent, so its layout params are set by hand to full width and 300 dp
        // high. showComments installs it as the adapter's empty view when a load returns no
        // comments.
        emptyCommentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 300.0F));
        emptyCommentView.setLayoutParams(lp);
        ImageView icon = emptyCommentView.findViewById(R.id.iv_icon);
        TextView tips = emptyCommentView.findViewById(R.id.tv_empty_notice);
        icon.setImageResource(R.mipmap.no_comment_icon);
        tips.setText(StringUtils.getString(R.string.no_comment));

        commentInputLayout = root.findViewById(R.id.ll_comment_input);
        commentHintView = root.findViewById(R.id.tvCommentHint);
        commentBottomLayout = root.findViewById(R.id.llCommentBottom);
        actionBarLayout = root.findViewById(R.id.ll_bu);
        commentBottomView = root.findViewById(R.id.commentBottom);
        collectionIcon = root.findViewById(R.id.iv_collection);

        collectionIcon.setOnClickListener(this);
        commentInputLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

        // Keeps scrollState in step with the list's current scroll state.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }
        });

        // feedBean must be non-null here, since bindFeedData reads its counts and flags straight
        // away.
        bindFeedData(feedBean);
    }

    /**
     * A like flag of exactly 0 means not liked, so 1 or any other value shows the pressed icon and
     * colour. Collection uses the reverse test and shows as selected only at exactly 1. After the
     * views are set, it requests comments for the current commentPage, which is 0 on first bind.
     */
    void bindFeedData(FeedListBean feed) {
        praiseCountView.setText(NumberUtils.formatCount(feed.getLikecount()));

        shareCountView.setText(NumberUtils.formatCount(feed.getSharecount()));

        praiseIcon.setImageResource((feed.getIsLiked() == 0) ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);

        praiseCountView.setTextColor(getResources().getColor((feed.getIsLiked() == 0) ? R.color.color_333333 : R.color.color_F25168));

        collectionIcon.setImageResource((feed.isCollected() == 1) ? R.mipmap.detail_collection_select_icon : R.mipmap.detail_collection_normal_icon);

        //getData
        presenter.loadComments(feed.getId(), "" + commentPage);
    }

    /**
     * Wires row taps, child taps, like callbacks, long-press menus, a scroll listener and
     * load-more paging onto commentAdapter. Every handler looks up its comment by adapter position
     * in commentAdapter.getData().
     */
    void initCommentAdapter() {
        // Tapping anywhere on a row opens that comment's thread.
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                showCommentDetail(commentAdapter.getData().get(position));
            }
        });

        // Avatar and name open the author's profile. Reply, total, content and cover either open
        // the thread or start a reply. Other child ids do nothing.
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CommentBean comment = commentAdapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.img_head:
                    case R.id.tv_name:
                        // An anonymous comment (flag 1) only shows a toast and never opens a
                        // profile; an empty user id below also does nothing.
                        if (1 == comment.getIsAnonymous()) {
                            ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                            return;
                        }
                        if (!TextUtils.isEmpty(comment.getUserid())) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setAvatar(comment.getUserAvatar());
                            userInfo.setId(comment.getUserid());
                            userInfo.setNickname(comment.getUserNickname());
                            // Public flag set just before leaving for the profile page; it is not
                            // read in this class.
                            openedPersonalCenter = true;
                            PageJumpIn.jumpToPersonalCenter(getContext(), userInfo);
                        }
                        break;
                    case R.id.tv_reply:
                        if (comment.getCommentcount() > 0) {
                            //open comment detail page;
                            showCommentDetail(comment);
                        } else {
                            // A comment with zero replies becomes the reply target, and the
                            // composer opens with the picked images and media cleared.
                            // selectingImages and selectedVideoPath keep their earlier values.
                            replyTarget = commentAdapter.getData().get(position);
                            selectedImagePaths.clear();
                            selectedMedia.clear();
                            showCommentInputDialog();
                        }
                        break;
                    case R.id.tv_total:
                    case R.id.tv_content:
                    case R.id.content_cover:
                        //open comment detail page;
                        showCommentDetail(comment);
                        break;
                }
            }
        });

        // Takes CommentAdapter.OnItemClickListener, a different type from the row-tap listener
        // above, so this overload registers the like and unlike callbacks. Both send the feed id
        // and the comment id as a string, and both skip a null comment.
        commentAdapter.setOnItemClickListener(new CommentAdapter.OnItemClickListener() {
            @Override
            public void onPraise(CommentBean comment) {
                if (null != comment) {
                    presenter.likeReply(feedBean.getId(), String.valueOf(comment.getId()));
                }
            }

            @Override
            public void onUnpraise(CommentBean comment) {
                if (null != comment) {
                    presenter.cancelLikeReply(feedBean.getId(), String.valueOf(comment.getId()));
                }
            }
        });

        commentAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Saved in a field because the delete confirmation runs later and removes the row
                // at this position; a newer long press overwrites it first.
                longClickPosition = position;
                CommentBean comment = commentAdapter.getData().get(position);
                int viewId = view.getId();
                if (viewId == R.id.content_cover || viewId == R.id.tv_content) {
                    if (comment != null) {
                        // The menu is created once and reused. Its callbacks read feedBean and
                        // longClickPosition when they run, so they act on the most recent long
                        // press.
                        if (commentOprPopWindow == null) {
                            commentOprPopWindow = new CommentOprPopWindow(getContext());
                            commentOprPopWindow.setOnCommentOprCallback(new CommentOprPopWindow.OnCommentOprCallback() {
                                @Override
                                public void onCopy(String copyStr) {
                                    ToastUtils.showToast("复制成功");
                                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(copyStr);
                                }

                                @Override
                                public void onReport(String commentId) {
                                    presenter.reportComment(feedBean.getId(), commentId);
                                }

                                // Only the second click listener does anything. It asks the
                                // presenter to delete the comment and removes the row at once,
                                // without waiting for the server; onCommentDeleted is empty.
                                @Override
                                public void onDelete(final String commentId) {//删除
                                    DialogManager.showCommonDialog(getActivity(), "确定要删除该条评论吗？", " ", "取消", "删除", true, true,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            },
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    presenter.deleteComment(feedBean.getId(), commentId);
                                                    commentAdapter.remove(longClickPosition);
                                                }
                                            });
                                }
                            });
                        }

                        // Menu type depends on authorship and text. Own comment: 2 with text, 4
                        // without. Someone else's, or one without a user id: 1 with text, 3
                        // without.
                        int menuType;
                        if (Preferences.getUserId().equals(comment.getUserid())) {
                            if (TextUtils.isEmpty(comment.getContent())) {
                                menuType = 4;
                            } else {
                                menuType = 2;
                            }
                        } else {
                            if (TextUtils.isEmpty(comment.getContent())) {
                                menuType = 3;
                            } else {
                                menuType = 1;
                            }
                        }

                        // The id goes in as a string, the same form that onReport and onDelete
                        // hand back to the presenter.
                        commentOprPopWindow.setCommentInfo(menuType, String.valueOf(comment.getId()), comment.getContent());
                        commentOprPopWindow.showAsDropDown(view);
                    }
                }
                // True is returned for every child long press, including ones other than content
                // or cover, so a long press there is consumed without showing a menu.
                return true;
            }
        });

        // Any scroll dismisses the menu, so it never stays open over rows that have moved.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (commentOprPopWindow != null) {
                    commentOprPopWindow.dismiss();
                }
            }
        });

        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request: after page 0, the first load-more asks
                // for "1", and the result arrives in appendComments.
                commentPage += 1;
                presenter.loadComments(feedBean.getId(), "" + commentPage);
            }
        }, recyclerView);
    }

    /**
     * Created lazily on the first long press of content or cover, then reused.
     */
    private CommentOprPopWindow commentOprPopWindow;
    /**
     * Position of the last long-pressed row, read by the delete confirmation.
     */
    private int longClickPosition;
    /**
     * Tag under which the comment thread dialog is shown in the child fragment manager.
     */
    protected final String commentDetailTag = "flag_comment_detail";

    /**
     * Shows one comment's thread as a dialog fragment, passing the whole feed and the comment id
     * as a string. The shared player is paused only when it has a data source. On dismiss, the
     * fragment is removed if still added, then resumePlayer runs.
     */
    private void showCommentDetail(CommentBean comment) {
        commentDetailFragment = CommentDetailFragment.newInstance(feedBean, String.valueOf(comment.getId()));
        commentDetailFragment.show(getChildFragmentManager(), commentDetailTag);
        if (null != AssistPlayer.getInstance().getDataSource()) {
            AssistPlayer.getInstance().pause();
        }
        commentDetailFragment.setOnDismissListener(new CommentDetailFragment.OnDismissListener() {
            @Override
            public void onDismiss2() {
                // isAdded keeps the remove from running for a fragment the manager no longer
                // holds.
                if (commentDetailFragment != null && commentDetailFragment.isAdded()) {
                    FragmentManager f = getChildFragmentManager();
                    FragmentTransaction ft = f.beginTransaction();
                    ft.remove(commentDetailFragment);
                    ft.commit();
                }
                resumePlayer();
            }
        });
    }

    /**
     * Layout inflated by onCreateView. It is 0 here, so each subclass returns its own.
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * A user without stored info goes to login and sees nothing else. The dialog is built once,
     * and only while the activity is still running. Every call then pushes the current reply
     * target and attachments before showing it, so calling it again after a media pick refreshes
     * an open composer.
     */
    void showCommentInputDialog() {
        if (Preferences.getUserInfo() == null) {
            PageJumpIn.jumpToLogin(getContext());
            return;
        }

        if (commentInputDialog == null) {
            if (!ActivityUtils.isActivityFinished(getContext())) {
                commentInputDialog = new InputDialog(getActivity());
                commentInputDialog.setInputCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onSelectImage(List<LocalMedia> selectImage) {
                        // From Android 6.0, the picker opens only after PermissionGen reports a
                        // grant to the annotated method for code 202 (201 for video). Older
                        // versions open the picker directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestImagePermission();
                        } else {
                            openImageGallery();
                        }
                    }

                    @Override
                    public void onSelectVideo(List<LocalMedia> selectImage) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestVideoPermission();
                        } else {
                            openVideoGallery();
                        }
                    }

                    @Override
                    public void onPreviewImage(int position, List<LocalMedia> images) {
                        PictureSelector.create(DetailBaseFragment.this).themeStyle(R.style.picture_white_style).openExternalPreview(position, images);
                    }

                    @Override
                    public void onPreviewVideo(String videoPath) {
                        PictureSelector.create(DetailBaseFragment.this).externalPictureVideo(videoPath);
                    }

                    @Override
                    public void onSend(String msg) {
                        publishComment(msg);
                    }
                });

                commentInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        }

        // Pushed on every show so the dialog matches the current target; null makes it a comment
        // on the feed.
        commentInputDialog.setReplyTarget(replyTarget);

        // Both branches pass selectedImagePaths; in video mode that list holds just the video
        // path.
        if (selectingImages) {
            commentInputDialog.setImages(selectedImagePaths, selectedMedia);
        } else {
            commentInputDialog.setVideo(selectedImagePaths, selectedMedia, selectedVideoPath);
        }

        // If the dialog is already showing, it stays open and only receives the new target and
        // attachments set above.
        if (commentInputDialog != null && !commentInputDialog.isShowing()) {
            commentInputDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The bottom input bar always starts a comment on the feed, so any earlier reply
            // target is cleared first.
            case R.id.ll_comment_input:
                if (feedBean == null) return;
                replyTarget = null;
                showCommentInputDialog();
                break;
            case R.id.rlPraise:
                if (feedBean == null) return;

                // isLiked holds the state before the tap and drives every branch below. Going from
                // 0 plays the frame animation in the overlay image; otherwise the plain icon is
                // shown again. The flag then flips: 0 becomes 1, and any other value becomes 0.
                int isLiked = feedBean.getIsLiked();
                if (isLiked == 0) {
                    //点赞成功动画
                    praiseIcon.setVisibility(View.INVISIBLE);
                    shareDialogView.setVisibility(View.VISIBLE);
                    shareDialogView.setImageResource(R.drawable.praise_animation_list);
                    AnimationDrawable animationDrawable = (AnimationDrawable) shareDialogView.getDrawable();
                    animationDrawable.start();
                } else {
                    praiseIcon.setVisibility(View.VISIBLE);
                    shareDialogView.setVisibility(View.INVISIBLE);
                }

                //点赞
                feedBean.setIsLiked(isLiked == 0 ? 1 : 0);

                // A plain integer count changes: "12" becomes "13" on like and "11" on unlike. Any
                // other count is left as it is.
                if (StringUtils.isNumeric(feedBean.getLikecount())) {
                    feedBean.setLikecount(isLiked == 0 ?
                            String.valueOf(Integer.parseInt(feedBean.getLikecount()) + 1) :
                            String.valueOf(Integer.parseInt(feedBean.getLikecount()) - 1));
                }
                // The colour and icon test the value before the tap, so liking from 0 shows the
                // pressed icon and its colour. This is the same pair bindFeedData shows for a flag
                // of 1.
                praiseCountView.setText(NumberUtils.formatCount(feedBean.getLikecount()));
                praiseCountView.setTextColor(getResources().getColor(isLiked == 0 ? R.color.color_F25168 : R.color.color_333333));
                praiseIcon.setImageResource(isLiked == 0 ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);

                // Only a like is logged, as the "digg_post" event. Both directions then call the
                // presenter and post a FeedPraiseEvent with the feed id and the new state, so
                // other lists showing this feed can update.
                if (isLiked == 0) {//点赞
                    RequestHashMap hashMap = new RequestHashMap();
                    hashMap.addParam("feed_id", feedBean.getId());
                    hashMap.addParam("page_from", "detail");
                    AppTrackUpload.uploadEvent(getActivity(), "digg_post", hashMap);

                    presenter.likeDetail(feedBean.getId());

                    EventBus.getDefault().post(new FeedPraiseEvent(feedBean.getId(), true));
                } else {
                    presenter.cancelLikeDetail(feedBean.getId());//取消点赞

                    EventBus.getDefault().post(new FeedPraiseEvent(feedBean.getId(), false));
                }
                break;
            case R.id.iv_share_icon:
                showShareDialog();
                break;
            // Checks run in order. With no network (tested only while the activity is alive) a
            // toast is shown; a logged-out user goes to login; and a null feed does nothing.
            case R.id.iv_collection:
                if (!ActivityUtils.isActivityFinished(getActivity()) && !NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                    return;
                }
                if (!Preferences.isLogin()) {
                    PageJumpIn.jumpToLogin(getActivity());
                    return;
                }
                if (feedBean != null) {
                    if (feedBean.isCollected() == 1) {
                        // The first click listener carries the uncollect; the second is null.
                        DialogManager.showCommonDialog(getActivity(), "确定要取消收藏吗？", "",
                                "确认", "不了", true, false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Local state, toast and event update before the server
                                        // call, and are restored if the server refuses it.
                                        collectionIcon.setImageResource(R.mipmap.detail_collection_normal_icon);
                                        feedBean.setCollected(0);
                                        ToastUtils.showToast("取消成功");
                                        postCollectionEvent();
                                        ServiceGenerator.getApiService().cancelCollectionFeed(feedBean.getId()).enqueue(new Callback<Bean>() {
                                            @Override
                                            public void onResponse(Call<Bean> call, Response<Bean> response) {
                                                // Any non-2xx response, empty body or code other
                                                // than 1 counts as a failure and restores the
                                                // collected state to 1.
                                                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 1) {
                                                    restoreCollection(1);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<Bean> call, Throwable t) {
                                                restoreCollection(1);
                                            }
                                        });
                                    }
                                }, null);

                    } else {
                        // Collecting logs "success_collect", then changes the icon, flag, toast
                        // and bus event before the request. A failed or refused request restores
                        // the state to 0.
                        RequestHashMap hashMap = new RequestHashMap();
                        hashMap.addParam("feed_id", feedBean.getId());
                        hashMap.addParam("page_from", "detail");
                        AppTrackUpload.uploadEvent(getActivity(), "success_collect", hashMap);

                        collectionIcon.setImageResource(R.mipmap.detail_collection_select_icon);
                        feedBean.setCollected(1);
                        ToastUtils.showToast("收藏成功");
                        postCollectionEvent();
                        ServiceGenerator.getApiService().collectFeed(feedBean.getId()).enqueue(new Callback<Bean>() {
                            @Override
                            public void onResponse(Call<Bean> call, Response<Bean> response) {
                                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 1) {
                                    restoreCollection(0);
                                }
                            }

                            @Override
                            public void onFailure(Call<Bean> call, Throwable t) {
                                restoreCollection(0);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Puts the icon and flag back to the given state (1 after a refused uncollect, 0 after a
     * refused collect) and shows a failure toast. It then posts the collection event again, so
     * listeners that saw the optimistic change get the restored state.
     */
    private void restoreCollection(int collected) {
        collectionIcon.setImageResource(collected == 1 ? R.mipmap.detail_collection_select_icon : R.mipmap.detail_collection_normal_icon);
        feedBean.setCollected(collected);
        ToastUtils.showToast("操作失败");
        postCollectionEvent();
    }

    /**
     * Posts TYPE_COLLECTION with the feed itself as data. handleEvent here only reacts to
     * TYPE_DIALOG_COLLECTION, so this event is for other listeners.
     */
    private void postCollectionEvent() {
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_COLLECTION";
        event.data = feedBean;
        EventBusUtils.post(event);
    }

    /**
     * Handles clicks inside the share dialog. The collection row only logs "success_collect", the
     * download row downloads the feed's first video, and the five share rows share the feed and
     * bump the count. Every click, an unknown id included, ends by dismissing the dialog.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId != R.id.rl_collection) {
                if (viewId != R.id.rl_download) {
                    switch (viewId) {
                        case R.id.rl_share_wechat: {
                            ShareHelper.share(getActivity(), SHARE_MEDIA.WEIXIN, feedBean, 0);
                            // The count goes up as soon as ShareHelper.share returns, without any
                            // share result.
                            increaseShareCount(feedBean);
                        }
                        break;
                        case R.id.rl_share_friend_circle: {
                            ShareHelper.share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, feedBean, 0);
                            increaseShareCount(feedBean);
                        }
                        break;
                        case R.id.rl_share_sina: {
                            ShareHelper.share(getActivity(), SHARE_MEDIA.SINA, feedBean, 0);
                            increaseShareCount(feedBean);
                        }
                        break;
                        case R.id.rl_share_qq: {
                            ShareHelper.share(getActivity(), SHARE_MEDIA.QQ, feedBean, 0);
                            increaseShareCount(feedBean);
                        }
                        break;
                        case R.id.rl_share_qzone: {
                            ShareHelper.share(getActivity(), SHARE_MEDIA.QZONE, feedBean, 0);
                            increaseShareCount(feedBean);
                        }
                        break;
                    }
                } else {
                    // Needs a feed with at least one non-null first video, and the host activity
                    // must be a BaseVideoActivity for the cast below.
                    if (feedBean != null && feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                        FeedListBean.VideoInfo video = feedBean.getVideos().get(0);
                        if (video != null) {
                            ((BaseVideoActivity) getActivity()).downloadVideo(video);
                        }
                    }
                }
            } else {
                RequestHashMap hashMap = new RequestHashMap();
                hashMap.addParam("feed_id", feedBean.getId());
                hashMap.addParam("page_from", "detail");
                AppTrackUpload.uploadEvent(getActivity(), "success_collect", hashMap);
            }

            shareDialog.dismiss();
        }
    };

    /**
     * Frame that holds the banner for loadTtAd, loadBaiduAd and loadGdtAd. It is null here, so
     * those loaders place nothing.
     */
    protected FrameLayout getAdContainer() {
        return null;
    }

    /**
     * Returns early without a feed or activity. It logs "click_share_button", treats the feed as a
     * video when it has at least one video, and keeps the returned dialog for shareClickListener
     * to dismiss.
     */
    public void showShareDialog() {
        if (feedBean == null || getActivity() == null) {
            return;
        }

        RequestHashMap hashMap = new RequestHashMap();
        hashMap.addParam("feed_id", feedBean.getId());
        hashMap.addParam("page_from", "detail");
        AppTrackUpload.uploadEvent(getActivity(), "click_share_button", hashMap);

        if (feedBean != null) {
            boolean isVideo = feedBean != null && feedBean.getVideos() != null && feedBean.getVideos().size() > 0;

            shareDialog = DialogManager.showShareDialog(getActivity(), feedBean, isVideo, true, shareClickListener);
        }
    }

    @Override
    public boolean isDetailPage() {
        return true;
    }

    @Override
    public void onLoadTypeChanged(String loadType) {

    }

    @Override
    public void pausePlayer() {
    }

    @Override
    public void onPageVisible() {
    }

    /**
     * Shares request code 188 with the video picker; onActivityResult tells the two apart by the
     * first item's mime type. Current picks are preselected, and at most maxImageCount (9) can be
     * chosen, with compression, camera and gifs enabled.
     */
    public void openImageGallery() {
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)// 主题样式设置
                .compress(true)// 是否压缩
                .isCamera(true)// 是否显示拍照按钮
                .isGif(true)// 是否显示gif图片
                .selectionMedia(selectedMedia)
                .maxSelectNum(maxImageCount)
                .isSelectNodata(false)
                .forResult(188);//结果回调onActivityResult code
    }

    /**
     * Allows one video of 1 to 300 seconds, with the camera enabled. Unlike the image picker, it
     * passes no preselection.
     */
    public void openVideoGallery() {
        PictureSelector.create(this).openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_white_style)// 主题样式设置
                .maxSelectNum(maxVideoCount)
                .isCamera(true)
                .videoMaxSecond(300)
                .videoMinSecond(1)
                .isSelectNodata(false)
                .forResult(188);
    }

    /**
     * Only a plain integer count changes, so "7" becomes "8". The view is then refreshed from
     * feedBean, which is the same object every caller passes in.
     */
    private void increaseShareCount(FeedListBean feed) {
        if (StringUtils.isNumeric(feed.getSharecount())) {
            String count = "" + (Integer.valueOf(feed.getSharecount()) + 1);
            feed.setSharecount(count);
            shareCountView.setText(NumberUtils.formatCount(feedBean.getSharecount()));
        }
    }

    @Override
    public void setPresenter(DetailContract.IDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Handles a full first page. A non-empty list replaces the adapter data. Fewer than 20
     * comments marks the list as complete and allows over-scroll drag, while 20 or more keeps
     * load-more on. For example, 12 comments end paging at once, but 20 let the next load-more ask
     * for page 1.
     */
    @Override
    public void showComments(CommentListBean data) {
        if (data != null && data.getComments() != null && !data.getComments().isEmpty()) {
            TaskViewDelegate.getInstance().attachRecyclerView(recyclerView);
            if (data.getComments().size() < 20) {
                refreshLayout.setEnableOverScrollDrag(true);
                commentAdapter.loadMoreEnd(true);
            } else {
                refreshLayout.setEnableOverScrollDrag(false);
            }

            // setNewData replaces the whole list, so paging starts again from the first page.
            commentPage = 0;
            commentAdapter.setNewData(data.getComments());

            // A pending scroll waits 1 ms after a new comment of our own with a true flag,
            // otherwise 100 ms. It then targets position 1 snapped to the top and clears both
            // flags, so later reloads stay where they are.
            if (scrollToTopPending) {
                int wait = scrollToTopOnComments ? 1 : 100;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page may be gone by the time the delay ends, so a finished activity
                        // or a null context skips the scroll.
                        if (ActivityUtils.isActivityFinished(getActivity()) || getContext() == null) {
                            return;
                        }
                        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                            // Milliseconds per pixel are 70 / densityDpi, so at 420 dpi that is
                            // about 0.167 ms per pixel, and a 1200 px scroll takes about 200 ms.
                            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                return (float) 70 / displayMetrics.densityDpi;
                            }

                            protected int getVerticalSnapPreference() {
                                return LinearSmoothScroller.SNAP_TO_START;
                            }
                        };
                        smoothScroller.setTargetPosition(1);
                        recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                        scrollToTopPending = false;
                        scrollToTopOnComments = false;
                    }
                }, wait);
            }
        } else {
            // With no comments, over-scroll drag is allowed, and setHeaderAndEmpty(true) keeps
            // headers visible together with the 300 dp empty view.
            refreshLayout.setEnableOverScrollDrag(true);
            commentAdapter.setHeaderAndEmpty(true);
            commentAdapter.setEmptyView(emptyCommentView);
        }
    }

    /**
     * Handles a load-more page. Comments are appended and the load marked complete; an empty or
     * null page ends paging and allows over-scroll drag. Unlike showComments there is no 20-item
     * test, so a short page ends paging only when the next request comes back empty.
     */
    @Override
    public void appendComments(CommentListBean data) {
        //加载评论结束
        if (data != null) {
            if (data.getComments() != null && data.getComments().size() > 0) {
                commentAdapter.addData(data.getComments());
                commentAdapter.loadMoreComplete();
            } else {
                commentAdapter.loadMoreEnd(true);
                refreshLayout.setEnableOverScrollDrag(true);
            }
        } else {
            commentAdapter.loadMoreEnd(true);
            refreshLayout.setEnableOverScrollDrag(true);
        }
    }

    /**
     * Marks the running load-more as failed.
     */
    @Override
    public void refreshLikeState() {
        commentAdapter.loadMoreFail();
    }

    @Override
    public void showEmpty() {

    }

    /**
     * String concatenation makes the toast text "null" for a null message.
     */
    @Override
    public void showError(String error) {
        ToastUtils.showToast("" + error);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void onCommentReported() {
        ToastUtils.showToast(StringUtils.getString(R.string.report_success));
    }

    @Override
    public void onCommentDeleted() {
    }

    public void requestImagePermission() {
        PermissionGen.with(this)
                .addRequestCode(202)
                .permissions(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA)
                .request();
    }

    public void requestVideoPermission() {
        PermissionGen.with(this)
                .addRequestCode(201)
                .permissions(
                        android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA
                )
                .request();
    }

    /**
     * Hands the result to PermissionGen, which calls the annotated method for the code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 201)
    public void permissionVideoSuccess() {
        openVideoGallery();
    }

    /**
     * A denial shows a dialog whose positive button opens the app's system settings and whose
     * negative button just closes it; no picker opens.
     */
    @PermissionFail(requestCode = 201)
    public void permissionVideoFailure() {
        AlertDialog.Builder alterDialog = new AlertDialog.Builder(getContext());
        alterDialog.setTitle(getString(R.string.permission_hint));
        alterDialog.setMessage(getString(R.string.publish_permission_hint));
        alterDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alterDialog.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageJumpIn.jumpToAppSettings(getContext());
            }
        });
        alterDialog.create().show();
    }

    @PermissionSuccess(requestCode = 202)
    public void permissionPicSuccess() {
        openImageGallery();
    }

    @PermissionFail(requestCode = 202)
    public void permissionPicFailure() {
        final AlertDialog.Builder alterDialog = new AlertDialog.Builder(getContext());
        alterDialog.setTitle(getString(R.string.permission_hint));
        alterDialog.setMessage("在设置权限中开启相机、存储权限，以正常使用");
        alterDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alterDialog.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageJumpIn.jumpToAppSettings(getContext());
            }
        });
        alterDialog.create().show();
    }

    /**
     * Only successful results for code 188 count, and the first item's mime type picks the branch.
     * Images replace selectedMedia and rebuild the path list. A video keeps only the first item's
     * path and leaves selectedMedia as it was. Either way, the composer is shown again with the
     * new attachments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            List<LocalMedia> mSelectList = PictureSelector.obtainMultipleResult(data);
            if (mSelectList != null && mSelectList.size() > 0) {
                if (mSelectList.get(0).getMimeType() == PictureMimeType.ofImage()) {
                    selectedMedia = mSelectList;
                    selectedImagePaths.clear();
                    for (int i = 0; i < mSelectList.size(); i++) {
                        // A gif keeps its original path; other images use the compressed file
                        // produced by the picker's compress option.
                        if (PictureMimeType.isImageGif(mSelectList.get(i).getPath())) {
                            selectedImagePaths.add(mSelectList.get(i).getPath());
                        } else {
                            selectedImagePaths.add(mSelectList.get(i).getCompressPath());
                        }
                    }
                    selectingImages = true;
                } else {
                    selectedVideoPath = mSelectList.get(0).getPath();
                    selectedImagePaths.clear();
                    selectedImagePaths.add(selectedVideoPath);
                    selectingImages = false;
                }
                showCommentInputDialog();
            }
        }
    }

    /**
     * Sends a comment through CommentPublishService rather than the presenter. Empty text with no
     * attachment is ignored, and only one publish may run at a time, read from the service's
     * static flag. A leftover failure is cleared and announced with TYPE_COMMENT_FAIL_CANCEL
     * before the new attempt. Success comes back as TYPE_COMMENT_SUCCESS in handleEvent.
     */
    private void publishComment(String content) {
        if (TextUtils.isEmpty(content) && selectedImagePaths.size() == 0) {
            return;//不允许空
        }
        if (CommentPublishService.publishing) {
            ToastUtils.showToast("评论正在发布中，稍后重试");
            return;
        }
        if (CommentPublishService.publishFailed) {
            CommentPublishService.publishFailed = false;
            BaseEvent event = EventFactory.createEvent();
            event.type = "TYPE_COMMENT_FAIL_CANCEL";
            EventBusUtils.post(event);
        }

        //beans
        CommentPublishBean bean = new CommentPublishBean();
        bean.setContent(content);
        // Attachments go in as an image list or, in video mode, as the single video path at index
        // 0.
        if (selectedImagePaths.size() > 0) {
            if (selectingImages) {
                bean.setImgPaths(selectedImagePaths);
            } else {
                bean.setVideoPath(selectedImagePaths.get(0));
            }
        }
        bean.setFeedId(feedBean.getId());
        // A reply uses target "2", with the replied comment's id as both comment id and root
        // comment id, plus its depth. A feed comment uses target "1". Both carry the current user
        // id.
        if (replyTarget != null) {
            String commentId = String.valueOf(replyTarget.getId());
            bean.setTarget("2");
            bean.setUserId(Preferences.getUserId());
            bean.setCommentId(commentId);
            bean.setRootCommentId(commentId);
            bean.setTargetCommentDepth(replyTarget.getDepth());
        } else {
            bean.setTarget("1");
            bean.setUserId(Preferences.getUserId());
        }

        //start service
        Intent intent = new Intent(getContext(), CommentPublishService.class);
        intent.putExtra("PUBLISH_COMMENT_BEAN", bean);
        getContext().startService(intent);

        //清理状态
        selectedImagePaths.clear();
        // Once the service is started, the attachments and typed text are cleared and the dialog
        // closed, so the next comment starts empty.
        selectedMedia.clear();

        if (commentInputDialog != null) {
            commentInputDialog.clearInput();
            commentInputDialog.dismiss();
        }
        ToastUtils.showToast("正在发布中");
    }

    /**
     * Reacts to two bus events. TYPE_COMMENT_SUCCESS counts only when its data equals this feed's
     * id. Paging then restarts, page 0 is reloaded, the comment count goes up by one ("5" becomes
     * "6" when numeric), a FeedCommentEvent is posted and a toast shown.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if ("TYPE_COMMENT_SUCCESS".equals(event.type)) {
            if (event.data != null && event.data.equals(feedBean.getId())) {
                commentPage = 0;
                // When event.flag is null, the earlier scrollToTopOnComments value is
                // kept.
                if (event.flag instanceof Boolean) {
                    scrollToTopOnComments = (Boolean) event.flag;
                }
                // The pending scroll copies the flag. A false flag therefore also cancels a scroll
                // still pending from the "isToTop" argument, while a true one makes showComments
                // scroll after 1 ms.
                scrollToTopPending = scrollToTopOnComments;
                presenter.loadComments(feedBean.getId(), "" + commentPage);
                if (StringUtils.isNumeric(feedBean.getCommentcount())) {
                    int commentCount = Integer.valueOf(feedBean.getCommentcount()) + 1;
                    feedBean.setCommentcount("" + commentCount);
                }
                EventBus.getDefault().post(new FeedCommentEvent(feedBean.getId()));
                ToastUtils.showToast("评论成功");
            }
        } else if ("TYPE_DIALOG_COLLECTION".equals(event.type)) {
            // Collection state changed from a dialog elsewhere is copied into this feed and its
            // icon when the dialog was for this feed.
            FeedListBean feed = (FeedListBean) event.data;
            // A null feed or a different id leaves this page unchanged.
            if (feed != null && TextUtils.equals(feed.getId(), feedBean.getId())) {
                feedBean.setCollected(feed.isCollected());
                collectionIcon.setImageResource((feedBean.isCollected() == 1) ? R.mipmap.detail_collection_select_icon : R.mipmap.detail_collection_normal_icon);
            }
        }
    }

    /**
     * Reads the cached InitInfo stored under "publish_init_cache" and loads at most one ad. It
     * picks the first source whose display flag is 1, checked in the order loadTtAd, loadGdtAd,
     * loadBaiduAd, loadTuiaAd. No cache or no ad config means no ad.
     */
    private void loadAdByConfig() {
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (initInfo == null || initInfo.getAdconfig() == null) {
            return;
        }

        AdConfigBean adConfig = initInfo.getAdconfig();
        if (adConfig.getCsjFeedDetailDisplay() == 1) {
            loadTtAd();
        } else if (adConfig.getTencentFeedDetailDisplay() == 1) {
            loadGdtAd();
        } else if (adConfig.getBaiduFeedDetailDisplay() == 1) {
            loadBaiduAd();
        } else if (adConfig.getTuiaFeedDetailDisplay() == 1) {
            loadTuiaAd();
        }
    }

    /**
     * View the loaders show when an ad arrives and hide when it goes away. It is null here, so
     * only a subclass's view is toggled.
     */
    protected View getEmptyAdView() {
        return null;
    }

    /**
     * Requests one express banner sized in dp: the width is the screen width in dp and the height
     * is 90/600 of it. A 360 dp wide screen asks for 360 by 54.
     */
    private void loadTtAd() {
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(getActivity());

        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int width = ScreenUtils.px2dp(getContext(), screenWidth);
        float height = width * 90 / 600f;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(StringUtils.getString(R.string.tt_ad_feed_detail_codeid))
                .setImageAcceptedSize(600, 300)
                .setExpressViewAcceptedSize(width, height)
                .setSupportDeepLink(true)
                .build();

        //请求广告，等待广告回调
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first returned ad is used, with the carousel set to 5000 ms. The view
                // appears only through onRenderSuccess, and only when getAdContainer returns a
                // frame.
                ttExpressAd = ads.get(0);
                ttExpressAd.setSlideIntervalTime(5000);
                ttExpressAd.render();//调用render开始渲染广告
                ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    // Replaces whatever the container held, shows the empty-ad view, and refreshes
                    // the adapter so the rows redraw with the ad in place.
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        FrameLayout adContainer = getAdContainer();
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(view);
                            View emptyAdView = getEmptyAdView();
                            if (emptyAdView != null) {
                                emptyAdView.setVisibility(View.VISIBLE);
                            }
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs getFoxAdView from a subclass. The listener is set before loading, and only a
     * non-empty, digits-only code id is loaded, so any other string leaves the view empty.
     * onReceiveAd shows the empty-ad view and refreshes the list.
     */
    private void loadTuiaAd() {
        FoxStreamerView foxStreamerView = getFoxAdView();
        if (foxStreamerView == null) {
            return;
        }
        foxStreamerView.setAdListener(new FoxListener() {
            @Override
            public void onReceiveAd() {
                View emptyAdView = getEmptyAdView();
                if (emptyAdView != null) {
                    emptyAdView.setVisibility(View.VISIBLE);
                }
                commentAdapter.notifyDataSetChanged();

            }

            @Override
            public void onLoadFailed() {
            }

            @Override
            public void onCloseClick() {
            }

            @Override
            public void onAdExposure() {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onFailedToReceiveAd() {
            }
        });

        String codeId = StringUtils.getString(R.string.tuia_ad_feed_detail_codeid);
        if (!TextUtils.isEmpty(codeId) && TextUtils.isDigitsOnly(codeId)) {
            foxStreamerView.loadAd(Integer.valueOf(codeId));
        }


    }

    protected FoxStreamerView getFoxAdView() {
        return null;
    }

    /**
     * Creates the AdView, sets its listener, then adds it to the container at screen width by 3/20
     * of that width in pixels, for example 1080 by 162. Of the listener overrides, a(JSONObject)
     * shows the empty-ad view, while a(String) and c(JSONObject) empty the container and hide that
     * view. The others do nothing.
     */
    private void loadBaiduAd() {
        FrameLayout container = getAdContainer();
        if (container == null) {
            return;
        }

        AdView mSplashAd = new AdView(getContext(), StringUtils.getString(R.string.tuia_ad_feed_detail_codeid));
        mSplashAd.setListener(new AdViewListener() {

            @Override
            public void a(AdView adView) {
            }

            @Override
            public void a(JSONObject arg0) {
                View emptyAdView = getEmptyAdView();
                if (emptyAdView != null) {
                    emptyAdView.setVisibility(View.VISIBLE);
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void b(JSONObject arg0) {
            }

            @Override
            public void a(String arg0) {
                container.removeAllViews();
                View emptyAdView = getEmptyAdView();
                if (emptyAdView != null) {
                    emptyAdView.setVisibility(View.GONE);
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void a() {
            }


            @Override
            public void c(JSONObject jsonObject) {
                container.removeAllViews();
                View emptyAdView = getEmptyAdView();
                if (emptyAdView != null) {
                    emptyAdView.setVisibility(View.GONE);
                }
                commentAdapter.notifyDataSetChanged();
            }
        });

        final int width = ScreenUtils.getScreenWidth(getContext());
        final int height = width * 3 / 20;
        container.addView(mSplashAd, new FrameLayout.LayoutParams(width, height));
    }

    /**
     * The banner is added at screen width by width / 6.4 rounded, for example 1080 by 169 (from
     * 168.75), and loadAD is called only after it is in the container. onNoAD empties the
     * container and hides the empty-ad view, and onADReceive shows it. onADClosed empties the
     * container but leaves that view's visibility alone.
     */
    private void loadGdtAd() {
        FrameLayout container = getAdContainer();
        if (container == null) {
            return;
        }

        gdtBannerView = new UnifiedBannerView(getActivity(), StringUtils.getString(R.string.ad_gdt_app_id), StringUtils.getString(R.string.ad_gdt_feed_detail_pos_id), new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                container.removeAllViews();
                View emptyAdView = getEmptyAdView();
                if (emptyAdView != null) {
                    emptyAdView.setVisibility(View.GONE);
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onADReceive() {
                View emptyAdView = getEmptyAdView();
                if (emptyAdView != null) {
                    emptyAdView.setVisibility(View.VISIBLE);
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
                container.removeAllViews();
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        });

        final int width = ScreenUtils.getScreenWidth(getContext());
        final int height = Math.round(width / 6.4f);
        FrameLayout.LayoutParams mAdLp = new FrameLayout.LayoutParams(width, height);

        container.addView(gdtBannerView, mAdLp);
        gdtBannerView.loadAD();
    }

    /**
     * The view from getFoxAdView is released before super.onDestroy, and the two stored ads after
     * it; each is skipped when null.
     */
    @Override
    public void onDestroy() {
        FoxStreamerView adView = getFoxAdView();
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
        if (ttExpressAd != null) {
            ttExpressAd.destroy();
        }
        if (gdtBannerView != null) {
            gdtBannerView.destroy();
        }
    }
}
