/*
 * Sends a draw request through apiService and reports the answer to the listener asynchronously;
 * nothing is reported when the listener is null.
 */
package com.elnevan.lite.ui.lottery.detail;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.GoldCoinBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LotteryDetailModel implements BaseModel {

    public void attendLottery(String lotteryId, String count, String voucherId, final OnLoadListener loadListener) {
        apiService.attendLottery(lotteryId, count, voucherId).enqueue(new Callback<Bean<GoldCoinBean>>() {
            @Override
            public void onResponse(Call<Bean<GoldCoinBean>> call, Response<Bean<GoldCoinBean>> response) {
                // Only a 2xx status with a body counts as success. Otherwise the Exception carries
                // the HTTP reason message along with the status code, while a transport failure
                // uses code 600.
                if (loadListener != null && response.isSuccessful() && response.body() != null) {
                    loadListener.onSuccess(response.body());
                } else if (loadListener != null) {
                    loadListener.onFailure(new Exception(response.message()), response.code());
                }
            }

            @Override
            public void onFailure(Call<Bean<GoldCoinBean>> call, Throwable t) {
                if (loadListener != null) {
                    loadListener.onFailure(t, 600);
                }
            }
        });
    }
}
