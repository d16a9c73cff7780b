/*
 * Tells the presenter's topic view to finish loading when a load result is non-null with code 1.
 * Other codes and failures do nothing.
 */
package com.elnevan.lite.ui.home.fragment.topic;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

/**
 * @describe 首页Fragment中结束加载Loading控件接口监听
 */

class FinishListener implements OnLoadListener {

    TopicPresenter presenter;

    @Override
    public void onSuccess(Bean result) {
        if (result == null || result.getCode() != 1) {
            return;
        }
        presenter.topicView.finishLoading();
    }

    @Override
    public void onFailure(Throwable t, int code) {

    }
}
