/*
 * Defines the MVP contract for the settings screen: the Activity implements ISettingView and
 * receives results, and the presenter implements ISettingPresenter and is handed to the view
 * through setPresenter.
 */
package com.elnevan.lite.ui.personal;

import android.content.Context;

import com.elnevan.lite.bean.VersionBean;

public interface SettingContract {

    interface ISettingPresenter{
        void checkVersion();//版本检测
        void calculateCacheSize(Context context);//计算缓存大小
        void clearCache(Context context);//清除缓存
    }

    interface ISettingView{
        void showLoading();//正在加载框显示
        void hideLoading();//正在加载框隐藏
        void setCacheSize(String cacheSize);//设置缓存大小
        void showVersionInfo(VersionBean versionBean);//显示版本信息
        void setPresenter(SettingContract.ISettingPresenter presenter);//绑定Presenter
    }
}
