// Stand-in for the Tuia ad SDK's listener of in-feed and banner ad views.
package com.lechuan.midunovel.view;

public interface FoxListener {
    void onReceiveAd();

    void onFailedToReceiveAd();

    void onLoadFailed();

    void onCloseClick();

    void onAdClick();

    void onAdExposure();
}
