package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * The latest app version: its code, its notes and the APK to download.
 */
public class VersionBean implements Serializable {
    private String apkUrl;
    private int versionCode;
    private String versionDesc;

    public String getApkUrl() {
        return apkUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionDesc() {
        return versionDesc;
    }
}
