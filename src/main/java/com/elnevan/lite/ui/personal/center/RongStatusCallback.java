/*
 * Retrofit callback for a Bean<RongStatusBean> request. It follows the same rules as
 * PersonalCenterModel: a 2xx response with a body goes to listener.onSuccess, and a transport
 * failure goes to listener.onFailure with error type 600.
 */
package com.elnevan.lite.ui.personal.center;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.RongStatusBean;
import com.elnevan.lite.impl.OnLoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RongStatusCallback implements Callback<Bean<RongStatusBean>> {
    
    /**
     * Package-private and set by whoever creates the callback. While it is null, both responses
     * and failures are dropped.
     */
    OnLoadListener listener;
    
    @Override
    public void onResponse(Call<Bean<RongStatusBean>> call, Response<Bean<RongStatusBean>> response) {
        if (listener != null && response.body() != null && response.isSuccessful()) {
            listener.onSuccess(response.body());
        }
    }
    
    @Override
    public void onFailure(Call<Bean<RongStatusBean>> call, Throwable t) {
        if (listener != null) {
            listener.onFailure(t, 600);
        }
    }
    
}
