/*
 * Retrofit callback that forwards a user-info response to the OnLoadListener stored in its
 * listener field; while that field is null, results are dropped.
 */
package com.elnevan.lite.ui.personal;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.impl.OnLoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户信息获取回调
 */

class UserInfoCallback implements Callback<Bean<UserInfo>> {
    OnLoadListener listener;

    @Override
    public void onResponse(Call<Bean<UserInfo>> call, Response<Bean<UserInfo>> response) {
        // No app-level code is checked: any HTTP success with a body counts. Other responses pass
        // the HTTP message and status code to the listener, and transport errors use code 600.
        if(listener!=null && response.body()!=null && response.isSuccessful()){
            listener.onSuccess(response.body());
        } else if(listener!=null){
            listener.onFailure(new Exception(response.message()), response.code());
        }
    }

    @Override
    public void onFailure(Call<Bean<UserInfo>> call, Throwable t){
        if(listener!=null) listener.onFailure(t,600);
    }
}
