/*
 * Hosts the post composer: a text box capped at 300 characters and 20 lines, a three-column grid
 * holding either up to nine pictures or one video, an optional topic and an anonymous switch.
 * Media comes in three ways: an intent extra, the gallery picker (request code 188) and a
 * recording result (request code 111). Each path rebuilds pathList and resets the adapter, then
 * updatePublishButton recolors the publish button. Publishing writes one feed into the preference
 * cache, starts PublishService and closes. The root layout slides up after its first layout pass
 * and slides down before the screen closes.
 */
package com.elnevan.lite.ui.publish;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.PublishPictureAdpter;
import com.elnevan.lite.bean.PublishFeedBean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.service.PublishService;
import com.elnevan.lite.ui.base.BaseCommonTitleActivity;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.KeybordUtils;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.DialogView;
import com.elnevan.lite.widget.GridSpacingItemDecoration;
import com.elnevan.lite.widget.SimpleTextWatcher;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * Acts as the view half of PublishContract; the presenter is assigned only through setPresenter,
 * so it must be set before onCreate calls loadTopic.
 */
public class PublishActivity extends BaseCommonTitleActivity implements View.OnClickListener, PublishContract.IPublishView {

    private PublishContract.IPublishPresenter presenter;
    /**
     * Held in a field so the click listener passed to showPublishBackDialog can dismiss the dialog
     * it belongs to.
     */
    private DialogView dialog;

    private ImageView commentPictureIcon;//插入图片
    private ImageView commentVideoIcon;//插入视频
    private TextView publishButton;//发布按钮
    private TextView addTopicView;//添加话题
    private ImageView anonymousTip;
    private EditText contentEdit;//输入框
    private TextView wordCountText;//字数统计
    private RecyclerView recyclerView;//九宫格
    private PublishPictureAdpter pictureAdapter;
    private Switch anonymousSwitch;//是否匿名
    /**
     * Stays null until the switch is first toggled, then holds "1" for anonymous or "0"; publish
     * copies it as is.
     */
    private String anonymousFlag;//匿名flag

    /**
     * Tells permissionSuccess which picker to open, because all three pickers share request code
     * 105: 0 opens the mixed gallery from the grid's add cell, 1 the image picker and 2 the video
     * picker.
     */
    private int permissionAction;//触发权限及对应操作的标志

    private RelativeLayout rootLayout;//最外层布局
    /**
     * Stays 0 until the first global layout; both slide animations use it as their travel
     * distance.
     */
    private int rootHeight;//最外层布局高度

    private static final int MAX_CHECK_COUNT = 9;//最大添加图片数量

    private String videoPath;//视频路径
    private String coverPath;//视频封面路径
    /**
     * Passed to the adapter and picker in picture mode, while maxVideoCount (1) is used in video
     * mode.
     */
    private int maxPictureCount = MAX_CHECK_COUNT;//最大添加图片数量
    private int maxVideoCount = 1;//最大添加视频数量
    /**
     * Paths shown in the grid. In picture mode entry i matches mediaList entry i, and a delete
     * removes the same index from both. In video mode it holds the single video path.
     */
    private ArrayList<String> pathList = new ArrayList<>();//九宫格数据源
    /**
     * Last picker selection; it is handed back to the picker as the preselection and to the
     * full-screen preview.
     */
    private List<LocalMedia> mediaList = new ArrayList<>();

    private final int videoRequestCode = 111;//录制视频的requestCode

    private TopicBean.TopicInfo topic;
    private RelativeLayout topicLayout;
    private TextView topicText;
    private ImageView topicDeleteIcon;

    private RelativeLayout guideLayout;
    private TextView guideText;
    private ImageView guideImage;
    /**
     * Runs hideGuideTask; onDestroy clears its queue and sets it to null.
     */
    private Handler handler = new Handler();

    /**
     * Set once the user confirms discarding, so the back dialog's dismiss listener does not reopen
     * the keyboard while the screen slides out.
     */
    private boolean discardConfirmed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);

        // Turns off the default window transition, since slideInContent and slideOutAndFinish
        // animate the screen themselves.
        overridePendingTransition(0, 0);

        // Views must be bound before the watcher and listeners are attached. The intent must be
        // read before updateTopicView so a topic passed in is shown at once.
        bindViews();
        initContentWatcher();
        setListeners();
        loadIntentData();
        updateTopicView(topic);

        new PublishPresenter(this);
        // A server topic is only fetched when the caller did not supply one.
        if(topic == null){
            presenter.loadTopic();
        }

        // The bouncing anonymous hint shows until hideAnonymousTip stores this flag after its
        // fade.
        if(!Preferences.getBoolean("is_showed_anonymous_tip", false)) {
            showAnonymousTip();
        }

        // The layout height is only known after layout, so the slide-in waits for it. The listener
        // removes itself so the animation plays once and rootHeight keeps the first measured
        // value.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootHeight = rootLayout.getHeight();
                slideInContent(rootHeight);
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    void loadIntentData(){
        if(getIntent() != null) {
            // The topic is null when the extra is absent, and updateTopicView then shows the
            // add-topic entry.
            topic = (TopicBean.TopicInfo)getIntent().getSerializableExtra("TOPIC_INFO");
            if(getIntent().hasExtra("PUBLISH_PIC_VIDEO")) {
                // Preselected media reuses onMediaSelected, so it gets the same picture or video
                // handling as a picker result.
                List<LocalMedia> likeFeedBeanList = (List<LocalMedia>)getIntent().getSerializableExtra("PUBLISH_PIC_VIDEO");
                onMediaSelected(likeFeedBeanList);
            }
        }
    }

    void bindViews() {
        addTopicView = (TextView) findViewById(R.id.tv_add_topic);
        addTopicView.setOnClickListener(this);

        topicLayout = (RelativeLayout) findViewById(R.id.rlTopic);
        topicText = (TextView) findViewById(R.id.tvTopic);
        topicDeleteIcon = (ImageView) findViewById(R.id.imgTopicDelete);
        topicDeleteIcon.setOnClickListener(this);
        topicLayout.setOnClickListener(this);

        publishButton = (TextView) findViewById(R.id.tv_publish);
        publishButton.setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.et_content);
        wordCountText = (TextView) findViewById(R.id.tv_num);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // A three-column grid with zero spacing. The adapter's third argument is true whenever
        // picture mode is set and false for video, and getImagePaths reads it back through
        // isPicture.
        pictureAdapter = new PublishPictureAdpter();
        GridLayoutManager manager = new GridLayoutManager(PublishActivity.this, 3);
        manager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        int spacing = ScreenUtils.dp2px(this, 0);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, false));
        recyclerView.setAdapter(pictureAdapter);
        pictureAdapter.setItems(pathList, maxPictureCount, true);

        // The publish button starts grey because the text and the media list are both empty.
        setPublishEnabled(false);

        guideLayout = (RelativeLayout) findViewById(R.id.rlGuide);
        guideText = (TextView) findViewById(R.id.tvGuide);
        guideImage = (ImageView) findViewById(R.id.ivGuide);

        // The topic guide stays hidden until showTopicGuide receives a topic with an id.
        guideLayout.setVisibility(View.GONE);
        guideImage.setVisibility(View.GONE);

        guideLayout.setOnClickListener(this);

        commentVideoIcon = (ImageView) findViewById(R.id.ivCommentVideo);
        commentPictureIcon = (ImageView) findViewById(R.id.ivCommentPicture);
        anonymousSwitch = (Switch) findViewById(R.id.anonymous_switch);
        anonymousTip = (ImageView) findViewById(R.id.iv_anonymous_publish_tip);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_layout);
    }

    void setListeners(){
        pictureAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img:
                        //点击选择图片
                        if (position == pictureAdapter.getData().size() - 1 && pictureAdapter.hasAddItem) {
                            hideKeyboard();
                            permissionAction = 0;
                            // Runtime permissions only exist from Android M. Below that the picker
                            // opens directly; otherwise permissionSuccess opens it once the grant
                            // arrives.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                PermissionGen.with(PublishActivity.this)
                                        .addRequestCode(105)
                                        .permissions(
                                                Manifest.permission.RECORD_AUDIO,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA)
                                        .request();
                            } else {
                                openMediaPicker();
                            }
                        } else {
                            hideKeyboard();
                            // A picture is previewed from mediaList at the tapped index, and a
                            // video from videoPath, since video mode keeps no LocalMedia list.
                            if (pictureAdapter.isPicture) {
                                PictureSelector.create(PublishActivity.this)
                                        .themeStyle(R.style.picture_white_style).openExternalPreview(position, mediaList);//预览大图
                            } else {
                                PictureSelector.create(PublishActivity.this).externalPictureVideo(videoPath);//预览视频
                            }
                        }
                        break;
                    case R.id.img_delete:
                        if(pictureAdapter.isPicture) {
                            // Returns early when the index has no matching mediaList entry, so the
                            // two lists are never shortened unevenly.
                            if (mediaList == null || mediaList.size() == 0 || position > mediaList.size()-1) return;
                            mediaList.remove(position);
                            pathList.remove(position);
                            pictureAdapter.setItems(pathList, maxPictureCount, true);
                        }else{//视频
                            // Clearing the video also clears its cover path, so getVideoPath
                            // returns null and publish no longer treats the post as a video.
                            videoPath = null;
                            coverPath = null;
                            pathList.remove(position);
                            pictureAdapter.setItems(pathList, maxPictureCount, true);
                        }

                        // A delete can empty the grid, so the button state is checked again.
                        updatePublishButton();
                        break;
                }
            }
        });

        commentVideoIcon.setOnClickListener(this);
        commentPictureIcon.setOnClickListener(this);

        anonymousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean selected){
                anonymousFlag = selected ? "1" : "0";
            }
        });
    }

    void initContentWatcher(){
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            // Holds the CharSequence given to beforeTextChanged; afterTextChanged checks its
            // length and content to decide whether to undo the last input.
            private CharSequence previousText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                // Drops the extra characters just before the cursor. If the length read is 305 and
                // the cursor sits at 120, excess is 5 and characters 115 to 120 are deleted.
                if (previousText.length() > 300) {
                    int excess = previousText.length() - 300;
                    s.delete(selectionStart - excess, selectionEnd);
                    // Setting the text back and moving the cursor to the end keeps the edit box
                    // showing the trimmed text.
                    contentEdit.setText(s);
                    contentEdit.setSelection(s.length());
                    showMessage("只能输入300个字");
                }else if(previousText.toString().endsWith("\n\n")) {
                    s.delete(selectionStart - 1, selectionEnd);
                    contentEdit.setText(s);
                    contentEdit.setSelection(s.length());
                }else if (StringUtils.countOccurrences(previousText.toString(), "\n") > 19) {
                    s.delete(selectionStart - 1, selectionEnd);
                    contentEdit.setText(s);
                    contentEdit.setSelection(s.length());
                }
                else {
                    // The counter shows remaining characters, for example 180 after 120 have been
                    // typed. It is only updated when none of the trimming branches ran.
                    wordCountText.setText(300 - previousText.length() + "");
                }

                updatePublishButton();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or recordings change nothing, and the button update below is skipped
        // as well.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //图片视频
                case 188:
                    // 图片选择
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    onMediaSelected(selectList);
                    break;
                case videoRequestCode://视频录制返回
                    // When the recorder returns no path, the earlier videoPath is kept and shown
                    // again.
                    String videoPathTemp = data.getStringExtra("videoPath");
                    if (!TextUtils.isEmpty(videoPathTemp)) {
                        videoPath = videoPathTemp;
                    }
                    pathList.clear();
                    pathList.add(videoPath);
                    // A recording always replaces the grid with one video cell in video mode.
                    pictureAdapter.setItems(pathList, maxVideoCount, false);
                    break;
            }
            updatePublishButton();
        }
    }

    void onMediaSelected(List<LocalMedia> selectList) {
        if (selectList != null && selectList.size() > 0) {
            // Picture or video mode is chosen from the first item alone: type 1 takes the picture
            // branch, type 2 the video branch, and any other value leaves the grid unchanged.
            int type = PictureMimeType.isPictureType(selectList.get(0).getPictureType());
            if (type == 1) {//图片
                // mediaList takes the selection list itself, so deletes and the next preselection
                // work on that same list.
                mediaList = selectList;
                videoPath = null;
                pathList.clear();
                for (int i = 0; i < selectList.size(); i++) {
                    // GIFs keep their original path while other images use the compressed path the
                    // picker produced with compress(true).
                    if (PictureMimeType.isImageGif(selectList.get(i).getPath())) {
                        pathList.add(selectList.get(i).getPath());
                    } else {
                        pathList.add(selectList.get(i).getCompressPath());
                    }
                }
                pictureAdapter.setItems(pathList, maxPictureCount, true);
            } else if (type == 2) {//视频
                // The picture selection is cleared so the next picker opens without preselected
                // images.
                mediaList.clear();
                videoPath = selectList.get(0).getPath();
                pathList.clear();
                pathList.add(videoPath);
                pictureAdapter.setItems(pathList, maxVideoCount, false);
            }
        }

        // Runs even for a null or empty list, so the button always matches the current text and
        // grid.
        updatePublishButton();
    }

    @PermissionSuccess(requestCode = 105)
    public void permissionSuccess() {
        // Dispatches on the action stored before the request. An unknown value opens nothing.
        if (permissionAction == 0) {
            openMediaPicker();
        } else if (permissionAction == 1) {
            openImagePicker();
        } else if (permissionAction == 2) {
            openVideoPicker();
        }
    }

    @PermissionFail(requestCode = 105)
    public void permissionFailure() {
        // Explains the denial and offers a shortcut to the system app settings, where the
        // permissions can be granted by hand.
        AlertDialog.Builder builder = new AlertDialog.Builder(PublishActivity.this);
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
            public void onClick(DialogInterface dialogInterface, int i) {
                PageJumpIn.jumpToAppSettings(PublishActivity.this);
            }
        });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionGen, which calls the @PermissionSuccess or @PermissionFail
        // method for request code 105.
        PermissionGen.onRequestPermissionsResult(PublishActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * 打开图片和视频选择器
     */
    void openMediaPicker() {
        // Mixed picker: results come back through onActivityResult with code 188. The current
        // picture selection is preselected, and videos between 1 and 300 seconds are allowed.
        PictureSelector.create(PublishActivity.this)
                .openGallery(PictureMimeType.ofAll())
                .theme(R.style.picture_white_style)//主题样式设置
                .compress(true)// 是否压缩
                .isCamera(true)// 是否显示拍照按钮
                .isGif(true)// 是否显示gif图片
                .selectionMedia(mediaList)// 默认选中图片集合
                .maxSelectNum(maxPictureCount)// 最大图片选择数量
                .videoMaxSecond(300)// 视频最大时长单位秒
                .videoMinSecond(1)// 视频最小时长单位秒
                .isSelectNodata(false)
                .forResult(188);
    }

    /**
     * 打开图片选择器
     */
    void openImagePicker() {
        // Image-only variant of openMediaPicker, with the same result code and preselection, so
        // onMediaSelected always takes the picture branch for it.
        PictureSelector.create(PublishActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)//主题样式设置
                .compress(true)// 是否压缩
                .isCamera(true)// 是否显示拍照按钮
                .isGif(true)// 是否显示gif图片
                .selectionMedia(mediaList)// 默认选中图片集合
                .maxSelectNum(maxPictureCount)// 最大图片选择数量
                .forResult(188);
    }

    /**
     * 打开视频选择器
     */
    void openVideoPicker() {
        // Allows a single video of 1 to 300 seconds, without preselection or compression.
        PictureSelector.create(PublishActivity.this)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_white_style)//主题样式设置
                .maxSelectNum(maxVideoCount)// 最大视频选择数量
                .isCamera(true)// 是否显示拍照按钮
                .videoMaxSecond(300)// 视频最大时长单位秒
                .videoMinSecond(1)// 视频最小时长单位秒
                .forResult(188);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                hideKeyboard();
                confirmExit();
                break;

            case R.id.tv_publish://发布
                // Without a logged-in user, the login screen opens and no feed is built or cached.
                if(Preferences.getUserInfo() == null){
                    PageJumpIn.jumpToLogin(this);
                }else {
                    publish();
                }
                break;

            case R.id.ivCommentPicture://图片
                permissionAction = 1;
                hideKeyboard();
                // Switching from a video to pictures asks for confirmation first, because
                // onMediaSelected would replace the video.
                if (!pictureAdapter.isPicture && pathList.size() > 0) {
                    DialogManager.showCommonDialog(this, "选择图片将会丢弃视频内容", "", "取消", "依然选择", true, true, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pickImageWithPermission();
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs after either button or a cancel, putting the keyboard back once
                            // the dialog goes away.
                            KeybordUtils.openKeyboard(contentEdit, PublishActivity.this);
                        }
                    });
                } else {
                    pickImageWithPermission();
                }
                break;
            case R.id.ivCommentVideo://视频
                permissionAction = 2;
                hideKeyboard();
                // The mirror case: choosing a video while pictures are present asks before they
                // are dropped.
                if (pictureAdapter.isPicture && pathList.size() > 0) {
                    DialogManager.showCommonDialog(this, "选择视频将会丢弃图片内容", "", "取消", "依然选择", true, true, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pickVideoWithPermission();
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            KeybordUtils.openKeyboard(contentEdit, PublishActivity.this);
                        }
                    });
                } else {
                    pickVideoWithPermission();
                }
                break;

            case R.id.tv_add_topic://添加话题
                PageJumpIn.jumpToSelectTopic(this);
                break;

            case R.id.rlTopic:
                PageJumpIn.jumpToSelectTopic(this);
                break;

            case R.id.imgTopicDelete:
                // The topic is cleared locally and the guide is hidden, since the guide belongs to
                // the topic that was just removed.
                topic = null;
                topicText.setText("#添加话题#");
                topicDeleteIcon.setVisibility(View.GONE);
                updateTopicView(topic);
                guideLayout.setVisibility(View.GONE);
                guideImage.setVisibility(View.GONE);
                break;

            case R.id.rlGuide:
                guideLayout.setVisibility(View.GONE);
                guideImage.setVisibility(View.GONE);
                break;
        }
    }

    private void pickImageWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionGen.with(PublishActivity.this)
                    .addRequestCode(105)
                    .permissions(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .request();
        } else {
            openImagePicker();
        }
    }

    private void pickVideoWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionGen.with(PublishActivity.this)
                    .addRequestCode(105)
                    .permissions(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .request();
        } else {
            openVideoPicker();
        }
    }

    private void hideKeyboard() {
        KeybordUtils.closeKeyboard(contentEdit, PublishActivity.this);
    }

    private void publish(){
        // Stops before anything is cached when there is no network, so the composer stays open
        // with its content.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast("网络不可用，请检查网络");
            return;
        }

        PublishFeedBean.Publish feed = new PublishFeedBean.Publish();
        int category;
        // Category priority: pictures give 2, a video gives 1, and text alone gives 0. Text is
        // only required when there is no media. In video mode getImagePaths returns an empty list,
        // so the video branch can be reached.
        if(getImagePaths().size() > 0){
            category = 2;
            feed.setImgPaths(getImagePaths());
        } else if(!TextUtils.isEmpty(getVideoPath())){
            category = 1;
            feed.setVideoPath(videoPath);
        } else {
            if(TextUtils.isEmpty(getContent())){
                showMessage("请添加内容");
                return;
            }
            category = 0;
        }

        if(topic != null) {
            feed.setTopicId(topic.getId() + "");
        }
        feed.setContent(getContent());
        feed.setCategory(category);
        feed.setUserid(Preferences.getUserId());
        feed.setCreateTime(System.currentTimeMillis() + "");
        // Stays null when the switch was never touched.
        feed.setIsAnonymous(anonymousFlag);

        PublishFeedBean feedBean = Preferences.getObject("publish_feed_list_cache", PublishFeedBean.class);
        if(feedBean == null){
            feedBean = new PublishFeedBean();
        }
        if(feedBean.getList() == null){
            feedBean.setList(new ArrayList<PublishFeedBean.Publish>());
        }
        // The cached list is emptied first, so it only ever holds the latest post at index 0.
        feedBean.getList().clear(); //只保存上次发布
        feedBean.getList().add(0, feed);

        // The cache is written before PublishService starts and before the screen finishes.
        Preferences.putObject("publish_feed_list_cache", feedBean);

        showMessage("正在发帖中");

        startService(new Intent(this, PublishService.class));

        hideKeyboard();

        finish();
    }

    @Override
    public void setPresenter(PublishContract.IPublishPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getContent() {
        // Empty text is reported as null, so callers test the result with TextUtils.isEmpty
        // instead of comparing to an empty string.
        if(TextUtils.isEmpty(contentEdit.getText().toString())){
            return null;
        }
        return contentEdit.getText().toString();
    }

    public List<String> getImagePaths() {
        if (pictureAdapter.isPicture) {
            // Returns the live pathList, not a copy, so the caller sees later grid changes.
            return pathList;
        } else {
            return new ArrayList<>();
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void onPublishSuccess() {
        showMessage(getString(R.string.publish_success));
        finish();
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    public void showTopicGuide(TopicBean.TopicInfo topic){

        // Topics without an id are ignored, and the current topic stays as it is.
        if (topic == null || TextUtils.isEmpty(topic.getId())) return;

        guideLayout.setVisibility(View.VISIBLE);
        guideImage.setVisibility(View.VISIBLE);
        guideText.setText(topic.getActinfo());
        this.topic = topic;
        updateTopicView(topic);

        // The guide fades out after 3 seconds through hideGuideTask, unless the user taps it
        // first.
        handler.postDelayed(hideGuideTask, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears pending guide fades so hideGuideTask cannot run after destroy; the anonymous tip
        // uses its own Handler and checks the destroyed state itself.
        handler.removeCallbacks(hideGuideTask);
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    Runnable hideGuideTask = new Runnable() {
        @Override
        public void run() {
            // Returns early when the activity was destroyed before the delayed post fired.
            if(ActivityUtils.isActivityDestroyed(PublishActivity.this)){
                return;
            }

            if(guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {

                // Both guide views fade over 500 ms. Only the layout animator hides them at the
                // end, which removes them from touch handling.
                ObjectAnimator animator = ObjectAnimator.ofFloat(guideLayout, "alpha", 1.0f, 0.0f);
                animator.setDuration(500);
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        guideLayout.setVisibility(View.GONE);
                        guideImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                animator.start();

                animator = ObjectAnimator.ofFloat(guideImage, "alpha", 1.0f, 0.0f);
                animator.setDuration(500);
                animator.start();
            }
        }
    };

    @Override
    public void handleEvent(BaseEvent obj) {
        super.handleEvent(obj);
        if(obj == null){ return; }

        // Only topic-selection events that carry a TopicInfo are handled; other events go to the
        // base class alone.
        if("TYPE_SELECT_TOPIC".equals(obj.type)&& obj.data != null && obj.data instanceof TopicBean.TopicInfo) {
            topic = (TopicBean.TopicInfo) obj.data;
            updateTopicView(topic);
            // A topic that reports isDZJL hands off to its own publish page and closes this one.
            if(topic != null && topic.isDZJL()){
                PageJumpIn.jumpToDzjlPublish(this);
                finish();
            }
        }
    }

    /**
     * Exactly one of the two topic views is visible. A null topic shows the add entry; otherwise
     * the formatted topic name and its delete icon are shown.
     */
    void updateTopicView(TopicBean.TopicInfo topic){
        if(topic != null){
            addTopicView.setVisibility(View.GONE);
            topicLayout.setVisibility(View.VISIBLE);
            topicText.setText(StringUtils.getString(R.string.publish_topic, new Object[]{topic.getName()}));
            topicDeleteIcon.setVisibility(View.VISIBLE);
        } else {
            addTopicView.setVisibility(View.VISIBLE);
            topicLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it goes through the same discard check as the back arrow.
        if(keyCode== KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    void confirmExit(){
        // With no text and an empty grid the screen slides out at once; any content first raises
        // the discard dialog.
        if(TextUtils.isEmpty(getContent()) && pathList.size() <= 0) {
            slideOutAndFinish(rootHeight);
        } else {
            dialog = DialogManager.showPublishBackDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Only the confirm button leaves the screen. Setting discardConfirmed keeps
                    // the dismiss listener below from reopening the keyboard during the slide-out.
                    if (view.getId() == R.id.tv_ok) {
                        slideOutAndFinish(rootHeight);
                        discardConfirmed = true;
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(!discardConfirmed) {
                        KeybordUtils.openKeyboard(contentEdit, PublishActivity.this);
                    }
                }
            });
        }
    }

    // 有文字或图片视频时才可发布
    private void updatePublishButton(){
        // Only the button's color and background change; the click handler does not read this
        // state.
        if(TextUtils.isEmpty(contentEdit.getText().toString()) && pathList.size() == 0){
            setPublishEnabled(false);
        }else{
            setPublishEnabled(true);
        }
    }

    private void setPublishEnabled(boolean enabled){
        if(enabled){
            publishButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            publishButton.setBackgroundResource(R.drawable.publish_right_bg);
        }else{
            publishButton.setTextColor(ContextCompat.getColor(this, R.color.color_9c9c9c));
            publishButton.setBackgroundResource(R.drawable.publish_right_bg_no_selected);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard opens on every resume, including returns from the pickers, the topic page
        // or login.
        KeybordUtils.openKeyboard(contentEdit, this);
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }

    private void showAnonymousTip(){
        anonymousTip.setVisibility(View.VISIBLE);
        anonymousTip.setAlpha(1.0F);
        // Moves the hint 10 dp up and back every 450 ms with no end (repeat -1, reverse mode),
        // until hideAnonymousTip stops it after 3 seconds.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -ScreenUtils.dp2px(this, 10.0F));
        translateAnimation.setDuration(450L);
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setRepeatMode(2);

        anonymousTip.startAnimation(translateAnimation);
        // Uses a separate Handler that onDestroy does not clear, so the runnable checks the
        // destroyed state before hiding.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(!ActivityUtils.isActivityDestroyed(PublishActivity.this)) {
                    hideAnonymousTip();
                }

            }
        }, 3000L);
    }

    private void hideAnonymousTip(){
        // The seen-flag is only stored after the 400 ms fade completes on a live activity; if the
        // screen closes first, the tip shows again next time.
        anonymousTip.animate().alpha(0.0F).setDuration(400L).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if(!ActivityUtils.isActivityDestroyed(PublishActivity.this)) {
                    Preferences.putBoolean("is_showed_anonymous_tip", true);
                    anonymousTip.clearAnimation();
                    anonymousTip.setVisibility(View.GONE);
                }
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the endless bounce while the screen is hidden.
        anonymousTip.clearAnimation();
    }

    @Override
    public void finish() {
        // The zero transition must follow super.finish so the default close animation does not run
        // over the slide-out.
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void slideInContent(int bottomDes){
        // Starts rootHeight pixels down and rises to its place in 240 ms; with a height of 1600
        // the content starts 1600 px below. The window background turns opaque white only once the
        // slide ends.
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(rootLayout, "translationY", bottomDes, 0);
        slideIn.setDuration(240);
        slideIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!ActivityUtils.isActivityDestroyed(PublishActivity.this)) {
                    getWindow().getDecorView().setBackgroundColor(0xffffffff);
                }
            }
        });
        slideIn.start();
    }

    private void slideOutAndFinish(int bottomDes){
        if(!ActivityUtils.isActivityDestroyed(this)) {
            // The window background is made transparent first, so the screen underneath shows
            // through as the content slides down.
            getWindow().getDecorView().setBackgroundColor(0x00000000);
        }

        ObjectAnimator slideDown = ObjectAnimator.ofFloat(rootLayout, "translationY", 0, bottomDes);
        slideDown.setDuration(240);

        slideDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // finish runs only after the slide-down ends, so the activity closes after the
                // animation has played.
                finish();
            }
        });

        slideDown.start();
    }
}
