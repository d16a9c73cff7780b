/*
 * Wraps a search result as one list of FeedListBean items, which stays null until setFeeds is
 * called.
 */
package com.elnevan.lite.bean;

import java.util.List;

public class SearchFeedBean {
    private List<FeedListBean> feeds;

    public List<FeedListBean> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<FeedListBean> feeds) {
        this.feeds = feeds;
    }
}
