/*
 * Holds one comment with its author, text, counts, attached images and videos, and its replies.
 * The replies are nested CommentBean objects, so a thread forms a tree, with depth recording each
 * comment's level. Like state, like count and the two reply flags have the only setters, so they
 * are the only values that can change after construction. spannableContent is transient, so a
 * serialized and restored bean has it null and the text must be built again.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A comment or reply of a feed; spannableContent caches the text the adapters build.
 */
public class CommentBean implements Serializable {
    private long id;
    private String userid;
    private String userAvatar;
    private String userNickname;
    private int isAnonymous;
    private String content;
    private long dt;
    private int commentcount;
    private int likecount;
    private boolean liked;
    private boolean author;
    private int isexcellent;
    private int status;
    private int depth;
    private List<FeedListBean.ImageInfo> images;
    private List<FeedListBean.VideoInfo> videos;
    /**
     * Replies use the same class, so they can carry replies of their own.
     */
    private List<CommentBean> replys;
    private String replyUserId;
    private String replyUserNickname;
    private int replyUserAnonymous;
    private boolean replyDirectly;
    private boolean currentFollowTarget;
    /**
     * Java serialization skips transient fields, so this cache never travels with the bean.
     */
    public transient CharSequence spannableContent;

    public long getId() {
        return id;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public String getContent() {
        return content;
    }

    public long getDt() {
        return dt;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public int getLikecount() {
        return likecount;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isAuthor() {
        return author;
    }

    public int getIsexcellent() {
        return isexcellent;
    }

    public int getStatus() {
        return status;
    }

    public int getDepth() {
        return depth;
    }

    public List<FeedListBean.ImageInfo> getImages() {
        return images;
    }

    public List<FeedListBean.VideoInfo> getVideos() {
        return videos;
    }

    public List<CommentBean> getReplys() {
        return replys;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserNickname() {
        return replyUserNickname;
    }

    public int getReplyUserAnonymous() {
        return replyUserAnonymous;
    }

    public boolean isReplyDirectly() {
        return replyDirectly;
    }

    public void setReplyDirectly(boolean replyDirectly) {
        this.replyDirectly = replyDirectly;
    }

    public boolean isCurrentFollowTarget() {
        return currentFollowTarget;
    }

    public void setCurrentFollowTarget(boolean currentFollowTarget) {
        this.currentFollowTarget = currentFollowTarget;
    }
}
