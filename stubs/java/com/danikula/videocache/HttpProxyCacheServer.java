// Stand-in for AndroidVideoCache's HttpProxyCacheServer (the library is not served). Instead of a
// local proxy it copies each video into the app's cache folder in the background; once a copy is
// complete it hands out the copy's path, until then the URL itself. Both play in MediaPlayer.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "video-cache");
            thread.setDaemon(true);
            return thread;
        }
    });

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /**
     * The path of the cached copy of url, or url itself while it is not cached yet (its copy is
     * then started).
     */
    public String a(final String url) {
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        final File file = new File(cacheDir, name(url));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        if (loading.add(url)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(url, file);
                    loading.remove(url);
                }
            });
        }
        return url;
    }

    private void download(String url, File file) {
        File temp = new File(cacheDir, file.getName() + ".download");
        HttpURLConnection connection = null;
        try {
            cacheDir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                output.close();
                input.close();
            }
            if (!temp.renameTo(file)) {
                temp.delete();
            }
        } catch (Exception e) {
            temp.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String name(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
