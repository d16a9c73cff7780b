package com.elnevan.lite.ui.search.all.feed;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TopicDetailBean;
import com.elnevan.lite.impl.OnLoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for topic-detail responses. It forwards non-empty successful bodies and network
 * failures to listener when listener is set.
 */
class FeedSearchModel$1 implements Callback<Bean<TopicDetailBean>> {

    OnLoadListener listener;


    @Override
    public void onResponse(Call<Bean<TopicDetailBean>> call, Response<Bean<TopicDetailBean>> response) {
        if (listener != null && response.body() != null && response.isSuccessful()) {
            listener.onSuccess(response.body());
        }
    }

    @Override
    public void onFailure(Call<Bean<TopicDetailBean>> call, Throwable t) {
        if (listener != null) {
            listener.onFailure(t, 600);
        }
    }
}
