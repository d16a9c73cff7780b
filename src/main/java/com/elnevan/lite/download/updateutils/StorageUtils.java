package com.elnevan.lite.download.updateutils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloaded update packages are kept.
 */
public class StorageUtils {
    /** The app's own external download folder, or a folder in internal storage without one. */
    public static File getDownloadDirectory(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
