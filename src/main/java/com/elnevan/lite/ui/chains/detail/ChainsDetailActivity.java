/*
 * Shows the chain entries of one feed item in a pull-to-refresh list, and lets the user like
 * entries and post new text through a keyboard-driven comment bar. The feed item arrives as a
 * serializable intent extra. onCreate builds a ChainsDetailPresenter, which hands itself back
 * through setPresenter, and then asks for page 0. The presenter answers through the view
 * callbacks: page 0 replaces the list, later pages are appended, and a successful publish may
 * insert the new entry locally. The page counter is shared by refresh, load-more and load-more
 * failure, and the replying flag links a tap on an item's rlLast view to the later publish result.
 */
package com.elnevan.lite.ui.chains.detail;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.ChainsAdpter;
import com.elnevan.lite.bean.ChainsBean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.KeybordUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.SoftKeyBoardListener;
import com.elnevan.lite.utils.StatusBarUtil;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.SimpleTextWatcher;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class ChainsDetailActivity extends BaseTitleFullScreenActivity implements View.OnClickListener, ChainsDetailContract.IChainsDetailView {
    /**
     * Feed item read from the intent; every request uses its id, so onCreate stops when it is
     * null.
     */
    private FeedListBean feedBean;
    SmartRefreshLayout refreshLayout;
    private ChainsAdpter adapter;
    private RecyclerView recyclerView;
    private View statusBarView;
    private TextView titleView, bottomLeftView, bottomRightView, sendView;
    private EditText inputEdit;
    private LinearLayout commentLayout, bottomLayout;
    private RelativeLayout overburdenLayout;
    ChainsDetailContract.IChainsDetailPresenter presenter;
    /**
     * Zero-based page index sent to the presenter as a string; "0" makes the presenter replace the
     * list instead of appending.
     */
    private int page;
    /**
     * Set only by a tap on an item's rlLast view, and cleared after either publish result; it
     * decides whether onChainPublished inserts the new entry into the list.
     */
    private boolean replying;
    boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chains_list);
        readIntent();
        // Without the feed item no request could be made, so the page closes before any view or
        // presenter is set up.
        if (feedBean == null) {
            finish();
            return;
        }
        // The constructor calls setPresenter(this), which fills the presenter field; it must run
        // before the listeners in initViews or the loadChains call below use it.
        new ChainsDetailPresenter(this);
        initViews();
        bindAdapterListeners();
        adjustStatusBarHeight();
        listenSoftKeyboard();
        page = 0;
        // Stores the current time in milliseconds, as a string, under this preference key.
        Preferences.putString("lastReadAnnounceDatetime", System.currentTimeMillis() + "");
        // First load shows the loading dialog; page 0 routes the result to showChainsList.
        presenter.loadChains(feedBean.getId(), page + "", true);
    }

    void readIntent() {
        if (getIntent() != null) {
            feedBean = (FeedListBean) getIntent().getSerializableExtra("FEED_BEAN");
        }
    }
    void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        if (feedBean != null) {
            titleView.setText(feedBean.getTitle());
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        statusBarView = findViewById(R.id.status_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Starts with no data; rows arrive through setNewData and addData.
        adapter = new ChainsAdpter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts from page 0 without the loading dialog, so the reply
                // replaces the list.
                page = 0;
                presenter.loadChains(feedBean.getId(), page + "", false);
            }
        });

        overburdenLayout = (RelativeLayout) findViewById(R.id.rl_overburden);
        overburdenLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the overlay shown with the keyboard closes the keyboard; returning
                // false leaves the touch unconsumed.
                KeybordUtils.closeKeyboard(inputEdit, ChainsDetailActivity.this);
                return false;
            }
        });
        commentLayout = (LinearLayout) findViewById(R.id.ly_comment);
        // Hidden until the keyboard opens; the soft-keyboard listener toggles it.
        commentLayout.setVisibility(View.GONE);
        inputEdit = (EditText) findViewById(R.id.et_input);
        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setOnClickListener(this);
        inputEdit.addTextChangedListener(inputWatcher);
        bottomLayout = (LinearLayout) findViewById(R.id.lyBottom);
        bottomLeftView = (TextView) findViewById(R.id.tvBottomLeft);
        bottomRightView = (TextView) findViewById(R.id.tvBottomRight);
        bottomRightView.setOnClickListener(this);
        bottomLeftView.setOnClickListener(this);
    }

    void adjustStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the placeholder view takes the system status bar height.
            statusBarView.getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) this);
        }
    }

    void listenSoftKeyboard() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // While the keyboard is up, the comment bar and overlay replace the bottom bar.
                commentLayout.setVisibility(View.VISIBLE);
                overburdenLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                // The comment bar's bottom margin is set to the keyboard height, so a height of
                // 800 gives a margin of 800 and the bar sits on the keyboard; requestLayout
                // applies the new margin.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((RelativeLayout.LayoutParams)commentLayout.getLayoutParams()).setMargins(0, 0, 0, height);
                    commentLayout.requestLayout();
                }
            }

            @Override
            public void keyBoardHide(int height) {
                // Reverses keyBoardShow: the comment bar and overlay disappear, the bottom bar
                // returns, and the margin goes back to 0.
                commentLayout.setVisibility(View.GONE);
                overburdenLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((RelativeLayout.LayoutParams)commentLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
                    commentLayout.requestLayout();
                }
            }
        });
    }

    /**
     * Makes the input focusable, focuses it and opens the keyboard; the keyboard listener then
     * reveals the comment bar.
     */
    void focusInput() {
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        KeybordUtils.openKeyboard(inputEdit, this);
    }

    void bindAdapterListeners() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img_head:
                    case R.id.tv_name:
                        // Avatar or name taps open the author's personal page only when the entry
                        // carries user info.
                        if (((ChainsBean.ChainsInfo) ChainsDetailActivity.this.adapter.getData().get(position)).getUserInfo() != null) {
                            PageJumpIn.jumpToPersonalCenter(ChainsDetailActivity.this, ((ChainsBean.ChainsInfo) ChainsDetailActivity.this.adapter.getData().get(position)).getUserInfo());
                        }
                        break;
                    case R.id.ly_praise:
                        // The like is applied to the visible row and the data item at once, before
                        // any request is sent.
                        final BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                        ChainsBean.ChainsInfo info = (ChainsBean.ChainsInfo) ChainsDetailActivity.this.adapter.getData().get(position);
                        String s = info.getIsLiked();
                        // "0" means not yet liked: the count turns to the highlight colour and the
                        // frame animation plays in place of the static icon.
                        if ("0".equals(s)) {
                            ((TextView) holder.getView(R.id.tv_num)).setTextColor(getResources().getColor(R.color.color_F25168));
                            holder.getView(R.id.img_praise).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.VISIBLE);
                            ((ImageView) holder.getView(R.id.img_praise)).setImageResource(R.mipmap.b_praise_pressed_icon);
                            final ImageView praiseAnim = (ImageView) holder.getView(R.id.iv_b_praise_icon_anim);
                            praiseAnim.setImageResource(R.drawable.praise_animation_list);
                            AnimationDrawable praiseAnimDrawable = (AnimationDrawable) praiseAnim.getDrawable();
                            praiseAnimDrawable.start();
                            // After 800 ms the animation view is hidden and the static icon,
                            // already switched to the pressed image, shows again.
                            praiseAnim.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    praiseAnim.setVisibility(View.INVISIBLE);
                                    holder.getView(R.id.img_praise).setVisibility(View.VISIBLE);
                                }
                            }, 800);
                        }else {
                            ((TextView) holder.getView(R.id.tv_num)).setTextColor(getResources().getColor(R.color.color_333333));
                            ((ImageView) holder.getView(R.id.img_praise)).setImageResource(R.mipmap.b_praise_normal_icon);
                        }
                        // Flips the stored state and count; an unliked entry with 12 likes becomes
                        // "1" with 13, and a second tap returns it to "0" with 12.
                        info.setIsLiked("0".equals(s) ? "1" : "0");
                        info.setLikecount("0".equals(s) ? info.getLikecount() + 1 : info.getLikecount() - 1);
                        holder.setText(R.id.tv_num, NumberUtils.formatCount(info.getLikecount() + ""));
                        // The request follows the state before the tap: an unliked entry sends
                        // likeChain, a liked one sends unlikeChain.
                        if ("0".equals(s)) {
                            ChainsDetailActivity.this.presenter.likeChain(info.getId());
                        }else {
                            ChainsDetailActivity.this.presenter.unlikeChain(info.getId());
                        }
                        break;
                    case R.id.rlLast:
                        // Marks the coming publish as a reply so onChainPublished adds the new
                        // entry to the list.
                        replying = true;
                        focusInput();
                        break;
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances the page before the request; showLoadMoreError steps it back if the
                // request fails.
                page ++;
                presenter.loadChains(feedBean.getId(), page + "", false);
            }
        }, recyclerView);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closePage();
                break;
            case R.id.tvBottomLeft:
                PageJumpIn.openBottomLeftPage(this);
                break;
            case R.id.tvBottomRight:
                // Opens the keyboard without setting replying, so a publish started here only
                // clears the input and posts the refresh event.
                focusInput();
                break;
            case R.id.tv_send:
                // Empty input only shows a toast; otherwise the keyboard closes and the text is
                // published with the feed id and title.
                if (TextUtils.isEmpty(inputEdit.getText().toString())) {
                    ToastUtils.showToast("内容不可为空");
                }else {
                    KeybordUtils.closeKeyboard(inputEdit, this);
                    presenter.publishChain(feedBean.getId(), inputEdit.getText().toString(), feedBean.getTitle());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed){
            resumed = true;
        }
    }

    @Override
    public void setPresenter(ChainsDetailContract.IChainsDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void showChainsList(ChainsBean bean) {
        // Ends a running pull-to-refresh and turns off over-scroll drag, which appendChainsList
        // turns back on at the end of the list.
        refreshLayout.finishRefresh();
        refreshLayout.setEnableOverScrollDrag(false);
        if (bean != null) {
            // setNewData replaces all rows; a null bean leaves the current rows in place.
            adapter.setNewData(bean.getList());
        }
    }

    @Override
    public void showNetworkError() {
        refreshLayout.finishRefresh();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void appendChainsList(ChainsBean bean) {
        // A non-empty page is appended and the load-more footer is reset for the next page.
        if (bean != null && bean.getList() != null && bean.getList().size() > 0) {
            adapter.addData(bean.getList());
            adapter.loadMoreComplete();
        }else {
            // An empty or null page marks the end: one item of type 1 is added as the last row,
            // load-more is ended and over-scroll drag is enabled.
            ChainsBean.ChainsInfo info = new ChainsBean.ChainsInfo();
            info.setType(1);
            adapter.addData(info);
            adapter.notifyDataSetChanged();
            adapter.loadMoreEnd(true);
            refreshLayout.setEnableOverScrollDrag(true);
        }
    }

    @Override
    public void showLoadMoreError() {
        // Undoes the increment from onLoadMoreRequested so a retry asks for the same page; the
        // guard keeps page from going below 0.
        if (page > 0) {
            page --;
        }
        adapter.loadMoreFail();
    }

    /**
     * Applies the length and line-break limits after each edit, then styles the send button.
     */
    TextWatcher inputWatcher = new SimpleTextWatcher() {

        private CharSequence beforeText;
        private int selStart;
        private int selEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Kept for afterTextChanged, which reads only its length and content.
            this.beforeText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            selStart = inputEdit.getSelectionStart();
            selEnd = inputEdit.getSelectionEnd();
            // Over 80 characters, the excess is cut just before the cursor: with a length of 83
            // and the cursor at 83, delete(80, 83) leaves 80 characters.
            if (beforeText.length() > 80) {
                s.delete(selStart - (beforeText.length() - 80), selEnd);
                // Re-setting the text and moving the selection puts the cursor at the end after
                // the trim.
                inputEdit.setText(s);
                inputEdit.setSelection(s.length());
                ToastUtils.showToast("只能输入80个字");
            } else if (selStart > 0 && beforeText.toString().endsWith("\n\n")) {
                s.delete(selStart - 1, selEnd);
                inputEdit.setText(s);
                inputEdit.setSelection(s.length());
            } else if (selStart > 0 && StringUtils.countOccurrences(beforeText.toString(), "\n") > 9) {
                s.delete(selStart - 1, selEnd);
                inputEdit.setText(s);
                inputEdit.setSelection(s.length());
            }
            // The send button looks active only while the input holds text.
            if (inputEdit.getText().toString().length() > 0) {
                sendView.setTextColor(getResources().getColor(R.color.color_333333));
                sendView.setBackgroundResource(R.drawable.send_button_pressed_background);
            } else {
                sendView.setTextColor(getResources().getColor(R.color.color_7D7D7D));
                sendView.setBackgroundResource(R.drawable.send_button_normal_background);
            }
        }
    };

    @Override
    public void showPublishError() {
        // A failed publish clears the reply flag and keeps the typed text.
        replying = false;
        ToastUtils.showToast(getString(R.string.publish_failed));
    }

    @Override
    public void onChainPublished(ChainsBean.ChainsInfo newInfo) {
        ToastUtils.showToast(getString(R.string.publish_success));
        // A reply with a returned object is filled in locally: current user, chainId copied to id,
        // current time, the input text that is still present, and a not-liked state.
        if (replying && newInfo != null) {
            newInfo.setUserInfo(Preferences.getUserInfo());
            newInfo.setId(newInfo.getChainId());
            newInfo.setCreatetime(System.currentTimeMillis() + "");
            newInfo.setContent(inputEdit.getText().toString());
            newInfo.setIsLiked("0");
            // It is inserted before the last row, at index 4 of 5 rows for example, and only when
            // more than one row exists.
            if (adapter.getData() != null && adapter.getData().size() > 1) {
                adapter.addData(adapter.getData().size() - 1, newInfo);
                adapter.notifyDataSetChanged();
            }
        }
        // Cleared only after the text has been copied into newInfo above.
        inputEdit.setText("");
        // Posts an event of type TYPE_REFRESH_MY_PAGE on every successful publish, whether it is a
        // reply or not.
        BaseEvent baseEvent = EventFactory.createEvent();
        baseEvent.type = "TYPE_REFRESH_MY_PAGE";
        EventBusUtils.post(baseEvent);
        replying = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
