/*
 * Sends praise, play and comment-like requests over the apiService inherited from BaseModel, and
 * turns each reply into OnLoadListener callbacks. Every method enqueues its Retrofit call and
 * returns at once, so results arrive later in the Callback. Where a failure is reported, it always
 * carries the code 600. playVideo, chainsLike and chainsLikeCancel ignore both the response and
 * the failure. The other methods report to the listener, each with its own rule for which
 * responses count as success.
 */
package com.elnevan.lite.ui.personal.center.Praise;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.PublishBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Model for the praise screen. It wraps the shared apiService calls and passes results to an
 * OnLoadListener, and skips every listener call when the listener is null.
 */
public class PraiseModel implements BaseModel {

    /**
     * 分页请求用户的Feed列表
     * @param userId 用户id
     * @param pageSize 分页数量
     * @param page 分页的页数
     * @param type 要获取的数据类型
     */
    public void loadPublishAndPraise(String userId, String pageSize, String page, String type,  final OnLoadListener listener){
        // Only a successful HTTP response with a non-null body reaches onSuccess. Any other
        // response reaches onFailure with a null Throwable and 600.
        apiService.getPublishAndPraise(userId, pageSize, page, type).enqueue(new Callback<Bean<PublishBean>>() {
            @Override
            public void onResponse(Call<Bean<PublishBean>> call, Response<Bean<PublishBean>> response) {
                if (listener!=null && response.body()!=null && response.isSuccessful()){
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<PublishBean>> call, Throwable t) {
                if (listener!=null){
                    listener.onFailure(t,600);
                }
            }
        });
    }


    /**
     * The user id falls back to GlobalParams.imei when it is empty or "0". For example, a
     * logged-out caller passing "0" sends the imei. The network type is sent as well.
     */
    public void praiseFeed(String feedId, String userId,final OnLoadListener listener) {
        apiService.praiseFeed(feedId, GlobalParams.networkType, StringUtils.isEmpty(userId) || "0".equals(userId) ? GlobalParams.imei : userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // There is no else branch here, so an HTTP error or an empty body produces no
                // listener call at all.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    // Unlike likeComment, a network failure passes the real Throwable through to
                    // the listener.
                    listener.onFailure(t, 600);
                }
            }
        });
    }

    /**
     * The ids are passed through unchanged, with no imei fallback as in praiseFeed. The callbacks
     * follow the same rules as praiseFeed.
     */
    public void cancelFeedPraise(String feedId, String userId,String logindid, final OnLoadListener listener) {
        apiService.cancelFeedPraise(feedId, userId,logindid).enqueue(new Callback<Bean>() {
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

    /**
     * Reports a play of the feed to the server and takes no listener.
     */
    public void playVideo(String feedId) {

        // The imei is used as the id unless Preferences holds user info, in which case the stored
        // user id replaces it.
        String userId = GlobalParams.imei;
        if (Preferences.getUserInfo() != null) {
            userId = Preferences.getUserId();
        }

        apiService.playVideo(feedId, userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });
    }

    /**
     * 文章内容点赞
     */
    public void chainsLike(String feedId, final OnLoadListener listener) {
        // The listener parameter is accepted, but neither callback ever calls it.
        apiService.chainsLike(feedId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });
    }

    /**
     * This method is package-private, so only code in this package can call it.
     */
    void likeComment(String targetId, String commentId, final OnLoadListener listener) {
        apiService.likeComment(targetId, commentId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Besides HTTP success and a body, success needs code == 1. Every other outcome,
                // network failure included, reaches onFailure with a null Throwable and 600.
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }
        });
    }

    /**
     * Calls the likeCancelComment endpoint and uses the same success rule as likeComment: HTTP
     * success, a body and code == 1.
     */
    void cancelLikeComment(String targetId, String commentId, final OnLoadListener listener) {
        apiService.likeCancelComment(targetId, commentId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }
        });
    }

    /**
     * Takes back the like of a chains post; like chainsLike, the outcome is ignored.
     */
    public void chainsLikeCancel(String feedId) {
        apiService.chainsLikecancel(feedId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }
}
