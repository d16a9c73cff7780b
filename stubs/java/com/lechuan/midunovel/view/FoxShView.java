// Stand-in for the Tuia ad SDK's splash view: no ad service is rebuilt, so a load answers "no ad"
// to the listener and then, as the SDK does when its splash ends, opens the target class and
// finishes the activity that shows it.
package com.lechuan.midunovel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FoxShView extends FrameLayout {
    private Activity activity;
    private Class<?> targetClass;
    private FoxShListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FoxShView(Context context) {
        super(context);
    }

    public FoxShView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetClass(Activity activity, Class<?> targetClass) {
        this.activity = activity;
        this.targetClass = targetClass;
    }

    public void setCountTtime(int seconds) {
    }

    public void setAdListener(FoxShListener listener) {
        this.listener = listener;
    }

    public void loadAd(int categoryId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd();
                }
                if (activity != null && targetClass != null && !activity.isFinishing()) {
                    activity.startActivity(new Intent(activity, targetClass));
                    activity.finish();
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
