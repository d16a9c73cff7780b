/*
 * Shows a full-screen lock screen with the current time and date and a banner of items copied from
 * LockScreenService.lockList. The screen opens and closes with no transition animation. It ignores
 * the back key and closes only when a swipe completes or a banner item is tapped. A tap first
 * jumps by the item's jump type when that type is in a fixed set. LockScreenService is started on
 * every creation, whether or not it had items.
 */
package com.elnevan.lite.ui.lockscreen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.LockBean;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.service.LockScreenService;
import com.elnevan.lite.utils.GlideRoundTransform;
import com.elnevan.lite.utils.TimeUtils;
import com.elnevan.lite.widget.swipeback.SwipeBackLayout;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

public class LockScreenActivity extends AppCompatActivity {
    private TextView timeView;
    private TextView dateView;
    private XBanner banner;
    /**
     * Holds the copy of the service's list that backs the banner.
     */
    List<LockBean> lockBeans = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turning off the open animation matches the zero transitions used on both closing paths.
        overridePendingTransition(0, 0);
        setupWindow();
        initViews();
    }

    void setupWindow() {
        // Portrait is forced on every API level except 26, where the requested orientation is left
        // unset.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置为竖屏
        }

        // From API 21 the status bar stays visible but transparent, with content laid out behind
        // it. Below 21 the status bar is hidden outright.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    void initViews() {
        setContentView(R.layout.activity_lockscreen);
        timeView = (TextView) findViewById(R.id.tvTime);
        dateView = (TextView) findViewById(R.id.tvDate);
        banner = (XBanner) findViewById(R.id.banner);
        // Time and date are set once here; nothing in this class updates them later.
        timeView.setText(TimeUtils.formatCurrentTime("h:mm"));
        dateView.setText(TimeUtils.formatCurrentTime("MM\u6708dd\u65e5") + "  " + TimeUtils.getCurrentWeekday());
        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(8);
        swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onViewPositionChanged(View view, float fractionAnchor, float fractionScreen) {

            }

            @Override
            public void onViewSwipeFinished(View view, boolean isEnd) {
                // Only a completed swipe closes the screen; a swipe that springs back leaves it
                // open.
                if (isEnd) {
                    LockScreenActivity.this.finish();
                    LockScreenActivity.this.overridePendingTransition(0, 0);
                }
            }
        });
        // With no items the banner gets no data and no click listener, but the service is still
        // started.
        if (LockScreenService.lockList == null || LockScreenService.lockList.isEmpty()) {
            startService(new Intent(this, LockScreenService.class));
            return;
        }
        // Items are copied one by one into lockBeans, which the banner keeps as its data.
        for (int i = 0; i < LockScreenService.lockList.size(); i++) {
            lockBeans.add(LockScreenService.lockList.get(i));
        }
        startService(new Intent(this, LockScreenService.class));
        // The image adapter is set before setBannerData below, so it is in place when the banner
        // binds each item's description and image.
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                final LockBean lockBean = (LockBean) model;
                ImageView iv_advertisement = (ImageView) view.findViewById(R.id.iv_advertisement);
                TextView desc = (TextView) view.findViewById(R.id.tv);
                desc.setText(lockBean.getDesc());
                // The default icon doubles as the placeholder and the error image, so a failed
                // load still shows something.
                Glide.with(LockScreenActivity.this).setDefaultRequestOptions(new RequestOptions().error(R.mipmap.default_icon)
                        .placeholder(R.mipmap.default_icon).transform(new GlideRoundTransform(6))).load(lockBean.getXBannerUrl()).into(iv_advertisement);
            }
        });
        banner.setIsClipChildrenMode(true);
        banner.setBannerData(R.layout.item_lock, lockBeans);
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                final LockBean lockBean = (LockBean) model;
                if (lockBean != null) {
                    String jump_type = lockBean.getJump_type();
                    if (!TextUtils.isEmpty(jump_type)) {
                        // Types "1", "3", "4", "5", "10", "11", "12", "13", "18" and "19" all call
                        // jumpByType with the item's type and parameter. Any other or empty type
                        // skips the jump.
                        switch (jump_type) {
                            case "1":
                                PageJumpIn.jumpByType(LockScreenActivity.this,  lockBean.getJump_type(), lockBean.getJump_param());
                                break;
                            case "3":
                            case "4":
                            case "5":
                            case "10":
                            case "11":
                            case "12":
                            case "13":
                            case "18":
                            case "19":
                                PageJumpIn.jumpByType(LockScreenActivity.this, lockBean.getJump_type(), lockBean.getJump_param());
                                break;
                        }
                    }
                }
                // Every tap closes the screen, whether or not a jump was made.
                LockScreenActivity.this.finish();
                LockScreenActivity.this.overridePendingTransition(0, 0);
            }
        });
    }


    /**
     * super is not called, so the back key leaves the lock screen open.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
