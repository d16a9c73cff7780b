package com.elnevan.lite.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.elnevan.lite.KuPiApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves pictures: downloaded images and GIFs and drawn bitmaps into the album, a bitmap into the
 * app's cache; decodes base64 pictures. The saving methods block, so they run off the main thread.
 */
public class ImageUtils {

    private static File albumDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Downloads the image at the URL into the album. */
    public static boolean saveImage(Context context, String url) {
        return download(context, url, ".jpg");
    }

    /** Downloads the GIF at the URL into the album, keeping its frames. */
    public static boolean saveGif(String url, Context context) {
        return download(context, url, ".gif");
    }

    private static boolean download(Context context, String url, String extension) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            File source = Glide.with(context).asFile().load(url).submit().get();
            File target = new File(albumDir(), System.currentTimeMillis() + extension);
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            notifyAlbum(context, target);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the bitmap as a PNG into the album. */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File target = new File(albumDir(), System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(target)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        notifyAlbum(context, target);
        return true;
    }

    /** Writes the bitmap as a JPEG named after the text into the app's cache; its path, or null. */
    public static String saveBitmap(String name, Bitmap bitmap) {
        File dir = KuPiApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            dir = KuPiApplication.getInstance().getCacheDir();
        }
        File target = new File(dir, name + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return target.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Decodes a base64 picture, with or without a data: prefix; null when it is not one. */
    public static Bitmap base64ToBitmap(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma >= 0) {
            data = data.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void notifyAlbum(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
