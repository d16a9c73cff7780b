package com.elnevan.lite.ui.base;

/**
 * A fragment that loads its data only when it is first shown, e.g. a tab of a pager.
 */
public abstract class BaseLazyFragment extends BaseFragment {
    @Override
    public boolean useLazyLoad() {
        return true;
    }
}
