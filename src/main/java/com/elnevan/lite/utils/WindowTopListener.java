/*
 * Records the RecyclerView's on-screen top as gifUtils.windowTop after layout, then unregisters
 * itself so this runs only once.
 */
package com.elnevan.lite.utils;

import android.view.ViewTreeObserver;

class WindowTopListener implements ViewTreeObserver.OnGlobalLayoutListener {

    FeedGifUtils gifUtils;

    @Override
    public void onGlobalLayout() {
        int[] location = new int[2];
        gifUtils.recyclerView.getLocationOnScreen(location);
        gifUtils.windowTop = location[1];
        gifUtils.recyclerView.getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);
    }

}
