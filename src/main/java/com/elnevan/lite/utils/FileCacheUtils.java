/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize adds
 * up both trees through the recursive size walk and formats the total. clearAllCache, and ACache
 * through delete, empty a directory tree without removing its root.
 */
package com.elnevan.lite.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The size of the app's caches (internal and external) and clearing them.
 */
public class FileCacheUtils {

    /** The caches' total size for display, e.g. 0K, 12.5KB, 3.2MB. */
    public static String getTotalCacheSize(Context context) throws Exception {
        // getExternalCacheDir can return null, and size counts null as 0, so only the internal
        // cache is counted then.
        long size = size(context.getCacheDir()) + size(context.getExternalCacheDir());
        double kb = size / 1024.0;
        if (kb < 1) {
            // Anything under 1024 bytes shows as "0K". For example, 1536 bytes gives kb = 1.5,
            // shown as "1.5KB"; 3 145 728 bytes gives 3072 KB, shown as "3.0MB".
            return "0K";
        }
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }

    public static void clearAllCache(Context context) {
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a directory it cannot read, and such a directory counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += size(child);
            }
        }
        return size;
    }

    /** Deletes the file, or the directory's content (the directory itself stays). */
    static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The child's contents go first because File.delete removes a directory only
                    // once it is empty.
                    delete(child);
                    child.delete();
                }
            }
        } else {
            file.delete();
        }
    }
}
