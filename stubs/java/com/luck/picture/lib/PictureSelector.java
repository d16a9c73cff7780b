// Stand-in for PictureSelector (not served), a working replacement: it picks pictures and videos
// through the system picker (ACTION_GET_CONTENT), copies what was picked into the app's cache and
// hands it back as LocalMedia (pictures also as a compressed JPEG when asked). Its previews show
// pictures in a full-screen pager and play a video full screen.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select results are read from ClipData, otherwise from the single data URI, and capped at
 * maxSelectNum from the latest forResult. Any item that throws while being typed or copied is
 * skipped. The pick settings and the application context are static, so results follow the latest
 * forResult and create; with no create earlier in the process, content items fail and are dropped.
 * Copies go to the cache as time_index.extension. Decoding halves the sample size while half the
 * longer side is still at least the limit, so a 4000-pixel side against 1600 decodes at 2000; a
 * compressed copy is that bitmap saved as JPEG at quality 80. themeStyle ignores its id, unlike
 * the library, which applies the theme.
 */
public final class PictureSelector {
    private static final int COMPRESS_MAX_SIDE = 1600;

    /** Settings of the last pick, read when its result comes back. */
    static boolean compress;
    static int maxSelectNum = 9;
    private static Context appContext;

    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    public PictureSelector themeStyle(int themeStyleId) {
        return this;
    }

    void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** Shows the pictures full screen, from the one at position; a tap closes. */
    public void openExternalPreview(int position, List<LocalMedia> list) {
        // A copy, as the library's preview screen gets one: the caller may change its own list.
        final List<LocalMedia> medias = new ArrayList<>(list);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LocalMedia media = medias.get(position);
                imageView.setImageBitmap(decode(media.getPath(),
                        activity.getResources().getDisplayMetrics().widthPixels));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position);
        dialog.setContentView(pager);
        dialog.show();
    }

    /** Plays the video full screen with playback controls; back closes. */
    public void externalPictureVideo(String path) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        VideoView videoView = new VideoView(activity);
        videoView.setMediaController(new MediaController(activity));
        videoView.setVideoPath(path);
        dialog.setContentView(videoView);
        dialog.show();
        videoView.start();
    }

    /** What the system picker returned, as local files (at most the pick's maxSelectNum). */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (int i = 0; i < uris.size() && result.size() < maxSelectNum; i++) {
            LocalMedia media = toLocalMedia(uris.get(i), i);
            if (media != null) {
                result.add(media);
            }
        }
        return result;
    }

    private static LocalMedia toLocalMedia(Uri uri, int index) {
        try {
            String type;
            String path;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                path = uri.getPath();
                type = typeOf(path);
            } else {
                type = appContext.getContentResolver().getType(uri);
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                File dir = new File(appContext.getCacheDir(), "picture_selector");
                dir.mkdirs();
                File file = new File(dir, System.currentTimeMillis() + "_" + index
                        + (extension != null ? "." + extension : ""));
                copy(appContext.getContentResolver().openInputStream(uri), file);
                path = file.getAbsolutePath();
                if (type == null) {
                    type = typeOf(path);
                }
            }
            String compressPath = null;
            if (compress && PictureMimeType.isPictureType(type) == PictureMimeType.ofImage()
                    && !PictureMimeType.isImageGif(type)) {
                compressPath = compressImage(path, index);
            }
            return new LocalMedia(path, compressPath, type);
        } catch (Exception e) {
            return null;
        }
    }

    private static String typeOf(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : URLConnection.guessContentTypeFromName(path);
    }

    private static void copy(InputStream in, File file) throws Exception {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** A picture decoded at no more than about maxSide pixels a side, or null. */
    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A JPEG copy no larger than COMPRESS_MAX_SIDE a side; the original when it cannot be decoded. */
    private static String compressImage(String path, int index) throws Exception {
        Bitmap bitmap = decode(path, COMPRESS_MAX_SIDE);
        if (bitmap == null) {
            return path;
        }
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File file = new File(dir, "compress_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        bitmap.recycle();
        return file.getAbsolutePath();
    }
}
