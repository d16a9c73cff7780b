package com.elnevan.lite.utils;

import android.support.annotation.NonNull;

import com.elnevan.lite.impl.DownloadListener;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This Retrofit callback writes the body whatever the HTTP status is. The url and listener fields
 * must be set before the call is enqueued.
 */
final class DownloadUtil$1 implements Callback<ResponseBody> {
    String url;
    DownloadListener listener;

    @Override
    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        DownloadUtil.handleResponse(this.url, response, this.listener);
    }

    @Override
    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        // A transport failure reports one fixed message, and the throwable is not passed on.
        listener.onFail("网络错误～");
    }
}
