package com.elnevan.lite.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
 * Tells the system gallery about a saved video so that it shows in the album.
 */
public class AlbumNotifyHelper {
    /**
     * createTime in milliseconds and duration in milliseconds; 0 for what is not known (the
     * creation time then is the file's).
     */
    public static void insertVideoToMediaStore(Context context, String filePath, long createTime,
                                               int width, int height, long duration) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The media store takes no file path any more: the scanner adds the file as it is.
            MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{"video/mp4"}, null);
            return;
        }
        long time = createTime > 0 ? createTime : file.lastModified();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, time);
        if (width > 0 && height > 0) {
            values.put(MediaStore.MediaColumns.WIDTH, width);
            values.put(MediaStore.MediaColumns.HEIGHT, height);
        }
        if (duration > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
