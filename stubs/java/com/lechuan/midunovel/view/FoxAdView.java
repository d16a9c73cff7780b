// Stand-in for what the Tuia ad SDK's in-feed and banner ad views share: no ad service is rebuilt,
// so a load answers "no ad" through the listener on the main thread, and the view stays empty.
package com.lechuan.midunovel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

class FoxAdView extends FrameLayout {
    private FoxListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    FoxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(FoxListener listener) {
        this.listener = listener;
    }

    public void loadAd(int slotId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd();
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
