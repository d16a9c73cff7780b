package com.elnevan.lite.utils;

import android.media.MediaMetadataRetriever;

import com.elnevan.lite.bean.VideoInfo;

import java.util.HashMap;

/**
 * Reads a video's size and duration from its file or URL.
 */
public class VideoUtils {

    /**
     * Width and height as shown (rotation applied) and duration in ms, as numeric Strings; null
     * when the video cannot be read. Blocks while it reads, so callers run it off the main thread.
     */
    public static VideoInfo getVideoInfo(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (width == null || height == null || duration == null) {
                return null;
            }
            VideoInfo videoInfo = new VideoInfo();
            if ("90".equals(rotation) || "270".equals(rotation)) {
                videoInfo.setWidth(height);
                videoInfo.setHeight(width);
            } else {
                videoInfo.setWidth(width);
                videoInfo.setHeight(height);
            }
            videoInfo.setDuration(duration);
            return videoInfo;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
