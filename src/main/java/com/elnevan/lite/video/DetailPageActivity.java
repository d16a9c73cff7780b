/*
 * Shows one feed video on a detail screen that reuses the shared AssistPlayer. onCreate adds a
 * gesture cover and flags to the player's receiver group, then either keeps the current playback
 * or hands over the item's first video, with containerLayout as the target. The top layout grows
 * from a centred 200 dp square to full width over 200 ms while fading in, and shrinks back with a
 * fade-out before the activity closes. Receiver events from the covers drive the switch to
 * portrait, closing and sharing, and the orientation helper is enabled only between onStart and
 * onStop.
 */
package com.elnevan.lite.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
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
import com.elnevan.lite.utils.ShareHelper;
import com.elnevan.lite.video.cover.GestureCover;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.utils.OrientationHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Registers as a player receiver listener in onCreate and again in onResume, and unregisters in
 * onDestroy, so cover events reach onReceiverEvent while the activity lives.
 */
public class DetailPageActivity extends AppCompatActivity implements OnReceiverEventListener {

    FeedListBean videoData;
    private RelativeLayout containerLayout;
    private ValueAnimator sizeAnimator;
    private AlphaAnimation fadeAnimation;
    private RelativeLayout topLayout;
    /**
     * Height of topLayout's parent, read once after the first layout pass; it stays 0 until then
     * and is the full-size height for both size animations.
     */
    private int topLayoutHeight;
    private ImageView coverImage;
    private FrameLayout playContainer;
    private boolean finishing;
    /**
     * Last orientation reported by a configuration change, shared with the covers under the key
     * isLandscape.
     */
    private boolean isLandscape;
    private OrientationHelper orientationHelper;
    private IReceiverGroup receiverGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_page);
        // Lays content out under the status bar and hides the bar, so the player area can reach
        // the top of the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Zero for both disables the window transition, leaving the size animation as the only
        // entry effect.
        overridePendingTransition(0, 0);

        topLayout = (RelativeLayout) findViewById(R.id.rlTop);

        orientationHelper = new OrientationHelper(this);
        // Expects a serializable FeedListBean under VIDEO_ITEM_DATA; the first entry of its video
        // list is read below, so that list must hold at least one video.
        videoData = (FeedListBean) getIntent().getSerializableExtra("VIDEO_ITEM_DATA");
        containerLayout = (RelativeLayout) findViewById(R.id.layoutContainer);
        coverImage = (ImageView) findViewById(R.id.albumImage);
        playContainer = (FrameLayout) findViewById(R.id.listPlayContainer);

        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        receiverGroup = AssistPlayer.getInstance().getReceiverGroup();
        // Boolean group values read by the covers: controller_top_enable and complete_top_enable
        // are set true here, screen_switch_enable false.
        receiverGroup.addReceiver("gesture_cover", new GestureCover(this));
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", true);
        receiverGroup.getGroupValue().putBoolean("screen_switch_enable", false);

        FeedListBean.VideoInfo info = videoData.getVideos().get(0);
        DataSource dataSource = new DataSource(info.getVideourl());
        dataSource.b("");

        DataSource source = AssistPlayer.getInstance().getDataSource();
        boolean isNeedSource = false;
        // Becomes true only when the player already holds a source whose a() differs from the new
        // one's; with no current source it stays false.
        if (source != null && !source.a().equals(dataSource.a())) {
            isNeedSource = true;
        }

        // an ongoing playback is taken over unless another video is loaded
        DataSource playSource = dataSource;
        // Worked cases: playing the same item gives null; playing a different item gives
        // dataSource; a stopped player always gets dataSource; a player that reports playing but
        // holds no source also gets null.
        if (AssistPlayer.getInstance().isPlaying() && !isNeedSource) {
            playSource = null;
        }

        // The new source is published to the covers even when playSource is null.
        receiverGroup.getGroupValue().putObject("data_source", dataSource);

        // Glide rejects a destroyed activity, so the cover load is skipped in that case.
        if (!ActivityUtils.isActivityDestroyed(this)) {
            // Without a first picture the video URL itself is given to Glide as the cover; both
            // branches show the color_EDECED resource while loading and on error.
            if (TextUtils.isEmpty(info.getFirstpic())) {
                Glide.with(this).setDefaultRequestOptions(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.color.color_EDECED)
                        .placeholder(R.color.color_EDECED)).load(info.getVideourl()).into(coverImage);
            } else {
                Glide.with(this).setDefaultRequestOptions(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.color.color_EDECED)
                        .placeholder(R.color.color_EDECED)).load(info.getFirstpic()).into(coverImage);
            }
        }

        AssistPlayer.getInstance().play(containerLayout, playSource, "play_normal");

        // This first run happens while topLayoutHeight is still 0, so the height animates toward 0
        // and the top margin starts negative; the listener below reruns it with the measured
        // parent height.
        expandToPlayer();

        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measures the parent rather than topLayout, because the animations overwrite
                // topLayout's own height.
                topLayoutHeight = ((View) topLayout.getParent()).getHeight();
                expandToPlayer();
                // Removing the listener keeps this to one measure-and-expand; otherwise each
                // layout the animation triggers would start the expansion again.
                topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Covers read isLandscape from the group value, refreshed on each configuration change
        // this activity receives.
        receiverGroup.getGroupValue().putBoolean("isLandscape", isLandscape);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Orientation tracking runs only while the activity is started; onStop disables it.
        orientationHelper.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on every resume keeps events coming after returning from another
        // screen, then the shared player is asked to resume.
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        AssistPlayer.getInstance().resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (orientationHelper != null) {
            orientationHelper.disable();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player from delivering events to this destroyed activity.
        AssistPlayer.getInstance().removeOnReceiverEventListener(this);
    }

    @Override
    public void onBackPressed() {
        // Outside portrait, back only rotates to portrait; the activity is closed only from
        // portrait.
        if (!orientationHelper.isPortrait()) {
            orientationHelper.setPortrait();
        } else {
            finishing = true;
            super.onBackPressed();
        }
    }

    // event codes sent by the player covers
    @Override
    public void onReceiverEvent(int event, Bundle bundle) {
        // Codes not matched here are ignored; -100 closes the screen only after the shrink
        // animation ends, not at once.
        switch (event) {
            case -104:
                orientationHelper.setPortrait();
                break;
            case -100:
                shrinkToSmall();
                break;

            case 110:
                // Codes 110 to 113 and 116 each pick one share target, all passing videoData and
                // 1.
                ShareHelper.share(this, SHARE_MEDIA.WEIXIN_CIRCLE, videoData, 1);
                break;
            case 111:
                ShareHelper.share(this, SHARE_MEDIA.WEIXIN, videoData, 1);
                break;
            case 112:
                ShareHelper.share(this, SHARE_MEDIA.QQ, videoData, 1);
                break;
            case 113:
                ShareHelper.share(this, SHARE_MEDIA.SINA, videoData, 1);
                break;
            case 116:
                ShareHelper.share(this, SHARE_MEDIA.QZONE, videoData, 1);
                break;
        }
    }

    /**
     * Animates topLayout from a 200 dp square centred in its parent to full screen width by
     * topLayoutHeight at the top-left, over 200 ms alongside a fade-in; each call creates a fresh
     * animator in sizeAnimator.
     */
    private void expandToPlayer() {
        topLayout.setBackgroundColor(Color.TRANSPARENT);
        sizeAnimator = ValueAnimator.ofFloat(0f, 1f);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentFraction = animation.getAnimatedFraction();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                params.height = evaluator.evaluate(currentFraction, ScreenUtils.dp2px(DetailPageActivity.this, 200f), topLayoutHeight);
                // IntEvaluator gives start + fraction × (end − start) as an int: if dp2px returns
                // 600 and the screen is 1080 wide, width at fraction 0.5 is 600 + 0.5 × 480 = 840.
                params.width = evaluator.evaluate(currentFraction, ScreenUtils.dp2px(DetailPageActivity.this, 200f), ScreenUtils.getScreenWidth(DetailPageActivity.this));
                params.topMargin = evaluator.evaluate(currentFraction, (topLayoutHeight - ScreenUtils.dp2px(DetailPageActivity.this, 200f)) / 2, 0);
                // The start margin centres the square: (1080 − 600) / 2 = 240, reaching 0 as the
                // width reaches 1080.
                params.leftMargin = evaluator.evaluate(currentFraction, (ScreenUtils.getScreenWidth(DetailPageActivity.this) - ScreenUtils.dp2px(DetailPageActivity.this, 200f)) / 2, 0);
                // setLayoutParams requests a new layout, so each frame's size is applied on the
                // next pass.
                topLayout.setLayoutParams(params);
            }
        });
        sizeAnimator.setDuration(200);
        sizeAnimator.start();
        fadeInTopLayout();
    }

    public void fadeInTopLayout() {
        topLayout.setBackgroundColor(Color.BLACK);
        fadeAnimation = new AlphaAnimation(0, 1);
        fadeAnimation.setDuration(200);
        // Fill-after keeps the final alpha once the animation ends; without it the view would
        // return to its unanimated alpha.
        fadeAnimation.setFillAfter(true);
        topLayout.startAnimation(fadeAnimation);
    }

    public void fadeOutTopLayout() {
        topLayout.setBackgroundColor(Color.BLACK);
        fadeAnimation = new AlphaAnimation(1, 0);
        // 180 ms is shorter than the 200 ms shrink, so the layout is fully transparent before the
        // activity closes.
        fadeAnimation.setDuration(180);
        fadeAnimation.setFillAfter(true);
        topLayout.startAnimation(fadeAnimation);
    }

    /**
     * Reverse of expandToPlayer: from full width by topLayoutHeight at the top-left back to the
     * centred 200 dp square, then closes the activity; reached from the back key in portrait and
     * from receiver event -100.
     */
    public void shrinkToSmall() {
        sizeAnimator = ValueAnimator.ofFloat(0f, 1f);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentFraction = animation.getAnimatedFraction();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                params.height = evaluator.evaluate(currentFraction, topLayoutHeight, ScreenUtils.dp2px(DetailPageActivity.this, 200f));
                params.width = evaluator.evaluate(currentFraction, ScreenUtils.getScreenWidth(DetailPageActivity.this), ScreenUtils.dp2px(DetailPageActivity.this, 200f));
                params.topMargin = evaluator.evaluate(currentFraction, 0, (topLayoutHeight - ScreenUtils.dp2px(DetailPageActivity.this, 200f)) / 2);
                params.leftMargin = evaluator.evaluate(currentFraction, 0, (ScreenUtils.getScreenWidth(DetailPageActivity.this) - ScreenUtils.dp2px(DetailPageActivity.this, 200f)) / 2);
                topLayout.setLayoutParams(params);
            }
        });
        sizeAnimator.setDuration(200);
        // Closing waits for onAnimationEnd so the shrink is seen before finish().
        sizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                closeActivity();
            }
        });
        sizeAnimator.start();
        fadeOutTopLayout();
    }

    public void closeActivity() {
        finish();
        // Called right after finish() so the exit uses no window animation, matching the zero
        // transition set in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In portrait, back is consumed here and runs the shrink-then-close path.
        if (keyCode == KeyEvent.KEYCODE_BACK && orientationHelper.isPortrait()) {
            shrinkToSmall();
            return true;
        }
        // Other keys, and back outside portrait, fall through to the default handling, through
        // which back reaches onBackPressed.
        return super.onKeyDown(keyCode, event);
    }
}
