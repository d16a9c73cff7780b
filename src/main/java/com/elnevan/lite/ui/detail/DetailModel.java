package com.elnevan.lite.ui.detail;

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
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.CommentListBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The detail page's requests: comment pages, likes, reports, follows and the play count, plus
 * publishing a comment with its pictures or video uploaded to OSS first.
 */
public class DetailModel {
    /**
     * OSS answers on its own thread; the listeners get them on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void loadComments(String feedId, String page, final OnLoadListener listener) {
        ServiceGenerator.getApiService().getCommentList(feedId, page).enqueue(new Callback<Bean<CommentListBean>>() {
            @Override
            public void onResponse(Call<Bean<CommentListBean>> call, Response<Bean<CommentListBean>> response) {
                deliver(response.body(), response.isSuccessful(), listener);
            }

            @Override
            public void onFailure(Call<Bean<CommentListBean>> call, Throwable t) {
                listener.onFailure(t, 600);
            }
        });
    }

    public void praiseFeed(String feedId, String userId, OnLoadListener listener) {
        // Without a user the device id is sent, as the feed lists do.
        enqueue(ServiceGenerator.getApiService().praiseFeed(feedId, GlobalParams.networkType,
                TextUtils.isEmpty(userId) || "0".equals(userId) ? GlobalParams.imei : userId), listener);
    }

    public void cancelFeedPraise(String feedId, String userId, String imei, OnLoadListener listener) {
        enqueue(ServiceGenerator.getApiService().cancelFeedPraise(feedId, userId, imei), listener);
    }

    public void likeComment(String feedId, String commentId, OnLoadListener listener) {
        enqueue(ServiceGenerator.getApiService().likeComment(feedId, commentId), listener);
    }

    public void cancelLikeComment(String feedId, String commentId, OnLoadListener listener) {
        enqueue(ServiceGenerator.getApiService().likeCancelComment(feedId, commentId), listener);
    }

    public void reportComment(String feedId, String commentId, OnLoadListener listener) {
        enqueue(ServiceGenerator.getApiService().reportComment(feedId, commentId), listener);
    }

    public void deleteComment(String feedId, String commentId, OnLoadListener listener) {
        enqueue(ServiceGenerator.getApiService().deleteComment(feedId, commentId), listener);
    }

    /**
     * A feed report, sent like the feed lists' report dialog does: type "1" with the app id.
     */
    public void reportFeed(String feedId, String userId, String reason, OnLoadListener listener) {
        enqueue(ServiceGenerator.getApiService().report(feedId, userId, GlobalParams.appId, "1", reason), listener);
    }

    public void follow(String userId, OnLoadListener listener) {
        enqueue(ServiceGenerator.getApiService().attention(userId), listener);
    }

    public void unfollow(String userId, OnLoadListener listener) {
        enqueue(ServiceGenerator.getApiService().cancelAttention(userId), listener);
    }

    /**
     * Counts one play of the video, for the user or else the device.
     */
    public void playVideo(String videoId, OnLoadListener listener) {
        enqueue(ServiceGenerator.getApiService().playVideo(videoId,
                Preferences.isLogin() ? Preferences.getUserId() : GlobalParams.imei), listener);
    }

    /**
     * target "1" comments on the feed, "2" replies to commentId under rootCommentId. pictures is
     * a comma-separated list of uploaded URLs.
     */
    public void publishComment(String target, String userId, String content, String pictures, String videoUrl,
                               String feedId, String commentId, int depth, String rootCommentId,
                               OnLoadListener listener) {
        enqueue(ServiceGenerator.getApiService().publishComment(target, userId, content, pictures, videoUrl,
                feedId, commentId, String.valueOf(depth), rootCommentId), listener);
    }

    /**
     * Uploads one video; the answer's data is its URL.
     */
    public void uploadVideo(String path, final OnLoadListener listener) {
        upload(path, "video/", new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                final Bean<String> bean = new Bean<>();
                bean.setData(StringUtils.getString(R.string.aliyun_url) + request.getObjectKey());
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(bean);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                failOnMain(clientException != null ? clientException : serviceException, listener);
            }
        });
    }

    /**
     * Uploads the pictures one after another; the answer's data is a Vector of their URLs in the
     * order of paths. The first failure ends the upload.
     */
    public void uploadImages(final List<String> paths, final OnLoadListener listener) {
        uploadNext(paths, new Vector<String>(), listener);
    }

    private void uploadNext(final List<String> paths, final Vector<String> urls, final OnLoadListener listener) {
        if (urls.size() == paths.size()) {
            final Bean<Vector<String>> bean = new Bean<>();
            bean.setData(urls);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(bean);
                }
            });
            return;
        }
        upload(paths.get(urls.size()), "pic/", new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                urls.add(StringUtils.getString(R.string.aliyun_url) + request.getObjectKey());
                uploadNext(paths, urls, listener);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                failOnMain(clientException != null ? clientException : serviceException, listener);
            }
        });
    }

    /**
     * Puts the file under "folder/year/month/day/hour/uuid.suffix" in the app's bucket.
     */
    private void upload(String path, String folder, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        String suffix = dot > -1 && dot < name.length() - 1 ? name.substring(dot) : "";
        Calendar calendar = Calendar.getInstance();
        String key = folder + calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/"
                + calendar.get(Calendar.DATE) + "/" + calendar.get(Calendar.HOUR_OF_DAY) + "/"
                + UUID.randomUUID().toString().replace("-", "") + suffix;
        OSSCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return OSSUtils.sign(StringUtils.getString(R.string.accessKeyId),
                        StringUtils.getString(R.string.accessKeySecret), content);
            }
        };
        OSS oss = new OSSClient(KuPiApplication.getInstance(), StringUtils.getString(R.string.endpoint), credentialProvider);
        oss.asyncPutObject(new PutObjectRequest(StringUtils.getString(R.string.bucketName), key, path), callback);
    }

    private static void failOnMain(final Throwable t, final OnLoadListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(t, 600);
            }
        });
    }

    /**
     * Success is a 2xx answer with code 1; anything else is a failure with code 600.
     */
    private static void deliver(Bean bean, boolean successful, OnLoadListener listener) {
        if (successful && bean != null && bean.getCode() == 1) {
            listener.onSuccess(bean);
        } else {
            listener.onFailure(null, 600);
        }
    }

    private static void enqueue(Call<Bean> call, final OnLoadListener listener) {
        call.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                deliver(response.body(), response.isSuccessful(), listener);
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                listener.onFailure(t, 600);
            }
        });
    }
}
