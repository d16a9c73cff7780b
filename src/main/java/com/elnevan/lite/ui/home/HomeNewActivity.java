package com.elnevan.lite.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.service.LockScreenService;
import com.elnevan.lite.ui.base.BaseTitleActivity;
import com.elnevan.lite.ui.home.fragment.home.HomeFragment;
import com.elnevan.lite.ui.home.fragment.topic.HomeTopicFragment;
import com.elnevan.lite.ui.home.fragment.task.TaskFragment;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskFloatHelper;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskFloatView;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskViewDelegate;
import com.elnevan.lite.ui.personal.SettingActivity;
import com.elnevan.lite.utils.DownloadVideo;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ShareHelper;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.play.ReceiverGroupManager;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen: its pages switch in one container by tag, chosen by the bottom bar or by the
 * extra HOME_TYPE_PAGE.
 */
public class HomeNewActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG_HOME = "tag_home";
    public static final String TAG_TOPIC = "tag_topic";
    /** The task page, which other screens open (PageJumpIn.jumpToMainTab, the extra HOME_TYPE_PAGE). */
    public static final String TAG_TASK = "tag_task";

    /** The home page (the feed tabs), once it has been shown. */
    public HomeFragment homeFragment;
    private String currentTag;
    /** Set when a feed action leaves the list (detail, share...): the list then keeps its player. */
    private boolean keepPlayer;
    private TaskFloatView taskFloatView;
    private FeedListBean.VideoInfo pendingVideo;
    /** The emoji share of a feed row that waits for storage (request 103). */
    public Runnable pendingEmojiShare;
    /** The covers of the lists' player while home shows. */
    private IReceiverGroup receiverGroup;

    /** The share buttons of the complete cover share the post that played last. */
    private final OnReceiverEventListener coverListener = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            SHARE_MEDIA platform = eventCode == 110 ? SHARE_MEDIA.WEIXIN_CIRCLE : eventCode == 111 ? SHARE_MEDIA.WEIXIN
                    : eventCode == 112 ? SHARE_MEDIA.QQ : eventCode == 113 ? SHARE_MEDIA.SINA
                    : eventCode == 116 ? SHARE_MEDIA.QZONE : null;
            if (platform != null) {
                ShareHelper.share(HomeNewActivity.this, platform, Preferences.getObject("feed_bean", FeedListBean.class), 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);
        receiverGroup = ReceiverGroupManager.get().getReceiverGroup(this);
        receiverGroup.getGroupValue().putBoolean("network_resource", true);
        findViewById(R.id.tv_tab_home).setOnClickListener(this);
        findViewById(R.id.tv_tab_topic).setOnClickListener(this);
        findViewById(R.id.tv_tab_setting).setOnClickListener(this);
        showPage(getIntent().getStringExtra("HOME_TYPE_PAGE"));
        // The lock-screen news: the service loads its items and opens them as the screen turns on.
        startService(new Intent(this, LockScreenService.class));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Another screen changed the coins: the logged-in user is loaded again and the screens are told. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void handleEvent(BaseEvent event) {
        if ("TYPE_BEAN_NUM_CHANGE_REQUEST".equals(event.type) && Preferences.isLogin()) {
            ServiceGenerator.getApiService().getUserInfo(Preferences.getUserId()).enqueue(new Callback<Bean<UserInfo>>() {
                @Override
                public void onResponse(Call<Bean<UserInfo>> call, Response<Bean<UserInfo>> response) {
                    if (response.body() != null && response.body().getCode() == 1 && response.body().getData() != null) {
                        UserInfo userInfo = response.body().getData();
                        userInfo.setToken(Preferences.getToken());
                        Preferences.saveUserInfo(userInfo);
                        BaseEvent changed = EventFactory.createEvent();
                        changed.type = "TYPE_BEAN_NUM_CHANGE";
                        EventBusUtils.post(changed);
                    }
                }

                @Override
                public void onFailure(Call<Bean<UserInfo>> call, Throwable t) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other pages put their own covers on the shared player; home takes its covers back.
        AssistPlayer.getInstance().setReceiverGroup(receiverGroup, "home", this);
        AssistPlayer.getInstance().addOnReceiverEventListener(coverListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AssistPlayer.getInstance().removeOnReceiverEventListener(coverListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPage(intent.getStringExtra("HOME_TYPE_PAGE"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tab_home) {
            showPage(TAG_HOME);
        } else if (v.getId() == R.id.tv_tab_topic) {
            showPage(TAG_TOPIC);
        } else if (v.getId() == R.id.tv_tab_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }

    /** Shows the page with this tag, made the first time it is shown; an unknown tag shows home. */
    public void showPage(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment shown = manager.findFragmentByTag(tag);
        Fragment page = shown != null ? shown : createPage(tag);
        if (page == null) {
            showPage(TAG_HOME);
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = currentTag == null ? null : manager.findFragmentByTag(currentTag);
        if (current != null && current != page) {
            transaction.hide(current);
        }
        if (shown != null) {
            transaction.show(page);
        } else {
            transaction.add(R.id.fl_home_content, page, tag);
        }
        transaction.commitAllowingStateLoss();
        currentTag = tag;
    }

    private Fragment createPage(String tag) {
        if (TAG_HOME.equals(tag)) {
            return homeFragment = new HomeFragment();
        }
        if (TAG_TOPIC.equals(tag)) {
            return new HomeTopicFragment();
        }
        if (TAG_TASK.equals(tag)) {
            return new TaskFragment();
        }
        return null;
    }

    public boolean isKeepPlayer() {
        return keepPlayer;
    }

    public void setKeepPlayer(boolean keepPlayer) {
        this.keepPlayer = keepPlayer;
    }

    /** Shows the task float on the home page, once. */
    public void initTaskFloat() {
        if (taskFloatView != null) {
            return;
        }
        taskFloatView = new TaskFloatView(this);
        TaskViewDelegate.getInstance().attachFloatView(this, taskFloatView);
        new TaskFloatHelper.Builder().setActivity(this).setFloatView(taskFloatView).build();
    }

    /** Saves a feed's video (its watermarked copy when there is one), once storage may be written. */
    public void saveVideo(FeedListBean.VideoInfo video) {
        pendingVideo = video;
        PermissionGen.with(this).addRequestCode(102)
                .permissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
    }

    @PermissionSuccess(requestCode = 102)
    public void downloadPendingVideo() {
        String url = TextUtils.isEmpty(pendingVideo.getWatermark()) ? pendingVideo.getVideourl() : pendingVideo.getWatermark();
        new DownloadVideo().start(url, pendingVideo.getId(), new DownloadVideo.DownloadCallback() {
            @Override
            public void onStart() {
                ToastUtils.showToast("正在保存至相册");
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onFinish(String path) {
                ToastUtils.showToast("已成功保存到相册");
            }
        });
    }

    @PermissionSuccess(requestCode = 103)
    public void sharePendingEmoji() {
        pendingEmojiShare.run();
    }

    /** The permissions of the list that this activity has not been granted. */
    public List<String> getDeniedPermissions(Activity activity, String... permissions) {
        return BaseTitleActivity.getDeniedPermissions(activity, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
