/*
 * Wraps each collection-screen endpoint of the shared apiService in a Retrofit enqueue call and
 * turns the asynchronous reply into OnLoadListener callbacks. The methods share no state beyond
 * apiService and the global device, network and login values they read. How results are filtered
 * differs per call: the publish list reports a failure for an error status or null body, praise
 * and cancelPraise pass on only successes, the comment like calls also demand a body code of 1,
 * and playVideo and the two chains calls ignore the outcome.
 */
package com.elnevan.lite.ui.personal.center.collection;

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
 * Model for the collection screen. Each method sends an asynchronous request through the shared
 * apiService and reports back only through the given listener, which may be null.
 */
public class CollectionModel implements BaseModel {

    /**
     * Loads one page of a user's publish/praise list. onSuccess fires only for a successful HTTP
     * status with a non-null body. The body's own code is not checked here, so the listener must
     * inspect it. A failed status or a null body calls onFailure(null, 600).
     */
    public void loadPublishAndPraise(String userId, String pageSize, String page, String type, final OnLoadListener
            listener) {

        // enqueue returns at once and the callback runs later, by default on the Android main
        // thread, so the listener may safely touch views.
        apiService.getPublishAndPraise(userId, pageSize, page, type).enqueue(new Callback<Bean<PublishBean>>() {
            @Override
            public void onResponse(Call<Bean<PublishBean>> call, Response<Bean<PublishBean>> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    // A null Throwable here marks an error status or empty body, while the
                    // transport-failure path below passes the real Throwable; both use code 600,
                    // so listeners tell the two cases apart only by t.
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<PublishBean>> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(t, 600);
                }
            }
        });
    }

    /**
     * Sends a praise for contentId together with the current network type. Only a successful
     * status with a body reaches the listener; an error status or a null body calls neither
     * listener method, so a caller waiting for onFailure gets nothing in that case. A transport
     * failure calls onFailure with the Throwable and code 600.
     */
    public void praise(String contentId, String userId, final OnLoadListener listener) {

        // no user id given: fall back to the global default
        if (StringUtils.isEmpty(userId) || "0".equals(userId)) {
            userId = GlobalParams.imei;
        }
        apiService.praiseFeed(contentId, GlobalParams.networkType, userId).enqueue(new Callback<Bean>() {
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
     * Withdraws a praise. userId goes through as given, with none of the empty or "0" fallback
     * that praise applies. Results are filtered the same way as in praise: only success with a
     * body, or a transport failure, reaches the listener.
     */
    public void cancelPraise(String id, String objType, String userId, final OnLoadListener listener) {

        apiService.cancelFeedPraise(id, objType, userId).enqueue(new Callback<Bean>() {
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
     * Reports a play of contentId and ignores the outcome. The token starts as the device id and
     * is replaced by the stored login token only when Preferences holds user info, so a logged-out
     * user is identified by the device id.
     */
    public void playVideo(String contentId) {

        String token = GlobalParams.imei;
        if (Preferences.getUserInfo() != null) {
            token = Preferences.getToken();
        }
        apiService.playVideo(contentId, token).enqueue(new Callback<Bean>() {
            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }
        });
    }

    /**
     * Stricter than praise: success also needs the body's code to be 1. Any other code, an error
     * status or a null body calls onFailure(null, 600). A transport failure passes null instead of
     * the Throwable, so every failure looks the same to the listener.
     */
    void likeComment(String commentId, String type, final OnLoadListener listener) {
        apiService.likeComment(commentId, type).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode
                        () == 1) {
                    listener.onSuccess(response.body());
                } else {
                    if (listener != null) {
                        listener.onFailure(null, 600);
                    }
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
     * Applies the same success and failure rules as likeComment, but against the likeCancelComment
     * endpoint.
     */
    void cancelLikeComment(String commentId, String type, final OnLoadListener listener) {
        apiService.likeCancelComment(commentId, type).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode
                        () == 1) {
                    listener.onSuccess(response.body());
                } else {
                    if (listener != null) {
                        listener.onFailure(null, 600);
                    }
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
     * Sends a like for a chains post. Both callbacks are empty, so the listener passed in never
     * hears about the result, whether the call succeeds or fails.
     */
    public void chainsLike(String id, final OnLoadListener listener) {

        apiService.chainsLike(id).enqueue(new Callback<Bean>() {
            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }
        });
    }

    /**
     * Takes back the like of a chains post; like chainsLike, the outcome is ignored.
     */
    public void chainsLikeCancel(String id) {
        apiService.chainsLikecancel(id).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }
}
