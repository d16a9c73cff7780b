// Stand-in for the Tuia ad SDK's splash listener.
package com.lechuan.midunovel.view;

public interface FoxShListener {
    void onLoadFailed();

    void onReceiveAd();

    void onFailedToReceiveAd();

    void onAdExposure();

    void onAdClick();

    void onCloseClick();

    void onTimeOut();
}
