/*
 * Issues the three network calls behind the invited-friends screen: fetching a page of invited
 * friends, following a user and unfollowing a user. Each call is enqueued on the shared
 * apiService, so the result arrives later through the given OnLoadListener. All three map results
 * the same way: a successful HTTP response with a non-null body goes to onSuccess. Any other
 * response, or a transport failure, goes to onFailure with the fixed code 600. A null listener
 * means the result is dropped.
 */
package com.elnevan.lite.ui.invitefriend;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FriendsBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 邀请好友列表界面Model层
 */
public class InvitedFriendsModel implements BaseModel {
    /**
     * 获取邀请好友列表
     *
     * @param page
     * @param listener
     */
    public void getInvitedFriends(String page, final OnLoadListener listener) {
        // page is passed through unchanged as the string the presenter built, such as "0" for the
        // first page.
        apiService.invitedFriends(page).enqueue(new Callback<Bean<FriendsBean>>() {
            @Override
            public void onResponse(Call<Bean<FriendsBean>> call, Response<Bean<FriendsBean>> response) {
                // Only a successful response with a body reaches onSuccess. Any other response
                // is reported through onFailure.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    // The HTTP status is wrapped in a new exception so that callers get a
                    // Throwable here just as they do for transport errors.
                    listener.onFailure(new Exception("HTTP " + response.code()), 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<FriendsBean>> call, Throwable t) {
                if (listener != null) {
                    // Transport errors such as no connection or a timeout arrive here with the
                    // original throwable and the same code 600 as a bad response.
                    listener.onFailure(t, 600);
                }
            }
        });
    }

    /**
     * 关注某个用户
     *
     * @param userId
     * @param listener
     */
    public void followUser(String userId, final OnLoadListener listener) {
        // Reporting rules: a body only on success, and code 600 on any other answer or failure.
        apiService.attention(userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    // Only a non-null body reaches onSuccess, so callers can read the returned
                    // Bean without a null check.
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(new Exception("HTTP " + response.code()), 600);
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

    /**
     * 取消关注某个用户
     *
     * @param userId
     * @param listener
     */
    public void unfollowUser(String userId, final OnLoadListener listener) {
        // Same mapping as followUser, against the cancel endpoint.
        apiService.cancelAttention(userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(new Exception("HTTP " + response.code()), 600);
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
