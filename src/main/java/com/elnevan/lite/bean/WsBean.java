package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * A message pushed over the web socket; type 31 is about a user, the others about a feed.
 */
public class WsBean implements Serializable {
    private int type;
    private String userId;
    private String avatar;
    private String nickname;
    private String msg;
    private String feedId;

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMsg() {
        return msg;
    }

    public String getFeedId() {
        return feedId;
    }
}
