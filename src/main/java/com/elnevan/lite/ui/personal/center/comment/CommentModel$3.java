package com.elnevan.lite.ui.personal.center.comment;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Same rule as deleteComment. Only a successful response with a body reaches onSuccess, and
 * transport errors pass on the throwable with code 600.
 */
class CommentModel$3 implements Callback<Bean> {
    OnLoadListener listener;

    @Override
    public void onResponse(Call<Bean> call, Response<Bean> response) {
        if (listener != null && response.body() != null && response.isSuccessful()) {
            listener.onSuccess(response.body());
        }
    }

    @Override
    public void onFailure(Call<Bean> call, Throwable t) {
        if (listener != null)
            listener.onFailure(t, 600);
    }
}
