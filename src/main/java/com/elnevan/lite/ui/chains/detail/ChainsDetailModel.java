/*
 * Sends the chain list, publish, like and unlike requests through Retrofit's asynchronous enqueue
 * and reports each result to an OnLoadListener. All four methods follow one rule. Success needs a
 * non-null listener, a body, an HTTP success and a body code of 1. Every other response and any
 * transport failure calls onFailure(null, 600) when a listener exists. The apiService instance is
 * reached through BaseModel, the only supertype here.
 */
package com.elnevan.lite.ui.chains.detail;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.ChainsBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChainsDetailModel implements BaseModel {
    /**
     * feedId and page go to apiService.chains unchanged; page is the string form of the activity's
     * counter.
     */
    void requestChains(String feedId, String page, final OnLoadListener l) {
        Call<Bean<ChainsBean>> call = apiService.chains(feedId, page);
        call.enqueue(new Callback<Bean<ChainsBean>>() {
            @Override
            public void onResponse(Call<Bean<ChainsBean>> call, Response<Bean<ChainsBean>> response) {
                // body() is tested for null before getCode() is read; with a null listener nothing
                // is reported, even on success.
                if (l != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    l.onSuccess(response.body());
                }else {
                    if (l != null) {
                        // A rejected response takes the same failure path as a network error, so
                        // the caller cannot tell them apart.
                        l.onFailure(null, 600);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<ChainsBean>> call, Throwable t) {
                if (l != null) {
                    // A transport error drops the Throwable and reports status 600, the same as a
                    // rejected response.
                    l.onFailure(null, 600);
                }
            }
        });
    }

    void requestAddChain(String id, String content, String title, final OnLoadListener l) {
        // The reply parses into a single ChainsBean.ChainsInfo, which the presenter hands to
        // onChainPublished.
        Call<Bean<ChainsBean.ChainsInfo>> call = apiService.chainsAdd(id, content, title);
        call.enqueue(new Callback<Bean<ChainsBean.ChainsInfo>>() {
            @Override
            public void onResponse(Call<Bean<ChainsBean.ChainsInfo>> call, Response<Bean<ChainsBean.ChainsInfo>> response) {
                if (l != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    l.onSuccess(response.body());
                }else {
                    if (l != null) {
                        l.onFailure(null, 600);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<ChainsBean.ChainsInfo>> call, Throwable t) {
                if (l != null) {
                    l.onFailure(null, 600);
                }
            }
        });
    }

    void requestLike(String id, final OnLoadListener l) {
        // Like and unlike match except for the API call, chainsLike here and chainsLikecancel
        // below; both parse into a raw Bean.
        Call<Bean> call = apiService.chainsLike(id);
        call.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (l != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    l.onSuccess(response.body());
                }else {
                    if (l != null) {
                        l.onFailure(null, 600);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (l != null) {
                    l.onFailure(null, 600);
                }
            }
        });
    }

    void requestUnlike(String id, final OnLoadListener l) {
        Call<Bean> call = apiService.chainsLikecancel(id);
        call.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (l != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    l.onSuccess(response.body());
                }else {
                    if (l != null) {
                        l.onFailure(null, 600);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (l != null) {
                    l.onFailure(null, 600);
                }
            }
        });
    }
}
