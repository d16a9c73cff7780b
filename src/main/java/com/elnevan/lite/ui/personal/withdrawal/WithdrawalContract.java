/*
 * Defines the view callbacks that WithdrawalPresenter invokes on WithdrawalActivity; the presenter
 * interface declares no methods.
 */
package com.elnevan.lite.ui.personal.withdrawal;

import com.elnevan.lite.bean.WithdrawalBean;

import java.util.List;

public interface WithdrawalContract {

    interface IWithdrawalPresenter {

    }

    interface IWithdrawalView {

        void showLoading();

        void hideLoading();

        void showWithdrawalData(WithdrawalBean data);

        void onWithdrawalDataFail();

        void showRewardList(List<String> data);

        void onWechatBindSuccess();

        void onAlipayBindSuccess();

        void onAlipayBindFail();

        void onNetworkError();

        void onApplySuccess();

        /**
         * msg is the server's message, or an empty string when none is available.
         */
        void onApplyFail(String msg);
    }
}
