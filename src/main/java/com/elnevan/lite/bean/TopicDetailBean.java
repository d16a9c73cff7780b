package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A topic page: follow state, follower count, its feeds and its most active users.
 */
public class TopicDetailBean implements Serializable {
    private boolean collected;
    private String focusCount;
    private List<FeedListBean> feedList;
    private boolean showActiveUsers;
    private List<UserInfo> mostActiveUsers;
    private String activeUserRankText;

    public boolean isCollected() {
        return collected;
    }

    public String getFocusCount() {
        return focusCount;
    }

    public List<FeedListBean> getFeedList() {
        return feedList;
    }

    public boolean isShowActiveUsers() {
        return showActiveUsers;
    }

    public List<UserInfo> getMostActiveUsers() {
        return mostActiveUsers;
    }

    public String getActiveUserRankText() {
        return activeUserRankText;
    }

    /** A user of the topic's active-user ranking. */
    public static class UserInfo extends com.elnevan.lite.bean.UserInfo {
    }
}
