/*
 * Downloads a file over HTTP. startDown enqueues an OkHttp request, and on OkHttp's worker thread
 * the body is streamed to the save path in 8 KB chunks. After each chunk, the running byte count
 * is posted to the main looper. On success, onNext and then onComplete are posted; on a network,
 * HTTP or I/O failure, fail posts onError and then onComplete. Both paths end with onComplete. The
 * instance, its client and its handler are shared by every download.
 */
package com.elnevan.lite.download.httpdownload;

import android.os.Handler;
import android.os.Looper;

import com.elnevan.lite.download.listener.HttpProgressOnNextListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files over HTTP into their save path and reports progress to a listener on the main
 * thread.
 */
public class HttpDownManager {
    /**
     * Lazily created under the class lock by getInstance.
     */
    private static HttpDownManager instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every listener call runs on the main thread, not on the OkHttp
     * thread that does the work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HttpDownManager getInstance() {
        if (instance == null) {
            instance = new HttpDownManager();
        }
        return instance;
    }

    public void startDown(final DownInfo downInfo, final HttpProgressOnNextListener<DownInfo> listener) {
        Request request = new Request.Builder().url(downInfo.getUrl()).build();
        // Returns at once; both callbacks below run on an OkHttp dispatcher thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status goes to the catch below, so a 404 reaches the listener as
                    // an IOException with the message "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    ResponseBody body = response.body();
                    // OkHttp returns -1 when the length is unknown, and that value is passed on
                    // unchanged as the progress total.
                    final long count = body.contentLength();
                    File file = new File(downInfo.getSavePath());
                    // Creates missing parent folders. The result of mkdirs is not checked, so a
                    // failure shows up as an IOException from FileOutputStream.
                    if (file.getParentFile() != null && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream input = body.byteStream();
                    // Opening the stream truncates any existing file at the save path.
                    OutputStream output = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long read = 0;
                        int length;
                        while ((length = input.read(buffer)) != -1) {
                            output.write(buffer, 0, length);
                            read += length;
                            // Copied to a final local so each posted Runnable keeps its own count.
                            // For a 20000-byte body the listener sees 8192, 16384 and then 20000.
                            final long done = read;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.updateProgress(done, count);
                                }
                            });
                        }
                    } finally {
                        // Closes both streams even if a read or write throws; the exception still
                        // propagates to the catch.
                        output.close();
                        input.close();
                    }
                    // Posted after all progress posts on the same handler, so the listener sees
                    // the last progress update before onNext.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNext(downInfo);
                            listener.onComplete();
                        }
                    });
                } catch (IOException e) {
                    fail(listener, e);
                } finally {
                    // Runs on success and on an IOException, so the response is released on both
                    // paths.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts onError and then onComplete to the main thread, so a listener gets onComplete after a
     * failure as well as after a success.
     */
    private void fail(final HttpProgressOnNextListener<DownInfo> listener, final Throwable t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(t);
                listener.onComplete();
            }
        });
    }
}
