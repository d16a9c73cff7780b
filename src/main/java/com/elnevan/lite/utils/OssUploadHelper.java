/*
 * Uploads local files to an OSS bucket and hands back their public URLs. upload builds a
 * time-based object key, signs each request, and posts the outcome to the listener on the main
 * thread. uploadImages chains upload calls through uploadNext so pictures go one at a time,
 * gathering URLs in one Vector shared along the chain. The endpoint, bucket and URL prefix are
 * read from string resources on each call.
 */
package com.elnevan.lite.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * Uploads a post's or a comment's media to OSS as the avatar upload does; the listeners hear back
 * on the main thread, failures with code 600.
 */
public class OssUploadHelper {
    /**
     * OSS callbacks may arrive off the main thread, so each listener call is posted through this
     * main-looper handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The data of the answer is the video's URL.
     */
    public static void uploadVideo(String path, OnLoadListener listener) {
        // Videos go under the "video/" prefix, which also makes ".mp4" the default suffix when the
        // path has none.
        upload("video/", path, listener);
    }

    /**
     * Uploads the pictures one after the other; the data of the answer is a Vector of their URLs
     * in the order of the paths. The first failure ends the upload.
     */
    public static void uploadImages(List<String> paths, OnLoadListener listener) {
        uploadNext(paths, new Vector<String>(), listener);
    }

    private static void uploadNext(final List<String> paths, final Vector<String> urls, final OnLoadListener listener) {
        // The number of URLs collected so far is also the index of the next path. With three
        // paths, after two successes it uploads paths.get(2); after the third, the sizes match and
        // the listener gets the Vector. An empty list succeeds at once with an empty Vector.
        if (urls.size() == paths.size()) {
            Bean<Vector<String>> bean = new Bean<>();
            bean.setData(urls);
            listener.onSuccess(bean);
            return;
        }
        upload("pic/", paths.get(urls.size()), new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                // A URL is added only after that upload succeeds, and the next upload starts only
                // then, so the Vector keeps the order of the paths.
                urls.add((String) bean.getData());
                uploadNext(paths, urls, listener);
            }

            @Override
            public void onFailure(Throwable t, int code) {
                // The failure goes straight to the caller and uploadNext is not called again, so
                // the remaining paths are never uploaded.
                listener.onFailure(t, code);
            }
        });
    }

    /**
     * Puts one file under dir/year/month/day/hour/ with a random name and its own suffix.
     */
    private static void upload(String dir, String path, final OnLoadListener listener) {
        String suffix = "";
        String fileName = new File(path).getName();
        int index = fileName.lastIndexOf(".");
        // A dot at the very end counts as no suffix. "a.png" gives ".png", while "clip." and
        // "clip" fall back to the default.
        if (index > -1 && index < fileName.length() - 1) {
            suffix = fileName.substring(index);
        }
        if (TextUtils.isEmpty(suffix)) {
            suffix = "video/".equals(dir) ? ".mp4" : ".jpg";
        }
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. Fields are not zero-padded, so March appears
        // as 3, and the dashless UUID adds 32 hex characters before the suffix.
        String objectKey = dir + calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/"
                + calendar.get(Calendar.DATE) + "/" + calendar.get(Calendar.HOUR_OF_DAY) + "/"
                + UUID.randomUUID().toString().replace("-", "") + suffix;

        OSSCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                // OSS hands over the content to sign for each request. It is signed here with the
                // id and secret read from string resources.
                return OSSUtils.sign(StringUtils.getString(R.string.accessKeyId),
                        StringUtils.getString(R.string.accessKeySecret), content);
            }
        };
        // A new client is built for every file uploaded.
        OSS oss = new OSSClient(KuPiApplication.getInstance(), StringUtils.getString(R.string.endpoint), credentialProvider);
        PutObjectRequest put = new PutObjectRequest(StringUtils.getString(R.string.bucketName), objectKey, path);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        Bean<String> bean = new Bean<>();
                        // The public URL is the configured prefix followed by the object key built
                        // above.
                        bean.setData(StringUtils.getString(R.string.aliyun_url) + request.getObjectKey());
                        listener.onSuccess(bean);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // One of the two exceptions may be null, and the client exception is
                        // preferred. Code 600 marks every upload failure.
                        listener.onFailure(clientException != null ? clientException : serviceException, 600);
                    }
                });
            }
        });
    }
}
