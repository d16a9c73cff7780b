package com.elnevan.lite.download.httpdownload;

/**
 * One file download: where it comes from and where it is written.
 */
public class DownInfo {
    private String url;
    private String savePath;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }
}
