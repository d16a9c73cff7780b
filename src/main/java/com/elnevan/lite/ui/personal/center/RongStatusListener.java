/*
 * Passes a code 1 RongStatusBean result to the presenter's view through its package-private field.
 * Other codes, and failures, change nothing.
 */
package com.elnevan.lite.ui.personal.center;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.RongStatusBean;
import com.elnevan.lite.impl.OnLoadListener;

class RongStatusListener implements OnLoadListener {
    
    /**
     * Must be set before a code 1 result arrives, or onSuccess throws NullPointerException.
     */
    PersonalCenterPresenter presenter;
    
    @Override
    public void onSuccess(Bean bean) {
        if (bean != null && bean.getCode() == 1) {
            presenter.view.showRongStatus((RongStatusBean)bean.getData());
        }
    }

    @Override
    public void onFailure(Throwable throwable, int errorType) {
    }
}
