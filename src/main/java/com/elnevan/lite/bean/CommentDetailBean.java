/*
 * Pairs a root comment with a list of its reply comments, both held as CommentBean.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A comment with its page of replies.
 */
public class CommentDetailBean implements Serializable {
    private CommentBean rootComment;
    private List<CommentBean> comments;

    public CommentBean getRootComment() {
        return rootComment;
    }

    public List<CommentBean> getComments() {
        return comments;
    }
}
