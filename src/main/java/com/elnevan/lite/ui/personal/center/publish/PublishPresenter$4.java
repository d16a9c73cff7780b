package com.elnevan.lite.ui.personal.center.publish;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

/**
 * Success only reads the code of a non-null bean. Errors are ignored.
 */
class PublishPresenter$4 implements OnLoadListener {
    @Override
    public void onSuccess(Bean bean) {
        if (bean != null) {
            bean.getCode();
        }
    }

    @Override
    public void onFailure(Throwable throwable, int code) {

    }
}
