/*
 * Shows one comment thread of a feed: the root comment at list position 0 followed by its replies,
 * with a bottom bar for liking the root and opening a reply box. onCreate reads the feed and root
 * comment ids from the intent, builds the views and listeners, then asks CommentPresenter to load
 * the thread, which comes back through showCommentDetail. Replies are typed in InputDialog, may
 * carry images or one video chosen with PictureSelector after runtime permissions, and are handed
 * to CommentPublishService. A TYPE_COMMENT_SUCCESS event for this feed reloads the thread.
 * replyTarget, imagePaths, selectedMedia, videoPath and isImageMode are the state shared between
 * the dialog, the pickers and publishComment.
 */
package com.elnevan.lite.ui.comment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.CommentDetailAdapter;
import com.elnevan.lite.bean.CommentBean;
import com.elnevan.lite.bean.CommentDetailBean;
import com.elnevan.lite.bean.CommentPublishBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.eventbus.FeedCommentEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.service.CommentPublishService;
import com.elnevan.lite.ui.base.BasePresenter;
import com.elnevan.lite.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StatusBarUtil;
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

public class CommentDetailActivity extends BaseTitleFullScreenActivity implements View.OnClickListener, CommentContract.ICommentView {
    private RecyclerView recyclerView;
    private TextView commentHint;  // 底部评论输入框
    private CommentDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Root of the thread, also stored at index 0 of commentList; the bottom praise bar and the
     * default reply target are read from it, and it stays null until a load succeeds.
     */
    private CommentBean rootComment;
    private String feedId;
    /**
     * Root comment id taken from the intent; sent with every load and publish as the root id, and
     * used as the reply target id when replyTarget is null.
     */
    private String feedCommentId;

    public ImageView praiseIcon;
    public TextView praiseCount;
    private ImageView praiseAnimIcon;
    private CommentOprPopWindow commentOprPopWindow;
    /**
     * Adapter position of the last long press. The popup callback is registered only once, so
     * onDelete reads this field at click time rather than a captured position.
     */
    private int pressedPosition;

    /**
     * Comment being answered; null means the reply goes to the root comment. Every path that opens
     * the input dialog sets it first.
     */
    private CommentBean replyTarget;
    private InputDialog inputDialog;
    /**
     * Paths to publish: either the chosen images or, in video mode, a single entry holding the
     * video path. Emptied after each publish.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Picker entries passed back to the image picker as its current selection and to the dialog
     * for display.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private String videoPath;
    /**
     * Selection caps handed to the image and video pickers.
     */
    private int maxPicNum = 9;
    private int maxVideoNum = 1;
    /**
     * True when imagePaths holds images, false when it holds one video; decides how
     * showInputDialog fills the dialog and how publishComment fills the bean.
     */
    private boolean isImageMode = true;

    /**
     * Backing list for the adapter, cleared and rebuilt on each load with the root first.
     */
    private List<CommentBean> commentList = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Returns the concrete type; the rest of the class casts the inherited presenter field back to
     * CommentPresenter before calling it.
     */
    protected CommentPresenter buildPresenter() {
        return new CommentPresenter();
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
    public boolean isTitleVisible() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        // The ids must be read before the load call below uses them, and initViews must run before
        // initListeners because it creates the adapter the listeners are attached to.
        readIntentExtras();
        initViews();
        initListeners();
        ((CommentPresenter) presenter).loadComment(feedId, feedCommentId);
    }

    void readIntentExtras() {
        Intent intent = getIntent();
        feedId = intent.getStringExtra("FEED_ID");
        feedCommentId = intent.getStringExtra("FEED_COMMENT_ID");
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        View statusBar = findViewById(R.id.status_bar);

        commentHint = findViewById(R.id.tvCommentHint);
        commentHint.setText(StringUtils.getString(R.string.comment_reply));

        // The collection and share buttons of the shared bottom bar layout are hidden on this
        // screen.
        findViewById(R.id.iv_collection).setVisibility(View.GONE);
        findViewById(R.id.rl_share).setVisibility(View.GONE);

        praiseIcon = findViewById(R.id.iv_b_praise_icon);
        praiseCount = findViewById(R.id.tv_b_praise_count);
        praiseAnimIcon = findViewById(R.id.iv_b_praise_icon_anim);


        // From Lollipop on, the status bar spacer view is sized to the real status bar height so
        // the full-screen content starts below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //顶部栏高度沉浸式
            statusBar.getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) this);
        }

        adapter = new CommentDetailAdapter();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    private void initListeners() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_feed).setOnClickListener(this);
        findViewById(R.id.ll_comment_input).setOnClickListener(this);
        findViewById(R.id.rlPraise).setOnClickListener(this);

        // Tapping a row opens the reply box: row 0 is the root (see showCommentDetail), so it
        // clears replyTarget; any other row becomes the target.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 第一条是楼主评论，直接回复楼主
                if (position == 0) {
                    replyTarget = null;
                } else {
                    replyTarget = (CommentBean) CommentDetailActivity.this.adapter.getData().get
                            (position);
                }
                showInputDialog();
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is fetched before the switch; the avatar and name cases use it to build
                // the profile page target, the content cases to set the reply target.
                CommentBean commentBean = (CommentBean) CommentDetailActivity.this.adapter.getData().get(position);

                switch (view.getId()) {
                    case R.id.img_head:     //评论区头像点击进个人中心
                    case R.id.tv_name:
                        // Anonymous comments (isAnonymous equal to 1) show a toast instead of
                        // opening a profile, and rows with an empty user id do nothing.
                        if (1 == commentBean.getIsAnonymous()) {
                            ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                            return;
                        }
                        if (!TextUtils.isEmpty(commentBean.getUserid())) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setAvatar(commentBean.getUserAvatar());
                            userInfo.setId(commentBean.getUserid());
                            userInfo.setNickname(commentBean.getUserNickname());
                            PageJumpIn.jumpToPersonalCenter(CommentDetailActivity.this, userInfo);
                        }
                        break;

                    case R.id.tv_content:   //评论文字点击进行评论回复
                    case R.id.content_cover:
                        if (position == 0) {
                            replyTarget = null;
                        } else {
                            replyTarget = (CommentBean) CommentDetailActivity.this.adapter.getData().get
                                    (position);
                        }
                        showInputDialog();
                        break;
                }
            }
        });

        // Any scroll dismisses the long-press popup so it does not stay over a row that has moved.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (commentOprPopWindow != null) {
                    commentOprPopWindow.dismiss();
                }
            }
        });

        // 设置长按事件
        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                pressedPosition = position;
                CommentBean commentBean = (CommentBean) CommentDetailActivity.this.adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.tv_content:
                    case R.id.content_cover:
                        if (commentBean != null) {
                            // The popup and its callback are created on the first long press and
                            // reused; each later press only updates its contents through
                            // setCommentInfo before showing it under the pressed view.
                            if (commentOprPopWindow == null) {
                                commentOprPopWindow = new CommentOprPopWindow(CommentDetailActivity.this);

                                commentOprPopWindow.setOnCommentOprCallback(new CommentOprPopWindow.OnCommentOprCallback() {
                                    @Override
                                    public void onCopy(String value) {
                                        ToastUtils.showToast("复制成功");
                                        // The popup hands over the text; it is placed on the
                                        // system clipboard.
                                        ClipboardManager copy = (ClipboardManager) CommentDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                        copy.setText(value);
                                    }

                                    @Override
                                    public void onReport(String value) {
                                        ((CommentPresenter) presenter).reportComment(feedId, value);
                                    }

                                    @Override
                                    public void onDelete(final String value) {
                                        // The root row at position 0 cannot be deleted from here.
                                        // On confirm, the presenter is asked to delete and the row
                                        // is removed from the adapter at once, without waiting for
                                        // a result.
                                        if (pressedPosition != 0) {
                                            DialogManager.showCommonDialog(CommentDetailActivity.this,
                                                    "确定要删除该条评论吗？", " ",
                                                    "取消", "删除", true, true,
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                        }
                                                    }, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            ((CommentPresenter) presenter).deleteComment(feedId, value);
                                                            adapter.remove(pressedPosition);
                                                        }
                                                    });
                                        }
                                    }
                                });
                            }


                            // Example: your own non-empty comment at position 2 gives 2, the same
                            // at position 0 gives 0, your own empty one gives -1, and another
                            // user's comment with empty content gives 3; the value goes to the
                            // popup with the id and text.
                            int type = -1;  //0-->自己的楼主评论；1-->别人；2-->自己的回复；3-->没有内容的时候别人；-1-->自己没有内容
                            // Ownership is decided by comparing the stored current user id with
                            // the comment's user id.
                            if (Preferences.getUserId().equals(commentBean.getUserid())) {           //自己的评论
                                type = TextUtils.isEmpty(commentBean.getContent()) ? -1 : (pressedPosition == 0 ? 0 : 2);
                            } else {   //别人
                                type = TextUtils.isEmpty(commentBean.getContent()) ? 3 : 1;
                            }

                            commentOprPopWindow.setCommentInfo(type, String.valueOf(commentBean.getId()), commentBean.getContent());
                            commentOprPopWindow.showAsDropDown(view);
                        }
                        break;
                }
                // Returning true consumes the long press, so lifting the finger does not also
                // deliver the ordinary click on the same view.
                return true;
            }
        });

        // Like and unlike taps inside rows. When the row is the root, the bottom bar's colour and
        // icon are switched and its count is re-read from rootComment rather than computed here;
        // the presenter is called for any row.
        adapter.setOnItemClickListener(new CommentDetailAdapter.OnItemClickListener() {
            @Override
            public void onPraise(CommentBean comment) {
                if (comment != null) {
                    if (rootComment != null && rootComment.getId() == comment.getId()) {
                        praiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
                        praiseCount.setTextColor(getResources().getColor(R.color.color_F25168));
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseIcon.setVisibility(View.VISIBLE);
                        praiseAnimIcon.setVisibility(View.INVISIBLE);

                    }
                    ((CommentPresenter) presenter).likeComment(feedId, String.valueOf(comment.getId()));
                }

            }

            @Override
            public void onUnpraise(CommentBean comment) {
                if (comment != null) {
                    if (rootComment != null && rootComment.getId() == comment.getId()) {
                        praiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
                        praiseCount.setTextColor(getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseIcon.setVisibility(View.VISIBLE);
                        praiseAnimIcon.setVisibility(View.INVISIBLE);

                    }
                    ((CommentPresenter) presenter).cancelLikeComment(feedId, String.valueOf(comment.getId()));
                }

            }
        });
    }

    private void setDialogDismissListener(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    @Override
    public void showCommentDetail(CommentDetailBean commentDetailBean) {
        // A null bean is ignored. A missing root, or one with id 0 or less, is treated as deleted:
        // a toast is shown and the screen closes.
        if (commentDetailBean != null) {
            commentList.clear();
            rootComment = commentDetailBean.getRootComment();
            if (rootComment == null || rootComment.getId() <= 0) {
                ToastUtils.showToast(R.string.feed_delete);
                finish();
                return;
            }

            //设置楼主评论信息
            rootComment.setReplyDirectly(true);
            // The root goes first so that position 0 means the root for the click, long-press and
            // praise handlers.
            commentList.add(rootComment);

            commentList.addAll(commentDetailBean.getComments());
            adapter.setNewData(commentList);

            // Jumps back to the top after each load, including reloads after a publish.
            layoutManager.scrollToPositionWithOffset(0, 0);

            // The bottom bar mirrors the root's like state: pink text and pressed icon when liked,
            // grey text and normal icon otherwise.
            praiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
            praiseCount.setTextColor(getResources().getColor(rootComment.isLiked() ? R.color.color_F25168 : R.color.color_333333));
            praiseIcon.setImageResource(rootComment.isLiked() ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
        }
    }

    @Override
    public void showLoadFailed() {
        // Only a toast is shown; the list keeps whatever it showed before.
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onAttentionSuccess() {

    }

    @Override
    public void onCancelAttentionSuccess() {

    }

    @Override
    public void onReportSuccess() {
        ToastUtils.showToast(StringUtils.getString(R.string.report_success));
    }

    @Override
    public void onCommentDeleted(String commentId) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_user_icon:
            case R.id.tv_user_nickname:
                // Opens the root author's profile once the thread has loaded.
                if (rootComment != null) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setAvatar(rootComment.getUserAvatar());
                    userInfo.setId(rootComment.getUserid());
                    userInfo.setNickname(rootComment.getUserNickname());
                    PageJumpIn.jumpToPersonalCenter(this, userInfo);
                }
                break;
            case R.id.ll_comment_input:
                // The bottom input always replies to the root.
                replyTarget = null;
                showInputDialog();
                break;

            case R.id.rlPraise:
                // Ignored until the thread has loaded.
                if (rootComment == null) {
                    return;
                }
                // The like is applied locally at once: the animation starts, the presenter is
                // called and rootComment is changed without waiting for a result. Example: 12
                // likes, not liked, becomes liked with 13; tapping again gives unliked with 12.
                if (!rootComment.isLiked()) {
                    praiseIcon.setVisibility(View.INVISIBLE);
                    praiseAnimIcon.setVisibility(View.VISIBLE);
                    praiseAnimIcon.setImageResource(R.drawable.praise_animation_list);
                    AnimationDrawable animationDrawable = (AnimationDrawable) praiseAnimIcon.getDrawable();
                    animationDrawable.start();

                    ((CommentPresenter) presenter).likeComment(feedId, String.valueOf(rootComment.getId()));
                    rootComment.setLiked(true);
                    rootComment.setLikecount(rootComment.getLikecount() + 1);
                } else {
                    // Unliking hides the animation view and shows the static icon again.
                    praiseIcon.setVisibility(View.VISIBLE);
                    praiseAnimIcon.setVisibility(View.INVISIBLE);

                    ((CommentPresenter) presenter).cancelLikeComment(feedId, String.valueOf(rootComment.getId()));
                    rootComment.setLiked(false);
                    rootComment.setLikecount(rootComment.getLikecount() - 1);
                }
                praiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
                praiseCount.setTextColor(getResources().getColor(rootComment.isLiked() ? R.color.color_F25168 : R.color.color_333333));
                praiseIcon.setImageResource(rootComment.isLiked() ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);

                // The root sits at position 0, so redrawing that row keeps its like state in step
                // with the bottom bar.
                adapter.notifyItemChanged(0);

                break;
            case R.id.tvFollow: {
                //评论页面头部关注
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (Preferences.isLogin()) {
                        if (rootComment != null) {
                            if (rootComment.isCurrentFollowTarget()) {
                                ((CommentPresenter) presenter).cancelAttentionUser(rootComment.getUserid());
                            } else {
                                ((CommentPresenter) presenter).attentionUser(rootComment.getUserid());
                            }
                        }
                    } else {
                        PageJumpIn.jumpToLogin(this);
                    }
                } else {
                    ToastUtils.showToast(StringUtils.getString(R.string.no_network));
                }
                BaseEvent event = EventFactory.createEvent();
                event.type = "TYPE_FOLLOW_OTHERS";
                EventBusUtils.post(event);
            }
            break;
            case R.id.tv_feed:
                // Opens the full feed this thread belongs to.
                PageJumpIn.jumpToFeedDetail(this, feedId);
                break;

        }
    }

    /**
     * 打开图片选择器
     */
    public void openImagePicker() {
        // The result returns to onActivityResult with request code 188, the same code the video
        // picker uses; the mime type of the result tells them apart. The current selectedMedia is
        // passed in so earlier picks stay selected, and compression is on.
        PictureSelector.create(CommentDetailActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style) // 主题样式设置
                .compress(true) // 是否压缩
                .isCamera(true)
                .isGif(true)
                .selectionMedia(selectedMedia)
                .maxSelectNum(maxPicNum)
                .isSelectNodata(false)
                .forResult(188);
    }

    /**
     * 打开视频选择器
     */
    public void openVideoPicker() {
        // At most maxVideoNum videos, each between 1 and 300 seconds long; no compression is
        // requested.
        PictureSelector.create(CommentDetailActivity.this)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_white_style)
                .maxSelectNum(maxVideoNum)
                .isCamera(true)
                .videoMaxSecond(300)
                .videoMinSecond(1)
                .isSelectNodata(false)
                .forResult(188);
    }

    /**
     * 请求图片选择器权限
     */
    public void requestImagePermission() {
        // Request code 202 routes the outcome to permissionPicSuccess or permissionPicFailure
        // through PermissionGen's annotations.
        PermissionGen.with(CommentDetailActivity.this)
                .addRequestCode(202)
                .permissions(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA")
                .request();
    }

    /**
     * 请求视频选择器权限：麦克风、存储、相机
     */
    public void requestVideoPermission() {
        // Same as the image request but with code 201 and RECORD_AUDIO added; the outcome goes to
        // the video handlers.
        PermissionGen.with(CommentDetailActivity.this)
                .addRequestCode(201)
                .permissions(
                        "android.permission.RECORD_AUDIO",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA")
                .request();
    }

    @PermissionSuccess(requestCode = 201)
    public void permissionVideoSuccess() {
        openVideoPicker();
    }

    @PermissionFail(requestCode = 201)
    public void permissionVideoFailure() {
        // On denial a dialog offers to open the app's settings page, where the permissions can be
        // granted by hand; Cancel only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(CommentDetailActivity.this);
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
                PageJumpIn.jumpToAppSettings(CommentDetailActivity.this);
            }
        });
        builder.create().show();
    }

    @PermissionSuccess(requestCode = 202)
    public void permissionPicSuccess() {
        openImagePicker();
    }

    @PermissionFail(requestCode = 202)
    public void permissionPicFailure() {
        // Same dialog as for video, with a fixed message naming the camera and storage
        // permissions.
        AlertDialog.Builder builder = new AlertDialog.Builder(CommentDetailActivity.this);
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
                PageJumpIn.jumpToAppSettings(CommentDetailActivity.this);
            }
        });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled picker leaves the previous selection
        // untouched.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 188:  //图片视频选择器回调结果
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        // The kind of the first item decides the mode for the whole pick. Images
                        // replace selectedMedia; GIFs use their original path, all other images
                        // their compressed path.
                        if (selectList.get(0).getMimeType() == PictureMimeType.ofImage()) {  //图片
                            selectedMedia = selectList;
                            imagePaths.clear();
                            for (int i = 0; i < selectList.size(); i++) {
                                //选择gif
                                if (PictureMimeType.isImageGif(selectList.get(i).getPath())) {
                                    imagePaths.add(selectList.get(i).getPath());
                                } else {
                                    imagePaths.add(selectList.get(i).getCompressPath());
                                }
                            }
                            isImageMode = true;
                        } else {
                            // Video mode stores the path in videoPath and as the only entry of
                            // imagePaths, which publishComment reads; selectedMedia is not
                            // replaced here.
                            videoPath = selectList.get(0).getPath();
                            imagePaths.clear();
                            imagePaths.add(videoPath);
                            isImageMode = false;
                        }
                        // The dialog is reopened so the new attachments appear in it.
                        showInputDialog();
                    }
                    break;
            }
        }

    }

    void showInputDialog() {
        // Without a stored user the login page opens and nothing else happens.
        if (Preferences.getUserInfo() == null) {
            PageJumpIn.jumpToLogin(this);
            return;
        }

        // The dialog is built once, while the activity is alive, and reused; its callbacks read
        // the activity's fields at call time, so later changes to replyTarget and attachments
        // apply.
        if (inputDialog == null && !ActivityUtils.isActivityFinished(this)) {
            inputDialog = new InputDialog(this);
            setDialogDismissListener(inputDialog);
            inputDialog.setInputCallback(new InputDialog.InputCallback() {
                @Override
                public void onSelectImage(List<LocalMedia> medias) {
                    // 选择图片
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On Marshmallow and later the picker opens only after the runtime
                        // permissions are granted; earlier versions open it directly.
                        requestImagePermission();
                    } else {
                        openImagePicker();
                    }
                }

                @Override
                public void onPreviewImage(int position, List<LocalMedia> medias) {
                    // 预览图片
                    PictureSelector.create(CommentDetailActivity.this).themeStyle(R.style
                            .picture_white_style).openExternalPreview(position, medias);
                }

                @Override
                public void onSelectVideo(List<LocalMedia> medias) {
                    // 选择视频
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestVideoPermission();
                    } else {
                        openVideoPicker();
                    }
                }

                @Override
                public void onPreviewVideo(String path) {
                    // 预览视频
                    PictureSelector.create(CommentDetailActivity.this).externalPictureVideo(path);
                }

                @Override
                public void onSend(String s) {
                    //回复评论
                    publishComment(s);
                }
            });
        }

        // Target and attachments are pushed on every call, because the same dialog instance may
        // last have shown a different target or selection.
        inputDialog.setReplyTarget(replyTarget, StringUtils.getString(R.string.comment_reply));
        if (isImageMode) {
            inputDialog.setImages(imagePaths, selectedMedia);
        } else {
            inputDialog.setVideo(imagePaths, selectedMedia, videoPath);
        }

        // Shown only when not already on screen, for example when the picker returns while it is
        // still open.
        if (inputDialog != null && !inputDialog.isShowing()) {
            inputDialog.show();
        }
    }

    private void publishComment(String content) {
        // Nothing is sent when there is neither text nor an attachment, or when there is neither a
        // reply target nor a loaded root.
        if (TextUtils.isEmpty(content) && imagePaths.size() == 0) {
            return;
        }
        if (replyTarget == null && rootComment == null) {
            return;
        }
        // CommentPublishService's static publishing flag allows one publish at a time within the
        // process.
        if (CommentPublishService.publishing) {
            ToastUtils.showToast("评论正在发布中，稍后重试");
            return;
        }

        // A failed earlier publish is cleared before the new one starts, and
        // TYPE_COMMENT_FAIL_CANCEL is posted for listeners of that state.
        if (CommentPublishService.publishFailed) { //发布评论失败标识重置
            CommentPublishService.publishFailed = false;
            BaseEvent baseEvent = EventFactory.createEvent();
            baseEvent.type = "TYPE_COMMENT_FAIL_CANCEL";
            EventBusUtils.post(baseEvent);
        }

        CommentPublishBean commentPublishBean = new CommentPublishBean();
        commentPublishBean.setContent(content);
        // In video mode the first path is the video; otherwise the whole list is sent as images.
        if (imagePaths.size() > 0) {
            if (isImageMode) {
                commentPublishBean.setImgPaths(imagePaths);
            } else {
                commentPublishBean.setVideoPath(imagePaths.get(0));
            }
        }
        commentPublishBean.setFeedId(feedId);
        commentPublishBean.setTarget("2");
        commentPublishBean.setUserId(Preferences.getUserId());
        commentPublishBean.setRootCommentId(feedCommentId);
        // Example: replying to a comment with id 57 and depth 2 sends commentId "57" and depth 2;
        // replying to the root sends the root id from the intent and the root's depth.
        if (replyTarget != null) {
            commentPublishBean.setCommentId(String.valueOf(replyTarget.getId()));
            commentPublishBean.setTargetCommentDepth(replyTarget.getDepth());
        } else {
            commentPublishBean.setCommentId(String.valueOf(feedCommentId));
            commentPublishBean.setTargetCommentDepth(rootComment.getDepth());
        }

        // The bean travels to CommentPublishService as an extra; the upload happens there, and
        // success comes back as an event handled in handleEvent.
        Intent intent = new Intent(CommentDetailActivity.this, CommentPublishService.class);
        intent.putExtra("PUBLISH_COMMENT_BEAN", commentPublishBean);
        startService(intent);

        // Attachments and input are cleared right away, before the service finishes, so the next
        // reply starts empty; videoPath and isImageMode keep their last values.
        imagePaths.clear();
        selectedMedia.clear();
        if (inputDialog != null) {
            inputDialog.clearInput();
            inputDialog.dismiss();
        }
        ToastUtils.showToast("正在发布中");
    }

    @Override
    public void handleEvent(BaseEvent baseEvent) {
        super.handleEvent(baseEvent);
        // Only success events whose data equals this feed id count: the feed is told through
        // FeedCommentEvent and the thread is reloaded, which rebuilds the list through
        // showCommentDetail.
        if ("TYPE_COMMENT_SUCCESS".equals(baseEvent.type)) {
            if (baseEvent.data != null && baseEvent.data.equals(feedId)) {
                EventBus.getDefault().post(new FeedCommentEvent(feedId));
                ((CommentPresenter) presenter).loadComment(feedId, feedCommentId);
                ToastUtils.showToast("评论成功");
            }
        }

    }
}
