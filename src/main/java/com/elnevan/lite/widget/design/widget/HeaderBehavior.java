package com.elnevan.lite.widget.design.widget;

import android.support.annotation.NonNull;

/**
 * The behaviour of the AppBarLayout: it is told how much of the header shows, and lets the
 * header be dragged by touch only while some of it shows.
 */
public class HeaderBehavior extends android.support.design.widget.AppBarLayout.Behavior {
    private int visibleHeight = -1;

    public HeaderBehavior() {
        setDragCallback(new DragCallback() {
            @Override
            public boolean canDrag(@NonNull android.support.design.widget.AppBarLayout appBarLayout) {
                return visibleHeight != 0;
            }
        });
    }

    /** The height of the header that shows, in pixels. */
    public void setVisibleHeight(int visibleHeight) {
        this.visibleHeight = visibleHeight;
    }
}
