/*
 * Turns the home list's requests into Retrofit calls on the shared API service and reports the
 * results back to the view. A feed load shows and hides loading, then ends in onFeedsLoaded or
 * onRefreshError. Followed users end in onFollowUsers, onRecommendEmpty or onRefreshError, and
 * recommendations end in showRecommend or hideRecommendBar. Row actions are sent through one
 * callback that ignores the result. Follow, unfollow and block share a callback that speaks only
 * when sending fails. The view must exist before the presenter is built, because the constructor
 * registers with it.
 */
package com.elnevan.lite.ui.home;

import android.text.TextUtils;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.FollowUserList;
import com.elnevan.lite.bean.GuideBean;
import com.elnevan.lite.network.APIService;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.utils.Preferences;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home feed presenter: loads a tab's feeds, the followed users and the recommended users, and sends
 * the row actions (likes, dislikes, follows, comment likes, report, block) to the server.
 */
public class HomePresenter implements HomeContract.IHomePresenter {

    /**
     * Held for the presenter's whole life; every response callback below reports to it.
     */
    private HomeContract.IHomeView view;
    private APIService apiService;

    /**
     * Answers of row actions are not shown: the rows already changed on the device.
     */
    private Callback<Bean> ignoredResult = new Callback<Bean>() {
        @Override
        public void onResponse(Call<Bean> call, Response<Bean> response) {
        }

        @Override
        public void onFailure(Call<Bean> call, Throwable t) {
        }
    };

    /**
     * Follow and unfollow only tell the view when the request could not be sent.
     */
    private Callback<Bean> followResult = new Callback<Bean>() {
        @Override
        public void onResponse(Call<Bean> call, Response<Bean> response) {
        }

        @Override
        public void onFailure(Call<Bean> call, Throwable t) {
            view.onNetworkError();
        }
    };

    public HomePresenter(HomeContract.IHomeView view) {
        this.view = view;
        // All requests go through this one service from ServiceGenerator.
        this.apiService = ServiceGenerator.getApiService();
        // Registration comes last, after both fields are set, so the view can call any presenter
        // method at once.
        view.setPresenter(this);
    }

    /**
     * A logged-out user ("0" or empty) is counted by the device imei.
     */
    private String userOrImei(String userId) {
        // TextUtils.isEmpty also catches null. For example, null, "" and "0" all become
        // GlobalParams.imei, while "42" stays "42".
        return TextUtils.isEmpty(userId) || "0".equals(userId) ? GlobalParams.imei : userId;
    }

    @Override
    public void getHomeData(String userId, String pageSize, String listType, String lastFeedId) {
        // Loading is hidden again in both callback paths, success and failure, so it cannot stay
        // on screen.
        view.showLoading();
        // The device imei is sent together with userId.
        apiService.getHomeData(userId, pageSize, GlobalParams.imei, listType, lastFeedId).enqueue(new Callback<Bean<List<FeedListBean>>>() {
            @Override
            public void onResponse(Call<Bean<List<FeedListBean>>> call, Response<Bean<List<FeedListBean>>> response) {
                view.hideLoading();
                // Success needs an HTTP 2xx status, a body and code 1; anything else, including a
                // body with another code, is a refresh error. The data handed on may still be
                // null.
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 1) {
                    view.onFeedsLoaded(response.body().getData());
                } else {
                    view.onRefreshError();
                }
            }

            @Override
            public void onFailure(Call<Bean<List<FeedListBean>>> call, Throwable t) {
                view.hideLoading();
                view.onRefreshError();
            }
        });
    }

    /**
     * An answer without data counts as "follows nobody and nothing to recommend".
     */
    @Override
    public void getFollowUsers(String userId, String page) {
        apiService.following(userId, page).enqueue(new Callback<Bean<FollowUserList>>() {
            @Override
            public void onResponse(Call<Bean<FollowUserList>> call, Response<Bean<FollowUserList>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 1) {
                    if (response.body().getData() != null) {
                        view.onFollowUsers(response.body().getData());
                    } else {
                        view.onRecommendEmpty();
                    }
                } else {
                    // Errors are reported the same way as in the feed load, but no loading state
                    // is shown for this request.
                    view.onRefreshError();
                }
            }

            @Override
            public void onFailure(Call<Bean<FollowUserList>> call, Throwable t) {
                view.onRefreshError();
            }
        });
    }

    @Override
    public void loadRecommend(String userId, String source) {
        apiService.recommendUsers(userId, source).enqueue(new Callback<Bean<GuideBean>>() {
            @Override
            public void onResponse(Call<Bean<GuideBean>> call, Response<Bean<GuideBean>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 1) {
                    // A code-1 answer hands its data on as is, even when the data is null.
                    view.showRecommend(response.body().getData());
                } else {
                    // A bad answer or a failed send only hides the bar; no error reaches the user.
                    view.hideRecommendBar();
                }
            }

            @Override
            public void onFailure(Call<Bean<GuideBean>> call, Throwable t) {
                view.hideRecommendBar();
            }
        });
    }

    @Override
    public void followUser(String uid) {
        // The answer is never read: any HTTP reply is silent, and only a transport failure calls
        // onNetworkError.
        apiService.attention(uid).enqueue(followResult);
    }

    @Override
    public void unfollowUser(String uid) {
        apiService.cancelAttention(uid).enqueue(followResult);
    }

    @Override
    public void praiseFeed(String feedId, String userId) {
        // userOrImei resolves the user id, so likes from a logged-out user go under the imei. The
        // current network type is sent as well.
        apiService.praiseFeed(feedId, GlobalParams.networkType, userOrImei(userId)).enqueue(ignoredResult);
    }

    /**
     * Category 4 rows are chain posts, liked through the chain endpoint.
     */
    @Override
    public void praiseAdFeed(String feedId) {
        apiService.chainsLike(feedId).enqueue(ignoredResult);
    }

    @Override
    public void likeFeed(String feedId) {
        // Sends the same request as praiseFeed, with the user taken from Preferences; a logged-out
        // id such as "0" still falls back to the imei.
        praiseFeed(feedId, Preferences.getUserId());
    }

    @Override
    public void cancelLikeFeed(String feedId) {
        // The user id and the imei are both sent as they are; userOrImei is not applied here.
        apiService.cancelFeedPraise(feedId, Preferences.getUserId(), GlobalParams.imei).enqueue(ignoredResult);
    }

    @Override
    public void dislikeFeed(String feedId, String userId, String imei) {
        // The request is keyed by the imei passed in, together with the feed id.
        apiService.uninterest(imei, feedId).enqueue(ignoredResult);
    }

    @Override
    public void dislikeAdFeed(String feedId) {
        // Uses the same endpoint as dislikeFeed, with the device's own imei.
        apiService.uninterest(GlobalParams.imei, feedId).enqueue(ignoredResult);
    }

    @Override
    public void praiseComment(String feedId, String commentId) {
        apiService.likeComment(feedId, commentId).enqueue(ignoredResult);
    }

    @Override
    public void cancelPraiseComment(String feedId, String commentId) {
        apiService.likeCancelComment(feedId, commentId).enqueue(ignoredResult);
    }

    @Override
    public void reportFeed(String feedId) {
        // Sends the logged-in user and the imei along with two fixed extra arguments.
        apiService.report(feedId, Preferences.getUserId(), GlobalParams.imei, "1", "").enqueue(ignoredResult);
    }

    @Override
    public void blockUser(String uid) {
        // Blocking shares followResult, so only a failed send reaches the view.
        apiService.blockUser(uid).enqueue(followResult);
    }
}
