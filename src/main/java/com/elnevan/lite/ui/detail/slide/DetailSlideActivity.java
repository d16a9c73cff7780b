/*
 * Shows one feed item in a ViewPager inside a video-capable activity. onCreate sets up the window,
 * binds views, then calls parseIntent. parseIntent finds the feed in a serialized extra, an id
 * extra or a VIEW intent URI, fetching it through loadDetail when only an id is known; both paths
 * end in initPager, which builds the adapter. The player callbacks then use adapter to reach the
 * current fragment, forwarding resume, portrait changes and receiver event 114. A comment-failure
 * banner follows the static CommentPublishService flags on every resume and on comment events, and
 * lets the user retry or discard.
 */
package com.elnevan.lite.ui.detail.slide;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.ViewPagerFragmentDetailAdapter;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.service.CommentPublishService;
import com.elnevan.lite.ui.base.BaseVideoActivity;
import com.elnevan.lite.ui.base.BaseVideoFragment;
import com.elnevan.lite.ui.detail.slide.fragment.DetailVideoFragment;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.NotchScreenUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.video.play.AssistPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionSuccess;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailSlideActivity extends BaseVideoActivity {

    @Override
    public String getPlayerTag() {
        return "detail";
    }

    /**
     * Makes the first onResume, which comes straight after onCreate, skip onPlayerResume, so only
     * a return to this activity resumes the current fragment's player.
     */
    private boolean firstResume = true;

    /**
     * Set by setPortraitLayout: true only on the API 23+ path. It drives isFullScreen,
     * isAutoRotateEnabled and whether initPager changes the system UI flags.
     */
    private boolean immersive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPortraitLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_slide);
        // Must follow setContentView because it looks views up with findViewById; parseIntent runs
        // last because initPager uses the pager bound here.
        setLandscapeLayout();
        setPortraitVideo(true);
        parseIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // publishFailed is a static flag shared with the service, so a failure that happened while
        // this screen was hidden still shows the banner on return.
        if (CommentPublishService.publishFailed) {
            commentFailLayout.setVisibility(View.VISIBLE);
        } else {
            commentFailLayout.setVisibility(View.GONE);
        }
        if (firstResume) {
            firstResume = false;
        } else {
            onPlayerResume();
        }
    }

    @Override
    public boolean isFullScreen() {
        return immersive;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean isPlayerEnabled() {
        return false;
    }

    @Override
    public boolean isNewReceiverGroup() {
        return false;
    }

    void setPortraitLayout() {
        // On API 23+ the layout extends under the status bar, which is black on notch screens and
        // transparent otherwise. Older versions hide the status bar with FLAG_FULLSCREEN and turn
        // immersive off.
        if (Build.VERSION.SDK_INT >= 23) {
            if (NotchScreenUtils.hasNotchScreen(this)) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            immersive = true;
        } else {
            immersive = false;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public int getTopBarId() {
        return topBarId;
    }

    @Override
    public int getBottomBarId() {
        return bottomBarId;
    }

    private ViewPager pager;

    private ViewPagerFragmentDetailAdapter adapter;
    private List<FeedListBean> feeds;

    FeedListBean feed;
    private String formId;//来源
    private String feedId;
    private boolean fromComment;// 来自于评论点击

    /**
     * Binds the pager and the comment-failure banner, which starts hidden until onResume or
     * handleEvent shows it, and wires the banner's retry and close buttons.
     */
    void setLandscapeLayout() {
        pager = findViewById(R.id.viewPager);
        commentFailLayout = findViewById(R.id.llCommentFail);
        commentFailLayout.setVisibility(View.GONE);
        commentAgainView = findViewById(R.id.tvCommentAgain);
        commentCloseView = findViewById(R.id.ivCommentClose);
        commentAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentFailLayout.setVisibility(View.GONE);
                // Retry only hides the banner and starts the service again; the static publish
                // fields are left as they are for the service to use.
                Intent intent = new Intent(DetailSlideActivity.this, CommentPublishService.class);
                startService(intent);
            }
        });
        commentCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing throws the failed comment away: with publishFailed false, onResume stops
                // showing the banner, and the pending comment is dropped.
                commentFailLayout.setVisibility(View.GONE);
                // clean the data
                CommentPublishService.publishFailed = false;
                CommentPublishService.publishing = false;
                CommentPublishService.pendingComment = null;
            }
        });
    }

    /**
     * Sources are tried in order: the FEED_BEAN extra, then the FEED_ID extra (fetched), then an
     * ACTION_VIEW URI. For example, a URI with type=1 and vid=42 sets feedId to "42" and calls
     * loadDetail. Any other type, an empty vid or a missing URI finishes the activity; a null
     * intent does nothing.
     */
    private void parseIntent() {
        if (getIntent() != null) {
            formId = getIntent().getStringExtra("FORM_ID");
            feedId = getIntent().getStringExtra("FEED_ID");
            if ("TYPE_FEED_COMMENT".equals(formId)) {
                fromComment = true;
            }
            feed = (FeedListBean) getIntent().getSerializableExtra("FEED_BEAN");
            if (feed != null) {
                // feeds holds just this one feed.
                feeds = new ArrayList<>();
                feeds.add(feed);
                initPager();
            } else {
                if (!TextUtils.isEmpty(feedId)) {
                    loadDetail(feedId, Preferences.getUserId());
                } else {
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    Uri uri = null;
                    if (Intent.ACTION_VIEW.equals(action)) {
                        uri = intent.getData();
                    }
                    if (uri == null) {
                        finish();
                        return;
                    }
                    String type = uri.getQueryParameter("type");
                    String vId = uri.getQueryParameter("vid");
                    if ("1".equals(type)) {
                        if (!TextUtils.isEmpty(vId)) {
                            feedId = vId;
                            loadDetail(feedId, Preferences.getUserId());
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    void initPager() {
        // Only in immersive mode: a category 1 feed with at least one video keeps the full-screen
        // layout from setPortraitLayout. Any other feed gets a transparent bar with
        // LIGHT_STATUS_BAR, so the status icons are drawn dark.
        if (immersive) {
            if (feed != null && feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                if (Build.VERSION.SDK_INT >= 23)
                    getWindow().setStatusBarColor(Color.TRANSPARENT);

                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        // fromComment is passed through so the adapter knows the user came from a comment tap.
        adapter = new ViewPagerFragmentDetailAdapter(getSupportFragmentManager(), feeds, fromComment);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page 0 keeps portrait video on; any other selected page turns it off.
                if (position == 0) {
                    setPortraitVideo(true);
                } else {
                    setPortraitVideo(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.id_container).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

    }


    @Override
    public boolean isAutoRotateEnabled() {
        return immersive;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the shared player only when it has a data source, so an unloaded player is left
        // alone.
        if (AssistPlayer.getInstance().getDataSource() != null)
            AssistPlayer.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPlayerPause() {

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        super.onReceiverEvent(eventCode, bundle);
        // 114: collection event from the player
        if (eventCode == 114 && adapter != null && adapter.getCurrentFragment() != null && adapter.getCurrentFragment() instanceof DetailVideoFragment) {
            ((DetailVideoFragment) adapter.getCurrentFragment()).postCollectionEvent();
        }
    }

    @Override
    public void onPlayerResume() {
        // Called from onResume on every resume after the first; resumes playback only when the
        // current page is a BaseVideoFragment.
        if (adapter != null && adapter.getCurrentFragment() != null && adapter.getCurrentFragment() instanceof BaseVideoFragment) {
            ((BaseVideoFragment) adapter.getCurrentFragment()).resumePlayer();
        }
    }

    @Override
    public void onPortraitEnter() {

    }

    @Override
    public void onPortraitChanged() {
        super.onPortraitChanged();
        // The base handling runs first, then the current video fragment gets handlePortraitEnter.
        // Nothing happens before the adapter exists.
        if (adapter != null) {
            Fragment fragment = adapter.getCurrentFragment();
            if (fragment != null && fragment instanceof BaseVideoFragment) {
                ((BaseVideoFragment) fragment).handlePortraitEnter();
            }
        }
    }

    private LinearLayout commentFailLayout;
    private TextView commentAgainView;
    private ImageView commentCloseView;

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // Shows or hides the banner from posted comment events, as onResume does from the static
        // flag.
        if ("TYPE_COMMENT_FAIL".equals(event.type)) {
            commentFailLayout.setVisibility(View.VISIBLE);
        } else if (event.type.equals("TYPE_COMMENT_FAIL_CANCEL")) {
            commentFailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading dialog and sends a null id as an empty string; callers pass
     * Preferences.getUserId() as u. Code 1 with data builds the one-item list and calls initPager.
     * Code 1 with null data shows a deleted-content toast and finishes, and any other code shows a
     * network error and finishes. A null body or an HTTP error only hides the dialog.
     */
    public void loadDetail(String id, String u) {
        showLoadingDialog();
        ServiceGenerator.getApiService().getDetailData(id == null ? "" : id, u, GlobalParams.appVersion).enqueue(new Callback<Bean<FeedListBean>>() {
            @Override
            public void onResponse(Call<Bean<FeedListBean>> call, Response<Bean<FeedListBean>> response) {
                // The callback can arrive after the activity is destroyed, so it returns before
                // touching any dialog or view.
                if (ActivityUtils.isActivityDestroyed(DetailSlideActivity.this)) return;
                hideLoadingDialog();
                if (response.body() != null && response.isSuccessful()) {
                    if (response.body().getCode() == 1) {
                        feed = response.body().getData();
                        if (feed != null) {
                            feeds = new ArrayList<>();
                            feeds.add(feed);
                            initPager();
                        } else {
                            ToastUtils.showToast("该内容已被删除");
                            finish();
                        }
                    } else {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<FeedListBean>> call, Throwable t) {
                if (ActivityUtils.isActivityDestroyed(DetailSlideActivity.this)) return;
                hideLoadingDialog();
                ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                finish();
            }
        });
    }

    /**
     * Runs when permission request 102 is granted. If DCIM/Camera/<videoId>d.mp4 already exists it
     * only reports success with a toast; otherwise load_video downloads videoUrl.
     */
    @PermissionSuccess(requestCode = 102)
    public void permissionSuccessVideo() {
        // 需要权限才能处理
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoId + "d.mp4");
        if (f.exists()) {
            ToastUtils.showToast("已成功保存到相册");
        } else {
            new load_video(String.valueOf(videoId)).execute(videoUrl);
        }
    }

    @Override
    public void onTitleBackClick() {
        // When HomeNewActivity is not running, playback stops for a video feed and the home screen
        // is started. Otherwise playback stops only if formId is neither TYPE_FEED_ITEM nor
        // TYPE_FEED_COMMENT, so arriving from those keeps the shared player going.
        if (!ActivityUtils.isActivityExist(this, HomeNewActivity.class)) {
            if ((feed != null && feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0)) {
                AssistPlayer.getInstance().stop();
            }
            startActivity(new Intent(this, HomeNewActivity.class));
        } else {
            if (!"TYPE_FEED_ITEM".equals(formId) && !"TYPE_FEED_COMMENT".equals(formId)
                    && feed != null && feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0) {
                AssistPlayer.getInstance().stop();
            }
        }
    }

}
