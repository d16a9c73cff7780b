package com.elnevan.lite.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnevan.lite.event.BaseEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The base of the app's fragments: it receives the EventBus events in handleEvent and calls
 * onLazyLoad once the view exists, or with useLazyLoad only once the fragment is first shown.
 */
public abstract class BaseFragment extends Fragment {
    private boolean viewReady;
    private boolean loaded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public boolean isRegisterEventBus() {
        return true;
    }

    /** Receives the app's events while the fragment lives. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void handleEvent(BaseEvent event) {
    }

    /** Whether onLazyLoad waits until the fragment is first shown. */
    public boolean useLazyLoad() {
        return false;
    }

    /** Loads the fragment's data, once per view. */
    public void onLazyLoad() {
    }

    /** Runs when the fragment stops being shown. */
    public void onFragmentHide() {
    }

    /** Runs as the fragment is destroyed. */
    public void onFragmentDestroy() {
    }

    /** Whether the fragment takes the back key for itself. */
    public boolean interceptBackPress() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryLazyLoad();
        } else if (viewReady) {
            onFragmentHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHide();
        } else {
            tryLazyLoad();
        }
    }

    private void tryLazyLoad() {
        if (viewReady && !loaded && (!useLazyLoad() || (getUserVisibleHint() && !isHidden()))) {
            loaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
        loaded = false;
    }

    @Override
    public void onDestroy() {
        onFragmentDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
