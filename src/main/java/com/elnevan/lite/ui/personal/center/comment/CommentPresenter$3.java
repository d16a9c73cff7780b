package com.elnevan.lite.ui.personal.center.comment;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

class CommentPresenter$3 implements OnLoadListener {
    @Override
    public void onSuccess(Bean data) {
        if (data != null) {
            data.getCode();
        }
    }

    @Override
    public void onFailure(Throwable t, int errorCode) {

    }
}
