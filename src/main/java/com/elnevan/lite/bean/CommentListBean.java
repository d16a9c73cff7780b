package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of comments of a feed.
 */
public class CommentListBean implements Serializable {
    private List<CommentBean> comments;

    public List<CommentBean> getComments() {
        return comments;
    }
}
