/*
 * Downloads a file from a URL into a doupi folder on external storage on an AsyncTask, and reports
 * start, progress and completion to one DownloadCallback. start stores the callback on the owner
 * and launches the task. onPreExecute calls onStart, and doInBackground streams the body while
 * calling onProgress. onPostExecute calls onFinish with the saved path only when no exception was
 * caught.
 */
package com.elnevan.lite.utils;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadVideo {

    public interface DownloadCallback {
        void onStart();
        void onProgress(int percent);
        void onFinish(String path);
    }

    /**
     * Set by start and read by the task through its owner reference at each use, so a second start
     * replaces the callback seen by a task that is still running.
     */
    private DownloadCallback callback ;

    /** Downloads the URL to doupi/<fileName>d.mp4 on external storage, telling the callback. */
    public void start(String url, String fileName, DownloadCallback callback) {
        this.callback = callback;
        DownloadVideoTask task = new DownloadVideoTask();
        // The task reads its URL and file name from these fields, not from execute's varargs, so
        // they must be set before execute.
        task.owner = this;
        task.url = url;
        task.fileName = fileName;
        task.execute();
    }

    public class DownloadVideoTask extends AsyncTask<String, Void, Void> {

        protected void notifyComplete(Void aVoid) {
            super.onPostExecute(aVoid);
            owner.callback.onFinish(Environment.getExternalStorageDirectory().toString() + "/doupi/" + fileName + "d.mp4");
        }

        @Override
        protected Void doInBackground(String... strings) {
            InputStream input = null;
            OutputStream output = null;
            try {

                URL url = new URL(this.url);
                URLConnection connection = null;
                connection = url.openConnection();
                connection.connect();
                // getContentLength gives -1 when the length is unknown, so totalLength is not
                // positive and no progress is reported.
                totalLength = connection.getContentLength();

                // The body is read through a second connection opened by openStream; the first
                // connection is used only for its length.
                input = new BufferedInputStream(url.openStream(), 8192);

                File file = new File(Environment.getExternalStorageDirectory() + "/doupi");
                if( !file.isDirectory()) {
                    file.mkdirs();
                }
                output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/doupi/" + fileName + "d.mp4");
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    downloadedBytes += count;
                    if (totalLength > 0) {
                        // The long cast keeps downloadedBytes * 100 from overflowing int: 500,000
                        // of 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25. onProgress runs on
                        // the background thread.
                        int percent = (int) ((long) (downloadedBytes) * 100 / totalLength);
                        owner.callback.onProgress(percent);
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                failed = true;
            } finally {
                try { if (output != null) output.close(); } catch (Exception ignored) { }
                try { if (input != null) input.close(); } catch (Exception ignored) { }
            }
            // A partial file exists only if the output stream was opened, so only then is it
            // deleted; onPostExecute then skips onFinish.
            if (failed && output != null) {
                new File(Environment.getExternalStorageDirectory().toString() + "/doupi/" + fileName + "d.mp4").delete();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            owner.callback.onStart();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (failed) {
                return;
            }
            notifyComplete(aVoid);
        }


        int totalLength ;
        int downloadedBytes;
        boolean failed;
        DownloadVideo owner;
        String url;
        String fileName;

    }
}
