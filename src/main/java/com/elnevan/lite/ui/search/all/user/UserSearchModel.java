/*
 * Sends user search, follow and unfollow requests asynchronously with Retrofit and reports the
 * outcome to an OnLoadListener. A search reports both success and failure, while follow and
 * unfollow report only failure, since their callers have already changed the row.
 */
package com.elnevan.lite.ui.search.all.user;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FollowUserList;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the search, follow and unfollow requests through apiService.
 */
public class UserSearchModel implements BaseModel {
    void requestUsers(String keyword, String pageIndex, final OnLoadListener listener) {
        apiService.search(keyword, pageIndex).enqueue(new Callback<Bean<FollowUserList>>() {
            @Override
            public void onResponse(Call<Bean<FollowUserList>> call, Response<Bean<FollowUserList>> response) {
                // Success needs a listener, a body, a 2xx status and body code 1; a 200 whose body
                // has code 0 goes to onFailure with code 600 and no throwable, the same as a
                // transport failure.
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onSuccess(response.body());
                } else {
                    if (listener != null) {
                        listener.onFailure(null, 600);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<FollowUserList>> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }
        });
    }

    /**
     * The caller has already updated its row, so only a failure is passed on: any answer that is
     * not a 2xx with code 1, and any transport failure.
     */
    void requestFollow(String userId, final OnLoadListener listener) {
        apiService.attention(userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Example: a 200 with code 0 and a 404 with no body both count as failed; a 200
                // with code 1 calls nothing.
                if (response.body() == null || !response.isSuccessful() || response.body().getCode() != 1) {
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                // Unlike the search request, the transport throwable is passed on here.
                listener.onFailure(t, 600);
            }
        });
    }

    /**
     * Like requestFollow, only a failure is passed on.
     */
    void requestUnfollow(String userId, final OnLoadListener listener) {
        apiService.cancelAttention(userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (response.body() == null || !response.isSuccessful() || response.body().getCode() != 1) {
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                listener.onFailure(t, 600);
            }
        });
    }
}
