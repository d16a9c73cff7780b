/*
 * Builds one shared APIService on the first request and returns that same instance on every later
 * call. An OkHttp interceptor reads the saved token on each request rather than once at build
 * time, so logging in or out takes effect on the next call without a rebuild. Retrofit's callbacks
 * are moved onto the main thread.
 */
package com.elnevan.lite.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.R;
import com.elnevan.lite.utils.Preferences;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit {@link APIService} for the server named by the string resource base_url.
 * Once a user has logged in, every request carries the user's token.
 */
public class ServiceGenerator {
    private static APIService apiService;

    /**
     * Synchronized so that two threads making the first call at once cannot build two clients.
     */
    public static synchronized APIService getApiService() {
        if (apiService == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    // Read on every request; a null or empty token sends the request with no token
                    // header.
                    String token = Preferences.getToken();
                    if (!TextUtils.isEmpty(token)) {
                        request.header("token", token);
                    }
                    return chain.proceed(request.build());
                }
            }).build();
            apiService = new Retrofit.Builder()
                    .baseUrl(KuPiApplication.getInstance().getString(R.string.base_url))
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Each enqueue callback is posted to the main looper, so listeners may
                            // touch views; a new Handler per callback still feeds that same queue.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(APIService.class);
        }
        return apiService;
    }
}
