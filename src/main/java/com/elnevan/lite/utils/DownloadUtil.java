/*
 * Saves an HTTP response body to a local file and reports progress through a DownloadListener.
 * WriteBodyCallback holds the target path and the listener, and on a response it calls
 * handleResponse. handleResponse fails with "HTTP <code>" when there is no body and otherwise
 * streams the body into the file through writeToFile. A network failure skips the file step and
 * reports a fixed message.
 */
package com.elnevan.lite.utils;

import com.elnevan.lite.impl.DownloadListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;
import android.support.annotation.NonNull;
import retrofit2.Call;
import retrofit2.Callback;

public class DownloadUtil {
    /**
     * The size of each read in the copy loop; one read takes at most this many bytes.
     */
    private static int bufferSize = 8192;

    static void handleResponse(String url, Response<ResponseBody> response, DownloadListener listener) {
        if (response.body() == null) {
            listener.onFail("HTTP " + response.code());
            return;
        }
        // The url argument is used as the local file path.
        writeToFile(new File(url), response.body().byteStream(), response.body().contentLength(), listener);
    }

    /**
     * 文件写入
     *
     * @param file       文件对象
     * @param in         输入流
     * @param fileLength 文件长度
     * @param listener   下载回调
     */
    private static void writeToFile(File file, InputStream in, long fileLength, DownloadListener listener) {
        // onStart fires before the file is created, so a creation failure gives onStart followed
        // by onFail.
        listener.onStart();
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();

                listener.onFail("createNewFile IOException");
                return;
            }
        }
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // FileOutputStream without append mode truncates an existing file, so a new download
            // replaces its old contents.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] data = new byte[bufferSize];
            long total = 0;
            int count;
            while ((count = in.read(data, 0, bufferSize)) != -1) {
                bufferedOutputStream.write(data, 0, count);
                total += count;
                // Progress is reported only for a known length, since OkHttp gives -1 for an
                // unknown one. Example: a length of 20000 gives 40 after 8192 bytes, 81 after
                // 16384 and 100 at 20000, because integer division rounds down.
                if (fileLength > 0) {
                    listener.onProgress((int) (total * 100 / fileLength));
                }
            }
            bufferedOutputStream.flush();
            listener.onFinish(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFail("IOException");
        } finally {
            // Both streams are closed after success or failure, and errors while closing are only
            // printed.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static final class WriteBodyCallback implements Callback<ResponseBody> {
        String url;
        DownloadListener listener;

        @Override
        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
            DownloadUtil.handleResponse(this.url, response, this.listener);
        }

        @Override
        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            listener.onFail("网络错误～");
        }
    }
}
