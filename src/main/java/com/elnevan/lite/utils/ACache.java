package com.elnevan.lite.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's own file cache directory ("ACache" under the cache directory).
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    /** Deletes everything cached. */
    public void clear() {
        FileCacheUtils.delete(dir);
    }
}
