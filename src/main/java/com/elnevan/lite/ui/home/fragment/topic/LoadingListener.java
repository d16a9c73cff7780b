/*
 * Tells the presenter's topic view to start loading when a load result is non-null with code 1.
 * Other codes and failures do nothing.
 */
package com.elnevan.lite.ui.home.fragment.topic;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

/**
 * @describe 首页Fragment中开启加载Loading控件接口监听
 */

class LoadingListener implements OnLoadListener {

    TopicPresenter presenter;

    @Override
    public void onSuccess(Bean result) {
        if (result == null || result.getCode() != 1) {
            return;
        }
        presenter.topicView.startLoading();
    }

    @Override
    public void onFailure(Throwable t, int code) {

    }
}
