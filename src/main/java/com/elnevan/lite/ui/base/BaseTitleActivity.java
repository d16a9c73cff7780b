package com.elnevan.lite.ui.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.elnevan.lite.R;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.widget.DialogView;
import com.elnevan.lite.widget.TitleBarView;
import com.elnevan.lite.widget.swipeback.SwipeBackLayout;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The base of the app's activities: it creates the presenter, receives the EventBus events in
 * handleEvent, shows the loading dialog, drives the common title bar (a TitleBarView with the id
 * title_bar in the layout) and lets the user swipe the page away.
 */
public abstract class BaseTitleActivity extends AppCompatActivity {
    protected BasePresenter presenter;
    /** Background and text colours of the title bar; 0 keeps the bar's own. */
    public int titleBarColor;
    public int titleTextColor;
    /** Whether the page is between onPause and onResume. */
    public boolean isPaused;

    private DialogView loadingDialog;
    private TitleBarView titleBarView;
    private CharSequence titleText;
    private SwipeBackLayout swipeBackLayout;
    private boolean swipeBackEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decor = getWindow().getDecorView();
        if (isFullScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0) {
            // The content is drawn under a transparent status bar; pages leave room for it. A page
            // that set this up itself before onCreate keeps its own colours.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        swipeBackEnabled = isSwipeBackEnabled();
        if (isRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        onLoadData();
    }

    /** The layout set when the page is created, or 0 to let the page set its own. */
    public int getLayoutId() {
        return 0;
    }

    protected BasePresenter createPresenter() {
        return null;
    }

    /** Runs at the end of onCreate. */
    public void onLoadData() {
    }

    public boolean isRegisterEventBus() {
        return true;
    }

    /** Receives the app's events while the page lives. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void handleEvent(BaseEvent event) {
    }

    /** Whether the content is drawn under a transparent status bar. */
    public boolean isFullScreen() {
        return false;
    }

    /** Whether the common title bar of the layout shows. */
    public boolean isTitleVisible() {
        return true;
    }

    public boolean shouldShowTitleDivider() {
        return true;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    /** Extra room above the title bar, in pixels. */
    public int getTitleBarPadding() {
        return 0;
    }

    public boolean isShareEnabled() {
        return false;
    }

    /** Runs the page's pending script; pages with a web view override it. */
    public void runJsFunction() {
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    /** Turns swiping the page away on or off while the page shows. */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnabled = enable;
        if (swipeBackLayout != null) {
            swipeBackLayout.setSwipeBackEnable(enable);
        }
    }

    /** Whether the back key leaves the page. */
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // A later layout goes into the container of the first one, when that has one.
        ViewGroup container = findViewById(R.id.id_container);
        if (container != null) {
            container.removeAllViews();
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            swipeBackLayout = new SwipeBackLayout(this);
            swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
            swipeBackLayout.setSwipeBackEnable(swipeBackEnabled);
            swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
                @Override
                public void onViewPositionChanged(View view, float fractionAnchor, float fractionScreen) {
                }

                @Override
                public void onViewSwipeFinished(View view, boolean isEnd) {
                    if (isEnd) {
                        closePage();
                        overridePendingTransition(0, 0);
                    }
                }
            });
            swipeBackLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            super.setContentView(swipeBackLayout);
        }
        bindTitleBar();
    }

    private void bindTitleBar() {
        View view = findViewById(R.id.title_bar);
        if (!(view instanceof TitleBarView)) {
            return;
        }
        titleBarView = (TitleBarView) view;
        titleBarView.setVisibility(isTitleVisible() ? View.VISIBLE : View.GONE);
        titleBarView.setDividerVisible(shouldShowTitleDivider());
        if (getTitleBarColor() != 0) {
            titleBarView.setBackgroundColor(getTitleBarColor());
        }
        if (getTitleTextColor() != 0) {
            titleBarView.setTitleTextColor(getTitleTextColor());
        }
        titleBarView.setPadding(0, getTitleBarPadding(), 0, 0);
        titleBarView.setTitle(titleText != null ? titleText : getTitle());
        titleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    public void setTitleText(String title) {
        titleText = title;
        if (titleBarView != null) {
            titleBarView.setTitle(title);
        }
    }

    /** Runs when the user leaves the page with back or the title's back button. */
    public void onTitleBackClick() {
    }

    /** Leaves the page as back does. */
    public void closePage() {
        onTitleBackClick();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!isBackEnabled()) {
            return;
        }
        onTitleBackClick();
        super.onBackPressed();
    }

    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new DialogView(this, new ProgressBar(this), 5, false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** The permissions of the list that the user has not granted yet. */
    public static List<String> getDeniedPermissions(Activity activity, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /** Runs as the page is destroyed, before its presenter lets go of it. */
    public void onReleaseResources() {
    }

    @Override
    protected void onDestroy() {
        onReleaseResources();
        hideLoadingDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
