package com.elnevan.lite.ui.base;

public abstract class BaseVideoFragment extends BaseFragment {

    @Override
    public void onPause() {
        super.onPause();
        // Every pause stops the video after the base fragment's own handling.
        onVideoStop();
    }

    public abstract void onVideoRelease();

    public abstract void onVideoStart();

    public abstract void onVideoStop();
}
