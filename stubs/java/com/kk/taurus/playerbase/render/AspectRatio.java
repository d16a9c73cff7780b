// Stand-in for PlayerBase's AspectRatio (the library is not served): how the render sizes the
// picture in its container.
package com.kk.taurus.playerbase.render;

public enum AspectRatio {
    /** The whole picture, centred, with the video's own proportions. */
    AspectRatio_FIT_PARENT,
    /** Stretched to the container's size. */
    AspectRatio_FILL_PARENT
}
