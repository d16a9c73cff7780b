package com.elnevan.lite.network;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.InitInfo;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The backend's endpoints. Reads are GET with query parameters, actions are form-encoded POSTs;
 * every answer is a {@link Bean} envelope.
 */
public interface APIService {
    @GET("init")
    Call<Bean<InitInfo>> init();
}
