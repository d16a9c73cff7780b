// Stand-in for Umeng share (not served): an animated image (emoji) to share, with a thumbnail.
package com.umeng.socialize.media;

import android.content.Context;

public class UMEmoji {
    private final String url;

    public UMEmoji(Context context, String url) {
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
    }
}
