package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of feeds of the personal center tabs, with the total count.
 */
public class PublishBean implements Serializable {
    private List<FeedListBean> data;
    private int totalCount;

    public List<FeedListBean> getData() {
        return data;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
