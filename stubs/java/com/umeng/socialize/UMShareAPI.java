// Stand-in for Umeng share (not served): third-party sign-in is not rebuilt, so getPlatformInfo
// answers cancelled on the main thread, unless a test has given a profile with setTestProfile;
// then it answers complete with that profile (keys such as "openid", "unionid", "screen_name",
// "profile_image_url").
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action code of getPlatformInfo in the listener's callbacks. */
    public static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> testProfile;

    /** For tests: the profile the next sign-ins answer with (null: they answer cancelled). */
    public static void setTestProfile(Map<String, String> profile) {
        testProfile = profile;
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> profile = testProfile == null ? null : new HashMap<>(testProfile);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (profile != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, profile);
                } else {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
