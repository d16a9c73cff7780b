/*
 * Wraps three Retrofit calls, for topic search, follow and unfollow, and turns each asynchronous
 * answer into an OnLoadListener success or failure. apiService is not declared here, so it is
 * inherited through BaseModel. Every callback is skipped when the listener is null. Search
 * failures carry the server code or the HTTP status, while follow and unfollow failures use 600
 * whatever the cause.
 */
package com.elnevan.lite.ui.search.all.topic;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicSearchModel implements BaseModel {

    /**
     * onSuccess fires only for an HTTP success with a non-null body whose code is 1. Any other
     * response calls onFailure with the body code, or the HTTP status when there is no body.
     * Transport failures always report code 600.
     */
    public void searchTopics(String keyword, String page, OnLoadListener listener) {
        // enqueue returns at once; Retrofit later delivers onResponse or onFailure, on Android on
        // the main thread.
        apiService.getTopicSearch(keyword, page).enqueue(new Callback<Bean<TopicBean>>() {
            @Override
            public void onResponse(Call<Bean<TopicBean>> call, Response<Bean<TopicBean>> response) {
                if (listener != null) {
                    // The body is checked for null before getCode is read. Examples: HTTP 200 with
                    // code 0 calls onFailure with 0, and HTTP 500 with no body calls onFailure
                    // with 500.
                    if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1)
                        listener.onSuccess(response.body());
                    else
                        listener.onFailure(new Throwable(response.message()),
                                response.body() != null ? response.body().getCode() : response.code());
                }
            }

            @Override
            public void onFailure(Call<Bean<TopicBean>> call, Throwable t) {
                if (listener != null)
                    listener.onFailure(t, 600);
            }
        });
    }

    /**
     * Callback rules: success only with code 1, onFailure(null, 600) for any other answer, 600 on
     * transport failure.
     */
    public void collectTopic(String topicId, OnLoadListener listener) {
        apiService.collectTopic(topicId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null) {
                    // The response message and body code are dropped here, so callers cannot tell
                    // a server refusal from a transport error.
                    if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1)
                        listener.onSuccess(response.body());
                    else
                        listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null)
                    listener.onFailure(t, 600);
            }
        });
    }

    /**
     * Same handling as collectTopic, against the unfollow endpoint: success only for code 1,
     * otherwise onFailure with 600.
     */
    public void cancelCollection(String topicId, OnLoadListener listener) {
        apiService.cancelCollection(topicId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null) {
                    if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1)
                        listener.onSuccess(response.body());
                    else
                        listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null)
                    listener.onFailure(t, 600);
            }
        });
    }
}
