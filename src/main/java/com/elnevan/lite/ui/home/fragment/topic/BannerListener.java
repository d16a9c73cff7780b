/*
 * Passes banner data from a load result to the presenter's topic view, but only for a non-null
 * result with code 1. Failures are ignored.
 */
package com.elnevan.lite.ui.home.fragment.topic;

import com.elnevan.lite.bean.BannerBean;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

/**
 * @describe 首页Fragment中Banner接口监听
 */

class BannerListener implements OnLoadListener {

    /**
     * Must be set before a callback arrives, because onSuccess reads its topicView.
     */
    TopicPresenter presenter;

    @Override
    public void onSuccess(Bean result) {
        if (result == null || result.getCode() != 1) {
            return;
        }
        presenter.topicView.showBanner((BannerBean) result.getData());
    }

    @Override
    public void onFailure(Throwable t, int code) {

    }
}
