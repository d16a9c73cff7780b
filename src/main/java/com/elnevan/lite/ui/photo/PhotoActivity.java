/*
 * Full-screen viewer for a feed's images, or for one image path passed in instead, shown as pages
 * of a swipeable pager. onCreate reads the intent extras and finishes at once when neither source
 * arrived. Otherwise it builds the views and pager, and after the first layout grows the top
 * container from a centered 200dp square to full screen; back presses and taps on an image run the
 * reverse animation and then finish. The inner adapter inflates one of three page layouts and tags
 * each view photo, long or video, and the activity reads those tags to decide drag handling and
 * which GIF page gets its MP4 played through the shared GifAssistPlayer. currentPosition, kept
 * current by a page listener, picks the image that download, emoji and share act on; downloads run
 * on a worker thread and report back through saveHandler.
 */
package com.elnevan.lite.ui.photo;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.elnevan.ijkplayer.IjkPlayer;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.network.RequestHashMap;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.ImageUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.ShareHelper;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.video.play.GifAssistPlayer;
import com.elnevan.lite.video.utils.PUtil;
import com.elnevan.lite.widget.DialogView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoActivity extends AppCompatActivity implements View.OnClickListener
{
    private FloatViewPager viewPager;
    private TextView counterView;
    private ImageView downloadView;
    private ImageView shareView;

    /**
     * Last page index handed to playGifAt by the page listener added in findViews.
     */
    private int pageIndex = 0;    // gif 播放管理

    private View backgroundView;

    /**
     * Index into imageList of the page being shown. It starts from the PICTURE_POSITION extra and
     * is then updated by the listener from setListeners; download, emoji share and shareImage all
     * read it.
     */
    private int currentPosition = 0;
    private RelativeLayout topLayout;
    private ValueAnimator sizeAnimator;
    private AlphaAnimation alphaAnimation;
    /**
     * Full height of topLayout, captured on the first global layout. Both size animations
     * interpolate toward or away from it, so they depend on that measurement having happened
     * first.
     */
    private int topHeight;
    private FeedListBean feedBean;
    private ArrayList<FeedListBean.ImageInfo> imageList;
    private DialogView shareDialog;
    private ImageBrowseAdapter browseAdapter;
    /**
     * When non-empty, the viewer shows only this one image: findViews hides the counter and action
     * buttons, and createItemView builds the page from this path instead of imageList.
     */
    private String userImagePath;

    private ImageView wechatEmojiView;
    private ImageView guidanceView;

    /**
     * Receives results from the download thread in permissionSuccess: 2 means saving started and
     * disables the download button, while 0 and 1 show the success or failure toast and make it
     * clickable again. The no-argument Handler binds to the looper of the thread that constructs
     * the activity, the main thread, so these view calls run there and not on the worker.
     */
    private Handler saveHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    ToastUtils.showToast(StringUtils.getString(R.string.save_picture_success));
                    downloadView.setClickable(true);
                    break;
                case 1:
                    ToastUtils.showToast(StringUtils.getString(R.string.save_picture_fail));
                    downloadView.setClickable(true);
                    break;
                case 2:
                    ToastUtils.showToast(StringUtils.getString(R.string.start_save_picture));
                    downloadView.setClickable(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // Lays the content out under the status bar and hides the bar, so the viewer covers the
        // whole screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // No window transition is played; the opening effect comes only from expandTopLayout.
        this.overridePendingTransition(0, 0);
        readIntentExtras();
        // With no user image path and a null or empty list there is nothing to show, so the
        // activity closes before any view is looked up and findViews never runs without a source.
        if (TextUtils.isEmpty(userImagePath) && (imageList == null || imageList.size() == 0))
        {
            finish();
            return;
        }
        findViews();
        setListeners();
        // topLayout has no height until it is laid out, so the expand animation waits for the
        // first global layout. The listener removes itself so later layouts don't measure again or
        // restart the animation.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        topHeight = topLayout.getHeight();
                        topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        expandTopLayout();
                    }
                });
    }

    /**
     * Shows the emoji hint bobbing 10dp up and back every 450ms with no end, then hides it after 3
     * seconds unless the activity is already destroyed by then.
     */
    private void showGuidance()
    {
        guidanceView.setVisibility(View.VISIBLE);
        guidanceView.setAlpha(1f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -ScreenUtils.dp2px(this, 10));
        translateAnimation.setDuration(450);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        guidanceView.startAnimation(translateAnimation);

        new Handler().postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (ActivityUtils.isActivityDestroyed(PhotoActivity.this))
                        {
                            return;
                        }

                        hideGuidance();
                    }
                }, 3000);
    }

    /**
     * Fades the hint out over 400ms, then stores is_used_emoji_detail so findViews skips the hint
     * on later openings, stops the bobbing animation and removes the hint from layout. It runs
     * from both the timer and the emoji button, so it may run twice; the second run reaches the
     * same end state.
     */
    private void hideGuidance()
    {
        guidanceView.animate().alpha(0.0f)
                .setDuration(400)
                .setListener(
                        new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                if (ActivityUtils.isActivityDestroyed(PhotoActivity.this))
                                {
                                    return;
                                }

                                Preferences.putBoolean("is_used_emoji_detail", true);
                                guidanceView.clearAnimation();
                                guidanceView.setVisibility(View.GONE);
                            }
                        }).start();
    }

    /**
     * Grows topLayout from a 200dp square centered on the screen to screen width by topHeight over
     * 200ms while fading it in. The animator runs from 0 to 100 and each update divides by 100 to
     * get the fraction for IntEvaluator. Example with a 1080 wide screen, topHeight 1920 and 200dp
     * equal to 600px: at 0 the box is 600x600 with margins 240 left and 660 top; at 0.5 it is 840
     * wide and 1260 high with margins 120 and 330; at 1 it fills the screen with no margins.
     */
    void expandTopLayout()
    {
        topLayout.setBackgroundColor(0);
        sizeAnimator = ValueAnimator.ofFloat(0f, 100f);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float fraction = (float) animation.getAnimatedValue() / 100f;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        topLayout.getLayoutParams();
                layoutParams.height = evaluator.evaluate(fraction, ScreenUtils.dp2px(PhotoActivity.this, 200), topHeight);
                layoutParams.width = evaluator.evaluate(fraction, ScreenUtils.dp2px(PhotoActivity.this, 200), ScreenUtils.getScreenWidth(PhotoActivity.this));
                // Margins shrink from half the free space to zero at the same rate as the size
                // grows, which keeps the box centered throughout.
                layoutParams.topMargin = evaluator.evaluate(fraction, (topHeight - ScreenUtils.dp2px(PhotoActivity.this, 200)) / 2, 0);
                layoutParams.leftMargin = evaluator.evaluate(fraction, (ScreenUtils.getScreenWidth(PhotoActivity.this) - ScreenUtils.dp2px(PhotoActivity.this, 200)) / 2, 0);
                topLayout.setLayoutParams(layoutParams);
            }
        });
        sizeAnimator.setDuration(200);

        sizeAnimator.start();
        // A listener added right after start still fires at the end of this run; it clears the
        // black background that fadeInBackground set.
        sizeAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                topLayout.setBackgroundColor(0);
            }
        });
        fadeInBackground();
    }

    /**
     * Paints topLayout black and fades the whole view, children included, from transparent to
     * opaque in 200ms; setFillAfter keeps it at full alpha once the animation ends.
     */
    public void fadeInBackground()
    {
        topLayout.setBackgroundColor(0xff000000);
        alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        topLayout.startAnimation(alphaAnimation);
    }

    /**
     * Mirror of fadeInBackground over 180ms, ending at zero alpha and held there, so the view
     * stays invisible until the activity finishes.
     */
    public void fadeOutBackground()
    {
        topLayout.setBackgroundColor(0xff000000);
        alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(180);
        alphaAnimation.setFillAfter(true);
        topLayout.startAnimation(alphaAnimation);
    }


    /**
     * Runs the expand animation backwards, full screen down to the centered 200dp square over
     * 200ms, with the fade-out in parallel, and finishes the activity when the size animation
     * ends. It reuses the topHeight measured when the viewer opened.
     */
    public void animateClose()
    {
        sizeAnimator = ValueAnimator.ofFloat(0f, 100f);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float fraction = (float) animation.getAnimatedValue() / 100f;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        topLayout.getLayoutParams();
                layoutParams.height = evaluator.evaluate(fraction, topHeight, ScreenUtils.dp2px(PhotoActivity.this, 200));
                layoutParams.width = evaluator.evaluate(fraction, ScreenUtils.getScreenWidth(PhotoActivity.this), ScreenUtils.dp2px(PhotoActivity.this, 200));
                layoutParams.topMargin = evaluator.evaluate(fraction, 0, (topHeight - ScreenUtils.dp2px(PhotoActivity.this, 200)) / 2);
                layoutParams.leftMargin = evaluator.evaluate(fraction, 0, (ScreenUtils.getScreenWidth(PhotoActivity.this) - ScreenUtils.dp2px(PhotoActivity.this, 200)) / 2);
                topLayout.setLayoutParams(layoutParams);
            }
        });

        sizeAnimator.setDuration(200);
        sizeAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                finishActivity();
            }
        });
        sizeAnimator.start();
        fadeOutBackground();
    }

    /**
     * Finishes with no exit transition; called at the end of animateClose and when the pager
     * reports a fling-out.
     */
    public void finishActivity()
    {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consuming back here keeps the default back handling from closing the activity before the
        // close animation has run; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            animateClose();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Hands the result to PermissionGen, which calls the method annotated with the matching
        // request code: 101 for download, 102 for emoji sharing.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Runs once storage permission under code 101 is granted. It saves the current page's image on
     * a new thread and reports progress through saveHandler. The button is disabled before the
     * thread even posts message 2, so a second tap doesn't reach onClick meanwhile.
     */
    @PermissionSuccess(requestCode = 101)
    public void permissionSuccess()
    {
        AppTrackUpload.uploadEvent(this, "click_download", "button_mode", "download_pic");
        downloadView.setClickable(false);
        // Captures the page now so a swipe during the save doesn't change which image is written.
        final int position = currentPosition;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // An entry without a URL fails straight away with message 1 and no save attempt.
                if (TextUtils.isEmpty(imageList.get(position).getUrl()))
                {
                    saveHandler.obtainMessage(1).sendToTarget();
                    return;
                }
                saveHandler.obtainMessage(2).sendToTarget();
                boolean result;
                // The type comes from the lower-cased URL ending in gif, and in both branches the
                // watermark URL is saved when present. For example, url a.GIF with watermark w.jpg
                // goes to the gif branch and calls saveGif with w.jpg.
                if (imageList.get(position).getUrl().toLowerCase().endsWith("gif"))
                {
                    if (!TextUtils.isEmpty(imageList.get(position).getWatermark()))
                    {
                        result = ImageUtils.saveGif(imageList.get(position).getWatermark(), PhotoActivity.this);
                    }
                    else
                    {
                        result = ImageUtils.saveGif(imageList.get(position).getUrl(), PhotoActivity.this);
                    }
                }
                else
                {
                    if (!TextUtils.isEmpty(imageList.get(position).getWatermark()))
                    {
                        result = ImageUtils.saveImage(PhotoActivity.this, imageList.get(position).getWatermark());
                    }
                    else
                    {
                        result = ImageUtils.saveImage(PhotoActivity.this, imageList.get(position).getUrl());
                    }
                }

                if (result)
                {
                    saveHandler.obtainMessage(0).sendToTarget();
                }
                else
                {
                    saveHandler.obtainMessage(1).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Denial of the download permission has no effect here: no toast, and the button stays
     * clickable.
     */
    @PermissionFail(requestCode = 101)
    public void permissionFailure()
    {

    }

    /**
     * Granting code 102, requested by requestStoragePermissionIfNeeded, continues the emoji share
     * for whatever page is current at grant time.
     */
    @PermissionSuccess(requestCode = 102)
    public void permissionSucc()
    {
        if (imageList != null)
        {
            shareAsEmoji(imageList.get(currentPosition));
        }
    }


    /**
     * Returns the given permissions that are not yet granted, in their given order, and an empty
     * list when all are held. checkSelfPermission exists only from API 23, so the one caller
     * checks the SDK level first.
     */
    @TargetApi(23)
    public List<String> filterUngrantedPermissions(Activity activity, String... permission)
    {
        List<String> requestPermissionsList = new ArrayList<String>();
        for (String perm : permission)
        {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissionsList.add(perm);
            }
        }
        return requestPermissionsList;
    }

    /**
     * Returns true when it has asked for storage permission, in which case the emoji share
     * continues later in permissionSucc. It returns false below API 23 or when both permissions
     * are already held, telling the caller to share now. The request names both permissions even
     * if only one is missing.
     */
    private boolean requestStoragePermissionIfNeeded()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> permissions = filterUngrantedPermissions(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissions.size() > 0)
            {
                PermissionGen.with(this)
                        .addRequestCode(102)
                        .permissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request();

                return true;
            }
        }

        return false;
    }

    /**
     * Sends the image to WeChat as an emoji with no result callback. The watermark URL is used
     * only when it starts with http, otherwise the plain URL; the thumbnail falls back to the
     * default share icon. A null image or one without a URL is skipped silently.
     */
    private void shareAsEmoji(FeedListBean.ImageInfo image)
    {
        if (image != null && !TextUtils.isEmpty(image.getUrl()))
        {
            UMEmoji emoji;
            if (!TextUtils.isEmpty(image.getWatermark()) && image.getWatermark().startsWith("http"))
            {
                emoji = new UMEmoji(this, image.getWatermark());
            }
            else
            {
                emoji = new UMEmoji(this, image.getUrl());
            }

            emoji.setThumb(!TextUtils.isEmpty(image.getThumbnail()) ? new UMImage(this, image.getThumbnail())
                    : new UMImage(this, R.mipmap.share_default_icon));
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(emoji).share();
        }
    }

    /**
     * Routes the buttons to onClick, and the hint image gets the same action as the emoji button.
     * It also adds a second page listener that keeps currentPosition and the counter in step; with
     * no image list the position is left unchanged.
     */
    private void setListeners()
    {
        downloadView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        wechatEmojiView.setOnClickListener(this);
        guidanceView.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                if (imageList != null)
                {
                    currentPosition = position;
                    // The counter is one-based: selecting page 0 of 5 shows 1/5.
                    counterView.setText(position + 1 + "/" + imageList.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    /**
     * Looks up views and picks which controls to show, then sets up the pager: adapter, starting
     * page, GIF playback on selection, background fade while dragging, and the handlers that tell
     * FloatViewPager when it may take over a drag and whether the page is a long image.
     */
    private void findViews()
    {
        topLayout = (RelativeLayout) findViewById(R.id.rlTop);
        backgroundView = findViewById(R.id.background_view);
        counterView = (TextView) findViewById(R.id.tv_counter);
        downloadView = (ImageView) findViewById(R.id.iv_download);
        shareView = (ImageView) findViewById(R.id.iv_share);
        viewPager = (FloatViewPager) findViewById(R.id.images_view);
        wechatEmojiView = (ImageView) findViewById(R.id.tv_send_wechat_emoji);
        guidanceView = (ImageView) findViewById(R.id.iv_wechat_emoji_guidance);

        if (!TextUtils.isEmpty(userImagePath))
        {
            counterView.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
            wechatEmojiView.setVisibility(View.GONE);
            guidanceView.setVisibility(View.GONE);
        }
        else
        {
            counterView.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.VISIBLE);
            wechatEmojiView.setVisibility(View.VISIBLE);

            // The hint shows on each opening until hideGuidance has stored the flag once.
            if (Preferences.getBoolean("is_used_emoji_detail", false))
            {
                guidanceView.setVisibility(View.GONE);
            }
            else
            {
                showGuidance();
            }
        }

        // Keeps two pages on each side alive, which also bounds the children that playGifAt
        // searches for a video container.
        viewPager.setOffscreenPageLimit(2);
        browseAdapter = new ImageBrowseAdapter(this, imageList);
        viewPager.setAdapter(browseAdapter);
        // This is set before the GIF listener below is added, so the jump doesn't trigger
        // playGifAt; createItemView starts the video for the opening page instead.
        viewPager.setCurrentItem(currentPosition);

        if (imageList != null)
        {
            counterView.setText(currentPosition + 1 + "/" + imageList.size());
        }

        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                    {

                    }

                    @Override
                    public void onPageSelected(int position)
                    {
                        // Each selection asks playGifAt to start the MP4 for that page if it is a
                        // GIF that has one.
                        pageIndex = position;
                        playGifAt(pageIndex);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {

                    }
                });

        viewPager.setPositionListener(new FloatViewPager.OnPositionChangeListener()
        {
            @Override
            public void onPositionChange(int left, int top, float entryProgress)
            {
                float scale = Math.min(1.0f, entryProgress * 5);
                // The background fades with the drag progress the pager reports: entryProgress 0.3
                // gives alpha 0.7, and anything at or above 1 gives 0.
                backgroundView.setAlpha(Math.max(0f, 1f - entryProgress));
            }

            @Override
            public void onFlingOutFinish()
            {
                finishActivity();
            }
        });

        // Returns false to let the pager handle the current drag and true otherwise. Photos give
        // true while the loading spinner shows, false at scale exactly 1 and true when zoomed.
        // Long images give false when the viewport touches the top or bottom of the image. Video
        // pages always give false. No current view or any other tag gives true.
        viewPager.setDisallowInterruptHandler(new FloatViewPager.DisallowInterruptHandler()
        {
            @Override
            public boolean disallowInterrupt()
            {
                View currentView = browseAdapter.getCurrentView();
                if (currentView != null && "photo".equals(currentView.getTag()))
                {
                    View imageView = currentView.findViewById(R.id.iv_photo_view);
                    View loadingView = currentView.findViewById(R.id.loading_view_loading);
                    if (imageView != null && imageView instanceof PhotoView)
                    {
                        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE)
                        {
                            return true;
                        }
                        if (((PhotoView) imageView).getScale() == 1f)
                        {
                            return false;
                        }
                    }
                }
                else if (currentView != null && "long".equals(currentView.getTag()))
                {
                    SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) currentView.findViewById(R.id.iv_long_image);
                    if (imageView != null)
                    {
                        // getHeight() / getScale() / 2 is half the visible height in source
                        // pixels, so this holds when the viewport's top reaches the image top.
                        // Example: a view 1920 high at scale 0.5 shows 3840 source rows, half of
                        // that is 1920, and a center y of 1920 or less means the top edge is
                        // reached.
                        if (imageView.getCenter() != null &&
                                imageView.getCenter().y <= imageView.getHeight() / imageView.getScale() / 2)
                        {
                            return false;
                        }
                        // The same test against the bottom: the distance from the center to the
                        // source bottom is at most half the visible height.
                        if (imageView.getCenter() != null &&
                                imageView.getSHeight() - imageView.getCenter().y <= imageView.getHeight() / imageView.getScale() / 2)
                        {
                            return false;
                        }
                    }
                }
                else if (currentView != null && "video".equals(currentView.getTag()))
                {
                    return false;
                }
                return true;
            }
        });

        // Reports whether the current page is a long image, using the tag set in createItemView.
        viewPager.setLongHandler(new FloatViewPager.LongHandler()
        {
            @Override
            public boolean isLong()
            {
                View currentView = browseAdapter.getCurrentView();
                return currentView != null && "long".equals(currentView.getTag());
            }
        });
    }

    /**
     * Reads the starting index, the image list, the feed used for sharing and the optional user
     * image path. The list cast is unchecked, and any extra may be absent, leaving its field null
     * or the position at 0.
     */
    private void readIntentExtras()
    {
        if (getIntent() != null)
        {
            currentPosition = getIntent().getIntExtra("PICTURE_POSITION", 0);
            imageList = (ArrayList<FeedListBean.ImageInfo>) getIntent().getSerializableExtra("IMAGE_PATH");
            feedBean = (FeedListBean) getIntent().getSerializableExtra("IMAGE_BEAN");
            userImagePath = getIntent().getStringExtra("USER_IMAGE");
        }
    }

    /**
     * Page for which playGifAt last scheduled playback; -1 so the first call is never skipped.
     */
    int lastPosition = -1;

    /**
     * Starts the MP4 behind a GIF page 300ms after it is selected and skips repeat calls for the
     * same page. The delayed task reads lastPosition when it runs, not the argument, so two
     * selections within the delay both act on the later page. It searches the pager's children for
     * the video page whose container tag equals mp4url plus position, as set in createItemView, so
     * a page that doesn't exist yet is not played.
     */
    void playGifAt(int position)
    {
        if (position == lastPosition)
        {
            return;
        }

        lastPosition = position;
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (viewPager == null || imageList == null)
                {
                    return;
                }
                // Only URLs ending in .gif or .GIF continue; mixed casings such as .Gif are
                // skipped.
                if (imageList.get(lastPosition) == null ||
                        TextUtils.isEmpty(imageList.get(lastPosition).getUrl()) ||
                        (!imageList.get(lastPosition).getUrl().endsWith(".GIF") && !imageList.get(lastPosition).getUrl().endsWith(".gif")))
                {
                    return;
                }
                if (!TextUtils.isEmpty(imageList.get(lastPosition).getMp4url()))
                {
                    for (int i = 0; i < viewPager.getChildCount(); i++)
                    {
                        View view = viewPager.getChildAt(i);
                        if (view == null || !"video".equals(view.getTag()))
                        {
                            continue;
                        }
                        FrameLayout container = (FrameLayout) view.findViewById(R.id.flVideo);

                        if (container == null || !(imageList.get(lastPosition).getMp4url() + lastPosition).equals(container.getTag()))
                        {
                            continue;
                        }
                        // The shared player's cache is cleared and playback moves into this
                        // container, set to fill its parent and to loop when the backing player is
                        // an IjkPlayer.
                        GifAssistPlayer.getInstance().getCache().clear();
                        String proxyUrl = KuPiApplication.getProxyCacheServer(PhotoActivity.this).a(imageList.get(lastPosition).getMp4url());
                        DataSource dataSource = new DataSource(proxyUrl);
                        GifAssistPlayer.getInstance().play(container, dataSource, "play_normal");
                        GifAssistPlayer.getInstance().getAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
                        BaseInternalPlayer player = GifAssistPlayer.getInstance().getAssist().getPlayer().getmInternalPlayer();
                        if (player instanceof IjkPlayer)
                        {
                            IjkPlayer ijkPlayer = ((IjkPlayer) player);
                            if (ijkPlayer.getmMediaPlayer() != null)
                            {
                                ijkPlayer.getmMediaPlayer().setLooping(true);
                            }
                        }
                        break;
                    }
                }
            }
        }, 300);

    }

    /**
     * Download asks for storage permission and continues in permissionSuccess. Share needs a feed
     * whose verify status equals 20 and shows a toast otherwise; a null feed does nothing. The
     * emoji button and its hint share at once when permission is held, or later through
     * permissionSucc, and both paths hide the hint.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_download:
                PermissionGen.with(this).addRequestCode(101).permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).request();
                break;
            case R.id.iv_share:
                if (feedBean == null)
                {
                    return;
                }
                if (feedBean.getVerifystatus() != 20)
                {
                    ToastUtils.showToast("该贴暂未审核通过不可被分享");
                    return;
                }
                // The share tap is tracked with the feed id and a fixed page_from value before the
                // dialog opens.
                RequestHashMap params = new RequestHashMap();
                params.addParam("feed_id", feedBean.getId());
                params.addParam("page_from", "pic_blacklight");
                AppTrackUpload.uploadEvent(this, "click_share_button", params);
                shareDialog = DialogManager.showShareDialog(PhotoActivity.this, feedBean, false, false, shareClickListener);
                break;
            case R.id.iv_wechat_emoji_guidance:
            case R.id.tv_send_wechat_emoji:
                if (!requestStoragePermissionIfNeeded())
                {
                    if (imageList != null)
                    {
                        AppTrackUpload.uploadEvent(this, "click_as_emoji_share", "pic_id",
                                String.valueOf(imageList.get(currentPosition).getId()));
                        shareAsEmoji(imageList.get(currentPosition));
                    }
                }

                hideGuidance();
                break;
            default:
                break;
        }
    }

    /**
     * Maps each row of the share dialog to a platform and shares the current image; the dialog is
     * dismissed after any click, including ids with no mapping.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.rl_share_wechat:
                    shareImage(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.rl_share_qq:
                    shareImage(SHARE_MEDIA.QQ);
                    break;
                case R.id.rl_share_qzone:
                    shareImage(SHARE_MEDIA.QZONE);
                    break;
                case R.id.rl_share_friend_circle:
                    shareImage(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.rl_share_sina:
                    shareImage(SHARE_MEDIA.SINA);
                    break;
                default:
                    break;
            }
            if (shareDialog != null)
            {
                shareDialog.dismiss();
            }
        }
    };
    /**
     * Result callback used by shareImage only; emoji shares go out without one.
     */
    private UMShareListener shareListener = new UMShareListener()
    {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform)
        {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform)
        {
            ToastUtils.showToast(StringUtils.getString(R.string.share_success));
            // The share is reported under the user id when user info is stored, and under the
            // device id otherwise. The device id is also sent as a separate argument in both
            // cases, and the server's reply is ignored.
            String uid = GlobalParams.deviceId;
            if (Preferences.getUserInfo() != null)
            {
                uid = Preferences.getUserId();
            }

            ServiceGenerator.getApiService().shareAdd(feedBean == null ? "" : feedBean.getId(), uid, GlobalParams.deviceId).enqueue(
                    new Callback<Bean>()
                    {
                        @Override
                        public void onResponse(Call<Bean> call, Response<Bean> response)
                        {

                        }

                        @Override
                        public void onFailure(Call<Bean> call, Throwable t)
                        {

                        }
                    });

        }

        /**
         * @param platform 平台类型
         * @param t        错误原因
         * @descrption 分享失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t)
        {
            ToastUtils.showToast(StringUtils.getString(R.string.share_fail));
        }

        /**
         * @param platform 平台类型
         * @descrption 分享取消的回调
         */
        @Override
        public void onCancel(SHARE_MEDIA platform)
        {
            ToastUtils.showToast(StringUtils.getString(R.string.cancel_share));
        }
    };

    /**
     * Shares the current page's image to the given platform. The size check keeps currentPosition
     * inside the list, and the watermark and thumbnail rules match shareAsEmoji.
     * ShareHelper.recordShare is called before the share starts, so it runs whether or not the
     * share completes.
     */
    private void shareImage(SHARE_MEDIA shareType)
    {
        if (imageList != null && imageList.size() > 0 && currentPosition < imageList.size())
        {
            FeedListBean.ImageInfo image = imageList.get(currentPosition);
            if (image == null || TextUtils.isEmpty(image.getUrl()))
            {
                return;
            }
            ShareHelper.recordShare(shareType, feedBean, 2, this);
            UMImage umImage;
            if (!TextUtils.isEmpty(image.getWatermark()) && image.getWatermark().startsWith("http"))
            {
                umImage = new UMImage(this, image.getWatermark());
            }
            else
            {
                umImage = new UMImage(this, image.getUrl());
            }
            umImage.setThumb(!TextUtils.isEmpty(image.getThumbnail()) ? new UMImage(this, image.getThumbnail()) : new UMImage(this, R.mipmap.share_default_icon));
            new ShareAction(this).setPlatform(shareType).withMedia(umImage).setCallback(shareListener).share();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops the endlessly repeating hint animation once the activity is no longer visible.
        guidanceView.clearAnimation();
    }

    /**
     * Pager adapter that builds each page on demand and remembers the page in focus. Pages are
     * tagged photo, long or video, and the activity reads those tags in disallowInterrupt, the
     * long handler and playGifAt. Each view is added to the container here and returned as the
     * page key, so isViewFromObject compares by identity.
     */
    class ImageBrowseAdapter extends PagerAdapter
    {

        private Context context;
        private View currentView;
        private List<FeedListBean.ImageInfo> images;

        public ImageBrowseAdapter(Context context, ArrayList<FeedListBean.ImageInfo> images)
        {
            this.images = images;
            this.context = context;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            return createItemView(container, position);
        }

        /**
         * The pager calls this with the page in focus, so currentView follows swipes.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            currentView = (View) object;
        }

        public View getCurrentView()
        {
            return currentView;
        }

        @Override
        public int getCount()
        {
            // With no list there is one page: the single user image.
            return images == null ? 1 : images.size();
        }

        /**
         * Chooses a layout per page in this order: user image path set; long image whose URL
         * doesn't end in lower-case .gif; GIF URL with an MP4 URL; otherwise the photo layout,
         * which loads GIFs animated and other URLs as static images. A long image is one whose
         * height exceeds the screen after scaling to width, as isLongImage computes.
         */
        public View createItemView(@NonNull ViewGroup container, final int position)
        {
            View view;

            if (!TextUtils.isEmpty(userImagePath))
            {
                view = createUserImageView(userImagePath, container);
            }
            else if (isLongImage(images.get(position)) && !TextUtils.isEmpty(images.get(position).getUrl()) &&
                    !images.get(position).getUrl().endsWith(".gif"))
            {
                view = LayoutInflater.from(context).inflate(R.layout.long_image, container, false);
                view.setTag("long");
                final SubsamplingScaleImageView longImageView = (SubsamplingScaleImageView) view.findViewById(R.id.iv_long_image);
                final ImageView defaultView = (ImageView) view.findViewById(R.id.long_default);
                final ProgressBar loadingView = (ProgressBar) view.findViewById(R.id.loading_view_loading);
                longImageView.setMinScale(1);
                longImageView.setMaxScale(10);
                // The full image is downloaded to a file first because SubsamplingScaleImageView
                // loads from a path; the gesture settings and the image are applied only once the
                // file is ready.
                Glide.with(PhotoActivity.this)
                        .setDefaultRequestOptions(new RequestOptions()
                                .frame(1500000)
                                .centerCrop()
                                .error(R.mipmap.default_icon)
                                .placeholder(R.mipmap.default_icon))
                        .asFile().load(images.get(position).getUrl()).into(new SimpleTarget<File>()
                {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition)
                    {
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setPanEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(2);
                        longImageView.setDoubleTapZoomDpi(2);
                        longImageView.setImage(ImageSource.uri(resource.getAbsolutePath()), new ImageViewState(0, new PointF(0, 0), 0));
                    }
                });
                // When the tiled view is ready, the spinner and the cropped placeholder are
                // hidden.
                longImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener()
                {
                    @Override
                    public void onReady()
                    {
                        if (loadingView != null)
                        {
                            loadingView.setVisibility(View.GONE);
                            defaultView.setVisibility(View.GONE);
                        }
                    }
                });

                // Placeholder: the thumbnail cropped from the top to 150dp wide and to the
                // screen's aspect ratio. Example with a 1080x1920 screen and 150dp equal to 450px:
                // 450 wide by 1920 * 450 / 1080 = 800 high.
                Glide.with(context)
                        .setDefaultRequestOptions(new RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.mipmap.default_icon)
                                .placeholder(R.mipmap.default_icon))
                        .asBitmap()
                        .apply(RequestOptions.bitmapTransform(new CropTransformation(ScreenUtils.dp2px(context, 150), PUtil.getScreenHeight(context) * ScreenUtils.dp2px(context, 150) / PUtil.getScreenWidth(context),
                                CropTransformation.CropType.TOP)))
                        .load(images.get(position).getThumbnail())
                        .into(defaultView);


                container.addView(view);


                longImageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        animateClose();
                    }
                });

                defaultView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        animateClose();
                    }
                });
            }
            else if (!TextUtils.isEmpty(imageList.get(position).getUrl()) && (imageList.get(position).getUrl().endsWith(".GIF") || imageList.get(position).getUrl().endsWith(".gif"))
                    && !TextUtils.isEmpty(imageList.get(position).getMp4url()))
            {
                view = LayoutInflater.from(context).inflate(R.layout.photo_video_view, container, false);
                view.setTag("video");
                final PhotoView thumbnailView = (PhotoView) view.findViewById(R.id.iv_photo_view_thumbnail);
                View maskView = view.findViewById(R.id.vwOuter);
                FrameLayout container1 = (FrameLayout) view.findViewById(R.id.flVideo);
                container1.removeAllViews();
                // The tag is mp4url followed by the position, so v.mp4 at page 3 gives v.mp43;
                // playGifAt matches on this exact string.
                container1.setTag(imageList.get(position).getMp4url() + position);
                // Sizes the video area to the screen width and the image's aspect ratio: a 1080
                // wide screen and a 400x300 image give 1080x810. It is skipped when either size is
                // 0, which also keeps the division away from zero.
                if (imageList.get(position).getWidth() != 0 && imageList.get(position).getHeight() != 0)
                {
                    int screenWidth = PUtil.getScreenWidth(context);
                    ViewGroup.LayoutParams params = container1.getLayoutParams();
                    params.width = screenWidth;
                    int screenHeight = imageList.get(position).getHeight() * screenWidth / imageList.get(position).getWidth();
                    params.height = screenHeight;
                    container1.setLayoutParams(params);
                }

                // Playback starts here for the page matching currentPosition, which covers the
                // opening page, since playGifAt fires only on later selections.
                if (currentPosition == position)
                {
                    GifAssistPlayer.getInstance().getCache().clear();
                    String proxyUrl = KuPiApplication.getProxyCacheServer(PhotoActivity.this).a(imageList.get(position).getMp4url());
                    DataSource dataSource = new DataSource(proxyUrl);
                    GifAssistPlayer.getInstance().play(container1, dataSource, "play_normal");
                    GifAssistPlayer.getInstance().getAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
                    BaseInternalPlayer player = GifAssistPlayer.getInstance().getAssist().getPlayer().getmInternalPlayer();
                    if (player != null && player instanceof IjkPlayer)
                    {
                        IjkPlayer ijkPlayer = (IjkPlayer) player;
                        if (ijkPlayer.getmMediaPlayer() != null)
                        {
                            ijkPlayer.getmMediaPlayer().setLooping(true);
                        }
                    }
                }

                String thumburl = images.get(position).getThumbnail();
                Glide.with(PhotoActivity.this)
                        .setDefaultRequestOptions(new RequestOptions()
                                .centerCrop())
                        .asBitmap()
                        .load(thumburl)
                        .into(thumbnailView);
                fitViewToImage(thumbnailView, images.get(position));
                // Taps on the mask above the video close the viewer.
                maskView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        animateClose();
                    }
                });

                container.addView(view);
            }
            else
            {
                view = LayoutInflater.from(context).inflate(R.layout.photo_view, container, false);
                view.setTag("photo");
                final PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_photo_view);
                final PhotoView imageViewThumb = (PhotoView) view.findViewById(R.id.iv_photo_view_thumbnail);
                final ProgressBar loadingView = (ProgressBar) view.findViewById(R.id.loading_view_loading);

                // GIF without an MP4: Glide loads it animated into the main view. The listener
                // returns false so Glide still sets the drawable, and it hides the spinner and
                // thumbnail once the GIF is ready; on failure both stay.
                if (!TextUtils.isEmpty(images.get(position).getUrl()) && (images.get(position).getUrl().endsWith(".GIF") || images.get(position).getUrl().endsWith(".gif")))
                {
                    Glide.with(PhotoActivity.this)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop())
                            .load(images.get(position).getUrl())
                            .listener(new RequestListener<Drawable>()
                            {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                                {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource)
                                {
                                    loadingView.setVisibility(View.GONE);
                                    imageViewThumb.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(imageView);
                    final String thumbUrl = images.get(position).getThumbnail();
                    Glide.with(PhotoActivity.this)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop())
                            .asBitmap()
                            .load(thumbUrl)
                            .into(imageViewThumb);

                    // Both views take the screen width and the image's aspect ratio.
                    fitViewToImage(imageViewThumb, images.get(position));
                    fitViewToImage(imageView, images.get(position));

                }
                else
                {
                    // Static image: the full image and the thumbnail load independently, and the
                    // full one hides the spinner when it arrives. A failed load leaves the spinner
                    // showing, so disallowInterrupt keeps returning true for that page.
                    Glide.with(PhotoActivity.this)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop())
                            .load(images.get(position).getUrl())
                            .into(new SimpleTarget<Drawable>()
                            {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
                                {
                                    loadingView.setVisibility(View.GONE);
                                    if (resource == null)
                                    {
                                        return;
                                    }
                                    imageView.setImageDrawable(resource);
                                }
                            });
                    Glide.with(PhotoActivity.this)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop())
                            .load(images.get(position).getThumbnail())
                            .into(new SimpleTarget<Drawable>()
                            {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
                                {
                                    if (resource == null)
                                    {
                                        return;
                                    }
                                    imageViewThumb.setImageDrawable(resource);
                                }
                            });
                }

                imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        animateClose();
                    }
                });

                container.addView(view);
            }

            return view;
        }

        /**
         * Photo layout for the single user image path, with the thumbnail hidden and no size
         * fitting.
         */
        private View createUserImageView(String userImagePath, ViewGroup container)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.photo_view, container, false);
            view.setTag("photo");
            final PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_photo_view);
            final PhotoView imageViewThumb = (PhotoView) view.findViewById(R.id.iv_photo_view_thumbnail);
            final ProgressBar loadingView = (ProgressBar) view.findViewById(R.id.loading_view_loading);

            imageViewThumb.setVisibility(View.GONE);

            Glide.with(PhotoActivity.this)
                    .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop())
                    .load(userImagePath)
                    .into(new SimpleTarget<Drawable>()
                    {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
                        {
                            loadingView.setVisibility(View.GONE);
                            if (resource == null)
                            {
                                return;
                            }
                            imageView.setImageDrawable(resource);
                        }
                    });

            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    animateClose();
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
        {
            return view == object;
        }

        /**
         * True when the image, scaled to the screen width minus 12dp, would be taller than the
         * screen, using integer arithmetic; false when either dimension is 0. Example: on a
         * 1080x1920 screen 12dp is 36px, so w is 1044, and a 500x2000 image gives 1044 * 2000 /
         * 500 = 4176 > 1920, so it is long.
         */
        private boolean isLongImage(FeedListBean.ImageInfo image)
        {
            int w = PUtil.getScreenWidth(context) - PUtil.dp2px(context, 12);
            if (image != null && image.getHeight() != 0 && image.getWidth() != 0)
            {
                if (w * image.getHeight() / image.getWidth() > PUtil.getScreenHeight(context))
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes a page's view when the pager drops it beyond the offscreen limit.
            container.removeView((View) object);
        }

        /**
         * Sets the view to the screen width and a height that keeps the image's aspect ratio, and
         * does nothing for a null image or zero width. Example: a 1080 screen and a 400x300 image
         * give 1080x810; a zero height gives a height of 0.
         */
        private void fitViewToImage(PhotoView imageView, FeedListBean.ImageInfo image)
        {
            if (image == null || image.getWidth() == 0)
            {
                return;
            }
            int screenWidth = PUtil.getScreenWidth(context);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = screenWidth;
            int screenHeight = image.getHeight() * screenWidth / image.getWidth();
            params.height = screenHeight;
            imageView.setLayoutParams(params);
        }
    }
}
