package com.elnevan.lite.impl;

/**
 * Progress of a file download: start, percent done, the saved path, or a failure message.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int percent);

    void onFinish(String path);

    void onFail(String message);
}
