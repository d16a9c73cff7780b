package com.elnevan.lite.ui.search.topic;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the topic list and topic search requests through apiService.
 */
public class TopicSearchModel implements BaseModel {
    public void loadTopics(String pageIndex, final OnLoadListener listener){

        apiService.getTopicData(pageIndex).enqueue(new Callback<Bean<TopicBean>>() {
            @Override
            public void onResponse(Call<Bean<TopicBean>> call, Response<Bean<TopicBean>> response) {
                // Only a 2xx response whose body has code 1 reaches onSuccess. Other responses
                // go to onFailure with the HTTP status code.
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(new Throwable(response.message()), response.code());
                }
            }

            @Override
            public void onFailure(Call<Bean<TopicBean>> call, Throwable t) {
                // Transport failures pass on the throwable with code 600.
                if (listener != null) {
                    listener.onFailure(t, 600);
                }
            }
        });
    }
    public void searchTopics(String keyword,String pageIndex,final OnLoadListener listener){

        apiService.getTopicSearch(keyword,pageIndex).enqueue(new Callback<Bean<TopicBean>>() {
            @Override
            public void onResponse(Call<Bean<TopicBean>> call, Response<Bean<TopicBean>> response) {
                // As in loadTopics, only code 1 in a 2xx body reaches onSuccess; others go to onFailure.
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(new Throwable(response.message()), response.code());
                }
            }

            @Override
            public void onFailure(Call<Bean<TopicBean>> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(t, 600);
                }
            }
        });
    }
}
