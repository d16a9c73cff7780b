/*
 * Hosts a three-tab search screen for feeds, users and topics. Its query box posts every text
 * change and every keyboard search action as a TYPE_SEARCH event on the event bus, rather than
 * calling the tabs directly. onCreate must fill the view fields in initViews before it sizes the
 * status bar, builds the pager and sets the hint, because those steps read the fields. Player
 * callbacks from the base activity go to the current tab only when it is a BaseVideoFragment.
 * Event code -104 can make the current feed tab open its playing item, based on cached video
 * dimensions.
 */
package com.elnevan.lite.ui.search.all;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.ViewPagerFragmentAdapter;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.ui.base.BaseVideoActivity;
import com.elnevan.lite.ui.base.BaseVideoFragment;
import com.elnevan.lite.ui.search.all.feed.FeedFragment;
import com.elnevan.lite.ui.search.all.topic.TopicFragment;
import com.elnevan.lite.ui.search.all.user.UserFragment;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.KeybordUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.RandomUtils;
import com.elnevan.lite.utils.StatusBarUtil;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.widget.SimpleTextWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionSuccess;

public class SearchAllActivity extends BaseVideoActivity {
    private View statusBarView;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    private List<Fragment> fragments;
    private ViewPagerFragmentAdapter pagerAdapter;
    private EditText searchEditText;

    /**
     * Starts true and is cleared on the first onResume.
     */
    private boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        ButterKnife.bind(this);
        initViews();
        adjustStatusBarHeight();
        initViewPager();
        // Runs last because it writes the hint into searchEditText, which initViews assigns.
        setPortraitLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
        }
    }

    @OnClick void tvCancel() {
        closePage();
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        super.onReceiverEvent(eventCode, bundle);
        switch (eventCode) {
            case -100:
                onBackPressed();
                break;
            case -104:
                // Reads the feed cached under "feed_bean" and looks only at its first video. If
                // that video is taller than it is wide, for example 720x1280, the feed tab is
                // asked to open its playing item; a 1280x720 video leaves the screen unchanged.
                FeedListBean mFeedListBean = Preferences.getObject("feed_bean", FeedListBean.class);
                if (mFeedListBean != null && mFeedListBean.getVideos() != null && !mFeedListBean.getVideos().isEmpty()) {
                    FeedListBean.VideoInfo mVideoInfo = mFeedListBean.getVideos().get(0);
                    if (mVideoInfo != null && mVideoInfo.getHeight() > mVideoInfo.getWidth()) {
                        setLandscapeLayout();
                    }
                }
                break;
        }
    }

    void setPortraitLayout() {
        // Takes a random entry from the cached search suggestions as the hint. With three entries,
        // randomInt(3) chooses index 0, 1 or 2. If the cache or its list is missing or empty, the
        // hint from the layout stays.
        InitInfo mInitInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (mInitInfo != null && mInitInfo.getSerchDefaultText() != null && mInitInfo.getSerchDefaultText().size() > 0) {
            int index = RandomUtils.randomInt(mInitInfo.getSerchDefaultText().size());
            searchEditText.setHint(mInitInfo.getSerchDefaultText().get(index));
        }
    }

    void setLandscapeLayout() {
        // Acts only while the feed tab is showing; on the user or topic tab the request is
        // dropped.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null && pagerAdapter.getCurrentFragment() instanceof FeedFragment) {
            FeedFragment mFeedFragment = (FeedFragment) pagerAdapter.getCurrentFragment();
            if (mFeedFragment != null) {
                mFeedFragment.openPlayingItem();
            }
        }
    }

    @Override
    public void onPlayerResume() {
        // This and the next two callbacks reach the current tab only. Tabs that are off screen but
        // still alive get no resume, pause or portrait notice.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null && pagerAdapter.getCurrentFragment() instanceof BaseVideoFragment) {
            ((BaseVideoFragment) pagerAdapter.getCurrentFragment()).resumePlayer();
        }
    }

    @Override
    public void onPlayerPause() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null && pagerAdapter.getCurrentFragment() instanceof BaseVideoFragment) {
            ((BaseVideoFragment) pagerAdapter.getCurrentFragment()).pausePlayer();
        }
    }

    @Override
    public void onPortraitEnter() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null && pagerAdapter.getCurrentFragment() instanceof BaseVideoFragment) {
            ((BaseVideoFragment) pagerAdapter.getCurrentFragment()).handlePortraitEnter();
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    void initViews() {
        statusBarView = findViewById(R.id.status_bar);
        viewPager = (ViewPager) findViewById(R.id.id_vp);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.tl_tab_layout);
        searchEditText = (EditText) findViewById(R.id.etSearch);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                        /**
                         * 搜索框为空时搜索默认词
                         */
                        searchEditText.setText(searchEditText.getHint());
                        BaseEvent mBaseEvent = EventFactory.createEvent();
                        mBaseEvent.type = "TYPE_SEARCH";
                        mBaseEvent.data = searchEditText.getText().toString();
                        EventBusUtils.post(mBaseEvent);
                        KeybordUtils.closeKeyboard(searchEditText, SearchAllActivity.this);
                    } else {
                        /**
                         * 点击搜索
                         */
                        BaseEvent mBaseEvent = EventFactory.createEvent();
                        mBaseEvent.type = "TYPE_SEARCH";
                        mBaseEvent.data = searchEditText.getText().toString();
                        EventBusUtils.post(mBaseEvent);
                        KeybordUtils.closeKeyboard(searchEditText, SearchAllActivity.this);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search is posted.
                return false;
            }
        });
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                /**
                 * 动态搜索
                 */
                BaseEvent mBaseEvent = EventFactory.createEvent();
                mBaseEvent.type = "TYPE_SEARCH";
                mBaseEvent.data = searchEditText.getText().toString();
                EventBusUtils.post(mBaseEvent);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Hides the keyboard whenever the user swipes or taps to another tab.
                KeybordUtils.closeKeyboard(searchEditText, SearchAllActivity.this);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // While the shared player is tagged "detail", the configuration change is not passed to
        // the base activity, so its rotation handling does not run for this screen.
        if (AssistPlayer.getInstance().getPageTag().equals("detail")) {
            return;
        }
        super.onConfigurationChanged(newConfig);
    }

    void initViewPager() {
        fragments = new ArrayList<>(3);
        fragments.add(new FeedFragment());
        fragments.add(new UserFragment());
        fragments.add(new TopicFragment());

        String[] titles = new String[]{StringUtils.getString(R.string.card), StringUtils.getString(R.string.user), StringUtils.getString(R.string.topic)};
        pagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 covers both neighbours of any page, so all three fragments stay created
        // together instead of being destroyed when off screen.
        viewPager.setOffscreenPageLimit(2);
        slidingTabLayout.setViewPager(viewPager);
    }

    void adjustStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Sizes the placeholder view to the real status bar height on API 21 and above; on
            // older versions the layout's own height stays. statusBarView must already be set by
            // initViews.
            statusBarView.getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) this);
        }
    }

    @Override
    public String getPlayerTag() {
        return "search";
    }

    @PermissionSuccess(requestCode = 102)
    public void permissionSuccessVideo() {
        // Looks for an earlier save at DCIM/Camera/<videoId>d.mp4, using the videoId and videoUrl
        // fields this class does not declare. If the file exists, only a toast is shown; otherwise
        // a download task starts for videoUrl.
        File f_tem = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + "/Camera/" + videoId + "d.mp4");
        if (f_tem.exists()) {
            ToastUtils.showToast("\u5df2\u6210\u529f\u4fdd\u5b58\u5230\u76f8\u518c");
        } else {
            new BaseVideoActivity.load_video(String.valueOf(videoId)).execute(videoUrl);
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // A null event is ignored. Only the keyboard-close type is handled here; every other type
        // is left to the base class.
        if (event != null) {
            switch (event.type) {
                case "TYPE_SEARCH_CLOSE_KEYBOARD":
                    KeybordUtils.closeKeyboard(searchEditText, this);
                    break;
            }
        }
    }
}
