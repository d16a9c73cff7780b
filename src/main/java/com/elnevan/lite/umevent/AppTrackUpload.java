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
}
