package com.elnevan.lite.ui.personal.center.publish;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

/**
 * Neither outcome reaches a view. Both callbacks return without effect.
 */
class PublishPresenter$3 implements OnLoadListener {
    @Override
    public void onSuccess(Bean bean) {

    }

    @Override
    public void onFailure(Throwable throwable, int code) {

    }
}
