/*
 * Groups three cached pieces of a person's data into one Serializable holder: publishBean,
 * commentMsgBean and praiseBean. Each field is null until set, and serialization needs the held
 * objects to be serializable too.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;

public class PersonCacheBean implements Serializable {
    private PublishBean publishBean;
    private CommentMsgBean commentMsgBean;
    /**
     * Has the same PublishBean type as publishBean, so the two can be told apart only by which
     * field holds them.
     */
    private PublishBean praiseBean;

    public PublishBean getPublishBean() {
        return publishBean;
    }

    public void setPublishBean(PublishBean publishBean) {
        this.publishBean = publishBean;
    }

    public CommentMsgBean getCommentMsgBean() {
        return commentMsgBean;
    }

    public void setCommentMsgBean(CommentMsgBean commentMsgBean) {
        this.commentMsgBean = commentMsgBean;
    }

    public PublishBean getPraiseBean() {
        return praiseBean;
    }

    public void setPraiseBean(PublishBean bean) {
        this.praiseBean = bean;
    }
}
