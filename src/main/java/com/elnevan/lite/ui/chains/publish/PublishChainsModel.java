/*
 * Sends a publish request over Retrofit without blocking and turns the reply into one
 * OnLoadListener callback: onSuccess when the body's code is 1, and onFailure with code 600 in
 * every other case.
 */
package com.elnevan.lite.ui.chains.publish;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PublishChainsModel implements BaseModel {

    public void publish(String userId, String content, String type, String title, final OnLoadListener listener) {
        BaseModel.apiService.publishChains(userId, content, type, title).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // A null body or an HTTP error status is treated the same as a rejected request.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    if (response.body().getCode() == 1) {
                        listener.onSuccess(response.body());
                    } else {
                        // Server-side rejections pass a null Throwable, so callers can't tell them
                        // apart from an empty reply.
                        listener.onFailure(null, 600);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(null, 600);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    // Only network or conversion failures carry the Throwable.
                    listener.onFailure(t, 600);
                }
            }
        });
    }
}
