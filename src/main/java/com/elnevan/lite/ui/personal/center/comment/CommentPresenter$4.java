package com.elnevan.lite.ui.personal.center.comment;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

class CommentPresenter$4 implements OnLoadListener {
    /**
     * Must be set before a callback arrives, because onSuccess dereferences it.
     */
    CommentPresenter presenter;
    @Override
    public void onSuccess(Bean data) {
        // Only code 1 asks the view to refresh; failures are ignored.
        if (data != null && data.getCode() == 1) {
            presenter.view.onRefresh();
        }
    }

    @Override
    public void onFailure(Throwable t, int errorCode) {

    }
}
