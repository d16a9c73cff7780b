/*
 * Wraps one private SharedPreferences file with typed getters and setters, and stores objects as
 * Gson JSON. The logged-in user is kept as UserInfo JSON under one key, which getUserId, getToken
 * and isLogin read back. Writes use apply, so they are visible in memory at once and reach disk
 * asynchronously.
 */
package com.elnevan.lite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.bean.UserInfo;
import com.google.gson.Gson;

/**
 * The app's key-value store: primitives as they are, objects as JSON, and the logged-in user.
 */
public class Preferences {
    private static final String NAME = "kupi_preferences";
    private static final String KEY_USER_INFO = "user_info";
    private static final Gson GSON = new Gson();

    /**
     * Looked up on every call through the application instance. Android caches SharedPreferences
     * by name, so this is the same object each time.
     */
    private static SharedPreferences prefs() {
        return KuPiApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static <T> T getObject(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        // A missing key gives null without calling Gson.
        return json == null ? null : GSON.fromJson(json, type);
    }

    public static void putObject(String key, Object value) {
        // Putting a null string works like removing the key, so saving null makes getObject return
        // null.
        prefs().edit().putString(key, value == null ? null : GSON.toJson(value)).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** The logged-in user, or null when nobody is logged in. */
    public static UserInfo getUserInfo() {
        return getObject(KEY_USER_INFO, UserInfo.class);
    }

    public static void saveUserInfo(UserInfo userInfo) {
        putObject(KEY_USER_INFO, userInfo);
    }

    public static void clearUserInfo() {
        remove(KEY_USER_INFO);
    }

    /** The logged-in user's id, or "0" when nobody is logged in. */
    public static String getUserId() {
        UserInfo userInfo = getUserInfo();
        // A stored user with an empty id also gives "0".
        return userInfo == null || TextUtils.isEmpty(userInfo.getId()) ? "0" : userInfo.getId();
    }

    public static String getToken() {
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.getToken();
    }

    public static boolean isLogin() {
        // Being logged in only means user JSON is stored. clearUserInfo or saveUserInfo(null) both
        // make this false.
        return getUserInfo() != null;
    }
}
