package com.elnevan.lite.ui.base;

import java.lang.ref.WeakReference;

/**
 * A presenter of the MVP screens: it holds its view weakly while the screen lives.
 */
public class BasePresenter<V> {
    private WeakReference<V> viewRef;

    /** Called by the base screens when they create the presenter. */
    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    /** Called by the base screens when they are destroyed. */
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewDetached() {
        return getView() == null;
    }
}
