// Stand-in for the Baidu ad SDK's splash listener, with the names the app overrides.
package com.baidu.mobads;

public interface SplashLpCloseListener {
    /** The ad was closed. */
    void b();

    /** The ad failed to show. */
    void a(String message);
}
