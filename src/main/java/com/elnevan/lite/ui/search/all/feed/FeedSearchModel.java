/*
 * Sends feed-related requests (feed search, play records, feed likes, comment likes and chain
 * likes) through the apiService inherited from BaseModel. Each public method enqueues one
 * asynchronous Retrofit call and reports the outcome later to an OnLoadListener instead of
 * returning it. The methods judge success differently. Some accept any successful HTTP response
 * with a body, others also require the Bean code to equal 1, and the search method repackages the
 * feed list into a new Bean. Failures are reported with the fixed reason 600, sometimes with the
 * Throwable and sometimes with null.
 */
package com.elnevan.lite.ui.search.all.feed;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.SearchFeedBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.elnevan.lite.bean.TopicDetailBean;

public class FeedSearchModel implements BaseModel {

    /**
     * The request carries the stored user id when Preferences reports a login, and otherwise
     * GlobalParams.imei, so logged-out plays send the device value instead.
     */
    public void playFeedVideo(final String feedId, final OnLoadListener listener) {
        apiService.playVideo(feedId, Preferences.isLogin() ? Preferences.getUserId() : GlobalParams.imei).
                enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        // A non-2xx response or an empty body reaches neither callback, so the
                        // listener hears nothing in that case.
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
     * The userId falls back to GlobalParams.imei when StringUtils.isEmpty reports it empty or it
     * equals "0". For example, "0" sends the imei while "42" sends "42". The network type from
     * GlobalParams goes along with it.
     */
    public void praiseFeed(String feedId, String userId, final OnLoadListener listener) {
        apiService.praiseFeed(feedId, GlobalParams.networkType, StringUtils.isEmpty(userId)
                || "0".equals(userId) ? GlobalParams.imei : userId).enqueue(new Callback<Bean>() {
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
     * Unlike praiseFeed, this passes userId through unchanged and reports success only when the
     * Bean code is 1. Any other code, or a failed HTTP response, produces no callback at all.
     */
    public void cancelFeedPraise(String feedId, String userId, String step, final OnLoadListener listener) {
        apiService.cancelFeedPraise(feedId, userId, step).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    if (response.body().getCode() == 1) {
                        listener.onSuccess(response.body());
                    }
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

    public void likeComment(String ommentId, String userId, final OnLoadListener listener) {
        apiService.likeComment(ommentId, userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Every response that is not a successful body with code 1 goes to onFailure with
                // a null Throwable, so the listener cannot tell a server rejection from a
                // transport error.
                if (listener != null && response.body() != null && response.isSuccessful()
                        && response.body().getCode() == 1) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(null, 600);
                }

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    // The transport error is dropped here and null is passed, unlike the
                    // feed-level methods, which pass t on.
                    listener.onFailure(null, 600);
                }
            }
        });
    }

    /**
     * This follows the same success and failure rules as likeComment, applied to the comment-like
     * cancel endpoint.
     */
    public void cancelCommentLike(String ommentId, String userId, final OnLoadListener listener) {
        apiService.likeCancelComment(ommentId, userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful()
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
     * Key and page go straight to the search endpoint. Page is a string, and FeedSearchPresenter
     * treats "0" as the first page.
     */
    public void searchFeeds(String key, String page, final OnLoadListener listener) {
        apiService.getFeedSearch(key, page).enqueue(new Callback<Bean<SearchFeedBean>>() {
            @Override
            public void onResponse(Call<Bean<SearchFeedBean>> call, Response<Bean<SearchFeedBean>> response) {
                if (listener != null && response.body() != null && response.isSuccessful()
                        && response.body().getCode() == 1) {
                    // The feed list is moved into a new raw Bean's data, so the listener gets only
                    // the list and loses the response's code and the other SearchFeedBean fields.
                    if (response.body().getData() != null) {
                        Bean bean = new Bean<>();
                        bean.setData(response.body().getData().getFeeds());
                        listener.onSuccess(bean);
                    } else if (listener != null) {
                        listener.onFailure(null, 600);
                    }
                } else if (listener != null) {
                    listener.onFailure(null, 600);
                }

            }

            @Override
            public void onFailure(Call<Bean<SearchFeedBean>> call, Throwable t) {
                if (listener != null) {
                    // Only transport errors hand the Throwable on; the rejections above pass null.
                    listener.onFailure(t, 600);
                }
            }
        });
    }

    public void likeChains(String cascadeId, final OnLoadListener listener) {
        apiService.chainsLike(cascadeId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });
    }

    public void cancelChainsLike(String cascadeId, final OnLoadListener listener) {
        apiService.chainsLikecancel(cascadeId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });
    }

    /**
     * This callback is for topic-detail responses, and its listener is supplied by assigning the
     * field rather than through a constructor. While listener is null, both methods do nothing.
     */
    static class TopicDetailCallback implements Callback<Bean<TopicDetailBean>> {

        /**
         * The field is package-private and mutable, and the callback forwards to whichever
         * listener is assigned when the response arrives.
         */
        OnLoadListener listener;


        @Override
        public void onResponse(Call<Bean<TopicDetailBean>> call, Response<Bean<TopicDetailBean>> response) {
            // As with playFeedVideo, a non-2xx response or a missing body produces no callback.
            if (listener != null && response.body() != null && response.isSuccessful()) {
                listener.onSuccess(response.body());
            }
        }

        @Override
        public void onFailure(Call<Bean<TopicDetailBean>> call, Throwable t) {
            if (listener != null) {
                listener.onFailure(t, 600);
            }
        }
    }
}
