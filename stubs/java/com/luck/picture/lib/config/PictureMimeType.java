// Stand-in for PictureSelector (not served): the kinds of media it picks and how to tell them.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** The kind of a MIME type such as "image/jpeg": ofImage(), ofVideo(), or 0 for anything else. */
    public static int isPictureType(String pictureType) {
        if (pictureType != null && pictureType.startsWith("image")) {
            return ofImage();
        }
        if (pictureType != null && pictureType.startsWith("video")) {
            return ofVideo();
        }
        return 0;
    }

    /** Whether a MIME type or a file path names a GIF. */
    public static boolean isImageGif(String typeOrPath) {
        return typeOrPath != null
                && (typeOrPath.equalsIgnoreCase("image/gif") || typeOrPath.toLowerCase().endsWith(".gif"));
    }
}
