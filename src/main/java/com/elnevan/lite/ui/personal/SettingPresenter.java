/*
 * Mediates between the settings view and SettingModel. It registers itself with the view when
 * constructed, formats the cache size for display, clears the file cache, and runs the version
 * check while the loading dialog is shown.
 */
package com.elnevan.lite.ui.personal;

import android.content.Context;
import android.text.TextUtils;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.VersionBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.utils.FileCacheUtils;

/**
 * 设置界面 Presenter层（负责处理View（UI界面）和Model层(网络数据)的交互）
 */

public class SettingPresenter implements SettingContract.ISettingPresenter{
    private SettingContract.ISettingView view;
    private SettingModel model;

    public SettingPresenter(SettingContract.ISettingView view) {
        this.view = view;
        model = new SettingModel();
        this.view.setPresenter(this);//绑定Presenter层
    }


    /**
     * 清除缓存
     * @param context 环境
     */
    @Override
    public void clearCache(Context context) {
        FileCacheUtils.clearAllCache(context);
        // Shows a fixed "0M" after clearing instead of measuring the cache again.
        view.setCacheSize("0M");
    }

    /**
     * 检测版本方法
     */
    @Override
    public void checkVersion() {
        view.showLoading();
        // hideLoading is called in both callbacks, so the loading dialog closes whether the
        // request succeeds or fails.
        model.updateVersion(new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                view.hideLoading();
                if(bean!=null && bean.getCode()==1) view.showVersionInfo((VersionBean) bean.getData());
            }

            @Override
            public void onFailure(Throwable t, int errorCode) {
                view.hideLoading();
            }
        });
    }


    /**
     * 计算缓存方法
     * @param context 环境
     */
    @Override
    public void calculateCacheSize(Context context) {
        String size = getCacheSize(context);
        // Normalizes the unit text: "12.5兆字节" becomes "12.5M" and "0K" becomes "0M". A null size
        // from getCacheSize is passed unchanged to setCacheSize.
        if(!TextUtils.isEmpty(size) && size.endsWith("兆字节")){
            size = size.replace("兆字节","M");
        }
        if("0K".equals(size)) size = "0M";
        view.setCacheSize(size);
    }

    /**
     * 计算缓存的文件大小
     * @param context
     * @return 缓存大小，出错时返回null
     */
    public String getCacheSize(Context context) {
        // Any exception while measuring is printed and turned into a null return.
        try {
            return FileCacheUtils.getTotalCacheSize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
