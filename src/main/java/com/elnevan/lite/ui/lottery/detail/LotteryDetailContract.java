/*
 * Declares what LotteryDetailPresenter calls on the detail page: the loading state and the outcome
 * of a draw.
 */
package com.elnevan.lite.ui.lottery.detail;

public interface LotteryDetailContract {

    interface ILotteryDetailView {

        void showLoading();

        void hideLoading();

        void onAttendSuccess(boolean isFree);

        void onAttendFail();

    }

    interface ILotteryDetailPresenter {

    }
}
