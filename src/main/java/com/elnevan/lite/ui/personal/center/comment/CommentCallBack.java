/*
 * Receives CommentAdapter's row actions: open the commented feed, praise or unpraise a comment,
 * and delete one.
 */
package com.elnevan.lite.ui.personal.center.comment;

import com.elnevan.lite.bean.CommentMsgBean;
import com.elnevan.lite.bean.FeedListBean;

public interface CommentCallBack {
    void onItemClick(FeedListBean dataBeans);

    void onPraise(CommentMsgBean.DataBean dataBeans);

    void onCancelPraise(CommentMsgBean.DataBean dataBeans);

    void onDelete(String contentId, String objId);
}
