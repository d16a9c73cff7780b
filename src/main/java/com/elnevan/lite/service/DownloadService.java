/*
 * Downloads the file named by the intent's downloadUrl extra into the app's download directory
 * through HttpDownManager, shows progress in a notification, and hands the saved file to
 * ApkUtils.installApk when it finishes. A single DownInfo created in onCreate is reused, so each
 * start command overwrites its URL and save path before starting the download. onComplete cancels
 * the notification and stops the service.
 */
package com.elnevan.lite.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.elnevan.lite.download.httpdownload.DownInfo;
import com.elnevan.lite.download.httpdownload.HttpDownManager;
import com.elnevan.lite.download.listener.HttpProgressOnNextListener;
import com.elnevan.lite.download.updateutils.ApkUtils;
import com.elnevan.lite.download.updateutils.NotificationBarUtil;
import com.elnevan.lite.download.updateutils.NotificationHelper;
import com.elnevan.lite.download.updateutils.StorageUtils;

import java.io.File;

public class DownloadService extends Service {
    private DownInfo downInfo;
    /**
     * The last percentage seen, so the notification is updated only when the whole-number
     * percentage changes.
     */
    private int lastProgress = 0;
    private NotificationHelper notificationHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        downInfo = new DownInfo();
        notificationHelper = new NotificationHelper(this);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A sticky restart after the system killed the service brings no intent, so there is
        // nothing to download.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String downloadUrl = intent.getStringExtra("downloadUrl");
        downInfo.setUrl(downloadUrl);
        File file = StorageUtils.getDownloadDirectory(this);
        // The file name is everything after the last slash, e.g. "a/b/x.apk" gives "x.apk"; a URL
        // with no slash keeps the whole string, because lastIndexOf returns -1.
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        File file1 = new File(file, fileName);
        downInfo.setSavePath(file1.getAbsolutePath());
        // 启动下载
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload() {
        HttpDownManager.getInstance().startDown(downInfo, new HttpProgressOnNextListener<DownInfo>() {
            // Called with the finished download; the notification bar is updated before the saved
            // file is passed on for installation.
            @Override
            public void onNext(DownInfo downInfo) {
                // 完成
                NotificationBarUtil.update(DownloadService.this, false);
                ApkUtils.installApk(DownloadService.this, new File(downInfo.getSavePath()));
            }

            @Override
            public void onComplete() {
                // 停止
                notificationHelper.cancel();
                stopSelf();
            }

            @Override
            public void updateProgress(long read, long count) {
                // Integer percentage, e.g. 512 of 2048 bytes read gives 25. Multiplying before
                // dividing keeps precision, and doing the math in long keeps read * 100 from
                // overflowing.
                int progress = (int) (read * 100 / count);
                if (progress != lastProgress) {
                    notificationHelper.updateProgress(progress);
                }
                lastProgress = progress;
            }

            @Override
            public void onError(Throwable t) {
                // 失败
                Toast.makeText(DownloadService.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
