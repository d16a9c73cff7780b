package com.elnevan.lite.ui.detail;

import android.text.TextUtils;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.CommentListBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;
import com.elnevan.lite.utils.OssUploadHelper;
import com.elnevan.lite.utils.Preferences;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The detail page's requests: comment pages, likes, reports, follows and the play count, plus
 * publishing a comment with its pictures or video uploaded to OSS first.
 */
public class DetailModel implements BaseModel {
    public void loadComments(String feedId, String page, final OnLoadListener listener) {
        apiService.getCommentList(feedId, page).enqueue(new Callback<Bean<CommentListBean>>() {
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
        enqueue(apiService.praiseFeed(feedId, GlobalParams.networkType,
                TextUtils.isEmpty(userId) || "0".equals(userId) ? GlobalParams.imei : userId), listener);
    }

    public void cancelFeedPraise(String feedId, String userId, String imei, OnLoadListener listener) {
        enqueue(apiService.cancelFeedPraise(feedId, userId, imei), listener);
    }

    public void likeComment(String feedId, String commentId, OnLoadListener listener) {
        enqueue(apiService.likeComment(feedId, commentId), listener);
    }

    public void cancelLikeComment(String feedId, String commentId, OnLoadListener listener) {
        enqueue(apiService.likeCancelComment(feedId, commentId), listener);
    }

    public void reportComment(String feedId, String commentId, OnLoadListener listener) {
        enqueue(apiService.reportComment(feedId, commentId), listener);
    }

    public void deleteComment(String feedId, String commentId, OnLoadListener listener) {
        enqueue(apiService.deleteComment(feedId, commentId), listener);
    }

    /**
     * A feed report, sent like the feed lists' report dialog does: type "1" with the device's imei.
     */
    public void reportFeed(String feedId, String userId, String reason, OnLoadListener listener) {
        enqueue(apiService.report(feedId, userId, GlobalParams.imei, "1", reason), listener);
    }

    public void follow(String userId, OnLoadListener listener) {
        enqueue(apiService.attention(userId), listener);
    }

    public void unfollow(String userId, OnLoadListener listener) {
        enqueue(apiService.cancelAttention(userId), listener);
    }

    /**
     * Counts one play of the video, for the user or else the device.
     */
    public void playVideo(String videoId, OnLoadListener listener) {
        enqueue(apiService.playVideo(videoId,
                Preferences.isLogin() ? Preferences.getUserId() : GlobalParams.imei), listener);
    }

    /**
     * target "1" comments on the feed, "2" replies to commentId under rootCommentId. pictures is
     * a comma-separated list of uploaded URLs.
     */
    public void publishComment(String target, String userId, String content, String pictures, String videoUrl,
                               String feedId, String commentId, int depth, String rootCommentId,
                               OnLoadListener listener) {
        enqueue(apiService.publishComment(target, userId, content, pictures, videoUrl,
                feedId, commentId, String.valueOf(depth), rootCommentId), listener);
    }

    /**
     * Uploads one video; the answer's data is its URL.
     */
    public void uploadVideo(String path, OnLoadListener listener) {
        OssUploadHelper.uploadVideo(path, listener);
    }

    /**
     * Uploads the pictures one after another; the answer's data is a Vector of their URLs in the
     * order of paths. The first failure ends the upload.
     */
    public void uploadImages(List<String> paths, OnLoadListener listener) {
        OssUploadHelper.uploadImages(paths, listener);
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
