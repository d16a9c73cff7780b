/*
 * Declares the calls the ticket presenter makes on its view: delivering the list, the loading
 * state, and the outcome of a free draw keyed by its list position. The presenter interface
 * declares nothing.
 */
package com.elnevan.lite.ui.lottery;

import com.elnevan.lite.bean.GoldCoinBean;
import com.elnevan.lite.bean.LotteryTicketBean;

import java.util.List;

/**
 * desc:抽奖券接口
 */

public interface LotteryTicketContract {

    interface ILotteryTicketView {

        void showTickets(List<LotteryTicketBean> ticketBeans, boolean isRefresh);

        void showLoading();

        void hideLoading();

        void showAttendResult(GoldCoinBean goldCoinBean, int position);

        void showAttendFail();

    }

    interface ILotteryTicketPresenter {

    }

}
