/*
 * Sends the personal center's network requests: user info, follow and unfollow, reports on feeds
 * and on users, and extra user info. Each method enqueues a Retrofit call on the apiService that
 * BaseModel supplies and returns at once. The result arrives later in an anonymous Callback. A
 * response reaches onSuccess only when it has a body and a 2xx status, and a transport failure
 * reaches onFailure with error type 600. PersonalCenterPresenter calls these methods and turns the
 * raw Bean results into view updates.
 */
package com.elnevan.lite.ui.personal.center;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.bean.UserOtherBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Model for the personal center screen. Each method sends one asynchronous request through apiService and
 * reports the outcome to the listener, which may be null.
 */
public class PersonalCenterModel implements BaseModel {

    /**
     * No state is held, so one instance can serve any number of requests.
     */
    public PersonalCenterModel() {
        super();
    }

    public void loadUserInfo(String targetUserId, final OnLoadListener listener) {

        // enqueue does not block. On Android, Retrofit delivers both callbacks on the main thread
        // by default, so listeners may touch views directly.
        apiService.getUserInfo(targetUserId).enqueue(new Callback<Bean<UserInfo>>() {
            @Override
            public void onResponse(Call<Bean<UserInfo>> call, Response<Bean<UserInfo>> response) {
                // A non-2xx status or an empty body matches neither branch, so the listener hears
                // nothing for that request: no success and no failure.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean<UserInfo>> call, Throwable t) {
                if (listener != null) {
                    // Network and conversion errors land here, and 600 is the only error type this
                    // model passes.
                    listener.onFailure(t, 600);
                }
            }
        });

    }

    public void followUser(String targetUserId, final OnLoadListener listener) {

        // Follow and unfollow use the untyped Bean, so the caller can read only its code and
        // message.
        apiService.attention(targetUserId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(t, 600);
                }
            }
        });

    }

    public void cancelFollowUser(String targetUserId, final OnLoadListener listener) {

        // Same as followUser but against cancelAttention, with the same listener rules.
        apiService.cancelAttention(targetUserId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(t, 600);
                }
            }
        });

    }

    public void reportFeed(String targetFeedId, String type, String description, final OnLoadListener listener) {

        // GlobalParams.imei is read when the call is made. The fifth argument, "2", is the only
        // thing that separates a feed report from reportUser, which sends "3" to the same
        // endpoint.
        apiService.report(targetFeedId, type, GlobalParams.imei, "2", description).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(t, 600);
                }
            }
        });
    }

    public void reportUser(String targetUserId, String type, String description, final OnLoadListener listener) {

        // Same report endpoint as reportFeed, with "3" in place of "2". The target id here is a
        // user id instead of a feed id.
        apiService.report(targetUserId, type, GlobalParams.imei, "3", description).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(t, 600);
                }
            }
        });
    }

    public void loadUserOtherInfo(String targetUserId, final OnLoadListener listener) {

        // Typed as Bean<UserOtherBean>, so the presenter's cast of getData to UserOtherBean holds.
        apiService.getUserOtherInfo(targetUserId).enqueue(new Callback<Bean<UserOtherBean>>() {
            @Override
            public void onResponse(Call<Bean<UserOtherBean>> call, Response<Bean<UserOtherBean>> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean<UserOtherBean>> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(t, 600);
                }
            }
        });
    }

}
