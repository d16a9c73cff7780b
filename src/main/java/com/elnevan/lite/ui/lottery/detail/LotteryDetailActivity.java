/*
 * Shows one lottery ticket passed in the LOTTERY_BEAN intent extra and lets the user draw for it
 * through LotteryDetailPresenter. onCreate reads the bean, binds the views and a ticket-count
 * stepper, fills in the title, counts and artwork, and starts a countdown that closes the page
 * when it runs out. A free draw is sent at once. A paid draw first compares its cost with the
 * user's coin balance and asks for confirmation in a dialog. After a successful draw the counts
 * are updated in place, and events are posted so that the list page reloads and, for paid draws
 * only, the coin balance is requested again.
 */
package com.elnevan.lite.ui.lottery.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.adapter.LotteryRulesAdapter;
import com.elnevan.lite.bean.LotteryTicketBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.ui.base.BasePresenter;
import com.elnevan.lite.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StatusBarUtil;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.TimeUtils;
import com.elnevan.lite.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LotteryDetailActivity extends BaseTitleFullScreenActivity implements View.OnClickListener,
        LotteryDetailContract.ILotteryDetailView {

    private ImageView backButton;

    private TextView drawButton;

    private TextView timerView;

    private ImageView reduceButton;

    private ImageView addButton;

    private TextView numbersView;

    private TextView ticketsView;

    private TextView myTicketsView;

    private RelativeLayout raffleLayout;

    private TextView titleView;

    private TextView descView;

    /**
     * Null when the intent carries no LOTTERY_BEAN. In that case nothing is bound, no countdown
     * starts and the draw button does nothing.
     */
    private LotteryTicketBean ticketBean;

    /**
     * Number of tickets for a paid draw, starting at 1. Free draws ignore it and send "1".
     */
    private int ticketCount;

    private CountDownTimer countDownTimer;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_deatil);
        // The bean must be read first because bindData uses it. initViews must run before bindData
        // because bindData writes to the views and may call finish immediately.
        readIntentData();
        initViews();
        bindData();
        initListeners();
    }

    @Override
    public int getScreenMode() {
        return screenMode;
    }

    private void readIntentData() {
        if (getIntent() != null) {
            ticketBean = (LotteryTicketBean) getIntent().getSerializableExtra("LOTTERY_BEAN");
        }
    }

    private void initViews() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.status_bar).getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) this);

        }

        backButton = (ImageView) findViewById(R.id.iv_back);

        drawButton = (TextView) findViewById(R.id.tv_draw_button);

        timerView = (TextView) findViewById(R.id.tv_timer);

        reduceButton = (ImageView) findViewById(R.id.tv_reduce);

        addButton = (ImageView) findViewById(R.id.tv_add);

        numbersView = (TextView) findViewById(R.id.tv_numbers);

        ticketsView = (TextView) findViewById(R.id.tv_tickets);

        myTicketsView = (TextView) findViewById(R.id.tv_my_tickets);

        raffleLayout = (RelativeLayout) findViewById(R.id.rl_raffle);

        titleView = (TextView) findViewById(R.id.tv_title);

        descView = (TextView) findViewById(R.id.tv_desc);

        // The stepper starts at 1, so reduce is disabled and add is enabled with its normal icon.
        ticketCount = 1;

        numbersView.setText("1");

        reduceButton.setEnabled(false);

        addButton.setImageResource(R.mipmap.add_count_icon);

        addButton.setEnabled(true);


        RecyclerView rulesRecyclerView = (RecyclerView) findViewById(R.id.rv_rules);

        rulesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        LotteryRulesAdapter rulesAdapter = new LotteryRulesAdapter();

        rulesRecyclerView.setAdapter(rulesAdapter);

        List<String> rules = new ArrayList<>();
        rules.add(StringUtils.getString(R.string.lottery_ticket_rule_one));
        rules.add(StringUtils.getString(R.string.lottery_ticket_rule_two));
        rules.add(StringUtils.getString(R.string.lottery_ticket_rule_three));

        rulesAdapter.setNewData(rules);

    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    private void bindData() {
        if (ticketBean != null) {

            titleView.setText(ticketBean.getTitle());

            descView.setText(ticketBean.getDesc());

            ticketsView.setText(StringUtils.getString(R.string.ticket_count, new Object[]{ticketBean.getTotals()}));

            myTicketsView.setText(StringUtils.getStyledString(R.string.my_lottery_ticket, new Object[]{ticketBean.getMytime()}));

            // Types 1 and 2 pick the card artwork; any other type keeps the layout's default
            // background.
            int type = ticketBean.getType();
            if (type == 1) {
                raffleLayout.setBackgroundResource(R.drawable.lottery_ticket_2k);
            } else if (type == 2) {
                raffleLayout.setBackgroundResource(R.drawable.lottery_ticket_5k);
            }

            // onClick reads the same hasFree flag to choose between the free and paid paths.
            if (ticketBean.getHasFree() == 1) {
                drawButton.setText(StringUtils.getString(R.string.draw_lottery_freely));
            } else {
                drawButton.setText(StringUtils.getString(R.string.attend_lottery));
            }

            // seconds is the time left. For example, 3725 gives 3,725,000 ms, and each second the
            // timer text is reformatted by TimeUtils with the three-part pattern.
            long delay = ticketBean.getSeconds() * 1000L;

            // Zero or a negative value means the draw is already over: the page shows a toast,
            // asks the list to reload and closes at once.
            if (delay > 0) {
                countDownTimer = new CountDownTimer(delay, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timerView.setText(TimeUtils.formatCountdown("%02d : %02d : %02d", millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        // The list is told to reload before the page closes, so that the ended
                        // draw is refreshed there.
                        ToastUtils.showToast(StringUtils.getString(R.string.lottery_finish));
                        postRefreshEvent();
                        finish();
                    }
                }.start();
            } else {
                ToastUtils.showToast(StringUtils.getString(R.string.lottery_finish));
                postRefreshEvent();
                finish();
            }
        }
    }

    protected LotteryDetailPresenter newPresenter() {
        return new LotteryDetailPresenter();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            onBackPressed();
        } else if (viewId == R.id.tv_draw_button) {

            if (ticketBean != null) {
                // A free draw skips the cost check and the dialog, and sends count "1" with isFree
                // true.
                if (ticketBean.getHasFree() == 1) {
                    if (presenter != null) {
                        ((LotteryDetailPresenter) presenter).attendLottery(ticketBean.getLotteryid(), "1", true);
                    }

                } else {
                    if (ticketCount > 0) {
                        // The cost is compared with the coin balance from the stored user info,
                        // parsed as a long. For example, 3 tickets at 500 cost 1500: a balance of
                        // 1200 gets the not-enough dialog, and a balance of 2000 gets the confirm
                        // dialog showing 1500.
                        long consume = calculateCost();
                        long beanNumber = Long.parseLong(Preferences.getUserInfo().getBeannum());
                        if (consume > beanNumber) {
                            showConfirmDialog(StringUtils.getString(R.string.gold_coin_not_enough), StringUtils.getString(R.string.to_earn_gold_coin), false);
                        } else {
                            showConfirmDialog(StringUtils.getString(R.string.cost_gold_coin, new Object[]{String.valueOf(consume)}), StringUtils.getString(R.string.cannot_be_revoked), true);
                        }
                    }
                }
            }

        } else if (viewId == R.id.tv_reduce) {
            // the ticket count stays between 1 and 999
            if (ticketCount > 1) {
                ticketCount--;
                numbersView.setText(String.valueOf(ticketCount));
                if (ticketCount == 1) {
                    // The add button is re-enabled only on the step down from 999, the only count
                    // at which it is disabled.
                    reduceButton.setEnabled(false);
                } else if (ticketCount == 998) {
                    addButton.setImageResource(R.mipmap.add_count_icon);
                    addButton.setEnabled(true);
                }
            }
        } else if (viewId == R.id.tv_add) {
            if (ticketCount < 999) {
                ticketCount++;
                numbersView.setText(String.valueOf(ticketCount));
                // 2 is the first count at which reduce can be used; it was disabled at 1.
                if (ticketCount == 2) {
                    reduceButton.setImageResource(R.mipmap.reduce_count_icon);
                    reduceButton.setEnabled(true);
                } else if (ticketCount == 999) {
                    addButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * The positive button ("是") acts on isConfirm: true sends the paid draw, and false opens
     * HomeNewActivity with HOME_TYPE_PAGE set to tag_task. The negative button is given a null
     * listener.
     */
    private void showConfirmDialog(String content, String notice, final boolean isConfirm) {
        DialogManager.showCommonDialog(this, content, notice, "否",
                "是", true, true, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (isConfirm) {
                            // ticketCount is read when the button is pressed, not when the dialog
                            // was opened.
                            if (presenter != null && ticketBean != null) {
                                ((LotteryDetailPresenter) presenter).attendLottery(ticketBean.getLotteryid(), String.valueOf(ticketCount), false);
                            }
                        } else {
                            Intent intent = new Intent(LotteryDetailActivity.this, HomeNewActivity.class);
                            intent.putExtra("HOME_TYPE_PAGE", "tag_task");
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Multiplies the count by the per-ticket cost in int arithmetic and then widens the result to
     * long. With no bean, the cost is 0.
     */
    private long calculateCost() {
        if (ticketBean != null) {
            int cost = ticketBean.getCost();
            return ticketCount * cost;
        }

        return 0;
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
    public void onAttendSuccess(boolean isFree) {

        // The tracked amount is 1 for a free draw and ticketCount for a paid one, the same amount
        // that is added to the counts below.
        AppTrackUpload.uploadEvent(this, "success_buy_lottery_ticket", "amount", String.valueOf(isFree == true ? 1 : ticketCount));//参与抽奖成功

        ToastUtils.showToast(StringUtils.getString(R.string.draw_lottery_successfully));

        if (ticketBean != null) {

            // For example, a paid draw of 3 with mytime 2 and totals 40 shows 5 and 43.
            ticketBean.setMytime(ticketBean.getMytime() + (isFree == true ? 1 : ticketCount));

            ticketBean.setTotals(ticketBean.getTotals() + (isFree == true ? 1 : ticketCount));

            myTicketsView.setText(StringUtils.getStyledString(R.string.my_lottery_ticket, new Object[]{ticketBean.getMytime()}));

            ticketsView.setText(StringUtils.getString(R.string.ticket_count, new Object[]{ticketBean.getTotals()}));

            // Once the free draw is used, the flag is cleared and the button relabelled, so the
            // next tap takes the paid path.
            if (ticketBean.getHasFree() == 1) {
                ticketBean.setHasFree(0);
                drawButton.setText(StringUtils.getString(R.string.attend_lottery));
            }
        }

        // LotteryTicketActivity.handleEvent reloads its list on this event, with refresh true.
        postRefreshEvent();

        // The coin-balance request event is posted only for paid draws.
        if (isFree == false) {
            BaseEvent beanNumberRequestEvent = EventFactory.createEvent();
            beanNumberRequestEvent.type = "TYPE_BEAN_NUM_CHANGE_REQUEST";
            EventBusUtils.post(beanNumberRequestEvent);
        }
    }

    private void postRefreshEvent() {
        BaseEvent refreshEvent = EventFactory.createEvent();
        refreshEvent.type = "REFRESH_LOTTERY_TICKET_LIST";
        EventBusUtils.post(refreshEvent);
    }

    @Override
    public void onAttendFail() {
        ToastUtils.showToast(StringUtils.getString(R.string.draw_lottery_fail));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that its onFinish, which shows a toast, posts an event and calls
        // finish, cannot run after the page is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
