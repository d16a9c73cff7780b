/*
 * Requests the latest version info from the API asynchronously and reports the outcome through an
 * OnLoadListener.
 */
package com.elnevan.lite.ui.personal;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.VersionBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置界面 Model层，通过Listener回调返回请求结果
 */

public class SettingModel implements BaseModel {
    /**
     * 更新版本方法
     * @param listener 监听者
     */
    public void updateVersion(final OnLoadListener listener){
        // enqueue runs the request in the background; with Retrofit on Android the callbacks are
        // delivered on the main thread by default.
        apiService.versionupgrade().enqueue(new Callback<Bean<VersionBean>>() {
            @Override
            public void onResponse(Call<Bean<VersionBean>> call, Response<Bean<VersionBean>> response) {
                // Success requires an HTTP success, a non-null body and an app-level code of 1.
                // Any other response, like a network failure, reports onFailure with a null
                // throwable and code 600.
                if(listener!=null && response.body()!=null && response.isSuccessful() && response.body().getCode()==1){
                    listener.onSuccess(response.body());
                }else{
                    if(listener!=null){
                        listener.onFailure(null,600);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<VersionBean>> call, Throwable t) {
                if(listener!=null) listener.onFailure(null,600);
            }
        });
    }
}
