package com.elnevan.lite.impl;

import com.elnevan.lite.bean.Bean;

/**
 * What a model reports to its presenter: the answer of a request (code 1), or its failure.
 */
public interface OnLoadListener {
    void onSuccess(Bean bean);

    void onFailure(Throwable throwable, int code);
}
