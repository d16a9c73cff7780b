/*
 * Publishes one comment in the background. onStartCommand takes a CommentPublishBean from the
 * intent, and publishComment uploads any attached video or images through DetailModel before
 * posting the comment. onPublishSuccess or onPublishFail then broadcasts the result over the event
 * bus and stops the service. The public static fields publishing, publishFailed and pendingComment
 * outlive each service instance, so a start while a publish is in flight is ignored, and a start
 * with no bean retries the comment still held in pendingComment. Bad input stops the service
 * quietly, without posting any event.
 */
package com.elnevan.lite.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.CommentPublishBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.network.RequestHashMap;
import com.elnevan.lite.ui.detail.DetailModel;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.LogUtil;

import java.io.File;
import java.util.Vector;

public class CommentPublishService extends Service {
    /**
     * True from the start of publishComment until a result callback or a validation exit; while it
     * is set, onStartCommand starts nothing new.
     */
    public static boolean publishing = false;
    /**
     * Set only by onPublishFail, and cleared on create and each time publishComment begins.
     */
    public static boolean publishFailed = false;
    /**
     * The comment currently being published. It is kept after a failure so that a later start
     * without an extra retries it, and it is cleared only on success.
     */
    public static CommentPublishBean pendingComment;
    private DetailModel detailModel;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics survive earlier instances in the same process, so a new instance resets them
        // and starts idle, even if an older instance stopped mid-publish.
        publishing = false;
        publishFailed = false;
        detailModel = new DetailModel();
        LogUtil.d("PublishService--", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("PublishService--", "onStartCommand");
        if (!publishing) {
            if (intent != null) {
                // A missing extra leaves pendingComment unchanged, which is how a retry after a
                // failure republishes the same comment.
                CommentPublishBean bean = (CommentPublishBean) intent.getSerializableExtra("PUBLISH_COMMENT_BEAN");
                if (bean != null) {
                    pendingComment = bean;
                }
            }
            publishComment(pendingComment);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    void publishComment(CommentPublishBean bean) {
        // Nothing to publish: the flags are reset and the service stops without posting an event.
        if(bean == null){
            publishing = false;
            publishFailed = false;
            stopSelf();
            return;
        }
        publishFailed = false;
        publishing = true;
        // Category 0 posts text only, 1 uploads a video and posts its URL in the fifth argument,
        // and 2 uploads every image and posts their joined URLs in the fourth; the reply fields
        // that follow are the same in each case.
        switch (bean.getCategory()) {
            case 0:
                detailModel.publishComment(bean.getTarget(), bean.getUserId(), bean.getContent(), null, null, bean.getFeedId(),
                        bean.getCommentId(), bean.getTargetCommentDepth(), bean.getRootCommentId(), new OnLoadListener() {
                    @Override
                    public void onSuccess(Bean bean) {
                        onPublishSuccess();
                    }

                    @Override
                    public void onFailure(Throwable t, int code) {
                        onPublishFail();
                    }
                });
                break;
            case 1:
                // An empty path or a file no longer on disk stops the service without an event,
                // and pendingComment still holds the bean.
                if (TextUtils.isEmpty(bean.getVideoPath())) {
                    publishing = false;
                    stopSelf();
                    return;
                }
                File file = new File(bean.getVideoPath());
                if (file == null || !file.exists()) {
                    publishing = false;
                    stopSelf();
                    return;
                }
                detailModel.uploadVideo(bean.getVideoPath(), new OnLoadListener() {
                    @Override
                    public void onSuccess(Bean ret) {
                        String videoUrl = (String) ret.getData();
                        detailModel.publishComment(bean.getTarget(), bean.getUserId(), bean.getContent(), null, videoUrl, bean.getFeedId(),
                                bean.getCommentId(), bean.getTargetCommentDepth(), bean.getRootCommentId(), new OnLoadListener() {
                                    @Override
                                    public void onSuccess(Bean bean) {
                                        onPublishSuccess();
                                    }

                                    @Override
                                    public void onFailure(Throwable t, int code) {
                                        onPublishFail();
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Throwable t, int code) {
                        onPublishFail();
                    }
                });
                break;
            case 2:
                // Every image path must be non-empty and exist on disk before any upload starts;
                // one bad path stops the service without posting an event.
                for (int i = 0; i < bean.getImgPaths().size(); i++) {
                    if (TextUtils.isEmpty(bean.getImgPaths().get(i))) {
                        publishing = false;
                        publishFailed = false;
                        stopSelf();
                        return;
                    }
                    File f = new File(bean.getImgPaths().get(i));
                    if (f == null || !f.exists()) {
                        publishing = false;
                        publishFailed = false;
                        stopSelf();
                        return;
                    }
                }
                detailModel.uploadImages(bean.getImgPaths(), new OnLoadListener() {
                    @Override
                    public void onSuccess(Bean ret) {
                        Vector<String> urls = (Vector<String>) ret.getData();
                        // Joins the returned URLs with commas and no trailing comma, e.g. [u1, u2,
                        // u3] becomes "u1,u2,u3".
                        String pictures = "";
                        for (int i = 0; i < urls.size(); i++) {
                            if (i == urls.size() - 1) {
                                pictures += urls.get(i);
                            } else {
                                pictures += urls.get(i) + ",";
                            }
                        }
                        detailModel.publishComment(bean.getTarget(), bean.getUserId(), bean.getContent(), pictures, null, bean.getFeedId(),
                                bean.getCommentId(), bean.getTargetCommentDepth(), bean.getRootCommentId(), new OnLoadListener() {
                                    @Override
                                    public void onSuccess(Bean bean) {
                                        onPublishSuccess();
                                    }

                                    @Override
                                    public void onFailure(Throwable t, int code) {
                                        onPublishFail();
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Throwable t, int code) {
                        onPublishFail();
                    }
                });
                break;
        }
    }

    /**
     * Records a tracking event, then posts TYPE_COMMENT_SUCCESS carrying the feed id, with flag
     * set when the target equals "1", and finally clears the pending comment and stops.
     */
    void onPublishSuccess() {
        RequestHashMap map = new RequestHashMap();
        if (pendingComment != null) {
            map.addParam("feed_id", pendingComment.getFeedId());
            // The type is video when a video path is set, text when there are no image paths, and
            // the third branch's value otherwise.
            map.addParam("type", !TextUtils.isEmpty(pendingComment.getVideoPath()) ? "video" : (pendingComment.getImgPaths() == null || pendingComment.getImgPaths().isEmpty()) ? "text" : "");
            // The mode is comment_comment when the bean has a comment id and comment_post
            // otherwise.
            AppTrackUpload.uploadEvent(CommentPublishService.this, "submit_comment", "comment_mode",
                    !TextUtils.isEmpty(pendingComment.getCommentId()) ? "comment_comment" : "comment_post", map);
        }
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_COMMENT_SUCCESS";
        event.data = (pendingComment != null) ? pendingComment.getFeedId() : null;
        event.flag = (pendingComment != null && pendingComment.getTarget().equals("1"));
        // Cleared before the event is posted, so a subscriber that reads these statics while
        // handling it already sees the service idle.
        pendingComment = null;
        publishing = false;
        EventBusUtils.post(event);
        stopSelf();
    }

    /**
     * Keeps pendingComment so a retry start can republish it, sets publishFailed for other code to
     * read, and posts TYPE_COMMENT_FAIL with the feed id.
     */
    void onPublishFail() {
        publishing = false;
        publishFailed = true;
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_COMMENT_FAIL";
        event.data = (pendingComment != null) ? pendingComment.getFeedId() : null;
        EventBusUtils.post(event);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("PublishService--", "onDestroy");
    }
}
