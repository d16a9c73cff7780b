// Stand-in for the Baidu ad SDK's splash ad: no ad service is rebuilt, so it answers "no ad"
// through the listener's failure callback on the main thread.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
    public SplashAd(Context context, ViewGroup container, final SplashLpCloseListener listener, String posId,
                    boolean canClick) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a("no ad");
            }
        });
    }
}
