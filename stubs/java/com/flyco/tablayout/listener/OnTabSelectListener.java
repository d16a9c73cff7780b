// Stand-in for FlycoTabLayout (not served): told when a tab is tapped; the names are the ones the
// app overrides.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** Another tab was selected. */
    void a(int position);

    /** The selected tab was tapped again. */
    void b(int position);
}
