// Stand-in for the Alipay SDK's account authorisation (not served): Alipay is not rebuilt, so an
// authorisation answers cancelled on the main thread, unless a test has given an auth code with
// setTestAuthCode; then it answers OK with the code in the bundle under "auth_code".
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {
    public static final int OK = 9000;
    public static final int CANCELLED = 6001;

    private static String testAuthCode;

    /** For tests: the auth code the next authorisations answer with (null: they answer cancelled). */
    public static void setTestAuthCode(String authCode) {
        testAuthCode = authCode;
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback,
                        boolean showLoading) {
        final String authCode = testAuthCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (authCode != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("auth_code", authCode);
                    callback.onResult(OK, "success", bundle);
                } else {
                    callback.onResult(CANCELLED, "cancelled", null);
                }
            }
        });
    }

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }
}
