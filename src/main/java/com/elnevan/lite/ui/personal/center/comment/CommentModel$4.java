package com.elnevan.lite.ui.personal.center.comment;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Nothing is reported while listener is null; otherwise it follows the same rules as
 * deleteComment.
 */
class CommentModel$4 implements Callback<Bean> {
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
