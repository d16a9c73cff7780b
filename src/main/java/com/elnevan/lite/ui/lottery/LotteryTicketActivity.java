/*
 * Shows the list of lottery tickets and sends free draws for them. It is the view half of a
 * presenter that loads data through LotteryTicketModel. onCreate builds the views, asks the
 * presenter for the list with a loading dialog, and then wires the listeners. A pull on the
 * refresh layout, the adapter's refresh callback and a REFRESH_LOTTERY_TICKET_LIST event all
 * reload the list. Tapping a row, or the draw button of a ticket with no free draw, opens the
 * detail page with a shared-element transition, or the login page when the user is not logged in.
 * A free draw is held in drawingTickets under its position until the presenter reports the result,
 * which then updates that row in place.
 */
package com.elnevan.lite.ui.lottery;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.LotteryTicketAdapter;
import com.elnevan.lite.bean.GoldCoinBean;
import com.elnevan.lite.bean.LotteryTicketBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BasePresenter;
import com.elnevan.lite.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StatusBarUtil;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * desc:抽奖券
 */

public class LotteryTicketActivity extends BaseTitleFullScreenActivity implements View.OnClickListener,
        LotteryTicketContract.ILotteryTicketView {

    private RecyclerView ticketRecyclerView;

    private LotteryTicketAdapter ticketAdapter;

    /**
     * Pull-to-refresh container. Its header is closed by showTickets after a pull and by every
     * call to hideLoading.
     */
    private SmartRefreshLayout refreshLayout;

    private ImageView backButton;

    /**
     * Tickets with a free draw in flight, keyed by the position sent to the presenter.
     */
    private final SparseArray<LotteryTicketBean> drawingTickets = new SparseArray<>();


    /**
     * Each use of presenter in this class casts it to LotteryTicketPresenter, so newPresenter must
     * return that type or a subclass.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raffle);
        // Views are bound before the first load because showTickets and hideLoading use
        // ticketAdapter and refreshLayout. Listeners are attached last because they need those
        // fields already set.
        initViews();
        loadTickets();
        initListeners();
    }

    // this page receives REFRESH_LOTTERY_TICKET_LIST in handleEvent
    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public int getScreenMode() {
        return screenMode;
    }

    private void initViews() {

        // On Lollipop and later, the status_bar view is given the system status bar height so that
        // the content starts below the bar in the full-screen layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.status_bar).getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) this);

        }

        backButton = (ImageView) findViewById(R.id.iv_back);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srf_layout);

        ticketRecyclerView = (RecyclerView) findViewById(R.id.rv_lottery_ticket);

        ticketRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        ticketAdapter = new LotteryTicketAdapter();

        // After the adapter is attached, change animations are turned off so that
        // notifyItemChanged in showAttendResult redraws the row without a crossfade.
        ticketRecyclerView.setAdapter(ticketAdapter);

        ((DefaultItemAnimator) ticketRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    private void loadTickets() {

        // With no presenter, nothing is loaded and no dialog appears.
        if (presenter != null) {
            ((LotteryTicketPresenter) presenter).loadTickets(false);
        }

    }

    private void initListeners() {

        backButton.setOnClickListener(this);

        // A pull reloads with refresh true, so no loading dialog is shown, and showTickets or
        // hideLoading closes the header.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                if (presenter != null) {
                    ((LotteryTicketPresenter) presenter).loadTickets(true);
                }
            }
        });

        ticketAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // When the user is logged in, a tap on a row opens the detail page whatever the
                // ticket's free state; otherwise it opens the login page.
                if (Preferences.isLogin() == true) {

                    // The view holder is found only while the row is laid out. If it is null the
                    // tap is ignored, because the shared-element view rl_raffle comes from it.
                    BaseViewHolder viewHolder = (BaseViewHolder) ticketRecyclerView.findViewHolderForLayoutPosition(position);
                    if (viewHolder != null) {
                        // Pairs the row's card view with the transition name so that the detail
                        // page can animate it as a shared element.
                        Pair<View, String> pairOne = Pair.create(viewHolder.getView(R.id.rl_raffle), StringUtils.getString(R.string.transition_lottery_card));
                        LotteryTicketBean ticketBean = ticketAdapter.getData().get(position);
                        PageJumpIn.jumpToLotteryDetail(LotteryTicketActivity.this, ticketBean, pairOne);
                    }

                } else {
                    PageJumpIn.jumpToLogin(LotteryTicketActivity.this);
                }
            }
        });

        // The adapter can ask for a full reload. This path uses refresh false and so shows the
        // loading dialog.
        ticketAdapter.setOnRefreshRaffleListener(new LotteryTicketAdapter.OnRefreshRaffleListener() {
            @Override
            public void onRefreshRaffle() {
                if (presenter != null) {
                    ((LotteryTicketPresenter) presenter).loadTickets(false);
                }
            }
        });

        ticketAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                if (Preferences.isLogin() == true) {

                    BaseViewHolder viewHolder = (BaseViewHolder) ticketRecyclerView.findViewHolderForLayoutPosition(position);

                    if (viewHolder != null) {
                        // Only the draw button is handled; a click on any other child view does
                        // nothing here.
                        if (view.getId() == R.id.tv_lottery_button) {
                            // hasFree equal to 1 sends a free draw straight from the list, with
                            // count "1" and voucherId "1", and the position is handed back to
                            // showAttendResult. Any other value opens the detail page instead.
                            if (ticketAdapter.getData().get(position).getHasFree() == 1) {
                                if (presenter != null) {
                                    // Stored before the request so that showAttendResult can find
                                    // this bean from the position the presenter hands back. A
                                    // second draw at the same position replaces the entry.
                                    drawingTickets.put(position, ticketAdapter.getData().get(position));
                                    ((LotteryTicketPresenter) presenter).attendLottery(ticketAdapter.getData().get(position).getLotteryid(), "1", "1", position);
                                }
                            } else {
                                Pair<View, String> pairOne = Pair.create(viewHolder.getView(R.id.rl_raffle), StringUtils.getString(R.string.transition_lottery_card));
                                LotteryTicketBean ticketBean = ticketAdapter.getData().get(position);
                                PageJumpIn.jumpToLotteryDetail(LotteryTicketActivity.this, ticketBean, pairOne);
                            }

                        }

                    }
                } else {
                    PageJumpIn.jumpToLogin(LotteryTicketActivity.this);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is registered with this listener.
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            finish();
        }
    }

    protected LotteryTicketPresenter newPresenter() {
        return new LotteryTicketPresenter();
    }

    @Override
    public void showTickets(List<LotteryTicketBean> ticketBeans, boolean isRefresh) {
        // Only a pull opened the refresh header, so only then is it closed here. setNewData swaps
        // in the new list, so a bean still held in drawingTickets may no longer be found in
        // getData.
        if (isRefresh) {
            refreshLayout.finishRefresh();
        }
        ticketAdapter.setNewData(ticketBeans);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        // Closes both the dialog and the refresh header, so one call ends either kind of load. The
        // presenter relies on this after a failure and after a code other than 1.
        hideLoadingDialog();
        refreshLayout.finishRefresh();
    }

    @Override
    public void showAttendResult(GoldCoinBean goldCoinBean, int position) {

        // A null result gets neither the toast nor an update.
        if (goldCoinBean != null) {

            ToastUtils.showToast(StringUtils.getString(R.string.draw_lottery_successfully));

            // The entry is removed before the lookup, so each result is used once. The row is
            // found with indexOf in the current data; if it is not found, the method stops after
            // the toast.
            LotteryTicketBean ticketBean = drawingTickets.get(position);
            drawingTickets.remove(position);
            int index = ticketBean == null ? -1 : ticketAdapter.getData().indexOf(ticketBean);
            if (index < 0) {
                return;
            }

            // Applies one draw to the row without a reload. For example, mytime 0 and totals 41
            // become 1 and 42, and the free flag is cleared so the button no longer sends a free
            // draw.
            ticketBean.setMytime(ticketBean.getMytime() + 1);

            ticketBean.setTotals(ticketBean.getTotals() + 1);

            if (ticketBean.getHasFree() == 1) {
                ticketBean.setHasFree(0);
            }

            ticketAdapter.notifyItemChanged(index);
        }

    }

    @Override
    public void showAttendFail() {
        ToastUtils.showToast(StringUtils.getString(R.string.draw_lottery_fail));
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);

        // Posted by LotteryDetailActivity after a draw and when its countdown ends. The reload
        // uses refresh true, so no dialog is shown.
        if ("REFRESH_LOTTERY_TICKET_LIST".equals(event.type)) {
            if (presenter != null) {
                ((LotteryTicketPresenter) presenter).loadTickets(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ticketAdapter != null) {
            // Stops the adapter's timers when the page is destroyed.
            ticketAdapter.cancelAllTimers();
        }
    }
}
