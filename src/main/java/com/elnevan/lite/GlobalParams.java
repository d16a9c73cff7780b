/*
 * Fills static strings with device and app details at start-up: the ANDROID_ID setting, the
 * package name and version, a channel from the application's meta-data and the active network's
 * type name. KuPiApplication.onCreate calls init, and other code reads the fields directly. Each
 * field starts as "", so before init readers see no null.
 */
package com.elnevan.lite;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Device and build parameters sent with requests, set once at start-up from the device.
 */
public class GlobalParams {
    public static String imei = "";
    public static String deviceId = "";
    public static String appId = "";
    public static String appVersion = "";
    public static String channel = "";
    public static String networkType = "";

    static void init(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null, and then both deviceId and imei hold "".
        deviceId = androidId == null ? "" : androidId;
        imei = deviceId;
        appId = context.getPackageName();
        // If the package cannot be found, appVersion and channel keep their previous values.
        try {
            appVersion = context.getPackageManager().getPackageInfo(appId, 0).versionName;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(appId, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // channel stays "" when the key is absent from the meta-data.
                channel = info.metaData.getString("UMENG_CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // The value is "" when there is no connectivity service or no active network.
        networkType = network == null ? "" : network.getTypeName();
    }
}
