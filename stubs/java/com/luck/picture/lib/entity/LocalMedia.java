// Stand-in for PictureSelector (not served): one picked picture or video, as a local file.
package com.luck.picture.lib.entity;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final String compressPath;
    private final String pictureType;

    /**
     * @param path         the file
     * @param compressPath the compressed copy of a picture, or null
     * @param pictureType  the MIME type, e.g. "image/jpeg"
     */
    public LocalMedia(String path, String compressPath, String pictureType) {
        this.path = path;
        this.compressPath = compressPath;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public String getPictureType() {
        return pictureType;
    }

    /** PictureMimeType.ofImage() or ofVideo() (0 for anything else). */
    public int getMimeType() {
        return PictureMimeType.isPictureType(pictureType);
    }
}
