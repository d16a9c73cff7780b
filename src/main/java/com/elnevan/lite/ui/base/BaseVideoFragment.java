package com.elnevan.lite.ui.base;

/**
 * A page that shows video in a BaseVideoActivity. The hooks below are called by the host activity
 * or the page itself; each does nothing unless a page overrides it.
 */
public abstract class BaseVideoFragment extends BaseFragment {

    @Override
    public void onPause() {
        super.onPause();
        // Every pause stops the GIF video after the base fragment's own handling.
        stopGifPlay();
    }

    /**
     * The host's player resumed.
     */
    public void resumePlayer() {
    }

    /**
     * The host's player paused.
     */
    public void pausePlayer() {
    }

    /**
     * The host returned to portrait: the page takes its player back from the full-screen container.
     */
    public void handlePortraitEnter() {
    }

    public void onPageVisible() {
    }

    public boolean isDetailPage() {
        return false;
    }

    public void onLoadTypeChanged(String loadType) {
    }

    public boolean isVideoMode() {
        return false;
    }

    public boolean isVideoEnabled() {
        return false;
    }

    public void stopGifPlay() {
    }

    public void autoPlayVideo() {
    }
}
