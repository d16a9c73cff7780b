/*
 * A mutable description of a comment to publish: its target, user, feed and comment ids, the depth
 * of the comment it answers, its text, and either picture paths or a video path. Callers fill it
 * through setters, and getCategory classifies the attachments.
 */
package com.elnevan.lite.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A comment waiting to be published by CommentPublishService; target "1" comments the feed, "2" replies.
 */
public class CommentPublishBean implements Serializable {
    private String target;
    private String userId;
    private String feedId;
    private String commentId;
    private String rootCommentId;
    /**
     * The depth of the comment being answered.
     */
    private int targetCommentDepth;
    private String content;
    private List<String> imgPaths;
    private String videoPath;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getRootCommentId() {
        return rootCommentId;
    }

    public void setRootCommentId(String rootCommentId) {
        this.rootCommentId = rootCommentId;
    }

    public int getTargetCommentDepth() {
        return targetCommentDepth;
    }

    public void setTargetCommentDepth(int targetCommentDepth) {
        this.targetCommentDepth = targetCommentDepth;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImgPaths() {
        return imgPaths;
    }

    public void setImgPaths(List<String> imgPaths) {
        this.imgPaths = imgPaths;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /** 2 with pictures, 1 with a video, else 0 (text only). */
    public int getCategory() {
        // Pictures take precedence: a bean with two picture paths and a video path returns 2.
        if (imgPaths != null && !imgPaths.isEmpty()) {
            return 2;
        }
        // An empty picture list counts as none, so with videoPath "a.mp4" the result is 1; a null
        // or empty videoPath gives 0.
        return TextUtils.isEmpty(videoPath) ? 0 : 1;
    }
}
