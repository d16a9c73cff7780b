/*
 * Wraps a list of FeedListBean entries. Unlike most beans here, it does not implement
 * Serializable.
 */
package com.elnevan.lite.bean;

import java.util.List;

public class HomeFeedCacheBean {
    private List<FeedListBean> feedListBeans;

    public List<FeedListBean> getFeedListBeans() {
        return feedListBeans;
    }

    public void setFeedListBeans(List<FeedListBean> feedListBeans) {
        this.feedListBeans = feedListBeans;
    }
}
