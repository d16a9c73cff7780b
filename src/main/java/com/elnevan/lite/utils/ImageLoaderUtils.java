package com.elnevan.lite.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.lite.R;

/**
 * Loads a user's avatar into an image view: round, with the default head while it loads.
 */
public class ImageLoaderUtils {
    public static void loadImage(Context context, ImageView imageView, String url) {
        if (ActivityUtils.isActivityDestroyed(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .circleCrop()
                        .placeholder(R.mipmap.default_header_icon)
                        .error(R.mipmap.default_header_icon))
                .into(imageView);
    }
}
