/*
 * Shows the logged-in user's wallet: coin and cash totals, coin records, a coin ranking notice and
 * a grid of tasks. A guest is sent to login, and the page closes before any view setup. Otherwise
 * the presenter loads the wallet on creation and again on each restart, with a loading dialog
 * shown meanwhile. showWallet fills every section from the single WalletBean it receives. Button
 * clicks go through one onClick switch. Task taps log an analytics event for certain types, then
 * jump to the task's page.
 */
package com.elnevan.lite.ui.personal.wallet;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.GameAdapter;
import com.elnevan.lite.adapter.GoldCashRecordAdapter;
import com.elnevan.lite.bean.GameTaskBean;
import com.elnevan.lite.bean.GoldCashRecordBean;
import com.elnevan.lite.bean.WalletBean;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseCommonTitleActivity;
import com.elnevan.lite.ui.base.BasePresenter;
import com.elnevan.lite.ui.personal.record.GoldCashRecordActivity;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的钱包页面
 */

public class MyWalletActivity extends BaseCommonTitleActivity
        implements View.OnClickListener, MyWalletContract.IMyWalletView {

    private RecyclerView recycleViewGame;
    private RelativeLayout goldCoinsDetails;
    private RecyclerView recycleView;
    private TextView noDataText;
    private GoldCashRecordAdapter adapter;
    private GameAdapter gameAdapter;
    /**
     * Each showWallet call replaces this list rather than adding to it, and it becomes null if the
     * wallet carries no coin list.
     */
    private List<GoldCashRecordBean> coinRecords = new ArrayList<>();     //金币记录
    private TextView moreText;
    private TextView noticeText;
    private TextView goText;
    private TextView rankingText;

    private TextView goldText;
    private TextView cashText;
    private TextView exchangeText;


    protected BasePresenter createPresenter2() {
        return createPresenter();
    }

    protected MyWalletPresenter createPresenter() {
        return new MyWalletPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // This check runs after setContentView but before any view lookup, so a guest never
        // triggers a wallet request. The return stops the rest of onCreate once finish is called.
        if (!Preferences.isLogin()) {
            PageJumpIn.jumpToLogin(this);
            finish();
            return;
        }
        setStatusBar();
        initViews();
        setGameItemClickListener();
        ((MyWalletPresenter) presenter).loadWallet();
    }

    /**
     * onRestart runs when the stopped activity comes back to the foreground, so the totals and
     * lists are reloaded on every return.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        ((MyWalletPresenter) presenter).loadWallet();
    }

    void setStatusBar() {
        // set status bar color int version 5.0 and higher
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.color_3D97FF));
        }
    }

    void initViews() {
        findViewById(R.id.tvWithdrawCash).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        noDataText = (TextView) findViewById(R.id.tvNoData);  //无数据提示
        goldCoinsDetails = (RelativeLayout) findViewById(R.id.rlGoldCoinsDetails); //金币收入明细标题
        goldCoinsDetails.setOnClickListener(this);
        recycleView = (RecyclerView) findViewById(R.id.recycleView);  // 金币记录列表
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoldCashRecordAdapter();
        recycleView.setAdapter(adapter);
        recycleView.setNestedScrollingEnabled(false);     // 禁止recycleView嵌套滚动
        recycleViewGame = (RecyclerView) findViewById(R.id.recycleViewGame);  //任务列表
        // Two task cards per row.
        recycleViewGame.setLayoutManager(new GridLayoutManager(this, 2));
        gameAdapter = new GameAdapter();
        recycleViewGame.setAdapter(gameAdapter);
        recycleViewGame.setNestedScrollingEnabled(false);

        goldText = (TextView) findViewById(R.id.tvGold);                        //金币数量
        cashText = (TextView) findViewById(R.id.tvCash);                       //提现金额数量
        exchangeText = (TextView) findViewById(R.id.tvExchange);               //兑换金额文案
        moreText = (TextView) findViewById(R.id.tvMore);                                  // 更多
        moreText.setOnClickListener(this);
        noticeText = (TextView) findViewById(R.id.tvNotice);            //金币排名公告
        goText = (TextView) findViewById(R.id.tvGo);                                     //去查看
        goText.setOnClickListener(this);
        rankingText = (TextView) findViewById(R.id.tvRanking);       //金币排行榜
        rankingText.setOnClickListener(this);
    }

    void setGameItemClickListener() {
        gameAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getType() must not be null, because a switch on a null String throws
                // NullPointerException.
                GameTaskBean gameTaskBean = (GameTaskBean) gameAdapter.getItem(position);
                switch (gameTaskBean.getType()) {
                    case "18":// 刮刮乐
                        AppTrackUpload.uploadEvent(MyWalletActivity.this, "pv_scratch_card", "page_from", "my_wallet");
                        break;
                    case "19": // 彩票
                        AppTrackUpload.uploadEvent(MyWalletActivity.this, "pv_lottery_ticket", "page_from", "my_wallet");
                        break;
                    // Types 3, 4 and 5 share one tracking rule that picks the event by a substring
                    // of the title. A null title, or a title matching neither substring, logs
                    // nothing.
                    case "3":
                    case "4":
                    case "5":
                        if (gameTaskBean.getTitle() != null) {
                            if (gameTaskBean.getTitle().contains("组队领金币")) {
                                AppTrackUpload.uploadEvent(MyWalletActivity.this, "pv_group_earn_gold", "page_from", "my_wallet");
                            } else if (gameTaskBean.getTitle().contains("水果机")) {
                                AppTrackUpload.uploadEvent(MyWalletActivity.this, "pv_fruit_machine", "page_from", "my_wallet");
                            }
                        }
                        break;
                    default:
                        break;
                }

                // This runs after the switch for every type, so tracking never decides whether
                // navigation happens. The target page is chosen from type and param.
                PageJumpIn.jumpByType(MyWalletActivity.this, gameTaskBean.getType(), gameTaskBean.getParam());
            }
        });
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tvWithdrawCash://提现
                PageJumpIn.jumpToWithdraw(this);
                break;
            case R.id.tvMore://金币收支明细
                GoldCashRecordActivity.start(this, "PAGE_GOLD");
                break;
            case R.id.tvGo://查看全部任务
                PageJumpIn.jumpToMainTab(this, "tag_task");
                break;
            case R.id.tvRanking:               //金币排行榜
                // The ranking page gets the user's token as a query parameter.
                // Preferences.getUserInfo() must return a user here, because its token is read
                // without a null check. Guests leave the page in onCreate before this listener is
                // set.
                String RANKING_URL = StringUtils.getString(R.string.url_ranking);
                PageJumpIn.jumpToWebView(this, RANKING_URL + "?token=" + Preferences.getUserInfo().getToken(), StringUtils.getString(R.string.ranking_title));
                break;
            default:
                break;
        }

    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * This does nothing, so a failed load keeps the totals and lists already on screen. The
     * presenter still hides the loading dialog afterwards.
     */
    @Override
    public void showError() {
    }

    @Override
    public void showWallet(WalletBean walletBean) {
        // A null wallet leaves every section as it was.
        if (walletBean != null) {
            coinRecords = walletBean.getCoinList();                   // 金币记录列表
            goldText.setText(walletBean.getCoinTotalNun());           // 更新金币数量
            cashText.setText(walletBean.getMoneyTotalNum());          // 更新提现金额
            exchangeText.setText(walletBean.getExchangeTitle());   // 兑换金额文案
            if (coinRecords == null || coinRecords.isEmpty()) {
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("还没有获得金币 快去赚金币吧～");
            } else {
                noDataText.setVisibility(View.GONE);
            }
            // The list is passed even when null or empty. The empty-state text above is what tells
            // the user there are no records.
            adapter.setNewData(coinRecords);                       // 刷新数据
            List<String> coinRankInfo = walletBean.getCoinRankInfo();
            // Exactly three parts are expected, and any other count leaves the notice unchanged.
            // The parts are joined and only the middle one is styled. Example: "A", "12", "B" give
            // "A12B", with the span covering indices 1 to 3, which is "12".
            if (coinRankInfo != null && coinRankInfo.size() == 3) {
                String s = coinRankInfo.get(0);
                String s1 = coinRankInfo.get(1);
                String s2 = coinRankInfo.get(2);

                String coinRankStr = s + s1 + s2;
                SpannableString coinRank = new SpannableString(coinRankStr);
                coinRank.setSpan(new ClickableSpan() {
                    // The span has no click action. It only restyles the middle part through
                    // updateDrawState.
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The color and the disabled underline override the link styling applied
                        // by super.
                        ds.setColor(getResources().getColor(R.color.color_4297FD));
                        ds.setUnderlineText(false);
                    }

                }, s.length(), s.length() + s1.length(), 33);
                noticeText.setText(coinRank);
            }
            // The task grid is also updated inside the null check, so a null wallet keeps the old
            // tasks.
            gameAdapter.setNewData(walletBean.getTaskList());                  // 刷新数据
        }
    }
}
