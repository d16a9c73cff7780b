/*
 * A Glide transformation that crops each image to a circle through TransformationUtils.circleCrop.
 * equals, hashCode and updateDiskCacheKey give every instance the same identity, so Glide's memory
 * and disk caches share results between instances.
 */
package com.elnevan.lite.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * A Glide transformation that crops a picture to a circle (avatars).
 */
public class GlideCircleTransform extends BitmapTransformation {
    /**
     * These bytes make up the disk cache key. A different string would stop results cached under
     * the old key from matching.
     */
    private static final byte[] ID = "com.elnevan.lite.utils.GlideCircleTransform".getBytes(CHARSET);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal because the transform takes no parameters.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return GlideCircleTransform.class.getName().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }
}
