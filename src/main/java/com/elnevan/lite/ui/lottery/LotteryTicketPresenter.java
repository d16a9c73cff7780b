/*
 * Drives the ticket list page: loadTickets fetches the list and attendLottery sends a free draw,
 * both through LotteryTicketModel. Each callback reports to the view only while the view is
 * attached. A response counts only when its Bean code is 1; any other code, or a failed request,
 * just hides loading, and attendLottery also reports the failure.
 */
package com.elnevan.lite.ui.lottery;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.GoldCoinBean;
import com.elnevan.lite.bean.LotteryTicketBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BasePresenter;

import java.util.List;

public class LotteryTicketPresenter extends BasePresenter<LotteryTicketContract.ILotteryTicketView> implements LotteryTicketContract.ILotteryTicketPresenter {

    private LotteryTicketModel model;

    LotteryTicketPresenter() {
        model = new LotteryTicketModel();
    }

    public void loadTickets(final boolean refresh) {

        // A pull-to-refresh already shows its own header, so the dialog is shown only for a plain
        // load.
        if (refresh == false) {
            if (!isViewDetached()) {
                getView().showLoading();
            }
        }

        model.getData(new OnLoadListener() {
            @Override
            public void onSuccess(Bean data) {

                if (refresh == false) {
                    if (!isViewDetached()) {
                        getView().hideLoading();
                    }
                }

                if (!isViewDetached()) {
                    // Only code 1 counts as success. Any other code leaves the list as it was and,
                    // after a pull, closes the refresh header.
                    if (data != null && data.getCode() == 1) {
                        // The payload is cast unchecked to a list of tickets. refresh tells the
                        // view whether to close the refresh header.
                        getView().showTickets((List<LotteryTicketBean>) data.getData(), refresh);
                    } else {
                        getView().hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                // Hides the dialog, or after a pull closes the refresh header.
                if (!isViewDetached()) {
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * position is not used in the request. It is carried through the callback so that the view can
     * match the result to the ticket it stored.
     */
    public void attendLottery(String lotteryId, String count, String voucherId, final int position) {
        if (!isViewDetached()) {
            getView().showLoading();
        }

        model.attendLottery(lotteryId, count, voucherId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean data) {

                if (!isViewDetached()) {
                    getView().hideLoading();
                    // hideLoading runs before either outcome, so the dialog does not stay up after
                    // an answer while the view is attached.
                    if (data != null && data.getCode() == 1) {
                        getView().showAttendResult((GoldCoinBean) data.getData(), position);
                    } else {
                        getView().showAttendFail();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                if (!isViewDetached()) {
                    getView().hideLoading();
                    getView().showAttendFail();
                }
            }
        });
    }
}
