/*
 * Passes a Retrofit result to the listener field when one is set: onSuccess for a 2xx response
 * with body code 1, and onFailure with code 600 when the call itself fails.
 */
package com.elnevan.lite.ui.search.topic;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TopicSearchBeanCallbackDuplicate implements Callback<Bean> {
    OnLoadListener listener;
    @Override
    public void onResponse(Call<Bean> call, Response<Bean> response) {
        if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
            listener.onSuccess(response.body());
        }
    }

    @Override
    public void onFailure(Call<Bean> call, Throwable t) {
        if (listener != null) {
            listener.onFailure(t, 600);
        }
    }
}
