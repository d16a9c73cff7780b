/*
 * Wraps the topic detail network calls: each method enqueues an asynchronous Retrofit call on
 * apiService, inherited through BaseModel, and relays the result to an OnLoadListener that may be
 * null. Two reporting styles exist. loadTopicDetail, collectTopic, cancelCollection, playVideo and
 * praiseFeed forward the body only when the HTTP response succeeded and has a body, and pass the
 * throwable with 600 on a network failure. likeComment, likeCancelComment and uninterest also
 * require body code 1 and turn every other outcome into onFailure(null, 600). Some methods first
 * pick an identifier from GlobalParams or Preferences.
 */
package com.elnevan.lite.ui.topicdetail;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TopicDetailBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 话题详情模块 Model
 */

public class TopicDetailModel implements BaseModel {

    /**
     * page goes to the API last, after the device IMEI, so the argument order differs from this
     * method's; the presenter passes its direction value as page. The listener receives the whole
     * Bean wrapper and does its own code check.
     */
    public void loadTopicDetail(String uid, String page, String isNew, String type,
                                final OnLoadListener listener) {
        // enqueue returns at once; the callbacks run later on Retrofit's callback executor, which
        // on Android is the main thread.
        apiService.getTopicDetail(uid, isNew, type, GlobalParams.imei, page)
                .enqueue(new Callback<Bean<TopicDetailBean>>() {
                    @Override
                    public void onResponse(Call<Bean<TopicDetailBean>> call, Response<Bean<TopicDetailBean>> response) {
                        // In Retrofit an error status leaves body() null, so such responses end
                        // here without calling either listener method.
                        if (listener != null && response.body() != null
                                && response.isSuccessful()) {
                            listener.onSuccess(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<Bean<TopicDetailBean>> call, Throwable t) {
                        if (listener != null) {
                            // Every method here that reports a failure passes the same 600, so the
                            // code does not tell which request failed.
                            listener.onFailure(t, 600);
                        }
                    }
                });
    }

    /**
     * Sends only the topic id; reporting matches loadTopicDetail, with no check of the body code.
     * cancelCollection behaves the same way.
     */
    public void collectTopic(String pid, final OnLoadListener listener) {
        apiService.collectTopic(pid)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        if (listener != null && response.body() != null
                                && response.isSuccessful()) {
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
     * The caller is identified by user id when Preferences reports a login, otherwise by the
     * device IMEI; for example, a logged-out user sends GlobalParams.imei.
     */
    public void playVideo(String fid, final OnLoadListener listener) {
        String imei = GlobalParams.imei;
        if (Preferences.isLogin()) {
            imei = Preferences.getUserId();
        }
        apiService.playVideo(fid, imei)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        if (listener != null && response.body() != null
                                && response.isSuccessful()) {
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
     * isOrigin doubles as the user identifier. An empty value or "0" is replaced with the IMEI,
     * and any other value, such as "42", is sent as is, together with the current network type.
     */
    public void praiseFeed(String pid, String isOrigin, final OnLoadListener listener) {
        String userId = isOrigin;
        if (StringUtils.isEmpty(isOrigin) || "0".equals(isOrigin)) {
            userId = GlobalParams.imei;
        }
        apiService.praiseFeed(pid, GlobalParams.networkType, userId)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        if (listener != null && response.body() != null
                                && response.isSuccessful()) {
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
     * Arguments reach the API in the same order, so the presenter's target arrives as did and its
     * praiseId as isOrigin. Unlike praiseFeed, success also needs body code 1, and any other code
     * reaches neither listener method.
     */
    public void cancelFeedPraise(String pid, String did, String isOrigin, final OnLoadListener listener) {
        apiService.cancelFeedPraise(pid, did, isOrigin)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        // getCode() is read only after the null-body check, so an error response
                        // cannot throw here.
                        if (listener != null && response.body() != null
                                && response.isSuccessful()
                                && response.body().getCode() == 1) {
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

    public void cancelCollection(String pid, final OnLoadListener listener) {
        apiService.cancelCollection(pid)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        if (listener != null && response.body() != null
                                && response.isSuccessful()) {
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
     * Every outcome reaches the listener. Success requires body code 1. Other codes, a missing
     * body, a failed response and network errors all call onFailure with a null throwable and
     * 600, so the cause is not passed on.
     */
    public void likeComment(String comid, String isorigin, final OnLoadListener listener) {
        apiService.likeComment(comid, isorigin)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        if (listener != null && response.body() != null
                                && response.isSuccessful()
                                && response.body().getCode() == 1) {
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
     * Reports outcomes the same way as likeComment: success only with code 1, and
     * onFailure(null, 600) otherwise.
     */
    public void likeCancelComment(String comid, String isorigin, final OnLoadListener listener) {
        apiService.likeCancelComment(comid, isorigin)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        if (listener != null && response.body() != null
                                && response.isSuccessful()
                                && response.body().getCode() == 1) {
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
     * Reports like likeComment. The request carries GlobalParams.imei first and then the feed id,
     * whatever the login state.
     */
    public void uninterest(String fid, final OnLoadListener listener) {
        apiService.uninterest(GlobalParams.imei, fid)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        if (listener != null && response.body() != null
                                && response.isSuccessful()
                                && response.body().getCode() == 1) {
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

    public void chainsLike(String fid, final OnLoadListener listener) {
        apiService.chainsLike(fid)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {

                    }

                    @Override
                    public void onFailure(Call<Bean> call, Throwable t) {

                    }
                });
    }

    public void cancelChainsLike(String fid, final OnLoadListener listener) {
        apiService.chainsLikecancel(fid)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {

                    }

                    @Override
                    public void onFailure(Call<Bean> call, Throwable t) {

                    }
                });
    }

}
