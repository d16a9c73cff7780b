/*
 * Declares the wallet view's callbacks for data, the loading dialog and errors, with an empty
 * presenter interface.
 */
package com.elnevan.lite.ui.personal.wallet;

import com.elnevan.lite.bean.WalletBean;

public interface MyWalletContract {
    interface IMyWalletView{
        void showWallet(WalletBean walletBean);

        void showLoading();

        void hideLoading();

        void showError();
    }

    interface IMyWalletPresenter{
    }
}
