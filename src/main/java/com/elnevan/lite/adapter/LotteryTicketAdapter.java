/*
 * Binds each LotteryTicketBean to a ticket row with the ticket count, title, description, a
 * background chosen by type, a draw button and a live countdown. One CountDownTimer per row view
 * is kept in countDownTimers, keyed by the timer TextView's hash code, so rebinding a reused row
 * cancels its old timer before starting a new one. When a countdown ends, or a ticket is bound
 * with no time left, the adapter asks its OnRefreshRaffleListener to reload, so the listener has
 * to be set before binding. cancelAllTimers stops every stored timer.
 */
package com.elnevan.lite.adapter;

import android.os.CountDownTimer;
import android.util.SparseArray;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.LotteryTicketBean;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.TimeUtils;

/**
 * 抽奖券的适配器
 */
public class LotteryTicketAdapter extends BaseQuickAdapter<LotteryTicketBean, BaseViewHolder> {

    /**
     * Maps the identity hash of a row's timer view to the timer currently driving it, with one
     * entry per distinct view.
     */
    private SparseArray<CountDownTimer> countDownTimers = new SparseArray<>();

    public interface OnRefreshRaffleListener {
        void onRefreshRaffle();
    }

    private OnRefreshRaffleListener refreshListener;

    public LotteryTicketAdapter() {
        super(R.layout.lottery_ticket_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, final LotteryTicketBean item) {
        convertLotteryTicket(helper, item);

    }

    /**
     * 抽奖券条目
     * @param helper
     * @param item
     */
    protected void convertLotteryTicket(final BaseViewHolder helper, final LotteryTicketBean item) {
        if (item!=null){
            helper.setText(R.id.tv_tickets,StringUtils.getString(R.string.ticket_count,item.getTotals()));
            helper.setText(R.id.tv_title,item.getTitle());
            helper.setText(R.id.tv_desc,item.getDesc());
            // The blank spacer is visible only for the first row.
            if (helper.getLayoutPosition() == 0) {
                helper.setGone(R.id.blank,true);
            } else {
                helper.setGone(R.id.blank,false);
            }
            // Types 1 and 2 pick their own backgrounds. Any other type keeps the background the
            // view already had.
            if (item.getType()==1){
                helper.setBackgroundRes(R.id.rl_raffle,R.drawable.lottery_ticket_2k);
            }else if (item.getType() == 2){
                helper.setBackgroundRes(R.id.rl_raffle,R.drawable.lottery_ticket_5k);
            }
            // A hasFree of 1 labels the button as a free draw. Every other value shows the attend
            // text.
            if (item.getHasFree()==1){
                helper.setText(R.id.tv_lottery_button,StringUtils.getString(R.string.draw_lottery_freely));
            }else {
                helper.setText(R.id.tv_lottery_button,StringUtils.getString(R.string.attend_lottery));
            }
            helper.addOnClickListener(R.id.tv_lottery_button);


            // 之前已绑定的 timer 需要取消
            CountDownTimer timer = countDownTimers.get(helper.getView(R.id.tv_timer).hashCode());
            // Without this cancel, two timers would write into the same reused TextView.
            if (timer != null) {
                timer.cancel();
            }
            // Converts seconds to milliseconds, so 90 becomes 90000, with one tick per second.
            final long millisInFuture = item.getSeconds() * 1000;
            if (millisInFuture > 0) {
                CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, 1000L) {
                    @Override
                    public void onTick(long l) {
                        helper.setText(R.id.tv_timer,TimeUtils.formatCountdown("%02d : %02d : %02d", l));
                        // Writes the time left back to the bean, so a rebind restarts from the
                        // remaining time and not the original value. After 30 ticks of a 90-second
                        // ticket, the bean holds about 60.
                        item.setSeconds(l/ 1000L);
                    }

                    @Override
                    public void onFinish() {
                        // 倒计时结束，通知刷新
                        refreshListener.onRefreshRaffle();
                    }
                };
                countDownTimer.start();
                // Replaces any earlier entry for this view.
                countDownTimers.put(helper.getView(R.id.tv_timer).hashCode(), countDownTimer);
            } else {
                // 倒计时已结束，通知刷新
                refreshListener.onRefreshRaffle();
            }
        }
    }

    /**
     * Cancels each stored timer but leaves the entries in the map. Returns at once if the map is
     * absent.
     */
    public void cancelAllTimers() {
        if (countDownTimers == null){
            return;
        }
        int size = countDownTimers.size();
        for (int i = 0; i<size; i++){
            CountDownTimer countDownTimer = countDownTimers.get(countDownTimers.keyAt(i));
            if (null != countDownTimer){
                countDownTimer.cancel();
            }
        }
    }

    public void setOnRefreshRaffleListener(OnRefreshRaffleListener listener) {
        refreshListener = listener;
    }
}
