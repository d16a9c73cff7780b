/*
 * Issues the withdrawal screen's network calls through Retrofit's APIService and reports each
 * outcome to the attached view. Every request except the reward list shows the loading dialog
 * first and hides it in its callbacks. Each callback returns early once the view is detached. A
 * response counts as success only when the HTTP call succeeded, a body is present and its code is
 * 1.
 */
package com.elnevan.lite.ui.personal.withdrawal;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.WithdrawalBean;
import com.elnevan.lite.network.APIService;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.ui.base.BasePresenter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithdrawalPresenter extends BasePresenter<WithdrawalContract.IWithdrawalView> implements WithdrawalContract.IWithdrawalPresenter {

    private APIService apiService;


    public WithdrawalPresenter() {
        // The service is fetched from ServiceGenerator once per presenter and reused by every
        // call.
        apiService = ServiceGenerator.getApiService();
    }

    public void loadWithdrawalData() {
        getView().showLoading();
        apiService.getWithdrawal().enqueue(new Callback<Bean<WithdrawalBean>>() {
            @Override
            public void onResponse(Call<Bean<WithdrawalBean>> call, Response<Bean<WithdrawalBean>> response) {
                // The detach check comes before any view call, so a response that arrives after
                // the screen is gone is dropped, loading dialog included.
                if (isViewDetached()) return;
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 1){
                    getView().showWithdrawalData(response.body().getData());
                }else{
                    getView().onWithdrawalDataFail();
                }
                // Loading is hidden after the data or failure callback in both branches.
                getView().hideLoading();
            }

            @Override
            public void onFailure(Call<Bean<WithdrawalBean>> call, Throwable t) {
                if (isViewDetached()) return;
                getView().onWithdrawalDataFail();
                getView().hideLoading();
            }
        });
    }

    public void loadRewardList() {
        apiService.getReward().enqueue(new Callback<Bean<List<String>>>() {
            @Override
            public void onResponse(Call<Bean<List<String>>> call, Response<Bean<List<String>>> response) {
                if (isViewDetached())return;
                // Reward failures are ignored: no loading dialog was shown, and the marquee stays
                // unchanged.
                if (response.body() == null || !response.isSuccessful() ||response.body().getCode() != 1) {
                    return;
                }
                getView().showRewardList(response.body().getData());
            }

            @Override
            public void onFailure(Call<Bean<List<String>>> call, Throwable t) {

            }
        });
    }

    public void bindWechat(String unionId, String openId, String nickname) {
        getView().showLoading();
        apiService.bindWx(unionId, openId, nickname).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (isViewDetached())return;
                // Loading is hidden before the success callback because onWechatBindSuccess
                // replays the withdraw click, which opens the confirmation dialog.
                getView().hideLoading();
                if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1){
                    getView().onWechatBindSuccess();
                }else{
                    // Any non-success, including a server code other than 1, is reported as a
                    // network error.
                    getView().onNetworkError();
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (isViewDetached())return;
                getView().hideLoading();
                getView().onNetworkError();
            }
        });
    }

    public void bindAlipay(String authCode) {
        getView().showLoading();
        apiService.bindAliPay(authCode).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (isViewDetached())return;
                getView().hideLoading();
                if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1){
                    getView().onAlipayBindSuccess();
                }else{
                    getView().onAlipayBindFail();
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (isViewDetached())return;
                getView().hideLoading();
                getView().onAlipayBindFail();
            }
        });
    }

    /**
     * cashNum is the selected CashBean's money text and type is 1 (WeChat) or 2 (Alipay), as sent
     * from the activity's confirm listener.
     */
    public void applyWithdrawal(String cashNum, int type) {
        getView().showLoading();
        apiService.addCashLog(cashNum,type).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (isViewDetached())return;
                // hideLoading precedes onApplySuccess because that callback starts
                // loadWithdrawalData, which shows the dialog again; the reverse order would close
                // the reload's dialog at once.
                getView().hideLoading();
                if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1){
                    getView().onApplySuccess();
                }else if (response.body() != null && response.isSuccessful()){
                    getView().onApplyFail(response.body().getMessage());
                }else{
                    getView().onApplyFail("");
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (isViewDetached())return;
                getView().hideLoading();
                getView().onApplyFail("");
            }
        });

    }
}
