/*
 * Shows the launch screen, picks at most one splash ad source from the cached init config, and
 * moves to the home screen when the ad ends, fails or times out. onCreate reads the InitInfo that
 * an earlier launch's init request cached, while requestInitConfig refreshes that cache in the
 * background for the next launch. The resumed flag is shared by lifecycle and ad callbacks so that
 * a jump home is held back while the activity is paused. countdownHandler drives a five-second
 * countdown for the showCsjAd and showBaiduAd paths. Three handlers post delayed jumps, and
 * onDestroy clears all of them.
 */
package com.elnevan.lite.ui.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashLpCloseListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.AdConfigBean;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.config.TTAdManagerHolder;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.NotchScreenUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StatusBarUtil;
import com.elnevan.lite.utils.StringUtils;
import com.lechuan.midunovel.view.FoxShListener;
import com.lechuan.midunovel.view.FoxShView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends Activity implements SplashADListener {
    private Handler delayHandler;
    private SplashAD gdtSplashAd;

    private FoxShView tuiaSplashView;
    /**
     * Set when loadGdtSplash starts a request. onNoAD measures from this time so the screen stays
     * up for at least minSplashDuration.
     */
    private long adRequestTime = 0;
    /**
     * True between onResume and onPause. jumpToHomeIfResumed also sets it while the activity is
     * paused, to record that an ad has ended, so the next onResume goes home.
     */
    public boolean resumed = false;
    /**
     * Minimum splash time in milliseconds, used on the no-ad path and when a requested ad returns
     * nothing.
     */
    private int minSplashDuration = 2000;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ViewGroup splashContainer;
    private TextView skipView;
    private TextView skipCountdownView;

    private TTAdNative adNative;
    /**
     * csjAdStarted records that showCsjAd ran. stoppedDuringAd records an onStop during that ad,
     * so the next onResume goes straight home instead of returning to the ad.
     */
    private boolean csjAdStarted;
    private boolean stoppedDuringAd;

    private final int splashMode = 1;

    private RelativeLayout topLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        clearInvalidLogin();
        UMConfigure.setLogEnabled(false);
        // The request is asynchronous and only saves its result to the cache. This launch's ad
        // choice therefore uses the cache saved by an earlier launch.
        requestInitConfig();
        initViews();
        saveVideoPageHeight();
        // 对 InitInfo 做个简单 cache
        // ，本地数据占少，可直接取出使用
        InitInfo cache = Preferences.getObject("publish_init_cache", InitInfo.class);

        // 记录是否显示刷新总数
        recordLaunchState(cache);
        showSplashAd(cache);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        AppTrackUpload.uploadEvent(this, "AppStart", null);
    }

    private void initViews() {
        skipView = findViewById(R.id.skip_view);
        splashContainer = findViewById(R.id.splash_container);
        adNative = TTAdManagerHolder.get().createAdNative(this);
        skipCountdownView = findViewById(R.id.tv_skip_view);
        findViewById(R.id.tv_skip_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMain();
            }
        });
    }

    void saveVideoPageHeight(){
        // 获取视频页面初识高度
        topLayout = findViewById(R.id.rlTop);
        // The height is recorded only below API 23. post defers the read until after layout, when
        // getHeight no longer returns zero. On a notched screen the status bar height is
        // subtracted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    if(null != topLayout){
                        int videoPositionHeight = topLayout.getHeight();
                        Preferences.putInt("video_page_height", NotchScreenUtils.hasNotchScreen(SplashActivity.this) ? topLayout.getHeight() - StatusBarUtil.getStatusBarHeight((Context) SplashActivity.this) : videoPositionHeight);

                    }
                }
            });
        }

    }

    /**
     * 记录是否显示刷新总数
     */
    private void recordLaunchState(InitInfo cache) {

        // Without a cache nothing is written, including first_launch and the launch time. A later
        // launch that has a cache is still treated as the first.
        if (null == cache) {
            return;
        }
        // 第一次安装
        if (Preferences.getBoolean("first_launch", true)) {
            // 安装启动刷新
            if ("0".equals(cache.getRefreshDisplayOnInstalled())) {
                // On the first launch "0" shows the count and "1" hides it. Any other value leaves
                // the stored preference unchanged.
                Preferences.putBoolean("is_show_refresh_count", true);
            } else if ("1".equals(cache.getRefreshDisplayOnInstalled())) {
                Preferences.putBoolean("is_show_refresh_count", false);
            }
        } else if (Preferences.getLong("last_time_launch_time", 0L) != 0) {
            // 上次打开
            if (cache.getRefreshDisplayAfterLastOpendSeconds() != null && (System.currentTimeMillis() - Preferences.getLong("last_time_launch_time", 0L)) > Long.parseLong(cache.getRefreshDisplayAfterLastOpendSeconds()) * 1000L) {
                // Example: with a threshold of "3600" and the last launch two hours ago, 7,200,000
                // ms exceeds 3,600,000 ms, so the count is shown. A null threshold hides it.
                Preferences.putBoolean("is_show_refresh_count", true);
            } else {
                Preferences.putBoolean("is_show_refresh_count", false);
            }
        }else {
            // A later launch with no stored launch time hides the count.
            Preferences.putBoolean("is_show_refresh_count", false);
        }
        // Both markers are written after the decision, so the next launch compares against this
        // one.
        Preferences.putBoolean("first_launch", false);
        Preferences.putLong("last_time_launch_time", System.currentTimeMillis());
    }

    /**
     * 显示开屏广告
     */
    private void showSplashAd(InitInfo cache) {
        // Sources are checked in a fixed priority, and only the first one flagged 1 is shown. With
        // no config, or with no flagged source, the screen waits on a timer instead.
        if (null != cache && null != cache.getAdconfig()) {
            AdConfigBean adconfig = cache.getAdconfig();
            if (adconfig.getTencentOpenScreenDisplay() == 1) {
                // 开屏广告 广点通
                showGdtAd();
            } else if (adconfig.getCsjOpenScreenDisplay() == 1) {
                // 开屏广告 穿山甲
                showCsjAd();
            } else if (adconfig.getBaiduOpenScreenDisplay() == 1) {
                // 开屏广告 百度
                showBaiduAd();
            } else if (adconfig.getTuiaOpenScreenDisplay() == 1) {
                // 开屏广告，推啊
                showTuiaAd();
            } else {
                // 开屏无广告，开屏等待
                showFallbackSplash();
            }
        } else {
            showFallbackSplash();
        }
    }

    private void showTuiaAd() {
        View view = LayoutInflater.from(this).inflate(R.layout.tuia_ad_splash, null);
        tuiaSplashView = view.findViewById(R.id.TMSh_container);
        // On this path the activity's own code schedules no jump home and starts no countdown.
        // HomeNewActivity and a count of 3 are handed to the view, and every listener callback is
        // empty.
        tuiaSplashView.setTargetClass(this, HomeNewActivity.class);
        tuiaSplashView.setCountTtime(3);

        //设置回调监听
        tuiaSplashView.setAdListener(new FoxShListener() {
            @Override
            public void onLoadFailed() {
                //广告加载失败回调
            }

            @Override
            public void onReceiveAd() {
                //广告加载成功回调
            }

            @Override
            public void onFailedToReceiveAd() {
                //未获取到广告回调
            }

            @Override
            public void onAdExposure() {
                //广告曝光回调
            }

            @Override
            public void onAdClick() {
                //广告点击回调
            }

            @Override
            public void onCloseClick() {
                //广告关闭按钮点击回调
            }

            @Override
            public void onTimeOut() {
                //广告倒计时结束后回调
            }
        });
        String TUIA_AD_SPLASH_CODEID = StringUtils.getString(R.string.tuia_ad_splash_codeid);
        // The code id resource must hold a decimal integer, or parseInt throws
        // NumberFormatException.
        int adCategoryId = Integer.parseInt(TUIA_AD_SPLASH_CODEID);
        //请求广告，传入分类ID
        tuiaSplashView.loadAd(adCategoryId);
        splashContainer.removeAllViews();
        splashContainer.addView(view);
    }

    void showFallbackSplash() {
        // The jump fires after minSplashDuration (2000 ms). The handler is kept in a field so
        // onDestroy can cancel the jump if the activity is destroyed first.
        delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PageJumpIn.jumpToHome(SplashActivity.this);
                finish();
            }
        }, minSplashDuration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The flag can only be true here if jumpToHomeIfResumed ran while the activity was paused,
        // because onPause clears it. That means an ad ended off screen, so the jump is made now.
        if (resumed) {
            jumpToHomeIfResumed();
        }
        resumed = true;
        if(csjAdStarted && stoppedDuringAd){
            jumpToMain();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(csjAdStarted){
            stoppedDuringAd = true;
            // Cancelling the countdown keeps it from jumping home while the activity is in the
            // background. The jump happens on the next onResume instead.
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    void requestInitConfig() {
        // init 配置
        ServiceGenerator.getApiService().init().enqueue(new retrofit2.Callback<Bean<InitInfo>>() {
            @Override
            public void onResponse(Call<Bean<InitInfo>> call, Response<Bean<InitInfo>> response) {
                // Only a successful HTTP response whose body code is 1 is cached and announced. A
                // failure leaves the old cache in place.
                if(response.isSuccessful() && response.body() != null && response.body().getCode() == 1){
                    Preferences.putObject("publish_init_cache", response.body().getData());
                    BaseEvent event = EventFactory.createEvent();
                    event.type = "TYPE_INIT_CONFIG_SUCCESS";
                    EventBusUtils.post(event);
                }
            }

            @Override
            public void onFailure(Call<Bean<InitInfo>> call, Throwable t) {

            }
        });
    }

    void clearInvalidLogin(){
        // A stored user with an empty token is removed. When no user is stored, nothing changes.
        if(Preferences.getUserInfo() != null && TextUtils.isEmpty(Preferences.getUserInfo().getToken())){
            Preferences.clearUserInfo();
        }
    }

    private void showCsjAd() {
        // The flag is set before the request, so an onStop while the ad is still loading also
        // counts as leaving the ad.
        csjAdStarted = true;
        String TT_AD_SPLASH_CODEID = StringUtils.getString(R.string.tt_ad_splash_codeid);
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TT_AD_SPLASH_CODEID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();



        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int i, String s) {
                jumpToMain();
            }

            @MainThread
            @Override
            public void onTimeout() {
                jumpToMain();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                if(ttSplashAd == null){
                    return;
                }
                View splashView = ttSplashAd.getSplashView();
                splashContainer.removeAllViews();
                splashContainer.addView(splashView);
                // The SDK countdown is turned off so that the activity's five-second
                // countdownHandler decides when to leave. Skip and time-over also go home at once.
                ttSplashAd.setNotAllowSdkCountdown();
                startCountdown();
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        jumpToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        jumpToMain();
                    }
                });
            }
        },2000);
    }

    private void jumpToMain() {
        // Unlike jumpToHomeIfResumed, this always jumps, whatever the resumed state.
        PageJumpIn.jumpToHome(SplashActivity.this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != tuiaSplashView) {
            tuiaSplashView.destroy();
        }
        // Clearing every handler stops a delayed jump from opening the home screen after this
        // activity is gone.
        mainHandler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacksAndMessages(null);
        if (null != delayHandler) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 展示广点通开屏广告
     */
    void showGdtAd() {
        // From API 23 the GDT ad loads only if both permissions checked below are already granted;
        // without them the splash waits as it does with no ad.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasRequiredPermissions()) {
                loadGdtSplash(SplashActivity.this,
                        splashContainer,
                        skipView,
                        StringUtils.getString(R.string.ad_gdt_app_id),
                        StringUtils.getString(R.string.ad_gdt_kaiping_pos_id),
                        this,
                        0);
            } else {
                showFallbackSplash();
            }
        } else {
            loadGdtSplash(SplashActivity.this,
                    splashContainer,
                    skipView,
                    StringUtils.getString(R.string.ad_gdt_app_id),
                    StringUtils.getString(R.string.ad_gdt_kaiping_pos_id),
                    this,
                    0);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 广点通开屏广告
     */
    private void loadGdtSplash(Activity activity,
                               ViewGroup adContainer,
                               View skipContainer,
                               String appid,
                               String posId,
                               SplashADListener adListener, int fetchDelay) {
        adRequestTime = System.currentTimeMillis();
        // This activity is passed as the listener, so onADPresent, onADTick, onADDismissed and
        // onNoAD below report on this request.
        gdtSplashAd = new SplashAD(activity, adContainer, skipContainer, appid, posId, adListener, fetchDelay);
    }


    /**
     *
     * 开屏广告等待跳转对象
     *  以处理可混合展示百度开平和广点通广告
     *
     */
    private void jumpToHomeIfResumed() {
        // While resumed, the jump happens now. While paused, the flag is set instead, so that
        // onResume makes the jump once the user returns.
        if (resumed) {
            PageJumpIn.jumpToHome(SplashActivity.this);
            finish();
        } else {
            resumed = true;
        }
    }

    @Override
    public void onADPresent() {
        skipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long l) {
        // Example: l = 2600 rounds 2.6 to 3 and shows "3|跳过".
        skipView.setText(String.format("%d|跳过", Math.round(l / 1000f)));
    }

    @Override
    public void onADDismissed() {
        // Going through jumpToHomeIfResumed means a dismiss that arrives while paused waits for
        // onResume.
        jumpToHomeIfResumed();
    }

    @Override
    public void onNoAD(AdError error) {
        long elapsed = System.currentTimeMillis() - adRequestTime;
        // Example: an elapsed time of 500 ms gives a delay of 1500 ms, and 2500 ms gives 0, so the
        // jump happens at once.
        long delay = elapsed > minSplashDuration ? 0 : minSplashDuration - elapsed;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PageJumpIn.jumpToHome(SplashActivity.this);
                finish();
            }
        }, delay);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {// 不允许返回键，切出
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * 是否已授予读取手机状态和写入存储权限
     */
    @TargetApi(23)
    private boolean hasRequiredPermissions() {
        List<String> permissions = new ArrayList<>(); // 构造权限请求
        // Permissions are only checked here, never requested. The list stays empty only when both
        // are already granted.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions.size() == 0;
    }

    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Starting from 5000, each message subtracts 1000 and shows 4, 3, 2, 1 and then 0. At
            // 0 it goes home, about five seconds after startCountdown.
            countdownMillis -= 1000;
            skipCountdownView.setText(StringUtils.getString(R.string.cunt_down, String.valueOf(countdownMillis / 1000)));
            if (countdownMillis > 0) {
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                jumpToMain();
            }
        }
    };

    private int countdownMillis;

    private void startCountdown() {
        skipCountdownView.setVisibility(View.VISIBLE);
        // The label shows 5 before the first tick. Every tick uses message 1, and
        // removeCallbacksAndMessages(null) cancels all pending ticks.
        skipCountdownView.setText(StringUtils.getString(R.string.cunt_down, String.valueOf(5)));
        countdownMillis = 5000;
        countdownHandler.sendEmptyMessageDelayed(1, 1000);
    }


    /**
     * 百度开屏广告
     */
    private void showBaiduAd() {
        FrameLayout container = (FrameLayout) this.findViewById(R.id.splash_container);
        SplashLpCloseListener listener = new SplashLpCloseListener() {

            public void a() {
                Log.i("RSplashActivity", "onAdPresent");
                // This callback starts the same countdown that the showCsjAd path uses.
                startCountdown();
            }

            /**
             * 广告被点击
             */
            public void c() {
                Log.i("RSplashActivity", "onAdClick");
                // Stopping the countdown after a click keeps the automatic jump from cutting in.
                // The callbacks below then take the user home.
                countdownHandler.removeCallbacksAndMessages(null);
            }

            /**
             * 落地页关闭时回调
             *
             */
            public void d() {
                jumpToHomeIfResumed();
            }

            /**
             * 广告已关闭时回调
             */
            @Override
            public void b() {
                jumpToHomeIfResumed();
            }

            /**
             * 广告展示失败时回调
             */
            @Override
            public void a(String message) {
                jumpToMain();
            }
        };
        AdSettings.a(false);
        String RSplashActivity = StringUtils.getString(R.string.baidu_mobad_kaiping_posid, new Object[0]);
        new SplashAd(this, container, listener, RSplashActivity, true);
    }
}
