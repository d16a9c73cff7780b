/*
 * Wraps three asynchronous Retrofit calls, for listing, following and unfollowing users, made
 * through the apiService field inherited from BaseModel. Each result is reported from the enqueue
 * callbacks to a listener that may be null, in which case nothing is reported.
 */
package com.elnevan.lite.ui.news.userlist;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserlistModel implements BaseModel {
    void loadUserList(String userId, String pageIndex, String messageId, final OnLoadListener listener) {
        // Sends the user id, page string, message id, GlobalParams.imei and the fixed string "20";
        // the list counts as loaded only for an HTTP success whose body has code 1.
        UserlistModel.apiService.userlist(userId, pageIndex, messageId, GlobalParams
                .imei, "20").enqueue(new Callback<Bean<List<UserInfo>>>() {
            @Override
            public void onResponse(Call<Bean<List<UserInfo>>> call, Response<Bean<List<UserInfo>>> response) {
                if (listener != null && response.body() != null && response.isSuccessful() &&
                            response.body().getCode() ==1) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    // Any other response, like a transport failure below, reports a null throwable
                    // with 600, so callers cannot tell these cases apart by the arguments.
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<List<UserInfo>>> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }
        });
    }

    void followUser(String userId, final OnLoadListener listener) {
        UserlistModel.apiService.attention(userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Unlike the list call, the code is not checked here; the presenter tests for code
                // 1. A non-success HTTP response or an empty body calls neither listener method.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    // Transport failures pass the throwable along with 600.
                    listener.onFailure(t, 600);
                }
            }
        });
    }

    void unfollowUser(String userId, final OnLoadListener listener) {
        UserlistModel.apiService.cancelAttention(userId).enqueue(new Callback<Bean>() {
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
}
