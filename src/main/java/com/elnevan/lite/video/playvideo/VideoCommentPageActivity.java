/*
 * Shows the video of one feed item in a top area. The area opens as a centered 200dp box that
 * grows to full width while its black background fades in, and it shrinks back before the activity
 * finishes. The activity drives the shared player singleton: it registers itself for receiver
 * events, configures a receiver group, plays into its container, pauses and resumes with the
 * lifecycle, and releases the player on destroy. Both the back key and receiver event -100 start
 * the exit animation, and the end of that animation finishes the activity with no transition.
 */
package com.elnevan.lite.video.playvideo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StatusBarUtil;
import com.elnevan.lite.video.cover.GestureCover;

/**
 * Implements OnReceiverEventListener so that receiver events forwarded by the player singleton
 * reach onReceiverEvent below.
 */
public class VideoCommentPageActivity extends AppCompatActivity implements OnReceiverEventListener {

    private RelativeLayout container; // 播放器容器
    private RelativeLayout topLayout;
    private ImageView coverImage;

    private IReceiverGroup receiverGroup;
    private FeedListBean.VideoInfo videoInfo;
    /**
     * Laid-out height of topLayout, measured once on the first global layout. It is the end height
     * of the enter animation and the start height of the exit animation.
     */
    private int topHeight;
    private ValueAnimator sizeAnimator;
    private AlphaAnimation alphaAnimation;
    private boolean backPressed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_page);

        // Hides the status bar and lets the layout extend beneath it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // On API 21 and above, writes the status bar height into the existing layout params of the
        // status_bar view.
        if (Build.VERSION.SDK_INT >= 21) {
            View statusBar = findViewById(R.id.status_bar);
            ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
            lp.height = StatusBarUtil.getStatusBarHeight((Context) this);
        }

        // Disables the window's open transition, because the activity animates its own entrance.
        overridePendingTransition(0, 0); // Animation动画
        // 初始化View

        topLayout = (RelativeLayout) findViewById(R.id.rlTop);

        // The intent must carry this extra, since videoInfo is dereferenced below without a null
        // check.
        videoInfo = (FeedListBean.VideoInfo) getIntent().getSerializableExtra("VIDEO_ITEM_DATA");

        container = (RelativeLayout) findViewById(R.id.layoutContainer);
        coverImage = (ImageView) findViewById(R.id.albumImage);

        // Registered again in onResume; the player's duplicate check keeps a single entry.
        VideoCommentAssistPlayer.getInstance().addOnReceiverEventListener(this);

        receiverGroup = ReceiverGroupManager.getInstance().getReceiverGroup(this);

        receiverGroup.addReceiver("gesture_cover", new GestureCover(this));
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", true);
        receiverGroup.getGroupValue().putBoolean("screen_switch_enable", false);

        // 视频详情源
        VideoCommentAssistPlayer.getInstance().attachReceiverGroup(receiverGroup, "comment_detail", this);
        DataSource dataSource = new DataSource(videoInfo.getVideourl());
        dataSource.b("");
        VideoCommentAssistPlayer.getInstance().getDataSource();
        // Stored as a group value so that receivers in the group can read the current source.
        receiverGroup.getGroupValue().putObject("data_source", dataSource);

        if (!ActivityUtils.isActivityDestroyed(VideoCommentPageActivity.this)){
            // With no first picture, the video URL itself is handed to Glide as the cover;
            // otherwise the picture is loaded. Both loads use a solid colour as placeholder and as
            // error image.
            if (TextUtils.isEmpty(videoInfo.getFirstpic())) {
                Glide.with(VideoCommentPageActivity.this)
                        .setDefaultRequestOptions(
                                new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .error(R.color.color_EDECED)
                                        .placeholder(R.color.color_EDECED))
                        .load(videoInfo.getVideourl()).into(coverImage);
            } else {
                Glide.with(VideoCommentPageActivity.this)
                        .setDefaultRequestOptions(
                                new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .error(R.color.color_EDECED)
                                        .placeholder(R.color.color_EDECED))
                        .load(videoInfo.getFirstpic()).into(coverImage);
            }
        }
        // Runs after attachReceiverGroup(), so play() resets complete_show and checks error_show
        // on this activity's group.
        VideoCommentAssistPlayer.getInstance().play(container, dataSource, "play_normal");

        // topLayout has a height only after layout. The listener removes itself, so the enter
        // animation starts only once.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topHeight = topLayout.getHeight(); // 获取高度
                animateEnter();
                topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * onPause and onResume mirror each other. Each returns early on state 6 and acts only while
     * isInPlaybackState() holds, so a player in any state that method excludes is left untouched.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (VideoCommentAssistPlayer.getInstance().getState() == 6) {
            return;
        }
        if (VideoCommentAssistPlayer.getInstance().isInPlaybackState()) {
            VideoCommentAssistPlayer.getInstance().pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is never removed on pause, so this call normally finds it already present
        // and does nothing.
        VideoCommentAssistPlayer.getInstance().addOnReceiverEventListener(this);

        if (VideoCommentAssistPlayer.getInstance().getState() == 6) {
            return;
        }
        if (VideoCommentAssistPlayer.getInstance().isInPlaybackState()) {
            VideoCommentAssistPlayer.getInstance().resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // release() clears every listener list and drops the singleton, so the next activity of
        // this kind gets a new player.
        super.onDestroy();
        VideoCommentAssistPlayer.getInstance().removeOnReceiverEventListener(this);
        VideoCommentAssistPlayer.getInstance().release();
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    /**
     * Event -100 from a receiver starts the same exit animation that the back key does.
     */
    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -100:
                animateExit();
                break;
            default:
                break;
        }
    }

    /**
     * 入场动画
     */
    private void animateEnter() {
        topLayout.setBackgroundColor(Color.TRANSPARENT);
        sizeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float fraction = animation.getAnimatedFraction();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                // IntEvaluator gives start + fraction × (end − start). Take 200dp = 600px,
                // topHeight = 800 and a 1080px screen at fraction 0.5: height 700, width 840,
                // topMargin goes from 100 toward 0 and reads 50, and leftMargin goes from 240
                // toward 0 and reads 120.
                params.height = evaluator.evaluate(fraction, ScreenUtils.dp2px(VideoCommentPageActivity.this, 200.0F), topHeight);
                params.width = evaluator.evaluate(fraction, ScreenUtils.dp2px(VideoCommentPageActivity.this, 200.0F), ScreenUtils.getScreenWidth((Context) VideoCommentPageActivity.this));
                params.topMargin = evaluator.evaluate(fraction, (topHeight - ScreenUtils.dp2px(VideoCommentPageActivity.this, 200.0F)) / 2 , 0);
                params.leftMargin = evaluator.evaluate(fraction, (ScreenUtils.getScreenWidth((Context) VideoCommentPageActivity.this) - ScreenUtils.dp2px(VideoCommentPageActivity.this, 200.0F)) / 2 , 0);
                topLayout.setLayoutParams(params);
            }
        });
        // 200 ms, the same length as the background fade started by showBackground().
        sizeAnimator.setDuration(200L);
        sizeAnimator.start();

        showBackground();
    }

    /**
     * Sets a black background and fades it in over 200 ms; setFillAfter keeps it fully opaque once
     * the fade ends.
     */
    public void showBackground() {
        topLayout.setBackgroundColor(Color.BLACK);
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        topLayout.startAnimation(alphaAnimation);
    }

    /**
     * Fades the black background out in 180 ms, so the fade completes before the 200 ms shrink
     * ends and the activity finishes.
     */
    public void hideBackground() {
        topLayout.setBackgroundColor(Color.BLACK);
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(180);
        alphaAnimation.setFillAfter(true);
        topLayout.startAnimation(alphaAnimation);
    }

    /**
     * 退出动画
     *
     */
    public void animateExit() {
        // Each value runs from where animateEnter ends back to where it starts. If this runs
        // before the first layout, topHeight is still 0, so the height grows from 0 to 200dp
        // instead of shrinking.
        sizeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                params.height = evaluator.evaluate(fraction, topHeight, ScreenUtils.dp2px(VideoCommentPageActivity.this, 200.0F));
                params.width = evaluator.evaluate(fraction, ScreenUtils.getScreenWidth((Context) VideoCommentPageActivity.this), ScreenUtils.dp2px(VideoCommentPageActivity.this, 200.0F));
                params.topMargin = evaluator.evaluate(fraction, 0, (topHeight - ScreenUtils.dp2px(VideoCommentPageActivity.this, 200.0F)) / 2);
                params.leftMargin = evaluator.evaluate(fraction, 0, (ScreenUtils.getScreenWidth((Context) VideoCommentPageActivity.this) - ScreenUtils.dp2px(VideoCommentPageActivity.this, 200.0F)) / 2);
                topLayout.setLayoutParams(params);
            }
        });
        sizeAnimator.setDuration(200L);
        // finish() waits for the end of the shrink, so the user sees the full animation first.
        sizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishActivity();
            }
        });
        sizeAnimator.start();

        hideBackground();
    }

    /**
     * Calling overridePendingTransition(0, 0) right after finish() suppresses the window's close
     * animation.
     */
    public void finishActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the exit animation, not an immediate finish, closes the screen;
        // every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            animateExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
