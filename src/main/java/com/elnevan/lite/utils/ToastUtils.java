/*
 * Any thread may call showToast; calls from other threads are re-posted to the main looper so the
 * Toast is always created there. The single static toast is cancelled before the next one shows,
 * so a new message replaces the old one at once.
 */
package com.elnevan.lite.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnevan.lite.KuPiApplication;

/**
 * Shows short toasts from any thread, one at a time.
 */
public class ToastUtils {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posted
     * them.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Only read and written on the main thread, which keeps cancel and replace in order.
     */
    private static Toast toast;

    public static void showToast(final String message) {
        // Empty or null messages show nothing and are not posted either.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // Re-enters this method on the main thread, where the looper check passes and
                    // the toast is shown.
                    showToast(message);
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used, so the toast does not hold an activity.
        toast = Toast.makeText(KuPiApplication.getInstance(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(int resId) {
        showToast(KuPiApplication.getInstance().getString(resId));
    }
}
