/*
 * Sends a draw for the detail page through LotteryDetailModel and reports back only while the view
 * is attached. The loading dialog is hidden before either outcome.
 */
package com.elnevan.lite.ui.lottery.detail;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BasePresenter;

public class LotteryDetailPresenter extends BasePresenter<LotteryDetailContract.ILotteryDetailView> implements LotteryDetailContract.ILotteryDetailPresenter {
    private LotteryDetailModel model;

    LotteryDetailPresenter() {
        model = new LotteryDetailModel();
    }

    public void attendLottery(String lotteryId, String count, final boolean isFree) {
        if (!isViewDetached()) {
            getView().showLoading();
        }

        // isFree becomes voucherId "1" for a free draw and "0" for a paid one. count is passed
        // through as the ticket-count string.
        model.attendLottery(lotteryId, count, isFree == true ? "1" : "0", new OnLoadListener() {
            @Override
            public void onSuccess(Bean data) {

                if (!isViewDetached()) {
                    getView().hideLoading();
                    // Only a Bean code of 1 counts as success. isFree is carried through so the
                    // view knows whether to add 1 or ticketCount draws.
                    if (data != null && data.getCode() == 1) {
                        getView().onAttendSuccess(isFree);
                    } else {
                        getView().onAttendFail();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                if (!isViewDetached()) {
                    getView().hideLoading();
                    getView().onAttendFail();
                }
            }
        });

    }
}
