/*
 * A Glide transformation that centre-crops to the target size, then rounds the corners. The dp
 * radius is converted to pixels through the application instance. The radius is part of equals,
 * hashCode and the disk cache key, so each radius is cached separately.
 */
package com.elnevan.lite.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.elnevan.lite.KuPiApplication;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A Glide transformation that centre-crops a picture and rounds its corners by the given dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final byte[] ID = "com.elnevan.lite.utils.GlideRoundTransform".getBytes(CHARSET);
    /**
     * The radius is kept in dp and converted on every transform, so the pixel radius follows the
     * screen density.
     */
    private final int radiusDp;

    public GlideRoundTransform(int radiusDp) {
        this.radiusDp = radiusDp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // Cropping comes first, so the corners are rounded on the output bounds and not on the
        // source picture's edges.
        return TransformationUtils.roundedCorners(pool, cropped,
                ScreenUtils.dp2px(KuPiApplication.getInstance(), radiusDp));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radiusDp == radiusDp;
    }

    @Override
    public int hashCode() {
        return GlideRoundTransform.class.getName().hashCode() * 31 + radiusDp;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
        // The radius is added as four big-endian bytes, so radius 8 and radius 16 give different
        // keys. This must stay in step with equals and hashCode.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusDp).array());
    }
}
