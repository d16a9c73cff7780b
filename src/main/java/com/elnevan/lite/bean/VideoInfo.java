package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * Width, height and duration (ms) of a local or remote video, as numeric Strings.
 */
public class VideoInfo implements Serializable {
    private String width;
    private String height;
    private String duration;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
