/*
 * Sends the followed-list, follower-list, follow and unfollow requests asynchronously through the
 * apiService that BaseModel supplies, and reports each outcome to an OnLoadListener. The two list
 * loads count success only for a 2xx response whose body has code 1. Follow and unfollow pass on
 * any 2xx body and leave the code check to the caller. Every failure carries code 600, and only
 * follow and unfollow pass on the Throwable of a transport failure. A null listener drops the
 * result. On Android, Retrofit runs these callbacks on the main thread, so listeners may update
 * views.
 */
package com.elnevan.lite.ui.personal.center.followfans;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FollowUserList;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowFansModel implements BaseModel {
    /**
     * userId is the user whose followed accounts are listed, and page is the decimal page string
     * from the presenter.
     */
    void loadFollowing(String userId, String page, final OnLoadListener listener) {
        apiService.following(userId, page)
                .enqueue(new Callback<Bean<FollowUserList>>() {
                    @Override
                    public void onResponse(Call<Bean<FollowUserList>> call, Response<Bean<FollowUserList>> response) {
                        // A non-2xx status and an empty body both fall to the failure branch
                        // below.
                        if (listener != null && response.body() != null && response.isSuccessful()) {
                            // Code 1 is the only success; any other code is reported as failure
                            // 600 and the body is discarded.
                            if (response.body().getCode() == 1) {
                                listener.onSuccess(response.body());
                            } else {
                                listener.onFailure(null, 600);
                            }
                        } else if (listener != null) {
                            listener.onFailure(null, 600);
                        }
                    }

                    @Override
                    public void onFailure(Call<Bean<FollowUserList>> call, Throwable t) {
                        if (listener != null) {
                            // The Throwable is not passed on here, so the caller cannot tell a
                            // timeout from a server error.
                            listener.onFailure(null, 600);
                        }
                    }
                });
    }

    /**
     * Same rules as loadFollowing against the follower endpoint; here userId is the user whose
     * followers are listed.
     */
    void loadFollowers(String userId, String page, final OnLoadListener listener) {
        apiService.follower(userId, page)
                .enqueue(new Callback<Bean<FollowUserList>>() {
                    @Override
                    public void onResponse(Call<Bean<FollowUserList>> call, Response<Bean<FollowUserList>> response) {
                        if (listener != null && response.body() != null && response.isSuccessful()) {
                            if (response.body().getCode() == 1) {
                                listener.onSuccess(response.body());
                            } else {
                                listener.onFailure(null, 600);
                            }
                        } else if (listener != null) {
                            listener.onFailure(null, 600);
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

    void follow(String userId, OnLoadListener listener) {
        // There is no code check here: a 2xx body with any code reaches onSuccess.
        apiService.attention(userId)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        // A non-2xx status or a missing body reports null and 600, as in the list loads.
                        if (listener != null && response.body() != null && response.isSuccessful()) {
                            listener.onSuccess(response.body());
                        } else if (listener != null) {
                            listener.onFailure(null, 600);
                        }
                    }

                    @Override
                    public void onFailure(Call<Bean> call, Throwable t) {
                        if (listener != null) {
                            // Unlike the list loads, this passes the transport failure to the
                            // listener.
                            listener.onFailure(t, 600);
                        }
                    }
                });
    }

    /**
     * Mirrors follow against the unfollow endpoint.
     */
    void cancelFollow(String userId, OnLoadListener listener) {
        apiService.cancelAttention(userId)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        // Same rule as follow: a non-2xx status or a missing body reports null
                        // and 600.
                        if (listener != null && response.body() != null && response.isSuccessful()) {
                            listener.onSuccess(response.body());
                        } else if (listener != null) {
                            listener.onFailure(null, 600);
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
