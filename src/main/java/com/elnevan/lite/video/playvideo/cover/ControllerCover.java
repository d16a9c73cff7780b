package com.elnevan.lite.video.playvideo.cover;

import android.content.Context;

/**
 * The controls of the comment video page: the shared controller, bound through this package's
 * binding.
 */
public class ControllerCover extends com.elnevan.lite.video.cover.ControllerCover {
    public ControllerCover(Context context) {
        super(context);
    }
}
