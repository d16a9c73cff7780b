/*
 * Subclasses the support AppBarLayout so that CoordinatorLayout takes this view's behaviour from
 * getBehavior, and adds a listener type that receives this subclass. Each listener added is
 * wrapped in an anonymous support listener that forwards the offset with this view in place of the
 * base type.
 */
package com.elnevan.lite.widget.design.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

/**
 * The design library's AppBarLayout with a HeaderBehavior, whose offset listeners receive this
 * type.
 */
public class AppBarLayout extends android.support.design.widget.AppBarLayout implements CoordinatorLayout.AttachedBehavior {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnOffsetChangedListener(final OnOffsetChangedListener listener) {
        // Each call registers a new wrapper, so adding the same listener twice makes it hear every
        // change twice.
        addOnOffsetChangedListener(new android.support.design.widget.AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(android.support.design.widget.AppBarLayout appBarLayout, int verticalOffset) {
                listener.onOffsetChanged(AppBarLayout.this, verticalOffset);
            }
        });
    }

    @NonNull
    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        // Returns a new HeaderBehavior on each call, so dragging is governed by that behaviour's
        // visible height.
        return new HeaderBehavior();
    }
}
