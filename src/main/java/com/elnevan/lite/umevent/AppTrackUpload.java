package com.elnevan.lite.umevent;

import android.content.Context;

import com.elnevan.lite.network.RequestHashMap;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Reports the app's analytics events to Umeng.
 */
public class AppTrackUpload {
    public static void uploadEvent(Context context, String eventId, RequestHashMap params) {
        MobclickAgent.onEvent(context, eventId, params == null ? new HashMap<String, String>() : params);
    }

    /** An event with one parameter. */
    public static void uploadEvent(Context context, String eventId, String key, String value) {
        uploadEvent(context, eventId, key, value, null);
    }

    /** An event with one parameter added to the others. */
    public static void uploadEvent(Context context, String eventId, String key, String value, RequestHashMap params) {
        RequestHashMap all = new RequestHashMap();
        if (params != null) {
            all.putAll(params);
        }
        all.addParam(key, value);
        uploadEvent(context, eventId, all);
    }
}
