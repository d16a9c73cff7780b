package com.elnevan.lite;

import android.app.Application;

/**
 * The application: it keeps itself for the static callers and reads the device parameters that
 * every request sends.
 */
public class KuPiApplication extends Application {
    private static KuPiApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GlobalParams.init(this);
    }

    public static KuPiApplication getInstance() {
        return instance;
    }
}
