/*
 * Stores the Application in a static field for code that has no Context and fills GlobalParams. It
 * also tracks live activities through lifecycle callbacks and lazily creates one shared
 * HttpProxyCacheServer. The static getters that use instance work only after onCreate has run,
 * because it is null until then.
 */
package com.elnevan.lite;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.danikula.videocache.HttpProxyCacheServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: it keeps itself for the static callers and reads the device parameters that
 * every request sends.
 */
public class KuPiApplication extends Application {
    /**
     * Set in onCreate; getContext throws a NullPointerException if it is called before that.
     */
    private static KuPiApplication instance;
    /**
     * Activities are added on creation and removed on destruction, so the list holds those created
     * and not yet destroyed, in creation order.
     */
    private static final List<Activity> activities = new ArrayList<>();
    /** Whether the user accepted playing videos over mobile data. */
    public static boolean initialized;
    private static HttpProxyCacheServer proxyCacheServer;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GlobalParams.init(this);
        activities.clear();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static KuPiApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /** The app's running activities, oldest first. */
    public static List<Activity> getActivities() {
        // Returns the live list itself, so callers see later additions and removals, and any
        // change they make alters the tracked list.
        return activities;
    }

    /** The video cache that GIF videos are played through. */
    public static HttpProxyCacheServer getProxyCacheServer(Context context) {
        // Created on the first call and reused after that; the application context is passed so
        // the server holds no activity.
        if (proxyCacheServer == null) {
            proxyCacheServer = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return proxyCacheServer;
    }
}
