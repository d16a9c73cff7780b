/*
 * Connects a CloseCover to its inflated view: the constructor finds the required iv_close view,
 * stores it as an ImageView in mCloseIcon and sends its clicks through a debouncing listener to
 * onViewClick. unbind() reverses this exactly once, with the nulled target marking that it already
 * ran.
 */
package com.elnevan.lite.video.playvideo.cover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.lite.R;

public class CloseCover_ViewBinding implements Unbinder {

    private CloseCover target;

    private View closeIconView;

    @UiThread
    public CloseCover_ViewBinding(final CloseCover target, View source) {
        this.target = target;

        // Throws if the layout lacks iv_close; the text names the field and method only for that
        // error message.
        View view = Utils.findRequiredView(source, R.id.iv_close, "field 'mCloseIcon' and method 'onViewClick'");
        target.mCloseIcon = Utils.castView(view, R.id.iv_close, "field 'mCloseIcon'", ImageView.class);
        // Kept here because unbind() needs the raw view to detach the listener after mCloseIcon is
        // cleared.
        closeIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CloseCover target = this.target;
        // A second unbind lands here, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mCloseIcon = null;

        // Removing the listener drops the anonymous class's reference to the cover.
        closeIconView.setOnClickListener(null);
        closeIconView = null;
    }
}
