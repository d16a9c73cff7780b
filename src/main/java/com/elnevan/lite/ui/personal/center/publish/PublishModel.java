/*
 * Each public method starts one asynchronous request on apiService, which comes from BaseModel,
 * and wraps the listener in a ListenerCallback; no state is kept between calls. The server's own
 * result code inside Bean is never checked here, so a body with any code counts as success. An
 * HTTP error or a missing body reaches no listener method at all.
 */
package com.elnevan.lite.ui.personal.center.publish;

import android.text.TextUtils;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.PublishBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;
import com.elnevan.lite.utils.Preferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests of the list of a user's own posts. A successful HTTP answer with a body goes to
 * onSuccess, a transport failure to onFailure with 600.
 */
public class PublishModel implements BaseModel {

    public void publish(String userId, String pageSize, String page, String type, OnLoadListener listener) {
        apiService.getPublishAndPraise(userId, pageSize, page, type).enqueue(new ListenerCallback<Bean<PublishBean>>(listener));
    }

    /**
     * With userId "" or "0" the device's GlobalParams.imei is sent instead; with userId "42" that
     * value goes out unchanged. GlobalParams.networkType is sent along either way.
     */
    public void updateState(String feedId, String userId, OnLoadListener listener) {
        // Without a user the praise is tied to the device.
        apiService.praiseFeed(feedId, GlobalParams.networkType, TextUtils.isEmpty(userId) || "0".equals(userId) ? GlobalParams.imei : userId)
                .enqueue(new ListenerCallback<Bean>(listener));
    }

    public void deletePublish(String feedId, OnLoadListener listener) {
        apiService.deleteFeed(feedId).enqueue(new ListenerCallback<Bean>(listener));
    }

    /**
     * Calls playVideo with the stored user id when Preferences holds user info, else with the
     * imei. The null listener means the answer is dropped.
     */
    public void cancel(String videoId) {
        apiService.playVideo(videoId, Preferences.getUserInfo() != null ? Preferences.getUserId() : GlobalParams.imei)
                .enqueue(new ListenerCallback<Bean>(null));
    }

    /**
     * Sends userId and imei as given to cancelFeedPraise, unlike updateState, which picks one of
     * them.
     */
    public void reportPublish(String feedId, String userId, String imei, OnLoadListener listener) {
        apiService.cancelFeedPraise(feedId, userId, imei).enqueue(new ListenerCallback<Bean>(listener));
    }

    public void likePublish(String feedId, String commentId, OnLoadListener listener) {
        apiService.likeComment(feedId, commentId).enqueue(new ListenerCallback<Bean>(listener));
    }

    public void collectPublish(String feedId, String commentId, OnLoadListener listener) {
        apiService.likeCancelComment(feedId, commentId).enqueue(new ListenerCallback<Bean>(listener));
    }

    public void unlikePublish(String feedId, OnLoadListener listener) {
        apiService.chainsLike(feedId).enqueue(new ListenerCallback<Bean>(listener));
    }

    public void uncollectPublish(String feedId, OnLoadListener listener) {
        apiService.chainsLikecancel(feedId).enqueue(new ListenerCallback<Bean>(listener));
    }

    /** Passes the answer of one request on to its listener, which may be null. */
    private static class ListenerCallback<T extends Bean> implements Callback<T> {
        /**
         * Null when the caller wants no answer, as cancel does.
         */
        private final OnLoadListener listener;

        ListenerCallback(OnLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (listener != null && response.body() != null && response.isSuccessful()) {
                listener.onSuccess(response.body());
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (listener != null) {
                // 600 is fixed for every failure and is not an HTTP status.
                listener.onFailure(t, 600);
            }
        }
    }
}
