package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of users (follows, fans, search results), with the total count.
 */
public class FollowUserList implements Serializable {
    private List<UserInfo> list;
    private int totalCount;

    public List<UserInfo> getList() {
        return list;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
