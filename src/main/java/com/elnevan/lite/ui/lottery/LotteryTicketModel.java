/*
 * Wraps two apiService requests, both enqueued asynchronously with Retrofit: getData fetches the
 * ticket list and attendLottery sends a draw. Each result goes to the given OnLoadListener, which
 * receives the whole response body on success or a Throwable plus a code on failure; when the
 * listener is null, nothing is reported. The body's own code is not checked here;
 * LotteryTicketPresenter does that.
 */
package com.elnevan.lite.ui.lottery;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.GoldCoinBean;
import com.elnevan.lite.bean.LotteryTicketBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * desc:抽奖券
 */
public class LotteryTicketModel implements BaseModel {

    public void getData(final OnLoadListener listener) {
        apiService.getLotteryTicketList().enqueue(new Callback<Bean<List<LotteryTicketBean>>>() {
            @Override
            public void onResponse(Call<Bean<List<LotteryTicketBean>>> call, Response<Bean<List<LotteryTicketBean>>> response) {
                if (listener != null) {
                    // Success needs both a 2xx status and a non-null body. A 2xx answer with no
                    // body is reported as a failure with its status; for example, 204 gives "HTTP
                    // 204" and code 204.
                    if (response.isSuccessful() && response.body() != null) {
                        // The full Bean is passed on, so the presenter reads both its code and its
                        // list.
                        listener.onSuccess(response.body());
                    } else {
                        listener.onFailure(new Exception("HTTP " + response.code()), response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<List<LotteryTicketBean>>> call, Throwable t) {
                if (listener != null) {
                    // Transport failures are always reported with code 600. Other failed responses
                    // are reported with their HTTP status code.
                    listener.onFailure(t, 600);
                }
            }
        });
    }

    /**
     * Only a successful HTTP response with a body reaches onSuccess; any other answer reaches onFailure.
     * count and voucherId are sent as given.
     */
    public void attendLottery(String lotteryId, String count, String voucherId, final OnLoadListener loadListener) {
        apiService.attendLottery(lotteryId, count, voucherId).enqueue(new Callback<Bean<GoldCoinBean>>() {
            @Override
            public void onResponse(Call<Bean<GoldCoinBean>> call, Response<Bean<GoldCoinBean>> response) {
                if (loadListener != null && response.isSuccessful() && response.body() != null) {
                    loadListener.onSuccess(response.body());
                } else if (loadListener != null) {
                    loadListener.onFailure(new Exception("HTTP " + response.code()), response.code());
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
