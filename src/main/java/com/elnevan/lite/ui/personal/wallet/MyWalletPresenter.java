/*
 * Loads the wallet with one asynchronous request per loadWallet call. The loading dialog is shown
 * before the request and hidden after either outcome. Data reaches showWallet only when the HTTP
 * response succeeds, has a body and its code equals 1. Every other outcome calls showError.
 */
package com.elnevan.lite.ui.personal.wallet;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.WalletBean;
import com.elnevan.lite.network.APIService;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.ui.base.BasePresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyWalletPresenter extends BasePresenter<MyWalletContract.IMyWalletView> implements MyWalletContract.IMyWalletPresenter {
    private APIService apiService;

    public MyWalletPresenter() {
        apiService = ServiceGenerator.getApiService();
    }

    public void loadWallet() {
        // getView() is called here without a detach check, so loadWallet must only be called while
        // the view is attached.
        getView().showLoading();
        Call<Bean<WalletBean>> task = apiService.getWallet();
        task.enqueue(new Callback<Bean<WalletBean>>() {
            @Override
            public void onResponse(Call<Bean<WalletBean>> call, Response<Bean<WalletBean>> response) {
                if(isViewDetached()) return;
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 1) {
                    getView().showWallet(response.body().getData());
                } else {
                    getView().showError();
                }
                // The dialog is hidden after either showWallet or showError, so both paths close
                // it. A detached view returns earlier and skips this step.
                getView().hideLoading();
            }

            @Override
            public void onFailure(Call<Bean<WalletBean>> call, Throwable t) {
                if(isViewDetached()) return;
                getView().showError();
                getView().hideLoading();
            }
        });

    }

}
