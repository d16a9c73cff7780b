/*
 * Fetches withdrawal records through the shared API service and passes the outcome to the attached
 * view. Each loadCashRecords call enqueues one asynchronous request. The callbacks drop the result
 * once the view has detached. Otherwise a successful response with a body goes to showRecords, and
 * anything else goes to showError.
 */
package com.elnevan.lite.ui.personal.wallet;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.CashRecordsBean;
import com.elnevan.lite.network.APIService;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.ui.base.BasePresenter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashRecordPresenter extends BasePresenter<CashRecordContract.ICashRecordView>
        implements CashRecordContract.ICashRecordPresenter {

    private final APIService apiService;
    public CashRecordPresenter() {
        apiService = ServiceGenerator.getApiService();
    }

    public void loadCashRecords() {
        Call<Bean<List<CashRecordsBean>>> task = apiService.getCashRecord();
        task.enqueue(new Callback<Bean<List<CashRecordsBean>>>() {
            @Override
            public void onResponse(Call<Bean<List<CashRecordsBean>>> call, Response<Bean<List<CashRecordsBean>>> response) {
                if(isViewDetached()) return;
                Bean<List<CashRecordsBean>> body = response.body();
                // Unlike the wallet request, the body's code field is not checked here. A null
                // data list still reaches showRecords, which shows the placeholder.
                if (body != null && response.isSuccessful()) {
                    getView().showRecords(body.getData());
                } else {
                    getView().showError();
                }
            }

            @Override
            public void onFailure(Call<Bean<List<CashRecordsBean>>> call, Throwable t) {
                if(isViewDetached()) return;
                getView().showError();
            }
        });


    }

}
